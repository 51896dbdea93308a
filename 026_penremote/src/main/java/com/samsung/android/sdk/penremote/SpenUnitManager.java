package com.samsung.android.sdk.penremote;

import android.os.RemoteException;
import android.util.Log;

/**
 * The SpenUnitManager class registers the unit listener to receive event callbacks and
 * gets SpenUnit instances for each unit type.
 */
public class SpenUnitManager {

    private static final String TAG = "SM_SDK";

    /**
     * Set when the service connects and cleared to null when it is lost. getUnit returns null
     * while it is null.
     */
    private ISPenRemoteService mSpenRemoteService;
    /**
     * Units are created lazily and cached, keeping the service they were created with.
     */
    private SpenUnit mButtonUnit;
    private SpenUnit mAirMotionUnit;

    private SpenUnitManager() {

    }

    /**
     * SpenRemote passes the service on connect and null on disconnect. Cached units are
     * dropped on connect so they are rebuilt with the new service.
     */
    void setSpenRemoteService(ISPenRemoteService spenRemoteService) {
        mSpenRemoteService = spenRemoteService;
        if (spenRemoteService != null) {
            mButtonUnit = null;
            mAirMotionUnit = null;
        }
    }


    /**
     * This function gets the target SpenUnit referencing pointer.
     * the available units to call functions on them are {@link SpenUnit#TYPE_BUTTON} and
     * {@link SpenUnit#TYPE_AIR_MOTION}.
     * <p> If the unit parameter is an invalid unit type, the method(s) will be return a null value.</p>
     *
     * @param unitType Integer value used to identify each SpenUnit type,
     *            one of the following values:
     *            {@link SpenUnit#TYPE_BUTTON},
     *            {@link SpenUnit#TYPE_AIR_MOTION}
     * @return The SpenUnit pointer if unitType is available.
     */
    public SpenUnit getUnit(int unitType) {
        // Checked first so that no unit is ever built without a service.
        if(mSpenRemoteService == null) {
            Log.d(TAG, "Not connected. connect() is not Called first.");
            return null;
        }

        if(unitType == SpenUnit.TYPE_BUTTON) {
            return getButtonUnit();
        } else if(unitType == SpenUnit.TYPE_AIR_MOTION) {
            return getAirMotionUnit();
        }

        // Any type other than BUTTON or AIR_MOTION gets null.
        return null;
    }

    private SpenUnit getButtonUnit() {
        if (mButtonUnit == null) {
            mButtonUnit = new SpenUnit(SpenUnit.TYPE_BUTTON, mSpenRemoteService);
        }
        return mButtonUnit;
    }

    private SpenUnit getAirMotionUnit() {
        if (mAirMotionUnit == null) {
            mAirMotionUnit = new SpenUnit(SpenUnit.TYPE_AIR_MOTION, mSpenRemoteService);
        }
        return mAirMotionUnit;
    }

    /**
     * Register the unit listener parameter will setup to receive a callback of SpenUnit event.
     * <p> Must be registered with the valid SpenUnit which is connected by just before
     *  {@link SpenRemote#connect} method.</p>
     *
     * @param spenListener the interface actual implementation, if available.
     * @param spenUnit the connected SpenUnit instance, if available.
     */
    public void registerSpenEventListener(SpenEventListener spenListener, SpenUnit spenUnit) {
        // spenUnit must not be null; passing the null that getUnit can return throws
        // NullPointerException here. A RemoteException is only logged and not reported to the
        // caller.
        try {
            spenUnit.setSpenEventListener(spenListener);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException : unable to set SpenEventListener!");
        }
    }

    /**
     * Unregister the unit listener setup to receive a callback of SpenUnit event.
     *
     * @param spenUnit the connected SpenUnit instance, if available.
     */
    public void unregisterSpenEventListener(SpenUnit spenUnit) {
        // spenUnit must not be null. Remote failures are swallowed inside the unit.
        spenUnit.removeSpenEventListener();
    }

    /**
     * SpenRemote calls this on disconnect. Only units created so far are touched.
     */
    void unregisterSpenEventListeners() {
        if(mButtonUnit != null) {
            mButtonUnit.removeSpenEventListener();
        }
        if(mAirMotionUnit != null) {
            mAirMotionUnit.removeSpenEventListener();
        }
    }

        /**
     * The nested static class is loaded once when it is first referenced.
     */
    private static class SingletonHelper {
        /**
         * A single shared instance is used by SpenRemote and handed to onSuccess, so both work
         * with the same service reference.
         */
        private static final SpenUnitManager INSTANCE = new SpenUnitManager();
    }

    /**
     * This function returns an instance of the SpenUnitManager class.
     *
     * <p>This method is a way to ensure that only one instance of the SpenUnitManager class
     * is active per process.</p>
     *
     * @return the SpenUnitManager instance
     */
    static SpenUnitManager getInstance() {
        // Thread-safe without using synchronized
        return SingletonHelper.INSTANCE;
    }
}
