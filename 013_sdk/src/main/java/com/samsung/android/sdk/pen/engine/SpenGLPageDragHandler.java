/*
 * Tracks a horizontal swipe over a page canvas and turns it into source and destination rectangles
 * for the previous, current and next pages, which a Listener then draws. setScreenResolution,
 * setCanvasInfo and setPageDoc are called first so that page sizes, scale ratios and vertical
 * placement are known. onTouch then runs calculateRect on each move, and on release getDirection
 * decides whether a page turns and whether a ValueAnimator finishes the slide. The animator's
 * update callback also feeds calculateRect, and its end callback reports onFinished and onFinish
 * with the pan offset of the page that ends up shown. startAnimator(int) plays the same slide
 * without a touch and sets a force flag that makes touches and finish() do nothing until the slide
 * ends.
 */
package com.samsung.android.sdk.pen.engine;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

class SpenGLPageDragHandler {
    /**
     * Values that calculateRect stores in mDraggingDirection, as literals, and passes to
     * onDrawAnimation: 1 when the finger is right of mDownX, 2 when it is left of it, 0 when
     * neither edge case applies.
     */
    public static final int PAGE_DRAGGING_NONE = 0;
    public static final int PAGE_DRAGGING_LEFT = 1;
    public static final int PAGE_DRAGGING_RIGHT = 2;

    /**
     * Codes returned by getDirection and handed to the listener: LEFT brings in the previous page,
     * RIGHT the next page, and NONE stays on the current one.
     */
    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;

    /**
     * Durations in milliseconds: 200 for slides that follow a touch release, 300 for slides
     * started by startAnimator(int).
     */
    private static final int PAGE_TURN_ANIMATION_DURATION = 200;
    private static final int PAGE_ADD_ANIMATION_DURATION = 300;
    /**
     * A release that moves less than an eighth of the canvas width but more than this many pixels
     * still animates back to rest.
     */
    private static final float PAGE_TURN_ANIMATION_THRESHOLD = 50;
    /**
     * While the summed horizontal path stays below this, a move counts as a tap and is neither
     * drawn nor reported with onDrag.
     */
    private static final float PAGE_TURN_TAP_THRESHOLD = 50;
    /**
     * Used to compare the float mDownX with the integer right edge of the canvas.
     */
    private static final float EPSILON = 0.0000001f;
    private static final String TAG = "SpenGLPageDragHandler";
    /**
     * Screen size from setScreenResolution, used to centre pages shorter than the screen, to cap
     * neighbour pan offsets and as the screen rectangle sent to the listener.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * The drag distance that counts as a full page turn; setPageDoc may raise the height to the
     * scaled page height.
     */
    private int mCanvasWidth;
    private int mCanvasHeight;
    private Listener mListener = null;

    /**
     * Geometry of the current page and its neighbours; a null pageDoc in mPrevPageInfo or
     * mNextPageInfo means there is no page on that side.
     */
    private PageInfo mPageInfo;
    private PageInfo mPrevPageInfo;
    private PageInfo mNextPageInfo;
    /**
     * Rectangles handed to the listener: src in page units cropped by the drag offset, dst in
     * screen pixels.
     */
    private Screenshot mLeftScreen;
    private Screenshot mRightScreen;

    /**
     * mWorking spans a drag from ACTION_DOWN, or from startAnimator(int), until release, finish()
     * or the end of the animation; mAnimating is set when the animator starts and cleared when it
     * ends or is cancelled.
     */
    private boolean mWorking = false;
    private boolean mTap = false;
    private boolean mAnimating = false;
    private boolean mForceWorking = false;  // set true when page added

    private int mDraggingDirection;
    /**
     * Offset of the finger or animation from mDownX, kept so that a new ACTION_DOWN during an
     * animation can resume from it.
     */
    private float mDx = 0;
    private float mMoveSumX = 0;
    /**
     * Reference x for the drag; calculateRect moves it to the current x when there is no page on
     * the dragged side, so the current page does not slide.
     */
    private float mDownX;
    private float mPrevX;
    /**
     * Set as a side effect of getDirection and read right after it in ACTION_UP.
     */
    private boolean mNeedAnimation;
    private ValueAnimator mAnimator = null;

    public interface Listener {
        public void onDrawAnimation(Rect leftSrc, Rect leftDst, Rect rightSrc, Rect rightDst, Rect screen, int direction, boolean useTransparent);

        public void onUpdate();

        public void onDrag();

        public void onFinished();

        public void onRelease(int direction);

        public void onFinish(int direction, float panY);
    }

    /**
     * Page size in page units, ratio as canvas width over page width, screen placement from startX
     * to endX and startY to endY, and panY, which becomes the top of the source rectangle.
     */
    private static class PageInfo {
        SpenPageDoc pageDoc;
        public int width;
        public int height;
        public float ratio;
        public int startX;
        public int endX;
        public int startY;
        public int endY;
        public float panY;

        public void clean() {
            pageDoc = null;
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
     * Both rectangles are created once and overwritten in place on every recalculation.
     */
    private static class Screenshot {
        public Rect src;
        public Rect dst;

        public Screenshot() {
            src = new Rect();
            dst = new Rect();
        }

        public void clean() {
            src.setEmpty();
            dst.setEmpty();
        }
    }

    /**
     * All geometry holders are built here and reused until close() releases them.
     */
    SpenGLPageDragHandler(Listener l) {
        mListener = l;
        mPageInfo = new PageInfo();
        mPrevPageInfo = new PageInfo();
        mNextPageInfo = new PageInfo();
        mLeftScreen = new Screenshot();
        mRightScreen = new Screenshot();
    }

    /**
     * set screen size
     */
    public void setScreenResolution(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    /**
     * set view mode actual width and height
     */
    public void setCanvasInfo(int x, int y, int width, int height) {
        Log.d(TAG, "page drag: setCanvasInfo: x = " + x + ", y = " + y + ", w = " + width + ", h = " + height);
        mPageInfo.startX = x;
        mPageInfo.startY = y;
        mCanvasWidth = width;
        mCanvasHeight = height;
    }

    /**
     * The value is truncated to a whole number before it is stored.
     */
    public void setPanY(float panY) {
        mPageInfo.panY = (int) panY;
    }

    /**
     * curPageDoc is read directly and must be non-null; either neighbour may be null. Example:
     * canvas width 1080 and page 1440x2036 give ratio 0.75 and endY = startY + 1527.
     */
    public void setPageDoc(SpenPageDoc prevPageDoc, SpenPageDoc curPageDoc, SpenPageDoc nextPageDoc) {
        mPageInfo.pageDoc = curPageDoc;
        mPageInfo.width = curPageDoc.getWidth();
        mPageInfo.height = curPageDoc.getHeight();
        mPageInfo.ratio = (float) mCanvasWidth / (float) mPageInfo.width;
        mPageInfo.endX = mPageInfo.startX + mCanvasWidth;
        mPageInfo.endY = (int) (mPageInfo.startY + mPageInfo.ratio * mPageInfo.height);

        mPrevPageInfo.pageDoc = prevPageDoc;
        if (prevPageDoc != null) {
            mPrevPageInfo.width = prevPageDoc.getWidth();
            mPrevPageInfo.height = prevPageDoc.getHeight();
            mPrevPageInfo.startX = mPageInfo.startX;
            mPrevPageInfo.endX = mPageInfo.endX;

            // A neighbour of the same size shares the current page's placement, including the
            // startY given to setCanvasInfo.
            if ((mPrevPageInfo.width == mPageInfo.width) && (mPrevPageInfo.height == mPageInfo.height)) {
                mPrevPageInfo.ratio = mPageInfo.ratio;
                mPrevPageInfo.startY = mPageInfo.startY;
                mPrevPageInfo.endY = mPageInfo.endY;
            } else {
                // A neighbour of another size is scaled to the canvas width and then either
                // top-aligned when taller than the screen or centred: with screen height 1920, a
                // width of 1080 and a 1080x1080 page, ratio 1 gives startY 420 and endY 1500.
                mPrevPageInfo.ratio = (float) mCanvasWidth / (float) mPrevPageInfo.width;
                if (mPrevPageInfo.ratio * mPrevPageInfo.height > mScreenHeight) {
                    mPrevPageInfo.startY = 0;
                } else {
                    mPrevPageInfo.startY = (int) ((mScreenHeight - mPrevPageInfo.ratio * mPrevPageInfo.height) / 2);
                }

                mPrevPageInfo.endY = (int) (mPrevPageInfo.startY + mPrevPageInfo.ratio * mPrevPageInfo.height);
            }
        }

        mNextPageInfo.pageDoc = nextPageDoc;
        if (nextPageDoc != null) {
            mNextPageInfo.width = nextPageDoc.getWidth();
            mNextPageInfo.height = nextPageDoc.getHeight();
            mNextPageInfo.startX = mPageInfo.startX;
            mNextPageInfo.endX = mPageInfo.endX;

            if ((mNextPageInfo.width == mPageInfo.width) && (mNextPageInfo.height == mPageInfo.height)) {
                mNextPageInfo.ratio = mPageInfo.ratio;
                mNextPageInfo.startY = mPageInfo.startY;
                mNextPageInfo.endY = mPageInfo.endY;
            } else {
                mNextPageInfo.ratio = (float) mCanvasWidth / (float) mNextPageInfo.width;
                if (mNextPageInfo.ratio * mNextPageInfo.height > mScreenHeight) {
                    mNextPageInfo.startY = 0;
                } else {
                    mNextPageInfo.startY = (int) ((mScreenHeight - mNextPageInfo.ratio * mNextPageInfo.height) / 2);
                }

                mNextPageInfo.endY = (int) (mNextPageInfo.startY + mNextPageInfo.ratio * mNextPageInfo.height);
            }
        }

        // The canvas height grows to the scaled page height only when it falls short by more than
        // one pixel, so a 1526 canvas against a 1527 page stays unchanged.
        int currentHeight = (int) (mPageInfo.height * mPageInfo.ratio);
        if (currentHeight - mCanvasHeight > 1) {
            mCanvasHeight = currentHeight;
            mPageInfo.endY = mPageInfo.startY + mCanvasHeight;
        }

        Log.d(TAG, "page drag: pageWidth = " + mPageInfo.width + ", pageHeight = " + mPageInfo.height + ", ratio = " + mPageInfo.ratio);
    }

    /**
     * The paint is not used by this handler.
     */
    public void setPaint(Paint paint) {
    }

    /**
     * The shadow drawable is not used by this handler.
     */
    public void setDrawableShadow(Drawable drawable) {
    }

    /**
     * Returns true if currently working.
     */
    public boolean isWorking() {
        return mWorking;
    }

    /**
     * Returns true if currently adding page.
     */
    public boolean isForceWorking() {
        return mForceWorking;
    }

    /**
     * Returns true if the current touch is regarded as a tap.
     */
    public boolean isTap() {
        return mTap;
    }

    /**
     * Informing touch is ended when finished temporarily.
     */
    public void finish(boolean release) {
        if (mForceWorking) {
            return;
        }
        if (mAnimating) {
            mAnimator.cancel();
        }

        mWorking = false;

        if (mListener != null && !mWorking) {
            mListener.onFinished();
        }

        if (release && mListener != null) {
            // getDirection also sets mNeedAnimation, but here the chosen direction is reported at
            // once without any slide.
            int direction = getDirection(mDx);

            mListener.onRelease(direction);
            mListener.onFinish(direction, getPanY(direction));
        }

        mDx = 0;
        mTap = false;
    }

    /**
     * Clears all the data when closed.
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
     * Update back and front drawable between edge px
     */
    public void drawAnimation(Canvas canvas) {
        if (mPageInfo.pageDoc == null) {
            return;
        }

        if (mListener != null) {
            mListener.onDrawAnimation(mLeftScreen.src, mLeftScreen.dst, mRightScreen.src, mRightScreen.dst, new Rect(0, 0, mScreenWidth, mScreenHeight), mDraggingDirection, false);
        }
    }

    /**
     * Passes the motion event
     */
    public void onTouch(MotionEvent event, float panY) {
        if (mPageInfo.pageDoc == null) {
            return;
        }

        if (mWorking) {
            if (event.getPointerCount() > 1) {
                if (event.getToolType(1) == MotionEvent.TOOL_TYPE_STYLUS) {
                    finish(true);
                }
            }
        }

        // The pan offset is refreshed before the force check, so it stays current even while
        // touches are being ignored.
        mPageInfo.panY = (int) panY;
        mNeedAnimation = false;
        if (mForceWorking) {
            mDx = 0;
            mTap = false;

            return;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Touching during a slide sets mDownX to x minus mDx, so that later moves continue
                // from where the animation stopped; cancel() leaves mWorking true because the end
                // callback skips its body.
                if (mAnimating) {
                    mDownX = event.getX() - mDx;
                    mAnimator.cancel();
                } else { // init variables
                    mWorking = true;

                    mMoveSumX = 0;
                    mPrevX = mDownX = event.getX();
                    mDx = 0;
                }

                // With dx zero, calculateRect draws the current page at rest.
                calculateRect(mDownX);
                break;

            case MotionEvent.ACTION_MOVE:
                if (!mWorking) {
                    return;
                }

                float x1 = event.getX();

                // Each move adds its distance from the previous move. For example, moves at 10, 20
                // and 30 px from the down position give 30 and keep the tap.
                mMoveSumX += Math.abs(x1 - mPrevX);
                mDx = x1 - mDownX;

                // The path length only grows, so once it passes the threshold the rest of the drag
                // is no longer a tap.
                if (mMoveSumX < PAGE_TURN_TAP_THRESHOLD && mMoveSumX > -PAGE_TURN_TAP_THRESHOLD) {
                    mTap = true;
                    mPrevX = x1;

                    break;
                } else {
                    mTap = false;
                }

                if (mListener != null) {
                    mListener.onDrag();
                }

                calculateRect(event.getX());

                mPrevX = x1;

                if (mListener != null) {
                    // Finger moves ask for transparency, unlike drawAnimation.
                    mListener.onDrawAnimation(mLeftScreen.src, mLeftScreen.dst, mRightScreen.src, mRightScreen.dst, new Rect(0, 0, mScreenWidth, mScreenHeight), mDraggingDirection, true);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!mWorking) {
                    return;
                }

                // Example with canvas width 1080: a release at dx 200 with a previous page gives
                // LEFT and a slide; at dx 100 it gives NONE with a slide back; at dx 30 it gives
                // NONE with no slide.
                int direction = 0;
                float x2 = event.getX();
                float dx = x2 - mDownX;
                direction = getDirection(dx);
                // getDirection must run before this check because it sets mNeedAnimation.
                if (mNeedAnimation) {
                    mListener.onRelease(direction);
                    startAnimator(direction, x2, PAGE_TURN_ANIMATION_DURATION);
                } else {
                    // Without a slide the rectangles snap back to the resting layout at once.
                    calculateRect(mDownX);
                    mWorking = false;
                    if (mListener != null && !mWorking) {
                        mListener.onFinished();
                    }
                    // A tap ends the drag without reporting a release or a finish.
                    if (!mTap && mListener != null) {
                        mListener.onRelease(direction);
                        mListener.onFinish(direction, getPanY(direction));
                    }

                    mDx = 0;
                }

                mTap = false;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                finish(true);
                break;
        }

    }

    /**
     * Adjusting force working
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
     * dx is clamped to the canvas width either way and then divided by each page's ratio to crop
     * in page units. Example: canvas width 1080, ratio 0.75 and dx 270 give offset 360, so the
     * previous page shows its rightmost 360 units in a 270 px strip and the current page its
     * remaining width beside it.
     */
    private void calculateRect(float x) {
        float dx = x - mDownX;
        if (dx < -mCanvasWidth) {
            dx = -mCanvasWidth;
        } else if (dx > mCanvasWidth) {
            dx = mCanvasWidth;
        }

        int direction = 0;
        if (dx > 0) {
            direction = 0;
            mDraggingDirection = 1;
        } else if (dx < 0) {
            direction = 1;
            mDraggingDirection = 2;
        } else if (mDownX == 0) {
            direction = 0;
            mDraggingDirection = 1;
        } else if (Math.abs(mDownX - (mPageInfo.startX + mCanvasWidth)) < EPSILON) {
            direction = 1;
            mDraggingDirection = 2;
        } else {
            direction = 2;
            mDraggingDirection = 0;
        }

        PageInfo leftRectInfo, rightRectInfo;
        float leftOffsetX, rightOffsetX;

        if (direction == PAGE_TRANSITION_EFFECT_LEFT) {
            leftRectInfo = mPrevPageInfo;
            rightRectInfo = mPageInfo;

            // The neighbour sits at its top when the current page is not scrolled. A neighbour
            // taller than the screen (startY 0) takes the current pan offset, capped at its scaled
            // height minus the screen height, while a centred neighbour stays at 0.
            if (mPageInfo.panY == 0) {
                mPrevPageInfo.panY = 0;
            } else {
                if (mPrevPageInfo.startY == 0) {
                    mPrevPageInfo.panY = mPageInfo.panY;
                    float maxPanY = mPrevPageInfo.height * mPrevPageInfo.ratio - mScreenHeight;

                    if (mPrevPageInfo.panY > maxPanY) {
                        mPrevPageInfo.panY = maxPanY;
                    }
                } else {
                    mPrevPageInfo.panY = 0;
                }
            }

            leftOffsetX = dx / mPrevPageInfo.ratio;
            rightOffsetX = dx / mPageInfo.ratio;
        } else if (direction == PAGE_TRANSITION_EFFECT_RIGHT) {
            leftRectInfo = mPageInfo;
            rightRectInfo = mNextPageInfo;

            if (mPageInfo.panY == 0) {
                mNextPageInfo.panY = 0;
            } else {
                if (mNextPageInfo.startY == 0) {
                    mNextPageInfo.panY = mPageInfo.panY;
                    float maxPanY = mNextPageInfo.height * mNextPageInfo.ratio - mScreenHeight;

                    if (mNextPageInfo.panY > maxPanY) {
                        mNextPageInfo.panY = maxPanY;
                    }
                } else {
                    mNextPageInfo.panY = 0;
                }
            }

            leftOffsetX = dx / mPageInfo.ratio;
            rightOffsetX = dx / mNextPageInfo.ratio;
        } else {
            leftRectInfo = rightRectInfo = mPageInfo;
            leftOffsetX = rightOffsetX = 0;
        }

        if (dx > 0) {
            if (mPrevPageInfo.pageDoc != null) {
                mLeftScreen.src.set(leftRectInfo.width - (int) leftOffsetX, (int) leftRectInfo.panY, leftRectInfo.width, leftRectInfo.height + (int) leftRectInfo.panY);
                mLeftScreen.dst.set(leftRectInfo.startX, leftRectInfo.startY, (int) (leftRectInfo.startX + dx), leftRectInfo.endY);

                mRightScreen.src.set(0, (int) rightRectInfo.panY, rightRectInfo.width - (int) rightOffsetX, rightRectInfo.height + (int) rightRectInfo.panY);
                mRightScreen.dst.set((int) (rightRectInfo.startX + dx), rightRectInfo.startY, rightRectInfo.endX, rightRectInfo.endY);
            } else {
                // With no previous page, mDownX follows the finger and only the current page is
                // drawn, in full, so the drag cannot move past the first page.
                mDownX = x;

                mLeftScreen.src.setEmpty();
                mLeftScreen.dst.setEmpty();

                mRightScreen.src.set(0, (int) rightRectInfo.panY, rightRectInfo.width, rightRectInfo.height + (int) rightRectInfo.panY);
                mRightScreen.dst.set(rightRectInfo.startX, rightRectInfo.startY, rightRectInfo.endX, rightRectInfo.endY);
            }
        } else if (dx < 0) {
            if (mNextPageInfo.pageDoc != null) {
                mLeftScreen.src.set(-(int) leftOffsetX, (int) leftRectInfo.panY, leftRectInfo.width, leftRectInfo.height + (int) leftRectInfo.panY);
                mLeftScreen.dst.set(leftRectInfo.startX, leftRectInfo.startY, leftRectInfo.endX + (int) dx, leftRectInfo.endY);

                mRightScreen.src.set(0, (int) rightRectInfo.panY, -(int) rightOffsetX, rightRectInfo.height + (int) rightRectInfo.panY);
                mRightScreen.dst.set(rightRectInfo.endX + (int) dx, rightRectInfo.startY, rightRectInfo.endX, rightRectInfo.endY);
            } else {
                // Likewise, with no next page the drag cannot move past the last page.
                mDownX = x;

                mLeftScreen.src.set(0, (int) leftRectInfo.panY, leftRectInfo.width, leftRectInfo.height + (int) leftRectInfo.panY);
                mLeftScreen.dst.set(leftRectInfo.startX, leftRectInfo.startY, leftRectInfo.endX, leftRectInfo.endY);

                mRightScreen.src.setEmpty();
                mRightScreen.dst.setEmpty();
            }
        } else {
            // In each branch the filled side is the current page at full size, since the direction
            // chosen above places mPageInfo on that side.
            if (mDownX == 0) {
                mLeftScreen.src.setEmpty();
                mLeftScreen.dst.setEmpty();

                mRightScreen.src.set(0, (int) rightRectInfo.panY, rightRectInfo.width, rightRectInfo.height + (int) rightRectInfo.panY);
                mRightScreen.dst.set(rightRectInfo.startX, rightRectInfo.startY, rightRectInfo.endX, rightRectInfo.endY);
            } else {
                mLeftScreen.src.set(0, (int) leftRectInfo.panY, leftRectInfo.width, leftRectInfo.height + (int) leftRectInfo.panY);
                mLeftScreen.dst.set(leftRectInfo.startX, leftRectInfo.startY, leftRectInfo.endX, leftRectInfo.endY);

                mRightScreen.src.setEmpty();
                mRightScreen.dst.setEmpty();
            }
        }
    }

    /**
     * LEFT ends at mDownX plus the canvas width, RIGHT ends at mDownX minus it, and NONE returns
     * to mDownX. Example: mDownX 100 and a release at 300 with LEFT and width 1080 animate from
     * 300 to 1180.
     */
    private void startAnimator(final int direction, final float startX, final int duration) {
        float endX = 0f;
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

        if (Build.VERSION.SDK_INT >= 21) { // >= Android Lollipop
            // From API 21 the slide starts fast and slows toward its end; earlier versions move at
            // a constant speed.
            Interpolator interpolator = new PathInterpolator(0f, 0f, 0.2f, 1f);
            mAnimator.setInterpolator(interpolator);
        } else { // < Android Lollipop
            Interpolator interpolator = new LinearInterpolator();
            interpolator.getInterpolation(0.8f);
            mAnimator.setInterpolator(interpolator);
        }

        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (Float) animation.getAnimatedValue();
                // Frames still at the start value are skipped, because the layout there is already
                // drawn.
                if (startX == animatedValue) {
                    return;
                }

                calculateRect(animatedValue);
                // mDx is kept in step so that a touch during the slide can pick up from this
                // point.
                mDx = animatedValue - mDownX;
                if (mListener != null) {
                    mListener.onUpdate();
                }
            }
        });

        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The body runs only for a slide that was not cancelled; the force flag is cleared
                // in both cases.
                if (mAnimating) {
                    mWorking = false;
                    mAnimating = false;

                    if (mListener != null && !mWorking) {
                        mListener.onFinished();
                    }

                    if (mListener != null) {
                        mListener.onFinish(direction, getPanY(direction));
                    }

                    mDx = 0;
                }

                mForceWorking = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mAnimating = false;
            }
        });

        mAnimator.start();
    }

    /**
     * Sets mNeedAnimation as a side effect. With width 1080: |dx| of 1080 or more turns without a
     * slide; from 135 to 1080 turns with a slide if a neighbour exists; from 50 to 135 slides
     * back; 50 or less, or 0, stays without a slide.
     */
    private int getDirection(float dx) {
        int direction = 0;
        if (dx >= mCanvasWidth) { // complete success of user interaction, swipe left to right
            direction = PAGE_TRANSITION_EFFECT_LEFT;
            mNeedAnimation = false;
        } else if (dx <= -mCanvasWidth) { // complete success of user interaction, swipe right to left
            direction = PAGE_TRANSITION_EFFECT_RIGHT;
            mNeedAnimation = false;
        } else if (dx == 0) { // default status
            direction = PAGE_TRANSITION_EFFECT_NONE;
            mNeedAnimation = false;
        } else { // during user interaction
            if (dx > mCanvasWidth / 8.0f) { // swipe left to right
                if (mPrevPageInfo.pageDoc != null) {
                    direction = PAGE_TRANSITION_EFFECT_LEFT;
                    mNeedAnimation = true;
                } else {
                    direction = PAGE_TRANSITION_EFFECT_NONE;
                    mNeedAnimation = false;
                }
            } else if (dx < -mCanvasWidth / 8.0f) { // swipe right to left
                if (mNextPageInfo.pageDoc != null) {
                    direction = PAGE_TRANSITION_EFFECT_RIGHT;
                    mNeedAnimation = true;
                } else {
                    direction = PAGE_TRANSITION_EFFECT_NONE;
                    mNeedAnimation = false;
                }
            } else { // stay on current page, interaction was too short
                direction = PAGE_TRANSITION_EFFECT_NONE;

                if (dx > PAGE_TURN_ANIMATION_THRESHOLD) {
                    mNeedAnimation = true;
                } else if (dx < -PAGE_TURN_ANIMATION_THRESHOLD) {
                    mNeedAnimation = true;
                } else {
                    mNeedAnimation = false;
                }
            }
        }

        return direction;
    }

    /**
     * Gives the pan offset of the page that ends up shown, computed by calculateRect for
     * neighbours; any other code gives 0.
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
