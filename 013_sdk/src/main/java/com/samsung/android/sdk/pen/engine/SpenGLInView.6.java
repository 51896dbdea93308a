package com.samsung.android.sdk.pen.engine;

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

class SpenGLInView implements SpenInViewInterface {

    /**
     * The value 0 means no native canvas. Setters then do nothing, and getters and setPageDoc
     * return null or false.
     */
    private long nativeCanvas;

    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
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
    private float mStretchXRatio = 1.0f;
    private float mStretchYRatio = 1.0f;

    /**
     * This stays true until the shadow bitmap has been handed to native.
     */
    private boolean mInitDragShadowBitmap = true;
    private boolean mIsEraserDrawing = false;

    private SpenHapticSound mSpenHapticSound;
    private boolean mEnableHapticSound = true;

    private boolean mIsTemporaryStroking = false;
    private Timer mShapeRecognitionTimer = null;
    private SpenAutoRecognizer mAutoRecognizer = null;
    private boolean mIsDrawingCachePageDocCompleted = false;

    private SpenGLImageAnimation mImageAnimation;

    /**
     * The handler receives message 0 whenever a page change finishes without an animation.
     */
    private Handler mSetPageDocHandler = new SetPageDocHandler(this);

    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        // Changes are dropped, not queued, while an erase stroke is in progress. A null info is
        // ignored here, whereas the remover and selection setters report it through SpenError.
        if (nativeCanvas == 0 || mIsEraserDrawing || info == null) {
            return;
        }
        if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
            // While any of tool types 1 to 4 has action 5, the hover pointer is left as it is.
            if (getToolTypeAction(1) != 5
                    && getToolTypeAction(2) != 5
                    && getToolTypeAction(4) != 5
                    && getToolTypeAction(3) != 5) {
                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(
                                    info.size,
                                    mStretchXRatio,
                                    mStretchYRatio));
                } else {
                    mHoverPointer.setPointerDrawable(
                            mToolTip.getDrawableEraserImage(info.size));
                }
            }
        }
        Native_setEraserType(nativeCanvas, info.type);
        Native_setEraserSize(nativeCanvas, info.size);
        if (mSpenHapticSound != null) {
            // The haptic size is read back from native rather than taken from info.size, so it
            // matches whatever value native stored.
            mSpenHapticSound.setEraserSize(Native_getEraserSize(nativeCanvas));
        }
        if (mNotePad != null) {
            mNotePad.setEraserSettingInfo(info);
            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                // The note pad gets the pointer drawable after it was replaced above, so both show
                // the same icon.
                mNotePad.setPointerDrawable(mHoverPointer
                        .getPointerDrawable());
            }
        }
        // The listener runs last, after native state is set, so a getter called from onChanged
        // sees the new values.
        if (mEraserChangeListener != null) {
            mEraserChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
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
        if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
            if (getToolTypeAction(1) != 5
                    && getToolTypeAction(2) != 5
                    && getToolTypeAction(4) != 5
                    && getToolTypeAction(3) != 5) {
                // The pointer icon size depends only on the type: 20 for type 0 and 40 for type 1.
                // Any other type leaves the pointer unchanged, and info.size never affects it.
                if (info.type == 0) {
                    if (mIsStretch) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20.0f,
                                mStretchXRatio, mStretchYRatio));
                    } else {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
                    }
                } else if (info.type == 1) {
                    if (mIsStretch) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40.0f,
                                mStretchXRatio, mStretchYRatio));
                    } else {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
                    }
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
                mNotePad.setPointerDrawable(mHoverPointer
                        .getPointerDrawable());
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
        if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
            if (getToolTypeAction(1) != 5
                    && getToolTypeAction(2) != 5
                    && getToolTypeAction(4) != 5
                    && getToolTypeAction(3) != 5) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(info.type));
            }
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
        // Unlike the other setters this needs no tooltip object. It always clears the pointer
        // drawable.
        if (mIsToolTip && mHoverPointer != null) {
            if (getToolTypeAction(1) != 5
                    && getToolTypeAction(2) != 5
                    && getToolTypeAction(4) != 5
                    && getToolTypeAction(3) != 5) {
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
    public synchronized boolean setPageDoc(SpenPageDoc pageDoc, boolean isUpdate) {
        if (nativeCanvas == 0) {
            return false;
        }

        if (pageDoc == null) {
            Log.e("SpenGLInView", "setPageDoc is closed");
            Native_setPageDoc(nativeCanvas, null, isUpdate);
            mPageDoc = null;
            return false;
        }else if ( pageDoc.equals(mPageDoc) ){
            Log.e("SpenGLInView", "setPageDoc is same");
            return true;
        } else if (!pageDoc.isValid()) {
            Log.e("SpenGLInView", "setPageDoc is closed");
            return false;
        }

        // These busy checks come before any teardown. A refused call leaves strokes, the zoom pad
        // and controls as they were, so the caller can simply retry.
        if (Native_isWorkingAnimation(nativeCanvas)) {
            return false;
        }

        if (mImageAnimation != null && mImageAnimation.isWorking()) {
            return false;
        }

        if (mSpenHapticSound != null && mEnableHapticSound) {
            mSpenHapticSound.registerPensoundSolution();
        }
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
        if (mNotePad != null) {
            if (mNotePad.isEnabled()) {
                stopZoomPad();
            }
        }

        if (mAutoRecognizer != null) {
            mAutoRecognizer.close();
        }
        closeControl();

        // The bitmaps are built before mPageDoc and the native page change over, while the old
        // page is still current.
        createBitmap(pageDoc);

        mPageDoc = pageDoc;
        if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            // The alpha byte decides this: 0xFF336699 gives 0xff, so the page counts as opaque and
            // the result is true, while 0x80FFFFFF gives 0x80 and false. A background image makes
            // it true regardless of the color.
            boolean isBackgroundColorEnable = ((pageDoc.getBackgroundColor() >> 24) & 0xff) == 0xff;
            isBackgroundColorEnable |= pageDoc.hasBackgroundImage();
            // The listener fires only when the result differs from the last value it was given.
            // mMagicPenEnabled starts true, so the first call it gets is always false.
            if (isBackgroundColorEnable != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(isBackgroundColorEnable);
                mMagicPenEnabled = isBackgroundColorEnable;
            }
        }

        // When the native side rejects the page, mPageDoc is cleared but the method still returns
        // true. Callers can only tell from the page now being null.
        if (Native_setPageDoc(nativeCanvas, mPageDoc, isUpdate)) {
            if (isUpdate) {
                // The handler message is posted only for an update. A plain set leaves the redraw
                // to the caller.
                mSetPageDocHandler.sendEmptyMessage(0);
            }
        } else {
            mPageDoc = null;
        }
        return true;
    }

    @Override
    public boolean setPageDoc(SpenPageDoc pageDoc, int direction, int type, float centerY) {
        if (nativeCanvas == 0) {
            return false;
        }

        if (pageDoc == null) {
            Log.e("SpenGLInView", "setPageDoc is closed");
            Native_setPageDoc(nativeCanvas, pageDoc, false);
            mPageDoc = null;
            return false;
        }else if ( pageDoc.equals(mPageDoc) ){
            Log.e("SpenGLInView", "setPageDoc is same");
            return true;
        } else if (!pageDoc.isValid()) {
            Log.e("SpenGLInView", "setPageDoc is closed");
            return false;
        }

        if (Native_isWorkingAnimation(nativeCanvas)) {
            return false;
        }

        if (mImageAnimation != null && mImageAnimation.isWorking()) {
            return false;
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

        if (mNotePad != null) {
            if (mNotePad.isEnabled()) {
                stopZoomPad();
            }
        }
        Log.d("SpenGLInView", "setPageDoc, direction=" + direction);
        Native_setAnimationType(nativeCanvas, type);
        boolean bSkipScreenShot = false;
        // The first screenshot is taken while the old page is still set. If it fails, the switch
        // falls back to no transition effect, as the log says.
        if (!Native_saveScreenshotForAnimation(nativeCanvas, true)) {
            Log.e("SpenGLInView", "setPageDoc. No enough memory1. Change to PAGE_TRANSITION_EFFECT_NONE");
            bSkipScreenShot = true;
        }

        closeControl();

        createBitmap(pageDoc);

        mPageDoc = pageDoc;
        // The pan is reset to x 0 and the given centerY before the native side gets the new page.
        Native_setPan(nativeCanvas, 0, centerY, false);

        if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            boolean isBackgroundColorEnable = ((pageDoc.getBackgroundColor() >> 24) & 0xff) == 0xff;
            isBackgroundColorEnable |= pageDoc.hasBackgroundImage();
            if (isBackgroundColorEnable != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(isBackgroundColorEnable);
                mMagicPenEnabled = isBackgroundColorEnable;
            }
        }

        // With the first screenshot in hand, the page is set without an update and a second
        // screenshot is taken. Only when both succeed does the animation run; otherwise the
        // handler message stands in for it.
        if (!bSkipScreenShot) {
            Native_setPageDoc(nativeCanvas, mPageDoc, false);
            if (!Native_saveScreenshotForAnimation(nativeCanvas, false)) {
                Log.e("SpenGLInView", "setPageDoc. No enough memory2. Change to PAGE_TRANSITION_EFFECT_NONE");
                mSetPageDocHandler.sendEmptyMessage(0);
            }
            else {
                Native_startAnimation(nativeCanvas, direction);
            }
        }
        else {
            // On the no-screenshot path a native rejection clears mPageDoc, as in the two-argument
            // overload.
            if (Native_setPageDoc(nativeCanvas, mPageDoc, true)) {
                mSetPageDocHandler.sendEmptyMessage(0);
            } else {
                mPageDoc = null;
            }
        }
        return true;
    }

    @Override
    public boolean setPageDocDrag(SpenPageDoc prevPageDoc, SpenPageDoc pageDoc, SpenPageDoc nextPageDoc, boolean onMultiThread) {
        Log.w("SpenGLInView", "page drag : onMultiThread = " + onMultiThread);

        // A running replay is stopped before the page changes. setPageDoc returns true for the
        // same page, so this also serves to refresh only the neighbours.
        if (getReplayState() != 0) {
            stopReplay();
        }

        if (!setPageDoc(pageDoc, true)) {
            return false;
        }

        if (mPageDragListener == null) {
            Log.e("SpenGLInView", "page drag: mPageDragListener is null");
            return false;
        }

        // The neighbours are stored only after the centre page was accepted and the listener
        // confirmed present.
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

        // With no neighbours there is nothing to cache, so dragging is allowed at once. Otherwise
        // the two-argument setPageDocDrag refuses until the flag is true again.
        if (prevPageDoc == null && nextPageDoc == null) {
            mIsDrawingCachePageDocCompleted = true;
        } else {
            mIsDrawingCachePageDocCompleted = false;
            if (onMultiThread) {
                // The native cache build runs off the calling thread. Any exception is only
                // logged, and the method has already returned true.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... param) {
                        try {
                            Native_setPageDocDrag(nativeCanvas, prevPageDoc, nextPageDoc);
                        } catch (Exception e) {
                            Log.e("SpenGLInView", "page drag: Native_setPageDocDrag failed", e);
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
     * This runs once. The flag is cleared only after the bitmap reaches native, so a missing
     * drawable or an out-of-memory error leaves it set and the next call retries.
     */
    private void createShadowDragBitmap() {
        if (nativeCanvas == 0 || !mInitDragShadowBitmap) {
            return;
        }

        Drawable shadowDrawable = getResourceDrawable("snote_pageturn_shadow");
        if (shadowDrawable == null) {
            return;
        }

        int sizeW = shadowDrawable.getIntrinsicWidth();
        int sizeH = shadowDrawable.getIntrinsicHeight();

        Bitmap bitmap = null;
        Canvas canvas = null;

        try {
            bitmap = Bitmap.createBitmap(sizeW, sizeH, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Log.e("SpenGLInView", "Out of memory error");
            return;
        }

        canvas = new Canvas(bitmap);

        Rect bound = new Rect(0, 0, sizeW, sizeH);
        shadowDrawable.setBounds(bound);
        shadowDrawable.draw(canvas);

        // hand the rendered shadow bitmap to the native canvas
        ArrayList<Object> list = new ArrayList<Object>();
        list.add(bitmap);
        Native_command(nativeCanvas, 12, list, list.size());

        canvas = null;
        // The bitmap is recycled as soon as command 12 returns; the Java side keeps no reference
        // to it.
        bitmap.recycle();
        bitmap = null;
        mInitDragShadowBitmap = false;
    }

    /**
     * Every refusal check comes before strokes, the zoom pad or a replay are stopped. Later false
     * returns happen after those have already been stopped.
     */
    @Override
    public boolean setPageDocDrag(SpenPageDoc newPageDoc, int direction) {
        if (nativeCanvas == 0) {
            return false;
        }

        if (mPageDoc == null) {
            Log.e("SpenGLInView", "page drag: mPageDoc is null");
            return false;
        }

        if (mPageDragListener == null) {
            Log.e("SpenGLInView", "page drag: mPageDragListener is null");
            return false;
        }

        if (!mIsDrawingCachePageDocCompleted) {
            Log.i("SpenGLInView", "page drag: drawing cache pagedoc is not completed");
            return false;
        }

        if (mPageDragHandler == null) {
            return false;
        }

        if (mPageDragHandler.isForceWorking()) {
            Log.i("SpenGLInView", "page drag: previous animation is not completed");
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
            // move to the already cached neighbouring page
            Log.d("SpenGLInView", "page drag: move page by button direction = " +
                    (direction == 0 ? "left" : direction == 1 ? "right" : "none")
                    + ", bigger than screen? " + (mRatioBitmapWidth > mScreenWidth) );

            // When the scaled page fits the screen, the drag handler animates the turn. Otherwise
            // the page is switched at once and onRelease and onFinish are called synchronously.
            if (mRatioBitmapWidth <= mScreenWidth) {
                mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);

                // Direction 1 needs a next page and direction 0 needs a previous one. Direction 2,
                // or a missing neighbour, returns false.
                if (direction == 1 && mNextPageDoc != null) {
                    mPageDragHandler.startAnimator(direction);
                } else if (direction == 0 && mPrevPageDoc != null) {
                    mPageDragHandler.startAnimator(direction);
                } else {
                    return false;
                }
            } else {
                if (direction == 1 && mNextPageDoc != null) {
                    // This shifts the window right: the current page becomes previous, next
                    // becomes current, and the new next slot is left empty.
                    setPageDocDrag(mPageDoc, mNextPageDoc, null, true);
                    Log.d("SpenGLInView", "page drag: onRelease & onFinish right");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                } else if (direction == 0 && mPrevPageDoc != null) {
                    // This shifts the window left: previous becomes current, the current page
                    // becomes next, and the new previous slot is empty.
                    setPageDocDrag(null, mPrevPageDoc, mPageDoc, true);
                    Log.d("SpenGLInView", "page drag: onRelease & onFinish left");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                } else {
                    return false;
                }
            }
        } else {
            // move to the given page as the new neighbour
            Log.d("SpenGLInView", "page drag: add page by button direction = " +
                    (direction == 0 ? "left" : direction == 1 ? "right" : "none")
                    + ", bigger than screen? " + (mRatioBitmapWidth > mScreenWidth) );

            // A new page must go to a side, so direction 2 is rejected.
            if (direction == 2) {
                return false;
            }

            if (mRatioBitmapWidth <= mScreenWidth) {
                if (direction == 1) {
                    mNextPageDoc = newPageDoc;
                } else if (direction == 0) {
                    mPrevPageDoc = newPageDoc;
                }

                // The neighbour caches are rebuilt synchronously on the calling thread before the
                // animation starts.
                createBitmap(mPrevPageDoc, mNextPageDoc);
                Native_setPageDocDrag(nativeCanvas, mPrevPageDoc, mNextPageDoc);

                mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
                mPageDragHandler.startAnimator(direction);
            } else {
                if (direction == 1) {
                    // Here the new page becomes current between the old current page and the old
                    // next. With direction 0 and no previous page nothing happens, yet true is
                    // still returned.
                    setPageDocDrag(mPageDoc, newPageDoc, mNextPageDoc, true);
                    Log.d("SpenGLInView", "page drag: onRelease & onFinish right");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                } else if (direction == 0 && mPrevPageDoc != null) {
                    setPageDocDrag(mPrevPageDoc, newPageDoc, mPageDoc, true);
                    Log.d("SpenGLInView", "page drag: onRelease & onFinish left");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                }
            }
        }
        return true;
    }

    @Override
    public boolean cancelPageDrag() {
        // This returns true only when a running drag was actually finished.
        if(mPageDragHandler != null) {
            if (mPageDragHandler.isWorking()) {
                Log.d("SpenGLInView", "page drag: cancelPageDrag");
                mPageDragHandler.finish(true);
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void cancelStrokeFrame() {
        if (mStrokeFrame != null) {
            SpenObjectContainer container = mStrokeFrame.cancel();
            if (container != null) {
                int strokeFrameType = container
                        .getExtraDataInt("STROKE_FRAME");
                // Only a container tagged with STROKE_FRAME 2 is made visible again. mStrokeFrame
                // is cleared in every case.
                if (strokeFrameType == 2) {
                    container.setVisibility(true);
                    update();
                }
            }
            mStrokeFrame = null;
        }
    }

    @Override
    public void changeStrokeFrame(SpenObjectContainer container) {
        // A missing or closed page is reported through SpenError with code 8 before the container
        // is checked.
        if (mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8,
                    "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }

        if (container == null) {
            throw new IllegalArgumentException("container is null");
        }
        // toggle which of the two contained objects is shown
        if (container
                .getObject(0).isVisible()) {
            container.getObject(0).setVisibility(false);
            container.getObject(1).setVisibility(true);
        } else {
            container.getObject(1).setVisibility(false);
            container.getObject(0).setVisibility(true);
        }
        update();
    }
}
