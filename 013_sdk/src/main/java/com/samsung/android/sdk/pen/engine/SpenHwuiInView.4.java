package com.samsung.android.sdk.pen.engine;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.textspan.SpenHyperTextSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;
import com.samsung.android.sdk.pen.util.SpenControlUtil;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import java.util.ArrayList;

class SpenHwuiInView implements SpenInViewHWUIInterface, ComponentCallbacks2,
        Application.ActivityLifecycleCallbacks {

    /**
     * This is true only on "eng" builds; it enables per-event trace printing in onTouchEvent.
     */
    private final static boolean DBG = "eng".equals(android.os.Build.TYPE);

    private long nativeCanvas;
    private int mScreenStartX = 0, mScreenStartY = 0;

    private android.content.Context mContext = null;
    private SpenPageDoc mPageDoc = null;
    private boolean mMagicPenEnabled = true;
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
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
    /**
     * -1 means no hover timer is running.
     */
    private long mHoverEnterTime = -1;
    private int mScreenOrientation;
    private SpenHyperTextSpan mHoverSpan = null;
    private SpenTextMeasure mTextMeasure = null;
    private boolean mIsSkipTouch = true;
    private long mTouchProcessingTime = 0;

    private float mDeltaX = 0;
    private float mDeltaY = 0;
    private float mRatio = 1;
    private float mMaxDeltaX = 0;
    private float mMaxDeltaY = 0;
    private SpenNotePad mNotePad;
    private android.view.View mView = null;
    private android.view.ViewGroup mParentLayout = null;
    private SpenStrokeFrame mStrokeFrame;
    private DisplayInfo mDisplayInfo = null;
    private SpenHapticSound mSpenHapticSound;
    private SpenMorphingAnimationHandler mMorphingAnimationHandler = null;
    private boolean mbAutoRecogniztion = false;
    private SpenAutoRecognizer mAutoRecognizer = null;
    private boolean mIsMorphing = false;
    private SpenGLImageAnimation mImageAnimation;
    private SpenZoomAnimation mSpenZoomAnimation;

    /**
     * This tracks stylus hover over hyperlink spans in text boxes and shows a link preview after a
     * 300 ms dwell. It returns true while a link hover is handled.
     */
    private boolean onHoverHyperText(android.view.MotionEvent event) {
        // Checking object
        if(event == null || nativeCanvas == 0 || mPageDoc == null
                || !mPageDoc.isValid() || mView == null
                || mHoverPointer == null || mParentLayout == null) {
            return false;
        }

        final int action = event.getActionMasked();
        // Hover exit clears state before the preview setting is checked, so turning previews off
        // cannot leave stale hover state.
        if (action == android.view.MotionEvent.ACTION_HOVER_EXIT) {
            resetVariableForHoverHyperText();
            return  false;
        }

        if (!SpenEngineUtil.isLinkPreviewEnabled(mContext, event.getToolType(0))) {
            return false;
        }

        // Checking gesture
        if (action == android.view.MotionEvent.ACTION_HOVER_MOVE) {

            // Find object
            event.offsetLocation(-mScreenStartX, -mScreenStartY);

            // The point is carried in right/bottom of a rect anchored at the origin so
            // absoluteCoordinate converts it into page space along with the pan and zoom.
            android.graphics.RectF tempRect = new android.graphics.RectF(0, 0, event.getX(), event.getY());
            SpenEngineUtil.absoluteCoordinate(tempRect, tempRect, mDeltaX, mDeltaY, mRatio);
            android.graphics.PointF point = new android.graphics.PointF(tempRect.right, tempRect.bottom);

            SpenObjectTextBox objectText = null;
            if(mPageDoc != null) {
                objectText = (SpenObjectTextBox) mPageDoc.findTopObjectAtPosition(2, point.x, point.y);
            }

            if (objectText == null || !objectText.isSelectable() || !objectText.isVisible()) {
                resetVariableForHoverHyperText();
                return  false;
            }

            // Text in a box currently open for editing gets no preview.
            if (mControl != null && mControl instanceof SpenTextBoxInterface &&
                    mControl.getObjectBase().equals(objectText) &&
                    ((SpenTextBoxInterface)mControl).isEditable()) {
                resetVariableForHoverHyperText();
                return  false;
            }

            if (objectText.getText() == null){
                resetVariableForHoverHyperText();
                return  false;
            }

            final int textLength = objectText.getText().length();
            if (textLength <= 0) {
                resetVariableForHoverHyperText();
                return false;
            }
            
            PointF inPoint = new PointF(point.x, point.y);
            float rotate = objectText.getRotation();
            RectF drawRect = objectText.getDrawnRect();
            RectF objectRect = objectText.getRect();

            //Rotate
            if (rotate != 0) {
                // This undoes the box rotation by turning the point through (360 - rotation)
                // degrees about the drawn rect's centre, so it can be tested against unrotated
                // character rects; for rotation 90, rad is 1.5 pi.
                double rad = (((float)(360) - rotate) / 180.0) *  Math.PI;
                double cosq = Math.cos(rad);
                double sinq = Math.sin(rad);
                double sx = inPoint.x - drawRect.centerX();
                double sy = inPoint.y - drawRect.centerY();
                inPoint.x = (float) (sx * cosq - sy * sinq) + drawRect.centerX();
                inPoint.y = (float) (sx * sinq + sy * cosq) + drawRect.centerY();
            }

            // Character rects from SpenTextMeasure are relative to the object's top-left, so the
            // point is moved into that frame.
            inPoint.offset(-objectRect.left, -objectRect.top);

            int hoverIndex = -1;
            if (mTextMeasure == null) {
                mTextMeasure = new SpenTextMeasure();
            }

            mTextMeasure.setObjectText(objectText);
            // The first character rect containing the point wins; characters without a rect are
            // skipped, and hoverIndex stays -1 if none match.
            for (int i = 0; i < textLength; i++) {
                RectF textRect = mTextMeasure.getTextRect(i);
                if (textRect == null) {
                    continue;
                }

                if (textRect.contains(inPoint.x, inPoint.y)) {
                    hoverIndex = i;
                    break;
                }
            }

            if (hoverIndex < 0 || hoverIndex >= textLength) {
                resetVariableForHoverHyperText();
                return  false;
            }

            ArrayList<SpenTextSpanBase> spans = objectText.findTextSpan(hoverIndex, hoverIndex);
            if (spans == null){
                resetVariableForHoverHyperText();
                return  false;
            }

            SpenHyperTextSpan span = null;
            for (int i = 0; i < spans.size(); i++) {
                SpenTextSpanBase tmpSpan = spans.get(i);
                if (tmpSpan == null) {
                    continue;
                }

                if (tmpSpan instanceof  SpenHyperTextSpan) {
                    // Only hypertext spans of type 3 get a preview; other spans at this index are
                    // ignored.
                    if (((SpenHyperTextSpan)tmpSpan).getHyperTextType() == 3) {
                        span = (SpenHyperTextSpan)tmpSpan;
                        break;
                    }
                }
            }

            if (span == null) {
                resetVariableForHoverHyperText();
                return  false;
            }

            int startPos = span.getStart();
            // Both ends are clamped to [0, textLength] so substring stays inside the text even if
            // the span runs past it.
            startPos = (startPos> 0)? startPos: 0;

            int endPos = span.getEnd();
            endPos = (endPos> textLength)? textLength: endPos;

            String url = objectText.getText().substring(startPos, endPos);
            if (url == null || url.length() <= 0) {
                resetVariableForHoverHyperText();
                return  false;
            }

            // If is same span, do not run hoving.
            if (mHoverSpan != null &&
                    startPos == mHoverSpan.getStart() &&
                    endPos == mHoverSpan.getEnd()) {
                return false;
            }


            // Hover runs in two steps: the first move on a new span starts the timer and shows the
            // "more" icon; a move more than 300 ms later shows the preview and clears the timer.
            if(mHoverEnterTime > 0) {
                long elipse = System.currentTimeMillis() - mHoverEnterTime;
                if(elipse > 300) {
                    if (mHoverSpan != null) {
                        // A preview already on screen is dismissed before the new one is shown.
                        SpenEngineUtil.dismissHermes(mContext);
                    }

                    mHoverEnterTime = -1;
                    mHoverSpan = span;

                    RectF urlRect = mTextMeasure.getTextRect(hoverIndex);
                    if (urlRect == null) {
                        resetVariableForHoverHyperText();
                        return  false;
                    }

                    // This reverses the lookup: object-relative, then page, then view coordinates
                    // via relativeCoordinate, then shifted by the screen start.
                    urlRect.offset(objectRect.left, objectRect.top);

                    SpenEngineUtil.relativeCoordinate(urlRect, urlRect, mDeltaX, mDeltaY, mRatio);
                    SpenEngineUtil.relativeCoordinate(objectRect, objectRect, mDeltaX, mDeltaY, mRatio);

                    urlRect.offset(mScreenStartX, mScreenStartY);
                    objectRect.offset(mScreenStartX, mScreenStartY);

                    // If text is rotated, rotate text region rect.
                    if (rotate != 0) {
                        Matrix m = new Matrix();
                        m.reset();
                        // It rotates about the object's centre in view coordinates, so the anchor
                        // follows the drawn orientation of the text.
                        m.setRotate(rotate, objectRect.centerX(), objectRect.centerY());
                        m.mapRect(urlRect);
                    }

                    Rect boundsRect = new Rect();
                    mView.getGlobalVisibleRect(boundsRect);
                    urlRect.offset(boundsRect.left, boundsRect.top);
                    RectF screenRect = new RectF(0, 0, mDisplayInfo.width, mDisplayInfo.height);
                    // In landscape the display width and height are swapped, so the clip rect
                    // matches the rotated screen.
                    if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                            mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        screenRect = new RectF(0, 0, mDisplayInfo.height, mDisplayInfo.width);
                    }
                    urlRect.intersect(screenRect);
                    // The anchor is narrowed to a 1 px strip at the pointer's raw x, keeping the
                    // line's vertical extent.
                    urlRect.left= (int)event.getRawX();
                    urlRect.right= urlRect.left + 1;

                    Rect rawRect = new Rect((int)urlRect.left, (int)urlRect.top,
                            (int)urlRect.right, (int)urlRect.bottom);
                    SpenEngineUtil.showHermes(mContext, url,rawRect);
                }
            } else {
                mHoverEnterTime = System.currentTimeMillis();
                if (mHoverPointer != null) {
                    mHoverPointer.setSpenIconMore(true);
                }
            }
            return true;
        }
        return false;
    }

    //if there is any change about pagedoc after delete, we have to fit the control
    //or make closecontrol otherwise.
    private void fitControlToObject() {
        if (mControl != null) {
            // Only the control's first object decides whether the control is refitted or closed.
            if (mPageDoc.isObjectContained(mControl.getObjectList().get(0))) {
                mControl.fit();
                mControl.invalidate();
            } else {
                closeControl();
            }

        }
    }

    private void updateNotepad() {
        if (mNotePad != null && mNotePad.isEnabled()) {
            mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
            mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
            mNotePad.checkBox();
            mNotePad.updateLayout();
            mNotePad.updatePad();
        }
    }

    /**
     * Only what == 1 starts an animation; other codes are ignored, and exceptions are logged, not
     * thrown.
     */
    private void onNotifyImageAnimation(int what, int l, int t, int r, int b) {
        Log.d("SpenHwuiInView", "onNotifyImageAnimation=" + what + " left=" + l + " top=" + t + " right=" + r + " bottom=" + b);
        Rect rect = new Rect(l,t,r,b);
        try {
            switch(what) {
                case 1:
                    mImageAnimation.startAnimation(rect);
                    break;
            }
        } catch (Exception e) {
            Log.d("SpenHwuiInView", "onNotifyImageAnimation=" + e.getMessage());
        }
    }

    @Override
    public synchronized void update() {
        if (nativeCanvas == 0) {
            return;
        }

        // The bitmap is recreated from the current page before the native update.
        createBitmap(mPageDoc);

        Native_update(nativeCanvas);

        if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            // Enabled when the background is fully opaque (alpha byte 255) or has an image;
            // 0xFF123456 gives 255, 0x80FFFFFF gives 128. The non-short-circuit | always calls
            // hasBackgroundImage. Since the flag starts true, the first callback can only report
            // false.
            boolean enable = ((mPageDoc.getBackgroundColor() >> 24) & 0xff) == 255 |
                    mPageDoc.hasBackgroundImage();
            if (enable != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(enable);
                mMagicPenEnabled = enable;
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

        if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            boolean enable = ((mPageDoc.getBackgroundColor() >> 24) & 0xff) == 255 |
                    mPageDoc.hasBackgroundImage();
            if (enable != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(enable);
                mMagicPenEnabled = enable;
            }
        }
    }

    @Override
    public void updateScreen() {
        if (nativeCanvas == 0) {
            return;
        }
        // Screen updates are dropped while replay state is not 0.
        if (getReplayState() != 0) {
            return;
        }
        Log.d("SpenHwuiInView", "updateScreen");
        Native_updateScreen(nativeCanvas);
    }

    @Override
    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (nativeCanvas == 0) {
            return;
        }
        // An empty array is rejected just like null.
        if (userDataList == null || userDataList.length == 0) {
            android.util.Log.e("SpenHwuiInView",
                    "The parameter 'userDataList' cannot be null.");
            return;
        }

        // Only undo cancels an in-progress stroke frame; redo does not.
        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }
        createBitmap(mPageDoc);
        if (!Native_updateUndo(
                nativeCanvas, userDataList,
                userDataList.length)) {
            // A native failure becomes an unchecked exception, so the control fit and notepad
            // update are skipped.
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
            android.util.Log.e("SpenHwuiInView",
                    "The parameter 'userDataList' cannot be null.");
            return;
        }
        createBitmap(mPageDoc);
        if (!Native_updateRedo(
                nativeCanvas, userDataList,
                userDataList.length)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        fitControlToObject();
        updateNotepad();

    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        int action;
        long eventTime = 0;
        long downTime = 0;
        long systemTime = 0;
        long diffTime = 0;

        if (event == null || nativeCanvas == 0 || mContext == null) {
            return true;
        }

        // While a zoom animation runs, only the gesture detector sees the event, in view-relative
        // coordinates; everything else is swallowed.
        if (mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking()) {
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
            return true;
        }

        // An enabled notepad consumes every touch.
        if (mNotePad != null && mNotePad.isEnabled()) {
            return true;
        }
        int penButton;
        // BUTTON_STYLUS_PRIMARY exists only from API 23; older levels report the pen button as
        // BUTTON_SECONDARY.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            penButton = MotionEvent.BUTTON_SECONDARY;
        } else  {
            penButton = MotionEvent.BUTTON_STYLUS_PRIMARY;
        }

        action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            diffTime = android.os.SystemClock.uptimeMillis() - event.getDownTime();
            // Whatever this assigns is always overwritten by the check below, so only running
            // animations or morphing decide the skip; diffTime is kept only for the log line.
            mIsSkipTouch = diffTime > (600 + mTouchProcessingTime);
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
                eventTime = event.getEventTime();
                downTime = event.getDownTime();
                systemTime = android.os.SystemClock.uptimeMillis();
                android.util.Log.v("SpenHwuiInView", "skiptouch action = " + action + " eventTime = " + eventTime + " downTime = " + downTime + " systemTime = "+ systemTime+" diffTime = " + diffTime + " mTouchProcessingTime = " + mTouchProcessingTime);
            }
            mTouchProcessingTime = 0;
        } else if (event.getButtonState() == penButton){
            mIsSkipTouch = false;
        }

        int toolTypeAction = Native_getToolTypeAction(nativeCanvas, event.getToolType(0));

        // textcue Button down event
        if(onTextCueButtonDown(event, toolTypeAction)) {
            return true;
        }

        if(onTouchControl(event, toolTypeAction)) {
            return true;
        }

        if (mIsSkipTouch) {
            return true;
        }

        onTouchLongPressSkip(event, toolTypeAction);

        onTouchPageDrag(event, toolTypeAction);

        // The offsets must stay paired: detectors and the pre-touch listener see view-relative
        // coordinates, haptics sees raw ones (restored below), and native and post-touch see
        // view-relative again.
        event.offsetLocation(-mScreenStartX, -mScreenStartY);
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.onTouchEvent(event);
        }

        if (mScroll != null) {
            mScroll.onTouch(event);
        }
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        long starttime= android.os.SystemClock.uptimeMillis();
        long posttouch= starttime;
        long engine= starttime;
        long pretouch= starttime;
        android.util.Log.v("SpenHwuiInView", "Performance touch process start");
        if (mPreTouchListener != null && mPreTouchListener.onTouch(mView, event) ) {
            android.util.Log.v("SpenHwuiInView", "Performance pretouch listener has consumed action = " + action);
            return true;
        } else {
            pretouch= android.os.SystemClock.uptimeMillis();
        }
        event.offsetLocation(mScreenStartX, mScreenStartY);

        if(mSpenHapticSound != null &&
                mSpenHapticSound.onTouchHaptic(event, toolTypeAction)) {
            return true;
        }

        event.offsetLocation(-mScreenStartX, -mScreenStartY);

        // Clear the tooltip hover pointer when drawing starts
        if(action == MotionEvent.ACTION_DOWN && mIsToolTip &&
                (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS ||
                        event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE)) {
            if(toolTypeAction == 2 ||
                    toolTypeAction == 8) {
                mHoverPointer.setPointerDrawable(null);
                android.util.Log.d("SpenHwuiInView", "onTouchEvent - tooltip hoverPointer null");
            }
        }

        onTouchRecognition(event, toolTypeAction);

        // While the page drag handler is working, ACTION_UP is kept from the native canvas; other
        // actions still pass.
        if (!mPageDragHandler.isWorking() || action != MotionEvent.ACTION_UP) {
            if (DBG) {
                printTrace(event);
            }

            Native_onTouch(nativeCanvas, event, event.getToolType(0));
        }

        onTouchAutoRecognition(event, toolTypeAction);

        engine= android.os.SystemClock.uptimeMillis();
        // Every path returns true, whether or not the listener consumes the event.
        if (mTouchListener != null && mTouchListener.onTouch(mView, event)) {
            posttouch= android.os.SystemClock.uptimeMillis();
            // This measures from the start of processing and feeds the skip threshold checked at
            // the next ACTION_DOWN.
            mTouchProcessingTime = android.os.SystemClock.uptimeMillis() - starttime;
            android.util.Log.v("SpenHwuiInView", "Performance touch process end total = " +  (android.os.SystemClock.uptimeMillis()-starttime) + " ms pretouch = " + (pretouch-starttime) + " ms spenview = " + (engine-pretouch) + " ms posttouch = " + (posttouch-engine) + " ms action = " + action);
            return true;
        } else {
            posttouch= android.os.SystemClock.uptimeMillis();
            mTouchProcessingTime = android.os.SystemClock.uptimeMillis() - starttime;
            android.util.Log.v("SpenHwuiInView", "Performance touch process end total = " +  (android.os.SystemClock.uptimeMillis()-starttime) + " ms pretouch = " + (pretouch-starttime) + " ms spenview = " + (engine-pretouch) + " ms posttouch = " + (posttouch-engine) + " ms action = " + action);
        }
        return true;
    }

    /**
     * It reports whether an ACTION_DOWN with tool action 7 landed on the text "more" button of a
     * text box or shape.
     */
    private boolean onTextCueButtonDown(MotionEvent event, int toolTypeAction) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        if (toolTypeAction != 7) {
            return false;
        }

        // The event has not been offset yet at this point, so the screen start is subtracted by
        // hand before converting to page coordinates.
        android.graphics.RectF tempRect = new android.graphics.RectF(
                0, 0, event.getX() - mScreenStartX, event.getY() - mScreenStartY);
        SpenEngineUtil.absoluteCoordinate(tempRect, tempRect, mDeltaX, mDeltaY, mRatio);

        android.graphics.PointF point = new android.graphics.PointF(tempRect.right, tempRect.bottom);
        SpenObjectShape objectText = null;

        if (mPageDoc != null) {
            objectText = (SpenObjectShape) mPageDoc.findTopObjectAtPosition(
                    66, point.x, point.y);
        }

        if (objectText == null){
            return false;
        }

        if (mControl != null && mControl instanceof SpenTextBoxInterface &&
                mControl.getObjectBase().equals(objectText) &&
                ((SpenTextBoxInterface)mControl).isEditable()) {
            return false;
        }

        PointF inPoint = new PointF(point.x, point.y);
        float rotate = objectText.getRotation();
        RectF objectRect = new RectF();
        SpenEngineUtil.getTextRegionRect(objectText, objectRect);

        //Rotate
        if (rotate != 0) {
            inPoint = SpenControlUtil.getRotatePoint((int)inPoint.x, (int)inPoint.y,
                                    objectRect.centerX(), objectRect.centerY(), (float)360 - objectText.getRotation());
        }

        inPoint.offset(-objectRect.left, -objectRect.top);

        if (mTextMeasure == null) {
            mTextMeasure = new SpenTextMeasure();
        }

        mTextMeasure.setObjectText(objectText);
        float height = mTextMeasure.getMinHeight();

        // The cue zone is a square at the bottom-right corner, 5*density + 54*baseRate/1280 px
        // wide; with density 3 and a 1440 px short side that is 15 + 60.75 = 75.75 px.
        int baseRate = (mDisplayInfo.width < mDisplayInfo.height) ? mDisplayInfo.width : mDisplayInfo.height;

        boolean isTouchCue = false;
        // check touch on the text more button
        if ( height > objectRect.height() &&
                inPoint.x > objectRect.width()  - 5 * mDisplayInfo.density - 54 * baseRate / 1280f && inPoint.x <= objectRect.width() &&
                inPoint.y > objectRect.height() - 5 * mDisplayInfo.density - 54 * baseRate / 1280f && inPoint.y <= objectRect.height()) {

            // Type 2 goes to the text listener, type 7 to the shape listener; a cue counts only if
            // the matching listener is set.
            if (objectText.getType() == 2) {
                if (mTextChangeListener != null) {
                    mTextChangeListener.onMoreButtonDown((SpenObjectTextBox) objectText);
                    isTouchCue = true;
                }
            } else if (objectText.getType() == 7) {
                if (mShapeChangeListener != null) {
                    mShapeChangeListener.onTextMoreButtonDown(objectText);
                    isTouchCue = true;
                }
            }
        }
        // The measure is released after every call, so onHoverHyperText creates a new one next
        // time.
        try {
            mTextMeasure.finalize();
        } catch (Throwable e) {
            android.util.Log.d("SpenHwuiInView", "text measure finalize fail");
        }
        mTextMeasure = null;

        return isTouchCue;
    }

    @Override
    public void setAutoRecognition(boolean isSet) {
        mbAutoRecogniztion = isSet;
    }

    @Override
    public void stopAnimation() {
        // A stop is requested only while morphing is in progress.
        if (mAutoRecognizer != null && mIsMorphing ) {
            mAutoRecognizer.stop();
        }
    }

    @Override
    public void doAutoRecognition() {
        if (mAutoRecognizer != null) {
            mAutoRecognizer.doRecognition();
        }
    }
}
