package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.textspan.SpenHyperTextSpan;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenTextureInfo;
import com.samsung.android.sdk.pen.util.SpenToolTip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class SpenHwuiInView implements SpenInViewHWUIInterface,
        ComponentCallbacks2, Application.ActivityLifecycleCallbacks {


    /*
     * Developers can't access this variable. Don't modify this code.
     */
    private long nativeCanvas;

    /**
     * Native functor handle; 0 means none exists or it has already been finalized.
     */
    private long mNativeHwuiFunctor = 0;

    private Context mContext = null;
    private Resources mSdkResources = null;
    private SpenControlBase mControl;

    private SpenPageDoc mPageDoc = null;

    private View mView = null;
    /**
     * Set when GL resources were released by onTrimMemory() and cleared once they are restored on
     * resume.
     */
    private boolean mIsMemoryTrimed = false;
    private ViewGroup mParentLayout = null;

    /**
     * Thread compared in onUpdateCanvas() to choose between invalidate() and postInvalidate().
     */
    private long mThreadId = 0;

    private Paint mBlackPaint = null;
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    /**
     * Last laid-out size, used by onLayout() to skip layouts whose size is unchanged.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;

    private boolean mDottedLineEnable = false;

    private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;

    private ContextMenu mContextMenu = null;
    private SpenControlListener mControlListener = null;
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
    private SpenEraserChangeListener mEraserChangeListener = null;
    private SpenRemoverChangeListener mRemoverChangeListener = null;
    private SpenColorPickerListener mColorPickerListener = null;
    private SpenDrawListener mPreDrawListener = null;
    private SpenDrawListener mPostDrawListener = null;
    private SpenFlickListener mFlickListener = null;
    private SpenHoverListener mHoverListener = null;
    private SpenPageEffectListener mPageEffectListener = null;
    private SpenHyperTextListener mHyperTextListener = null;
    private SpenLongPressListener mLongPressListener = null;
    private SpenPenChangeListener mPenChangeListener = null;
    private SpenReplayListener mReplayListener = null;
    private SpenLayeredReplayListener mLayeredReplayListener = null;
    private SpenPenDetachmentListener mPenDetachmentListener = null;
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenSelectionChangeListener mSelectionChangeListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;
    private SpenStrokeFrameListener mThisStrokeFrameListener = null;
    private SpenStrokeFrameListener mUpdateStrokeFrameListener = null;
    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private SpenZoomListener mZoomListener = null;
    private SpenZoomPadListener mZoomPadListener = null;
    private SpenImageAnimationListener mImageAnimationListener = null;
    private SpenZoomAnimationListener mZoomAnimationListener = null;
    private OrientationEventListener mOrientationListener = null;
    private SpenSettingTextInfo mTextSettingInfo = null;
    ArrayList<SpenObjectBase> mSelectObjectList = null;
    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenScrollBar mScroll = null;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenToolTip mToolTip = null;
    private int mScreenOrientation;
    private SpenHyperTextSpan mHoverSpan = null;
    private float mDeltaX = 0.0F;
    private float mDeltaY = 0.0F;
    private float mRatio = 1.0F;
    private SpenNotePad mNotePad;
    private Toast mRemoverToastMessage = null;
    private SpenHapticSound mSpenHapticSound;
    private SpenMorphingAnimationHandler mMorphingAnimationHandler = null;
    private SpenAutoRecognizer mAutoRecognizer = null;
    private SpenGLImageAnimation mImageAnimation;
    private SpenZoomAnimation mSpenZoomAnimation;
    private SpenSettingPenInfo mPenInfo;

    /**
     * Also nulled in close(), so any code that uses it afterwards must expect null.
     */
    private Handler mSetPageDocHandler = new SetPageDocHandler(this);

    @Override
    public boolean isActionLinkEnabled() {
        return false;
    }

    @Override
    public boolean setActionLinkEnabled(boolean enable) {
        return false;
    }

    @Override
    public void setActionLinkListener(SpenActionLinkListener listener) {
    }

    public static class StretchInfo {
        public boolean isStretch;
        public int stretchWidth;
        public int stretchHeight;
    }

    private DetachReceiver mDetachReceiver = null;

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void close() {
        Log.d("SpenHwuiInView", " close()");

        // close() nulls mContext at its end, so a second call returns here and is a no-op.
        if (mContext == null) {
            return;
        }

        if (mContext != null && mDetachReceiver != null) {
            mContext.unregisterReceiver(mDetachReceiver);
            mDetachReceiver = null;
        }
        if (mActivity != null) {
            mActivity.unregisterComponentCallbacks(this);
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }

        // The control is closed before the listeners and page docs below are cleared.
        closeControl();

        // Replay is stopped only while the native canvas is still alive. After
        // finalizeOnHwuiThread() the handle is 0 and no native call may be made.
        if (nativeCanvas != 0 && getReplayState() != 0) {
            stopReplay();
        }

        if (mUpdateHandler != null) {
            mUpdateHandler.removeCallbacks(null);
            mUpdateHandler = null;
        }

        if (mSelectObjectList != null) {
            if (!mSelectObjectList.isEmpty()) {
                mSelectObjectList.clear();
            }
            mSelectObjectList = null;
        }

        if (mToolTip != null) {
            mToolTip.close();
            mToolTip = null;
        }
        if (mScroll != null) {
            if (mScroll.getParent() != null && mParentLayout != null) {
                mParentLayout.removeView(mScroll);
            }
            mScroll.close();
            mScroll = null;
        }

        mHoverPointer = null;

        if (mPageDragHandler != null) {
            mPageDragHandler.close();
            mPageDragHandler = null;
        }

        if (mGestureDetector != null) {
            mGestureDetector.setOnDoubleTapListener(null);
            mGestureDetector = null;
        }
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.close();
            mSmartScaleGestureDetector = null;
        }

        if (mRemoverToastMessage != null) {
            mRemoverToastMessage.cancel();
            mRemoverToastMessage = null;
        }

        if (mImageAnimation != null) {
            mImageAnimation.close();
            mImageAnimation = null;
        }

        if (mSpenZoomAnimation != null) {
            mSpenZoomAnimation.close();
            mSpenZoomAnimation = null;
        }

        if (mMorphingAnimationHandler != null) {
            mMorphingAnimationHandler.close();
            mMorphingAnimationHandler = null;
        }

        mPenInfo = null;
        mBlackPaint = null;
        mTextSettingInfo = null;
        if (mHighlightInfoList != null) {
            mHighlightInfoList = null;
        }

        mControlListener = null;
        mEraserChangeListener = null;
        mRemoverChangeListener = null;
        mColorPickerListener = null;
        mPreDrawListener = null;
        mPostDrawListener = null;
        mFlickListener = null;
        mHoverListener = null;
        mPageEffectListener = null;
        mHyperTextListener = null;
        mLongPressListener = null;
        mPenChangeListener = null;
        mReplayListener = null;
        mLayeredReplayListener = null;
        mPenDetachmentListener = null;
        mTextChangeListener = null;
        mSelectionChangeListener = null;
        mShapeChangeListener = null;
        mThisStrokeFrameListener = null;
        mUpdateStrokeFrameListener = null;
        mTouchListener = null;
        mPreTouchListener = null;
        mZoomListener = null;
        mZoomPadListener = null;
        mImageAnimationListener = null;
        mZoomAnimationListener = null;
        mBackgroundColorChangeListener = null;
        if (mSetPageDocHandler != null) {
            mSetPageDocHandler.removeCallbacks(null);
            mSetPageDocHandler = null;
        }
        // The zoom pad is stopped before the note pad is closed, since stopZoomPad() runs while
        // mNotePad is still set.
        if (mNotePad != null) {
            stopZoomPad();
            mNotePad.close();
            mNotePad = null;
        }

        mContext = null;
        mSdkResources = null;
        mControl = null;
        mContextMenu = null;
        mPageDoc = null;
        mPrevPageDoc = null;
        mNextPageDoc = null;
        mParentLayout = null;
        if (mSpenHapticSound != null) {
            mSpenHapticSound.close();
            mSpenHapticSound = null;
        }
        mHoverSpan = null;

        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }

        if (mAutoRecognizer != null) {
            mAutoRecognizer.close();
            mAutoRecognizer = null;
        }

        // Native teardown runs when both close() and detach from the window have happened. If the
        // view is already detached, finish here; otherwise onDetachedFromWindow() finishes it,
        // because mView is null by then.
        if (mView != null) {
            if (!mView.isAttachedToWindow()) {
                // onDetachFromWindow() has not been called.
                finalizeOnHwuiThread();
            }
            mView = null;
        }
    }

    @Override
    public void setMaxHeight(int maxHeight) {
    }

    @Override
    public int getMaxHeight() {
        return 0;
    }

    private Activity mActivity = null;

    /**
     * Releases the native canvas and the HWUI functor together. Both handles must be non-zero.
     * Zeroing them afterwards makes later calls, and every method that checks nativeCanvas, return
     * early.
     */
    private void finalizeOnHwuiThread() {
        Log.d("SpenHwuiInView", "finalizeOnHwuiThread() - Start");

        if (nativeCanvas == 0 || mNativeHwuiFunctor == 0) {
            return;
        }
        Native_finalizeOnHwuiThread(nativeCanvas, mNativeHwuiFunctor);
        nativeCanvas = 0;
        mNativeHwuiFunctor = 0;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Log.d("SpenHwuiInView", "onWindowFocusChanged() - Start");

        // Pen sound is registered only while the window has focus and is released when focus is
        // lost.
        if (hasWindowFocus) {
            Log.d("SpenHwuiInView", "onWindowFocusChanged() - hasWindowFocus : true");
            if (mSpenHapticSound != null) {
                mSpenHapticSound.registerPensoundSolution();
            }
        } else {
            Log.d("SpenHwuiInView", "onWindowFocusChanged() - hasWindowFocus : false");
            if (mSpenHapticSound != null) {
                mSpenHapticSound.unregisterPensoundSolution();
            }
        }

        Log.d("SpenHwuiInView", "onWindowFocusChanged() - End");
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    private int mScreenStartX = 0;

    private int mScreenStartY = 0;

    /**
     * Synchronized so the cached screen size and the native screen size are updated as one step. A
     * zero-sized layout or an unchanged size returns without touching native state.
     */
    @SuppressLint("DrawAllocation")
    @Override
    public synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (nativeCanvas == 0) {
            return;
        }

        int width = right - left;
        int height = bottom - top;

        if ((width == 0) || (height == 0)) {
            return;
        }

        if ((width == mScreenWidth) && (height == mScreenHeight)) {
            return;
        }

        Log.d("SpenHwuiInView", "onLayout(" + changed + ", " + left + ", " + top
                + ", " + right + ", " + bottom + ")");

        mScreenWidth = width;
        mScreenHeight = height;

        if (mContext != null) {
            mScreenOrientation = SpenEngineUtil.getScreenOrientation(mContext);
        }

        if (mScroll != null) {
            mScroll.setScreenSize(width, height);
        }

        // A page drag in progress is finished before the new screen size reaches native code.
        if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
            mPageDragHandler.finish(true);
        }

        // Native code is told last, after the scroll bar and drag handler have taken the new size.
        Native_setScreenSize(nativeCanvas, width, height);
    }

    /**
     * Rebuilds the native layer bitmaps for pageDoc. It skips the work when the size is unchanged,
     * the doc reports no layer change, and the current mPageDoc has the same layer count. A zero
     * width or height is reported through SpenError before any native call.
     */
    private void createBitmap(SpenPageDoc pageDoc) {
        if (nativeCanvas == 0 || pageDoc == null || pageDoc.isValid() == false) {
            return;
        }

        int previousWidth = mBitmapWidth;
        int previousHeight = mBitmapHeight;

        mBitmapWidth = pageDoc.getWidth();
        mBitmapHeight = pageDoc.getHeight();

        if (mBitmapWidth == 0) {
            SpenError.ThrowUncheckedException(6, "The width of pageDoc is 0");
            return;
        }
        if (mBitmapHeight == 0) {
            SpenError.ThrowUncheckedException(6, "The height of pageDoc is 0");
            return;
        }

        if ((previousWidth == mBitmapWidth && previousHeight == mBitmapHeight)
                && pageDoc.isLayerChanged() == false
                && mPageDoc != null && (mPageDoc.getLayerCount() == pageDoc.getLayerCount())) {
            return;
        }
        Log.d("SpenHwuiInView", "createBitmap Width=" + mBitmapWidth
                + " Height=" + mBitmapHeight
                + " IsLayerChanged=" + pageDoc.isLayerChanged());

        Native_setBitmapSize(nativeCanvas, mBitmapWidth, mBitmapHeight);

        Log.d("SpenHwuiInView", "Added Layer Count=" + pageDoc.getLayerCount());

        // All existing layer bitmaps are dropped first, then one bitmap of the page size is added
        // per layer. A doc with 2 layers at 1000x1400 ends with exactly 2 bitmaps of 1000x1400.
        Native_removeCanvasBitmap(nativeCanvas);
        for (int i = 0; i < pageDoc.getLayerCount(); i++) {
            int layerId = pageDoc.getLayerIdByIndex(i);
            Native_setCanvasBitmap(nativeCanvas, layerId, mBitmapWidth, mBitmapHeight);
        }

        // The zoom state is recomputed because the bitmap size may have changed.
        deltaZoomSizeChanged();

    }

    private SpenPageDoc mPrevPageDoc = null;

    private SpenPageDoc mNextPageDoc = null;

    /**
     * Prepares the bitmaps for the neighbouring pages. A null doc leaves that side's bitmaps
     * untouched. Bitmaps are rebuilt only when there is no cached doc, or the width, height or
     * layer count differs from the cached mPrevPageDoc or mNextPageDoc.
     */
    private void createBitmap(SpenPageDoc prevPageDoc,
                              SpenPageDoc nextPageDoc) {
        if (nativeCanvas == 0) {
            return;
        }

        int count = 0;
        int width = 0;
        int height = 0;

        if (prevPageDoc != null) {
            width = prevPageDoc.getWidth();
            height = prevPageDoc.getHeight();
            count = prevPageDoc.getLayerCount();

            if (mPrevPageDoc == null
                    || mPrevPageDoc.getWidth() != width
                    || mPrevPageDoc.getHeight() != height
                    || mPrevPageDoc.getLayerCount() != count) {
                Native_removePrevCanvasBitmap(nativeCanvas);
                for (int i = 0; i < count; i++) {
                    int layerId = prevPageDoc.getLayerIdByIndex(i);
                    Native_setPrevCanvasBitmap(nativeCanvas, layerId, width, height);
                }
            }
        }

        if (nextPageDoc != null) {
            width = nextPageDoc.getWidth();
            height = nextPageDoc.getHeight();
            count = nextPageDoc.getLayerCount();

            if (mNextPageDoc == null
                    || mNextPageDoc.getWidth() != width
                    || mNextPageDoc.getHeight() != height
                    || mNextPageDoc.getLayerCount() != count) {
                Native_removeNextCanvasBitmap(nativeCanvas);
                for (int i = 0; i < count; i++) {
                    int layerId = nextPageDoc.getLayerIdByIndex(i);
                    Native_setNextCanvasBitmap(nativeCanvas, layerId, width, height);
                }
            }
        }

    }

    /**
     * Only acts while the dotted line is enabled and the native canvas exists.
     */
    private void updateDottedLine() {
        if (mDottedLineEnable == false || nativeCanvas == 0) {
            return;
        }

        Native_updateDottedLine(nativeCanvas);
    }

    /**
     * Sends each highlight to native code with its list index as the slot. A null list or a
     * released canvas does nothing.
     */
    private void updateHighlight() {
        if (mHighlightInfoList == null || nativeCanvas == 0) {
            return;
        }

        int count = mHighlightInfoList.size();
        RectF rect = new RectF();

        for (int i = 0; i < count; i++) {
            SpenHighlightInfo highlightInfo = mHighlightInfoList.get(i);
            rect.left = (highlightInfo.rect.left - mDeltaX) * mRatio;
            rect.top = (highlightInfo.rect.top - mDeltaY) * mRatio;
            rect.right = (highlightInfo.rect.right - mDeltaX) * mRatio;
            rect.bottom = (highlightInfo.rect.bottom - mDeltaY) * mRatio;
            // Snap to canvas size
            rect.intersect(0, 0, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
            rect.offset(mScreenStartX, mScreenStartY);
            rect.intersect(0, 0, mScreenWidth, mScreenHeight);
            Native_updateHighLight(nativeCanvas, i,
                    highlightInfo.rect, highlightInfo.size, highlightInfo.color);
        }
    }



    private Handler mUpdateHandler = new UpdateHandler(this);

    /**
     * Holds the view weakly so queued messages do not keep a closed view alive. A message that
     * arrives after the view is collected is dropped.
     */
    private static class UpdateHandler extends Handler {
        private final WeakReference<SpenHwuiInView> mSpenView;

        UpdateHandler(SpenHwuiInView spenView) {
            mSpenView = new WeakReference<SpenHwuiInView>(spenView);
        }

        @Override
        public void handleMessage(Message msg) {
            SpenHwuiInView spenView = mSpenView.get();
            if (spenView == null) {
                return;
            }

            spenView.onUpdateCanvas(null, false);
        }
    }

    /**
     * Walks the ContextWrapper chain down to the first Activity. Activity is itself a
     * ContextWrapper, so it is checked inside the wrapper branch. Returns null when the chain ends
     * in a context that is not a wrapper.
     */
    private Activity getActivity() {
        Activity activity = null;
        Context activityContext = mContext;
        while (true) {
            if (activityContext instanceof ContextWrapper) {
                if (activityContext instanceof Activity) {
                    activity = (Activity) activityContext;
                    Log.d("SpenHwuiInView", "getActivity - Activity found");
                    break;
                }
                activityContext = ((ContextWrapper) activityContext).getBaseContext();
            } else {
                Log.d("SpenHwuiInView", "getActivity - Activity NOT found");
                break;
            }
        }
        return activity;
    }

    @Override
    public void onAttachedToWindow() {
        Log.d("SpenHwuiInView", " onAttachedToWindow() nativeCanvas=" + nativeCanvas);
    }

    @Override
    public void onDetachedFromWindow() {
        Log.d("SpenHwuiInView", " onDetachedFromWindow() nativeCanvas=" + nativeCanvas);

        // mView is nulled only by close(). A detach before close() keeps the native canvas so the
        // view can be attached again.
        if (mView == null) {
            finalizeOnHwuiThread();
        }
    }

    private void onPageAnimationEnd() {
        if (nativeCanvas == 0) {
            return;
        }

        // The finish work is posted so it runs on the handler's thread, not the one that ended the
        // animation.
        if (mView != null && mUpdateHandler != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable, because close() may have released the
                    // canvas between post() and run().
                    if (nativeCanvas == 0) {
                        Log.w("SpenHwuiInView", "in animation mUpdateHandler.post() nativeCanvas == 0");
                        return;
                    }
                    // Order matters: the listener is told first, then native animation state is
                    // stopped, then the note pad is refreshed, and the screen is redrawn last.
                    if (mPageEffectListener != null) {
                        mPageEffectListener.onFinish();
                    }
                    Native_onPageAnimationStop(nativeCanvas);
                    updateNotepad();
                    Native_updateScreen(nativeCanvas);
                    Log.i("SpenHwuiInView", "animation onFinish page turn call");
                }
            };
            mUpdateHandler.post(runnable);
        }
    }

    /**
     * Redraws through whichever animation is active, else through a plain screen update. An image
     * animation draws itself and returns without invalidating the view.
     */
    private void onUpdateCanvas(RectF rect, boolean isUpdateCall) {
        if (nativeCanvas == 0 || mView == null) {
            return;
        }

        if (mPageDoc != null) {
            // While a native animation runs, nothing is drawn here, but the view is still
            // invalidated below.
            if (Native_isWorkingAnimation(nativeCanvas)) {
                Log.i("SpenHwuiInView", "thread animation running...");
            } else {
                if (mPageDragHandler != null && mPageDragHandler.isWorking() && !mPageDragHandler.isTap()) {
                    mPageDragHandler.drawAnimation(null);
                } else if (mImageAnimation != null && mImageAnimation.isWorking()) {
                    mImageAnimation.drawAnimation();
                    return;
                } else {
                    Native_updateScreen(nativeCanvas);
                    if (mScroll != null && mScroll.isScroll()) {
                        mScroll.invalidate();
                    }
                }
            }
        } else {
            Native_updateScreen(nativeCanvas);
        }

        // invalidate() may only be called from the view's own thread. Any other thread must use
        // postInvalidate().
        if (mThreadId == Thread.currentThread().getId()) {
            mView.invalidate();
        } else {
            mView.postInvalidate();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // This restores GL resources only after onTrimMemory() released them, and only for the
        // activity this view belongs to. The flag makes the restore run once per trim.
        if (activity == mActivity && mIsMemoryTrimed == true && nativeCanvas != 0) {
            Log.d("SpenHwuiInView", "onResume. Restore GL resources");
            Native_onResume(nativeCanvas);
            mIsMemoryTrimed = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onTrimMemory(int level) {
        // Only the most severe trim level releases GL resources. onActivityResumed() restores
        // them, which the flag makes possible.
        if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE && nativeCanvas != 0) {
            Log.d("SpenHwuiInView", "onTrimMemory. Force to clear gl resourced");
            Native_onTrimMemory(nativeCanvas);
            mIsMemoryTrimed = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public SpenTextureInfo[] getCurrentTexture(int textureType) {
        return new SpenTextureInfo[0];
    }

    @Override
    public boolean setExternalTexture(int textureType, SpenTextureInfo[] textureArray) {
        return false;
    }

    @Override
    public void resetExternalTexture(int textureType) {
    }

    @Override
    public String getCanvasCacheFilePath(int type) {
        return null;
    }
}
