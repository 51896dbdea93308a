/*
 * Counts finished pen strokes and, on doRecognition, offers the count to the listener. All
 * callbacks run synchronously, in a fixed order: onRecognized first, then, only if it returned
 * true, onStartAnimation, onUpdate with an empty list, and onFinish.
 */
package com.samsung.android.sdk.pen.engine;

import android.view.MotionEvent;

import com.samsung.android.sdk.pen.document.SpenObjectBase;

import java.util.ArrayList;

/**
 * Automatic shape recognition of what the pen draws: strokes drawn with the pen (tool action 2)
 * are counted, and doRecognition hands them to the listener, which may take them over
 * (onRecognized returns false) or let the morphing run (onStartAnimation, onUpdate, onFinish).
 */
class SpenAutoRecognizer {
    interface Listener {
        void onStartAnimation();

        void onUpdate(ArrayList<SpenObjectBase> recognizedObjects);

        void onFinish();

        boolean onRecognized(int count);
    }

    private final Listener mListener;
    private float mZoomRatio = 1;
    private int mStrokeCount = 0;
    private boolean mRunning = false;

    SpenAutoRecognizer(Listener listener) {
        mListener = listener;
    }

    void setZoomRatio(float zoomRatio) {
        mZoomRatio = zoomRatio;
    }

    void onTouch(MotionEvent event, int toolTypeAction) {
        // Only ACTION_UP counts, so each stroke adds one however many move events it had.
        if (toolTypeAction == 2 && event.getActionMasked() == MotionEvent.ACTION_UP) {
            mStrokeCount++;
        }
    }

    void doRecognition() {
        if (mStrokeCount == 0 || mListener == null) {
            return;
        }
        int count = mStrokeCount;
        // The count is reset before the callback, so the same strokes are never offered twice,
        // even when the listener declines them.
        mStrokeCount = 0;
        if (!mListener.onRecognized(count)) {
            return;
        }
        mRunning = true;
        mListener.onStartAnimation();
        mListener.onUpdate(new ArrayList<SpenObjectBase>());
        stop();
    }

    void stop() {
        // onFinish fires at most once per run, and calling stop before any run does nothing.
        if (mRunning) {
            mRunning = false;
            mListener.onFinish();
        }
    }

    void close() {
        stop();
        mStrokeCount = 0;
    }
}
