package com.samsung.android.sdk.pen.engine;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Java side of the pen canvas, backed by a native canvas handle. Most entry points do nothing, or
 * return false, while nativeCanvas is 0, so calls made before the native canvas exists are
 * silently ignored.
 */
class SpenGLInView implements SpenInViewInterface {
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;

    private Context mContext = null;
    private SpenPageDoc mPageDoc = null;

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

    private SpenControlBase mControl = null;
    private DetachReceiver mDetachReceiver = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenToolTip mToolTip = null;

    private boolean mDoubleTapZoomable = true;

    private SpenNotePad mNotePad;

    private View mView = null;
    private ViewGroup mParentLayout = null;

    private long nativeCanvas;
    private boolean mIsStrokeDrawing = false;

    private SpenHapticSound mSpenHapticSound;

    private final Handler mTextUpdateHandler = new Handler();
    private UpdateRunnable mTextInvisibleUpdateRunnable = null;
    private UpdateRunnable mTextVisibleUpdateRunnable = null;

    /**
     * Reports false when either the native canvas or the zoom pad is missing, rather than failing.
     */
    public boolean isZoomPadEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        if (mNotePad == null) {
            return false;
        }

        return mNotePad.isEnabled();
    }

    public void setZoomPadBoxHeightEnabled(boolean enable) {
        if (nativeCanvas == 0) {
            return;
        }
        if (mNotePad == null) {
            return;
        }

        mNotePad.setBoxHeightEnabled(enable);
    }

    public void setZoomPadButtonEnabled(boolean left, boolean right, boolean enter, boolean up, boolean down) {
        if (nativeCanvas == 0) {
            return;
        }
        if (mNotePad == null) {
            return;
        }
        mNotePad.setButtonEnabled(left, right, enter, up, down);
    }

    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList) {
        return drawObjectList(objectList, Color.TRANSPARENT);
    }

    /**
     * Returns null for a null or empty list. The bitmap size is the union of the objects' drawn
     * rects, truncated to whole pixels.
     */
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int bgColor) {
        if(objectList == null || objectList.size() == 0)
            return null;

        // Starts empty, and each object's drawn rect is joined into it.
        RectF dstRect = new RectF();
        Iterator iter = objectList.iterator();

        Bitmap bitmap = null;  
        Bitmap bgbitmap = null;
        while(iter.hasNext()) {
            SpenObjectBase object = (SpenObjectBase) iter.next();
            RectF srcRect = object.getDrawnRect();

            SpenEngineUtil.joinRect(dstRect, srcRect);
        }

        try {
            // If the union truncates to a width or height of 0, createBitmap throws
            // IllegalArgumentException. That ends up in the catch below instead of returning a
            // bitmap.
            bitmap = Bitmap.createBitmap((int)dstRect.width(), (int)dstRect.height(),
                    Bitmap.Config.ARGB_8888);
            if(Native_drawObjectList(nativeCanvas, bitmap, objectList, objectList.size()) == false)
                return null;

            // With a transparent background the native rendering is returned as is, with no second
            // bitmap.
            if (bgColor == Color.TRANSPARENT)
                return bitmap;

            bgbitmap = Bitmap.createBitmap((int) dstRect.width(),
                    (int) dstRect.height(), Bitmap.Config.ARGB_8888);
            // Fills with the background color first, then draws the transparent rendering over it.
            // The first bitmap is recycled, so only the composed one is returned.
            Canvas canvas = new Canvas(bgbitmap);
            canvas.drawColor(bgColor);
            canvas.drawBitmap(bitmap, 0, 0, new Paint());
            bitmap.recycle();
            return bgbitmap;
        } catch (Exception e) {
            Log.e("SpenGLInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2);
            return null;
        }
    }

    /**
     * Cancels the current drawing stroke.
     */
    public void cancelStroke() {
        // The stroke flag and haptic feedback are reset before the native cancel, so Java state is
        // cleared even if the native call takes effect later.
        if (nativeCanvas == 0) {
            return;
        }
        mIsStrokeDrawing = false;
        if (mSpenHapticSound != null) {
            mSpenHapticSound.cancelStroke();
        }
        Native_cancelStroke(nativeCanvas);
    }

    public void setPreTouchListener(SpenTouchListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mPreTouchListener = listener;
    }

    public void setTouchListener(SpenTouchListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mTouchListener = listener;
    }

    public void setHoverListener(SpenHoverListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mHoverListener = listener;
    }

    public void setLongPressListener(SpenLongPressListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mLongPressListener = listener;
    }

    public void setReplayListener(SpenReplayListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mReplayListener = listener;
    }

    public void setReplayListener(SpenLayeredReplayListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mLayeredReplayListener = listener;
    }

    public void setColorPickerListener(SpenColorPickerListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mColorPickerListener = listener;
    }

    public void setZoomListener(SpenZoomListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mZoomListener = listener;
    }

    /**
     * Unlike the other setters, this one is stored even before the native canvas exists.
     */
    public void setPageEffectListener(SpenPageEffectListener listener) {
        mPageEffectListener = listener;
    }

    public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        // The receiver is registered only once, on the first non-null listener while a context
        // exists. Clearing the listener later leaves the receiver registered, and the receiver
        // checks for null before calling it.
        mPenDetachmentListener = listener;
        if (mPenDetachmentListener != null && mContext != null && mDetachReceiver == null) {
            final String INTENT_ACTION_PEN_INSERT = "com.samsung.pen.INSERT";
            IntentFilter filter = new IntentFilter(INTENT_ACTION_PEN_INSERT);
            filter.addAction(INTENT_ACTION_PEN_INSERT);
            mDetachReceiver = new DetachReceiver();
            mContext.registerReceiver(mDetachReceiver, filter);
        }
    }

    public void setPenChangeListener(SpenPenChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mPenChangeListener = listener;
    }

    public void setEraserChangeListener(SpenEraserChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mEraserChangeListener = listener;
    }

    public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mRemoverChangeListener = listener;
    }

    public void setTextChangeListener(SpenTextChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mTextChangeListener = listener;
    }

    public void setTextScrollListener(SpenTextScrollListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mTextScrollListener = listener;
    }

    public void setSelectionChangeListener(SpenSelectionChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mSelectionChangeListener = listener;
    }

    public void setShapeChangeListener(SpenShapeChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mShapeChangeListener = listener;
    }

    public void setControlListener(SpenControlListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mControlListener = listener;
    }

    public void setFlickListener(SpenFlickListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mFlickListener = listener;
    }

    public void setPreDrawListener(SpenDrawListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        Log.d("SpenGLInView", "Register setPreDrawListener");

        // Native pre-draw callbacks are enabled only while a listener is set, so with no listener
        // the native side skips that step.
        mPreDrawListener = listener;

        if (mPreDrawListener == null) {
            Native_enablePreDraw(nativeCanvas, false);
        } else {
            Native_enablePreDraw(nativeCanvas, true);
        }
    }

    public void setPostDrawListener(SpenDrawListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        Log.d("SpenGLInView", "Register setPostDrawListener");
        // Native post-draw follows the same rule: enabled only while a listener is set.
        mPostDrawListener = listener;

        if (mPostDrawListener == null) {
            Native_enablePostDraw(nativeCanvas, false);
        } else {
            Native_enablePostDraw(nativeCanvas, true);
        }
    }

    public void setHyperTextListener(SpenHyperTextListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mHyperTextListener = listener;
    }

    public void setZoomPadListener(SpenZoomPadListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mZoomPadListener = listener;
    }

    public void setPageDragListener(SpenPageDragListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mPageDragListener = listener;
    }

    public void setImageAnimationListener(SpenImageAnimationListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mImageAnimationListener = listener;
    }

    public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mZoomAnimationListener = listener;
    }
    public void setDoubleTapZoomable(boolean enable) {
        if (nativeCanvas == 0) {
            return;
        }
        mDoubleTapZoomable = enable;
    }
    public void setPenTooltipImage(String penName, Drawable image) {
        if (mToolTip == null) {
            return;
        }
        mToolTip.setPenTooltipImage(penName, image);
    }

    /**
     * Maps the screen-space area into page coordinates in place, so the caller's RectF is changed.
     * If pan or frame start is unavailable, the area is passed through unmapped.
     */
    public ArrayList<SpenObjectBase> findObjectInRect(int objectType, RectF area, boolean checkIntersects) {
        if (mPageDoc != null) {
            Log.d("SpenGLInView", "findObjectInRect " + area.toString());

            float ratio = 1 / getZoomRatio();
            PointF pan = getPan();
            PointF startPoint = getFrameStartPosition();
            if (pan != null && startPoint != null) {
                // Applied in order: subtract frame start, scale by 1/zoom, then add pan. With
                // start (100,50), zoom 2 and pan (10,20), the screen point (300,250) becomes
                // (200,200), then (100,100), then (110,120).
                Matrix mapMatrix = new Matrix();
                mapMatrix.setScale(ratio, ratio);
                mapMatrix.postTranslate(pan.x, pan.y);
                mapMatrix.preTranslate(-startPoint.x, -startPoint.y);
                mapMatrix.mapRect(area);
            }
            return mPageDoc.findObjectInRect(objectType, area, checkIntersects);
        }
        return null;
    }

    public boolean GetPageEffectWorking() {
        if (nativeCanvas == 0) {
            return false;
        }
        return Native_isWorkingAnimation(nativeCanvas);
    }

    public int GetScreenStartX() {
        return mScreenStartX;
    }

    public int GetScreenStartY() {
        return mScreenStartY;
    }

    public int GetScreenWidth() {
        return mScreenWidth;
    }

    public int GetScreenHeight() {
        return mScreenHeight;
    }

    public int GetRtoBmpItstScrWidth() {
        return mRtoBmpItstScrWidth;
    }

    public int GetRtoBmpItstScrHeight() {
        return mRtoBmpItstScrHeight;
    }

    /**
     * Bridges control callbacks to the view: it manages the control's lifetime and supplies the
     * coordinates, scrolling, background and pixels the control asks for.
     */
    private class BaseControlListener implements SpenControlBase.ActionListener {

        public void onClosed(ArrayList<SpenObjectBase> objectList) {
            Log.d("SpenGLInView", "BaseControlListener onClosed");
            // Order matters. The control view is removed and the selection cleared before mControl
            // is nulled, so the client listener already sees no active control.
            if (mControl != null && mParentLayout != null) {
                mParentLayout.removeView(mControl);
            }
            if (mPageDoc != null && mPageDoc.isValid()) {
                try {
                    // A failure to clear the selection is only logged, so closing still completes.
                    mPageDoc.selectObject(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mControl = null;
            if (mControlListener != null) {
                mControlListener.onClosed(objectList);
            }
            // The redraw is skipped when the page is invalid or has no objects.
            if (mPageDoc != null && mPageDoc.isValid() && mPageDoc.getObjectCount(true) > 0) {
                update();
            }
        }

        public void onObjectChanged(ArrayList<SpenObjectBase> objectList) {
            Log.d("SpenGLInView", "onObjectChanged");
            if (nativeCanvas == 0) {
                return;
            }
            // Changes reported after the control has closed are ignored.
            if (mControl == null) {
                return;
            }
            if (mControlListener != null) {
                mControlListener.onObjectChanged(objectList);
            }
            update();
        }

        public void onVisibleUpdated(ArrayList<SpenObjectBase> objectList, final boolean isVisible, boolean now) {
            Log.d("SpenGLInView", "onVisibleUpdated : visible = " + (isVisible ? "true" : "false") + ", drawImmediately = " + (now ? "true" : "false"));
            if(objectList == null) {
                Log.d("SpenGLInView", "onVisibleUpdated : objectList is null.");
                return;
            }
            if (objectList.size() == 0 || objectList.get(0) == null) {
                Log.d("SpenGLInView", "onVisibleUpdated : the size of list is zero.");
                return;
            }

            // A pending update in the opposite direction is cancelled first, so an earlier delayed
            // show cannot override a later hide, or the reverse.
            if (!isVisible) {
                if (mTextVisibleUpdateRunnable != null)
                    mTextUpdateHandler.removeCallbacks(mTextVisibleUpdateRunnable);

                if (now) {
                    // The immediate path uses the object held by the control, not the first entry
                    // of objectList.
                    Log.d("SpenGLInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
                    Native_inVisibleUpdate(nativeCanvas, mControl.getObjectBase().getRuntimeHandle(), false, false);

                } else {
                    // One runnable per direction is reused. Only its page and object are replaced,
                    // and the values set last before it runs are the ones used.
                    if (mTextInvisibleUpdateRunnable == null) {
                        mTextInvisibleUpdateRunnable = new UpdateRunnable(mPageDoc, objectList.get(0), isVisible);

                    } else {
                        mTextInvisibleUpdateRunnable.setPageDoc(mPageDoc);
                        mTextInvisibleUpdateRunnable.setObject(objectList.get(0));
                    }
                    // Delayed by 20 ms. Nothing here removes a pending same-direction post before
                    // adding another.
                    mTextUpdateHandler.postDelayed(mTextInvisibleUpdateRunnable, 20);
                }

            } else if (isVisible) {
                if (mTextInvisibleUpdateRunnable != null)
                    mTextUpdateHandler.removeCallbacks(mTextInvisibleUpdateRunnable);
                if (now) {
                    Log.d("SpenGLInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
                    Native_inVisibleUpdate(nativeCanvas, mControl.getObjectBase().getRuntimeHandle(), true, true);

                } else {
                    if (mTextVisibleUpdateRunnable == null) {
                        mTextVisibleUpdateRunnable = new UpdateRunnable(mPageDoc, objectList.get(0), isVisible);

                    } else {
                        mTextVisibleUpdateRunnable.setPageDoc(mPageDoc);
                        mTextVisibleUpdateRunnable.setObject(objectList.get(0));
                    }
                    mTextUpdateHandler.postDelayed(mTextVisibleUpdateRunnable, 20);
                }
            }
        }

        public void onRectChanged(RectF rect, SpenObjectBase object) {
            if(mControlListener != null) {
                mControlListener.onRectChanged(rect, object);
            }
        }

        public void onRotationChanged(float angle, SpenObjectBase object) {
            if(mControlListener != null) {
                mControlListener.onRotationChanged(angle, object);
            }
        }

        public void onMenuSelected(ArrayList<SpenObjectBase> objectList, int index) {
            if(mControlListener != null) {
                mControlListener.onMenuSelected(objectList, index);
            }
        }

        public void onRequestCoordinateInfo(SpenControlBase.CoordinateInfo info) {
            // The frame starts at the screen start and spans the width and height where the bitmap
            // and screen intersect.
            info.frameRect.set(
                    mScreenStartX,
                    mScreenStartY,
                    mScreenStartX + mRtoBmpItstScrWidth,
                    mScreenStartY + mRtoBmpItstScrHeight);
            info.pan = getPan();
            info.zoomRatio = getZoomRatio();
        }

        public void onRequestScroll(float x, float y) {
            if (nativeCanvas == 0) {
                return;
            }
            // The scroll is a relative move: the delta is added to the current native pan, then
            // the result is set back.
            PointF pan = new PointF();
            Native_getPan(nativeCanvas, pan);
            pan.x += x;
            pan.y += y;
            Native_setPan(nativeCanvas, pan.x, pan.y, true);
            pan = null;
        }

        public Bitmap onRequestBackground() {
            // A background capture is offered only when the host view is a SurfaceView; otherwise
            // the result is null.
            if (mView instanceof SurfaceView) {
                return captureCurrentView(true);
            }
            return null;
        }

        public Drawable onRequestHoveringImage() {
            if (mHoverPointer == null) {
                return null;
            }
            return mHoverPointer.getPointerDrawable();
        }

        public int onRequestPixel(int x, int y) {
            if (nativeCanvas == 0) {
                Log.e("SpenGLInView", "onRequestPixel : nativeCanvas is not created");
                // Returns 0 when no native canvas exists, which the caller cannot tell apart from
                // a real pixel value of 0.
                return 0;
            }
            return Native_getCanvasPixel(nativeCanvas, x, y);
        }
    }

    private class DetachReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // The value passed on is the "penInsert" extra, and it is false when the extra is
            // absent.
            boolean isAttached = intent.getBooleanExtra("penInsert", false);
            Log.d("SpenGLInView", "intent=" + intent.getAction() + " penInsert=" + isAttached);

            if (mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached(isAttached);
            }
        }
    }

    /**
     * Deferred show or hide of one object. Validity is checked when it runs, not when it is
     * posted, because the page or native canvas may change during the delay.
     */
    private class UpdateRunnable implements Runnable {
        private SpenPageDoc doc;
        private SpenObjectBase obj;
        private final boolean isVisible;

        UpdateRunnable(SpenPageDoc doc, SpenObjectBase obj, boolean isVisible) {
            this.doc = doc;
            this.obj = obj;
            this.isVisible = isVisible;
        }

        public void setPageDoc(SpenPageDoc doc) {
            this.doc = doc;
        }
        public void setObject(SpenObjectBase obj) {
            this.obj = obj;
        }

        public void run() {
            // When any part is invalid at run time, the update is only logged and dropped.
            if (nativeCanvas != 0 && doc != null && doc.isValid() &&
                    obj != null) {
                Log.d("SpenGLInView", "onVisibleUpdated : UpdateRunnable.. isVisible = " + (isVisible ? "true" : "false"));

                if (isVisible) {
                    Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), true, true);

                } else {
                    Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), false, false);
                }
            } else {
                Log.d("SpenGLInView", "onVisibleUpdated : UpdateRunnable.. invalid state");
            }
        }
    }
}
