package com.samsung.android.sdk.pen.engine;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.recognition.SPenRecognitionWorker;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.ArrayList;

/**
 * In-view engine backed by a native canvas handle. Most public calls return early or return a
 * default value while that handle is 0.
 */
class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    /**
     * Native canvas handle; 0 means there is no native canvas to call into.
     */
    private long nativeCanvas;
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    private Context mContext = null;
    private SpenPageDoc mPageDoc = null;
    /**
     * One bitmap per page layer while the zoom pad is active. This class owns these bitmaps and
     * recycles them on restart and on stop.
     */
    private ArrayList<Bitmap> mZoomPadLayer = null;
    private SpenControlListener mControlListener = null;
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
    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private SpenZoomListener mZoomListener = null;
    private SpenZoomPadListener mZoomPadListener = null;
    private SpenPageDragListener mPageDragListener = null;
    private SpenImageAnimationListener mImageAnimationListener = null;
    private SpenZoomAnimationListener mZoomAnimationListener = null;
    private SpenActionLinkListener mActionLinkListener = null;
    private DetachReceiver mDetachReceiver = null;

    private SpenToolTip mToolTip = null;

    private float mDeltaX = 0.0f;
    private float mDeltaY = 0.0f;
    private float mRatio = 1.0f;
    private float mMaxDeltaX = 0.0f;
    private float mMaxDeltaY = 0.0f;
    private boolean mDoubleTapZoomable = true;
    private SpenNotePad mNotePad;
    private ViewGroup mParentLayout = null;
    private SpenStrokeFrame mStrokeFrame;
    private boolean mIsStrokeDrawing = false;
    private SpenHapticSound mSpenHapticSound;
    private boolean mIsTemporaryStroking = false;


    // Receive intent whether pen is re-attach or de-attach
    private class DetachReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as false. The listener field is read on every broadcast, so
            // the latest listener set is the one called.
            boolean isPenInsert = intent.getBooleanExtra("penInsert", false);
            Log.d("SpenInfinityInView", "intent=" + intent.getAction() +
                    " penInsert=" + isPenInsert);

            if (mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached(isPenInsert);
            }
        }
    }

    @Override
    public void startZoomPad() {
        Log.d("SpenInfinityInView", "startZoomPad() called");

        if (nativeCanvas == 0 || mNotePad == null || mParentLayout == null || mPageDoc == null) {
            return;
        }

        if (mNotePad.isEnabled()) {
            return;
        }

        // Any open control is closed first. If a stroke frame is still present afterwards, the
        // zoom pad is not started at all.
        closeControl();
        if (mStrokeFrame != null) {
            return;
        }

        // Eraser state, a temporary stroke and the current stroke are all cleared before the pad
        // view is added, so no half-drawn input carries over into the pad.
        resetEraserInfo();
        if (mIsTemporaryStroking) {
            stopTemporaryStroke();
        }
        cancelStroke();
        mParentLayout.addView(mNotePad);

        // Get background bitmap for Zoom Pad
        Bitmap bgBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        Native_getBackgroundBitmap(nativeCanvas, bgBitmap);

        // Layer Copy
        // Recycle current layer
        if (!mZoomPadLayer.isEmpty()) {
            for (Bitmap bm : mZoomPadLayer) {
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
            }

            mZoomPadLayer.clear();
        }

        // Get bitmap for all layers
        final int layerCount = mPageDoc.getLayerCount();
        for (int curLayer = 0; curLayer < layerCount; ++curLayer) {
            Bitmap bm = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
            mZoomPadLayer.add(bm);
        }

        // Only layer 0 is filled from the native layer; the other layer bitmaps start out blank. A
        // page with zero layers makes get(0) throw here.
        drawPartOfNativeLayer(mZoomPadLayer.get(0), new RectF(0, 0, mBitmapWidth, mBitmapHeight));

        mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
        mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
        mNotePad.setLayer(mZoomPadLayer);
        mNotePad.start(mParentLayout, mBitmapWidth, mBitmapHeight);
        mNotePad.setReference(bgBitmap);

        // The native side is told the pad is active only after the pad has its layers, reference
        // bitmap and pan/zoom state.
        Native_setNotePadState(nativeCanvas, true);
    }


    @Override
    public void stopZoomPad() {
        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }

        // The pad is stopped before its layer bitmaps are recycled, because the same list was
        // handed to it through setLayer.
        mNotePad.stop();

        // Recycle layer data
        if (!mZoomPadLayer.isEmpty()) {
            for (Bitmap bm : mZoomPadLayer) {
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
            }

            mZoomPadLayer.clear();
        }
    }


    @Override
    public boolean isZoomPadEnabled() {
        if (nativeCanvas == 0 || mNotePad == null) {
            return false;
        }

        return mNotePad.isEnabled();
    }


    @Override
    public void setZoomPadBoxHeightEnabled(boolean boxHeight) {
        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }

        mNotePad.setBoxHeightEnabled(boxHeight);
    }


    @Override
    public void setZoomPadButtonEnabled(boolean left, boolean right, boolean enter, boolean up, boolean down) {
        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }

        mNotePad.setButtonEnabled(left, right, enter, up, down);
    }

    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList) {
        return drawObjectList(objectList, 0);
    }


    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int bgColor) {
        if (objectList == null || objectList.size() == 0) {
            return null;
        }

        // Clip rect is decided by union of objects's rect.
        RectF drawRect = new RectF();

        for (SpenObjectBase object : objectList) {
            RectF objectRect = object.getDrawnRect();
            SpenEngineUtil.joinRect(drawRect, objectRect);
        }

        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap((int) drawRect.width(), (int) drawRect.height(), Bitmap.Config.ARGB_8888);

            if(!Native_drawObjectList(nativeCanvas, bitmap, objectList, objectList.size())) {
                // Native error check
                return null;
            }


            // A bgColor of 0 means no background, and the transparent native result is returned as
            // is.
            if ( bgColor == 0 ) {
                return bitmap;
            }

            Bitmap bgbitmap = Bitmap.createBitmap((int) drawRect.width(), (int) drawRect.height(), android.graphics.Bitmap.Config.ARGB_8888);
            Canvas renderCanvas = new Canvas(bgbitmap);

            // The color is filled first and the object bitmap is drawn over it with a default
            // Paint, so transparent pixels show bgColor. The intermediate bitmap is recycled
            // because only the composite is returned.
            renderCanvas.drawColor(bgColor);
            renderCanvas.drawBitmap(bitmap, 0, 0, new Paint());
            bitmap.recycle();

            return bgbitmap;
        } catch (Exception e) {
            Log.e("SpenInfinityInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2);
            return null;
        }
    }


    /**
     * Stops any stroke being drawn.
     */
    @Override
    public void cancelStroke() {
        if (nativeCanvas == 0) {
            return;
        }

        // The drawing flag and the haptic stroke are reset before the native cancel, so neither
        // stays set once the native stroke is gone.
        mIsStrokeDrawing = false;

        if (mSpenHapticSound != null) {
            mSpenHapticSound.cancelStroke();
        }

        Native_cancelStroke(nativeCanvas);
    }


    /**
     * Listener setters are ignored while there is no native canvas, so a listener set too early is
     * dropped rather than kept.
     */
    @Override
    public void setPreTouchListener(SpenTouchListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mPreTouchListener = listener;
    }


    @Override
    public void setTouchListener(SpenTouchListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mTouchListener = listener;
    }


    @Override
    public void setHoverListener(SpenHoverListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mHoverListener = listener;
    }


    @Override
    public void setLongPressListener(SpenLongPressListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mLongPressListener = listener;
    }


    @Override
    public void setReplayListener(SpenReplayListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mReplayListener = listener;
    }


    @Override
    public void setReplayListener(SpenLayeredReplayListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mLayeredReplayListener = listener;
    }


    @Override
    public void setColorPickerListener(SpenColorPickerListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mColorPickerListener = listener;
    }


    @Override
    public void setZoomListener(SpenZoomListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mZoomListener = listener;
    }


    /**
     * Unlike the other setters, this one stores the listener even when there is no native canvas.
     */
    @Override
    public void setPageEffectListener(SpenPageEffectListener listener) {
        mPageEffectListener = listener;
    }


    @Override
    public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
        if (nativeCanvas == 0) {
            return;
        }

        mPenDetachmentListener = listener;

        // Check sending intents when pen is re-attached or detached.
        if (mPenDetachmentListener != null) {
            // The receiver is registered at most once, even when the listener is replaced. It
            // needs a context and a non-null listener.
            if (mContext != null && mDetachReceiver == null) {
                IntentFilter filter = new IntentFilter("com.samsung.pen.INSERT");
                filter.addAction("com.samsung.pen.INSERT");
                mDetachReceiver = new DetachReceiver();
                mContext.registerReceiver(mDetachReceiver, filter);
            }
        }
    }


    @Override
    public void setPenChangeListener(SpenPenChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mPenChangeListener = listener;
    }


    @Override
    public void setEraserChangeListener(SpenEraserChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mEraserChangeListener = listener;
    }


    @Override
    public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mRemoverChangeListener = listener;
    }


    @Override
    public void setTextChangeListener(SpenTextChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mTextChangeListener = listener;
    }


    @Override
    public void setTextScrollListener(SpenTextScrollListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mTextScrollListener = listener;
    }


    @Override
    public void setSelectionChangeListener(SpenSelectionChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }

        mSelectionChangeListener = listener;
    }


    @Override
    public void setShapeChangeListener(SpenShapeChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mShapeChangeListener = listener;
    }


    @Override
    public void setControlListener(SpenControlListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mControlListener = listener;
    }


    @Override
    public void setFlickListener(SpenFlickListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mFlickListener = listener;
    }


    @Override
    public void setPreDrawListener(SpenDrawListener listener) {
        if (nativeCanvas == 0) {
            return;
        }

        Log.d("SpenInfinityInView", "Register setPreDrawListener");

        mPreDrawListener = listener;
    }


    @Override
    public void setPostDrawListener(SpenDrawListener listener) {
        if (nativeCanvas == 0) {
            return;
        }

        Log.d("SpenInfinityInView", "Register setPostDrawListener");

        mPostDrawListener = listener;
    }


    @Override
    public boolean isActionLinkEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_isActionLinkEnabled(nativeCanvas);
    }


    @Override
    public boolean setActionLinkEnabled(boolean enable) {
        if (nativeCanvas == 0) {
            return false;
        }

        // The recognition worker is initialized before the native call, whether the feature is
        // being enabled or disabled.
        SPenRecognitionWorker.initializeSelf(mContext);
        return Native_setActionLink(nativeCanvas, enable);
    }


    @Override
    public void setActionLinkListener(final SpenActionLinkListener listener) {
        if (nativeCanvas == 0) {
            return;
        }

        mActionLinkListener = listener;
    }


    @Override
    public void setHyperTextListener(SpenHyperTextListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mHyperTextListener = listener;
    }


    @Override
    public void setZoomPadListener(SpenZoomPadListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mZoomPadListener = listener;
    }


    @Override
    public void setPageDragListener(SpenPageDragListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mPageDragListener = listener;
    }


    @Override
    public void setImageAnimationListener(SpenImageAnimationListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mImageAnimationListener = listener;
    }


    @Override
    public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mZoomAnimationListener = listener;
    }


    @Override
    public void setDoubleTapZoomable(boolean flag) {
        if (nativeCanvas == 0) {
            return;
        }

        mDoubleTapZoomable = flag;
    }


    @Override
    public void setPenTooltipImage(String type, Drawable image) {
        if (mToolTip == null) {
            return;
        }
        mToolTip.setPenTooltipImage(type, image);
    }


    @Override
    public ArrayList<SpenObjectBase> findObjectInRect(int type, RectF rect, boolean isMultiSelect) {
        if (mPageDoc != null) {
            Log.d("SpenInfinityInView", "findObjectInRect " + rect.toString());
            float zoomDelta = 1.0f / getZoomRatio();
            PointF curPan = getPan();
            PointF startPos = getFrameStartPosition();

            // The matrix turns a screen rect into page coordinates: preTranslate removes the frame
            // start first, then the rect is scaled by 1/zoom, then the pan is added. For example,
            // with start (100,50), zoom 2 and pan (30,40), screen point (300,250) becomes
            // (200,200), then (100,100), then (130,140). The caller's rect is changed in place,
            // and it is passed on unmapped if pan or start is null.
            if (curPan != null && startPos != null) {
                Matrix mtx = new Matrix();
                mtx.setScale(zoomDelta, zoomDelta);
                mtx.postTranslate(curPan.x, curPan.y);
                mtx.preTranslate(-startPos.x, -startPos.y);
                mtx.mapRect(rect);
            }

            return mPageDoc.findObjectInRect(type, rect, isMultiSelect);
        }

        return null;
    }


    @Override
    public boolean GetPageEffectWorking() {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_isWorkingAnimation(nativeCanvas);
    }


    @Override
    public int GetScreenStartX() {
        return mScreenStartX;
    }

    @Override
    public int GetScreenStartY() {
        return mScreenStartY;
    }

    @Override
    public int GetScreenWidth() {
        return mScreenWidth;
    }

    @Override
    public int GetScreenHeight() {
        return mScreenHeight;
    }

    @Override
    public int GetRtoBmpItstScrWidth() {
        return mRtoBmpItstScrWidth;
    }

    @Override
    public int GetRtoBmpItstScrHeight() {
        return mRtoBmpItstScrHeight;
    }

    /**
     * Forwards the selected id to the native canvas without checking the handle.
     */
    private class ActionLinkSelectListener implements SpenActionLink.SelectListener {

        @Override
        public void onSelect(int id) {
            Native_onActionLinkSelected(nativeCanvas, id);
        }
    }

}
