/*
 * Runs a horizontal page-turn gesture over a canvas. The horizontal offset of each touch from its
 * down point becomes source and destination rectangles for a left and a right screenshot, each a
 * set of page layer bitmaps, which drawAnimation paints with a shadow over the right one.
 * setScreenResolution and setCanvasInfo come before setPageDoc, because setPageDoc derives each
 * page's scale and vertical placement from those sizes. On release, getDirection chooses left,
 * right or none from the distance and from whether a neighbor page exists; the result is reported
 * at once or after a ValueAnimator that recomputes the rectangles on every frame. The Listener
 * hears drag, frame update, release and finish, with the vertical pan of the page that ends up
 * current.
 */
package com.samsung.android.sdk.pen.engine;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;

/**
 * The three direction constants are the values getDirection returns and the values passed to
 * Listener.onRelease and onFinish.
 */
class SpenPageDragHandler {
    private static final String TAG = "SpenPageTurn";

    //---------------------------------------------------------
    // Constants.
    //---------------------------------------------------------
    /**
     * Animates to the previous page when users take a pen up.
     */
    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;

    /**
     * Animates to the next page when users take a pen up.
     */
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;

    /**
     * Does not animate to another page when users take a pen up.
     */
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;

    // Private duration
    private static final int PAGE_TURN_ANIMATION_DURATION = 200; // milliseconds
    /**
     * Used only by the public startAnimator, a turn started from code rather than by a finger; it
     * runs longer than the 200 ms gesture animation.
     */
    private static final int PAGE_ADD_ANIMATION_DURATION = 300;

    // Private threshold
    private static final float PAGE_TURN_ANIMATION_THRESHOLD = 50;
    /**
     * Compared with mMoveSumX, the summed absolute travel rather than the net offset, so
     * back-and-forth jitter adds up: 30 px right then 25 px left totals 55 and is no longer a tap.
     */
    private static final float PAGE_TURN_TAP_THRESHOLD = 50;
    /**
     * Lets calculateRect recognise an mDownX equal to the canvas right edge, the value
     * startAnimator(RIGHT) stores.
     */
    private static final float EPSILON = 0.0000001f;

    //---------------------------------------------------------
    // Interface
    //---------------------------------------------------------
    public interface Listener {
        /**
         * Called on every animator frame after the rectangles are recomputed, so the owner can
         * redraw.
         */
        void onUpdate();
        void onDrag();
        /**
         * Comes before the release animation starts, or just before onFinish when there is no
         * animation.
         */
        void onRelease(int direction);
        /**
         * panY comes from getPanY for the same direction, so it is the pan of the page that
         * becomes current.
         */
        void onFinish(int direction, float panY);
    }

    //---------------------------------------------------------
    // Class
    //---------------------------------------------------------
    private static class PageInfo {
        SpenPageDoc pageDoc;
        ArrayList<Bitmap> canvasLayer;
        /**
         * width and height are the page document's size; ratio converts them to canvas pixels, and
         * startX through endY bound the page on screen.
         */
        public int width;
        public int height;
        public float ratio;
        public int startX;
        public int endX;
        public int startY;
        public int endY;
        /**
         * Added to the top and bottom of the source rectangles in calculateRect, so it shifts
         * which part of the layer bitmaps is shown.
         */
        public float panY;

        /**
         * Used by close; ratio goes back to 1, not 0.
         */
        public void clean() {
            pageDoc = null;
            canvasLayer = null;
            width = 0;
            height = 0;
            ratio = 1;
            startX = 0;
            endX = 0;
            startY = 0;
            endY = 0;
            panY = 0;
        }
    }

    /**
     * One half of the split view: each bitmap in layer is drawn from src into dst, and both
     * rectangles are empty when that half shows nothing.
     */
    private static class Screenshot {
        public Rect src = new Rect();
        public Rect dst = new Rect();
        public ArrayList<Bitmap> layer;

        public void clean() {
            src.setEmpty();
            dst.setEmpty();
            layer = null;
        }
    }

    //---------------------------------------------------------
    // Variables
    //---------------------------------------------------------
    private Listener mListener = null;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mCanvasWidth;
    private int mCanvasHeight;
    /**
     * Current offset from mDownX; it is kept through an animator cancel so a new touch can resume
     * from it.
     */
    private float mDx = 0;
    /**
     * Reference x for the offset. calculateRect moves it to the finger when no neighbor exists on
     * the dragged side, so the page cannot be pulled away there.
     */
    private float mDownX;
    private float mMoveSumX = 0;
    private float mPrevX;
    /**
     * True from ACTION_DOWN or the public startAnimator until the gesture or its animation ends.
     */
    private boolean mWorking = false;

    private PageInfo mPageInfo;
    private PageInfo mPrevPageInfo;
    private PageInfo mNextPageInfo;

    // For page turn.
    private boolean mTap = false;
    /**
     * Set in onAnimationStart and cleared on end or cancel. ValueAnimator.cancel calls
     * onAnimationCancel before onAnimationEnd, so a canceled run reports no finish.
     */
    private boolean mAnimating = false;
    /**
     * Set by the public startAnimator. While it is true, onTouch drops events and finish returns
     * at once; onAnimationEnd clears it.
     */
    private boolean mForceWorking = false;
    /**
     * Output of getDirection, read by ACTION_UP; every onTouch call resets it first.
     */
    private boolean mNeedAnimation;
    private ValueAnimator mAnimator = null;

    private Screenshot mLeftScreen;
    private Screenshot mRightScreen;
    private Drawable mDrawableShadow;
    private Paint mBackPaint;

    /**
     * Creates the page and screenshot holders that the other methods read; close later drops them.
     */
    SpenPageDragHandler(Listener listener) {
        mListener = listener;
        mPageInfo = new PageInfo();
        mPrevPageInfo = new PageInfo();
        mNextPageInfo = new PageInfo();
        mLeftScreen = new Screenshot();
        mRightScreen = new Screenshot();
    }

    public void setScreenResolution(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    /**
     * Stores only the current page's start corner; the end coordinates are derived later in
     * setPageDoc.
     */
    public void setCanvasInfo(int x, int y, int width, int height) {
        Log.d(TAG, "page drag: setCanvasInfo: x = " + x + ", y = " + y + ", w = " + width + ", h = " + height);
        mPageInfo.startX = x;
        mPageInfo.startY = y;
        mCanvasWidth = width;
        mCanvasHeight = height;
    }

    /**
     * The pan is truncated to whole pixels, as in onTouch.
     */
    public void setPanY(float y) {
        mPageInfo.panY = (int)y;
    }

    /**
     * curr must not be null, since its size is read directly. ratio is canvas width over page
     * width: with a canvas of 1080 and a page 720 by 1000, ratio is 1.5 and endY is startY + 1500.
     */
    public void setPageDoc(SpenPageDoc prev, SpenPageDoc curr, SpenPageDoc next,
                           ArrayList<Bitmap> prevLayer, ArrayList<Bitmap> currLayer, ArrayList<Bitmap> nextLayer) {
        // current
        mPageInfo.pageDoc = curr;
        mPageInfo.canvasLayer = currLayer;
        mPageInfo.width = curr.getWidth();
        mPageInfo.height = curr.getHeight();
        mPageInfo.ratio = (float)mCanvasWidth / mPageInfo.width;
        mPageInfo.endX = mPageInfo.startX + mCanvasWidth;
        mPageInfo.endY = (int)(mPageInfo.startY + (mPageInfo.ratio * mPageInfo.height));

        // prev
        mPrevPageInfo.pageDoc = prev;
        mPrevPageInfo.canvasLayer = prevLayer;
        if (prev != null) {
            mPrevPageInfo.width = prev.getWidth();
            mPrevPageInfo.height = prev.getHeight();
            mPrevPageInfo.startX = mPageInfo.startX;
            mPrevPageInfo.endX = mPageInfo.endX;
            // A neighbor of a different size gets its own width-fit ratio. It is centered
            // vertically when shorter than the screen: with a screen of 1920 and 1500 scaled,
            // startY = 210 and endY = 1710. Otherwise it is top-aligned. A neighbor of the same
            // size copies the current page's geometry.
            if (mPrevPageInfo.width != mPageInfo.width || mPrevPageInfo.height != mPageInfo.height) {
                mPrevPageInfo.ratio = (float)mCanvasWidth / mPrevPageInfo.width;
                if (mPrevPageInfo.ratio * mPrevPageInfo.height > mScreenHeight) {
                    mPrevPageInfo.startY = 0;
                } else {
                    mPrevPageInfo.startY = (int) ((mScreenHeight - (mPrevPageInfo.ratio * mPrevPageInfo.height)) / 2);
                }
                mPrevPageInfo.endY = (int) (mPrevPageInfo.startY + (mPrevPageInfo.ratio * mPrevPageInfo.height));
            } else {
                mPrevPageInfo.ratio = mPageInfo.ratio;
                mPrevPageInfo.startY = mPageInfo.startY;
                mPrevPageInfo.endY = mPageInfo.endY;
            }
        }

        // next
        mNextPageInfo.pageDoc = next;
        mNextPageInfo.canvasLayer = nextLayer;
        if (next != null) {
            mNextPageInfo.width = next.getWidth();
            mNextPageInfo.height = next.getHeight();
            mNextPageInfo.startX = mPageInfo.startX;
            mNextPageInfo.endX = mPageInfo.endX;
            if (mNextPageInfo.width != mPageInfo.width || mNextPageInfo.height != mPageInfo.height) {
                mNextPageInfo.ratio = (float)mCanvasWidth / mNextPageInfo.width;
                if (mNextPageInfo.ratio * mNextPageInfo.height > mScreenHeight) {
                    mNextPageInfo.startY = 0;
                } else {
                    mNextPageInfo.startY = (int) ((mScreenHeight - (mNextPageInfo.ratio * mNextPageInfo.height)) / 2);
                }
                mNextPageInfo.endY = (int) (mNextPageInfo.startY + (mNextPageInfo.ratio * mNextPageInfo.height));
            } else {
                mNextPageInfo.ratio = mPageInfo.ratio;
                mNextPageInfo.startY = mPageInfo.startY;
                mNextPageInfo.endY = mPageInfo.endY;
            }
        }

        // When the scaled page is more than one pixel taller than the canvas, the canvas height
        // grows to match, for example 1500 over 1400; a one-pixel rounding gap is ignored. The new
        // height feeds the background check in drawAnimation.
        int pageHeight = (int)(mPageInfo.height * mPageInfo.ratio);
        if (pageHeight - mCanvasHeight > 1) {
            mCanvasHeight = pageHeight;
            mPageInfo.endY = mPageInfo.startY + pageHeight;
        }

        Log.d(TAG, "page drag: pageWidth = " + mPageInfo.width + ", pageHeight = " + mPageInfo.height + ", ratio = " + mPageInfo.ratio);
    }

    public void setPaint(Paint paint) {
        mBackPaint = paint;
    }

    public void setDrawableShadow(Drawable shadow) {
        mDrawableShadow = shadow;
    }

    public boolean isWorking() {
        return mWorking;
    }

    public boolean isForceWorking() {
        return mForceWorking;
    }

    public boolean isTap() {
        return mTap;
    }

    /**
     * With forceFinish, release and finish are reported using the direction implied by the current
     * mDx. Canceling a running animator makes its end callback skip its own finish report.
     */
    public void finish(boolean forceFinish) {
        if (mForceWorking) {
            return;
        }

        if (mAnimating) {
            mAnimator.cancel();
        }

        mWorking = false;
        if (forceFinish && mListener != null) {
            int direction = getDirection(mDx);
            mListener.onRelease(direction);
            mListener.onFinish(direction, getPanY(direction));
        }
        mDx = 0;
        mTap = false;
    }

    /**
     * Cancels the animator only if it is running, clears every holder, and drops the listener.
     */
    public void close() {
        if (mAnimator != null && mAnimating) {
            mAnimator.cancel();
            mAnimator = null;
        }

        if (mPageInfo != null) {
            mPageInfo.clean();
            mPageInfo = null;
        }
        if (mPrevPageInfo != null) {
            mPrevPageInfo.clean();
            mPrevPageInfo = null;
        }
        if (mNextPageInfo != null) {
            mNextPageInfo.clean();
            mNextPageInfo = null;
        }

        if (mLeftScreen != null) {
            mLeftScreen.clean();
            mLeftScreen = null;
        }
        if (mRightScreen != null) {
            mRightScreen.clean();
            mRightScreen = null;
        }

        mListener = null;
    }

    /**
     * The background fill runs only when the canvas does not cover the whole screen, so the area
     * around the page rectangles is painted over.
     */
    public void drawAnimation(Canvas canvas) {
        if (mPageInfo.pageDoc == null) {
            return;
        }

        // Both layer lists are set by calculateRect, so nothing is drawn before the first
        // ACTION_DOWN or animation frame. A missing neighbor layer is logged instead.
        if (mLeftScreen.layer != null && mRightScreen.layer != null) {
            if (mPageInfo.startX != 0 || mPageInfo.startY != 0 || mCanvasWidth != mScreenWidth || mCanvasHeight != mScreenHeight) {
                canvas.drawRect(new RectF(0, 0, mScreenWidth, mScreenHeight), mBackPaint);
            }
            for (Bitmap bmp : mLeftScreen.layer) {
                canvas.drawBitmap(bmp, mLeftScreen.src, mLeftScreen.dst, null);
            }
            for (Bitmap bmp : mRightScreen.layer) {
                canvas.drawBitmap(bmp, mRightScreen.src, mRightScreen.dst, null);
            }
            // The shadow takes the right screenshot's destination, so it follows the edge of the
            // right-hand page.
            mDrawableShadow.setBounds(mRightScreen.dst);
            mDrawableShadow.draw(canvas);
        } else {
            Log.e(TAG, "page drag: screen is null. left = " + mLeftScreen.layer + ", right = " + mRightScreen.layer);
        }
    }

    /**
     * Every event updates the current pan and clears mNeedAnimation before anything else runs.
     */
    public void onTouch(MotionEvent event, float panY) {
        if (mPageInfo.pageDoc == null) {
            return;
        }
        // a stylus as second pointer ends the drag
        if (mWorking && event.getPointerCount() > 1 && event.getToolType(1) == MotionEvent.TOOL_TYPE_STYLUS) {
            // After this finish the event is still handled below, with mWorking now false.
            finish(true);
        }

        // While a turn started from code is running, touches only reset the offset and tap state.
        mPageInfo.panY = (int)panY;
        mNeedAnimation = false;
        if (mForceWorking) {
            mDx = 0;
            mTap = false;
            return;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                if (!mWorking) {
                    return;
                }
                // mDx is the net offset, but tap status depends on total travel. While the gesture
                // counts as a tap the rectangles are not recomputed, so the page does not move.
                float x = event.getX();
                mMoveSumX += Math.abs(x - mPrevX);
                mDx = x - mDownX;
                if (mMoveSumX < PAGE_TURN_TAP_THRESHOLD && mMoveSumX > -PAGE_TURN_TAP_THRESHOLD) {
                    mTap = true;
                } else {
                    mTap = false;
                    if (mListener != null) {
                        mListener.onDrag();
                    }
                    calculateRect(event.getX());
                }
                mPrevX = x;
                break;
            }

            // During an animation, mDownX is rebased so the current offset stays under the finger:
            // with mDx at -300 and the finger at 500, mDownX becomes 800. The cancel stops the
            // animation without a finish report, and mWorking stays true.
            case MotionEvent.ACTION_DOWN: {
                if (mAnimating) {
                    mDownX = event.getX() - mDx;
                    mAnimator.cancel();
                } else {
                    mWorking = true;
                    mMoveSumX = 0.0f;
                    mDownX = mPrevX = event.getX();
                    mDx = 0;
                }
                calculateRect(mDownX);
                break;
            }

            // The direction is judged from the lift position. With animation, the page slides from
            // x to its target. Otherwise calculateRect(mDownX) gives a zero offset and snaps the
            // view back, and the result is reported unless the gesture was a tap.
            case MotionEvent.ACTION_UP: {
                if (!mWorking) {
                    return;
                }
                float x = event.getX();
                float dx = x - mDownX;

                int direction = getDirection(dx);
                if (mNeedAnimation) {
                    mListener.onRelease(direction);
                    startAnimator(direction, x, PAGE_TURN_ANIMATION_DURATION);
                } else {
                    calculateRect(mDownX);
                    mWorking = false;
                    if (!mTap) {
                        mListener.onRelease(direction);
                        mListener.onFinish(direction, getPanY(direction));
                    }
                    mDx = 0;
                }
                mTap = false;
                break;
            }

            // A second finger ends the drag and reports the result.
            case MotionEvent.ACTION_POINTER_DOWN: {
                finish(true);
                break;
            }
        }
    }

    /**
     * Turns the page from code. mDownX is set to 0 or to the canvas right edge, values
     * calculateRect recognises at zero offset, and the animation then starts at that same x, so dx
     * runs from 0 to plus or minus the canvas width.
     */
    public void startAnimator(int direction) {
        switch (direction) {
            case PAGE_TRANSITION_EFFECT_LEFT:
                mDownX = 0;
                break;
            case PAGE_TRANSITION_EFFECT_RIGHT:
                mDownX = mPageInfo.startX + mCanvasWidth;
                break;
            default:
                return;
        }

        mWorking = true;
        mForceWorking = true;
        if (mListener != null) {
            mListener.onRelease(direction);
        }
        startAnimator(direction, mDownX, PAGE_ADD_ANIMATION_DURATION);
    }

    /**
     * dx is clamped to plus or minus the canvas width. pageType 0 pairs the previous page with the
     * current one, 1 pairs the current page with the next, and 2 shows the current page alone. At
     * zero offset the pairing comes from mDownX matching an edge set by startAnimator.
     */
    private void calculateRect(float x) {
        float dx = x - mDownX;
        if (dx < -mCanvasWidth) {
            dx = -mCanvasWidth;
        } else if (dx > mCanvasWidth) {
            dx = mCanvasWidth;
        }

        int pageType;
        if (dx > 0) {
            pageType = 0;
        } else if (dx < 0) {
            pageType = 1;
        } else if (mDownX == 0) {
            pageType = 0;
        } else if (Math.abs(mDownX - (mPageInfo.startX + mCanvasWidth)) < EPSILON) {
            pageType = 1;
        } else {
            pageType = 2;
        }

        PageInfo left;
        PageInfo right;
        float lDx;
        float rdx;
        if (pageType == 0) {
            mLeftScreen.layer = mPrevPageInfo.canvasLayer;
            mRightScreen.layer = mPageInfo.canvasLayer;
            // An unscrolled current page puts the neighbor at its top. A neighbor that is
            // top-aligned inherits the pan, clamped to its scrollable range: height 1600 at ratio
            // 1.5 gives 2400 - 1920 = 480. A centered neighbor gets 0.
            if (mPageInfo.panY == 0) {
                mPrevPageInfo.panY = 0;
            } else {
                if (mPrevPageInfo.startY == 0) {
                    mPrevPageInfo.panY = mPageInfo.panY;
                    float ratioLimit = mPrevPageInfo.height * mPrevPageInfo.ratio - mScreenHeight;
                    if (mPrevPageInfo.panY > ratioLimit) {
                        mPrevPageInfo.panY = ratioLimit;
                    }
                } else {
                    mPrevPageInfo.panY = 0;
                }
            }
            left = mPrevPageInfo;
            right = mPageInfo;
            // Dividing by ratio converts the screen offset into page units: dx 300 at ratio 1.5 is
            // 200.
            lDx = dx / mPrevPageInfo.ratio;
            rdx = dx / mPageInfo.ratio;
        } else if (pageType == 1) {
            mLeftScreen.layer = mPageInfo.canvasLayer;
            mRightScreen.layer = mNextPageInfo.canvasLayer;
            if (mPageInfo.panY == 0) {
                mNextPageInfo.panY = 0;
            } else {
                if (mNextPageInfo.startY == 0) {
                    mNextPageInfo.panY = mPageInfo.panY;
                    float ratioLimit = mNextPageInfo.height * mNextPageInfo.ratio - mScreenHeight;
                    if (mNextPageInfo.panY > ratioLimit) {
                        mNextPageInfo.panY = ratioLimit;
                    }
                } else {
                    mNextPageInfo.panY = 0;
                }
            }
            left = mPageInfo;
            right = mNextPageInfo;
            lDx = dx / mPageInfo.ratio;
            rdx = dx / mNextPageInfo.ratio;
        } else {
            mLeftScreen.layer = mPageInfo.canvasLayer;
            mRightScreen.layer = mPageInfo.canvasLayer;
            left = mPageInfo;
            right = mPageInfo;
            lDx = 0;
            rdx = 0;
        }

        // Dragging right shows the previous page's right-hand strip, lDx wide, in startX to
        // startX+dx. The current page, minus its right rdx, is shifted right by dx. With width
        // 720, ratio 1.5 and dx 300, left src x runs 520..720 into dst 0..300, and right src
        // 0..520 into 300..1080.
        if (dx > 0) {
            if (mPrevPageInfo.pageDoc != null) {
                mLeftScreen.src.set((left.width) - (int) (lDx), (int) (left.panY),
                        left.width, left.height + (int) left.panY);
                mLeftScreen.dst.set(left.startX, left.startY, (int) (left.startX + dx), left.endY);
                mRightScreen.src.set(0, (int) (right.panY), (right.width) - (int) (rdx), right.height + (int) right.panY);
                mRightScreen.dst.set((int) (right.startX + dx), right.startY, right.endX, right.endY);
            } else {
                // With no previous page, mDownX follows the finger, so dx stays zero and the
                // current page is drawn whole on the right.
                mDownX = x;
                mLeftScreen.src.setEmpty();
                mLeftScreen.dst.setEmpty();
                mRightScreen.src.set(0, (int) (right.panY), right.width, right.height + (int) right.panY);
                mRightScreen.dst.set(right.startX, right.startY, right.endX, right.endY);
            }
        } else if (dx < 0) {
            // Mirror of the rightward case: the current page's left part is pushed out as the next
            // page's left strip enters from the right edge.
            if (mNextPageInfo.pageDoc != null) {
                mLeftScreen.src.set(-(int) (lDx), (int) left.panY,
                        left.width, left.height + (int) left.panY);
                mLeftScreen.dst.set(left.startX, left.startY, (left.endX) + (int) (dx), left.endY);
                mRightScreen.src.set(0, (int) (right.panY), -(int) (rdx), right.height + (int) right.panY);
                mRightScreen.dst.set((right.endX) + (int) (dx), right.startY, right.endX, right.endY);
            } else {
                mDownX = x;
                mLeftScreen.src.set(0, (int) left.panY, left.width, left.height + (int) left.panY);
                mLeftScreen.dst.set(left.startX, left.startY, left.endX, left.endY);
                mRightScreen.src.setEmpty();
                mRightScreen.dst.setEmpty();
            }
        } else {
            // At zero offset only one side is drawn whole: the right side when mDownX is 0,
            // otherwise the left side.
            if (mDownX == 0) {
                mLeftScreen.src.setEmpty();
                mLeftScreen.dst.setEmpty();
                mRightScreen.src.set(0, (int) right.panY, right.width, right.height + (int) right.panY);
                mRightScreen.dst.set(right.startX, right.startY, right.endX, right.endY);
            } else {
                mLeftScreen.src.set(0, (int) left.panY, left.width, left.height + (int) left.panY);
                mLeftScreen.dst.set(left.startX, left.startY, left.endX, left.endY);
                mRightScreen.src.setEmpty();
                mRightScreen.dst.setEmpty();
            }
        }
    }

    /**
     * endX puts the final offset at +canvas width for LEFT, -canvas width for RIGHT, or 0 for
     * NONE. With mDownX 800 and a lift at 500, NONE animates from 500 back to 800.
     */
    private void startAnimator(final int direction, final float startX, int duration) {
        float endX = 0;
        float dx = startX - mDownX;
        switch (direction) {
            case PAGE_TRANSITION_EFFECT_LEFT:
                endX = mDownX + mCanvasWidth;
                break;
            case PAGE_TRANSITION_EFFECT_RIGHT:
                endX = mDownX - mCanvasWidth;
                break;
            case PAGE_TRANSITION_EFFECT_NONE:
                endX = startX - dx;
                break;
        }

        mAnimator = ValueAnimator.ofFloat(startX, endX);
        // From API 21 an ease-out curve is used; earlier versions use a linear interpolator.
        if (Build.VERSION.SDK_INT >= 21) {
            PathInterpolator interpolator = new PathInterpolator(0.0f, 0.0f, 0.2f, 1.0f);
            mAnimator.setInterpolator(interpolator);
        } else {
            LinearInterpolator interpolator = new LinearInterpolator();
            interpolator.getInterpolation(0.8f);
            mAnimator.setInterpolator(interpolator);
        }
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // A frame still at startX is skipped because the rectangles already match it.
                // Otherwise rectangles and mDx follow the animated x.
                float x = (float) animation.getAnimatedValue();
                if (startX == x) {
                    return;
                }

                calculateRect(x);
                mDx = x - mDownX;
                if (mListener != null) {
                    mListener.onUpdate();
                }
            }
        });
        mAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator a) {
                mAnimating = true;
            }

            public void onAnimationRepeat(Animator a) {
            }

            // finish is reported only when the animation ran to its end. mForceWorking is cleared
            // either way, so touches are accepted again.
            public void onAnimationEnd(Animator a) {
                if (mAnimating) {
                    mWorking = false;
                    mAnimating = false;
                    if (mListener != null) {
                        mListener.onFinish(direction, getPanY(direction));
                    }
                    mDx = 0;
                }
                mForceWorking = false;
            }

            public void onAnimationCancel(Animator a) {
                mAnimating = false;
            }
        });
        mAnimator.start();
    }

    /**
     * With a canvas of 1080, one eighth is 135. An offset of a full width turns the page without
     * animation. Beyond 135 it turns with animation if a neighbor exists. Between 50 and 135, for
     * example 100, it animates back with NONE. Within 50 it snaps back. Each call also sets
     * mNeedAnimation.
     */
    private int getDirection(float dx) {
        int direction;
        if (dx >= mCanvasWidth) {
            direction = PAGE_TRANSITION_EFFECT_LEFT;
            mNeedAnimation = false;
        } else if (dx <= -mCanvasWidth) {
            direction = PAGE_TRANSITION_EFFECT_RIGHT;
            mNeedAnimation = false;
        } else if (dx == 0) {
            direction = PAGE_TRANSITION_EFFECT_NONE;
            mNeedAnimation = false;
        } else if (dx > (mCanvasWidth / 8.0f)) {
            if (mPrevPageInfo.pageDoc != null) {
                direction = PAGE_TRANSITION_EFFECT_LEFT;
                mNeedAnimation = true;
            } else {
                direction = PAGE_TRANSITION_EFFECT_NONE;
                mNeedAnimation = false;
            }
        } else if (dx < -(mCanvasWidth / 8.0f)) {
            if (mNextPageInfo.pageDoc != null) {
                direction = PAGE_TRANSITION_EFFECT_RIGHT;
                mNeedAnimation = true;
            } else {
                direction = PAGE_TRANSITION_EFFECT_NONE;
                mNeedAnimation = false;
            }
        } else {
            direction = PAGE_TRANSITION_EFFECT_NONE;
            if (dx > PAGE_TURN_ANIMATION_THRESHOLD || dx < -PAGE_TURN_ANIMATION_THRESHOLD) {
                mNeedAnimation = true;
            } else {
                mNeedAnimation = false;
            }
        }
        return direction;
    }

    /**
     * Returns the pan of the page that becomes current; the neighbor pans were set in
     * calculateRect.
     */
    private float getPanY(int direction) {
        float panY = 0;
        switch (direction) {
            case PAGE_TRANSITION_EFFECT_LEFT:
                panY = mPrevPageInfo.panY;
                break;
            case PAGE_TRANSITION_EFFECT_RIGHT:
                panY = mNextPageInfo.panY;
                break;
            case PAGE_TRANSITION_EFFECT_NONE:
                panY = mPageInfo.panY;
                break;
        }
        return panY;
    }
}
