/*
 * An empty outer class whose only member is the recognition callback, which receives a count.
 */
package com.samsung.android.sdk.pen.engine;

/**
 * Holds the listener that the canvases tell of automatic shape recognition.
 */
public class SpenSurfaceView {
    public interface AutoRecognitionListener {
        void onRecognized(int recognizedCount);
    }
}
