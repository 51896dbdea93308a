package com.samsung.android.sdk.pen.engine;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import java.util.ArrayList;

/**
 * This class connects touch, page-drag, zoom and control callbacks to a native canvas handle.
 * Every native call needs nativeCanvas to be non-zero. It keeps the previous, current and next
 * pages so that page drags can swap between them.
 */
class SpenHwuiInView implements SpenInViewHWUIInterface, ComponentCallbacks2,
            Application.ActivityLifecycleCallbacks {
    private long nativeCanvas = 0;
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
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
    private SpenControlListener mControlListener = null;
    private SpenLongPressListener mLongPressListener = null;
    private SpenPenDetachmentListener mPenDetachmentListener = null;
    private SpenPageDragListener mPageDragListener = null;
    private SpenControlBase mControl;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private boolean mIsSkipTouch = true;
    private boolean mIsLongPressEnable = true;
    private float mRatio = 1.0f;
    private boolean mDoubleTapZoomable = true;
    private SpenNotePad mNotePad;
    private View mView = null;
    private ViewGroup mParentLayout = null;
    private boolean mIsStrokeDrawing = false;
    private boolean mIsEraserDrawing = false;
    private Path mTouchPath;
    private PathMeasure mTouchMeasure;
    private float MIN_STROKE_LENGTH = 15f;
    private SpenHapticSound mSpenHapticSound;
    private final Handler mTextUpdateHandler = new Handler();
    private UpdateRunnable mTextInvisibleUpdateRunnable;
    private UpdateRunnable mTextVisibleUpdateRunnable;
    /*
        For Zoom Animation
     */
    private SpenZoomAnimation mSpenZoomAnimation;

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

    private class OnGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown( MotionEvent e ) {
            return false;
        }

        @Override
        public void onShowPress( MotionEvent e ) {

        }

        @Override
        public boolean onSingleTapUp( MotionEvent e ) {
            // Every callback that reaches native code returns early while nativeCanvas is 0.
            if (nativeCanvas == 0) {
                return false;
            }

            // This returns false so the detector does not treat the tap as consumed.
            Native_onSingleTapUp(nativeCanvas, e, e.getToolType(0));
            return false;
        }

        @Override
        public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY ) {
            return false;
        }

        @Override
        public void onLongPress( MotionEvent e ) {
            Log.d( "SpenHwuiInView", "onLongPress" );
            if (nativeCanvas == 0) {
                return;
            }

            if (mIsSkipTouch) {
                return;
            }

            if (!mIsLongPressEnable) {
                return;
            }
            // A press during a pen or eraser stroke counts as a long press only while the traced
            // path is at most MIN_STROKE_LENGTH (15) long. A longer path is a real stroke and is
            // left alone. A shorter one drops its eraser state first.
            if (mIsStrokeDrawing || mIsEraserDrawing) {
                mTouchMeasure.setPath(mTouchPath, false);
                if (mTouchMeasure.getLength() > MIN_STROKE_LENGTH) {
                    return;
                } else {
                    resetEraserInfo();
                }
            }

            if (mLongPressListener != null) {
                Log.d( "SpenHwuiInView", "mLongPressListener.onLongPressed" );
                mLongPressListener.onLongPressed( e );
            }
            // The stroke flags and the haptic stroke are cleared before the native long press, so
            // the press is not also treated as a stroke.
            mIsEraserDrawing = false;
            mIsStrokeDrawing = false;
            if (mSpenHapticSound != null) {
                mSpenHapticSound.cancelStroke();
            }
            Native_onLongPress(nativeCanvas, e, e.getToolType(0));
        }

        @Override
        public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {
            // The first event of a fling can be null, and then the fling is not handled.
            if (e1 == null) {
                return false;
            }

            // Only tool action 1 with a scale detector present passes the fling on; it is then
            // reported as consumed.
            if (getToolTypeAction(e1.getToolType(0)) == 1) {
                if (mSmartScaleGestureDetector != null) {
                    mSmartScaleGestureDetector.onFling(e1, e2, velocityX, velocityY);
                    return true;
                }
            }
            return false;
        }
    }

    private class OnGestureDoubleTapListener implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mNotePad != null && mNotePad.isEnabled()) {
                return false;
            }

            if (!mDoubleTapZoomable) {
                return false;
            }

            // Double-tap zoom is skipped for these tool actions
            if (getToolTypeAction(e.getToolType(0)) == 2
                    || getToolTypeAction(e.getToolType(0)) == 3
                    || getToolTypeAction(e.getToolType(0)) == 4
                    || getToolTypeAction(e.getToolType(0)) == 5
                    || getToolTypeAction(e.getToolType(0)) == 8
                    || getToolTypeAction(e.getToolType(0)) == 0) {
                return false;
            }

            if (mControl != null) {
                return false;
            }
            
            if (getReplayState() != 0) {
                return false;
            }

            Log.d("SpenHwuiInView", "one finger double tab");
            // A running page drag is ended first, so the drag and the zoom animation do not both
            // move the view.
            if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
                mPageDragHandler.finish(false);
            }

            // This toggles between two zoom levels. When the width the page is drawn at equals the
            // screen width, it zooms to 1.5 times the fit ratio; otherwise it goes back to fit.
            // For example, with screen 1080 and bitmap 1440 the fit ratio is 0.75, and a page
            // drawn 1080 wide goes to 1080 * 1.5 / 1440 = 1.125. mBitmapWidth must be non-zero for
            // a finite ratio.
            float ratio = 0;
            if (mRatioBitmapWidth == mScreenWidth) {
                ratio = mScreenWidth * 1.5f / mBitmapWidth;
            } else {
                ratio = (float) mScreenWidth / mBitmapWidth;
            }
            if (mSpenZoomAnimation != null) {
                mSpenZoomAnimation.startAnimation(e.getX(), e.getY(), mRatio, ratio);
            }
            // This returns false even after the animation starts, so the event is not reported as
            // consumed.
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
    }

    private class OnPageDragListener implements SpenGLPageDragHandler.Listener {

        @Override
        public void onUpdate() {
            if (nativeCanvas == 0) {
                return;
            }

            onUpdateCanvas(null, false);
        }

        @Override
        public void onDrag() {
            if (mPageDragListener != null) {
                mPageDragListener.onDrag();
            }
        }

        @Override
        public void onRelease(int direction) {
            if (mPageDragListener != null) {
                // This log maps direction 0 to left and 1 to right; any other value logs none.
                Log.v( "SpenHwuiInView", "page drag: onRelease " + (direction == 0
                        ? "left"
                        : (direction == 1 ? "right" : "none")) );
                mPageDragListener.onRelease(direction);
            }
        }

        @Override
        public void onFinish(int direction, float panY) {
            if (nativeCanvas == 0) {
                return;
            }

            // direction: 0 = left, 1 = right, otherwise none
            if (direction == 0) {
                // Dragging left rotates the three cached pages: the previous page becomes current,
                // the old current becomes next, and the old next moves into the previous slot.
                // With no previous page nothing rotates, but the zoom is still recomputed and the
                // listener is still told left.
                if (mPrevPageDoc != null) {
                    SpenPageDoc tempPageDoc = mNextPageDoc;
                    mNextPageDoc = mPageDoc;
                    mPageDoc = mPrevPageDoc;
                    mPrevPageDoc = tempPageDoc;
                    Native_loadCachePageDoc(nativeCanvas, 0);

                    // The bitmap size must follow the page that is now current, because the
                    // double-tap zoom and the size recomputation below both read it.
                    mBitmapWidth = mPageDoc.getWidth();
                    mBitmapHeight = mPageDoc.getHeight();
                }
                deltaZoomSizeChanged();
                if (mPageDragListener != null) {
                    Log.v( "SpenHwuiInView", "page drag: onFinish left" );
                    mPageDragListener.onFinish(0);
                }
            }
            else if (direction == 1) {
                // This mirrors the left case. The next page becomes current, the old current
                // becomes previous, and the old previous moves into the next slot.
                if (mNextPageDoc != null) {
                    SpenPageDoc tempPageDoc = mPrevPageDoc;
                    mPrevPageDoc = mPageDoc;
                    mPageDoc = mNextPageDoc;
                    mNextPageDoc = tempPageDoc;
                    Native_loadCachePageDoc(nativeCanvas, 1);

                    mBitmapWidth = mPageDoc.getWidth();
                    mBitmapHeight = mPageDoc.getHeight();
                }
                deltaZoomSizeChanged();
                if (mPageDragListener != null) {
                    Log.v( "SpenHwuiInView", "page drag: onFinish right" );
                    mPageDragListener.onFinish(1);
                }
            }
            else {
                Log.v( "SpenHwuiInView", "page drag: onFinish none" );
                if (mPageDragListener != null) {
                    // Both a missing direction and an unknown one are reported to the listener as
                    // 2.
                    mPageDragListener.onFinish(2);
                }
            }
            onUpdateCanvas(null, false);
            // Long presses stay ignored until a page drag finishes here, and the flag starts out
            // true.
            mIsSkipTouch = false;
        }

        @Override
        public void onDrawAnimation(Rect leftSrc, Rect leftDst, Rect rightSrc,
                Rect rightDst, Rect blankRect, int pageDragDir,
                boolean isDragging) {
            if (nativeCanvas == 0) {
                return;
            }

            createShadowDragBitmap();
            Native_setDragState(nativeCanvas, pageDragDir);
            // The drag rectangles are copied into RectF for the native side.
            Native_updateDragRects(nativeCanvas, new RectF(leftSrc),
                    new RectF(leftDst), new RectF(rightSrc),
                    new RectF(rightDst), new RectF(blankRect));
            // The screen is pushed here only once the finger is no longer dragging.
            if (!isDragging) {
                Native_updateScreen(nativeCanvas);
            }
        }

        @Override
        public void onFinished() {
            if (nativeCanvas == 0) {
                return;
            }
            Log.d( "SpenHwuiInView", "page drag: onFinished()" );

            // Drag state 0 is restored when the drag animation ends.
            Native_setDragState(nativeCanvas, 0);
        }
    };

    private class BaseControlListener implements SpenControlBase.ActionListener {

        @Override
        public void onClosed( ArrayList<SpenObjectBase> objectList ) {
            Log.d( "SpenHwuiInView", "BaseControlListener onClosed" );
            if (mControl != null && mParentLayout != null) {
                mParentLayout.removeView( mControl );
            }
            if ( mPageDoc != null && mPageDoc.isValid() ) {
                try {
                    mPageDoc.selectObject( (SpenObjectBase) null );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The control is removed and cleared before the listener runs, so onObjectChanged
            // calls made after this point are ignored.
            mControl = null;

            if (mControlListener != null) {
                mControlListener.onClosed( objectList );
            }
            // The page is redrawn only when it still holds objects.
            if ( mPageDoc != null && mPageDoc.isValid() && mPageDoc.getObjectCount( true ) > 0 ) {
                update();
            }
        }

        @Override
        public void onObjectChanged( ArrayList<SpenObjectBase> objectBase ) {
            Log.d( "SpenHwuiInView", "onObjectChanged" );             
            if (nativeCanvas == 0) {
                return;
            }
            // Changes that arrive after the control has closed are dropped.
            if ( mControl == null ) {
                 return;
            }

            if (mControlListener != null) {
                mControlListener.onObjectChanged( objectBase );
            }
            update();
        }

        @Override
        public void onVisibleUpdated(ArrayList<SpenObjectBase> objectBase, boolean visible, boolean drawImmediately) {
            Log.d( "SpenHwuiInView", "onVisibleUpdated : visible = " + ((visible) ? "true" : "false") + ", drawImmediately = " + ((drawImmediately) ? "true" : "false"));
            if ( objectBase == null ) {
                 Log.d( "SpenHwuiInView", "onVisibleUpdated : objectList is null." );
                 return;
            }
            if (objectBase.size() == 0 || objectBase.get(0) == null) {
                 Log.d( "SpenHwuiInView", "onVisibleUpdated : the size of list is zero." );
                 return;
            }

            // Hiding cancels any pending show, and showing cancels any pending hide, so a delayed
            // opposite update cannot land after this one.
            if ( visible == false ) {
                 if ( mTextVisibleUpdateRunnable != null ) {
                   mTextUpdateHandler.removeCallbacks(mTextVisibleUpdateRunnable);
                 }

                 // The immediate path reads the object from mControl rather than from the list, so
                 // mControl must be set when drawImmediately is true.
                 if ( drawImmediately ) {
                     Log.d( "SpenHwuiInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle() );
                     Native_inVisibleUpdate(nativeCanvas, mControl.getObjectBase().getRuntimeHandle(), false, false);
                 } else {
                     // Each runnable is created once and then reused. Its page and object are
                     // replaced so the delayed run uses the latest values, 20 ms after posting.
                     if (mTextInvisibleUpdateRunnable == null) {
                         mTextInvisibleUpdateRunnable = new UpdateRunnable(mPageDoc, objectBase.get(0), false);
                     } else {
                         mTextInvisibleUpdateRunnable.setPageDoc(mPageDoc);
                         mTextInvisibleUpdateRunnable.setObject(objectBase.get(0));
                     }
                     mTextUpdateHandler.postDelayed(mTextInvisibleUpdateRunnable, 20);
                 }
            }
            else if ( visible == true ) {
                 if ( mTextInvisibleUpdateRunnable != null ) {
                     mTextUpdateHandler.removeCallbacks(mTextInvisibleUpdateRunnable);
                 }

                 if ( drawImmediately ) {
                     Log.d( "SpenHwuiInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle() );
                     Native_inVisibleUpdate(nativeCanvas, mControl.getObjectBase().getRuntimeHandle(), true, true);
                 } else {
                     if (mTextVisibleUpdateRunnable == null) {
                         mTextVisibleUpdateRunnable = new UpdateRunnable(mPageDoc, objectBase.get(0), true);
                     } else {
                         mTextVisibleUpdateRunnable.setPageDoc(mPageDoc);
                         mTextVisibleUpdateRunnable.setObject(objectBase.get(0));
                     }
                     mTextUpdateHandler.postDelayed(mTextVisibleUpdateRunnable, 20);
                 }
            }
        }

        @Override
        public void onRectChanged(RectF rect, SpenObjectBase objectBase) {
            if (mControlListener != null) {
                mControlListener.onRectChanged(rect, objectBase);
            }
        }

        @Override
        public void onRotationChanged( float degree, SpenObjectBase objectBase ) {
            if (mControlListener != null) {
                mControlListener.onRotationChanged( degree, objectBase );
            }
        }

        @Override
        public void onMenuSelected(ArrayList<SpenObjectBase> objectBase, int selectedItemId) {
            if (mControlListener != null) {
                mControlListener.onMenuSelected(objectBase, selectedItemId);
            }
        }

        @Override
        public void onRequestCoordinateInfo( SpenControlBase.CoordinateInfo coordinateInfo ) {
            // The frame is the visible bitmap area. It starts at the screen start offset and has
            // the intersection width and height.
            coordinateInfo.frameRect.set(mScreenStartX, mScreenStartY,
                    mScreenStartX + mRtoBmpItstScrWidth, mScreenStartY + mRtoBmpItstScrHeight);
            coordinateInfo.pan = getPan();
            coordinateInfo.zoomRatio = getZoomRatio();
        }

        @Override
        public void onRequestScroll(float x, float y) {
            if (nativeCanvas == 0) {
                return;
            }

            // The requested scroll is a delta added to the current native pan.
            PointF panPointer = new PointF();
            Native_getPan(nativeCanvas, panPointer);
            panPointer.x += x;
            panPointer.y += y;
            Native_setPan(nativeCanvas, panPointer.x, panPointer.y, true);
            
            panPointer = null;
        }

        @Override
        public Bitmap onRequestBackground() {
            // Only a SurfaceView is captured as the background; any other view type gets null.
            if (mView instanceof SurfaceView) {
                return captureCurrentView(true);
            }

            return null;
        }

        @Override
        public Drawable onRequestHoveringImage() {
            if (mHoverPointer == null) {
                return null;
            }
            return mHoverPointer.getPointerDrawable();
        }        

        @Override
        public int onRequestPixel( int x, int y ) {
            if (nativeCanvas == 0) {
                Log.e("SpenHwuiInView", "onRequestPixel : nativeCanvas is not created");
                // This returns 0 when there is no native canvas.
                return 0;
            }

            return Native_getCanvasPixel(nativeCanvas, x, y);
        }
    }
    /**
     * This runnable shows or hides one object on the canvas after a delay. isVisible is fixed for
     * each instance.
     */
    private class UpdateRunnable implements Runnable {
        private SpenPageDoc doc;
        private SpenObjectBase obj;
        private final boolean isVisible;

        UpdateRunnable( SpenPageDoc doc, SpenObjectBase obj, boolean isVisible) {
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

        @Override
        public void run() {
            // The page may have been closed or the canvas released during the 20 ms delay, so the
            // state is checked again at run time.
            if ( nativeCanvas == 0 || doc == null || !(doc.isValid()) || obj == null ) {
               Log.d( "SpenHwuiInView", "onVisibleUpdated : UpdateRunnable.. invalid state" );
               return;
            }

            Log.d( "SpenHwuiInView", "onVisibleUpdated : UpdateRunnable.. isVisible = " + ((isVisible) ? "true" : "false"));
            if (isVisible) {
                Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), true, true);
            }
            else {
                Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), false, false);
            }
        }
    }

    private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "penInsert" extra is read as false.
            boolean penInsert = intent.getBooleanExtra("penInsert",false);

            Log.d( "SpenHwuiInView",  "intent=" + intent.getAction() + " penInsert=" + penInsert );

            if (mPenDetachmentListener != null)
                mPenDetachmentListener.onDetached(penInsert);
        }
    }
}
