/*
 * Draws a ruler image inside the rectangle mRect, turned by mRotate degrees about its centre, and
 * lets finger touches drag or rotate it. onTouchEvent accepts only finger touches that land inside
 * the turned ruler. On ACTION_DOWN it picks a gesture: the end bands rotate and the middle drags.
 * Later moves then shift mRect or set mRotate from an angle built from the shared prevX1..prevY2
 * points. onDraw draws the turned image and posts UPDATE to UpdateHandler, which invalidates
 * again, so redraws repeat while mShow is true. setScreenSize must place mRect before touches can
 * hit it, and getProjectionInfo projects a touch onto the ruler's top edge.
 */
package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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

import com.samsung.android.sdk.pen.util.SPenUtilImage;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

class SpenRuler extends View {

    private static final String TAG = "SpenRuler";

    /**
     * Ruler size in pixels; setScreenSize builds the rectangle from the half-values 800 and 150.
     */
    private static final int RULER_WIDTH = 1600;
    private static final int RULER_HEIGHT = 300;

    /**
     * Width of the band at each end of the unrotated ruler where a down starts edge rotation
     * instead of a drag.
     */
    private static final int EDGE_ROTATE_REGION_WIDTH = 200;

    private int mScreenW;
    private int mScreenH;
    private int mRatioBitmapW;
    private int mRatioBitmapH;

    private boolean mEnable;
    private boolean mShow = false;

    /**
     * Unrotated ruler bounds; onDraw and the hit tests rotate about its centre, so moving the rect
     * also moves the pivot.
     */
    private Rect mRect;
    /**
     * Clockwise degrees as used by Canvas.rotate; touch updates keep it in [0, 360) and
     * whole-numbered.
     */
    private float mRotate;

    private Paint mPaint;
    private Drawable mBgImage;
    private SPenUtilImage mDrawableImg;

    /**
     * A and B are the rotated top-left and top-right corners and C the centre; getProjectionInfo
     * recomputes them on each call.
     */
    private double mAX, mBX, mCX, mAY, mBY, mCY;
    private double mLength;

    /**
     * Two points whose direction from point 1 to point 2 gives the new rotation; written by
     * findRotatePoint or the edge branches of onTouchEvent.
     */
    private int prevX1 = 0, prevY1 = 0, prevX2 = 0, prevY2 = 0;

    private static final int INVALID_POINTER_ID = -1;
    /**
     * First touched pointer ID
     */
    private int mActivePointerId = INVALID_POINTER_ID;

    private static final int TOUCH_ACTION_TYPE_NORMAL = 0;
    private static final int TOUCH_ACTION_TYPE_MOVE = 1;
    private static final int TOUCH_ACTION_TYPE_TWO_FINGER_ROTATE = 2;
    private static final int TOUCH_ACTION_TYPE_LEFT_EDGE_ROTATE = 3;
    private static final int TOUCH_ACTION_TYPE_RIGHT_EDGE_ROTATE = 4;
    /**
     * Position of the latest touched pointer
     */
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Gesture chosen on ACTION_DOWN or pointer changes; ACTION_MOVE acts on it.
     */
    private int mTouchActionType = TOUCH_ACTION_TYPE_NORMAL;

    private float mDeltaX;
    private float mDeltaY;
    private float mMaxDeltaX;
    private float mMaxDeltaY;
    /**
     * Frame start and size given by setScreenInfo; the drawing and touch code shown does not use
     * them.
     */
    private int mFrameStartX;
    private int mFrameStartY;
    private int mRtoCvsItstFrmWidth;
    private int mRtoCvsItstFrmHeight;

    private UpdateHandler mHandler;

    /*
     * Action assigned to each tool type.
     */
    private SparseIntArray mToolAndActionMap = new SparseIntArray(10);

    public SpenRuler(Context context) {
        super(context);
        init(context);
    }

    public SpenRuler(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpenRuler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared setup for all constructors; mRect stays empty until setScreenSize, so isPointinRuler
     * rejects every touch until then.
     */
    private void init(Context context) {
        Log.d(TAG, " !!! !!! init() Called");

        mEnable = false;
        mShow = true;
        mRect = new Rect();
        mRotate = 0;

        mPaint = new Paint();
        // Half-transparent grey in ARGB form.
        mPaint.setColor(0x80A1A3A5);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mDrawableImg = new SPenUtilImage(context,"",1.0f);

        mBgImage = mDrawableImg.setDrawableImg("tool_ruler");

        mHandler = new UpdateHandler(this);

        // Key 5 maps to 1, which makes the condition in onTouch true for every finger touch.
        mToolAndActionMap.put(5, 1);
    }

    /**
     * Drops the rect, paint, map and image helper; the view must not be drawn or touched
     * afterwards, since onDraw and onTouchEvent read mRect.
     */
    public void close() {
        mRect = null;
        mPaint = null;
        if (mToolAndActionMap != null) {
            mToolAndActionMap.clear();
            mToolAndActionMap = null;
        }
        if (mDrawableImg != null) {
            mDrawableImg.close();
            mDrawableImg = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Only the first pointer's tool type is checked; returning false leaves non-finger events
        // unconsumed.
        if (ev.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER) {
            return false;
        }

        final int action = ev.getAction();
        int prevX = 0, prevY = 0;
        prevX = (int) ev.getX();
        prevY = (int) ev.getY();

        // Tests the primary pointer against the rotated ruler; a false on ACTION_DOWN means
        // Android sends no further events of that gesture here.
        if (!isPointinRuler(prevX, prevY)) {
            return false;
        }

        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            float xi = ev.getX();
            float yi = ev.getY();

            PointF originPoint;

            // Turns the touch back into the ruler's unrotated frame. Example: centre (800,400),
            // mRotate 90, touch (800,1100) maps to (1500,400), which lies in the right band
            // [1400,1600].
            if (mRotate != 0) {
                originPoint = getRotatePoint(xi, yi, mRotate, mRect.centerX(), mRect.centerY());
            } else {
                originPoint = new PointF(xi, yi);
            }

            if (mRect.left <= originPoint.x && originPoint.x <= mRect.left + EDGE_ROTATE_REGION_WIDTH) {
                mTouchActionType = TOUCH_ACTION_TYPE_LEFT_EDGE_ROTATE;

            } else if (mRect.right - EDGE_ROTATE_REGION_WIDTH <= originPoint.x
                    && originPoint.x <= mRect.right) {
                mTouchActionType = TOUCH_ACTION_TYPE_RIGHT_EDGE_ROTATE;
            } else {
                mTouchActionType = TOUCH_ACTION_TYPE_MOVE;
            }
            // Last position and pointer ID give the reference for the first move delta.
            mLastTouchX = xi;
            mLastTouchY = yi;
            // Save the ID of this pointer
            mActivePointerId = ev.getPointerId(0);
            break;

        case MotionEvent.ACTION_MOVE:
            // Drag: shifts the rect by the finger delta. The int cast drops fractions on every
            // event, so slow drags can lag the finger.
            if (mTouchActionType == TOUCH_ACTION_TYPE_MOVE) {
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);

                // Calculate the distance moved
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;

                mRect.left += (int) dx;
                mRect.top += (int) dy;
                mRect.right += (int) dx;
                mRect.bottom += (int) dy;

                // Remember this touch position for the next move event
                mLastTouchX = x;
                mLastTouchY = y;

        } else if (mTouchActionType == TOUCH_ACTION_TYPE_TWO_FINGER_ROTATE) {

            // Anything other than exactly two pointers ends the rotate gesture. Later moves do
            // nothing until a new down or pointer event.
            if (!findRotatePoint(ev)) {
                mTouchActionType = TOUCH_ACTION_TYPE_NORMAL;
            } else {

                // Absolute angle of the line between the two sorted fingers, cut to whole degrees;
                // atan2 gives (-180, 180], and negatives are shifted into [0, 360). Example:
                // (100,100) to (200,200) gives 45.
                float r = (int) Math.toDegrees((Math.atan2(prevY2 - prevY1, prevX2 - prevX1)));
                Log.e(TAG, " !!! !!! onTouchEvent() - KEYACTION - ROTATE - " + r);

                if (r < 0) {
                    r = 360 + r;

                    Log.e(TAG, " !!! !!! onTouchEvent() - KEYACTION - ROTATE EEEE - " + r);
                }

                Log.e(TAG, " !!! !!! onTouchEvent() - KEYACTION - ROTATE - " + r);
                mRotate = r;
            }
        } else if (mTouchActionType == TOUCH_ACTION_TYPE_LEFT_EDGE_ROTATE) {

            // Left end follows the finger: the angle runs from the finger to the centre. Example:
            // finger (300,400) with centre (800,400) gives 0; finger (800,0) gives 90.
            final int pointerIndex = ev.findPointerIndex(mActivePointerId);
            prevX1 = (int) ev.getX(pointerIndex);
            prevY1 = (int) ev.getY(pointerIndex);

            Log.e(TAG, " !!! !!! edge 111111111  00 r1 " + mRotate);

            // p0 only feeds the log line below.
            PointF p0 = getRotatePoint(mRect.right, (mRect.top + mRect.bottom) / 2, mRotate,
                    mRect.centerX(), mRect.centerY());

            Log.e(TAG, " !!! !!! edge 111111111  00 " + p0);

            prevX2 = mRect.centerX();
            prevY2 = mRect.centerY();

            float r = (int) Math.toDegrees((Math.atan2(prevY2 - prevY1, prevX2 - prevX1)));

            if (r < 0) {
                r = 360 + r;
            }

            mRotate = r;

        } else if (mTouchActionType == TOUCH_ACTION_TYPE_RIGHT_EDGE_ROTATE) {

            // Right end follows the finger: the angle runs from the centre to the finger.
            final int pointerIndex = ev.findPointerIndex(mActivePointerId);

            prevX1 = mRect.centerX();
            prevY1 = mRect.centerY();

            Log.e(TAG, " !!! !!! edge 111111111  00 r1 " + mRotate);

            PointF p0 = getRotatePoint(mRect.right, (mRect.top + mRect.bottom) / 2, mRotate,
                    mRect.centerX(), mRect.centerY());

            Log.e(TAG, " !!! !!! edge 111111111  00 " + p0);

            prevX2 = (int) ev.getX(pointerIndex);
            prevY2 = (int) ev.getY(pointerIndex);

            float r = (int) Math.toDegrees((Math.atan2(prevY2 - prevY1, prevX2 - prevX1)));

            if (r < 0) {
                r = 360 + r;
            }

            mRotate = r;

        }
            break;
            
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        
            // Ends any gesture; the next ACTION_DOWN picks a new one.
            mActivePointerId = INVALID_POINTER_ID;
            mTouchActionType = TOUCH_ACTION_TYPE_NORMAL;
            break;

        // A second finger that lands inside the ruler switches to two-finger rotation. If it
        // carries the active ID, newX and newY stay 0 and (0,0) is tested.
        case MotionEvent.ACTION_POINTER_DOWN:
            int newX = 0;
            int newY = 0;
            // Extract the index of the pointer that touched the sensor
            final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int pointerId = ev.getPointerId(pointerIndex);

            if (pointerId != mActivePointerId) {
                newX = (int) ev.getX(pointerId);
                newY = (int) ev.getY(pointerId);
            }
            if (isPointinRuler(newX, newY) == false) {
                break;
            }

            mTouchActionType = TOUCH_ACTION_TYPE_TWO_FINGER_ROTATE;

            break;
        // When the active finger lifts, the other of the first two indices becomes active. Its
        // position becomes the last touch, so the next drag delta does not jump. The gesture then
        // becomes a drag, even after a rotation.
        case MotionEvent.ACTION_POINTER_UP:
            // Extract the index of the pointer that left the touch sensor
            final int pointerIndex1 = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int pointerId1 = ev.getPointerId(pointerIndex1);
            if (pointerId1 == mActivePointerId) {
                // This was our active pointer going up. Choose a new
                // active pointer and adjust accordingly.
                final int newPointerIndex = pointerIndex1 == 0 ? 1 : 0;
                mLastTouchX = ev.getX(newPointerIndex);
                mLastTouchY = ev.getY(newPointerIndex);
                mActivePointerId = ev.getPointerId(newPointerIndex);
            }
            mTouchActionType = TOUCH_ACTION_TYPE_MOVE;
            break;
        }

        return true;
    }

    /**
     * Rotates the canvas about the rect centre only for the image, then restores it.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        boolean isUpdate = false;

        if (mRotate != 0) {
            canvas.save();
            canvas.rotate(mRotate, (float)(mRect.left + mRect.right) / 2,
                    (float)(mRect.top + mRect.bottom) / 2);
        }

        // Draw Ruler BG
        if (mBgImage != null && this.mShow) {

            mBgImage.setBounds(mRect.left, mRect.top, mRect.right, mRect.bottom);
            mBgImage.draw(canvas);
            isUpdate = true;
        }

        if (mRotate != 0) {
            canvas.restore();
        }

        // A drawn image schedules another invalidate, so redraws repeat until mShow turns false.
        if (isUpdate) {
            mHandler.sendEmptyMessage(UpdateHandler.UPDATE);
        }

    }

    /**
     * Perpendicular distance from a touch to the ruler's top edge line, and the foot point on that
     * line.
     */
    public static class ProjectionInfo
    {
        float distance;
        float x;
        float y;
    }

    /**
     * Rotates the top corners A and B about the centre, then forms the unit vector along AB. px is
     * the distance along the edge from A and py the signed perpendicular offset. Example: rect
     * (0,0,1600,300) unrotated, touch (400,50) gives distance 50 and foot (400,0). px is not
     * clamped, so the foot can lie beyond either end. A zero-width rect makes mLength 0 and the
     * results NaN.
     */
    public ProjectionInfo getProjectionInfo(MotionEvent event)
    {
        float x, y;

        x = event.getX();
        y = event.getY();

        double sinq = Math.sin(Math.toRadians(mRotate));
        double cosq = Math.cos(Math.toRadians(mRotate));

        mCX = (mRect.right + mRect.left) / 2.0f;
        mCY = (mRect.bottom + mRect.top) / 2.0f;

        // x1 = cx + [ (x-cx)cosq - (y-cy)sinq]
        // y1 = cy + [ (x-cx)sinq + (y-cy)cosq]

        mAX = (mRect.left - mCX) * cosq - (mRect.top - mCY) * sinq + mCX;
        mAY = (mRect.left - mCX) * sinq + (mRect.top - mCY) * cosq + mCY;

        mBX = (mRect.right - mCX) * cosq - (mRect.top - mCY) * sinq + mCX;
        mBY = (mRect.right - mCX) * sinq + (mRect.top - mCY) * cosq + mCY;

        mLength = Math.sqrt((mAX - mBX) * (mAX - mBX) + (mAY - mBY) * (mAY - mBY));

        double cx = mBX - mAX;
        double cy = mBY - mAY;
        cx /= mLength;
        cy /= mLength;

        // point to line distance
        double px = cx * (x - mAX) + cy * (y - mAY);
        double py = -cy * (x - mAX) + cx * (y - mAY);
        ProjectionInfo info = new ProjectionInfo();
        info.distance = (float) Math.abs(py);
        info.x = (float) (mAX + cx * px);
        info.y = (float) (mAY + cy * px);

        return info;
    }

    /**
     * Rotates the point by -mRotate about the centre into the unrotated frame and tests it against
     * mRect. Truncation to int can move edge points by one pixel, and an empty rect contains
     * nothing.
     */
    private boolean isPointinRuler(int curX, int curY) {
        double rad = Math.toRadians(-mRotate);
        double cosq = Math.cos(rad);
        double sinq = Math.sin(rad);

        int startPivotX = mRect.centerX();
        int startPivotY = mRect.centerY();

        double a1 = (double) curX - (double) startPivotX;
        double b1 = (double) curY - (double) startPivotY;

        curX = (int) ((a1) * cosq - (b1) * sinq) + startPivotX;
        curY = (int) ((a1) * sinq + (b1) * cosq) + startPivotY;

        return mRect.contains(curX, curY);
    }

    /**
     * Same inverse rotation as isPointinRuler, for any pivot; the rotated offsets are truncated to
     * whole numbers before the pivot is added.
     */
    private PointF getRotatePoint(float px, float py, float rotate, float pivotX, float pivotY) {

        double rad = Math.toRadians(-rotate);
        double cosq = Math.cos(rad);
        double sinq = Math.sin(rad);

        double a1 = (double) px - (double) pivotX;
        double b1 = (double) py - (double) pivotY;

        px = (int) ((a1) * cosq - (b1) * sinq) + pivotX;
        py = (int) ((a1) * sinq + (b1) * cosq) + pivotY;

        return new PointF(px, py);
    }

    /**
     * Needs exactly two pointers. Each one's x in the ruler's own frame decides the order, so
     * point 1 is always the one nearer the ruler's left end. This keeps the angle from flipping by
     * 180. Example: mRotate 0, fingers (900,400) and (300,400) are swapped, giving 0 instead of
     * 180.
     */
    private boolean findRotatePoint(MotionEvent e) {
        if (e.getPointerCount() != 2) {
            return false;
        }
        float prevX1 = e.getX(0);
        float prevY1 = e.getY(0);
        float prevX2 = e.getX(1);
        float prevY2 = e.getY(1);

        double rad = Math.toRadians(-mRotate);
        double cosq = Math.cos(rad);
        double sinq = Math.sin(rad);

        int startPivotX = mRect.centerX();
        int startPivotY = mRect.centerY();

        double a1 = prevX1 - startPivotX;
        double b1 = prevY1 - startPivotY;
        double a2 = prevX2 - startPivotX;
        double b2 = prevY2 - startPivotY;

        double x1 = (a1) * cosq - (b1) * sinq + startPivotX;
        double x2 = (a2) * cosq - (b2) * sinq + startPivotX;

        if (x1 < x2) {
            this.prevX1 = (int) prevX1;
            this.prevY1 = (int) prevY1;
            this.prevX2 = (int) prevX2;
            this.prevY2 = (int) prevY2;
        } else {
            this.prevX1 = (int) prevX2;
            this.prevY1 = (int) prevY2;
            this.prevX2 = (int) prevX1;
            this.prevY2 = (int) prevY1;
        }
        return true;
    }

    /**
     * Centres the ruler only while mRect is still all zero, so later calls keep a moved ruler.
     * Example: 2560x1600 gives (480,650,2080,950). It also seeds A, B and the length with the
     * unrotated top edge.
     */
    public void setScreenSize(int width, int height) {
        mScreenW = width;
        mScreenH = height;

        if (0 == mRect.left && 0 == mRect.top && 0 == mRect.right && 0 == mRect.bottom) {

            mRect.set( mScreenW/2-800, mScreenH/2-150, mScreenW/2+800, mScreenH/2+150);

            mAX = mRect.left;
            mAY = mRect.top;
            mBX = mRect.right;
            mBY = mRect.top;
            mLength = mBX - mAX;

        }

    }

    /**
     * Only stores the values; the code shown does not read them.
     */
    public void setRatioBitmapSize(int w, int h) {
        mRatioBitmapW = w;
        mRatioBitmapH = h;
    }

    public void setScreenInfo(int width, int height, int startX, int startY) {
        Log.d(TAG, "setScreenInfo mRtoCvsItstFrmWidth=" + width + ", mRtoCvsItstFrmHeight="
                + height + ", startX=" + startX + ", startY=" + startY);
        mRtoCvsItstFrmWidth = width;
        mRtoCvsItstFrmHeight = height;
        mFrameStartX = startX;
        mFrameStartY = startY;
    }

    /**
     * Only stores the flag read by isEnable; drawing and touch handling do not check it.
     */
    public void enableRuler(boolean isEnable) {
        mEnable = isEnable;
    }

    public boolean isEnable() {
        return mEnable;
    }

    /**
     * UPDATE invalidates the view. DISMISS fades it out over 200 ms and then clears mShow.
     */
    @SuppressLint("HandlerLeak")
    private class UpdateHandler extends Handler {

        public final static int DISMISS = 0;
        public final static int UPDATE = 1;

        /**
         * The view is held through a WeakReference, so this handler does not keep it reachable.
         */
        private WeakReference<View> mView;

        public UpdateHandler(SpenRuler view) {
            mView = new WeakReference<View>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mView == null) {
                return;
            }

            View view = mView.get();

            switch (msg.what) {

            case DISMISS:
                AlphaAnimation ani = new AlphaAnimation(1f, 0f);
                ani.setDuration(200);
                ani.setAnimationListener(new Animation.AnimationListener()
                {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        Log.d(TAG, "onAnimationEnd");
                        // With mShow false, onDraw skips the image and stops posting UPDATE,
                        // ending the redraw loop.
                        mShow = false;
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(ani);
                break;

            case UPDATE:
                view.invalidate();
                break;
            }
        }
    }

    /**
     * True while the ruler image is shown and redrawing.
     */
    public boolean isWorking() {
        return mShow;
    }

    /**
     * The switch branches take no action, so every call ends only in a redraw request.
     */
    public void onTouch(MotionEvent ev) {
        final int action = ev.getAction();
        final int savedAction = action & MotionEvent.ACTION_MASK;
        int toolType = ev.getToolType(0);
        float x = ev.getX();
        float y = ev.getY();

        if (toolType == MotionEvent.TOOL_TYPE_FINGER && (mToolAndActionMap.get(toolType) == 1 || mToolAndActionMap
                .get(5) == 1)) {
            switch (savedAction) {

            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            }
        }

        invalidate();

    }

    /**
     * Replaces any action already stored for this tool type.
     */
    public void setToolTypeAction(int toolType, int action) {
        mToolAndActionMap.put(toolType, action);
    }

    /**
     * Wraps a platform EdgeEffect. Reflection sets its private mPaint to SRC_OVER blending. If any
     * listed reflection error occurs, it is printed and the default paint stays.
     */
    private class EdgeEffect2 {

        public EdgeEffect effect;

        public boolean enable;

        @SuppressWarnings("rawtypes")
        public EdgeEffect2(Context context) {
            effect = new EdgeEffect(context);
            enable = false;

            Class cl = null;
            try {
                cl = Class.forName("android.widget.EdgeEffect");
                Field nameField = cl.getDeclaredField("mPaint");
                nameField.setAccessible(true);
                Object obj = nameField.get(effect);
                Paint paint = (Paint) obj;
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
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

        /**
         * Releases the wrapped effect; it must not be used after this.
         */
        public void close() {
            effect = null;
        }
    }

    /**
     * Side of a horizontal edge effect; NONE until set.
     */
    private enum DirectionLR {
        NONE, LEFT, RIGHT
    };

    /**
     * Side of a vertical edge effect; NONE until set.
     */
    private enum DirectionTB {
        NONE, TOP, BOTTOM
    };

    @SuppressWarnings("unused")
    private class EdgeEffectTB extends EdgeEffect2 {
        public DirectionTB direction;
        public float startY;

        public EdgeEffectTB(Context context) {
            super(context);
            direction = DirectionTB.NONE;
            startY = 0;
        }

        public void close() {
            super.close();
        }

    }

    /**
     * Adds a horizontal direction and a start X, which begin as NONE and 0.
     */
    private class EdgeEffectLR extends EdgeEffect2 {

        public DirectionLR direction;
        public float startX;

        public EdgeEffectLR(Context context) {
            super(context);
            direction = DirectionLR.NONE;
            startX = 0;
        }

        public void close() {
            super.close();
        }
    }
}
