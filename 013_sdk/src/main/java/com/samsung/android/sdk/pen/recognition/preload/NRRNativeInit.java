/*
 * Loads the native libraries for recognition, shape recognition and signature recognition, with
 * one static method per library. All three follow the same two-path scheme, chosen by
 * Spen.IS_SPEN_PRELOAD_MODE. In preload mode the library is loaded by name, and a load failure
 * becomes IllegalStateException. Otherwise a file path is built from the Spen package name, the
 * file is loaded only if it exists, and failures are just logged.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.annotation.SuppressLint;
import android.util.Log;

import com.samsung.android.sdk.pen.Spen;

import java.io.File;

class NRRNativeInit {
    /**
     * These are bare library names. loadLibrary adds the platform prefix and suffix itself, while
     * the non-preload path adds "lib" and ".so" by hand.
     */
    private static final String nrrLibName = "SPenNRR";
    private static final String SHAPE_LIBNAME = "SPenRecognizerShape";
    private static final String SIGNATURE_LIBNAME = "SPenRecognitionNRRSignature";
    private static final String LOG_TAG = NRRNativeInit.class.getSimpleName();

    @SuppressLint("SdCardPath")
    public static void initialize() throws IllegalStateException {
        Log.d(LOG_TAG, "initialize");

        // In preload mode the library is loaded by name from the system library path. A failure
        // from the load is rethrown as IllegalStateException.
        if (Spen.IS_SPEN_PRELOAD_MODE) {
            try {
                System.loadLibrary(nrrLibName);
            } catch (Throwable e) {
                // The cause is only logged. The thrown exception carries a fixed message without
                // it.
                Log.e(LOG_TAG, e.getMessage());
                throw new IllegalStateException("NRR library is not initialized.");
            }
        } else {
            // With a package name of pkg, the path becomes /data/data/pkg/lib/libSPenNRR.so.
            final String packageName = Spen.getSpenPackageName();
            final String filePathString =
                    "/data/data/" + packageName + "/lib/" + "lib" + nrrLibName + ".so";
            final File file = new File(filePathString);

            // A missing file is ignored and a failed load is only logged, so this branch never
            // throws.
            if (file.exists()) {
                try {
                    System.load(filePathString);
                } catch (Throwable e) {
                    Log.e(LOG_TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Uses the same scheme as initialize, applied to the shape library. In preload mode a failure
     * throws the same message as initialize.
     */
    @SuppressLint("SdCardPath")
    public static void initializeShape() throws IllegalStateException {
        Log.d(LOG_TAG, "initialize");

        if (Spen.IS_SPEN_PRELOAD_MODE) {
            try {
                System.loadLibrary(SHAPE_LIBNAME);
            } catch (Throwable e) {
                Log.e(LOG_TAG, e.getMessage());
                throw new IllegalStateException("NRR library is not initialized.");
            }
        } else {
            final String packageName = Spen.getSpenPackageName();
            final String filePathString =
                    "/data/data/" + packageName + "/lib/" + "lib" + SHAPE_LIBNAME + ".so";
            final File file = new File(filePathString);

            if (file.exists()) {
                try {
                    System.load(filePathString);
                } catch (Throwable e) {
                    Log.e(LOG_TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Uses the same scheme again for the signature library. The debug log line is the same text
     * that all three methods write.
     */
    @SuppressLint("SdCardPath")
    public static void initializeSignature() throws IllegalStateException {
        Log.d(LOG_TAG, "initialize");

        if (Spen.IS_SPEN_PRELOAD_MODE) {
            try {
                System.loadLibrary(SIGNATURE_LIBNAME);
            } catch (Throwable e) {
                Log.e(LOG_TAG, e.getMessage());
                throw new IllegalStateException("NRR library is not initialized.");
            }
        } else {
            final String packageName = Spen.getSpenPackageName();
            final String filePathString =
                    "/data/data/" + packageName + "/lib/" + "lib" + SIGNATURE_LIBNAME + ".so";
            final File file = new File(filePathString);

            if (file.exists()) {
                try {
                    System.load(filePathString);
                } catch (Throwable e) {
                    Log.e(LOG_TAG, e.getMessage());
                }
            }
        }
    }
}
