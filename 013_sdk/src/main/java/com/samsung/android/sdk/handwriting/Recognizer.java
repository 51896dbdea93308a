/*
 * Decides whether handwriting recognition can run on this device by probing two engines: the
 * framework classes, found by reflection, and this SDK's native library, found by loading it.
 */
package com.samsung.android.sdk.handwriting;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.handwriting.common.HwrLibraryLoader;

/**
 * Tells which recognizer engines this device offers: the framework's (SDL) and this SDK's own.
 */
public class Recognizer {
    private static final String TAG = Recognizer.class.getSimpleName();
    private static final String SDL_TEXT_RECOGNIZER = "com.samsung.android.handwriting.text.SemTextRecognizer";
    private static final String SDL_DOCUMENT_ANALYZER = "com.samsung.android.handwriting.document.SemDocumentAnalyzer";
    private static final String SDK_LIBRARY_NAME = "SPenRecognizerDocument";

    /**
     * True when either engine is there to recognize with.
     */
    public static boolean isTextRecognizerAvailable(Context context) {
        // A null context by itself yields false; otherwise the context is not used.
        if (context == null) {
            return false;
        }
        // The or short-circuits, so the native library is loaded only when the framework classes
        // are missing.
        return isSDLAvailable() || isSDKAvailable();
    }

    /**
     * True when the framework's recognizer classes are on this device.
     */
    public static boolean isSDLAvailable() {
        try {
            // Both classes must resolve. A class that is found but fails to link raises
            // LinkageError, and that also counts as unavailable.
            Class.forName(SDL_TEXT_RECOGNIZER);
            Class.forName(SDL_DOCUMENT_ANALYZER);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            Log.d(TAG, "framework recognizer is not available");
            return false;
        }
    }

    /**
     * True when this SDK's native recognizer library loads.
     */
    public static boolean isSDKAvailable() {
        return HwrLibraryLoader.loadLibrary(SDK_LIBRARY_NAME);
    }
}
