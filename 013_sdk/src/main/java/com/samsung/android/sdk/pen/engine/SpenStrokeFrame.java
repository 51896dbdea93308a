/*
 * Runs one stroke-frame capture on top of SpenBaseFrame. take records the listener, container and
 * type, prepares the base frame and starts the camera. The outcome is reported once: onCompleted
 * from updateListenerOnCompleted, or onCanceled from cancel(int). retake goes through the same
 * path.
 */
package com.samsung.android.sdk.pen.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.document.SpenObjectContainer;

/**
 * A stroke frame: the strokes drawn around an area become a camera window; the picture taken in
 * it is put into the container. take starts it for new strokes, retake for a frame taken before.
 */
class SpenStrokeFrame extends SpenBaseFrame {
    static final int CANCEL_BY_CAMERA = 1;

    private SpenStrokeFrameListener mListener = null;
    private SpenObjectContainer mContainer = null;
    private int mType = 0;
    private Bitmap mBackground = null;

    boolean take(Activity activity, Bitmap viewBitmap, Bitmap background, int pageWidth, int pageHeight, int type,
            SpenObjectContainer container, SpenStrokeFrameListener listener, PointF pan, float zoomRatio,
            PointF frameStartPosition, ViewGroup layout) {
        // Stored before setup so that a failure below can still report to this listener with this
        // container.
        mListener = listener;
        mContainer = container;
        mType = type;
        mBackground = background;
        // startCamera runs only if initBaseFrame succeeds; either failure is reported with
        // CANCEL_BY_CAMERA, and false is returned.
        if (!initBaseFrame(activity, viewBitmap, pageWidth, pageHeight, container, pan, zoomRatio, frameStartPosition,
                layout) || !startCamera()) {
            cancel(CANCEL_BY_CAMERA);
            return false;
        }
        return true;
    }

    boolean retake(Activity activity, Bitmap viewBitmap, Bitmap background, int pageWidth, int pageHeight, int type,
            SpenObjectContainer container, SpenStrokeFrameListener listener, PointF pan, float zoomRatio,
            PointF frameStartPosition, ViewGroup layout) {
        return take(activity, viewBitmap, background, pageWidth, pageHeight, type, container, listener, pan, zoomRatio,
                frameStartPosition, layout);
    }

    /**
     * Stops the frame without a picture and gives back the container it was taken for.
     */
    @Override
    protected SpenObjectContainer cancel() {
        // Clearing the listener first means neither cancel(int) nor updateListenerOnCompleted
        // reports afterwards.
        mListener = null;
        return (SpenObjectContainer) super.cancel();
    }

    @Override
    protected void cancel(int causeCode) {
        super.cancel(causeCode);
        if (mListener != null) {
            // The field is cleared before the callback, so the listener is told at most once, even
            // if it calls back into this frame.
            SpenStrokeFrameListener listener = mListener;
            mListener = null;
            listener.onCanceled(causeCode, mContainer);
        }
    }

    @Override
    protected void updateListenerOnCompleted() {
        if (mListener != null) {
            SpenStrokeFrameListener listener = mListener;
            mListener = null;
            listener.onCompleted(mType, mContainer);
        }
    }
}
