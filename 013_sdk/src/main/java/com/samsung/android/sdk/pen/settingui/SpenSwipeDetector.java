/*
 * Classifies a touch gesture on a view as one of four swipe directions and reports it to a
 * SwipeDetectListener. ACTION_DOWN stores the start point. ACTION_UP ignores ups within 400 ms of
 * the previous one; otherwise it measures the displacement and calls the matching on*Swipe method
 * when movement along the dominant axis exceeds MIN_DISTANCE pixels. setSwipeDetectListener must
 * be called before a swipe is detected, since the on*Swipe methods call the listener without a
 * null check.
 */
package com.samsung.android.sdk.pen.settingui;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * @hide Swipe detector
 */
class SpenSwipeDetector implements View.OnTouchListener {
    static final String TAG = "SpenSwipeDetector";

    /**
     * Threshold in pixels; a displacement of exactly 100 on the dominant axis is not a swipe.
     */
    static final int MIN_DISTANCE = 100;
    private float downX, downY, upX, upY;
    public static final int SWIPE_LEFT_TO_RIGHT = 0;
    public static final int SWIPE_RIGHT_TO_LEFT = 1;
    public static final int SWIPE_UP_TO_DOWN = 2;
    public static final int SWIPE_DOWN_TO_UP = 3;

    public interface SwipeDetectListener
    {
        public void onSwipe(int direction);
    }

    private SwipeDetectListener mSwipeListener;

    public SpenSwipeDetector()
    {

    }

    public void setSwipeDetectListener(SwipeDetectListener swipeListener)
    {
        mSwipeListener = swipeListener;
    }

    /**
     * Called when the finger moved leftward (downX greater than upX), so it reports
     * SWIPE_RIGHT_TO_LEFT.
     */
    public void onRightSwipe()
    {
        Log.i(TAG, "RightToLeftSwipe!");
        mSwipeListener.onSwipe(SWIPE_RIGHT_TO_LEFT);
    }

    public void onLeftSwipe()
    {
        Log.i(TAG, "LeftToRightSwipe!");
        // 0 is the value of SWIPE_LEFT_TO_RIGHT.
        mSwipeListener.onSwipe(0);
    }

    public void onDownSwipe()
    {
        Log.i(TAG, "onTopToBottomSwipe!");
        mSwipeListener.onSwipe(SWIPE_UP_TO_DOWN);
    }

    public void onUpSwipe()
    {
        Log.i(TAG, "onBottomToTopSwipe!");
        mSwipeListener.onSwipe(SWIPE_DOWN_TO_UP);
    }

    private long lastClickTime = 0;

    private static final long DOUBLE_CLICK_TIME_DELTA = 400;

    public boolean onTouch(View v, MotionEvent event)
    {
        // getAction is not masked, so ACTION_MOVE and multi-pointer actions fall to the default
        // case and are not consumed.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                downX = event.getX();
                downY = event.getY();
                // Returning false leaves the down event to the view's own touch handling.
                return false;
            }

            case MotionEvent.ACTION_UP:
            {
                long clickTime = System.currentTimeMillis();
                if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA)
                {
                    Log.i(TAG, "onTouch double click!");
                    // The timestamp is still updated, so a rapid run of taps keeps being ignored
                    // until a gap of at least 400 ms.
                    lastClickTime = clickTime;
                    return false;
                }

                lastClickTime = clickTime;
                upX = event.getX();
                upY = event.getY();
                // Deltas are start minus end. Down (300,200) and up (150,220) give deltaX 150 and
                // deltaY -20, so the horizontal branch runs and 150 > 100 reports a right-to-left
                // swipe. Equal magnitudes fall to the vertical branch.
                float deltaX = downX - upX;
                float deltaY = downY - upY;
                // swipe horizontal?
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (Math.abs(deltaX) > MIN_DISTANCE) {
                        // left or right
                        if (deltaX > 0) {
                            this.onRightSwipe();
                            return true;
                        } else if (deltaX < 0) {
                            this.onLeftSwipe();
                            return true;
                        }
                    } else {
                        return false; // We don't consume the event
                    }
                } else {
                    if (Math.abs(deltaY) > MIN_DISTANCE) {
                        // top or down
                        if (deltaY < 0) {
                            // Negative deltaY means the finger moved down the screen.
                            this.onDownSwipe();
                            return true;
                        }
                        if (deltaY > 0) {
                            this.onUpSwipe();
                            return true;
                        }
                    } else {
                        return false; // We don't consume the event
                    }
                }
                return true;
            }
            default:
            {
                return false;
            }
        }
    }
}
