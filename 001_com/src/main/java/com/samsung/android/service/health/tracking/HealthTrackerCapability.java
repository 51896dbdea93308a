/*
 * A process-wide singleton that asks the bound service once for its tracker names and caches them
 * as `HealthTrackerType` values. The first call with a live binder fetches the names and fills
 * `supportedTrackerTypes`; later calls return that same list. A missing binder throws
 * `IllegalStateException`. If the remote call fails, the list is returned as it stands and
 * `supportedTypeNames` stays null, so the next call retries.
 */
package com.samsung.android.service.health.tracking;

import app.health.util.HealthTrackingConnector;
import app.health.util.TrackerUtil;

import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;

import com.samsung.android.service.health.tracking.data.HealthTrackerType;

import java.util.ArrayList;
import java.util.List;

public class HealthTrackerCapability {
    private static HealthTrackerCapability instance = null;
    private ArrayList supportedTypeNames = null;
    final ArrayList supportedTrackerTypes = new ArrayList();

    private HealthTrackerCapability() {

    }

    /**
     * Lazily creates the single instance; `synchronized` keeps two threads from each creating one.
     */
    static synchronized HealthTrackerCapability getInstance() {
        if (instance == null) {
            instance = new HealthTrackerCapability();
        }
        return instance;
    }

    /**
     * Used to query for available sensors.
     *
     * @return Returns a list of supported trackers. Returns an empty list if no sensors are supported
     */
    @NonNull
    public List<HealthTrackerType> getSupportHealthTrackerTypes() {

        HealthTrackingConnector clientConnection = HealthTrackingConnector.getInstance();
        try {
            if (clientConnection.service == null) {
                throw new IllegalStateException("Client binder is null");
            }

            // A non-null `supportedTypeNames` marks the cache as filled, so the service is queried
            // only once.
            if (supportedTypeNames == null) {
                supportedTypeNames = clientConnection.service.getTrackers();

                Log.i("HealthTrackerCapability", "supported List: " + this.supportedTypeNames.toString());

                for (Object trackerString : supportedTypeNames) {
                    // One name may expand to several types; null entries are skipped.
                    for (Object trackerType : TrackerUtil.getTrackerTypesByName((String) trackerString)) {
                        if (trackerType != null)
                            supportedTrackerTypes.add(trackerType);
                    }
                }

                Log.i("HealthTrackerCapability", "supported List : " + this.supportedTrackerTypes.toString());
                // Returns the internal list itself, which is the same object on every call.
                return supportedTrackerTypes;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.i("HealthTrackerCapability", "supportedTrackerTypes not null");
        return supportedTrackerTypes;
    }

    public String getVersion() {
        Log.i("HealthTracker Version ", "1.3.00.00");
        return "1.3.00.00";
    }
}
