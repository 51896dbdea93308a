package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewEraserInterface;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.SpenSettingViewRemoverInterface;
import com.samsung.android.sdk.pen.SpenSettingViewSelectionInterface;
import com.samsung.android.sdk.pen.SpenSettingViewTextInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SPenLogInjector;

import java.util.ArrayList;
import java.util.List;

/**
 *  Provides an area where handwriting can be performed on a {@link SpenPageDoc}.<br>
 *  The work is delegated to a hardware accelerated implementation when the device supports it,
 *  and to a software implementation otherwise.
 */
public class SpenDirectView extends View implements SpenSettingViewInterface,
        SpenSettingViewPenInterface, SpenSettingViewTextInterface,
        SpenSettingViewEraserInterface, SpenSettingViewRemoverInterface,
        SpenSettingViewSelectionInterface {

    private static final String TAG = "SpenDirectView";
    /**
     * Every delegate below treats null as nothing to do and then returns false, 0 or null. Callers
     * cannot tell these values apart from real results.
     */
    SpenInDirectViewInterface mSpenInDirectView = null;
    /**
     * Longest time, in milliseconds, between the first down and a further pointer down that is
     * still accepted.
     */
    private static final int GESTURE_REJECTION_TIMEOUT = 200;
    /**
     * Values for the direction argument of setPageDoc(pageDoc, direction, type, centerY).
     */
    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;
    /**
     * Values for the type argument of the same setPageDoc overload.
     */
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SHADOW = 0;
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SLIDE = 1;
    public static final String STROKE_FRAME_KEY = "STROKE_FRAME";
    public static final int STROKE_FRAME_TAKE = 1;
    public static final int STROKE_FRAME_RETAKE = 2;

    /**
     * Constructor that is called when creating a view from code.
     *
     * @param context
     *            The context the view runs in.
     */
    public SpenDirectView(Context context) {
        super(context);
        construct(context);
    }

    /**
     * Constructor that is called when inflating a view from XML.
     *
     * @param context
     *            The context the view runs in.
     * @param attrs
     *            AttributeSet from the XML.
     */
    public SpenDirectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context);
    }

    /**
     * Constructor that is called when inflating a view from XML with a default style.
     *
     * @param context  The context the view runs in.
     * @param attrs AttributeSet from the XML file.
     * @param defStyle
     *             An attribute or style resource that contains additional information.
     */
    public SpenDirectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        construct(context);
    }

    /**
     * Picks the implementation once per view: SpenHwuiInDirectView when isSupported reports true,
     * otherwise SpenInDirectView. Both receive this view, which is why this runs only after the
     * View superclass constructor has completed.
     */
    private void construct(Context context) {
        Log.d(TAG, "construct");
        boolean isHwuiSupported = SpenHwuiInDirectView.isSupported();
        if (isHwuiSupported) {
            mSpenInDirectView = new SpenHwuiInDirectView(context, this);
        } else {
            mSpenInDirectView = new SpenInDirectView(context, this);
        }
    }

    /**
     * Closes the underlying view implementation.
     */
    public void close() {
        // The field is not cleared, so later calls still reach the closed implementation.
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.close();
    }

    /**
     * Forwards the attachment to the window to the underlying view implementation.
     */
    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, " onAttachedToWindow()");
        super.onAttachedToWindow();
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.onAttachedToWindow();
    }

    /**
     * Forwards the detachment from the window to the underlying view implementation.
     */
    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, " onDetachedFromWindow()");
        super.onDetachedFromWindow();
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        // The implementation lays out before the superclass call. Without an implementation,
        // super.onLayout is skipped as well.
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.onLayout(changed, left, top, right, bottom);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The implementation draws before super.onDraw. Without an implementation nothing is
        // drawn.
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.doDraw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Position of pointer 0 at the last event that went through the rejection branch, in the same
     * coordinates as getDrawingRect.
     */
    private float mPrevTouchX;
    private float mPrevTouchY;

    /**
     * Forwards touches to the implementation and can optionally cut pen input at the border of the
     * drawing rect. The stroke is closed at the border when it leaves, and a new stroke starts at
     * the border when a move comes back in.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mSpenInDirectView == null) {
            return false;
        }

        Log.d(TAG,
                "onTouchEvent Action:" + event.getAction() + " ToolType:"
                        + event.getToolType(0) + " History:"
                        + event.getHistorySize());

        boolean result = true;
        // Masking drops the pointer index bits, so ACTION_POINTER_DOWN matches whichever pointer
        // went down.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        // Actions 211 to 213 are the pen eraser events
        boolean isFinger = false;
        // Events with actions 211 to 213 never enter the outside-touch rejection below; they go
        // straight to the implementation.
        if (action >= 211 && action <= 213) {
            isFinger = true;
        }

        // Only action 211, not 212 or 213, is recorded through SPenLogInjector, together with the
        // package name.
        if (action == 211) {
            Context context = getContext();
            SPenLogInjector.insertLog(context, "P001", context.getPackageName());
        }

        // Reject a further pointer that goes down too long after the first one
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // Both times are in milliseconds on the same clock. Example: a second pointer going
            // down 250 ms after the first down exceeds GESTURE_REJECTION_TIMEOUT (200), so it is
            // not forwarded and false is returned. One at 150 ms is handled as usual. This check
            // runs even when outside-touch rejection is off.
            if (event.getEventTime() - event.getDownTime() > GESTURE_REJECTION_TIMEOUT) {
                Log.d(TAG, "onTouchEvent reject pointer down event");
                return false;
            }
        }

        // Rejection applies only when three things hold: it is enabled through
        // setRejectionOutsideTouch, the action configured for pointer 0's tool type is 2, and the
        // action is not one of 211 to 213. Only pointer 0's position is tested against the rect.
        if (mIsRejectionOutsideTouch
                && mSpenInDirectView.getToolTypeAction(event.getToolType(0)) == 2
                && !isFinger) {
            Rect drawingRect = new Rect();
            getDrawingRect(drawingRect);
            RectF viewRect = new RectF(drawingRect);
            // With a zero-sized rect nothing is forwarded and the event is still reported as
            // handled. The position below is recorded anyway.
            if (viewRect.width() > 0 && viewRect.height() > 0) {
                if (viewRect.contains(event.getX(), event.getY())) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        // A down inside the rect always starts a fresh, unrejected gesture.
                        mIsRejectedEvent = false;
                        result = mSpenInDirectView.onTouchEvent(event);
                    } else {
                        if (mIsRejectedEvent) { // when user reject before.
                            // When ACTION_MOVE, resume to accept the event
                            if (action == MotionEvent.ACTION_MOVE) {
                                // Coming back inside on a move restarts the stroke with a
                                // synthetic down at the border crossing.
                                mIsRejectedEvent = false;
                                Log.i(TAG, "onTouchEvent() resume event");
                                result = sendRejectionEvent(event,
                                        MotionEvent.ACTION_DOWN);
                            } else {
                                // Any other action while rejected, such as the final up, is
                                // neither forwarded nor reported as handled.
                                result = false;
                            }
                        } else { // pass through while inside rect.
                            result = mSpenInDirectView.onTouchEvent(event);
                        }
                    }
                } else {
                    if (action == MotionEvent.ACTION_DOWN) {
                        // A down outside the rect is withheld but still reported as handled. This
                        // keeps the rest of the gesture arriving here, so it can be resumed once
                        // it enters the rect.
                        mIsRejectedEvent = true;
                    } else {
                        // Only the first event outside the rect sends the synthetic up. Later
                        // events while rejected forward nothing and leave result true.
                        if (!mIsRejectedEvent) {
                            Log.i(TAG, "onTouchEvent() reject event");
                            mIsRejectedEvent = true;
                            result = sendRejectionEvent(event,
                                    MotionEvent.ACTION_UP);
                        }
                    }
                }
            }
            // Kept as the fallback other-side point for the next sendRejectionEvent call.
            mPrevTouchX = event.getX();
            mPrevTouchY = event.getY();
        } else {
            result = mSpenInDirectView.onTouchEvent(event);
        }

        return result;
    }

    /**
     * Ends or restarts a stroke exactly on the border of the drawing rect when pointer 0 crosses
     * it. With ACTION_UP it replays earlier history samples as moves and then lifts at the
     * crossing. With ACTION_DOWN it puts the pointer down at the crossing and then replays the
     * later history samples as moves. Every synthetic event has a single pointer copied from
     * pointer 0, and its down time and event time are both the event time of the incoming event.
     */
    private boolean sendRejectionEvent(MotionEvent event, int action) {
        // Stays false on the ACTION_DOWN path when there is no history sample after historyPos to
        // replay, because the result of the synthetic down itself is not kept.
        boolean result = false;

        Rect drawingRect = new Rect();
        getDrawingRect(drawingRect);
        RectF viewRect = new RectF(drawingRect);

        float xPos = event.getX();
        float yPos = event.getY();
        // Point on the other side of the border. It defaults to the position recorded at the
        // previous event of the rejection branch, so a crossing can still be computed when the
        // event carries no history.
        float prevX = mPrevTouchX, prevY = mPrevTouchY;
        // In spite of its name, this tells whether the current position lies inside the rect. The
        // scan below looks for the first sample whose inside/outside state differs from it.
        boolean isPrevInside = viewRect.contains(xPos, yPos);
        // Stays 0 when no history sample lies on the other side of the border. The scan starts at
        // the second newest history sample and walks back in time. With a history size of 0 or 1
        // it does not run at all.
        int historyPos = 0;

        // find the last history point on the other side of the rect border.
        for (int i = event.getHistorySize() - 2; i >= 0; i--) {
            // Each sample on the same side as the current position pulls (xPos, yPos) back towards
            // the border. When the loop ends, the segment from (xPos, yPos) to (prevX, prevY) is
            // the one that crosses the border.
            float currentX = event.getHistoricalX(i);
            float currentY = event.getHistoricalY(i);

            if (viewRect.contains(currentX, currentY) != isPrevInside) {
                prevX = currentX;
                prevY = currentY;
                historyPos = i;
                break;
            } else {
                xPos = currentX;
                yPos = currentY;
            }
        }

        // crossing point of the move segment with the rect border
        float newX = xPos;
        float newY = yPos;
        // The three cases keep the divisions in the general case away from zero: vertical and
        // horizontal segments never divide, and in the last branch both differences are nonzero.
        // Each edge test accepts an edge only if it lies between the two endpoints, and a later
        // match overwrites an earlier one. So bottom wins over top and right wins over left, and
        // in the general case top and bottom win over left and right.
        if (prevX - xPos == 0) { // vertical move
            // check top line
            if ((drawingRect.top >= yPos && drawingRect.top <= prevY)
                    || (drawingRect.top <= yPos && drawingRect.top >= prevY)) {
                newX = xPos;
                newY = drawingRect.top;
            }
            // check bottom line
            if ((drawingRect.bottom >= yPos && drawingRect.bottom <= prevY)
                    || (drawingRect.bottom <= yPos && drawingRect.bottom >= prevY)) {
                newX = xPos;
                // RectF.contains treats the right and bottom edges as outside, so the crossing is
                // pulled one pixel inwards to stay inside the rect. Example: a bottom of 200 gives
                // y = 199.
                newY = drawingRect.bottom - 1; // Cross point check
            }
        } else if (prevY - yPos == 0) { // horizontal move
            // check left line
            if ((drawingRect.left >= xPos && drawingRect.left <= prevX)
                    || (drawingRect.left <= xPos && drawingRect.left >= prevX)) {
                newX = drawingRect.left;
                newY = yPos;
            }
            // check right line
            if ((drawingRect.right >= xPos && drawingRect.right <= prevX)
                    || (drawingRect.right <= xPos && drawingRect.right >= prevX)) {
                newX = drawingRect.right - 1; // Cross point check
                newY = yPos;
            }
        } else {
            // Example: the rect is (0, 0, 100, 200), (xPos, yPos) is (80, 50) and the previous
            // point is (120, 90). Then lineCoef = 40 / 40 = 1 and lineConst = 50 - 80 = -30. The
            // right edge gives lineY = 70, which lies between 50 and 90, so the crossing becomes
            // (99, 70). The left, top and bottom tests give -30, 30 and 230, all out of range.
            float lineCoef = (prevY - yPos) / (prevX - xPos);
            float lineConst = yPos - (lineCoef) * xPos;

            // check left line
            float lineY = lineCoef * drawingRect.left + lineConst;
            if ((lineY >= yPos && lineY <= prevY)
                    || (lineY <= yPos && lineY >= prevY)) {
                newX = drawingRect.left;
                newY = lineY;
            }
            // check right line
            lineY = lineCoef * drawingRect.right + lineConst;
            if ((lineY >= yPos && lineY <= prevY)
                    || (lineY <= yPos && lineY >= prevY)) {
                // Same one-pixel pull-in as for the bottom edge, while y keeps the value computed
                // at the edge itself.
                newX = drawingRect.right - 1; // Cross point check
                newY = lineY;
            }
            // check top line
            float lineX = (drawingRect.top - lineConst) / lineCoef;
            if ((lineX >= xPos && lineX <= prevX)
                    || (lineX <= xPos && lineX >= prevX)) {
                newX = lineX;
                newY = drawingRect.top;
            }
            // check bottom line
            lineX = (drawingRect.bottom - lineConst) / lineCoef;
            if ((lineX >= xPos && lineX <= prevX)
                    || (lineX <= xPos && lineX >= prevX)) {
                newX = lineX;
                newY = drawingRect.bottom - 1; // Cross point check
            }
        }

        // Single pointer event placed on the crossing point
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[1];
        // Pointer 0 keeps its id, its tool type and its other axes such as pressure from the
        // incoming event. Only x and y are moved to the crossing.
        pp[0] = new MotionEvent.PointerProperties();
        event.getPointerProperties(0, pp[0]);

        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[1];
        pc[0] = new MotionEvent.PointerCoords();
        event.getPointerCoords(0, pc[0]);
        pc[0].x = newX;
        pc[0].y = newY;

        // Generate new motion event
        MotionEvent newEvent = MotionEvent.obtain(event.getEventTime(),
                event.getEventTime(), action, 1, pp, pc, event.getMetaState(),
                event.getButtonState(), event.getXPrecision(),
                event.getYPrecision(), event.getDeviceId(),
                event.getEdgeFlags(), event.getSource(), event.getFlags());

        // Leaving the rect: replay the history points before the crossing, then lift
        if (action == MotionEvent.ACTION_UP) {
            // Replays history samples 0 to historyPos - 2, all older than the sample found on the
            // other side. When historyPos is 0 or 1, only the up is sent.
            for (int i = 0; i < historyPos - 1; i++) {
                MotionEvent.PointerProperties[] ppInput = new MotionEvent.PointerProperties[1];
                ppInput[0] = new MotionEvent.PointerProperties();
                event.getPointerProperties(0, ppInput[0]);

                MotionEvent.PointerCoords[] pcInput = new MotionEvent.PointerCoords[1];
                pcInput[0] = new MotionEvent.PointerCoords();
                event.getHistoricalPointerCoords(0, i, pcInput[0]);

                MotionEvent inputEvent = MotionEvent.obtain(
                        event.getEventTime(), event.getEventTime(),
                        MotionEvent.ACTION_MOVE, 1, ppInput, pcInput,
                        event.getMetaState(), event.getButtonState(),
                        event.getXPrecision(), event.getYPrecision(),
                        event.getDeviceId(), event.getEdgeFlags(),
                        event.getSource(), event.getFlags());
                mSpenInDirectView.onTouchEvent(inputEvent);
                // Each synthetic event is recycled as soon as the call returns.
                inputEvent.recycle();
            }

            Log.i(TAG, "generateRejectionPoint up " + newEvent.getX() + ", "
                    + newEvent.getY());
            // This result is what the caller reports for the original event.
            result = mSpenInDirectView.onTouchEvent(newEvent);
            newEvent.recycle();
        } else {
            // Entering the rect: put down at the crossing, then replay the following history points
            Log.i(TAG, "generateRejectionPoint down " + newEvent.getX() + ", "
                    + newEvent.getY());
            // The result of the synthetic down is dropped. The method reports the result of the
            // last replayed move instead.
            mSpenInDirectView.onTouchEvent(newEvent);
            newEvent.recycle();

            // Samples after historyPos are newer than the crossing and are fed in as moves after
            // the down.
            for (int i = historyPos + 1; i < event.getHistorySize(); i++) {
                MotionEvent.PointerProperties[] ppInput = new MotionEvent.PointerProperties[1];
                ppInput[0] = new MotionEvent.PointerProperties();
                MotionEvent.PointerCoords[] pcInput = new MotionEvent.PointerCoords[1];

                event.getPointerProperties(0, ppInput[0]);
                pcInput[0] = new MotionEvent.PointerCoords();
                event.getHistoricalPointerCoords(0, i, pcInput[0]);

                MotionEvent inputEvent = MotionEvent.obtain(
                        event.getEventTime(), event.getEventTime(),
                        MotionEvent.ACTION_MOVE, 1, ppInput, pcInput,
                        event.getMetaState(), event.getButtonState(),
                        event.getXPrecision(), event.getYPrecision(),
                        event.getDeviceId(), event.getEdgeFlags(),
                        event.getSource(), event.getFlags());
                result = mSpenInDirectView.onTouchEvent(inputEvent);
                inputEvent.recycle();
            }
        }
        return result;
    }

    private void check(RectF viewRect, float x, float y) {
        if (!viewRect.contains(x, y)) {
            Log.e(TAG, "check " + x + "," + y);
        }
    }

    /**
     * Completes or cancels an unfinished stroke.
     *
     * @param isCancel
     *            Whether to cancel a stroke.
     */
    public void stopTouch(boolean isCancel) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.stopTouch(isCancel);
    }

    /**
     * Sets whether to enable auto recognition.
     *
     * @param isSet
     *            Whether to enable auto recognition.
     */
    public void setAutoRecognition(boolean isSet) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setAutoRecognition(isSet);
    }

    /**
     * Starts auto recognition of character handwriting.
     */
    public void doAutoRecognition() {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.doAutoRecognition();
    }

    /**
     * Listener that is called when the auto recognition ends.
     */
    public interface AutoRecognitionListener {
        public void onRecognized(int result);
    }

    /**
     * Sets the listener for when the auto recognition ends.
     *
     * @param listener
     *            An auto recognition listener.
     */
    public void setAutoReconitionListener(AutoRecognitionListener listener) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setAutoReconitionListener(listener);
    }

    private boolean mIsHoverPointer = false;
    /**
     * True while the current gesture is outside the rect and its events are withheld from the
     * implementation. It is false until the first rejection.
     */
    private boolean mIsRejectedEvent;
    /**
     * Off by default and changed only through setRejectionOutsideTouch.
     */
    private boolean mIsRejectionOutsideTouch;

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (mSpenInDirectView == null) {
            return false;
        }
        return mSpenInDirectView.onHoverEvent(event);
    }

    /**
     * Sets text writing settings.
     *
     * @param info
     *            A setting information structure.
     */
    @Override
    public void setTextSettingInfo(SpenSettingTextInfo info) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setTextSettingInfo(info);
    }

    /**
     * Get the current text writing settings.
     *
     * @return A setting information structure.
     */
    @Override
    public SpenSettingTextInfo getTextSettingInfo() {
        if (mSpenInDirectView == null) {
            return null;
        }
        return mSpenInDirectView.getTextSettingInfo();
    }

    /**
     * Sets pen settings.
     *
     * @param info
     *            A setting information structure.
     */
    @Override
    public void setPenSettingInfo(SpenSettingPenInfo info) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setPenSettingInfo(info);
    }

    /**
     * Gets the current pen settings.
     *
     * @return A setting information structure.
     */
    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        if (mSpenInDirectView == null) {
            return null;
        }
        return mSpenInDirectView.getPenSettingInfo();
    }

    /**
     * Sets the eraser information.
     *
     * @param info
     *            A eraser information structure.
     */
    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setEraserSettingInfo(info);
    }

    /**
     * Gets the current eraser information.
     *
     * @return A eraser information structure.
     */
    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        if (mSpenInDirectView == null) {
            return null;
        }
        return mSpenInDirectView.getEraserSettingInfo();
    }

    /**
     * Sets the remover information.
     *
     * @param info
     *            A remover information structure.
     */
    @Override
    public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setRemoverSettingInfo(info);
    }

    /**
     * Gets the current remover information.
     *
     * @return A remover information structure.
     */
    @Override
    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        if (mSpenInDirectView == null) {
            return null;
        }
        return mSpenInDirectView.getRemoverSettingInfo();
    }

    /**
     * Sets the action for handling touches using different tools.
     *
     * @param toolType
     *            Touch tool type.
     * @param action
     *            Action for touches with that tool.
     */
    @Override
    public void setToolTypeAction(int toolType, int action) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setToolTypeAction(toolType, action);
    }

    /**
     * Gets the action for handling touches using different tools.
     *
     * @param toolType
     *            Touch tool type.
     * @return Action for touches with that tool.
     */
    @Override
    public int getToolTypeAction(int toolType) {
        if (mSpenInDirectView == null) {
            // 0 here means there is no implementation.
            return 0;
        }
        return mSpenInDirectView.getToolTypeAction(toolType);
    }

    /**
     * Gets the current Note area's width.
     *
     * @return Note area's width.
     */
    @Override
    public int getCanvasWidth() {
        if (mSpenInDirectView == null) {
            return 0;
        }
        return mSpenInDirectView.getCanvasWidth();
    }

    /**
     * Gets the current Note area's height.
     *
     * @return Note area's height.
     */
    @Override
    public int getCanvasHeight() {
        if (mSpenInDirectView == null) {
            return 0;
        }
        return mSpenInDirectView.getCanvasHeight();
    }

    @Override
    public void setBackgroundColorChangeListener(Object obj,
            SpenBackgroundColorChangeListener bcl) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setBackgroundColorChangeListener(obj, bcl);
    }

    /**
     * Sets the zoom ratio and zoom center point of the page document.
     *
     * @param centerX
     *            X coordinate of the zoom point.
     * @param centerY
     *            Y coordinate of the zoom point.
     * @param ratio
     *            Zoom ratio.
     */
    public void setZoom(float centerX, float centerY, float ratio) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setZoom(centerX, centerY, ratio);
    }

    /**
     * Gets the zoom ratio of the Page Document.
     *
     * @return Current zoom ratio.
     */
    public float getZoomRatio() {
        if (mSpenInDirectView == null) {
            // 0 here means there is no implementation, not a real zoom ratio.
            return 0;
        }
        return mSpenInDirectView.getZoomRatio();
    }

    /**
     * Sets the maximum zoom ratio of the Page Document.
     *
     * @param maxRatio
     *            Maximum zoom ratio.
     * @return {@code true} if the setting is successful, or {@code false} if it fails.
     */
    public boolean setMaxZoomRatio(float maxRatio) {
        if (mSpenInDirectView == null) {
            return false;
        }
        return mSpenInDirectView.setMaxZoomRatio(maxRatio);
    }

    /**
     * Gets the maximum zoom ratio of the Page Document.
     *
     * @return Maximum zoom ratio.
     */
    public float getMaxZoomRatio() {
        if (mSpenInDirectView == null) {
            return 0;
        }
        return mSpenInDirectView.getMaxZoomRatio();
    }

    /**
     * Sets the minimum zoom ratio of the Page Document.
     *
     * @param minRatio
     *            Minimum zoom ratio.
     * @return {@code true} if the setting is successful, or {@code false} if it fails.
     */
    public boolean setMinZoomRatio(float minRatio) {
        if (mSpenInDirectView == null) {
            return false;
        }
        return mSpenInDirectView.setMinZoomRatio(minRatio);
    }

    /**
     * Gets the minimum zoom ratio of the Page Document.
     *
     * @return Minimum zoom ratio.
     */
    public float getMinZoomRatio() {
        if (mSpenInDirectView == null) {
            return 0;
        }
        return mSpenInDirectView.getMinZoomRatio();
    }

    /**
     * Sets the point to move to in the Page Document.
     *
     * @param position
     *            Point to pan.
     */
    public void setPan(PointF position) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setPan(position);
    }

    /**
     * Gets the current pan point in the Page Document.
     *
     * @return position
     *              Point to pan.
     */
    public PointF getPan() {
        if (mSpenInDirectView == null) {
            return null;
        }
        return mSpenInDirectView.getPan();
    }

    /**
     * Sets the background color of the view outside the Page Document.
     *
     * @param blankColor
     *            Background color.
     */
    public void setBlankColor(int blankColor) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setBlankColor(blankColor);
    }

    /**
     * Gets the background color outside the Page Document.
     *
     * @return background color.
     */
    public int getBlankColor() {
        if (mSpenInDirectView == null) {
            return 0;
        }
        return mSpenInDirectView.getBlankColor();
    }

    /**
     * Sets the Page Document to be drawn on the view.
     *
     * @param pageDoc
     *            Page Document to be drawn.
     * @param isUpdate
     *            Whether to update the view.
     */
    public synchronized boolean setPageDoc(SpenPageDoc pageDoc,
            boolean isUpdate) {
        if (mSpenInDirectView == null) {
            return false;
        }
        return mSpenInDirectView.setPageDoc(pageDoc, isUpdate);
    }

    /**
     * Sets the Page Document to be drawn on the view with a page transition effect.
     *
     * @param pageDoc
     *            Page Document to be drawn.
     * @param direction
     *            Transition direction: {@link #PAGE_TRANSITION_EFFECT_LEFT}, {@link #PAGE_TRANSITION_EFFECT_RIGHT}, or {@link #PAGE_TRANSITION_EFFECT_NONE}.
     * @param type
     *            Transition effect type: shadow ({@link #PAGE_TRANSITION_EFFECT_TYPE_SHADOW}), slide ({@link #PAGE_TRANSITION_EFFECT_TYPE_SLIDE}).
     * @param centerY
     *            Y coordinate used by the transition effect.
     * @return {@code true} if the transition is successful, or {@code false} if it fails.
     */
    public synchronized boolean setPageDoc(SpenPageDoc pageDoc, int direction,
            int type, float centerY) {
        if (mSpenInDirectView == null) {
            return false;
        }
        return mSpenInDirectView.setPageDoc(pageDoc, direction, type, centerY);
    }

    /**
     * Gets the Page Document currently displayed on the view.
     *
     * @return Current Page Document; or {@code null} if no Page Document is currently set.
     */
    public synchronized SpenPageDoc getPageDoc() {
        if (mSpenInDirectView == null) {
            return null;
        }
        return mSpenInDirectView.getPageDoc();
    }

    /**
     * Requests the view to be redrawn.
     */
    public synchronized void update() {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.update();
    }

    /**
     * Requests the view to be redrawn, matching the Undo list of the Page Document's history.
     *
     * @param userDataList
     *            Undo list of the Page Document's history.
     */
    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.updateUndo(userDataList);
    }

    /**
     * Requests the view to be redrawn, matching the Redo list of the Page Document's history.
     *
     * @param userDataList
     *            Redo list of the Page Document's history.
     */
    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.updateRedo(userDataList);
    }

    /**
     * Sets the listener for when touch event occurs, called before the regular touch listener.
     *
     * @param listener
     *           A touch listener that is triggered on the Canvas when displayed.
     */
    public void setPreTouchListener(SpenTouchListener listener) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setPreTouchListener(listener);
    }

    /**
     * Sets the listener for when touch event occurs.
     *
     * @param listener
     *            A touch listener that is triggered on the Canvas when displayed.
     */
    public void setTouchListener(SpenTouchListener listener) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setTouchListener(listener);
    }

    /**
     * Sets the listener for when a flick touch event occurs.
     *
     * @param listener
     *           A flick listener that is triggered on the Canvas when displayed.
     */
    public void setFlickListener(SpenFlickListener listener) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setFlickListener(listener);
    }

    /**
     * Sets the listener for when a hover event occurs with SPen.
     *
     * @param listener
     *           hover listener that is triggered on the Canvas when displayed.
     */
    public void setHoverListener(SpenHoverListener listener) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setHoverListener(listener);
    }

    /**
     * Sets the listener for when a long press touch event occurs.
     *
     * @param listener
     *            A long press listener that is triggered on the Canvas when displayed.
     */
    public void setLongPressListener(SpenLongPressListener listener) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setLongPressListener(listener);
    }

    /**
     * Sets the listener for when the color pick event occurs.
     *
     * @param listener
     *            A color pick listener that is triggered when displayed.
     */
    public void setColorPickerListener(SpenColorPickerListener listener) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setColorPickerListener(listener);
    }

    /**
     * Sets the zoom change listener.
     *
     * @param listener
     *           A zoom change listener.
     */
    public void setZoomListener(SpenZoomListener listener) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setZoomListener(listener);
    }

    /**
     * Sets the listener for when a page effect event occurs.
     *
     * @param listener
     *          A page effect listener.
     */
    public void setPageEffectListener(SpenPageEffectListener listener) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setPageEffectListener(listener);
    }

    /**
     * Sets the listener for when pen setting information is changed.
     *
     * @param listener
     *           A pen change listener that is called when settings are changed by control.
     */
    public void setPenChangeListener(SpenPenChangeListener listener) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setPenChangeListener(listener);
    }

    /**
     * Sets the listener for when eraser setting information is changed.
     *
     * @param listener
     *           An eraser change listener that is called when settings are changed by control.
     */
    public void setEraserChangeListener(SpenEraserChangeListener listener) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setEraserChangeListener(listener);
    }

    /**
     * Sets the listener for when remover setting information is changed.
     *
     * @param listener
     *             A remover change listener that is called when settings are changed by control.
     */
    public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setRemoverChangeListener(listener);
    }

    /**
     * Sets the listeners for when text information is changed.
     *
     * @param listener
     *            A listener that is called when text information (such as the text editing state) is changed.
     */
    public void setTextChangeListener(SpenTextChangeListener listener) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setTextChangeListener(listener);
    }

    /**
     * Sets the listener for when text area's scrolling is changed.
     *
     * @param listener
     *                A text scroll change listener.
     */
    public void setTextScrollListener(SpenTextScrollListener listener) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setTextScrollListener(listener);
    }

    /**
     * Sets the listener for when Shape recognition settings are changed.
     *
     * @param listener
     *            A shape recognition setting change listener.
     */
    public void setShapeChangeListener(SpenShapeChangeListener listener) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setShapeChangeListener(listener);
    }

    /**
     * Sets the listener for control events.
     *
     * @param listener
     *          A control listener.
     */
    public void setControlListener(SpenControlListener listener) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setControlListener(listener);
    }

    /**
     * Captures the view with the Page Document drawn as it is displayed in the current view.
     *
     * @param includeBlank
     *            Whether to include the blank area outside the Page Document.
     * @return output bitmap.
     */
    public Bitmap captureCurrentView(boolean includeBlank) {
        if (mSpenInDirectView == null) {
            return null;
        }
        return mSpenInDirectView.captureCurrentView(includeBlank);
    }

    /**
     * Captures the Page Document currently displayed on the view.
     *
     * @param scale
     *              Scale factor for resizing the output.
     * @return output bitmap.
     */
    public Bitmap capturePage(float scale) {
        if (mSpenInDirectView == null) {
            return null;
        }
        return mSpenInDirectView.capturePage(scale);
    }

    /**
     * Captures the Page Document currently displayed on the view.
     *
     * @param scale
     *            Scale factor for resizing the output.
     * @param bgColor
     *            Background color.
     * @return output bitmap.
     */
    public Bitmap capturePage(float scale, int bgColor) {
        if (mSpenInDirectView == null) {
            return null;
        }
        return mSpenInDirectView.capturePage(scale, bgColor);
    }

    /**
     * Sets whether to enable zoom.
     *
     * @param isZoomable
     *            Whether to enable zoom.
     */
    public void setZoomable(boolean isZoomable) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setZoomable(isZoomable);
    }

    /**
     * Whether zoom is enabled.
     *
     * @return Whether zoom is enabled.
     */
    public boolean isZoomable() {
        if (mSpenInDirectView == null) {
            return false;
        }
        return mSpenInDirectView.isZoomable();
    }

    /**
     * Displays a thumbnail image of the Page Document.
     *
     * @param enable
     *            Whether to show the thumbnail.
     */
    public void showThumbnail(boolean enable) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.showThumbnail(enable);
    }

    /**
     * Sets whether to display the tool tip.
     *
     * @param enable
     *            Whether to display the tool tip.
     */
    public void setToolTipEnabled(boolean enable) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setToolTipEnabled(enable);
    }

    /**
     * Whether tool tip is enabled.
     *
     * @return Whether to show the tool tip.
     */
    public boolean isToolTipEnabled() {
        if (mSpenInDirectView == null) {
            return false;
        }
        return mSpenInDirectView.isToolTipEnabled();
    }

    /**
     * Sets whether to enable the ability to zoom in and out using a double-tap.
     *
     * @param enable
     *           Whether to enable zoom in/out using a double tap.
     */
    public void setDoubleTapEnabled(boolean enable) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setDoubleTapEnabled(enable);
    }

    /**
     * Whether zoom in/out using a double tap is enabled.
     *
     * @return Whether zoom in/out using a double tap is enabled.
     */
    public boolean isDoubleTapEnabled() {
        if (mSpenInDirectView == null) {
            return false;
        }
        return mSpenInDirectView.isDoubleTapEnabled();
    }

    /**
     * Sets the SPen control to display on the Canvas.
     *
     * @param control
     *           SPen control to display on the Canvas.
     */
    public void setControl(SpenControlBase control) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setControl(control);
    }

    /**
     * Gets the SPen control displayed on the Canvas.
     *
     * @return SPen control.
     */
    public SpenControlBase getControl() {
        if (mSpenInDirectView == null) {
            return null;
        }
        return mSpenInDirectView.getControl();
    }

    /**
     * Closes the SPen control.
     */
    @Override
    public void closeControl() {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.closeControl();
    }

    /**
     * Sets whether to enable scroll bars.
     *
     * @param enable
     *           Whether to enable scroll bars.
     */
    public void setScrollBarEnabled(boolean enable) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setScrollBarEnabled(enable);
    }

    /**
     * Whether scroll bars are enabled.
     *
     * @return Whether scroll bars are enabled.
     */
    public boolean isScrollBarEnabled() {
        if (mSpenInDirectView == null) {
            return false;
        }
        return mSpenInDirectView.isScrollBarEnabled();
    }

    /**
     *  Sets whether to enable the horizontal scroll bar.
     *
     * @param enable
     *           Whether to enable the horizontal scroll bar.
     */
    @Override
    public void setHorizontalScrollBarEnabled(boolean enable) {
        // Only the implementation is updated; the View superclass is not called.
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setHorizontalScrollBarEnabled(enable);
        }
    }

    /**
     * Whether the horizontal scroll bar is enabled.
     *
     * @return Whether the horizontal scroll bar is enabled.
     */
    @Override
    public boolean isHorizontalScrollBarEnabled() {
        // isScrollBarEnabled does the null check, so mSpenInDirectView is non-null on this path.
        // While the general scroll bar switch is off, this reports false whatever the horizontal
        // setting is.
        if (isScrollBarEnabled()) {
            return mSpenInDirectView.isHorizontalScrollBarEnabled();
        } else {
            return false;
        }
    }

    /**
     * Sets whether to enable the vertical scroll bar.
     *
     * @param enable
     *           Whether to enable the vertical scroll bar.
     */
    @Override
    public void setVerticalScrollBarEnabled(boolean enable) {
        // Only the implementation is updated; the View superclass is not called.
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setVerticalScrollBarEnabled(enable);
        }
    }

    /**
     * Whether the vertical scroll bar is enabled.
     *
     * @return Whether the vertical scroll bar is enabled.
     */
    @Override
    public boolean isVerticalScrollBarEnabled() {
        // Same rule as the horizontal case: the general switch must be on before the vertical
        // setting counts.
        if (isScrollBarEnabled()) {
            return mSpenInDirectView.isVerticalScrollBarEnabled();
        } else {
            return false;
        }
    }

    /**
     * Gets whether a text area in the Page Document is being edited.
     *
     * @return Whether the text area is being editing.
     */
    public boolean isEditableTextBox() {
        if (mSpenInDirectView == null) {
            return false;
        }
        return mSpenInDirectView.isEditableTextBox();
    }

    /**
     * Stops setting the Stroke Frame.
     */
    public void cancelStrokeFrame() {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.cancelStrokeFrame();
    }

    /**
     * Changes the style of the Stroke Frame.
     *
     * @param container
     *             The SPen object container where information on the Stroke Frame is saved.
     */
    public void changeStrokeFrame(SpenObjectContainer container) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.changeStrokeFrame(container);
    }

    /**
     * Creates a Stroke Frame from the given strokes.
     *
     * @param activity
     *          Activity the Stroke Frame is shown in.
     * @param layout
     *          Layout where the Stroke Frame is shown.
     * @param strokeList
     *          List for strokes that are converted to a Stroke Frame.
     * @param listener
     *          A Stroke Frame listener that is called on the event of a Stroke Frame.
     */
    public void takeStrokeFrame(Activity activity, android.view.ViewGroup layout,
            List<SpenObjectStroke> strokeList, SpenStrokeFrameListener listener) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.takeStrokeFrame(activity, layout, strokeList, listener);
    }

    /**
     * Re-creates a Stroke Frame.
     *
     * @param activity
     *          Activity the Stroke Frame is shown in.
     * @param layout
     *          Layout where the Stroke Frame is shown.
     * @param container
     *          SPen object container of the existing Stroke Frame.
     * @param listener
     *          A Stroke Frame listener that is called upon the event of a Stroke Frame.
     */
    public void retakeStrokeFrame(Activity activity, ViewGroup layout,
            SpenObjectContainer container, SpenStrokeFrameListener listener) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.retakeStrokeFrame(activity, layout, container, listener);
    }

    /**
     * Gets the coordinates of the starting point of the Stroke Frame.
     *
     * @return Start point of the Stroke Frame.
     */
    public PointF getFrameStartPosition() {
        if (mSpenInDirectView == null) {
            return null;
        }
        return mSpenInDirectView.getFrameStartPosition();
    }

    /**
     * Sets whether to enable the Smart Scale feature.<br>
     * Smart Scale displays a close-up view of the SPen input area.
     *
     * @param enable
     *           Whether to enable Smart Scale.
     * @param region
     *          Smart Scale area.
     * @param effectFrame
     *          Number of frames of the scale effect.
     * @param zoomOutResponseTime
     *          Response time before zooming out.
     * @param originalRatio
     *          Ratio before scaling.
     * @param destinationRatio
     *          Ratio after scaling.
     */
    public void setSmartScaleEnabled(boolean enable, Rect region, int effectFrame, int zoomOutResponseTime,
            float originalRatio, float destinationRatio) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setSmartScaleEnabled(enable, region, effectFrame, zoomOutResponseTime,
                originalRatio, destinationRatio);
    }

    /**
     * Whether the Smart Scale feature is enabled.
     *
     * @return Whether the Smart Scale is enabled.
     */
    public boolean isSmartScaleEnabled() {
        if (mSpenInDirectView == null) {
            return false;
        }
        return mSpenInDirectView.isSmartScaleEnabled();
    }

    /**
     * Sets whether to enable the horizontal smart scroll.
     *
     * @param enable
     *      Whether to enable horizontal scrolling.
     * @param leftScrollRegion
     *      Area that triggers scroll to the left.
     * @param rightScrollRegion
     *      Area that triggers scroll to the right.
     * @param responseTime
     *      Response time of the horizontal scroll.
     * @param velocity
     *      Scrolling velocity.
     */
    public void setHorizontalSmartScrollEnabled(boolean enable,
            Rect leftScrollRegion, Rect rightScrollRegion, int responseTime, int velocity) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setHorizontalSmartScrollEnabled(
                enable, leftScrollRegion, rightScrollRegion, responseTime, velocity);
    }

    /**
     * Whether the horizontal scroll is enabled.
     *
     * @return Whether the horizontal scroll is enabled.
     */
    public boolean isHorizontalSmartScrollEnabled() {
        if (mSpenInDirectView == null) {
            return false;
        }
        return mSpenInDirectView.isHorizontalSmartScrollEnabled();
    }

    /** Sets whether to enable the vertical smart scroll.
     *
     * @param enable
     *          Whether to enable vertical scrolling.
     * @param topScrollRegion
     *          Area that triggers scroll upward.
     * @param bottomScrollRegion
     *          Area that triggers scroll downward.
     * @param responseTime
     *          Response time of the vertical scroll.
     * @param velocity
     *          Scrolling velocity.
     */
    public void setVerticalSmartScrollEnabled(boolean enable,
            Rect topScrollRegion, Rect bottomScrollRegion, int responseTime, int velocity) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setVerticalSmartScrollEnabled(
                enable, topScrollRegion, bottomScrollRegion, responseTime, velocity);
    }

    /**
     * Whether the vertical scroll is enabled.
     *
     * @return Whether the vertical scroll is enabled.
     */
    public boolean isVerticalSmartScrollEnabled() {
        if (mSpenInDirectView == null) {
            return false;
        }
        return mSpenInDirectView.isVerticalSmartScrollEnabled();
    }

    /**
     * Sets the selection settings.
     *
     * @param info
     *          A setting information structure.
     */
    @Override
    public void setSelectionSettingInfo(SpenSettingSelectionInfo info) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setSelectionSettingInfo(info);
    }

    /**
     * Gets the current selection settings.
     *
     * @return A setting information structure.
     */
    @Override
    public SpenSettingSelectionInfo getSelectionSettingInfo() {
        if (mSpenInDirectView == null) {
            return null;
        }
        return mSpenInDirectView.getSelectionSettingInfo();
    }

    /**
     * Sets the listener to detect when the selection state is changed.
     *
     * @param listener
     *          Listener that detects when the selection state is changed.
     */
    public void setSelectionChangeListener(SpenSelectionChangeListener listener) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setSelectionChangeListener(listener);
    }

    /**
     * Sets the listener to be called when a hyperlink object is clicked.
     *
     * @param listener
     *            A hyperlink listener.
     */
    public void setHyperTextListener(SpenHyperTextListener listener) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setHyperTextListener(listener);
    }

    /**
     * Sets whether to enable hyperlink view.
     *
     * @param enable
     *            Whether to enable hyperlink view.
     */
    public void setHyperTextViewEnabled(boolean enable) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setHyperTextViewEnabled(enable);
    }

    /**
     * Whether hyperlink view is enabled.
     *
     * @return Whether hyperlink view is enabled.
     */
    public boolean isHyperTextViewEnabled() {
        if (mSpenInDirectView == null) {
            return false;
        }
        return mSpenInDirectView.isHyperTextViewEnabled();
    }

    /**
     * Sets a listener that is called when the pen is detached.
     *
     * @param penDetachmentListener
     *            A pen detachment listener.
     */
    public void setPenDetachmentListener(SpenPenDetachmentListener penDetachmentListener) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setPenDetachmentListener(penDetachmentListener);
    }

    /**
     * Sets a listener to monitor zoom animation events.
     *
     * @param listener
     *            A listener that monitors zoom animation events.
     */
    public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setZoomAnimationListener(listener);
    }

    /**
     * Sets the listener for when the set Page Document is ready.
     *
     * @param listener
     *            A listener that monitors when the set Page Document is ready.
     */
    public void setSetPageDocListener(SpenSetPageDocListener listener) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setSetPageDocListener(listener);
    }

    /**
     * Stops a running animation.
     */
    public void stopAnimation() {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.stopAnimation();
    }

    /**
     * Sets whether the underline for the text area is enabled.
     *
     * @param enable
     *            Whether the underline is enabled.
     */
    public void setUnderline(boolean enable) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.setUnderline(enable);
    }

    /**
     * Draws the given list of objects onto a bitmap, with the specified background color.
     *
     * @param objectList
     *          List of the SPen objects to be drawn.
     * @param bgColor
     *          Background color of the bitmap.
     * @return Bitmap containing the drawn objects.
     */
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int bgColor) {
        if (mSpenInDirectView == null) {
            return null;
        }
        return mSpenInDirectView.drawObjectList(objectList, bgColor);
    }

    /**
     * Draws the given list of objects onto a bitmap of the given size, with the specified background color.
     *
     * @param objectList
     *          List of the SPen objects to be drawn.
     * @param width
     *          Width of the bitmap (in pixels).
     * @param height
     *          Height of the bitmap (in pixels).
     * @param bgColor
     *          Background color of the bitmap.
     * @return Bitmap containing the drawn objects.
     */
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int width, int height,
            int bgColor) {
        if (mSpenInDirectView == null) {
            return null;
        }
        return mSpenInDirectView.drawObjectList(objectList, width, height, bgColor);
    }

    /**
     * It sets background color to view.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        if (mSpenInDirectView == null) {
            return;
        }
        // The implementation receives the color before the View background is set. Without an
        // implementation, neither happens.
        mSpenInDirectView.setBackgroundColor(backgroundColor);
        super.setBackgroundColor(backgroundColor);
    }

    /**
     * Sets whether to enable the function that rejects the touch event outside SPen view bounds while drawing.
     *
     * @param isReject
     *           Whether to enable the function that rejects the touch event outside SPen view bounds while drawing.
     */
    public void setRejectionOutsideTouch(boolean isReject) {
        // Takes effect from the next touch event. The rejected state of a gesture in progress is
        // not reset here.
        mIsRejectionOutsideTouch = isReject;
    }

    @Override
    protected void onConfigurationChanged(Configuration config) {
        if (mSpenInDirectView == null) {
            return;
        }
        mSpenInDirectView.onConfigurationChanged(config);
    }
}
