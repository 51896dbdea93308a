package com.samsung.android.sdk.pen.engine;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenControlUtil;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2,
        Application.ActivityLifecycleCallbacks {
    /**
     * Debug tracing is enabled only on "eng" builds.
     */
    private static final boolean DBG = "eng".equals(Build.TYPE);
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRatioBitmapWidth = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    private Context mContext = null;
    private SpenPageDoc mPageDoc = null;
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;
    private long nativeCanvas;
    private boolean mMagicPenEnabled = true;
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
    private SpenHoverListener mHoverListener = null;
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;
    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private SpenControlBase mControl;
    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenScrollBar mScroll = null;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private boolean mIsToolTip = false;
    private SpenTextMeasure mTextMeasure = null;
    private boolean mIsSkipTouch = true;
    private long mTouchProcessingTime = 0;
    private float mDeltaX = 0.0f;
    private float mDeltaY = 0.0f;
    private float mRatio = 1.0f;
    private float mMaxDeltaX = 0.0f;
    private float mMaxDeltaY = 0.0f;
    private SpenNotePad mNotePad;
    private View mView = null;
    private SpenStrokeFrame mStrokeFrame;
    private DisplayInfo mDisplayInfo = null;
    private boolean mIsStrokeDrawing = false;
    private boolean mIsEraserDrawing = false;
    private Path mTouchPath;
    private SpenHapticSound mSpenHapticSound;
    private Timer mShapeRecognitionTimer = null;
    private SpenMorphingAnimationHandler mMorphingAnimationHandler = null;
    private boolean mbAutoRecogniztion = false;
    private SpenAutoRecognizer mAutoRecognizer = null;
    private boolean mIsMorphing = false;
    private boolean mIsDrawingCachePageDocCompleted = false;
    private SpenGLImageAnimation mImageAnimation;
    private SpenZoomAnimation mSpenZoomAnimation;

    private void updateNotepad(){
        if(mNotePad != null && mNotePad.isEnabled()){
            // Pan, zoom and screen start are pushed before checkBox and the layout passes, which
            // then work from the current view.
            mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
            mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
            mNotePad.checkBox();
            mNotePad.updateLayout();
            mNotePad.updatePad();
        }
    }

    private void onNotifyImageAnimation(int type, int left, int top, int right, int bottom)
    {
        Log.d("SpenInfinityInView", "onNotifyImageAnimation="+type+" left="+left+" top="+top+" right="+right+" bottom="+bottom);
        Rect aniFromRect = new Rect(left, top, right, bottom);
        try {
            switch (type) {
                case 1:
                    // Only type 1 starts an animation. Any exception from it, including a missing
                    // animation object, is logged and swallowed.
                    mImageAnimation.startAnimation(aniFromRect);
                    break;
                default:
                    break;
            }
        } catch(Exception e) {
            Log.d("SpenInfinityInView", "onNotifyImageAnimation="+e.getMessage());
        }
    }

    @Override
    public synchronized void update() {
        if (nativeCanvas == 0) {
            return;
        }

        Native_update(nativeCanvas);
        if (mPageDoc != null && mPageDoc.isValid()
                && mBackgroundColorChangeListener != null) {
            boolean isMagicPenEnabled;
            // The top byte of the background colour is its alpha. For 0xFF112233, (color >> 24) &
            // 0xFF is 255, so the background counts as opaque. The non-short-circuit | always
            // queries the background image too.
            isMagicPenEnabled = ((mPageDoc.getBackgroundColor() >> 24 & 0x000000FF) == 255)
                    | mPageDoc.hasBackgroundImage();
            // The listener fires only on a change. Because the field starts true, the first
            // notification can only report false.
            if (isMagicPenEnabled != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(isMagicPenEnabled);
                mMagicPenEnabled = isMagicPenEnabled;
            }
        }
        updateNotepad();
    }

    @Override
    public synchronized void updateWithAnimation() {
        if (nativeCanvas == 0) {
            return;
        }

        Native_updateWithAnimation(nativeCanvas);
        if (mPageDoc != null && mPageDoc.isValid()
                && mBackgroundColorChangeListener != null) {
            boolean isMagicPenEnabled;
            isMagicPenEnabled = ((mPageDoc.getBackgroundColor() >> 24 & 0x000000FF) == 255)
                    | mPageDoc.hasBackgroundImage();
            if (isMagicPenEnabled != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(isMagicPenEnabled);
                mMagicPenEnabled = isMagicPenEnabled;
            }
        }
    }

    @Override
    public void updateScreen() {
        if (nativeCanvas == 0) {
            return;
        }
        // Screen refreshes are dropped while replay state is non-zero.
        if (getReplayState() != 0) {
            return;
        }
        Log.d("SpenInfinityInView", "updateScreen");
        Native_updateScreen(nativeCanvas);
    }

    @Override
    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (nativeCanvas == 0) {
            return;
        }

        // An empty array is rejected the same way as null.
        if (userDataList == null || userDataList.length == 0) {
            Log.e("SpenInfinityInView", "The parameter 'userDataList' cannot be null.");
            return;
        }
        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }
        // A native failure becomes an unchecked exception, so the control and notepad are not
        // refitted.
        if (!Native_updateUndo(nativeCanvas, userDataList, userDataList.length)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        fitControlToObject();
        updateNotepad();
    }

    @Override
    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (nativeCanvas == 0) {
            return;
        }

        if (userDataList == null || userDataList.length == 0) {
            Log.e("SpenInfinityInView", "The parameter 'userDataList' cannot be null.");
            return;
        }
        if (!Native_updateRedo(nativeCanvas, userDataList, userDataList.length)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        fitControlToObject();
        updateNotepad();
    }

    private boolean mIsTouchPre = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are reported as consumed even when they cannot be processed.
        if(event == null) {
            return true;
        }

        if(nativeCanvas == 0) {
            return true;
        }

        if(mContext == null) {
            return true;
        }

        int action = 0;
        long startTime = 0;
        long engineStartTime = 0;
        long engineEndTime = 0;
        long postTouchEndTime = 0;

        if (mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking()) {
            // While a zoom animation runs, only the gesture detector sees touches, in
            // view-relative coordinates.
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if(mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
            return true;
        }

        // An enabled notepad consumes every touch before the engine sees it.
        if(mNotePad != null && mNotePad.isEnabled() == true){
            return true;
        }

        // From API 23 the stylus primary button is reported as its own bit; earlier devices report
        // it as the secondary button.
        int stylusButton = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                MotionEvent.BUTTON_STYLUS_PRIMARY :
                MotionEvent.BUTTON_SECONDARY;
        action = event.getAction() & MotionEvent.ACTION_MASK;

        if (action == MotionEvent.ACTION_DOWN) {
            long timeDiff = SystemClock.uptimeMillis() - event.getDownTime();
            mIsSkipTouch = timeDiff > 600 + mTouchProcessingTime;

            if (Native_isWorkingAnimation(nativeCanvas)
                    || (mImageAnimation != null && mImageAnimation.isWorking())
                    || (mPageDragHandler != null && mPageDragHandler.isForceWorking())
                    || (mMorphingAnimationHandler != null && mMorphingAnimationHandler.isRunning())
                    || mIsMorphing) {
                mIsSkipTouch = true;
            } else {
                mIsSkipTouch = false;
            }

            if (mIsSkipTouch) {
                long eventTime = event.getEventTime();
                long downTime = event.getDownTime();
                long systemTime = SystemClock.uptimeMillis();

                Log.v("SpenInfinityInView", "skiptouch action = " + action + " eventTime = "
                        + eventTime + " downTime = "
                        + downTime + " systemTime = " + systemTime + " diffTime = " + timeDiff
                        + " mTouchProcessingTime = " + mTouchProcessingTime);
            }
            // Resetting here means the next down's lateness threshold uses only the time measured
            // during this gesture.
            mTouchProcessingTime = 0;
        } else  if (event.getButtonState() == stylusButton) {
            mIsSkipTouch = false;
        }

        int toolTypeAction = Native_getToolTypeAction(nativeCanvas, event.getToolType(0));

        if (onTextCueButtonDown(event, toolTypeAction)) {
            return true;
        }

        if (onTouchControl(event, toolTypeAction)) {
            return true;
        }

        if (!mIsSkipTouch) {
            onTouchLongPressSkip(event, toolTypeAction);
            onTouchPageDrag(event, toolTypeAction);
            // Long-press tracking and page drag above see screen coordinates; everything after
            // this line sees coordinates relative to the view's start.
            event.offsetLocation(-mScreenStartX, -mScreenStartY);


            if (mSmartScaleGestureDetector != null) {
                mSmartScaleGestureDetector.onTouchEvent(event);
            }

            if (mScroll != null) {
                mScroll.onTouch(event);
            }

            if(mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }

            startTime = engineStartTime = engineEndTime = postTouchEndTime = SystemClock.uptimeMillis();

            Log.v("SpenInfinityInView", "Performance touch process start");

            if (mPreTouchListener != null && mPreTouchListener.onTouch(mView, event)) {
                Log.v("SpenInfinityInView", "Performance pretouch listener has consumed action = " + action);
                // A consumed pre-touch leaves mTouchProcessingTime at the value set earlier for
                // this gesture.
                return true;
            }
            engineStartTime = SystemClock.uptimeMillis();
            if (action == MotionEvent.ACTION_DOWN) {
                // A stylus or mouse down in tool action 2 or 8 clears the tooltip hover icon.
                if (mIsToolTip && (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS
                        || event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE)) {
                    if (toolTypeAction == 2 ||
                            toolTypeAction == 8){
                        mHoverPointer.setPointerDrawable(null);
                        Log.d("SpenInfinityInView", "onTouchEvent - tooltip hoverPointer null");
                    }
                }
            }

            onTouchRecognition(event, toolTypeAction);

            // while a page drag is running, its release is not passed to the engine
            if (!mPageDragHandler.isWorking() || action != MotionEvent.ACTION_UP) {
                if (DBG) {
                    printTrace(event);
                }
                Native_onTouch(nativeCanvas, event, event.getToolType(0));
            }

            if (mIsStrokeDrawing) {
                if(mSpenHapticSound != null){
                    // The haptic feedback gets screen coordinates, so the shift is undone for the
                    // call and reapplied. Auto recognition and the touch listener then still see
                    // view-relative points.
                    event.offsetLocation(mScreenStartX, mScreenStartY);
                    mSpenHapticSound.onTouchHaptic(event, toolTypeAction);
                    event.offsetLocation(-mScreenStartX, -mScreenStartY);
                }
                onTouchAutoRecognition(event, toolTypeAction);
            }

            engineEndTime = SystemClock.uptimeMillis();
            if (mTouchListener != null && mTouchListener.onTouch(mView, event)) {
                postTouchEndTime = SystemClock.uptimeMillis();
                // The measured time feeds the lateness threshold of the next ACTION_DOWN and the
                // next hover enter. It is recorded whether or not the listener consumes the event.
                mTouchProcessingTime = SystemClock.uptimeMillis() - startTime;
                Log.v("SpenInfinityInView", "Performance touch process end total = " + (SystemClock.uptimeMillis() - startTime) + " ms pretouch = " + (engineStartTime - startTime) + " ms SpenInfinityView = " + (engineEndTime - engineStartTime) + " ms posttouch = " + (postTouchEndTime - engineEndTime) + " ms action = " + action);
                return true;
            }
            postTouchEndTime = SystemClock.uptimeMillis();
            mTouchProcessingTime = SystemClock.uptimeMillis() - startTime;
            Log.v("SpenInfinityInView", "Performance touch process end total = " + (SystemClock.uptimeMillis() - startTime) + " ms pretouch = " + (engineStartTime - startTime) + " ms SpenInfinityView = " + (engineEndTime - engineStartTime) + " ms posttouch = " + (postTouchEndTime - engineEndTime) + " ms action = " + action);
        }

        return true;

    }

    private boolean onTextCueButtonDown(MotionEvent event, int toolTypeAction) {
        boolean result = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && toolTypeAction == 7) {
            RectF fingerPoint = new RectF();
            // Only right and bottom carry the point; left and top stay 0. absoluteCoordinate maps
            // the view-relative point into page coordinates using the current pan and ratio.
            fingerPoint.right = event.getX() - mScreenStartX;
            fingerPoint.bottom = event.getY() - mScreenStartY;

            SpenEngineUtil.absoluteCoordinate(fingerPoint, fingerPoint, mDeltaX, mDeltaY, mRatio);
            // finger translated point
            PointF point = new PointF(fingerPoint.right, fingerPoint.bottom);
            SpenObjectShape objectText = null;
            if(mPageDoc != null) {
                objectText = (SpenObjectShape) mPageDoc.findTopObjectAtPosition
                        (66,
                                point.x, point.y);
            }
            if (objectText != null) {
                if (mControl != null
                        && mControl instanceof SpenTextBoxInterface
                        && mControl.getObjectBase().equals(objectText)
                        && ((SpenTextBoxInterface) mControl).isEditable()) {
                    // When the touched object is already open for editing in the current control,
                    // the cue button is not handled and the touch falls through to the control.
                    return false;
                }
                // set rotate point : point , rect: center
                PointF rotatePoint = new PointF(point.x, point.y);
                float r = objectText.getRotation();
                RectF textRegionRect = new RectF();
                SpenEngineUtil.getTextRegionRect(objectText, textRegionRect);
                if (r != 0) {
                    // Rotating by 360 minus the object's rotation about the region centre undoes
                    // the rotation, so the corner test can use unrotated bounds. The point is
                    // truncated to whole units first.
                    rotatePoint = SpenControlUtil.getRotatePoint((int) rotatePoint.x,
                            (int) rotatePoint.y,
                            textRegionRect.centerX(),
                            textRegionRect.centerY(),
                            360.0f - objectText.getRotation());
                }
                // From here on the point is relative to the region's top-left corner, so the right
                // and bottom edges are width() and height().
                rotatePoint.offset(-textRegionRect.left, -textRegionRect.top);
                if (mTextMeasure == null) {
                    mTextMeasure = new SpenTextMeasure();
                }
                mTextMeasure.setObjectText(objectText);
                float contentHeight = mTextMeasure.getMinHeight();

                int minLength;
                if (mDisplayInfo.width < mDisplayInfo.height) {
                    minLength = mDisplayInfo.width;
                } else {
                    minLength = mDisplayInfo.height;
                }

                // The corner is tested only when the measured text is taller than its region, that
                // is, when the content overflows.
                if (contentHeight > textRegionRect.height()) {
                    // The corner zone measures 5 * density plus 54 * minLength / 1280 pixels on
                    // each side. With density 3 and minLength 1440 that is 15 + 60.75 = 75.75
                    // pixels in from the right and bottom edges of the text region.
                    if (rotatePoint.x > textRegionRect.width() - (5 * mDisplayInfo.density) - (54 * minLength / 1280f)
                            && rotatePoint.x <= textRegionRect.width()) {
                        if (rotatePoint.y > textRegionRect.height() - (5 * mDisplayInfo.density) - (54 * minLength / 1280f)
                                && rotatePoint.y <= textRegionRect.height()) {
                            if (objectText.getType() == 2) {
                                if (mTextChangeListener != null) {
                                    mTextChangeListener.onMoreButtonDown
                                            ((SpenObjectTextBox) objectText);
                                    result = true;
                                }
                            } else if (objectText.getType() == 7) {
                                if (mShapeChangeListener != null) {
                                    mShapeChangeListener.onTextMoreButtonDown(objectText);
                                    result = true;
                                }
                            }
                        }
                    }
                }
                // The measurer is created and released on every hit, so no measurer outlives this
                // call. A failed finalize is only logged.
                try {
                    mTextMeasure.finalize();
                } catch (Throwable throwable) {
                    Log.d("SpenInfinityInView", "text measure finalize fail");
                }
                mTextMeasure = null;
            }
        }
        return result;
    }

    @Override
    public void setAutoRecognition(boolean set) {
        mbAutoRecogniztion = set;
    }

    @Override
    public void stopAnimation() {
        if (mAutoRecognizer != null && mIsMorphing) {
            mAutoRecognizer.stop();
        }
    }

    @Override
    public void doAutoRecognition() {
        if(mAutoRecognizer != null) {
            mAutoRecognizer.doRecognition();
        }
    }

    private boolean mIsControlSelect = false;

    private boolean onTouchControl(MotionEvent event, int toolTypeAction) {
        boolean result = false;
        int action = event.getActionMasked();
        mIsTouchPre = false;

	    if (toolTypeAction == 7) {
		    mIsTouchPre = true;
	    }

        if (action == MotionEvent.ACTION_DOWN ||
                action == SpenEngineUtil.ACTION_PEN_DOWN) {
            mIsControlSelect = false;
        }
        // Controls with style 3, or with touch disabled, let the event continue to the engine.
        if (mControl != null && mControl.isTouchEnabled() && mControl.getStyle() != 3) {
            if (mIsControlSelect) {
                if (action == MotionEvent.ACTION_UP) {
                    mIsControlSelect = false;
                }
                mControl.onTouchEvent(event);
                // The event is rewritten to a move, so the gesture detector below receives a move
                // instead of the original action.
                event.setAction(MotionEvent.ACTION_MOVE);
            } else {
                if ((action == MotionEvent.ACTION_UP ||
                        action == SpenEngineUtil.ACTION_PEN_UP)) {
                    // An up while the control is not being dragged closes it and clears the
                    // pre-touch flag set above.
                    closeControl();
                    mIsTouchPre = false;
                }
            }
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
            result = true;
        }
        return result;
    }

    private boolean onTouchLongPressSkip(MotionEvent event, int toolTypeAction ){
        boolean result = false;
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            if (toolTypeAction == 2
                    || toolTypeAction == 8) {
                // The path is recorded in screen coordinates, because this runs before the event
                // is shifted.
                mTouchPath.reset();
                mTouchPath.moveTo(event.getX(), event.getY());
            } else if (toolTypeAction == 3
                || toolTypeAction == 4) {
                mIsEraserDrawing = true;
                mTouchPath.reset();
                mTouchPath.moveTo(event.getX(), event.getY());
            }
        } else if(mIsStrokeDrawing || mIsEraserDrawing) {
            // An up, cancel, second pointer or any pen action ends stroke and eraser tracking;
            // only plain moves extend the path.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_POINTER_DOWN ||
                    action == SpenEngineUtil.ACTION_PEN_DOWN ||
                    action == SpenEngineUtil.ACTION_PEN_UP ||
                    action == SpenEngineUtil.ACTION_PEN_MOVE) {
                mIsStrokeDrawing = false;
                mIsEraserDrawing = false;
            } else if (action == MotionEvent.ACTION_MOVE) {
                mTouchPath.lineTo(event.getX(), event.getY());
            }
        }
        return result;
    }

    private boolean onTouchRecognition(MotionEvent event, int toolTypeAction) {
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN){
            if (toolTypeAction == 8) {// auto recognition
                // A new down with tool action 8 cancels a recognition still pending from the
                // previous up, so consecutive strokes are collected as one temporary stroke set.
                if (mShapeRecognitionTimer != null) {
                    mShapeRecognitionTimer.cancel();
                    mShapeRecognitionTimer = null;
                }
                startTemporaryStroke();
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (toolTypeAction == 8){
                final TimerTask shapeRecognitionTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // This runs on the timer's thread and reads the zoom ratio, page and
                        // temporary strokes as they are when it fires, not as they were at the up.
                        if (mMorphingAnimationHandler != null) {
                            mMorphingAnimationHandler.setZoomRatio(getZoomRatio());
                            mMorphingAnimationHandler.setPageDoc(mPageDoc);
                            ArrayList<SpenObjectStroke> arrayList = getTemporaryStroke();
                            Message msg = new Message();
                            msg.obj = arrayList;
                            mMorphingAnimationHandler.sendMessage(msg);
                        }
                    }
                };
                if (mShapeRecognitionTimer == null) {
                    mShapeRecognitionTimer = new Timer();
                }
                Log.d("SpenInfinityInView", "Recognition Start Timer!!");
                // Recognition fires 600 ms after the up unless another down cancels it first. The
                // timer is kept and reused between strokes.
                mShapeRecognitionTimer.schedule(shapeRecognitionTimerTask, 600);
            }
        }
        return false;
    }

    private boolean onTouchPageDrag(MotionEvent event, int toolTypeAction) {
        // Page drag applies only to tool action 1, and only when the zoomed page is no wider than
        // the screen.
        if(toolTypeAction == 1 && mRatioBitmapWidth <= mScreenWidth ) {
            // If drawing cache is not completed, we don't use page dragging.
            if (mIsDrawingCachePageDocCompleted == false) {
                return false;
            }

            // The drag handler's screen, canvas and neighbouring pages are refreshed on every
            // down, so it never uses a size or page from an earlier gesture.
            if (event.getAction() == MotionEvent.ACTION_DOWN && mPageDragHandler != null) {
                mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY,
                        mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
            }

            // A drag needs at least one neighbouring page; with neither set, touches pass through
            // unchanged.
            if((mPrevPageDoc != null || mNextPageDoc != null) != false) {
                if (mPageDragHandler != null) {
                    PointF pan = getPan();
                    if (pan != null) {
                        mPageDragHandler.onTouch(event, pan.y);
                    }
                }
            }
        }

        return false;
    }

    private int mPrevHoverButtonState = 0;

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        boolean result = false;

        if (event == null) { return true; }

        if (nativeCanvas == 0) { return true; }

        // Hovering during a page drag finishes the drag unless the stylus is mapped to tool action
        // 1.
        if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
            if (Native_getToolTypeAction(nativeCanvas, MotionEvent.TOOL_TYPE_STYLUS) != 1) {
                mPageDragHandler.finish(true);
            }
        }

        MotionEvent tmpEvent = MotionEvent.obtain(event);
        if(tmpEvent != null) {
            if (mTextMeasure != null) {
                try {
                    mTextMeasure.finalize();
                } catch (Throwable throwable) {
                    Log.d("SpenInfinityInView", "text measure finalize fail");
                    throwable.printStackTrace();
                }
                mTextMeasure = null;
            }
            tmpEvent.recycle();
        }

        int stylusButton = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                MotionEvent.BUTTON_STYLUS_PRIMARY :
                MotionEvent.BUTTON_SECONDARY;
        int buttonState = event.getButtonState();
        // The pointer icon is replaced only when the button state changes. With the stylus button
        // held it uses tool action 6, otherwise tool action 2.
        if(buttonState != mPrevHoverButtonState){
            if(buttonState == stylusButton) {
                setHoverPointer(getToolTypeAction(6));
            } else {
                setHoverPointer(getToolTypeAction(2));
            }
        }
        mPrevHoverButtonState = buttonState;

        if(mIsToolTip) {
            if(mHoverPointer != null) {
                mHoverPointer.onHoverEvent(event);
                if(event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    if(mControl != null && mControl.getObjectList() != null) {
                        if(mPageDoc != null &&
                                mPageDoc.isObjectContained((SpenObjectBase) mControl.getObjectList().get(0))) {
                            mControl.onCanvasHoverEnter();
                        }
                    }
                }
            }
        }

        int action = event.getAction();
        if(action == MotionEvent.ACTION_HOVER_ENTER) {
            // A hover enter arriving more than 100 ms plus the last touch processing time late
            // skips the hover stream until the next enter. Other hover events reuse whatever
            // mIsSkipTouch the last touch down or hover enter left.
            long timeDiff = SystemClock.uptimeMillis() - event.getEventTime();
            mIsSkipTouch = timeDiff > 100 + mTouchProcessingTime;
            if (mIsSkipTouch){
                long eventTime = event.getEventTime();
                long downTime = event.getDownTime();
                long systemTime = SystemClock.uptimeMillis();

                Log.d("SpenInfinityInView", "skiptouch hover action = "+ action +" eventTime = "+ eventTime + " downTime = " + downTime + " systemTime = " +  systemTime + " diffTime = " + timeDiff);
            }
        }
        if(mIsSkipTouch)
        {
            return true;
        }
        Native_onHover(nativeCanvas, event, event.getToolType(0) );

        // Hover reaches smart scale only when no control is open.
        if (mControl == null) {
            if (mSmartScaleGestureDetector != null) {
                mSmartScaleGestureDetector.onHoverEvent(event);
            }
        }

        if(mHoverListener != null){
            result = mHoverListener.onHover(mView, event);
            if (result == true) { return true; }
        }

        return true;
    }

}
