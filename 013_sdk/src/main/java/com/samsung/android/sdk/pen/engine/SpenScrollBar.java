/*
 * Draws thin scroll-position bars along the bottom and right edges of the screen, and overscroll
 * glows on the four edges of a frame, on top of other content. setScreenSize and setScreenInfo
 * give the geometry. Each setDeltaValue call stores the scroll offsets, recomputes the bar
 * rectangles, and has UpdateHandler repaint and then fade the bars out 300 ms later. onTouch turns
 * finger drags at a scroll limit into EdgeEffect pulls and releases them when the gesture ends.
 * onDraw paints whatever is visible and keeps asking for frames while bars or glows are active.
 */
package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EdgeEffect;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

class SpenScrollBar extends View {

    /**
     * The limit the content sits at on each axis; NONE means it is not at a limit, and it is also
     * the signal that onTouch should record a new pull start point.
     */
    private enum Direction {
        NONE, LEFT, RIGHT, TOP, BOTTOM
    };

    /**
     * The handler is an inner class so the fade listener can clear the outer view's mScrollShow,
     * and it holds the view only weakly. UPDATE invalidates the view; DISMISS fades it out.
     */
    private class UpdateHandler extends Handler {
        public static final int DISMISS = 0;
        public static final int UPDATE = 1;
        private WeakReference<View> mView;

        public UpdateHandler(SpenScrollBar view) {
            mView = new WeakReference<View>(view);
        }
        /**
         * Dropping the reference makes handleMessage return early for any message still queued
         * after close.
         */
        public void close() {
            mView.clear();
            mView = null;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (this.mView == null) {
                return;
            }
            View view = this.mView.get();
            switch (msg.what) {
                case UPDATE:
                    view.invalidate();
                    break;
                case DISMISS:
                    // The view's alpha goes from 1 to 0 over 200 ms. The bars stay hidden
                    // afterwards because mScrollShow is cleared at the end, not because the alpha
                    // is kept.
                    AlphaAnimation ani = new AlphaAnimation(1.0f, 0.0f);
                    ani.setDuration(200);
                    ani.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Log.d(TAG, "onAnimationEnd");
                            mScrollShow = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                    });
                    view.startAnimation(ani);
                    break;
            }
        }
    }
    private static final String TAG = "SpenScrollBar";
    /**
     * Bar thickness and its gap from the screen edge, in pixels; a bar occupies the band from 20
     * to 10 pixels inside the bottom or right edge.
     */
    private static final int SCROLL_BAR_THICK = 10;
    private static final int SCROLL_BAR_MARGIN = 10;
    /**
     * Minimum change in either offset before setDeltaValue recomputes the bar rectangles.
     */
    private static final int SCROLL_OFFSET = 20;
    /**
     * A max delta at or below this is treated as "cannot scroll on this axis", both for bar layout
     * and for edge pulls.
     */
    private static final float MIN_DELTA = 0.001f;
    private ScrollEdgeEffect mEdgeTop;
    private ScrollEdgeEffect mEdgeBottom;
    private ScrollEdgeEffect mEdgeLeft;
    private ScrollEdgeEffect mEdgeRight;
    /**
     * Set only by onTouch; DOWN, UP and CANCEL reset both to NONE.
     */
    public Direction directionTB;
    public Direction directionLR;
    /**
     * Current scroll offsets and their maxima, as last passed to setDeltaValue; onTouch compares
     * them to detect when the content is at a limit.
     */
    private float mDeltaX;
    private float mDeltaY;
    private float mMaxDeltaX;
    private float mMaxDeltaY;
    /**
     * Offsets at which the bar rectangles were last recomputed; they start at 0.
     */
    private float mDeltaScrollX;
    private float mDeltaScrollY;
    private Paint mPaint;
    private Rect mRectLR;
    private Rect mRectTB;
    private boolean mScrollBarEnable;
    private boolean mHorizontalScrollEnable;
    private boolean mVerticalScrollEnable;
    private boolean mScrollShow = false;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Size and origin of the frame that the edge glows are drawn around, from setScreenInfo. The
     * size also turns pull distances into fractions.
     */
    private int mRtoCvsItstFrmWidth;
    private int mRtoCvsItstFrmHeight;
    private UpdateHandler mHandler;
    private int mFrameStartX;
    private int mFrameStartY;
    /**
     * Maps a tool type to an action code. onTouch only reads the finger entry and key 5, and only
     * the value 1 enables edge pulls.
     */
    private SparseIntArray mToolAndActionMap = new SparseIntArray(10);
    private final boolean mUnofficialWaterMarkEnable = false;

    public SpenScrollBar(Context context) {
        super(context);
        init(context);
    }
    public SpenScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public SpenScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * Bars start disabled until enableScroll(true), while both axes start enabled. The stroke
     * width equals the bar thickness, so a line drawn through a rectangle's centre fills it.
     */
    private void init(Context context) {
        this.mScrollBarEnable = false;
        this.mHorizontalScrollEnable = true;
        this.mVerticalScrollEnable = true;
        this.mScrollShow = false;
        this.mRectLR = new Rect();
        this.mRectTB = new Rect();
        this.mPaint = new Paint();
        this.mPaint.setColor(0x80A1A3A5);
        this.mPaint.setStrokeCap(Paint.Cap.ROUND);
        this.mPaint.setStrokeWidth(SCROLL_BAR_THICK);
        this.mHandler = new UpdateHandler(this);
        this.mEdgeTop = new ScrollEdgeEffect(context);
        this.mEdgeBottom = new ScrollEdgeEffect(context);
        this.mEdgeLeft = new ScrollEdgeEffect(context);
        this.mEdgeRight = new ScrollEdgeEffect(context);
        mToolAndActionMap.put(MotionEvent.TOOL_TYPE_FINGER, 1);
        mToolAndActionMap.put(MotionEvent.TOOL_TYPE_STYLUS, 2);
        // Key 5 is read in onTouch when more than one pointer is down.
        mToolAndActionMap.put(5, 1);
    }
    /**
     * After this the handler is gone and the map is cleared, so the view is not meant to receive
     * draw or touch calls any more.
     */
    public void close() {
        if (this.mHandler != null) {
            this.mHandler.close();
            this.mHandler = null;
        }
        if (this.mToolAndActionMap != null) {
            this.mToolAndActionMap.clear();
            this.mToolAndActionMap = null;
        }
    }
    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.mEdgeTop == null || this.mEdgeBottom == null || this.mEdgeLeft == null || this.mEdgeRight == null) {
            return;
        }
        boolean isUpdate = false;

        // Bars are drawn only while enabled and not yet faded, and only on axes whose maximum
        // offset exceeds 0.5.
        if (this.mScrollBarEnable && this.mScrollShow) {
            if (this.mHorizontalScrollEnable && this.mMaxDeltaX > 0.5f) {
                canvas.drawLine(this.mRectLR.left, this.mRectLR.centerY(), this.mRectLR.right, this.mRectLR.centerY(),
                        this.mPaint);
                isUpdate = true;
            }

            if (this.mVerticalScrollEnable && this.mMaxDeltaY > 0.5f) {
                canvas.drawLine(this.mRectTB.centerX(), this.mRectTB.top, this.mRectTB.centerX(), this.mRectTB.bottom,
                        this.mPaint);
                isUpdate = true;
            }
        }
        // EdgeEffect draws its glow along the top of its own canvas, so each edge gets a translate
        // and rotate inside its own save/restore. For the left edge, moving to the frame's
        // bottom-left corner and rotating 270 degrees runs the glow up the left side. draw returns
        // true while the animation needs more frames, hence drawPost.
        if (!this.mEdgeLeft.effect.isFinished()) {
            int restoreCount = canvas.save();
            canvas.translate(this.mFrameStartX, this.mFrameStartY + this.mRtoCvsItstFrmHeight);
            canvas.rotate(270);
            if (this.mEdgeLeft.effect.draw(canvas)) {
                drawPost();
            }
            canvas.restoreToCount(restoreCount);
        }
        // Rotating 90 degrees at the top-right corner lays the glow down the right edge.
        if (!this.mEdgeRight.effect.isFinished()) {
            int restoreCount = canvas.save();
            canvas.translate(this.mFrameStartX + this.mRtoCvsItstFrmWidth, this.mFrameStartY);
            canvas.rotate(90);
            if (this.mEdgeRight.effect.draw(canvas)) {
                drawPost();
            }
            canvas.restoreToCount(restoreCount);
        }

        if (!this.mEdgeTop.effect.isFinished()) {
            int restoreCount = canvas.save();
            canvas.translate(this.mFrameStartX, this.mFrameStartY);
            canvas.rotate(0);
            if (this.mEdgeTop.effect.draw(canvas)) {
                drawPost();
            }
            canvas.restoreToCount(restoreCount);
        }
        // Rotating 180 degrees at the bottom-right corner places the glow along the bottom edge,
        // facing up.
        if (!this.mEdgeBottom.effect.isFinished()) {
            int restoreCount = canvas.save();
            canvas.translate(this.mFrameStartX + this.mRtoCvsItstFrmWidth, this.mFrameStartY
                    + this.mRtoCvsItstFrmHeight);
            canvas.rotate(180);
            if (this.mEdgeBottom.effect.draw(canvas)) {
                drawPost();
            }
            canvas.restoreToCount(restoreCount);
        }
        // While a bar was drawn, UPDATE invalidates again, so bars keep repainting until the
        // DISMISS fade clears mScrollShow.
        if (isUpdate) {
            this.mHandler.sendEmptyMessage(UpdateHandler.UPDATE);
        }
    }
    /**
     * Needed before setDeltaValue, which places the bars with these dimensions.
     */
    public void setScreenSize(int w, int h) {
        this.mScreenWidth = w;
        this.mScreenHeight = h;
    }
    /**
     * The ratio arguments are the full content size, so each bar's length is the visible share of
     * the screen. Example: width 1000, ratioWidth 2000 gives scrollbarW 500 and travel 501. With
     * maxDeltaX 1000 the factor is 0.501, so deltaX 500 puts the bar at x 250 to 750.
     */
    @SuppressLint("NewApi")
    public void setDeltaValue(float deltaX, float deltaY, float maxDeltaX, float maxDeltaY, int ratioWidth,
                              int ratioHeight) {
        Log.d(TAG, "setDeltaValue deltaX=" + deltaX + ", deltaY=" + deltaY + " maxDeltaX=" + maxDeltaX
                + ", maxDeltaY=" + maxDeltaY);

        // The offsets are stored before the threshold test, so onTouch and onDraw see the latest
        // values even when the rectangles are not recomputed.
        this.mDeltaX = deltaX;
        this.mDeltaY = deltaY;
        this.mMaxDeltaX = maxDeltaX;
        this.mMaxDeltaY = maxDeltaY;

        // Bar positions are recomputed only after deltaX or deltaY has moved at least SCROLL_OFFSET
        // (20) since the last recompute.
        if (Math.abs(this.mDeltaScrollY - deltaY) < SCROLL_OFFSET
                && Math.abs(this.mDeltaScrollX - deltaX) < SCROLL_OFFSET) {
            // Because the last-recompute offsets start at 0, early calls whose offsets both stay
            // within 20 of zero return before any rectangle is set.
            return;
        } else {
            this.mDeltaScrollX = deltaX;
            this.mDeltaScrollY = deltaY;
        }

        if (this.mMaxDeltaX > MIN_DELTA && ratioWidth > 0) {
            // Integer arithmetic: the squared width is divided by the content width and truncated
            // before the bar length is used.
            int scrollbarW = this.mScreenWidth * this.mScreenWidth / ratioWidth;
            int canMoveDistanceW = this.mScreenWidth - scrollbarW + 1;
            // The int travel is divided by a float here, so the factor keeps its fraction.
            float factorW = canMoveDistanceW / this.mMaxDeltaX;
            int startLR = (int) (this.mDeltaX * factorW);
            this.mRectLR.set(startLR, this.mScreenHeight - SCROLL_BAR_THICK - SCROLL_BAR_MARGIN, startLR
                    + scrollbarW, this.mScreenHeight - SCROLL_BAR_MARGIN);
            this.mScrollShow = true;
        }

        if (this.mMaxDeltaY > MIN_DELTA && ratioHeight > 0) {
            int scrollbarH = this.mScreenHeight * this.mScreenHeight / ratioHeight;
            int canMoveDistanceH = this.mScreenHeight - scrollbarH + 1;
            float factorH = canMoveDistanceH / this.mMaxDeltaY;
            int startTB = (int) (this.mDeltaY * factorH);
            this.mRectTB.set(this.mScreenWidth - SCROLL_BAR_THICK - SCROLL_BAR_MARGIN, startTB, this.mScreenWidth
                    - SCROLL_BAR_MARGIN, startTB + scrollbarH);
            this.mScrollShow = true;
        }

        // A repaint happens at once, and any pending DISMISS is replaced, so the fade starts 300
        // ms after the most recent recompute.
        if (this.mScrollBarEnable && this.mScrollShow) {
            this.mHandler.sendEmptyMessage(UpdateHandler.UPDATE);
            this.mHandler.removeMessages(UpdateHandler.DISMISS);
            this.mHandler.sendEmptyMessageDelayed(UpdateHandler.DISMISS, 300);
        }
    }
    /**
     * The left and right glows are drawn rotated by a quarter turn, so they get the frame height
     * as their width and the frame width as their height.
     */
    public void setScreenInfo(int width, int height, int startX, int startY) {
        Log.d(TAG, "setScreenInfo width=" + width + ", height=" + height + ", startX=" + startX + ", startY=" + startY);
        this.mRtoCvsItstFrmWidth = width;
        this.mRtoCvsItstFrmHeight = height;
        this.mFrameStartX = startX;
        this.mFrameStartY = startY;
        this.mEdgeLeft.effect.setSize(this.mRtoCvsItstFrmHeight, this.mRtoCvsItstFrmWidth);
        this.mEdgeRight.effect.setSize(this.mRtoCvsItstFrmHeight, this.mRtoCvsItstFrmWidth);
        this.mEdgeTop.effect.setSize(this.mRtoCvsItstFrmWidth, this.mRtoCvsItstFrmHeight);
        this.mEdgeBottom.effect.setSize(this.mRtoCvsItstFrmWidth, this.mRtoCvsItstFrmHeight);
    }
    public void enableScroll(boolean enable) {
        this.mScrollBarEnable = enable;
    }
    public boolean isScroll() {
        return this.mScrollBarEnable;
    }
    public void enableVerticalScroll(boolean enable) {
        this.mVerticalScrollEnable = enable;
    }
    public boolean isVerticalScroll() {
        return this.mVerticalScrollEnable;
    }
    public void enableHorizontalScroll(boolean enable) {
        this.mHorizontalScrollEnable = enable;
    }
    public boolean isHorizontalScroll() {
        return this.mHorizontalScrollEnable;
    }
    /**
     * The non-short-circuit & evaluates both operands, but on booleans it gives the same result as
     * &&.
     */
    public boolean isWorking() {
        return isScroll() & this.mScrollShow;
    }
    /**
     * Only finger events are handled. Pulls run when the finger entry maps to 1, or when several
     * pointers are down and key 5 maps to 1.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onTouch(MotionEvent event) {
        int action = (event.getAction() & MotionEvent.ACTION_MASK);
        int toolType = event.getToolType(0);
        float eventX = event.getX();
        float eventY = event.getY();

        if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
            if (mToolAndActionMap.get(toolType) == 1
                    || (event.getPointerCount() > 1 && mToolAndActionMap.get(5) == 1)) {
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        // On a move, a pull start is recorded when the content was not at a limit.
                        // The limit is then re-checked: an offset at or below 0 is LEFT, and one
                        // at or above floor(max) is RIGHT, so with max 1000.7 an offset of 1000
                        // counts. The pull is the drag distance over the frame width; start 100, x
                        // 340 and width 1200 give 0.2.
                        if (this.mMaxDeltaX > MIN_DELTA) {
                            if (this.directionLR == Direction.NONE) {
                                this.mEdgeLeft.start = eventX;
                                this.mEdgeRight.start = eventX;
                            }
                            if (this.mDeltaX <= 0) {
                                this.directionLR = Direction.LEFT;
                            } else if (this.mDeltaX >= Math.floor(this.mMaxDeltaX)) {
                                this.directionLR = Direction.RIGHT;
                            } else {
                                this.directionLR = Direction.NONE;
                            }
                            switch (directionLR) {
                                case LEFT:
                                    this.mEdgeLeft.effect.onPull((eventX - this.mEdgeLeft.start)
                                            / this.mRtoCvsItstFrmWidth);
                                    break;
                                case RIGHT:
                                    this.mEdgeRight.effect.onPull((this.mEdgeRight.start - eventX)
                                            / this.mRtoCvsItstFrmWidth);
                                    break;
                            }
                        }
                        // The same logic runs vertically: moving down from the start pulls the top
                        // glow, and moving up pulls the bottom glow.
                        if (this.mMaxDeltaY > MIN_DELTA) {
                            if (this.directionTB == Direction.NONE) {
                                this.mEdgeTop.start = eventY;
                                this.mEdgeBottom.start = eventY;
                            }
                            if (this.mDeltaY <= 0) {
                                this.directionTB = Direction.TOP;
                            } else if (this.mDeltaY >= Math.floor(this.mMaxDeltaY)) {
                                this.directionTB = Direction.BOTTOM;
                            } else {
                                this.directionTB = Direction.NONE;
                            }
                            switch (directionTB) {
                                case TOP:
                                    this.mEdgeTop.effect.onPull((eventY - this.mEdgeTop.start) / this.mRtoCvsItstFrmHeight);
                                    break;
                                case BOTTOM:
                                    this.mEdgeBottom.effect.onPull((this.mEdgeBottom.start - eventY)
                                            / this.mRtoCvsItstFrmHeight);
                                    break;
                            }
                        }
                        break;
                    // Any gesture boundary clears both directions and releases every active glow,
                    // then requests a frame so the release animation plays.
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        this.directionLR = Direction.NONE;
                        this.directionTB = Direction.NONE;
                        if (!this.mEdgeTop.effect.isFinished()) {
                            this.mEdgeTop.effect.onRelease();
                            drawPost();
                        }
                        if (!this.mEdgeBottom.effect.isFinished()) {
                            this.mEdgeBottom.effect.onRelease();
                            drawPost();
                        }
                        if (!this.mEdgeLeft.effect.isFinished()) {
                            this.mEdgeLeft.effect.onRelease();
                            drawPost();
                        }
                        if (!this.mEdgeRight.effect.isFinished()) {
                            this.mEdgeRight.effect.onRelease();
                            drawPost();
                        }
                        break;
                }
            }
        }
        // Only the top and bottom glows are checked here; the left and right glows continue
        // through the frame requests made in onDraw.
        if (!this.mEdgeTop.effect.isFinished() || !this.mEdgeBottom.effect.isFinished()) {
            drawPost();
        }
    }
    /**
     * Changes the value onTouch reads. Setting the finger entry to anything but 1 turns off
     * single-finger pulls.
     */
    public void setToolTypeAction(int toolType, int action) {
        this.mToolAndActionMap.put(toolType, action);
    }

    /**
     * Pairs a platform EdgeEffect with the touch coordinate at which its current pull began.
     */
    private static class ScrollEdgeEffect {
        public EdgeEffect effect;
        public float start;

        @SuppressWarnings("rawtypes")
        public ScrollEdgeEffect(Context context) {
            this.effect = new EdgeEffect(context);
            this.start = 0;

            // Switch the glow paint of the platform EdgeEffect to SRC_OVER blending
            Class cl = null;
            try {
                // Reads the private mPaint field of EdgeEffect by reflection to change its blend
                // mode. If the class, field or access check fails, the stack trace is printed and
                // the glow keeps its default paint.
                cl = Class.forName("android.widget.EdgeEffect");

                Field nameField;
                nameField = cl.getDeclaredField("mPaint");

                nameField.setAccessible(true);
                Object value;

                value = nameField.get(this.effect);

                ((Paint) value).setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

    }
    private void drawUnofficialWaterMark(Canvas canvas, String text) {
        canvas.save();
        Paint textPaint = new Paint();
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(100);

        float textWidth = textPaint.measureText(text);

        canvas.translate((this.mScreenWidth - textWidth) / 2, (this.mScreenHeight - (textWidth)) / 2);
        canvas.rotate(45f);

        canvas.drawText(text, 0, 0, textPaint);

        canvas.restore();
    }
    /**
     * On Jelly Bean and later the redraw is scheduled for the next animation frame; earlier
     * versions get a plain posted invalidate.
     */
    private void drawPost() {
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN){
			postInvalidateOnAnimation();
		}else{
			postInvalidate();
		}
	}
}
