/*
 * Wraps a native recognizer handle. The constructor loads the library and then creates the handle
 * for the given mode, and each processRecognition passes the strokes with the last PPI set, which
 * is 0 until setPPI is called.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;

import java.util.ArrayList;

/**
 * Front of the engine's shape recognizer (library SPenRecognizerShape): strokes in, recognized
 * shapes out, at the screen resolution given by setPPI.
 */
class SpenShapeRecognitionHandler {
    private final long mHandle;
    private float mPPI = 0;

    SpenShapeRecognitionHandler(Context context, int mode) {
        // Loaded before Native_init so that the native methods can be resolved; the runtime
        // ignores a repeat load for a later instance.
        System.loadLibrary("SPenRecognizerShape");
        mHandle = Native_init(mode);
    }

    void setPPI(float ppi) {
        mPPI = ppi;
    }

    /**
     * The shapes found in the strokes, or null when none is found.
     */
    ArrayList<SpenObjectBase> processRecognition(ArrayList<SpenObjectStroke> strokes) {
        // Null or empty input returns null without reaching the native code.
        if (strokes == null || strokes.isEmpty()) {
            return null;
        }
        return Native_processRecognition(mHandle, strokes, mPPI);
    }

    private static native long Native_init(int mode);

    private static native ArrayList<SpenObjectBase> Native_processRecognition(long handle,
            ArrayList<SpenObjectStroke> strokes, float ppi);
}
