/*
 * Drives a short fade-in of one rectangle on a Handler. Each tick maps the rectangle from canvas
 * coordinates to view coordinates and reports it with the next opacity from a table.
 * setCanvasInformation should run before startAnimation, because the mapping reads its values.
 * handleMessage does not schedule the next tick itself: drawAnimation must be called to queue it,
 * and mSended stops a second message from being queued. After the last opacity has been reported,
 * the next tick ends the animation and calls onFinish.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class SpenGLImageAnimation extends Handler {
    private static final int TIMER_INTERVAL = 30;
    private static final int NUMBER_FRAME = 15;

    private Rect mDrawRect;
    private Rect mSrcRect;
    private Rect mDstRect;

    private int mCount;
    private boolean mWorking;
    /**
     * True while a tick message is queued and not yet handled.
     */
    private boolean mSended = false;
    /**
     * Opacity per frame, indexed by mCount from 0 to 15. The 16 entries match one update from
     * startAnimation plus fifteen from handleMessage.
     */
    private static final int[] mArrOpacity = {
            0x0f,
            0x19,
            0x23,
            0x2d,
            0x4b,
            0x5f,
            0x69,
            0x73,
            0x78,
            0xaa,
            0xbe,
            0xd2,
            0xe6,
            0xfa,
            0xff,
            0xff,
    };

    private int mStartX;
    private int mStartY;
    private float mDeltaX;
    private float mDeltaY;
    private float mRatio;
    private Listener mListener;

    public SpenGLImageAnimation(Listener listener) {
        mListener = listener;
        mDrawRect = new Rect();
    }

    public void startAnimation(Rect dstRect) {
        // Only the destination rect is mapped; the source rect, starting at 0,0 with the same
        // size, appears only in the debug log.
        mSrcRect = new Rect(0, 0, dstRect.width(), dstRect.height());
        mDstRect = dstRect;
        mCount = 0;
        mWorking = true;

        relativeCoordinate(mDrawRect, mDstRect);
        mDrawRect.offset(mStartX, mStartY);
        if (mListener != null) {
            mListener.onUpdate(new RectF(mDrawRect), (float)mArrOpacity[mCount]);
        }
        sendEmptyMessageDelayed(0, TIMER_INTERVAL);
        mSended = true;
    }

    public void close() {
        removeMessages(0);
        mWorking = false;
    }

    public void setCanvasInformation(int startX, int startY,
                                     float viewX, float viewY, float zoomRatio) {
        mStartX = startX;
        mStartY = startY;
        mDeltaX = viewX;
        mDeltaY = viewY;
        mRatio = zoomRatio;
    }

    private void endAnimation() {
        removeMessages(0);
        mWorking = false;
        if (mListener != null) {
            mListener.onFinish();
        }
    }

    public boolean isWorking() {
        return mWorking;
    }

    public void drawAnimation() {
        Log.d("gldebug" , "drawAnimationGL srcRect=" + mSrcRect.toShortString() +
                " dstRect=" + mDstRect.toShortString() +
                " mDrawRect=" + mDrawRect.toShortString()
        );

        if (!mSended) {
            sendEmptyMessageDelayed(0, TIMER_INTERVAL);
            mSended = true;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        mSended = false;
        // mCount is compared before it is incremented. Ticks with counts 0 to 14 report indexes 1
        // to 15, and the tick that finds 15 ends the animation.
        if (mCount++ == NUMBER_FRAME) {
            endAnimation();
            return;
        }
        relativeCoordinate(mDrawRect, mDstRect);
        mDrawRect.offset(mStartX, mStartY);

        if (mListener != null) {
            mListener.onUpdate(new RectF(mDrawRect), (float)mArrOpacity[mCount]);
        }
    }

    private void relativeCoordinate(Rect dstRect, Rect srcRect) {
        // Left and top are floored and right and bottom are ceiled, so the mapped rect covers the
        // whole area. Example: delta 4, ratio 1.5, left 10 gives floor(9) = 9, and right 21 gives
        // ceil(25.5) = 26.
        dstRect.left = (int)Math.floor((srcRect.left - mDeltaX) * mRatio);
        dstRect.right = (int)Math.ceil((srcRect.right - mDeltaX) * mRatio);
        dstRect.top = (int)Math.floor((srcRect.top - mDeltaY) * mRatio);
        dstRect.bottom = (int)Math.ceil((srcRect.bottom - mDeltaY) * mRatio);
    }

    public interface Listener {
        void onUpdate(RectF rect, float alpha);
        void onFinish();
    }
}
