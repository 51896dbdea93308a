/*
 * Checks once whether the device can deliver the hand primitive gesture and keeps the answer for
 * later queries. initialize() must run first: it stores the context, probes the package manager
 * feature and the SContextManager feature level, then rejects non-Samsung or unsupported devices
 * with SsdkUnsupportedException. isFeatureEnabled() returns the cached flag and refuses to answer
 * until a context is stored. SgestureHand reads the package-visible context field and this flag.
 */
package com.samsung.android.sdk.gesture;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.IPackageManager;
import android.hardware.scontext.SContextManager;
import android.os.Build;
import android.os.RemoteException;

import com.samsung.android.sdk.SsdkInterface;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;

public class Sgesture implements SsdkInterface {
    private static String versionName = "Gesture-Ver 1.0.1";
    private static int versionCode = 2;
    private boolean checked = false;
    /**
     * Package-visible so SgestureHand can tell whether initialize() has stored a context.
     */
    Context context;
    private boolean featureSupported = false;

    public static final int TYPE_HAND_PRIMITIVE = 0;

    public void initialize(Context context) throws SsdkUnsupportedException, IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("context may not be null!");
        }
        this.context = context;
        try {
            // checked is set only when the sensorhub probe actually ran, so a repeated
            // initialize() on the same instance skips probing; a null package manager or missing
            // feature lets the probe run again next time.
            if (!this.checked) {
                IPackageManager pm = ActivityThread.getPackageManager();
                if (pm != null) {
                    // The reflective lookup throws NoSuchMethodException where
                    // getFeatureLevel(int) is absent; it is caught below and featureSupported
                    // stays false.
                    if (SContextManager.class.getMethod("getFeatureLevel", new Class[]{Integer.TYPE}) != null && pm.hasSystemFeature("com.sec.feature.sensorhub")) {
                        SContextManager sContextManager = (SContextManager) this.context.getSystemService("scontext");
                        // Feature level for context type 7 must be at least 2: level 1 leaves the
                        // flag false, so initialize() then throws.
                        if (sContextManager != null && sContextManager.getFeatureLevel(7) >= 2) {
                            this.featureSupported = true;
                        }
                        this.checked = true;
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // The vendor check runs even when probing failed or threw, so every caller gets the same
        // exception on an unsupported vendor.
        if (!SsdkVendorCheck.isSamsungDevice()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(Build.BRAND);
            stringBuilder.append(" is not supported.");
            throw new SsdkUnsupportedException(stringBuilder.toString(), SsdkUnsupportedException.VENDOR_NOT_SUPPORTED);
        } else if (!isFeatureEnabled(TYPE_HAND_PRIMITIVE)) {
            // Reached on a Samsung device whose probe left featureSupported false; the context is
            // already stored, so isFeatureEnabled() still works afterwards.
            throw new SsdkUnsupportedException("This device is not supported. ", 0);
        }
    }

    public boolean isFeatureEnabled(int type) {
        // Only 0 is accepted; values such as 1 or -1 throw before the initialize() check.
        if (type < 0 || type > 0) {
            throw new IllegalArgumentException("type value is wrong");
        } else if (this.context == null) {
            throw new IllegalStateException("initialize() is not called");
        } else if (type == TYPE_HAND_PRIMITIVE) {
            return this.featureSupported;
        } else {
            return false;
        }
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
