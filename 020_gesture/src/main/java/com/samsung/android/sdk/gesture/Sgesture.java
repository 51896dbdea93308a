/*
 * Decides whether the hand-gesture SDK can run on this device. initialize stores the context and
 * asks the system whether it has the sensor-hub feature and a scontext service whose air-motion
 * feature level is at least 2, caching the answer in gestureSupported. It then throws
 * SsdkUnsupportedException for non-Samsung brands or when support is absent. isFeatureEnabled
 * reads the cached answer, and SgestureHand reads the package-visible context field to confirm
 * initialize ran.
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

import java.lang.reflect.Method;

public class Sgesture implements SsdkInterface {
    /**
     * Set by the static initializer and shared by every instance, together with versionName.
     */
    private static int versionCode;
    private static String versionName;
    /**
     * Becomes true only when the probe reaches the scontext check, so later initialize calls on
     * this instance skip it; a missing package manager, absent sensor hub or caught exception
     * leaves it false, so the next call probes again.
     */
    private boolean checked;
    Context context;
    private boolean gestureSupported;
    public static final int TYPE_HAND_PRIMITIVE = 0;

    static {
        versionCode = 1;
        versionName = "Gesture-Ver 1.0.0";
    }

    public Sgesture() {
        super();
        this.gestureSupported = false;
        this.checked = false;
    }

    public int getVersionCode() {
        return Sgesture.versionCode;
    }

    public String getVersionName() {
        return Sgesture.versionName;
    }

    public void initialize(Context context) throws SsdkUnsupportedException, IllegalArgumentException {
        if(context == null) {
            throw new IllegalArgumentException("context may not be null!");
        }

        // Stored before probing and before the vendor check, so even if initialize throws below,
        // isFeatureEnabled stops throwing IllegalStateException and reports the probe result.
        this.context = context;
        try {
            IPackageManager pm;
            Method gf;
            // getMethod throws NoSuchMethodException when SContextManager lacks
            // getFeatureLevel(int); the catch below swallows it and support stays false.
            if(!this.checked && (pm = ActivityThread.getPackageManager()) != null
                    && (gf = SContextManager.class.getMethod("getFeatureLevel", Integer.TYPE)) != null
                    && pm.hasSystemFeature("com.sec.feature.sensorhub")) {
                SContextManager cm = (SContextManager)context.getSystemService("scontext");
                // Air motion (context type 7) needs feature level 2 or higher
                if(cm != null && cm.getFeatureLevel(7) >= 2) {
                    this.gestureSupported = true;
                }

                this.checked = true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // Runs after the probe, so gestureSupported may already be true when a non-Samsung brand
        // is rejected here.
        if(!SsdkVendorCheck.isSamsungDevice()) {
            throw new SsdkUnsupportedException(Build.BRAND + " is not supported.", SsdkUnsupportedException.VENDOR_NOT_SUPPORTED);
        }

        if(!this.isFeatureEnabled(TYPE_HAND_PRIMITIVE)) {
            throw new SsdkUnsupportedException("This device is not supported. ", 0);
        }
    }

    public boolean isFeatureEnabled(int type) throws IllegalStateException {
        boolean enabled = false;
        if(this.context == null) {
            throw new IllegalStateException("initialize() is not called");
        }

        // Only TYPE_HAND_PRIMITIVE (0) is recognised; any other type returns false rather than
        // throwing.
        switch(type) {
            case TYPE_HAND_PRIMITIVE: {
                enabled = this.gestureSupported;
                break;
            }
        }

        return enabled;
    }
}
