/*
 * Checks that the health service package is installed and recent enough, then starts the
 * connection through the shared HealthTrackingConnector singleton. It also builds HealthTracker
 * objects after checking the requested type against HealthTrackerCapability's supported list.
 * connectService sets the connector's appId and static listener first, so failures go to the same
 * listener that a successful connection uses. Each getHealthTracker overload refetches the
 * supported list and throws IllegalArgumentException for types outside its own family. It throws
 * UnsupportedOperationException for types the device does not list. disconnectService goes through
 * the same connector singleton.
 */
package com.samsung.android.service.health.tracking;

import app.health.util.HealthTrackingConnector;
import app.health.util.TrackerUtil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.samsung.android.service.health.tracking.data.ExerciseType;
import com.samsung.android.service.health.tracking.data.HealthTrackerType;
import com.samsung.android.service.health.tracking.data.PpgType;
import com.samsung.android.service.health.tracking.data.TrackerUserProfile;

import java.util.List;
import java.util.Set;

public class HealthTrackingService {

    private static final String TAG = "HealthTrackingService";

    final ConnectionListener connectionListener;
    final Context context;
    /**
     * Reassigned on every getHealthTracker call, so it only holds the list fetched by the most
     * recent call.
     */
    private List<HealthTrackerType> supportedTypes;

    public HealthTrackingService(ConnectionListener listener, Context context) {
        this.connectionListener = listener;
        this.context = context;
    }

    public void connectService() {
        // Reads the capability singleton before any connection exists, so the version can be
        // logged even when the checks below fail.
        Log.i(TAG, "PrivSDK lib version : " + this.getTrackingCapability().getVersion());
        HealthTrackingConnector connector = HealthTrackingConnector.getInstance();
        Log.i("HealthTrackingConnector", "Starting Service connection");
        connector.appId = this.context.getPackageName();
        // The listener is a static field on the connector, so each connectService call replaces
        // the listener set by any earlier caller.
        HealthTrackingConnector.listener = this.connectionListener;
        // Both failure branches share this one exception and differ only in the error code set
        // below.
        HealthTrackerException exception = new HealthTrackerException(this.context.getPackageManager());
        // The health service must be installed and at least at the minimum supported version
        try {
            PackageInfo packageInfo = this.context.getPackageManager()
                    .getPackageInfo("com.samsung.android.service.health", PackageManager.GET_SIGNATURES);
            Log.i("HealthTrackingConnector", "packageInfo version : " + packageInfo.versionCode
                    + " min health version required :150407000");
            // For example, a versionCode of 150406999 sets code 1 and returns before connect is
            // ever reached.
            if (packageInfo.versionCode < 150407000) {
                exception.setErrorCode(1);
                HealthTrackingConnector.listener.onConnectionFailed(exception);
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Code 0 means the package is not installed at all; code 1, above, means it is
            // installed but too old.
            exception.setErrorCode(0);
            HealthTrackingConnector.listener.onConnectionFailed(exception);
            return;
        }
        // Reached only when the installed versionCode is at least 150407000.
        connector.connect(this.context);
    }

    public HealthTracker getHealthTracker(HealthTrackerType trackerType) {
        Log.i(TAG, "getHealthTacker of type " + trackerType + " called");
        supportedTypes = this.getTrackingCapability().getSupportHealthTrackerTypes();
        Log.i(TAG, "supportedList" + supportedTypes);
        // The support check runs before the type filter, so an unsupported BIA request gets
        // UnsupportedOperationException rather than IllegalArgumentException. A null list skips
        // the check entirely.
        if (supportedTypes != null && !supportedTypes.contains(trackerType)) {
            throw new UnsupportedOperationException(trackerType + " not Supported on this device");
        }
        // These types need a user profile or a PPG type set, so they must be requested through the
        // matching overloads.
        if (trackerType != HealthTrackerType.BIA &&
                trackerType != HealthTrackerType.BIA_ON_DEMAND &&
                trackerType != HealthTrackerType.SWEAT_LOSS &&
                trackerType != HealthTrackerType.PPG_CONTINUOUS &&
                trackerType != HealthTrackerType.PPG_ON_DEMAND) {
            return new HealthTracker(trackerType);
        } else
            throw new IllegalArgumentException("Invalid HealthTrackerType");
    }

    public HealthTracker getHealthTracker(HealthTrackerType trackerType, TrackerUserProfile trackerUserProfile) {
        Log.i(TAG, "getHealthTacker of type " + trackerType + " called");
        supportedTypes = this.getTrackingCapability().getSupportHealthTrackerTypes();
        {
            // Here the type filter runs first, so a non-BIA type always gets
            // IllegalArgumentException, even when the device does not support it.
            if (trackerType != HealthTrackerType.BIA &&
                    trackerType != HealthTrackerType.BIA_ON_DEMAND) {
                throw new IllegalArgumentException("HealthTrackerType is not BIA");
            }
        }
        if (supportedTypes != null && !supportedTypes.contains(trackerType)) {
            throw new UnsupportedOperationException(trackerType + " not Supported on this device");
        }
        // The profile is checked only after both the type and support checks have passed.
        TrackerUtil.validateUserProfile(trackerType, trackerUserProfile);
        return new HealthTracker(trackerType, trackerUserProfile);
    }

    public HealthTracker getHealthTracker(HealthTrackerType trackerType, TrackerUserProfile trackerUserProfile, ExerciseType exerciseType) {
        Log.i(TAG, "getHealthTacker of type " + trackerType + " called");
        supportedTypes = this.getTrackingCapability().getSupportHealthTrackerTypes();
        if (trackerType == HealthTrackerType.SWEAT_LOSS) {
            if (supportedTypes != null && !supportedTypes.contains(trackerType)) {
                throw new UnsupportedOperationException(trackerType + " not Supported on this device");
            }
            TrackerUtil.validateUserProfile(trackerType, trackerUserProfile);
            return new HealthTracker(trackerType, trackerUserProfile, exerciseType);
        } else {
            throw new IllegalArgumentException("HealthTrackerType is not SweatLoss");
        }
    }

    public HealthTracker getHealthTracker(HealthTrackerType trackerType, Set<PpgType> ppgTypeSet) {
        Log.i(TAG, "getHealthTacker of type " + trackerType + " called");
        supportedTypes = this.getTrackingCapability().getSupportHealthTrackerTypes();
        {
            if (trackerType != HealthTrackerType.PPG_ON_DEMAND &&
                    trackerType != HealthTrackerType.PPG_CONTINUOUS) {
                throw new IllegalArgumentException("Invalid HealthTrackerType");
            }
        }
        // The support test comes before the set test, so an unsupported PPG type with an empty set
        // reports UnsupportedOperationException.
        if (supportedTypes.contains(trackerType)) {
            if (ppgTypeSet == null || ppgTypeSet.isEmpty()) {
                throw new IllegalArgumentException("ppgTypeSet is Empty");
            }
        } else {
            throw new UnsupportedOperationException(trackerType + " not Supported on this device");
        }
        return new HealthTracker(trackerType, ppgTypeSet);
    }

    /**
     * Sweat-loss overload that also takes a target. It rejects any other type and validates the
     * profile before building. The service's createTracker takes no target, so it is not sent.
     */
    public HealthTracker getHealthTracker(HealthTrackerType trackerType, TrackerUserProfile trackerUserProfile, ExerciseType exerciseType, int target) {
        Log.i(TAG, "getHealthTacker of type " + trackerType + " called");
        supportedTypes = this.getTrackingCapability().getSupportHealthTrackerTypes();
        if (trackerType == HealthTrackerType.SWEAT_LOSS) {
            if (supportedTypes != null && !supportedTypes.contains(trackerType)) {
                throw new UnsupportedOperationException(trackerType + " not Supported on this device");
            }
            TrackerUtil.validateUserProfile(trackerType, trackerUserProfile);
            return new HealthTracker(trackerType, trackerUserProfile, exerciseType);
        } else {
            throw new IllegalArgumentException("HealthTrackerType is not SweatLoss");
        }
    }

    public HealthTrackerCapability getTrackingCapability() {
        // Every call returns the shared singleton rather than a per-service copy.
        return HealthTrackerCapability.getInstance();
    }

    public void disconnectService() {
        // Uses this service's context on the same connector singleton that connectService
        // configured.
        HealthTrackingConnector.getInstance().disconnect(this.context);
    }
}
