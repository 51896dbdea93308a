/*
 * Each base update is followed by a report to the listener, and close drops that listener before
 * the base class closes.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

/**
 * The fallback canvas of SpenInfinityView, used where the infinity canvas is not supported: the
 * engine canvas of SpenHwuiInView (same natives, same calls), which also tells the view's
 * UpdateCanvasListener of every update, with the screen frame buffer flag given at construction.
 */
class SpenInView extends SpenHwuiInView {

    interface UpdateCanvasListener {
        void onUpdateCanvas(RectF updatedRect, boolean isScreenFramebuffer);
    }

    private UpdateCanvasListener mUpdateCanvasListener;
    private final boolean mIsScreenFramebuffer;

    SpenInView(Context context, UpdateCanvasListener listener, boolean isScreenFramebuffer, View view) {
        super(context, view);
        mUpdateCanvasListener = listener;
        mIsScreenFramebuffer = isScreenFramebuffer;
    }

    /**
     * Synchronized, so an update and its report run as one step against other synchronized calls
     * on this view; the report carries no rectangle, only the flag.
     */
    @Override
    public synchronized void update() {
        super.update();
        if (mUpdateCanvasListener != null) {
            mUpdateCanvasListener.onUpdateCanvas(null, mIsScreenFramebuffer);
        }
    }

    @Override
    public void close() {
        // Cleared first so that any later update reaches no listener.
        mUpdateCanvasListener = null;
        super.close();
    }
}
