/*
 * Drives hover scrolling and zooming through a small state machine run on a main-looper handler.
 * onHoverEvent picks the state and schedules mScroll or mZoomIn after their response times, and
 * stop cancels both and undoes a held zoom. A touch or a hover exit ends any gesture. The owner
 * keeps the pan, ratio and pan limits current through onZoom and setLimitHeight, because every
 * scroll step is computed from them.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

/**
 * Hover gestures of a canvas. Smart scroll: a pen hovering in a scroll region scrolls the page
 * that way, one step per frame after the response time. Smart scale: a pen hovering in the scale
 * region zooms in to the given ratio around the pen, and zooms back out when the pen leaves or
 * touches. A fast fling is reported as a flick to the left (0) or right (1).
 */
class SpenSmartScaleGestureDetector {
    /**
     * IDLE waits; ZOOMIN awaits the delayed zoom; ZOOMED holds it; ZOOMOUT is set only while
     * zoomOut reports; SCROLL repeats scroll steps.
     */
    enum State {
        IDLE_STATE, ZOOMIN_STATE, ZOOMED_STATE, ZOOMOUT_STATE, SCROLL_STATE
    }

    interface Listener {
        void onChangeScale(float centerX, float centerY, float ratio);

        void onChangePan(float x, float y);

        boolean onFlick(int direction);

        void onUpdate();

        void onUpdateScreenFrameBuffer();
    }

    private static final int FRAME_MS = 16;
    private static final int SCROLL_STEP = 20;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final float mFlickVelocity;
    private Listener mListener = null;
    private State mState = State.IDLE_STATE;
    private float mDeltaX, mDeltaY, mRatio = 1, mMaxDeltaX, mMaxDeltaY;
    private boolean mSmartScale = false;
    private Rect mScaleRegion = null;
    private int mScaleResponseTime = 0;
    private float mOriginalRatio = 1, mZoomRatio = 1;
    private boolean mHorizontalScroll = false, mVerticalScroll = false;
    private Rect mLeftRegion, mRightRegion, mTopRegion, mBottomRegion;
    private int mScrollResponseTime = 0;
    private float mHoverX, mHoverY;
    private int mScrollX, mScrollY;

    SpenSmartScaleGestureDetector(Context context, int densityDpi) {
        // Fling velocities are in pixels per second, so at 480 dpi the flick threshold is 1920.
        mFlickVelocity = densityDpi * 4f;
    }

    void setListener(Listener listener) {
        mListener = listener;
    }

    State getState() {
        return mState;
    }

    void onZoom(float deltaX, float deltaY, float ratio) {
        mDeltaX = deltaX;
        mDeltaY = deltaY;
        mRatio = ratio;
    }

    void setLimitHeight(float maxDeltaX, float maxDeltaY) {
        mMaxDeltaX = maxDeltaX;
        mMaxDeltaY = maxDeltaY;
    }

    void enableSmartScale(boolean enable, Rect region, int effectFrame, int responseTime, float zoomRatio) {
        enableSmartScale(enable, region, effectFrame, responseTime, 1.0f, zoomRatio);
    }

    void enableSmartScale(boolean enable, Rect region, int effectFrame, int responseTime, float originalRatio,
            float zoomRatio) {
        mSmartScale = enable;
        // The scale region is copied, so later changes to the caller's Rect do not move it; the
        // scroll regions are kept as given.
        mScaleRegion = region == null ? null : new Rect(region);
        mScaleResponseTime = responseTime;
        mOriginalRatio = originalRatio;
        mZoomRatio = zoomRatio;
    }

    boolean isSmartScaleEnabled() {
        return mSmartScale;
    }

    void enableHorizontalSmartScroll(boolean enable, Rect leftRegion, Rect rightRegion, int responseTime, int velocity) {
        mHorizontalScroll = enable;
        mLeftRegion = leftRegion;
        mRightRegion = rightRegion;
        // Horizontal and vertical scrolling share one response time, so whichever enable call
        // comes later sets it for both.
        mScrollResponseTime = responseTime;
    }

    void enableVerticalSmartScroll(boolean enable, Rect topRegion, Rect bottomRegion, int responseTime, int velocity) {
        mVerticalScroll = enable;
        mTopRegion = topRegion;
        mBottomRegion = bottomRegion;
        mScrollResponseTime = responseTime;
    }

    boolean isHorizontalSmartScrollEnabled() {
        return mHorizontalScroll;
    }

    boolean isVerticalSmartScrollEnabled() {
        return mVerticalScroll;
    }

    private static boolean in(Rect rect, int x, int y) {
        return rect != null && rect.contains(x, y);
    }

    /**
     * Whether (x, y) lies in a region where hovering scrolls.
     */
    boolean isHoverPoint(int x, int y) {
        return mHorizontalScroll && (in(mLeftRegion, x, y) || in(mRightRegion, x, y))
                || mVerticalScroll && (in(mTopRegion, x, y) || in(mBottomRegion, x, y));
    }

    void onHoverEvent(MotionEvent event) {
        int x = (int) event.getX(), y = (int) event.getY();
        mHoverX = x;
        mHoverY = y;
        int action = event.getActionMasked();
        // Leaving hover ends any scroll, cancels a pending zoom and zooms back out.
        if (action == MotionEvent.ACTION_HOVER_EXIT) {
            stop();
            return;
        }
        // -1 means left or top and 1 means right or bottom; where regions overlap, left and top
        // win.
        mScrollX = !mHorizontalScroll ? 0 : in(mLeftRegion, x, y) ? -1 : in(mRightRegion, x, y) ? 1 : 0;
        mScrollY = !mVerticalScroll ? 0 : in(mTopRegion, x, y) ? -1 : in(mBottomRegion, x, y) ? 1 : 0;
        if (mScrollX != 0 || mScrollY != 0) {
            // Only entering the scroll state schedules the first step, after the response time;
            // later moves inside a region only change the direction the running step reads.
            // Entering calls stop first, which cancels a pending zoom-in and zooms out.
            if (mState != State.SCROLL_STATE) {
                stop();
                mState = State.SCROLL_STATE;
                mHandler.postDelayed(mScroll, mScrollResponseTime);
            }
        } else if (mState == State.SCROLL_STATE) {
            stop();
        }
        // Zoom starts only from IDLE, so scrolling blocks it. Leaving the scale region while in
        // ZOOMIN does not cancel the pending zoom; only a hover exit, a touch or entering a scroll
        // region does.
        if (mSmartScale && mState == State.IDLE_STATE && in(mScaleRegion, x, y)) {
            mState = State.ZOOMIN_STATE;
            mHandler.postDelayed(mZoomIn, mScaleResponseTime);
        } else if (mSmartScale && mState == State.ZOOMED_STATE && !in(mScaleRegion, x, y)) {
            zoomOut();
        }
    }

    private final Runnable mScroll = new Runnable() {
        @Override
        public void run() {
            if (mState != State.SCROLL_STATE || mListener == null) {
                return;
            }
            // Each step targets the last reported pan plus 20 divided by the ratio, clamped to
            // 0..max. At ratio 2, pan 100 and direction 1 the target is 110, so the pan advances
            // only as onZoom reports each new value.
            float x = Math.max(0, Math.min(mMaxDeltaX, mDeltaX + mScrollX * SCROLL_STEP / mRatio));
            float y = Math.max(0, Math.min(mMaxDeltaY, mDeltaY + mScrollY * SCROLL_STEP / mRatio));
            mListener.onChangePan(x, y);
            mListener.onUpdate();
            mHandler.postDelayed(this, FRAME_MS);
        }
    };

    private final Runnable mZoomIn = new Runnable() {
        @Override
        public void run() {
            // Skipped when stop or another state change came first, so a cancelled zoom never
            // applies; otherwise it zooms at the latest hover point.
            if (mState != State.ZOOMIN_STATE || mListener == null) {
                return;
            }
            mListener.onChangeScale(mHoverX, mHoverY, mZoomRatio);
            mListener.onUpdate();
            mState = State.ZOOMED_STATE;
        }
    };

    private void zoomOut() {
        // ZOOMOUT is visible to getState only during the listener calls; the zoom returns to the
        // original ratio around the last hover point.
        mState = State.ZOOMOUT_STATE;
        if (mListener != null) {
            mListener.onChangeScale(mHoverX, mHoverY, mOriginalRatio);
            mListener.onUpdate();
        }
        mState = State.IDLE_STATE;
    }

    private void stop() {
        mHandler.removeCallbacks(mScroll);
        mHandler.removeCallbacks(mZoomIn);
        // A held zoom is undone before going idle, so the canvas is not left magnified.
        if (mState == State.ZOOMED_STATE) {
            zoomOut();
        }
        mState = State.IDLE_STATE;
    }

    void onTouchEvent(MotionEvent event) {
        if (mState != State.IDLE_STATE) {
            stop();
        }
    }

    /**
     * A horizontal fling faster than four inches a second is a flick: 0 to the left, 1 to the
     * right.
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The horizontal speed must reach the threshold and be at least the vertical speed; at 480
        // dpi, velocityX -2500 with velocityY 300 is a flick to the left (0). The listener's
        // answer is returned.
        if (mListener == null || Math.abs(velocityX) < mFlickVelocity || Math.abs(velocityX) < Math.abs(velocityY)) {
            return false;
        }
        return mListener.onFlick(velocityX < 0 ? 0 : 1);
    }

    void close() {
        // Pending steps are removed and the listener is dropped; the state field is left as it
        // was.
        mHandler.removeCallbacks(mScroll);
        mHandler.removeCallbacks(mZoomIn);
        mListener = null;
    }
}
