/*
 * Runs a timed page transition. saveScreenshot has the listener paint the current page into a
 * bitmap, and startAnimation steps a frame counter on a main-thread handler. Each onUpdate request
 * leads the canvas to call drawAnimation, which paints the new page and lays the screenshot over
 * it at that frame's progress. The setters must give the canvas size and position before
 * saveScreenshot, and finish or close releases the bitmap.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

/**
 * The page-turn effect: the page shown is kept as a screenshot, and while the new page is drawn it
 * slides out to the left (direction 0) or right (1) over a fixed number of frames. Type 1 fades it
 * out instead of sliding.
 */
class SpenPageEffectManager {
    /**
     * mStep counts frames 1 to 11 with an update for each and finishes on its twelfth run; the
     * first run is posted at once with 16 ms between runs, so a turn lasts about 176 ms.
     */
    private static final int FRAME_COUNT = 12;
    private static final int FRAME_DELAY_MS = 16;

    private final SpenPageEffectHandler.Listener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Paint mPaint = new Paint();
    private int mType = 0;
    private int mScreenWidth, mScreenHeight;
    private int mStartX, mStartY, mWidth, mHeight;
    private Bitmap mScreenshot = null;
    private boolean mWorking = false;
    private int mFrame = 0;
    private int mDirection = 0;

    SpenPageEffectManager(SpenPageEffectHandler.Listener listener) {
        mListener = listener;
    }

    void setPaint(Paint paint) {
        mPaint = paint;
    }

    void setType(int type) {
        mType = type;
    }

    void setScreenResolution(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    void setCanvasInformation(int startX, int startY, int width, int height) {
        mStartX = startX;
        mStartY = startY;
        mWidth = width;
        mHeight = height;
    }

    boolean isWorking() {
        return mWorking;
    }

    void saveScreenshot() {
        // With no positive canvas size no new screenshot is taken, and startAnimation then works
        // with whatever bitmap is held, finishing at once if there is none.
        if (mWidth <= 0 || mHeight <= 0) {
            return;
        }
        mScreenshot = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mListener.onUpdateCanvasLayer2(new Canvas(mScreenshot));
    }

    boolean startAnimation(int direction) {
        // There is nothing to animate, so the listener is told at once that the effect finished
        // and false is returned.
        if (mScreenshot == null) {
            mListener.onFinish();
            return false;
        }
        mDirection = direction;
        mFrame = 0;
        mWorking = true;
        mHandler.post(mStep);
        return true;
    }

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            if (!mWorking) {
                return;
            }
            if (++mFrame >= FRAME_COUNT) {
                finish();
                return;
            }
            mListener.onUpdate();
            mHandler.postDelayed(this, FRAME_DELAY_MS);
        }
    };

    private void finish() {
        mWorking = false;
        if (mScreenshot != null) {
            mScreenshot.recycle();
            mScreenshot = null;
        }
        mListener.onFinish();
    }

    void drawAnimation(Canvas canvas) {
        if (!mWorking || mScreenshot == null) {
            return;
        }
        // The background goes first, then the new page from the listener, so the screenshot drawn
        // last covers both.
        canvas.drawColor(mPaint.getColor());
        mListener.onUpdateCanvasLayer(canvas);
        // Progress runs from 0 to below 1. At frame 6 it is 0.5, so a slide moves the screenshot
        // half the canvas width left (direction 0) or right, and a fade draws it at alpha 127.
        float progress = (float) mFrame / FRAME_COUNT;
        Paint paint = new Paint();
        float x = mStartX;
        if (mType == 1) {
            paint.setAlpha((int) (255 * (1 - progress)));
        } else {
            x += (mDirection == 0 ? -1 : 1) * progress * mWidth;
        }
        canvas.drawBitmap(mScreenshot, x, mStartY, paint);
    }

    void close() {
        // Stops without calling onFinish, unlike finish, and removes any pending step so the
        // handler holds no more work.
        mWorking = false;
        mHandler.removeCallbacks(mStep);
        if (mScreenshot != null) {
            mScreenshot.recycle();
            mScreenshot = null;
        }
    }
}
