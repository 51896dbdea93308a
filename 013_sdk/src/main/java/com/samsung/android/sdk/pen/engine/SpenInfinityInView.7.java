package com.samsung.android.sdk.pen.engine;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import java.util.ArrayList;
import java.util.List;

class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {

    private long nativeCanvas;
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private Context mContext = null;
    private SpenPageDoc mPageDoc = null;
    private SpenStrokeFrameListener mThisStrokeFrameListener = null;
    private SpenStrokeFrameListener mUpdateStrokeFrameListener = null;
    private SpenControlBase mControl;
    private SpenActionLink mActionLink;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenScrollBar mScroll = null;
    private boolean mDottedLineEnable = false;
    private boolean mIsHyperText = false;
    private boolean mIsControlSelect = false;
    private SpenNotePad mNotePad;
    private View mView = null;
    private ViewGroup mParentLayout = null;
    private SpenStrokeFrame mStrokeFrame;
    private int mStrokeFrameType = 1;
    private boolean mIsEraserDrawing = false;
    private boolean mIsTemporaryStroking = false;

    @Override
    public void changeStrokeFrame(SpenObjectContainer container) {
        if (mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }

        if (container == null) {
            throw new IllegalArgumentException("container is null");
        }

        // Toggle which of the two frame objects is visible
        if (container.getObject(0).isVisible()) {
            container.getObject(0).setVisibility(false);
            container.getObject(1).setVisibility(true);
        } else {
            container.getObject(1).setVisibility(false);
            container.getObject(0).setVisibility(true);
        }

        update();
    }

    @Override
    public void takeStrokeFrame(Activity activity, ViewGroup viewGroup,
                                List<SpenObjectStroke> stroke, SpenStrokeFrameListener listener) {
        if (mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }

        if (activity == null || viewGroup == null || stroke == null || listener == null) {
            throw new IllegalArgumentException("Arguments is null."
                    + " activity = " + activity
                    + " viewgroup = " + viewGroup
                    + " stroke = " + stroke
                    + " listener = " + listener);
        }

        // When the camera is locked, the listener gets cancel code 33 with a new empty container.
        // When the camera is busy, it gets the same code with null. Listeners must handle both.
        if (!SpenEngineUtil.checkMDMCameraLock(mContext)) {
            listener.onCanceled(33, new SpenObjectContainer());
            return;
        }

        if(SpenEngineUtil.isCameraInUse()){
            listener.onCanceled(33, null);
            return;
        }

        // An active zoom pad makes this return without calling the listener, so the caller gets no
        // callback at all.
        if (mNotePad != null && mNotePad.isEnabled()) {
            return;
        }

        SpenObjectContainer oc = new SpenObjectContainer();
        oc.appendObject(new SpenObjectImage());

        // Each stroke leaves the page and moves into the inner container, after the image at index
        // 0. The page only changes once every cancel check above has passed.
        for (SpenObjectStroke s : stroke) {
            mPageDoc.removeObject(s);
            oc.appendObject(s);
        }

       update();

        SpenObjectContainer bc = new SpenObjectContainer();
        bc.appendObject(new SpenObjectImage());

        // Layout the rest of the class relies on: index 0 holds the strokes, index 1 holds the
        // second image container. The outer container starts hidden and cannot rotate, and it is
        // tagged with STROKE_FRAME so it can be recognised later.
        SpenObjectContainer c = new SpenObjectContainer();
        c.setRotatable(false);
        c.setVisibility(false);
        c.appendObject(oc);
        c.appendObject(bc);
        c.setExtraDataInt("STROKE_FRAME", 1);

        // This is kept as the caller's listener. The frame itself is given
        // mThisStrokeFrameListener.
        mUpdateStrokeFrameListener = listener;

        Bitmap bgBitmap = null;
        // The list must hold at least one stroke, since only the first stroke's pen name is
        // checked. An empty list gets past the loop above and then throws
        // IndexOutOfBoundsException here. A background bitmap is captured only for the MagicPen
        // case; otherwise null is passed on.
        if (stroke.get(0).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
            try {
                // The bitmap matches the canvas bitmap size so the native call can fill it with
                // the current background.
                bgBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Log.e("SpenInfinityInView", "Out of memory error");
                return;
            }

            if (bgBitmap != null) {
                Native_getBackgroundBitmap(nativeCanvas, bgBitmap);
            }
        }

        mStrokeFrame = new SpenStrokeFrame();
        // The capture happens after update(), so the moved strokes are already gone from the page
        // when the view is captured.
        mStrokeFrame.take(activity, captureCurrentView(true), bgBitmap, mPageDoc.getWidth(), mPageDoc.getHeight(), mStrokeFrameType, c,
                mThisStrokeFrameListener, getPan(), getZoomRatio(), getFrameStartPosition(), viewGroup);
    }

    @Override
    public void retakeStrokeFrame(Activity activity, ViewGroup viewGroup,
                                  SpenObjectContainer strokeFrameContainer, SpenStrokeFrameListener listener) {
        if (mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }

        if (activity == null || viewGroup == null || strokeFrameContainer == null || listener == null) {
            throw new IllegalArgumentException("Arguments is null."
                    + " activity = " + activity
                    + " viewgroup = " + viewGroup
                    + " stroke = " + strokeFrameContainer
                    + " listener = " + listener);
        }

        // Unlike take, both cancel paths here hand the caller's container back with code 34.
        if (!SpenEngineUtil.checkMDMCameraLock(mContext)) {
            listener.onCanceled(34, strokeFrameContainer);
            return;
        }

        if(SpenEngineUtil.isCameraInUse()){
            listener.onCanceled(34, strokeFrameContainer);
            return;
        }

        if (mNotePad != null && mNotePad.isEnabled()) {
            return;
        }

        // Hide the container so it is left out of the captured view
        strokeFrameContainer.setVisibility(false);
        update();

        // Disable touch on the control while the frame is retaken
        if(mControl != null) {
            mControl.setTouchEnabled(false);
        }

        Bitmap bgBitmap = null;
        // Object 0 is the stroke container built by takeStrokeFrame. Non-stroke objects are
        // skipped, and the loop stops at the first stroke, so only that stroke's pen decides
        // whether a background bitmap is taken.
        SpenObjectContainer originalContainer = (SpenObjectContainer) strokeFrameContainer.getObject(0);
        for(SpenObjectBase o:originalContainer.getObjectList()) {
            if(o.getType() != 1) {
                continue;
            }
            if(((SpenObjectStroke)o).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                try {
                    bgBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    Log.e("SpenInfinityInView", "Out of memory error");
                    return;
                }

                if (bgBitmap != null) {
                    Native_getBackgroundBitmap(nativeCanvas, bgBitmap);
                }
            }
            break;
        }

        mStrokeFrame = new SpenStrokeFrame();
        mStrokeFrame.retake(activity, captureCurrentView(true),
                bgBitmap,
                mPageDoc.getWidth(), mPageDoc.getHeight(),
                mStrokeFrameType, strokeFrameContainer,
                mThisStrokeFrameListener, getPan(), getZoomRatio(), getFrameStartPosition(), viewGroup);

        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the UI thread. Touch comes back 30 ms after retake has been
        // started.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Restore touch on the control
                if(mControl != null) {
                    mControl.setTouchEnabled(true);
                }
            }
        }, 30);
    }

    /** @hide */
    @Override
    public void setSmartScaleEnabled(boolean enable, Rect region, int lockingRange,
                                     int lockingTime, float lockingSize) {
        if (nativeCanvas == 0) {
            return;
        }

        // A null region is rejected only when a native canvas exists. Without a canvas the call
        // returns quietly.
        if (region == null) {
            SpenError.ThrowUncheckedException(7, " region instance must not be null");
        }

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableSmartScale(enable, region, lockingRange, lockingTime, lockingSize);
        }
    }

    /**  @hide */
    @Override
    public boolean isSmartScaleEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }

        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isSmartScaleEnabled();
        }

        return false;
    }

    /**  @hide */
    @Override
    public void setHorizontalSmartScrollEnabled(boolean enable, Rect leftRegion, Rect rightRegion,
                                                int minVelocty, int velocity) {
        if (nativeCanvas == 0) {
            return;
        }

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableHorizontalSmartScroll(enable, leftRegion, rightRegion, minVelocty, velocity);
        }
    }

    /**  @hide */
    @Override
    public boolean isHorizontalSmartScrollEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }

        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled();
        }

        return false;
    }

    /**  @hide */
    @Override
    public void setVerticalSmartScrollEnabled(boolean enable, Rect upRegion, Rect downRegion,
                                              int minVelocity, int velocity) {
        if (nativeCanvas == 0) {
            return;
        }

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableVerticalSmartScroll(enable, upRegion, downRegion, minVelocity, velocity);
        }
    }

    /**  @hide */
    @Override
    public boolean isVerticalSmartScrollEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }

        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isVerticalSmartScrollEnabled();
        }

        return false;
    }

    /** @hide */
    @Override
    public void setHyperTextViewEnabled(boolean enable) {
        if (nativeCanvas == 0) {
            return;
        }

        // The flag changes only while a native canvas exists. The getter reads the field with no
        // canvas check.
        mIsHyperText = enable;
        Native_setHyperTextViewEnabled(nativeCanvas, mIsHyperText);
    }
    /** @hide */
    @Override
    public boolean isHyperTextViewEnabled() {
        return mIsHyperText;
    }

    private boolean mIsToolTip = false;

    /**
     * Sets an enable for a tool tip(Default is disable).
     *
     * @param enable Set true to enable, and set false to disable.
     *
     */
    @Override
    public void setToolTipEnabled(boolean enable) {
        Log.d("SpenInfinityInView" , "setToolTipEnabled=" + enable);
        // The flag is stored even when there is no note pad, and isToolTipEnabled reports it
        // either way.
        mIsToolTip = enable;

        if (mNotePad != null) {
            mNotePad.setToolTipEnabled(mIsToolTip);
        }
    }
    /**
     * Returns the enable status for the tool tip.
     *
     * @return true if the tool tip mode is enabled, and false if it is disabled.
     */
    @Override
    public boolean isToolTipEnabled() {
        return mIsToolTip;
    }

    @Override
    public void setView(View view) {
        mView = view;
    }

    @Override
    public void setParent(ViewGroup view) {
        if (mScroll != null) {
            // An Android view can have only one parent, so the scroll bar is added only while it
            // has none. Moving to a new parent does not detach it from the old one.
            if (mScroll.getParent() == null && view != null) {
                view.addView(mScroll);
            }
        }
        mParentLayout = view;
    }

    private boolean mDisableDoubleTapTextSelection = true;

    @Override
    public void setControl(SpenControlBase control) {
        if (nativeCanvas == 0) {
            return;
        }

        if (control == null) {
            SpenError.ThrowUncheckedException(7, " control instance must not be null");
        }

        // The old control is closed before it is replaced, and the zoom pad is stopped so the two
        // are never active together.
        if (mControl != null) {
            mControl.close();
            mControl = null;
        }

        Log.d("SpenInfinityInView", "setControl");
        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        mIsControlSelect = true;
        mControl = control;
        mControl.setListener(new BaseControlListener());
        mControl.fit();
        // The double-tap selection setting is pushed into every new text or shape control, so it
        // holds across control changes.
        if (control instanceof SpenControlTextBox) {
            ((SpenControlTextBox) control).setActionListener(new OnTextActionListener());
            //Set property mDisableDoubleTapTextSelection of new SpenControlTextBox instance
            ((SpenControlTextBox) control).setDisableDoubleTapTextSelection(mDisableDoubleTapTextSelection);
        } else if (control instanceof SpenControlShape) {
            ((SpenControlShape) control).setActionListener(new OnTextActionListener());
            //Set property mDisableDoubleTapTextSelection of new SpenControlShape instance
            ((SpenControlShape) control).setDisableDoubleTapTextSelection(mDisableDoubleTapTextSelection);
        }

        // Without a parent layout the control is still set but is never added to any view.
        if (mParentLayout != null) {
            mParentLayout.addView(mControl);
        }
    }

    @Override
    public SpenControlBase getControl() {
        if (nativeCanvas == 0) {
            return null;
        }

        return mControl;
    }

    @Override
    synchronized public void closeControl() {
        if (nativeCanvas == 0) {
            return;
        }

        // An IllegalArgumentException from close is logged and swallowed. mControl is not cleared
        // here, so getControl still returns the closed control.
        if (mControl != null) {
            try {
                mControl.close();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void setActionLink(SpenActionLink control) {
        if (nativeCanvas == 0)
            return;
        if (control == null) {
            SpenError.ThrowUncheckedException(7,
                    " control instance must not be null");
        }

        if (mActionLink != null) {
            mActionLink.close();
            mActionLink = null;
        }
        Log.d("SpenInfinityInView", "setActionLink");
        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        mIsControlSelect = true;
        mActionLink = control;
        mActionLink.setListener(new BaseControlListener());
        mActionLink.fit();
        if (mParentLayout != null) {
            mParentLayout.addView(mActionLink);
        }
    }

    synchronized public void closeActionLink() {
        if (nativeCanvas == 0)
            return;

        // mActionLink is cleared only if close returns normally. If it throws, the reference
        // stays.
        if (mActionLink != null) {
            try {
                mActionLink.close();
                mActionLink = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startReplay() {

        // The control is closed before the canvas check, so it closes even when there is no native
        // canvas.
        closeControl();

        if (nativeCanvas == 0) {
            return;
        }
        // A false result from native is turned into an unchecked exception carrying the last
        // SpenError code. The other replay methods below follow the same rule.
        if (!Native_startReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public void stopReplay() {
        if (nativeCanvas == 0) {
            return;
        }
        if (!Native_stopReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public void pauseReplay() {
        if (nativeCanvas == 0) {
            return;
        }
        if (!Native_pauseReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public void resumeReplay() {
        if (nativeCanvas == 0) {
            return;
        }
        if (!Native_resumeReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public int getReplayState() {
        if (nativeCanvas == 0) {
            return 0;
        }
        return Native_getReplayState(nativeCanvas);
    }

    @Override
    public void setReplaySpeed(int speed) {
        if (nativeCanvas == 0) {
            return;
        }
        if (!Native_setReplaySpeed(nativeCanvas, speed)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public void setReplayPosition(int position) {
        if (nativeCanvas == 0) {
            return;
        }
        if (!Native_setReplayPosition(nativeCanvas, position)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public void setDottedLineEnabled(boolean enable, int intervalHeight, int color, int thickness, float[] pathIntervals, float phase) {
        if (nativeCanvas == 0) {
            return;
        }
        // pathIntervals must not be null, because its length is read here. The flag changes only
        // after the native call returns.
        Native_setDottedLineEnabled(nativeCanvas, enable, intervalHeight, color,
                thickness, pathIntervals, pathIntervals.length, phase);
        mDottedLineEnable = enable;
    }

    @Override
    public boolean isDottedLineEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        return mDottedLineEnable;
    }

    /** @hide */
    @Override
    public void setHighlight(ArrayList<SpenHighlightInfo> highlightInfo) {
        if (nativeCanvas == 0) {
            return;
        }
        // Earlier highlights are always cleared first. Passing null therefore just clears them.
        clearHighlight();
        // The caller's list is kept by reference, and each entry is sent to native once, here.
        mHighlightInfoList = highlightInfo;
        if (mHighlightInfoList != null) {
            int listCount = mHighlightInfoList.size();
            for (int i = 0; i < listCount; i++) {
                SpenHighlightInfo infoTemp;
                infoTemp = mHighlightInfoList.get(i);
                Native_setHighLight(nativeCanvas, infoTemp.rect, infoTemp.size, infoTemp.color);
            }
        }
    }

    /** @hide */
    @Override
    public void clearHighlight() {
        if (nativeCanvas == 0) {
            return;
        }
        // Native highlights are cleared only when a list was set. This also makes repeated calls
        // cheap.
        if (mHighlightInfoList != null) {
            mHighlightInfoList = null;
            Native_clearHighLight(nativeCanvas);
        }
    }

    /** @hide */
    private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;

    /** @hide */
    @Override
    public void startTemporaryStroke() {
        if (nativeCanvas == 0) {
            return;
        }

        // The zoom pad is stopped before temporary stroking starts.
        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        mIsTemporaryStroking = true;
        Native_startTemporaryStroke(nativeCanvas);
    }

    /** @hide */
    @Override
    public void stopTemporaryStroke() {
        if (nativeCanvas == 0) {
            return;
        }
        mIsTemporaryStroking = false;
        Native_stopTemporaryStroke(nativeCanvas);

        // The note pad is refreshed once temporary stroking ends.
        updateNotepad();
    }

    /** @hide */
    @Override
    public ArrayList<SpenObjectStroke> getTemporaryStroke() {

        if (nativeCanvas == 0) {
            return null;
        }

        // Each call returns a new list filled by native code. It is null only when there is no
        // canvas.
        ArrayList<SpenObjectStroke> stroke = new ArrayList<SpenObjectStroke>();
        Native_getTemporaryStroke(nativeCanvas, stroke);

        return stroke;
    }

    /**
     * Set Scroll bar on canvas
     *
     * @param isEnabled true to enable the scroll bar, false to disable it
     */
    @Override
    public void setScrollBarEnabled(boolean isEnabled) {
        if (nativeCanvas == 0) {
            return;
        }
        if (mScroll != null) {
            mScroll.enableScroll(isEnabled);
        }
    }

    /**
     * Get scroll bar State
     *
     * @return boolean
     */
    @Override
    public boolean isScrollBarEnabled() {
        // False when there is no canvas or scroll bar, the same as a disabled bar.
        if (nativeCanvas == 0) {
            return false;
        }

        boolean ret = false;
        if (mScroll != null) {
            ret = mScroll.isScroll();
        }
        return ret;
    }

    /**
     * Set horizontal scroll bar on canvas
     *
     * @param isEnabled true to enable the horizontal scroll bar, false to disable it
     */
    @Override
    public void setHorizontalScrollBarEnabled(boolean isEnabled) {
        if (nativeCanvas == 0) {
            return;
        }
        if (mScroll != null) {
            mScroll.enableHorizontalScroll(isEnabled);
        }
    }

    /**
     * Get horizontal scroll bar State
     *
     * @return boolean
     */
    @Override
    public boolean isHorizontalScrollBarEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }

        boolean ret = false;
        if (mScroll != null) {
            ret = mScroll.isHorizontalScroll();
        }
        return ret;
    }


    /**
     *  Enables the vertical scrollbar view.
     *
     * @param isEnabled true to enable the vertical scroll bar, false to disable it
     */
    @Override
    public void setVerticalScrollBarEnabled(boolean isEnabled) {
        if (nativeCanvas == 0) {
            return;
        }
        if (mScroll != null) {
            mScroll.enableVerticalScroll(isEnabled);
        }
    }

    /**
     * Returns the vertical scrollbar enabled status.
     *
     * @return true if the vertical scrollbar enables mode is enabled, and false if it is
     * disabled.
     */
    @Override
    public boolean isVerticalScrollBarEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }

        boolean ret = false;
        if (mScroll != null) {
            ret = mScroll.isVerticalScroll();
        }
        return ret;
    }

    /**
     * Check if the current control is an editable text box.
     *
     * @return true if the control is a text box in editable state
     *
     */
    @Override
    public boolean isEditableTextBox() {
        // This does not check the native canvas. It is false for any control that is not a text
        // box or not editable.
        if (mControl != null && (mControl instanceof SpenTextBoxInterface)) {
            if (((SpenTextBoxInterface) mControl).isEditable()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public RectF getZoomPadBoxRect() {

        if (nativeCanvas == 0 || mNotePad == null) {
            return null;
        }

        return mNotePad.getStrokeBoxRectF();
    }

    @Override
    public RectF getZoomPadRect() {

        if (nativeCanvas == 0 || mNotePad == null) {
            return null;
        }

        Log.d("ZoomPad", "getZoomPadRect [" + mNotePad.getPadRectF().left + ", "
                + mNotePad.getPadRectF().top + "]");

        return mNotePad.getPadRectF();
    }

    @Override
    public boolean isZoomPadDrawing() {

        if (nativeCanvas == 0 || mNotePad == null) {
            return false;
        }

        return mNotePad.isStroking();
    }

    @Override
    public void setZoomPadBoxHeight(float height) {

        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }

        Log.d("ZoomPad", "setZoomPadBoxHeight [" + height + "]");
        mNotePad.setBoxHeight(height);
    }

    @Override
    public float getZoomPadBoxHeight() {

        // 0 stands for "no note pad or canvas", not a real box height.
        if (nativeCanvas == 0 || mNotePad == null) {
            return 0;
        }

        return mNotePad.getBoxHeight();
    }

    @Override
    public void setZoomPadBoxPosition(PointF pos) {

        if (nativeCanvas == 0 || pos == null || mNotePad == null) {
            return;
        }

        Log.d("ZoomPad", "setZoomPadBoxPosition [" + pos.x + ", " + pos.y + "]");
        mNotePad.setBoxPosition(pos.x, pos.y);
    }

    @Override
    public PointF getZoomPadBoxPosition() {

        // Returns the top-left corner of the stroke box, or null when there is no canvas or note
        // pad.
        if (nativeCanvas == 0 || mNotePad == null) {
            return null;
        }

        PointF pos = new PointF(0, 0);
        pos.x = mNotePad.getStrokeBoxRectF().left;
        pos.y = mNotePad.getStrokeBoxRectF().top;

        Log.d("ZoomPad", "getZoomPadBoxPosition [" + pos.x + ", " + pos.y + "]");

        return pos;

    }

    @Override
    public void setZoomPadPosition(PointF pos) {

        if (nativeCanvas == 0 || pos == null || mNotePad == null) {
            return;
        }

        Log.d("ZoomPad", "setZoomPadPosition [" + pos.x + ", " + pos.y + "]");

        mNotePad.setPadPosition(pos.x, pos.y);
    }

    @Override
    public PointF getZoomPadPosition() {

        // Returns the top-left corner of the pad rectangle, or null when there is no canvas or
        // note pad.
        if (nativeCanvas == 0 || mNotePad == null) {
            return null;
        }

        PointF pos = new PointF(0, 0);
        pos.x = mNotePad.getPadRectF().left;
        pos.y = mNotePad.getPadRectF().top;

        Log.d("ZoomPad", "getZoomPadPosition [" + pos.x + ", " + pos.y + "]");

        return pos;

    }

    private void resetEraserInfo(){
        if (mIsEraserDrawing) {
            mIsEraserDrawing = false;
        }
    }
}
