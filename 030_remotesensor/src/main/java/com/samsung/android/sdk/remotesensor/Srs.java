/*
 * Checks during initialize whether the companion packages this SDK needs are installed, and
 * records the results in three flags that isFeatureEnabled returns by type. initialize first sends
 * a usage broadcast to the context provider package when that provider's version is above 1, which
 * requires its survey permission. It then stores the context and probes three packages through the
 * PackageManager. It throws SsdkUnsupportedException when both Gear packages are missing or the
 * remote sensor package is missing. SrsRemoteSensorManager reads mContext, so initialize must
 * succeed before a manager is built from this object.
 */
package com.samsung.android.sdk.remotesensor;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.samsung.android.sdk.SsdkInterface;
import com.samsung.android.sdk.SsdkUnsupportedException;

public class Srs
implements SsdkInterface {
    private boolean gearAvailable = false;
    private boolean gearFitAvailable = false;
    private boolean remoteSensorAvailable = false;
    private boolean initialized = false;
    /**
     * Type values accepted by isFeatureEnabled, each selecting one flag; any other value logs an
     * error and returns false.
     */
    public static final int TYPE_GEAR_MANAGER = 0;
    public static final int TYPE_GEAR_FIT_MANAGER = 1;
    public static final int TYPE_REMOTE_SENSOR_SERVICE = 2;
    public Context mContext = null;

    @Override
    public int getVersionCode() {
        // Also appended to the calling package name in the feature string of the usage broadcast.
        return 1;
    }

    @Override
    public String getVersionName() {
        return "1.0.0";
    }

    @Override
    public void initialize(Context context) throws SsdkUnsupportedException {
        if (context == null) {
            Log.e("Srs", "Context is invalid.");
            throw new IllegalArgumentException("Context is invalid.");
        }
        try {
            // Stays -1 when the provider package is missing, which leads to the else branch below
            // and no broadcast.
            int versionCode = -1;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.samsung.android.providers.context", PackageManager.GET_META_DATA);
                versionCode = packageInfo.versionCode;
            }
            catch (PackageManager.NameNotFoundException e) {
                Log.d("SM_SDK", "Could not find ContextProvider");
            }
            Log.d("SM_SDK", "versionCode: " + versionCode);
            if (versionCode > 1) {
                // The permission is required only for a provider version above 1; the catch below
                // rethrows a failed check as a SecurityException naming the permission, and
                // initialized stays false.
                if (context.checkCallingOrSelfPermission("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY") != PackageManager.PERMISSION_GRANTED) {
                    throw new SecurityException();
                }
                ContentValues contentValues = new ContentValues();
                // app_id is this class's own package name, while feature is the caller's package
                // plus "#" plus the version code, for example "com.example.app#1".
                String appId = this.getClass().getPackage().getName();
                String feature = context.getPackageName() + "#" + this.getVersionCode();
                contentValues.put("app_id", appId);
                contentValues.put("feature", feature);
                Intent intent = new Intent();
                intent.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
                intent.putExtra("data", contentValues);
                intent.setPackage("com.samsung.android.providers.context");
                context.sendBroadcast(intent);
            } else {
                Log.d("SM_SDK", "Add com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY permission");
            }
        }
        catch (SecurityException e) {
            throw new SecurityException("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY permission is required.");
        }
        // initialized is set before the package checks, so isFeatureEnabled still works and
        // reports the flags when the checks below throw SsdkUnsupportedException.
        this.initialized = true;
        this.mContext = context;
        PackageManager packageManager = context.getPackageManager();
        // Returns without probing or throwing, so the flags keep their previous values, which are
        // false on a new object.
        if (packageManager == null) {
            Log.e("Srs", "PackageManager object is not found.");
            this.mContext = null;
            return;
        }
        // getPackageInfo throws NameNotFoundException for a missing package, and only that path
        // sets the flag false; whenever the call returns, the flag ends up true. The two blocks
        // below follow the same pattern.
        try {
            if (!Srs.isPackageInstalled(packageManager, "com.samsung.accessory")) {
                Log.e("Srs", "Gear update is required");
                this.gearAvailable = false;
            }
            this.gearAvailable = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e("Srs", "Gear is not installed");
            this.gearAvailable = false;
        }
        try {
            if (!Srs.isPackageInstalled(packageManager, "com.samsung.android.wms")) {
                Log.e("Srs", "Gear Fit update is required");
                this.gearFitAvailable = false;
            }
            this.gearFitAvailable = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e("Srs", "Gear Fit is not installed");
            this.gearFitAvailable = false;
        }
        try {
            if (!Srs.isPackageInstalled(packageManager, "com.samsung.android.sdk.remotesensor")) {
                Log.e("Srs", "Remote Sensor update is required");
                this.remoteSensorAvailable = false;
            }
            this.remoteSensorAvailable = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e("Srs", "Remote Sensor is not installed");
            this.remoteSensorAvailable = false;
        }
        // Example: Gear Fit present, Gear absent and remote sensor present passes both checks,
        // while a missing remote sensor package fails even with both Gear packages present.
        // Clearing mContext makes a manager built from this object skip its set-up.
        if (!this.gearAvailable && !this.gearFitAvailable) {
            this.mContext = null;
            throw new SsdkUnsupportedException("Gear Fit and Gear are not installed", 2);
        }
        if (!this.remoteSensorAvailable) {
            this.mContext = null;
            throw new SsdkUnsupportedException("Remote Sensor is not installed", 2);
        }
    }

    public boolean isFeatureEnabled(int type) {
        if (!this.initialized) {
            Log.e("Srs", "Srs.initialize is not called.");
            throw new IllegalStateException("Srs.initialize is not called.");
        }
        switch (type) {
            case 0: {
                return this.gearAvailable;
            }
            case 1: {
                return this.gearFitAvailable;
            }
            case 2: {
                return this.remoteSensorAvailable;
            }
        }
        Log.e("Srs", "[Srs] isFeatureEnabled called with invalid type : " + type);
        return false;
    }

    /**
     * Returns true whenever getPackageInfo returns; a missing package leaves through the thrown
     * exception, which initialize turns into a false flag.
     */
    private static boolean isPackageInstalled(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        if (null != packageManager.getPackageInfo(packageName, 0)) {
            return true;
        }
        return false;
    }
}
