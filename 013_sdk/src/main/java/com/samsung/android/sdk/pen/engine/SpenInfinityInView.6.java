package com.samsung.android.sdk.pen.engine;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingShapeInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Canvas view that forwards tool settings and page changes to a native engine. A nativeCanvas of 0
 * means there is no engine, and public entry points then return early without touching state.
 */
class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {

    /**
     * Native engine handle. Every Native_ call here is guarded by a non-zero check or runs after
     * one.
     */
    private long nativeCanvas;

    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;

    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    private int mScreenStartX = 0;
    private int mScreenStartY = 0;

    /**
     * Compared against mScreenWidth to choose the drag style: pages no wider than the screen
     * animate, wider pages switch at once.
     */
    private int mRatioBitmapWidth = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;

    private SpenPageDoc mPageDoc = null;
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;

    private boolean mMagicPenEnabled = true;

    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
    private SpenEraserChangeListener mEraserChangeListener = null;
    private SpenRemoverChangeListener mRemoverChangeListener = null;
    private SpenSelectionChangeListener mSelectionChangeListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;
    private SpenPageDragListener mPageDragListener = null;
    private SpenGLPageDragHandler mPageDragHandler = null;

    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenToolTip mToolTip = null;
    private boolean mIsToolTip = false;

    private SpenNotePad mNotePad;

    private SpenStrokeFrame mStrokeFrame;

    private boolean mIsStretch = false;
    private float mStretchXRatio = 1f;
    private float mStretchYRatio = 1f;

    /**
     * Stays true until the shadow bitmap has been handed to the engine once. A missing drawable or
     * out-of-memory leaves it set, so a later call retries.
     */
    private boolean mInitDragShadowBitmap = true;

    private boolean mIsEraserDrawing = false;

    private SpenHapticSound mSpenHapticSound;
    private boolean mEnableHapticSound = true;

    private boolean mIsTemporaryStroking = false;

    private Timer mShapeRecognitionTimer = null;
    private SpenAutoRecognizer mAutoRecognizer = null;

    /**
     * Gates button-driven page drags. It is true at once when there are no neighbour pages, and
     * false while neighbour caches are still being built.
     */
    private boolean mIsDrawingCachePageDocCompleted = false;

    private SpenGLImageAnimation mImageAnimation;

    private Handler mSetPageDocHandler = new SetPageDocHandler(this);

    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        // Unlike the remover and selection setters, a null info or an eraser stroke in progress is
        // ignored silently instead of throwing.
        if (nativeCanvas == 0 || mIsEraserDrawing || info == null) {
            return;
        }

        // The hover image is replaced only when none of tool types 1 to 4 is mapped to action 5.
        if (mIsToolTip && mHoverPointer != null && mToolTip != null
                && getToolTypeAction(1) != 5
                && getToolTypeAction(2) != 5
                && getToolTypeAction(4) != 5
                && getToolTypeAction(3) != 5) {
            if (mIsStretch) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(info.size, mStretchXRatio, mStretchYRatio));
            } else {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(info.size));
            }
        }

        Native_setEraserType(nativeCanvas, info.type);
        Native_setEraserSize(nativeCanvas, info.size);

        if (mSpenHapticSound != null) {
            // Reads the size back from the engine rather than using info.size, so the haptic sound
            // follows the value the engine holds.
            mSpenHapticSound.setEraserSize(Native_getEraserSize(nativeCanvas));
        }

        if (mNotePad != null) {
            mNotePad.setEraserSettingInfo(info);

            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                // Must come after the hover pointer update above, so the note pad gets the new
                // eraser image and not the previous one.
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        if (mEraserChangeListener != null) {
            // Called last, so a listener that calls getEraserSettingInfo sees the new type and
            // size.
            mEraserChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        // Each getter returns a fresh object filled from the engine, or null when there is no
        // engine.
        if (nativeCanvas == 0) {
            return null;
        }
        SpenSettingEraserInfo info = new SpenSettingEraserInfo();

        info.size = Native_getEraserSize(nativeCanvas);
        info.type = Native_getEraserType(nativeCanvas);
        return info;
    }

    @Override
    public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
        if (nativeCanvas == 0) {
            return;
        }

        if (info == null) {
            SpenError.ThrowUncheckedException(7,
                    " info instance must not be null");
        }

        if (mIsToolTip && mHoverPointer != null && mToolTip != null
                && getToolTypeAction(1) != 5
                && getToolTypeAction(2) != 5
                && getToolTypeAction(4) != 5
                && getToolTypeAction(3) != 5) {
            // The pointer size is fixed per type and ignores info.size. Types other than 0 and 1
            // leave the current pointer unchanged.
            if (info.type == 0) { // type 0 uses the smaller remover pointer
                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20f, mStretchXRatio, mStretchYRatio));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
                }
            } else if (info.type == 1) { // type 1 uses the bigger remover pointer
                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40f, mStretchXRatio, mStretchYRatio));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
                }
            }
        }

        Native_setRemoverType(nativeCanvas, info.type);
        Native_setRemoverSize(nativeCanvas, info.size);

        if (mSpenHapticSound != null) {
            mSpenHapticSound.setRemoverSize(Native_getRemoverSize(nativeCanvas));
        }

        if (mNotePad != null) {
            mNotePad.setRemoverSettingInfo(info);

            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        if (mRemoverChangeListener != null) {
            mRemoverChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        if (nativeCanvas == 0) {
            return null;
        }
        SpenSettingRemoverInfo info = new SpenSettingRemoverInfo();

        info.type = Native_getRemoverType(nativeCanvas);
        info.size = Native_getRemoverSize(nativeCanvas);
        return info;
    }

    @Override
    public void setSelectionSettingInfo(SpenSettingSelectionInfo info) {
        if (nativeCanvas == 0) {
            return;
        }

        if (info == null) {
            SpenError.ThrowUncheckedException(7,
                    " info instance must not be null");
        }

        if (mIsToolTip && mHoverPointer != null && mToolTip != null
                && getToolTypeAction(1) != 5
                && getToolTypeAction(2) != 5
                && getToolTypeAction(4) != 5
                && getToolTypeAction(3) != 5) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(info.type));
        }

        Native_setSelectionType(nativeCanvas, info.type);
        if (mSelectionChangeListener != null) {
            mSelectionChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingSelectionInfo getSelectionSettingInfo() {
        if (nativeCanvas == 0) {
            return null;
        }
        SpenSettingSelectionInfo info = new SpenSettingSelectionInfo();
        info.type = Native_getSelectionType(nativeCanvas);
        return info;
    }

    @Override
    public void setShapeSettingInfo(SpenSettingShapeInfo info) {
        if (nativeCanvas == 0 || info == null) {
            return;
        }

        if (mIsToolTip && mHoverPointer != null) {
            if (getToolTypeAction(1) != 5
                    && getToolTypeAction(2) != 5
                    && getToolTypeAction(4) != 5
                    && getToolTypeAction(3) != 5) {
                // Shapes have no tool tip image, so the hover pointer is cleared instead of
                // replaced.
                mHoverPointer.setPointerDrawable(null);
            }
        }

        Native_setShapeLineSize(nativeCanvas, info.lineSize);
        Native_setShapeLineColor(nativeCanvas, info.lineColor);
        Native_enableShapeLineStroke(nativeCanvas, info.isStroke);
        Native_setShapeFillColor(nativeCanvas, info.fillColor);
        Native_enableShapeFill(nativeCanvas, info.isFillEnabled);

        if (mShapeChangeListener != null) {
            mShapeChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingShapeInfo getShapeSettingInfo() {
        if (nativeCanvas == 0) {
            return null;
        }

        SpenSettingShapeInfo info = new SpenSettingShapeInfo();

        info.lineSize = Native_getShapeLineSize(nativeCanvas);
        info.lineColor = Native_getShapeLineColor(nativeCanvas);
        info.fillColor = Native_getShapeFillColor(nativeCanvas);
        info.isFillEnabled = Native_isShapeFillEnabled(nativeCanvas);
        info.isStroke = Native_isShapeLineStroke(nativeCanvas);
        return info;
    }

    @Override
    synchronized public boolean setPageDoc(SpenPageDoc pageDoc, boolean isUpdate) {
        if (nativeCanvas == 0) {
            return false;
        }

        if (pageDoc != null) {
            // Passing the page already shown is a no-op that still reports success.
            if (pageDoc.equals(mPageDoc)) {
                Log.e("SpenInfinityInView", "setPageDoc is same");
                return true;
            }

            if (!pageDoc.isValid()) {
                Log.e("SpenInfinityInView", "setPageDoc is closed");
                return false;
            }
        }

        // Refused while a page transition is running; the animated overload closes the image
        // animation instead.
        if (Native_isWorkingAnimation(nativeCanvas) || (mImageAnimation != null && mImageAnimation.isWorking())) {
            return false;
        }

        if (mSpenHapticSound != null && mEnableHapticSound) {
            mSpenHapticSound.registerPensoundSolution();
        }

        // Pending work is shut down before mPageDoc is swapped, so it finishes against the page it
        // started on.
        if (mShapeRecognitionTimer != null) {
            mShapeRecognitionTimer.cancel();
            mShapeRecognitionTimer = null;
        }

        if (mIsTemporaryStroking) {
            stopTemporaryStroke();
        }

        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        if (mAutoRecognizer != null) {
            mAutoRecognizer.close();
        }

        closeControl();

        if (pageDoc != null) {
            mBitmapWidth = pageDoc.getWidth();
            mBitmapHeight = pageDoc.getHeight();
        } else {
            mBitmapWidth = 0;
            mBitmapHeight = 0;
        }

        mPageDoc = pageDoc;

        if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            // The magic pen is enabled when the background is fully opaque or has an image. For
            // example, 0xFF336699 gives alpha 0xFF and enables it, while 0x80FFFFFF gives 0x80 and
            // does not. The & 0xff drops the sign bits that >> carries in. The listener fires only
            // when this result changes.
            boolean enable = ((mPageDoc.getBackgroundColor() >> 24 & 0xff) == 0xff) | mPageDoc.hasBackgroundImage();
            if (enable != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(enable);
                mMagicPenEnabled = enable;
            }
        }

        // If the engine rejects the page, mPageDoc is cleared but the method still returns true.
        // Callers can detect the rejection only through mPageDoc.
        if (Native_setPageDoc(nativeCanvas, mPageDoc, isUpdate)) {
            if (isUpdate) {
                // Message 0 to the handler is posted only for update requests.
                mSetPageDocHandler.sendEmptyMessage(0);
            }

        } else {
            mPageDoc = null;
        }

        deltaZoomSizeChanged();

        return true;
    }

    @Override
    public boolean setPageDoc(SpenPageDoc pageDoc, int direction, int type, float centerY) {
        if (nativeCanvas == 0) {
            return false;
        }

        if (pageDoc != null) {
            if (pageDoc.equals(mPageDoc)) {
                Log.e("SpenInfinityInView", "setPageDoc is same");
                return true;
            }

            if (!pageDoc.isValid()) {
                Log.e("SpenInfinityInView", "setPageDoc is closed");
                return false;
            }
        }

        // A running image animation is closed here rather than making the call fail.
        if (mImageAnimation != null && mImageAnimation.isWorking()) {
            mImageAnimation.close();
        }

        if (mSpenHapticSound != null && mEnableHapticSound) {
            mSpenHapticSound.registerPensoundSolution();
        }

        if (mIsTemporaryStroking) {
            stopTemporaryStroke();
        }

        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        Log.d("SpenInfinityInView", "setPageDoc, direction=" + direction);

        boolean memoryResult = true;
        Native_setAnimationType(nativeCanvas, type);

        // The old view is captured before the page changes. If memory runs out, the transition
        // falls back to a plain switch handled at the else branch below.
        if (!Native_saveScreenshotForAnimation(nativeCanvas, true)) { // Save current view
            Log.e("SpenInfinityInView", "setPageDoc. No enough memory1. Change to PAGE_TRANSITION_EFFECT_NONE");

            memoryResult = false;
        }

        closeControl();

        mPageDoc = pageDoc;
        // The pan is reset to x 0 at the requested centerY before the new page is attached, so the
        // captured next view starts at that position.
        Native_setPan(nativeCanvas, 0, centerY, false);

        if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            boolean enable = ((mPageDoc.getBackgroundColor() >> 24 & 0xff) == 0xff) | mPageDoc.hasBackgroundImage();
            if (enable != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(enable);
                mMagicPenEnabled = enable;
            }
        }

        if (memoryResult) {
            Native_setPageDoc(nativeCanvas, mPageDoc, false);

            // If the second capture fails, the page is already attached; only the animation is
            // skipped and message 0 is posted instead.
            if (!Native_saveScreenshotForAnimation(nativeCanvas, false)) { // Save next view
                Log.e("SpenInfinityInView", "setPageDoc. No enough memory2. Change to PAGE_TRANSITION_EFFECT_NONE");

                mSetPageDocHandler.sendEmptyMessage(0);
            }

            else
            {
                // Start animation
                Native_startAnimation(nativeCanvas, direction);
            }
        } else {
            if (Native_setPageDoc(nativeCanvas, mPageDoc, true)) {
                mSetPageDocHandler.sendEmptyMessage(0);
            } else {
                mPageDoc = null;
            }
        }

        return true;
    }

    @Override
    public boolean setPageDocDrag(SpenPageDoc prevPageDoc, SpenPageDoc pageDoc, SpenPageDoc nextPageDoc,
            boolean onMultiThread) {
        Log.w("SpenInfinityInView", "page drag : onMultiThread = " + onMultiThread);
        // Replay is stopped before the page swap so it does not draw into the new page.
        if (getReplayState() != 0) {
            stopReplay();
        }

        if (!setPageDoc(pageDoc, true)) {
            return false;
        }

        if (mPageDragListener == null) {
            Log.e("SpenInfinityInView", "page drag: mPageDragListener is null");
            return false;
        }

        // Neighbour bitmaps are prepared before the engine fills them by Native_setPageDocDrag
        // below.
        createBitmap(prevPageDoc, nextPageDoc);

        mPrevPageDoc = prevPageDoc;
        mNextPageDoc = nextPageDoc;

        if (mIsTemporaryStroking) {
            stopTemporaryStroke();
        }

        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        if (prevPageDoc == null && nextPageDoc == null) {
            mIsDrawingCachePageDocCompleted = true;
        } else {
            mIsDrawingCachePageDocCompleted = false;
            if (onMultiThread) {
                // multi-thread case
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... param) {
                        // Runs on a worker thread. Failures are only logged, and the cache flag
                        // stays false.
                        try {
                            Native_setPageDocDrag(nativeCanvas, prevPageDoc, nextPageDoc);
                        } catch (Exception e) {
                            Log.e("SpenInfinityInView", "page drag: Native_setPageDocDrag failed", e);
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
     * Creates the page turn shadow bitmap and passes it to the engine.
     */
    private void createShadowDragBitmap() {
        if (nativeCanvas == 0 || !mInitDragShadowBitmap) {
            return;
        }

        // Only the shadow bitmap's content is passed on. It is recycled as soon as Native_command
        // returns, so the engine cannot keep this Bitmap object past the call.
        Drawable shadowDrawable = getResourceDrawable("snote_pageturn_shadow");
        if (shadowDrawable == null) {
            return;
        }

        Bitmap dstBitmap = null;
        int width = shadowDrawable.getIntrinsicWidth();
        int height = shadowDrawable.getIntrinsicHeight();
        try {
            dstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        } catch (OutOfMemoryError e) {
            Log.e("SpenInfinityInView", "Out of memory error");
            return;
        }

        // Draw the shadow drawable into the bitmap
        Canvas canvas = new Canvas(dstBitmap);
        Rect bounds = new Rect(0, 0, width, height);
        shadowDrawable.setBounds(bounds);
        shadowDrawable.draw(canvas);
        ArrayList<Object> list = new ArrayList<>();
        list.add(dstBitmap);

        Native_command(nativeCanvas, 12, list, list.size());
        canvas = null; // Clear

        dstBitmap.recycle(); // Clear bitmap
        dstBitmap = null;

        mInitDragShadowBitmap = false;
    }

    @Override
    public boolean setPageDocDrag(SpenPageDoc newPageDoc, int direction) {
        if (nativeCanvas == 0) {
            return false;
        }

        if (mPageDoc == null) {
            Log.e("SpenInfinityInView", "page drag: mPageDoc is null");
            return false;
        }

        if (mPageDragListener == null) {
            Log.e("SpenInfinityInView", "page drag: mPageDragListener is null");
            return false;
        }

        // Button drags wait until the neighbour page caches are built. Otherwise the animation
        // would draw pages that have not been rendered.
        if (!mIsDrawingCachePageDocCompleted) {
            Log.i("SpenInfinityInView", "page drag: drawing cache pagedoc is not completed");
            return false;
        }

        if (mPageDragHandler == null) {
            return false;
        }

        // A forced animation still running blocks a new drag instead of queueing it.
        if (mPageDragHandler.isForceWorking()) {
            Log.i("SpenInfinityInView", "page drag: previous animation is not completed");
            return false;
        }

        if (mIsTemporaryStroking) {
            stopTemporaryStroke();
        }

        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        if (getReplayState() != 0) {
            stopReplay();
        }

        // direction: 0 = left, 1 = right, 2 = none
        if (newPageDoc == null) {
            Log.d("SpenInfinityInView", "page drag: move page by button" + " direction = "
                    + ((direction == 0) ? "left"
                            : (direction == 1) ? "right" : "none")
                    + ", bigger than screen? " + (mRatioBitmapWidth > mScreenWidth));
            // For a page that fits the screen, the handler gets the current geometry and animates.
            // It needs a neighbour in the requested direction, otherwise the call returns false.
            if (mRatioBitmapWidth <= mScreenWidth) {
                mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
                if (direction == 1 && mNextPageDoc != null) {
                    mPageDragHandler.startAnimator(direction);
                } else if (direction == 0 && mPrevPageDoc != null) {
                    mPageDragHandler.startAnimator(direction);
                } else {
                    return false;
                }
            } else {
                // For a wider page, the page changes at once by shifting the triple. For example,
                // moving right makes the current page prev and the old next current, with no known
                // next. The listener then gets onRelease and onFinish synchronously.
                if (direction == 1 && mNextPageDoc != null) {
                    setPageDocDrag(mPageDoc, mNextPageDoc, null, true);
                    Log.d("SpenInfinityInView", "page drag: onRelease & onFinish right");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                } else if (direction == 0 && mPrevPageDoc != null) {
                    setPageDocDrag(null, mPrevPageDoc, mPageDoc, true);
                    Log.d("SpenInfinityInView", "page drag: onRelease & onFinish left");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                } else {
                    return false;
                }
            }
        } else {
            Log.d("SpenInfinityInView", "page drag: add page by button" + " direction = "
                    + ((direction == 0) ? "left"
                            : (direction == 1) ? "right" : "none")
                    + ", bigger than screen? " + (mRatioBitmapWidth > mScreenWidth));
            // Inserting needs a side, so direction 2 is rejected.
            if (direction == 2) {
                return false;
            }

            if (mRatioBitmapWidth <= mScreenWidth) {
                // The new page takes the neighbour slot on that side. Its bitmaps and cache are
                // rebuilt synchronously before the animation starts.
                if (direction == 1) {
                    mNextPageDoc = newPageDoc;
                } else if (direction == 0) {
                    mPrevPageDoc = newPageDoc;
                }
                createBitmap(mPrevPageDoc, mNextPageDoc);
                Native_setPageDocDrag(nativeCanvas, mPrevPageDoc, mNextPageDoc);
                mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
                mPageDragHandler.startAnimator(direction);
            } else {
                if (direction == 1) {
                    // Inserting right places the new page between the current page and the old
                    // next page.
                    setPageDocDrag(mPageDoc, newPageDoc, mNextPageDoc, true);
                    Log.d("SpenInfinityInView", "page drag: onRelease & onFinish right");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                } else if (direction == 0 && mPrevPageDoc != null) {
                    setPageDocDrag(mPrevPageDoc, newPageDoc, mPageDoc, true);
                    Log.d("SpenInfinityInView", "page drag: onRelease & onFinish left");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                }
            }
        }
        return true;
    }

    @Override
    public boolean cancelPageDrag() {
        if (mPageDragHandler != null) {
            // Only a drag that is actually running is cancelled; otherwise the call returns false.
            if (mPageDragHandler.isWorking()) {
                Log.d("SpenInfinityInView", "page drag: cancelPageDrag");
                mPageDragHandler.finish(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public void cancelStrokeFrame() {
        if (mStrokeFrame != null) {
            SpenObjectContainer container = mStrokeFrame.cancel();
            if (container != null) {
                // A container marked STROKE_FRAME 2 was hidden while framing and is shown again.
                // The view is redrawn only in that case.
                if (container.getExtraDataInt("STROKE_FRAME") == 2) {
                    container.setVisibility(true);
                    update();
                }
            }
            // Cleared even when cancel returned null, so a second call does nothing.
            mStrokeFrame = null;
        }
    }
}
