/*
 * Sets up the gesture SDK for one Context. It sends a usage-survey broadcast to the context
 * provider, rejects devices that fail the vendor check, and probes the sensor hub for air-motion
 * support and its speed level. The package-private fields context, initialized and
 * handSpeedSupported are state that SgestureHand reads, so initialize() must succeed before a
 * SgestureHand is built or isFeatureEnabled() is called. If air motion is not found, initialized
 * goes back to false and SsdkUnsupportedException is thrown.
 */
package com.samsung.android.sdk.gesture;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.scontext.SContextManager;
import android.os.Build;
import android.util.Log;

import com.samsung.android.sdk.SsdkInterface;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;

import java.lang.reflect.Method;

public class Sgesture implements SsdkInterface {
    /**
     * Set only once a sensor hub, the getFeatureLevel method and the feature service have been
     * found, so a later initialize() on this instance skips the probe and keeps the earlier flags.
     */
    private boolean sensorHubChecked = false;
    private boolean handSupported = false;
    /**
     * Stored only after the vendor check passes, so SgestureHand takes a null value to mean
     * initialize() never got that far.
     */
    Context context;
    boolean handSpeedSupported = false;
    /**
     * True only after initialize() finishes and hand support is confirmed.
     */
    boolean initialized = false;
    public static final int TYPE_HAND_PRIMITIVE = 0;

    public void initialize(Context context) throws SsdkUnsupportedException, IllegalArgumentException {
        // Only a successful earlier call blocks this one, because a failed call leaves initialized
        // false and so may be retried.
        if (this.initialized) {
            throw new IllegalStateException("Smotion : initialize() is already called. ");
        }
        this.initialized = false;
        if (context == null) {
            throw new IllegalArgumentException("Sgesture : Context is null. ");
        }
        // Report SDK usage to the context provider when it is recent enough
        try {
            // Stays -1 when the provider package is absent, so the survey branch below is skipped.
            int versionCode = -1;
            try {
                versionCode = context.getPackageManager().getPackageInfo("com.samsung.android.providers.context", PackageManager.GET_META_DATA).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("SM_SDK", "Could not find ContextProvider");
            } catch (NullPointerException e) {
                throw new IllegalArgumentException("Sgesture : Context is wrong. ");
            }
            Log.d("SM_SDK", "versionCode: " + versionCode);
            // Only provider versions above 1 get the broadcast; a missing permission throws
            // SecurityException, which the outer catch rethrows with the permission name.
            if (versionCode > 1) {
                if (context.checkCallingOrSelfPermission("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY") != PackageManager.PERMISSION_GRANTED) {
                    throw new SecurityException();
                }
                ContentValues contentValues = new ContentValues();
                String packageName = getClass().getPackage().getName();
                // Caller package, '#', then this SDK's version code, e.g. "com.example.app#6".
                String feature = context.getPackageName() + "#" + getVersionCode();
                contentValues.put("app_id", packageName);
                contentValues.put("feature", feature);
                Intent intent = new Intent();
                intent.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
                intent.putExtra("data", contentValues);
                // Restricts delivery of the broadcast to the provider package.
                intent.setPackage("com.samsung.android.providers.context");
                context.sendBroadcast(intent);
            } else {
                Log.d("SM_SDK", "Add com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY permission");
            }
        } catch (SecurityException e) {
            throw new SecurityException("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY permission is required.");
        }
        // This check runs after the survey broadcast, so the survey is still sent on a rejected
        // device.
        if (!SsdkVendorCheck.isSamsungDevice()) {
            throw new SsdkUnsupportedException(Build.BRAND + " is not supported. ", SsdkUnsupportedException.VENDOR_NOT_SUPPORTED);
        }
        this.context = context;
        try {
            if (this.context == null) {
                throw new NullPointerException("Sgesture : Context is null. ");
            }
            if (!this.sensorHubChecked) {
                Method method = null;
                PackageManager packageManager = null;
                SContextManager sContextManager = null;
                try {
                    packageManager = this.context.getPackageManager();
                } catch (NullPointerException e) {
                    throw new NullPointerException("Sgesture : Context is wrong. ");
                }
                try {
                    // A ClassNotFoundException is only printed and leaves method null, which skips
                    // the probe; a NoSuchMethodException reaches the outer catch and leaves both
                    // support flags false.
                    method = Class.forName("android.hardware.scontext.SContextManager").getMethod("getFeatureLevel", Integer.TYPE);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // If any condition fails, sensorHubChecked stays false, so a later initialize()
                // retries the probe.
                if (packageManager != null && method != null && packageManager.hasSystemFeature("com.sec.feature.sensorhub")) {
                    sContextManager = (SContextManager) this.context.getSystemService("scontext");
                    if (sContextManager != null) {
                        // Feature level 2 enables air motion, level 3 adds its speed
                        if (sContextManager.getFeatureLevel(7) >= 2) {
                            this.handSupported = true;
                        }
                        // Type 7 is the same context type that SgestureHand registers for.
                        if (this.handSupported && sContextManager.getFeatureLevel(7) >= 3) {
                            this.handSpeedSupported = true;
                        }
                    }
                    // Marked checked even when the scontext service is null, in which case both
                    // flags stay false.
                    this.sensorHubChecked = true;
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // Must be set before calling isFeatureEnabled, which throws IllegalStateException while
        // initialized is false.
        this.initialized = true;
        if (!isFeatureEnabled(TYPE_HAND_PRIMITIVE)) {
            this.initialized = false;
            throw new SsdkUnsupportedException("Sgesture : This device is not supported. ", 0);
        }
    }

    /**
     * Accepts only type 0 and checks type, then context, then initialized; it returns the
     * handSupported flag set by the probe.
     */
    public boolean isFeatureEnabled(int type) {
        if (type < 0 || type > 0) {
            throw new IllegalArgumentException("Sgesture : Type value is wrong. ");
        }
        if (this.context == null) {
            throw new IllegalStateException("Sgesture : initialize() is not called. ");
        }
        if (!this.initialized) {
            throw new IllegalStateException("Sgesture : initialize() is not successful. ");
        }
        switch (type) {
            case TYPE_HAND_PRIMITIVE:
                return this.handSupported;
            default:
                return false;
        }
    }

    /**
     * Also embedded in the survey feature string that initialize() sends.
     */
    public int getVersionCode() {
        return 6;
    }

    public String getVersionName() {
        return "2.0.3";
    }
}
