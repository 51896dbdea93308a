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
import android.os.Looper;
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
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class SpenInfinityInView implements SpenInViewHWUIInterface,
ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    private Context mContext = null;
    private Resources mSdkResources = null;
    private ViewGroup mParentLayout = null;
    private View mView = null;
    /**
     * This is the thread id compared in onUpdateCanvas to choose between invalidate() and
     * postInvalidate().
     */
    private long mThreadId = 0;
    private long nativeCanvas; // native canvas handle
    private long mNativeHwuiFunctor = 0;

    // controlling
    private SpenControlBase mControl;
    private SpenNotePad mNotePad;
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;

    private SpenHyperTextSpan mHoverSpan = null;

    private Toast mRemoverToastMessage = null;
    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenScrollBar mScroll = null;
    private SpenToolTip mToolTip = null;

    private boolean mIsStretch = false;
    private int mStretchWidth = 0;
    private int mStretchHeight = 0;
    private float mStretchXRatio = 1.0f;
    private float mStretchYRatio = 1.0f;

    private SpenMorphingAnimationHandler mMorphingAnimationHandler = null;
    private SpenAutoRecognizer mAutoRecognizer = null;

    private DetachReceiver mDetachReceiver = null;

    private OrientationEventListener mOrientationListener = null;
    private int mScreenOrientation;
    private Paint mBlackPaint = null;

    private SpenHapticSound mSpenHapticSound;
    private SpenGLPageDragHandler mPageDragHandler = null;

    ArrayList<SpenObjectBase> mSelectObjectList = null;
    private boolean mDottedLineEnable = false;
    private SpenSettingTextInfo mTextSettingInfo = null;

    private SpenEraserChangeListener mEraserChangeListener = null;

    private SpenRemoverChangeListener mRemoverChangeListener = null;

    private SpenColorPickerListener mColorPickerListener = null;
    private SpenDrawListener mPreDrawListener = null;
    private SpenDrawListener mPostDrawListener = null;

    private SpenFlickListener mFlickListener = null;

    private SpenHoverListener mHoverListener = null;

    private SpenPageEffectListener mPageEffectListener = null;
    private SpenGLImageAnimation mImageAnimation;

    private SpenHyperTextListener mHyperTextListener = null;
    private SpenLongPressListener mLongPressListener = null;
    private SpenPenChangeListener mPenChangeListener = null;
    private SpenReplayListener mReplayListener = null;
    private SpenLayeredReplayListener mLayeredReplayListener = null;
    private SpenPenDetachmentListener mPenDetachmentListener = null;
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenTextScrollListener mTextScrollListener = null;
    private SpenSelectionChangeListener mSelectionChangeListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;
    private SpenStrokeFrameListener mThisStrokeFrameListener = null;
    private SpenStrokeFrameListener mUpdateStrokeFrameListener = null;
    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private SpenZoomListener mZoomListener = null;
    private SpenZoomPadListener mZoomPadListener = null;
    private SpenImageAnimationListener mImageAnimationListener = null;
    private SpenZoomAnimation mSpenZoomAnimation;
    private SpenZoomAnimationListener mZoomAnimationListener = null;
    private SpenControlListener mControlListener = null;

    // data
    private SpenSettingPenInfo mPenInfo;
    private SpenPageDoc mPageDoc = null;
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;
    private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;

    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;

    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;

    private int mScreenStartX = 0;
    private int mScreenStartY = 0;

    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    private float mDeltaX = 0.0f;
    private float mDeltaY = 0.0f;

    private float mRatio = 1.0f;

    /**
     * Set by onTrimMemory(TRIM_MEMORY_COMPLETE) and cleared once onActivityResumed restores
     * resources.
     */
    private boolean mIsMemoryTrimed = false;
    private Activity mActivity = null;

    private void updateDottedLine() {
        if (mDottedLineEnable == false || nativeCanvas == 0) {
            return;
        }
        Native_updateDottedLine(nativeCanvas);
    }

    /**
     * Does nothing without a highlight list or a native canvas. The index i is passed as the
     * highlight's slot on the native side.
     */
    private void updateHighlight() {
        if (mHighlightInfoList == null || nativeCanvas == 0) {
            return;
        }
        int size = mHighlightInfoList.size();
        RectF rect = new RectF();
        for (int i=0; i < size; i++) {
            SpenHighlightInfo info = mHighlightInfoList.get(i);

            // Page coordinates map to screen coordinates by subtracting the scroll offset and
            // scaling by mRatio. For example, with mDeltaX 100 and mRatio 2, left 150 becomes 100.
            rect.left = (info.rect.left - mDeltaX) * mRatio;
            rect.top = (info.rect.top - mDeltaY) * mRatio;
            rect.right = (info.rect.right - mDeltaX) * mRatio;
            rect.bottom = (info.rect.bottom - mDeltaY) * mRatio;

            rect.intersect(0, 0, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
            rect.offset(mScreenStartX, mScreenStartY);
            rect.intersect(0, 0, mScreenWidth, mScreenHeight);

            Native_updateHighLight(nativeCanvas, i, info.rect, info.size, info.color);
        }
    }

    private ContextMenu mContextMenu = null;

    private Handler mSetPageDocHandler = new SetPageDocHandler(this);

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void close() {
        Log.d("SpenInfinityInView", " close()");

        // mContext is cleared at the end of this method, so a second close() returns here and does
        // nothing.
        if (mContext == null) {
            return;
        }

        if (mContext != null && mDetachReceiver != null) {
            mContext.unregisterReceiver(mDetachReceiver);
            mDetachReceiver = null;
        }

        if(mActivity != null) {
            mActivity.unregisterComponentCallbacks(this);
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
        closeControl();

        if (nativeCanvas != 0) {
            if (getReplayState() != 0) {
                stopReplay();
            }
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
        mHighlightInfoList = null;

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
        mTextScrollListener = null;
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

        // stopZoomPad() runs while mNotePad is still set, before the notepad is closed and
        // dropped.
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

        // If the view is still attached, finalization is deferred. onDetachedFromWindow finalizes
        // once it sees mView == null, so mView must be cleared here in both cases.
        if (mView != null) {
            if ( !mView.isAttachedToWindow() ) {
                finalizeOnHwuiThread();
            }
            mView = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Log.d("SpenInfinityInView", "onWindowFocusChanged() - Start");

        // The pen sound solution is registered only while the window has focus and released when
        // focus is lost.
        if (hasWindowFocus == true) {
            Log.d("SpenInfinityInView", "onWindowFocusChanged() - hasWindowFocus : true");
            if (mSpenHapticSound != null){
                mSpenHapticSound.registerPensoundSolution();
            }
        } else {
            Log.d("SpenInfinityInView", "onWindowFocusChanged() - hasWindowFocus : false");
            if (mSpenHapticSound != null){
                mSpenHapticSound.unregisterPensoundSolution();
            }
        }
        Log.d("SpenInfinityInView", "onWindowFocusChanged() - End");
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility){
        return;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    // Size changes are handled in onLayout().
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    /**
     * Synchronized so that the screen size fields and the native screen size change together.
     * Zero-width or zero-height layouts, and layouts with an unchanged size, are ignored.
     */
    @Override
    @SuppressLint("DrawAllocation")
    public
    synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (nativeCanvas == 0) {
            return;
        }

        int w = right - left;
        int h = bottom - top;

        if (w != 0 && h != 0) {
            if (w != mScreenWidth || h != mScreenHeight) {
                Log.d("SpenInfinityInView", "onLayout(" + changed + ", " + left + ", " + top + ", " + right + ", " + bottom + ")");
                // The size fields are set before constructDisplay(), which runs after them. An
                // active page drag is finished before the native side gets the new size.
                mScreenWidth = w;
                mScreenHeight = h;
                if (mContext != null) {
                    mScreenOrientation = SpenEngineUtil.getScreenOrientation(mContext);
                    constructDisplay();
                }
                if (mScroll != null) {
                    mScroll.setScreenSize(w, h);
                }
                if (mPageDragHandler != null && mPageDragHandler.isWorking()){
                    mPageDragHandler.finish(true);
                }
                Native_setScreenSize(nativeCanvas, mScreenWidth, mScreenHeight);
            }
        }
    }

    private void createBitmap(SpenPageDoc prevPageDoc, SpenPageDoc nextPageDoc) {
        if (nativeCanvas == 0) {
            return;
        }

        int w;
        int h;
        int layerCount;
        int curLayer;

        // Native layer bitmaps are rebuilt only when width, height or layer count differ from the
        // page currently held in mPrevPageDoc or mNextPageDoc. For example, a 1000x1500 page with
        // 3 layers replacing a 1000x1500 page with 2 layers removes all bitmaps and then allocates
        // 3 new ones. The removal always comes before the per-layer allocation.
        if (prevPageDoc != null) {
            w = prevPageDoc.getWidth();
            h = prevPageDoc.getHeight();
            layerCount = prevPageDoc.getLayerCount();
            if (mPrevPageDoc == null || mPrevPageDoc.getWidth() != w
                    || mPrevPageDoc.getHeight() != h || mPrevPageDoc.getLayerCount() != layerCount) {
                Native_removePrevCanvasBitmap(nativeCanvas);
                for (curLayer = 0; curLayer < layerCount; curLayer++) {
                    int layerId = prevPageDoc.getLayerIdByIndex(curLayer);
                    Native_setPrevCanvasBitmap(nativeCanvas, layerId, w, h);
                }
            }
        }

        if (nextPageDoc != null) {
            w = nextPageDoc.getWidth();
            h = nextPageDoc.getHeight();
            layerCount = nextPageDoc.getLayerCount();
            if (mNextPageDoc == null || mNextPageDoc.getWidth() != w
                    || mNextPageDoc.getHeight() != h || mNextPageDoc.getLayerCount() != layerCount) {
                Native_removeNextCanvasBitmap(nativeCanvas);
                for (curLayer = 0; curLayer < layerCount; curLayer++) {
                    int layerId = nextPageDoc.getLayerIdByIndex(curLayer);
                    Native_setNextCanvasBitmap(nativeCanvas, layerId, w, h);
                }
            }
        }
    }

    private Handler mUpdateHandler = new UpdateHandler(this);

    /**
     * Holds the view only weakly, so queued messages do not keep it alive. Messages that arrive
     * after it is collected are dropped.
     */
    private static class UpdateHandler extends Handler {
        private final WeakReference<SpenInfinityInView> mSpenInfinityView;

        UpdateHandler(SpenInfinityInView view) {
            mSpenInfinityView = new WeakReference<SpenInfinityInView>(view);
        }

        @Override
        public void handleMessage(final Message msg) {
            SpenInfinityInView SpenInfinityView = mSpenInfinityView.get();
            if(SpenInfinityView == null) {
                return;
            }

            SpenInfinityView.onUpdateCanvas(null, false);
        }
    }

    private void onPageAnimationEnd() {
        if (nativeCanvas == 0) {
            return;
        }

        // The Runnable runs later on the handler's thread. It checks nativeCanvas again because
        // close() may have finalized the canvas in between.
        if (mView != null && mUpdateHandler != null) {
            mUpdateHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (nativeCanvas == 0) {
                        Log.w("SpenInfinityInView", "in animation mUpdateHandler.post() nativeCanvas == 0");
                        return;
                    }
                    // The order is: listener notified, native animation stopped, notepad
                    // refreshed, then the screen redrawn with the final page.
                    if (mPageEffectListener != null) {
                        mPageEffectListener.onFinish();
                    }
                    Native_onPageAnimationStop(nativeCanvas);
                    updateNotepad();
                    Native_updateScreen(nativeCanvas);
                    Log.i("SpenInfinityInView", "animation onFinish page turn call");
                }
            });
        }
    }

    private void onUpdateCanvas(RectF absRect, boolean isSetUpdateScreenFB){
        if (nativeCanvas == 0 || mView == null) {
            return;
        }

        if (mPageDoc != null) {
            if (Native_isWorkingAnimation(nativeCanvas)) {
                Log.i("SpenInfinityInView", "thread animation running...");
            } else if(mPageDragHandler != null && mPageDragHandler.isWorking() && !mPageDragHandler.isTap()) {
                mPageDragHandler.drawAnimation(null);
            } else if (mImageAnimation != null && mImageAnimation.isWorking()) {
                mImageAnimation.drawAnimation();
                return;
            } else {
                Native_updateScreen(nativeCanvas);
                if(mScroll != null && mScroll.isScroll()) {
                    mScroll.invalidate();
                }
            }
        } else {
            Native_updateScreen(nativeCanvas);
        }

        // invalidate() only on the thread whose id is in mThreadId; from any other thread the
        // redraw is posted instead.
        if(mThreadId == Thread.currentThread().getId() && mView != null) {
            mView.invalidate();
        } else {
            mView.postInvalidate();
        }

    }

    /**
     * Runs at most once per native canvas, because both handles are zeroed right after posting.
     * Every other method's nativeCanvas == 0 guard then returns early, so nothing reaches the
     * native canvas after this point.
     */
    private void finalizeOnHwuiThread() {
        Log.d("SpenInfinityInView", "finalizeOnHwuiThread() - Start");
        if (nativeCanvas == 0 || mNativeHwuiFunctor == 0) {
            return;
        }
        postFinalizeOnHwuiThread(nativeCanvas, mNativeHwuiFunctor);
        nativeCanvas = 0;
        mNativeHwuiFunctor = 0;
    }

    /**
     * The handles arrive as parameters so that the Runnable captures their values. The fields are
     * zeroed by the caller before the main looper runs it.
     */
    private boolean postFinalizeOnHwuiThread(final long nativeCanvas, final long nativeFunctor) {
        Log.d("SpenInfinityInView", "postFinalizeOnHwuiThread() start");
        Handler handler = new Handler(Looper.getMainLooper());
        return handler.post(new Runnable() {
            @Override
            public void run() {
                Native_finalizeOnHwuiThread(nativeCanvas, nativeFunctor);
            }
        });
    }

    /**
     * Walks the ContextWrapper chain down to the first Activity. Returns null when the context,
     * such as an application context, wraps no Activity.
     */
    private Activity getActivity() {
        Context context = mContext;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Log.d("SpenInfinityInView", "getActivity - Activity found");
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        Log.d("SpenInfinityInView", "getActivity - Activity NOT found");
        return null;
    }

    @Override
    public
    void onAttachedToWindow() {
        Log.d("SpenInfinityInView", " onAttachedToWindow() nativeCanvas=" + nativeCanvas);
    }

    /**
     * Finalizes only after close() has cleared mView. A detach before close() keeps the native
     * canvas so the view can be attached again.
     */
    @Override
    public
    void onDetachedFromWindow() {
        Log.d("SpenInfinityInView", " onDetachedFromWindow() nativeCanvas=" + nativeCanvas);
        if (mView == null) {
            finalizeOnHwuiThread();
        }
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }
    public void onActivityStarted(Activity activity) {
    }
    /**
     * Restores resources only for this view's own activity, and only after a complete trim has
     * released them.
     */
    public void onActivityResumed(Activity activity) {
        if (activity == mActivity && mIsMemoryTrimed && nativeCanvas != 0) {
            Log.d("SpenInfinityInView", "onResume. Restore GL resources");
            Native_onResume(nativeCanvas);
            mIsMemoryTrimed = false;
        }
    }
    public void onActivityPaused(Activity activity) {
    }
    public void onActivityStopped(Activity activity) {
    }
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Only TRIM_MEMORY_COMPLETE releases native resources. The flag lets onActivityResumed restore
     * them.
     */
    public void onTrimMemory(int level) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE && nativeCanvas != 0) {
            Log.d("SpenInfinityInView", "onTrimMemory. Force to clear gl resourced");
            Native_onTrimMemory(nativeCanvas);
            mIsMemoryTrimed = true;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
    public void onLowMemory() {
    }


    public static class StretchInfo {
        public boolean isStretch;
        public int stretchWidth;
        public int stretchHeight;
    }

    /**
     * Both stretch ratios are reset to 1.0 on every call, so turning stretch off also clears any
     * earlier ratios.
     */
    @Override
    public boolean setForceStretchView(boolean set, int forceStretchWidth, int forceStretchHeight) {
        if(nativeCanvas == 0){
            return false;
        }

        StretchInfo stretchInfo = new StretchInfo();

        mIsStretch = set;
        stretchInfo.isStretch = set;
        mStretchWidth = forceStretchWidth;
        stretchInfo.stretchWidth = forceStretchWidth;
        mStretchHeight = forceStretchHeight;
        stretchInfo.stretchHeight = forceStretchHeight;
        mStretchYRatio = 1.0f;
        mStretchXRatio = 1.0f;

        // A zero bitmap dimension leaves its ratio at 1.0 rather than dividing by zero. For
        // example, a stretch width of 2000 over a bitmap width of 1000 gives mStretchXRatio 2.0.
        if(mIsStretch) {
            if(mBitmapWidth > 0)
                mStretchXRatio = (float)mStretchWidth / mBitmapWidth;
            if(mBitmapHeight > 0)
                mStretchYRatio = (float)mStretchHeight / mBitmapHeight;
        }

        // The stretch settings go to the native side as a one-element list together with its size.
        // deltaZoomSizeChanged() then runs with the updated stretch fields.
        ArrayList<Object> list = new ArrayList<Object>();
        list.add(stretchInfo);
        Native_command(nativeCanvas, 1, list, list.size());

        deltaZoomSizeChanged();
        stretchInfo = null;
        return true;
    }

    private void getVariableForOnUpdateCanvas() {
        if (nativeCanvas == 0) {
            return;
        }

        // This is the largest horizontal scroll, in page units. Without stretch: bitmap 1000,
        // screen 1080, ratio 1.5 gives 1000 - 720 = 280. With stretch width 2000 (x ratio 2.0),
        // screen 1080 and ratio 1.0: (2000 - 1080) / 2 = 460.
        if(mIsStretch)
            mMaxDeltaX = (mStretchWidth- mScreenWidth / mRatio) / mStretchXRatio;
        else
            mMaxDeltaX = (mBitmapWidth - mScreenWidth / mRatio);
        // A page narrower than the screen gives a negative maximum, which is clamped to 0. mDeltaX
        // is then pulled back into range.
        if (mMaxDeltaX < 0.0f) {
            mMaxDeltaX = 0.0f;
        }
        if (mDeltaX > mMaxDeltaX) {
            mDeltaX = mMaxDeltaX;
        }

        // A positive getMaxHeight() replaces the bitmap-derived vertical limit.
        if(getMaxHeight() > 0) {
            mMaxDeltaY = getMaxHeight();
        } else {
            if (mIsStretch)
                mMaxDeltaY = (mStretchHeight- mScreenHeight / mRatio) / mStretchYRatio;
            else
                mMaxDeltaY = (mBitmapHeight - mScreenHeight / mRatio);
        }

        if (mMaxDeltaY < 0.0f) {
            mMaxDeltaY = 0.0f;
        }
        if (mDeltaY > mMaxDeltaY) {
            mDeltaY = mMaxDeltaY;
        }

        if (mIsStretch) {
            mRatioBitmapWidth = (int) (mBitmapWidth * mRatio * mStretchXRatio);
            mRatioBitmapHeight = (int) (mBitmapHeight * mRatio * mStretchYRatio);
        }
        else {
            mRatioBitmapWidth = (int) (mBitmapWidth * mRatio);
            mRatioBitmapHeight = (int) (mBitmapHeight * mRatio);
        }
        // This is the visible part of the scaled bitmap, capped at the screen size. It is centred
        // horizontally: a scaled width of 800 on a 1080 screen gives mScreenStartX 140.
        mRtoBmpItstScrWidth = (mRatioBitmapWidth < mScreenWidth) ?
                mRatioBitmapWidth : mScreenWidth;
        mRtoBmpItstScrHeight = (mRatioBitmapHeight < mScreenHeight) ?
                mRatioBitmapHeight : mScreenHeight;

        mScreenStartX = (int) ((mScreenWidth - mRtoBmpItstScrWidth) / 2.0f);

        // The vertical start is recentred only when a notepad exists and is disabled. Otherwise
        // the previous mScreenStartY is kept.
        if (mNotePad != null && !mNotePad.isEnabled()) {
            mScreenStartY = (int) ((mScreenHeight - mRtoBmpItstScrHeight) / 2.0f);
        }
    }

}
