package com.samsung.android.sdk.penremote;

import android.os.RemoteException;

/**
 * The SpenUnit class represents an S Pen remote unit (Button or Air Motion)
 * whose events are delivered to a registered listener.
 * <p>Instances are obtained through {@link SpenUnitManager#getUnit(int)}.</p>
 */
public class SpenUnit {

    private static final String TAG = "SM_SDK";
    /**
     * Integer value used to identify the BUTTON unit type for {@link SpenUnitManager#getUnit(int)}.
     */
    public static final int TYPE_BUTTON = 0;

    /**
     * Integer value used to identify the AIR MOTION unit type for {@link SpenUnitManager#getUnit(int)}.
     */
    public static final int TYPE_AIR_MOTION = 1;

    /**
     * This client listener may be replaced or cleared while the internal stub stays registered
     * with the service.
     */
    private SpenEventListener mSpenEventListener;
    private ISPenRemoteService mSpenRemoteService;
    private int mType = -1;

    /**
     * Keeps the service reference given at creation; a later setSpenRemoteService on the manager
     * does not change it.
     */
    SpenUnit(int unitType, ISPenRemoteService spenRemoteService) {
        mType = unitType;
        mSpenRemoteService = spenRemoteService;
    }

    /**
     * The listener is assigned before the remote call, so it stays set even if registration
     * throws.
     */
    void setSpenEventListener(SpenEventListener spenEventListener) throws RemoteException {
        if(mSpenRemoteService==null) {
            throw new RemoteException("SpenRemote is not connected.");
        }

        try {
            mSpenEventListener = spenEventListener;
            mSpenRemoteService.registerSpenEventListener(mType, mInternalSpenEventListener);
        } catch (RemoteException e) {
            throw e;
        }
    }

    void removeSpenEventListener() {
        mSpenEventListener = null;
        if(mInternalSpenEventListener == null)
        {
            return;
        }
        try {
            // Remote failures during unregistration are ignored; the local listener is already
            // cleared.
            mSpenRemoteService.unregisterSpenEventListener(mType, mInternalSpenEventListener);
        } catch (RemoteException e) {
        }
    }

    /**
     * This single stub per unit is what the service holds. Incoming calls arrive on a binder
     * thread, forward to the current listener, and are dropped after removal.
     */
    private ISpenEventListener mInternalSpenEventListener = new ISpenEventListener.Stub()
    {
        @Override
        public void onEvent(final SpenEvent spenEvent)
        {
            if(mSpenEventListener!=null) {
                mSpenEventListener.onEvent(spenEvent);
            }
        }
    };
}
