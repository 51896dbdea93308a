/*
 * initialize checks the context, loads each library in NATIVE_LIBRARIES in order and only then
 * stores the context, which isFeatureEnabled needs. A failed initialize therefore leaves the
 * instance unset, and isFeatureEnabled throws IllegalStateException until a later initialize
 * succeeds.
 */
package com.samsung.android.sdk.pen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * Entry of the pen SDK. initialize loads the native libraries of the engine, the document model
 * and the pens; every native class of the SDK relies on that load. The static members describe
 * the installation and are read by the engine, the pens and the setting panels without an
 * instance.
 */
public class Spen {
    private static final String TAG = "Spen";

    /**
     * Feature type for isFeatureEnabled: the device has a pen digitizer.
     */
    public static final int DEVICE_PEN = 0;

    /**
     * The SDK ships inside the system image, so its native libraries load by name.
     */
    public static final boolean IS_SPEN_PRELOAD_MODE = true;

    private static final String SPEN_PACKAGE_NAME = "com.samsung.android.spen";
    private static final String SPEN_FEATURE = "com.sec.feature.spen_usp";
    /**
     * Loaded in this order; if the first one fails, the second is not tried.
     */
    private static final String[] NATIVE_LIBRARIES = { "SPenBase", "SPenEngine" };

    private Context mContext = null;

    /**
     * The cache size, the mode and the acceleration flag are fixed by the engine build on this
     * side; they are accepted for the caller's API only. A library that cannot be loaded means
     * that the device does not carry the pen engine.
     */
    public void initialize(Context context, int maxCacheSize, int createMode, boolean isHardwareAccelerated)
            throws SsdkUnsupportedException {
        // Checked before any load, so a null context throws IllegalArgumentException with nothing
        // loaded.
        if (context == null) {
            throw new IllegalArgumentException("E_INVALID_ARG : context must not be null");
        }
        for (String library : NATIVE_LIBRARIES) {
            try {
                System.loadLibrary(library);
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "lib" + library + ".so is not loaded: " + e.getMessage());
                throw new SsdkUnsupportedException("Spen : this device does not have the pen engine. ",
                        SsdkUnsupportedException.DEVICE_NOT_SUPPORTED);
            }
        }
        mContext = context;
    }

    public boolean isFeatureEnabled(int feature) {
        if (mContext == null) {
            throw new IllegalStateException("E_INVALID_STATE : initialize() is not called");
        }
        // Only DEVICE_PEN is answered, by asking the package manager for SPEN_FEATURE; a missing
        // package manager or any other feature value gives false.
        if (feature == DEVICE_PEN) {
            PackageManager pm = mContext.getPackageManager();
            return pm != null && pm.hasSystemFeature(SPEN_FEATURE);
        }
        return false;
    }

    public static String getSpenPackageName() {
        return SPEN_PACKAGE_NAME;
    }

    /**
     * 64 for a 64-bit process, else 32; the pens pick their long or int natives by it.
     */
    public static int osType() {
        String arch = System.getProperty("os.arch", "");
        // Examples: "aarch64" and "x86_64" give 64, while "armv7l" gives 32.
        return arch.contains("64") ? 64 : 32;
    }
}
