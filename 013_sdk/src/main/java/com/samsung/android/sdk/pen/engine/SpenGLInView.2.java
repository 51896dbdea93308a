package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.OrientationEventListener;
import android.view.Surface;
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
import com.samsung.android.sdk.pen.util.SpenToolTip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class SpenGLInView implements SpenInViewInterface {
    /**
     * Handle of the native canvas; 0 means there is none. Nearly every method returns early on 0,
     * and close() sets it back to 0 after finalizing it.
     */
    private long nativeCanvas;

    private ContextMenu mContextMenu = null;

    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;

    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRatioBitmapWidth = 0;
    private int mRatioBitmapHeight = 0;
    /**
     * The scaled page size cut to the screen size. Set only in getVariableForOnUpdateCanvas().
     */
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    private Context mContext = null;
    private Resources mSdkResources = null;
    private SpenPageDoc mPageDoc = null;
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;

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
    private SpenZoomAnimationListener mZoomAnimationListener = null;
    private OrientationEventListener mOrientationListener = null;
    private SpenSettingTextInfo mTextSettingInfo = null;
    private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;
    private SpenControlBase mControl;
    ArrayList<SpenObjectBase> mSelectObjectList = null;
    private DetachReceiver mDetachReceiver = null;
    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenScrollBar mScroll = null;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenToolTip mToolTip = null;
    private int mScreenOrientation;
    private SpenHyperTextSpan mHoverSpan = null;

    /**
     * The visible area's top-left corner in page bitmap units. Clamped to 0..mMaxDeltaX /
     * mMaxDeltaY in getVariableForOnUpdateCanvas().
     */
    private float mDeltaX = 0;		// move position
    private float mDeltaY = 0;
    private float mRatio = 1;
    private float mMaxDeltaX = 0;
    private Paint mBlackPaint = null;
    private boolean mDottedLineEnable = false;
    private SpenNotePad mNotePad;
    private View mView = null;
    private ViewGroup mParentLayout = null;
    private Toast mRemoverToastMessage = null;
    private boolean mIsStretch = false;
    private int mStretchWidth = 0;
    private int mStretchHeight = 0;
    /**
     * Stretch size divided by bitmap size. This stays 1 when stretching is off or the bitmap size
     * is still 0.
     */
    private float mStretchXRatio = 1;
    private float mStretchYRatio = 1;
    private SpenHapticSound mSpenHapticSound;
    private SpenMorphingAnimationHandler mMorphingAnimationHandler = null;
    private SpenAutoRecognizer mAutoRecognizer = null;
    private SurfaceTexture mSurfaceTexture = null;
    private Surface mSurface = null;
    private SpenGLImageAnimation mImageAnimation;
    private SpenZoomAnimation mSpenZoomAnimation;
    private SpenSettingPenInfo mPenInfo;

    private Handler mSetPageDocHandler = new SetPageDocHandler(this);

    /**
     * Tears down in order. The detach receiver and the control go first. Replay is stopped while
     * the native canvas still exists. The native canvas is then finalized and its handle set to 0,
     * so any runnable still queued sees 0 and returns. Views, animations and listeners are
     * released after that, so no callback reaches a closed view.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void close() {
        if (mContext != null && mDetachReceiver != null) {
            mContext.unregisterReceiver(mDetachReceiver);
            mDetachReceiver = null;
        }

        closeControl();

        if (nativeCanvas != 0 && getReplayState() != 0) {
            stopReplay();
        }

        if (mUpdateHandler != null) {
            mUpdateHandler.removeCallbacks(null);
            mUpdateHandler = null;
        }

        if (nativeCanvas != 0) {
            Native_finalize(nativeCanvas);
            nativeCanvas = 0;
        }

        if (!mSelectObjectList.isEmpty()) {
            mSelectObjectList.clear();
            mSelectObjectList = null;
        }

        if (mToolTip != null) {
            mToolTip.close();
            mToolTip = null;
        }

        if (mScroll != null) {
            // The scroll bar is detached from the parent only if it is attached and the parent is
            // known. It is closed either way.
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

        // The zoom pad is stopped while the note pad is still open, then the note pad is closed.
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
        mView = null;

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
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Log.d("SpenGLInView", "onWindowFocusChanged() - Start");
        if (hasWindowFocus) {
            Log.d("SpenGLInView", "onWindowFocusChanged() - hasWindowFocus : true");
            if (mSpenHapticSound != null) {
                mSpenHapticSound.registerPensoundSolution();
            }
        } else {
            Log.d("SpenGLInView", "onWindowFocusChanged() - hasWindowFocus : false");
            if (mSpenHapticSound != null) {
                mSpenHapticSound.unregisterPensoundSolution();
            }
        }
        Log.d("SpenGLInView", "onWindowFocusChanged() - End");
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        // The orientation listener runs only while the view is visible.
        if (mOrientationListener != null) {
            if (visibility == View.VISIBLE) {
                mOrientationListener.enable();
            } else {
                mOrientationListener.disable();
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

    }

    @Override
    @SuppressLint("DrawAllocation")
    public synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (nativeCanvas == 0) {
            return;
        }

        int w = right - left;
        int h = bottom - top;

        if (w == 0 || h == 0) {
            return;
        }

        if (w == mScreenWidth && h == mScreenHeight) {
            return;
        }

        Log.d("SpenGLInView", "onLayout(" + changed + ", " + left + ", " + top + ", " + right + ", " + bottom + ")");

        mScreenWidth = w;
        mScreenHeight = h;
        mScreenOrientation = SpenEngineUtil.getScreenOrientation(mContext);
        if (mScroll != null) {
            mScroll.setScreenSize(w, h);
        }

        // A running page drag was set up for the old size, so it is finished before the native
        // screen takes the new size.
        if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
            mPageDragHandler.finish(true);
        }

        Native_setScreenSize(nativeCanvas, w, h);
        onUpdateCanvas();
    }

    /**
     * Rebuilds the native layer bitmaps when the page size, its layers or its layer count differ
     * from what is held. The old size is saved first so the new size can be compared with it.
     */
    private void createBitmap(SpenPageDoc pageDoc) {
        if (nativeCanvas == 0 || pageDoc == null || pageDoc.isValid() == false) {
            return;
        }

        int bitmapWidth = mBitmapWidth;
        int bitmapHeight = mBitmapHeight;

        mBitmapWidth = pageDoc.getWidth();
        mBitmapHeight = pageDoc.getHeight();

        // A page with zero width or height throws an unchecked SpenError instead of allocating.
        if (mBitmapWidth == 0) {
            SpenError.ThrowUncheckedException(6, "The width of pageDoc is 0");
            return;
        } else if (mBitmapHeight == 0) {
            SpenError.ThrowUncheckedException(6, "The height of pageDoc is 0");
            return;
        }

        // Reallocation is skipped only if all of these hold: same size, no layer change, and the
        // same layer count as the page currently held. With no page held, it always rebuilds.
        if (bitmapWidth == mBitmapWidth && bitmapHeight == mBitmapHeight && pageDoc.isLayerChanged() == false
                && mPageDoc != null && mPageDoc.getLayerCount() == pageDoc.getLayerCount()) {
            return;
        }

        Log.d("SpenGLInView", "createBitmap Width=" + mBitmapWidth + " Height=" + mBitmapHeight + " IsLayerChanged=" + pageDoc.isLayerChanged());
        Native_setBitmapSize(nativeCanvas, mBitmapWidth, mBitmapHeight);

        Log.d("SpenGLInView", "Added Layer Count=" + pageDoc.getLayerCount());
        // All layer bitmaps are dropped, then one is added per layer id, in layer index order.
        Native_removeCanvasBitmap(nativeCanvas);
        for (int pos = 0; pos < pageDoc.getLayerCount(); pos++) {
            Native_setCanvasBitmap(nativeCanvas, pageDoc.getLayerIdByIndex(pos), mBitmapWidth, mBitmapHeight);
        }

        deltaZoomSizeChanged();
    }

    /**
     * Same idea for the neighbouring pages. A null page leaves its side untouched. A side is
     * rebuilt when nothing is held for it yet, or when width, height or layer count differ.
     */
    private void createBitmap(SpenPageDoc prevPageDoc, SpenPageDoc nextPageDoc) {
        if (nativeCanvas == 0) {
            return;
        }

        if (prevPageDoc != null) {
            int width = prevPageDoc.getWidth();
            int height = prevPageDoc.getHeight();
            int layerCount = prevPageDoc.getLayerCount();
            boolean changed = false;
            if (mPrevPageDoc == null) {
                changed = true;
            }
            else {
                if (mPrevPageDoc.getWidth() != width || mPrevPageDoc.getHeight() != height ||
                        mPrevPageDoc.getLayerCount() != layerCount) {
                    changed = true;
                }
            }

            if (changed) {
                Native_removePrevCanvasBitmap(nativeCanvas);
                for (int pos = 0; pos < layerCount; pos++) {
                    Native_setPrevCanvasBitmap(nativeCanvas, prevPageDoc.getLayerIdByIndex(pos), width, height);
                }
            }
        }

        if (nextPageDoc != null) {
            int width = nextPageDoc.getWidth();
            int height = nextPageDoc.getHeight();
            int layerCount = nextPageDoc.getLayerCount();
            boolean changed = false;
            if (mNextPageDoc == null) {
                changed = true;
            }
            else {
                if (mNextPageDoc.getWidth() != width || mNextPageDoc.getHeight() != height ||
                        mNextPageDoc.getLayerCount() != layerCount) {
                    changed = true;
                }
            }

            if (changed) {
                Native_removeNextCanvasBitmap(nativeCanvas);
                for (int pos = 0; pos < layerCount; pos++) {
                    Native_setNextCanvasBitmap(nativeCanvas, nextPageDoc.getLayerIdByIndex(pos), width, height);
                }
            }
        }
    }

    /**
     * Does nothing unless dotted lines are enabled.
     */
    private void updateDottedLine() {
        if (mDottedLineEnable == false || nativeCanvas == 0) {
            return;
        }
        Native_updateDottedLine(nativeCanvas);
    }

    /**
     * Does nothing until a highlight list is set. Each entry goes to the native canvas under its
     * list index.
     */
    private void updateHighlight() {
        if (mHighlightInfoList == null || nativeCanvas == 0) {
            return;
        }

        int count = mHighlightInfoList.size();
        RectF rect = new RectF();

        for (int pos = 0; pos < count; pos++) {
            SpenHighlightInfo info = mHighlightInfoList.get(pos);

            rect.left = (info.rect.left - mDeltaX) * mRatio;
            rect.top = (info.rect.top - mDeltaY) * mRatio;
            rect.right = (info.rect.right - mDeltaX) * mRatio;
            rect.bottom = (info.rect.bottom - mDeltaY) * mRatio;

            // check whether can't cover screen. if, modify region
            rect.intersect(0, 0, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);	// prevent leaving highlighing line even if move screen region
            rect.offset(mScreenStartX, mScreenStartY);
            rect.intersect(0, 0, mScreenWidth, mScreenHeight);
            Native_updateHighLight(nativeCanvas, pos, info.rect, info.size, info.color);
        }
    }

    private Handler mUpdateHandler = new UpdateHandler(this);

    /**
     * Holds the view weakly, so a pending message does not keep a closed view alive. Every message
     * just redraws.
     */
    private static class UpdateHandler extends Handler {
        private final WeakReference<SpenGLInView> mSpenView;

        UpdateHandler(SpenGLInView view) {
            mSpenView = new WeakReference<SpenGLInView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            SpenGLInView spenView = mSpenView.get();
            if (spenView == null) {
                return;
            }
            spenView.onUpdateCanvas();
        }
    }

    /**
     * The finish work is posted to the update handler. nativeCanvas is checked again inside,
     * because close() may run between post and run. Order inside: listener notified, native
     * animation stopped, note pad updated, screen redrawn.
     */
    private void onPageAnimationEnd() {
        if (nativeCanvas == 0) {
            return;
        }

        if (mView != null && mUpdateHandler != null) {
            mUpdateHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (nativeCanvas == 0) {
                        Log.w("SpenGLInView", "in animation mUpdateHandler.post() nativeCanvas == 0");
                        return;
                    }

                    if (mPageEffectListener != null) {
                        mPageEffectListener.onFinish();
                    }

                    Native_onPageAnimationStop(nativeCanvas);
                    updateNotepad();
                    Native_updateScreen(nativeCanvas);

                    Log.i("SpenGLInView", "animation onFinish page turn call");
                }
            });
        }
    }

    /**
     * While a native animation runs, nothing is drawn here. Otherwise the priority is: page drag
     * (not a tap), then image animation, then a plain redraw. Without a page only the plain redraw
     * applies.
     */
    private void onUpdateCanvas() {
        if (nativeCanvas == 0) {
            return;
        }

        if (mPageDoc != null) {
            if (Native_isWorkingAnimation(nativeCanvas)) {
                Log.i("SpenGLInView", "thread animation running...");
            } else {
                if (mPageDragHandler != null && mPageDragHandler.isWorking() && mPageDragHandler.isTap() == false) {
                    mPageDragHandler.drawAnimation(null);
                }
                else if (mImageAnimation != null && mImageAnimation.isWorking()) {
                    mImageAnimation.drawAnimation();
                }
                else {
                    Native_updateScreen(nativeCanvas);
                    if (mScroll != null) {
                        // The scroll bar is invalidated only while it is scrolling.
                        if (mScroll.isScroll()) {
                            mScroll.invalidate();
                        }
                    }
                }
            }
        } else {
            Native_updateScreen(nativeCanvas);
        }
    }

    /**
     * Any earlier texture and surface are released first, so only one pair exists. The buffer
     * takes the current screen size, so a size set by a later layout is not applied to it.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void createSurfaceTexture(int textureID) {
        releaseSurfaceTexture();

        mSurfaceTexture = new SurfaceTexture(textureID);
        mSurfaceTexture.setDefaultBufferSize(mScreenWidth, mScreenHeight);
        mSurface = new Surface(mSurfaceTexture);
    }

    /**
     * Releases the Surface before its SurfaceTexture. A second call finds both null and does
     * nothing.
     */
    private void releaseSurfaceTexture() {
        if (mSurface != null)
            mSurface.release();

        if (mSurfaceTexture != null)
            mSurfaceTexture.release();

        mSurface = null;
        mSurfaceTexture = null;
    }

    /**
     * Lets the pre-draw listener paint on the whole surface, then latches the frame into the GL
     * texture. The canvas is posted even without a listener. updateTexImage() must run on the
     * thread whose GL context owns the texture.
     */
    @SuppressLint("WrongCall")
    private void preDrawing(RectF rectf) {
        if (nativeCanvas == 0) {
            return;
        }

        if (mSurface == null) {
            Log.d("SpenGLInView", "preDrawing - mSurface is null");
            return;
        }

        Canvas canvas = mSurface.lockCanvas(null);
        if (mPreDrawListener != null) {
            // The listener gets pan, zoom and screen offset, so it can map page coordinates to the
            // screen.
            mPreDrawListener.onDraw(canvas, mDeltaX, mDeltaY, mRatio, mScreenStartX, mScreenStartY, rectf);
        }
        mSurface.unlockCanvasAndPost(canvas);
        mSurfaceTexture.updateTexImage();
    }

    /**
     * Same as preDrawing(), for the post-draw listener.
     */
    @SuppressLint("WrongCall")
    private void postDrawing(RectF rectf) {
        if (nativeCanvas == 0) {
            return;
        }

        if (mSurface == null) {
            Log.d("SpenGLInView", "postDrawing - mSurface is null");
            return;
        }

        Canvas canvas = mSurface.lockCanvas(null);
        if (mPostDrawListener != null) {
            mPostDrawListener.onDraw(canvas, mDeltaX, mDeltaY, mRatio, mScreenStartX, mScreenStartY, rectf);
        }
        mSurface.unlockCanvasAndPost(canvas);
        mSurfaceTexture.updateTexImage();
    }

    /**
     * Passed to the native canvas inside a one-element list through Native_command.
     */
    public static class StretchInfo {
        public boolean isStretch;
        public int stretchWidth;
        public int stretchHeight;
    };

    @Override
    public boolean setForceStretchView(boolean stretch, int width, int height) {
        if (nativeCanvas == 0) {
            return false;
        }

        StretchInfo stretchInfo = new StretchInfo();

        mIsStretch = stretch;
        stretchInfo.isStretch = stretch;

        mStretchWidth = width;
        stretchInfo.stretchWidth = width;

        mStretchHeight = height;
        stretchInfo.stretchHeight = height;

        mStretchYRatio = 1;
        mStretchXRatio = 1;

        if (mIsStretch) {
            if (mBitmapWidth > 0) {
                mStretchXRatio = (float)mStretchWidth/(float)mBitmapWidth;
            }

            if (mBitmapHeight > 0) {
                mStretchYRatio = (float)mStretchHeight/(float)mBitmapHeight;
            }
        }

        ArrayList<Object> list = new ArrayList<Object>();
        list.add(stretchInfo);
        Native_command(nativeCanvas, 1, list, list.size());
        deltaZoomSizeChanged();

        stretchInfo = null;

        return true;
    }

    /**
     * Recomputes the pan limits and on-screen placement from the bitmap size, the zoom ratio and
     * the stretch. With bitmap width 1000, screen width 800 and mRatio 2, the screen shows 400
     * bitmap units, so mMaxDeltaX = 600. At mRatio 0.5 the screen would show 1600 units, so the
     * limit is clamped to 0 and the page cannot pan sideways.
     */
    private void getVariableForOnUpdateCanvas() {
        // if canvas image can't cover screen in zoom out, fix that.
        if (nativeCanvas == 0) {
            return;
        }

        if (mIsStretch) {
            // With stretching, the excess is measured in stretched units and then divided back
            // into bitmap units. With stretch width 2000, bitmap 1000 (ratio 2), screen 800 and
            // mRatio 1, the result is (2000 - 800) / 2 = 600.
            mMaxDeltaX = (mStretchWidth - mScreenWidth / mRatio) / mStretchXRatio;
        }
        else {
            mMaxDeltaX = mBitmapWidth - mScreenWidth / mRatio;
        }

        if (mMaxDeltaX < 0) {
            mMaxDeltaX = 0;
        }

        if (mDeltaX > mMaxDeltaX) {
            mDeltaX = mMaxDeltaX;
        }

        if (mIsStretch) {
            mMaxDeltaY = (mStretchHeight - mScreenHeight / mRatio) / mStretchYRatio;
        }
        else {
            mMaxDeltaY = mBitmapHeight - mScreenHeight / mRatio;
        }
        if (mMaxDeltaY < 0) {
            mMaxDeltaY = 0;
        }

        if (mDeltaY > mMaxDeltaY) {
            mDeltaY = mMaxDeltaY;
        }

        if (mIsStretch) {
            mRatioBitmapWidth = (int)(mBitmapWidth * mRatio * mStretchXRatio);
            mRatioBitmapHeight = (int)(mBitmapHeight * mRatio * mStretchYRatio);
        }
        else {
            mRatioBitmapWidth = (int)(mBitmapWidth * mRatio);
            mRatioBitmapHeight = (int)(mBitmapHeight * mRatio);
        }

        mRtoBmpItstScrWidth = (mRatioBitmapWidth < mScreenWidth) ?	// 전부다 그린다.
                mRatioBitmapWidth : mScreenWidth; // 전부는 다 안그린다.
        mRtoBmpItstScrHeight = (mRatioBitmapHeight < mScreenHeight) ?
                mRatioBitmapHeight : mScreenHeight;

        // A page narrower than the screen is centred. A 500-pixel-wide scaled page on an 800-pixel
        // screen starts at x = 150. When it is wider, the start is 0.
        mScreenStartX = (int)((mScreenWidth - mRtoBmpItstScrWidth) / 2f);
        // The vertical start is recentred only when a note pad exists and is disabled. Otherwise
        // the previous mScreenStartY is kept.
        if (mNotePad != null && mNotePad.isEnabled() == false)
            mScreenStartY = (int)((mScreenHeight - mRtoBmpItstScrHeight) / 2f);
    }
}
