/*
 * Wraps System.loadLibrary so that a missing or refused native library becomes a false return plus
 * an error log line.
 */
package com.samsung.android.sdk.handwriting.common;

import android.util.Log;

/**
 * Loads the recognizers' native libraries by name.
 */
public class HwrLibraryLoader {
    private static final String TAG = HwrLibraryLoader.class.getSimpleName();

    /**
     * Returns false instead of throwing when the library cannot be loaded.
     */
    public static boolean loadLibrary(String name) {
        try {
            // Takes the bare name: "X" resolves to libX.so, as the log message spells out.
            System.loadLibrary(name);
            return true;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            Log.e(TAG, "Failed to load lib" + name + ".so: " + e.getMessage());
            return false;
        }
    }
}
