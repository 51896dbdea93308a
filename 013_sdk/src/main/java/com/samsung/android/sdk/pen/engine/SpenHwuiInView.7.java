package com.samsung.android.sdk.pen.engine;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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

/**
 * Drawing view that forwards its work to a native canvas handle. While nativeCanvas is 0, most
 * public methods return early, or return false, 0 or null, without touching the native side.
 */
class SpenHwuiInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {

    private long nativeCanvas; /*!< Structure for JNI bitmap */
    private int mBitmapWidth = 0; /*!< Width of device hardware bitmap */
    private int mBitmapHeight = 0; /*!< Height of device hardware bitmap */
    private int mScreenWidth = 0; /*!< Width of screen */
    private int mScreenHeight = 0; /*!< Height of screen */
    private int mScreenStartX = 0; /*!< Start value (Upper left of screen) of screen's X position  */
    private int mScreenStartY = 0; /*!< Start value (Upper left of screen) of screen's y position  */
    private int mRatioBitmapWidth = 0; /*!< Width of hardware bitmap to fit in same resolution of displayed screen. */

    private int mRtoBmpItstScrWidth = 0; /*!< Width of hardware bitmap and screen intersected area. */
    /**
     * Height of the hardware bitmap and screen intersected area, paired with mRtoBmpItstScrWidth
     * when the page drag handler is set up.
     */
    private int mRtoBmpItstScrHeight = 0;

    private Context mContext = null; /*!< Context to access resource */
    private SpenPageDoc mPageDoc = null; /*!< Current page document to service to user */
    private SpenPageDoc mPrevPageDoc = null; /*!< Previous page document added by setPageDocDrag. */
    private SpenPageDoc mNextPageDoc = null; /** Next page document added by setPageDocDrag. */

    private SpenStrokeFrameListener mThisStrokeFrameListener = null;
    private SpenStrokeFrameListener mUpdateStrokeFrameListener = null;
    private SpenPageDragListener mPageDragListener = null;

    private SpenControlBase mControl;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private boolean mIsControlSelect;

    private SpenScrollBar mScroll = null;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenNotePad mNotePad;

    private View mView = null;
    private ViewGroup mParentLayout = null;
    private SpenStrokeFrame mStrokeFrame;

    private int mStrokeFrameType = 1;
    private boolean mInitDragShadowBitmap = true;
    private boolean mDisableDoubleTapTextSelection = true;
    private boolean mIsTemporaryStroking = false;

    /**
     * The page-by-button overload refuses to start a drag while this is false. It is set true at
     * once when there are no neighbour pages to cache.
     */
    private boolean mIsDrawingCachePageDocCompleted = false;

    @Override
    public boolean setPageDocDrag(SpenPageDoc prevPageDoc, SpenPageDoc pageDoc, SpenPageDoc nextPageDoc, boolean onMultiThread) {
        Log.w("SpenHwuiInView", "page drag : onMultiThread = " + onMultiThread);
        // Replay is stopped first, before the new page is set.
        if (getReplayState() != 0) { stopReplay(); }

        // A failed setPageDoc returns before the neighbour references or the drag cache change.
        if (!setPageDoc(pageDoc, true)) { return false; }

        if (mPageDragListener == null) {
            Log.e("SpenHwuiInView", "page drag: mPageDragListener is null");
            return false;
        }
        // Bitmaps for the neighbours are created before they are stored and handed to the native
        // side.
        createBitmap(prevPageDoc, nextPageDoc);
        mPrevPageDoc = prevPageDoc;
        mNextPageDoc = nextPageDoc;
        /** Stop all the other effects */
        if (mIsTemporaryStroking) { stopTemporaryStroke(); }
        if(mStrokeFrame != null) { cancelStrokeFrame(); }
        if(mNotePad != null && mNotePad.isEnabled()) { stopZoomPad(); }
        /** Start PageDoc drag */
        if (prevPageDoc == null && nextPageDoc == null) {
            mIsDrawingCachePageDocCompleted = true;
        } else {
            mIsDrawingCachePageDocCompleted = false;
            if (onMultiThread) {
                // On the multi-thread path the native cache call runs off the calling thread and
                // this method returns true before it finishes. A failure there is only logged.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Native_setPageDocDrag(nativeCanvas, prevPageDoc, nextPageDoc);
                        } catch (Exception e) {
                            Log.e("SpenHwuiInView", "page drag: Native_setPageDocDrag failed", e);
                        }
                        return null;
                    }
                }.execute();
            } else {
                Native_setPageDocDrag(nativeCanvas, prevPageDoc, nextPageDoc);
            }
        }
        return true;
    }

    /**
     * Runs once: mInitDragShadowBitmap is cleared only after the shadow reaches the native side. A
     * missing drawable or an out of memory error leaves it set, so a later call tries again.
     */
    private void createShadowDragBitmap() {
        if(nativeCanvas != 0 && mInitDragShadowBitmap) {
            final Drawable d = getResourceDrawable("snote_pageturn_shadow");
            if(d == null) { return; }
            final int width = d.getIntrinsicWidth();
            final int height = d.getIntrinsicHeight();
            Bitmap shadowBitmap;
            try {
                shadowBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Log.e("SpenHwuiInView", "Out of memory error");
                return;
            }
            final Canvas c = new Canvas(shadowBitmap);
            d.setBounds(0, 0, width, height);
            d.draw(c);
            final ArrayList<Object> params = new ArrayList<Object>();
            params.add(shadowBitmap);
            Native_command(nativeCanvas, 12, params, params.size());
            // The bitmap is recycled right after the native command returns, so the native side
            // cannot keep using these Java pixels.
            shadowBitmap.recycle();
            shadowBitmap = null;
            mInitDragShadowBitmap = false;
        }
    }

    @Override
    public boolean setPageDocDrag(SpenPageDoc pageDoc, final int direction) {
        if(nativeCanvas == 0) { return false; }

        if (mPageDoc == null) {
            Log.e("SpenHwuiInView", "page drag: mPageDoc is null");
            return false;
        }
        if (mPageDragListener == null) {
            Log.e("SpenHwuiInView", "page drag: mPageDragListener is null");
            return false;
        }
        // The checks run in this order, so a drag is refused before any effect is stopped.
        if(!mIsDrawingCachePageDocCompleted) {
            Log.i("SpenHwuiInView", "page drag: drawing cache pagedoc is not completed");
            return false;
        }
        if (mPageDragHandler == null) { return false; }
        if(mPageDragHandler.isForceWorking()){
            Log.i("SpenHwuiInView", "page drag: previous animation is not completed");
            return false;
        }
        if (mIsTemporaryStroking) { stopTemporaryStroke(); }
        if(mStrokeFrame != null) { cancelStrokeFrame(); }
        if (mNotePad != null && mNotePad.isEnabled()) { stopZoomPad(); }
        if (getReplayState() != 0) { stopReplay(); }

        // A null pageDoc moves to an existing neighbour. A non-null pageDoc is inserted as the new
        // neighbour. Direction 0 is left and 1 is right.
        if (pageDoc == null) {

            Log.d("SpenHwuiInView", "page drag: move page by button "
                    + "direction = " + ((direction == 0) ? "left" : (direction == 1) ? "right" : "none")
                    + ", bigger than screen? " + (mRatioBitmapWidth > mScreenWidth));

            // When the scaled bitmap fits the screen width, the turn is animated by the drag
            // handler. When it is wider, the pages are swapped at once and the listener gets
            // onRelease then onFinish with no animation. For example, with width 1080 on a 1080
            // screen the animated path runs; with 1200 it does not.
            if (mRatioBitmapWidth <= mScreenWidth) {
                /** Set entire canvas */
                mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
                if(direction == 1 && mNextPageDoc != null) {
                    mPageDragHandler.startAnimator(direction);
                } else if(direction == 0 && mPrevPageDoc != null) {
                    mPageDragHandler.startAnimator(direction);
                } else {
                    return false;
                }
            } else {
                if (direction == 1 && mNextPageDoc != null) {
                    // Moving right: current becomes previous, next becomes current, and no page is
                    // cached past it.
                    setPageDocDrag(mPageDoc, mNextPageDoc, null, true);
                    Log.d("SpenHwuiInView", "page drag: onRelease & onFinish right");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                } else if (direction == 0 && mPrevPageDoc != null){
                    // Moving left: previous becomes current and current becomes next.
                    setPageDocDrag(null, mPrevPageDoc, mPageDoc, true);
                    Log.d("SpenHwuiInView", "page drag: onRelease & onFinish left");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                } else {
                    return false;
                }
            }
            return true;
        } else {

            Log.d("SpenHwuiInView", "page drag: add page by button "
                    + "direction = " + ((direction == 0) ? "left" : (direction == 1) ? "right" : "none")
                    + ", bigger than screen? " + (mRatioBitmapWidth > mScreenWidth));

            // Direction 2 cannot place a new page on either side.
            if(direction == 2) {
                return false;
            }

            if (mRatioBitmapWidth <= mScreenWidth) {
                /** next page doc setting */
                if (direction == 1) {
                    mNextPageDoc = pageDoc;
                } else if (direction == 0){
                    mPrevPageDoc = pageDoc;
                }
                createBitmap(mPrevPageDoc, mNextPageDoc);
                // Unlike the three-page overload, this cache call always runs on the calling
                // thread.
                Native_setPageDocDrag(nativeCanvas, mPrevPageDoc, mNextPageDoc);
                /** Set entire canvas */
                mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
                mPageDragHandler.startAnimator(direction);
            } else {
                if (direction == 1) {
                    // The new page becomes current between the old current page and the old next
                    // page. On the left, it sits between the old previous page and the old current
                    // page. A left insert with no previous page changes nothing, but the method
                    // still returns true.
                    setPageDocDrag(mPageDoc, pageDoc, mNextPageDoc, true);
                    Log.d("SpenHwuiInView", "page drag: onRelease & onFinish right");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                } else if (direction == 0 && mPrevPageDoc != null){
                    setPageDocDrag(mPrevPageDoc, pageDoc, mPageDoc, true);
                    Log.d("SpenHwuiInView", "page drag: onRelease & onFinish left");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                }
            }
            return true;
        }
    }

    @Override
    public boolean cancelPageDrag() {
        if (mPageDragHandler != null) {
            // Returns true only when a drag was running and has been ended through finish(true).
            if (mPageDragHandler.isWorking() == true) {
                /** Canceled */
                Log.d("SpenHwuiInView", "page drag: cancelPageDrag");
                mPageDragHandler.finish(true);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Cancel stroke frame mode.
     */
    @Override
    public void cancelStrokeFrame() {
        if(mStrokeFrame != null) {
            final SpenObjectContainer oc = mStrokeFrame.cancel();

            if(oc != null) {
                // Only a container tagged 2 has its visibility restored here; take() tags new
                // containers 1.
                if(oc.getExtraDataInt("STROKE_FRAME") == 2) {
                    oc.setVisibility(true);
                    update();
                }
            }
            mStrokeFrame = null;
        }
    }

    @Override
    public void takeStrokeFrame(Activity activity, ViewGroup viewGroup, List<SpenObjectStroke> strokes, final SpenStrokeFrameListener listener) {
        if(mPageDoc == null || mPageDoc.isValid() == false) {
            SpenError.ThrowUncheckedException(8,
                    "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }

        if (activity == null || viewGroup == null || strokes == null || listener == null) {
            throw new IllegalArgumentException("Arguments is null. activity = " + activity + " viewgroup = " + viewGroup + " stroke = " + strokes + " listener = " + listener);
        }

        if(!SpenEngineUtil.checkMDMCameraLock(mContext)) {
            // A camera lock passes a new empty container with code 33, while a camera in use
            // passes null, so listeners must handle both. The retake path uses 34 and passes the
            // caller's container.
            listener.onCanceled(33, new SpenObjectContainer());
            return;
        }

        if (SpenEngineUtil.isCameraInUse() == true) {
            listener.onCanceled(33, null);
            return;
        }

        // With the zoom pad on, the call ends with no listener callback.
        if(mNotePad != null && mNotePad.isEnabled()){ return; }

        // Child layout relied on by changeStrokeFrame and retakeStrokeFrame: index 0 is this
        // container, starting with an empty image followed by the strokes, and index 1 is the
        // background image container.
        final SpenObjectContainer originalContainer = new SpenObjectContainer();
        originalContainer.appendObject(new SpenObjectImage());

        for (SpenObjectStroke strokeObject : strokes) {
            // Strokes move from the page into the container, and update() redraws the page without
            // them.
            mPageDoc.removeObject(strokeObject);
            originalContainer.appendObject(strokeObject);
        }
        update();
        final SpenObjectContainer bgImageContainer = new SpenObjectContainer();
        bgImageContainer.appendObject(new SpenObjectImage());

        final SpenObjectContainer oc = new SpenObjectContainer();
        oc.setRotatable(false);
        oc.setVisibility(false);
        oc.appendObject(originalContainer);
        oc.appendObject(bgImageContainer);
        oc.setExtraDataInt("STROKE_FRAME", 1);
        // The caller's listener is kept here, while the frame itself is given
        // mThisStrokeFrameListener.
        mUpdateStrokeFrameListener = listener;
        Bitmap bMagicPen = null;

        // Only the first stroke decides whether the background is captured, so an empty list
        // throws IndexOutOfBoundsException here.
        if(strokes.get(0).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
            try {
                // Sized to the hardware bitmap at 4 bytes per pixel, so 1080 x 1920 takes about
                // 8.3 MB.
                bMagicPen = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Log.e("SpenHwuiInView", "Out of memory error");
                return;
            }
            if(bMagicPen != null) { Native_getBackgroundBitmap(nativeCanvas, bMagicPen); }
        }

        mStrokeFrame = new SpenStrokeFrame();
        mStrokeFrame.take(activity, captureCurrentView(true), bMagicPen, mPageDoc.getWidth(), mPageDoc.getHeight(),
                mStrokeFrameType, oc, mThisStrokeFrameListener, getPan(), getZoomRatio(), getFrameStartPosition(), viewGroup);
    }

    @Override
    public void retakeStrokeFrame(Activity activity, ViewGroup viewGroup, SpenObjectContainer strokeFrameContainer,
                                  final SpenStrokeFrameListener listener) {
        if(mPageDoc == null || mPageDoc.isValid() == false) {
            SpenError.ThrowUncheckedException(8,
                    "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }

        if (activity == null || viewGroup == null || strokeFrameContainer == null || listener == null) {
            throw new IllegalArgumentException("Arguments is null. activity = " + activity + " viewgroup = " + viewGroup + " stroke = " + strokeFrameContainer + " listener = " + listener);
        }

        if (!SpenEngineUtil.checkMDMCameraLock(mContext)) {
            listener.onCanceled(34, strokeFrameContainer);
            return;
        }

        if (SpenEngineUtil.isCameraInUse() == true) {
            listener.onCanceled(34, strokeFrameContainer);
            return;
        }

        if(mNotePad != null && mNotePad.isEnabled()){ return; }

        // The frame container is hidden while it is retaken.
        strokeFrameContainer.setVisibility(false);
        update();
        // Control touch is off during the retake and turned back on 30 ms later. new Handler()
        // binds to the calling thread's Looper, so this must run on a thread that has one.
        if(mControl != null) { mControl.setTouchEnabled(false); }
        Bitmap bMagicPen = null;
        final SpenObjectContainer originalContainer = (SpenObjectContainer) strokeFrameContainer.getObject(0);

        // Only the first stroke decides whether the background bitmap is needed
        for (SpenObjectBase object : originalContainer.getObjectList()) {
            if(object.getType() == 1) {
                if(((SpenObjectStroke)object).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                    try {
                        bMagicPen = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        Log.e("SpenHwuiInView", "Out of memory error");
                        return;
                    }
                    if(bMagicPen != null) { Native_getBackgroundBitmap(nativeCanvas, bMagicPen); }
                }
                break;
            }
        }

        mStrokeFrame = new SpenStrokeFrame();
        mStrokeFrame.retake(activity, captureCurrentView(true), bMagicPen, mPageDoc.getWidth(), mPageDoc.getHeight(),
                mStrokeFrameType, strokeFrameContainer, mThisStrokeFrameListener, getPan(), getZoomRatio(), getFrameStartPosition(), viewGroup);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mControl != null) { mControl.setTouchEnabled(true); }
            }
        }, 30);
    }

    @Override
    public void changeStrokeFrame(SpenObjectContainer oc) {
        if(mPageDoc == null || mPageDoc.isValid() == false) {
            SpenError.ThrowUncheckedException(8,
                    "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }

        if(oc == null) { throw new IllegalArgumentException("container is null"); }
        // Exactly one of the first two children is visible after the call, so the container needs
        // at least two children.
        if(oc.getObject(0).isVisible()) {
            oc.getObject(0).setVisibility(false);
            oc.getObject(1).setVisibility(true);
        } else {
            oc.getObject(1).setVisibility(false);
            oc.getObject(0).setVisibility(true);
        }
        update();
    }

    @Override
    public void setSmartScaleEnabled(boolean enable, Rect ignoreArea, int gestureType, int responseTimeInMilliSecond, float speedThreshold) {
        if(nativeCanvas == 0) { return; }
        if(ignoreArea == null) {
            // A null area throws only when a native canvas exists; otherwise the call is ignored.
            SpenError.ThrowUncheckedException(7, " region instance must not be null");
        }
        if(mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableSmartScale(enable, ignoreArea, gestureType, responseTimeInMilliSecond, speedThreshold);
        }
    }

    @Override
    public boolean isSmartScaleEnabled() {
        if(nativeCanvas == 0) { return false; }
        if(mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isSmartScaleEnabled();
        }
        return false;
    }

    @Override
    public void setHorizontalSmartScrollEnabled(boolean enable, Rect ignoreAreaLeft, Rect ignoreAreaRight, int triggerDirection, int responseTimeInMilliSecond) {
        if(nativeCanvas == 0) { return; }
        if(mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableHorizontalSmartScroll(enable, ignoreAreaLeft, ignoreAreaRight, triggerDirection, responseTimeInMilliSecond);
        }
    }

    @Override
    public boolean isHorizontalSmartScrollEnabled() {
        if(nativeCanvas == 0) { return false; }
        if(mSmartScaleGestureDetector != null){
            return mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled();
        }
        return false;
    }

    @Override
    public void setVerticalSmartScrollEnabled(boolean enable, Rect ignoreAreaTop, Rect ignoreAreaBottom, int triggerDirection, int responseTimeInMilliSecond) {
        if(nativeCanvas == 0) { return; }
        if(mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableVerticalSmartScroll(enable, ignoreAreaTop, ignoreAreaBottom, triggerDirection, responseTimeInMilliSecond);
        }
    }

    @Override
    public boolean isVerticalSmartScrollEnabled() {
        if(nativeCanvas == 0) { return false; }
        if(mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isVerticalSmartScrollEnabled();
        }
        return false;
    }

    private boolean mIsHyperText = false;

    @Override
    public void setHyperTextViewEnabled(boolean enable) {
        if(nativeCanvas == 0) { return; }
        // The flag changes only when a native canvas exists, and the getter returns this cached
        // value.
        mIsHyperText = enable;
        Native_setHyperTextViewEnabled(nativeCanvas, mIsHyperText);
    }

    @Override
    public boolean isHyperTextViewEnabled() {
        return mIsHyperText;
    }

    private boolean mIsToolTip = false;

    @Override
    public void setToolTipEnabled(boolean enable) {
        Log.d("SpenHwuiInView", "setToolTipEnabled=" + enable);
        // The flag is kept even without a note pad, so the getter reports the request.
        mIsToolTip = enable;
        if(mNotePad != null) {
            mNotePad.setToolTipEnabled(enable);
        }
    }

    @Override
    public boolean isToolTipEnabled() {
        return mIsToolTip;
    }

    @Override
    public void setView(View view) {
        mView = view;
    }

    @Override
    public void setParent(ViewGroup layout) {
        if(mScroll != null) {
            // The scroll bar is added only when it has no parent, since adding a view that already
            // has one throws IllegalStateException.
            if(mScroll.getParent() == null && layout != null){
                layout.addView(mScroll);
            }
        }
        mParentLayout = layout;
    }

    @Override
    public void setControl(SpenControlBase control) {
        if(nativeCanvas == 0) { return; }
        if(control == null) {
            SpenError.ThrowUncheckedException(7, " control instance must not be null");
        }
        // Any previous control is closed and dropped before the new one is installed.
        if(mControl != null){
            mControl.close();
            mControl = null;
        }

        Log.d("SpenHwuiInView", "setControl");

        if(mNotePad != null && mNotePad.isEnabled()) { stopZoomPad(); }

        mIsControlSelect = true;
        mControl = control;
        mControl.setListener(new BaseControlListener());
        mControl.fit();
        if(control instanceof SpenControlTextBox){
            ((SpenControlTextBox)control).setActionListener(new OnTextActionListener());
            ((SpenControlTextBox)control).setDisableDoubleTapTextSelection(mDisableDoubleTapTextSelection);
        } else if(control instanceof SpenControlShape) {
            ((SpenControlShape)control).setActionListener(new OnTextActionListener());
            ((SpenControlShape)control).setDisableDoubleTapTextSelection(mDisableDoubleTapTextSelection);
        }

        // Without a parent layout the control is set up but never added to a view hierarchy.
        if(mParentLayout != null) {mParentLayout.addView(mControl);}
    }

    @Override
    public SpenControlBase getControl() {
        if(nativeCanvas == 0) { return null; }
        return mControl;
    }

    @Override
    public synchronized void closeControl() {
        if(nativeCanvas == 0) { return; }
        if(mControl != null){
            try {
                mControl.close();
            }catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startReplay() {
        // The selection control is closed before replay begins, even when there is no native
        // canvas.
        closeControl();
        if(nativeCanvas == 0) { return; }
        // A false native result is rethrown with the error code from SpenError.getError().
        if(!Native_startReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public void stopReplay() {
        if(nativeCanvas == 0) { return; }
        if(!Native_stopReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public void pauseReplay() {
        if(nativeCanvas == 0) { return; }
        if(!Native_pauseReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public void resumeReplay() {
        if(nativeCanvas == 0) { return; }
        if(!Native_resumeReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public int getReplayState() {
        // 0 means no replay; page drag stops replay whenever the state is not 0.
        if(nativeCanvas == 0) { return 0; }
        return Native_getReplayState(nativeCanvas);
    }
}
