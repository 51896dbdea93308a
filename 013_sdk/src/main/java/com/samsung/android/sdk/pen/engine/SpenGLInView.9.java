package com.samsung.android.sdk.pen.engine;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import java.util.ArrayList;

/**
 * Bridges the pen view to a native GL canvas that nativeCanvas refers to. A value of 0 means no
 * native canvas, and most callbacks return early then. It also caches the previous, current and
 * next pages so a page drag can swap them without loading.
 */
class SpenGLInView implements SpenInViewInterface {
    private SpenPageDoc mPageDoc           = null;
    private SpenPageDoc mPrevPageDoc       = null;
    private SpenPageDoc mNextPageDoc       = null;
    private SpenFlickListener mFlickListener       = null;
    private SpenLongPressListener mLongPressListener    = null;
    private SpenTextChangeListener mTextChangeListener   = null;
    private SpenTextScrollListener mTextScrollListener   = null;
    private SpenShapeChangeListener mShapeChangeListener  = null;
    private SpenPageDragListener mPageDragListener       = null;
    private SpenImageAnimationListener mImageAnimationListener  = null;
    private SpenZoomAnimationListener mZoomAnimationListener   = null;
    /**
     * Starts true, so long presses are ignored at first. In the code shown, only a finished page
     * drag sets it to false.
     */
    private boolean mIsSkipTouch = true;
    private boolean mIsLongPressEnable = true;
    private boolean mDoubleTapZoomable = true;
    private SpenControlBase mControl;
    private SpenNotePad mNotePad;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private boolean mIsStrokeDrawing = false;
    private boolean mIsEraserDrawing = false;
    private Path mTouchPath;
    private PathMeasure mTouchMeasure;
    /**
     * This is compared against the PathMeasure length of the touch path, in the same units as that
     * path.
     */
    private float MIN_STROKE_LENGTH = 15f;
    private SpenHapticSound mSpenHapticSound;
    private long nativeCanvas;
    private int mBitmapWidth       = 0;
    private int mBitmapHeight      = 0;
    private int mScreenWidth       = 0;
    private SpenGLImageAnimation mImageAnimation;
    private SpenZoomAnimation mSpenZoomAnimation;
    private float mRatio = 1.0f;
    private int mRatioBitmapWidth  = 0;

    private class OnMorphingAnimation implements SpenMorphingAnimationHandler.Listener {
        private int mAlpha = 200;

        @Override
        public void onUpdate(ArrayList<SpenObjectBase> recognizedObject,
                ArrayList<SpenObjectBase> unrecognizedObject) {
            drawTemporaryObject(recognizedObject, unrecognizedObject, mAlpha);
            // The alpha fades once per update and is floored at 50: 200, 150, 100, 50, 50 and so
            // on.
            mAlpha -= 50;
            if(mAlpha < 50) mAlpha = 50;
        }

        @Override
        public void onFinish() {
            update();
            stopTemporaryStroke();
            cancelStroke();
            // Resetting the alpha lets the next morphing animation start from 200 again.
            mAlpha = 200;
        }
    }

    private class OnGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (nativeCanvas == 0) {
                return false;
            }
            Native_onSingleTapUp(nativeCanvas, e, e.getToolType(0));
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.d("SpenGLInView", "onLongPress");

            if (nativeCanvas == 0) {
                return;
            }

            if (mIsSkipTouch) {
                return;
            }

            if (!mIsLongPressEnable) {
                return;
            }

            // A long press is ignored once the current stroke has grown past the minimum length
            if (mIsStrokeDrawing || mIsEraserDrawing) {
                mTouchMeasure.setPath(mTouchPath, false);
                if (mTouchMeasure.getLength() > MIN_STROKE_LENGTH) {
                  return;
                }
                // A stroke at or under the minimum length is dropped in favour of the long press,
                // so its eraser state is reset first.
                resetEraserInfo();
            }

            if (mLongPressListener != null) {
              Log.d("SpenGLInView", "mLongPressListener.onLongPressed");
              mLongPressListener.onLongPressed(e);
            }

            // The stroke is abandoned. The drawing flags are cleared and the haptic stroke sound
            // is cancelled before the native side handles the long press.
            mIsEraserDrawing = false;
            mIsStrokeDrawing = false;

            if(mSpenHapticSound != null) {
                mSpenHapticSound.cancelStroke();
            }

            Native_onLongPress(nativeCanvas, e, e.getToolType(0));
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The first event can be null, so it is checked before its tool type is read. Only
            // tool action 1 passes the fling to the smart-scale detector. That case returns true
            // to consume the fling.
            if (e1 != null && getToolTypeAction(e1.getToolType(0)) == 1
                    && mSmartScaleGestureDetector != null) {
                mSmartScaleGestureDetector.onFling(e1, e2, velocityX, velocityY);
                return true;
            }

            return false;
        }
    }

    /**
     * The bitmap and rect go to native command 13 as a one-element list. ratioX and ratioY stay at
     * their default 0 here.
     */
    private void drawPartOfNativeLayer(Bitmap bitmap, RectF rect) {
        if (nativeCanvas == 0) return;
        BitmapInfo info = new BitmapInfo();
        info.bitmap = bitmap;
        info.rect = rect;
        ArrayList<Object> list = new ArrayList<Object>();
        list.add(info);
        Native_command(nativeCanvas, 13, list, list.size());
    }

    private class OnGestureDoubleTapListener implements GestureDetector.OnDoubleTapListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double-tap zoom is turned off while the note pad is enabled.
            if (mNotePad != null && mNotePad.isEnabled()) {
                return false;
            }
            // Zoom only runs when it is enabled, no control is open, replay state is 0, and the
            // tool action is not 0, 2, 3, 4, 5 or 8.
            if (mDoubleTapZoomable
                    && getToolTypeAction(e.getToolType(0)) != 2
                    && getToolTypeAction(e.getToolType(0)) != 3
                    && getToolTypeAction(e.getToolType(0)) != 4
                    && getToolTypeAction(e.getToolType(0)) != 5
                    && getToolTypeAction(e.getToolType(0)) != 8
                    && getToolTypeAction(e.getToolType(0)) != 0
                    && mControl == null && getReplayState() == 0) {
                Log.d("SpenGLInView", "one finger double tab");
                // Any running page drag is ended before the zoom animation takes over the view.
                if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
                    mPageDragHandler.finish(false);
                }
                // Toggle between fit-to-width and 1.5x of fit-to-width
                float ratio = 0.0f;
                // Example with screen width 1080 and bitmap width 1440. At fit-to-width the target
                // is 1620 / 1440 = 1.125. Otherwise it is 1080 / 1440 = 0.75. mBitmapWidth must be
                // nonzero, or the ratio becomes Infinity.
                if(mRatioBitmapWidth == mScreenWidth){
                    ratio = (mScreenWidth * 1.5f) / (float) mBitmapWidth;
                } else{
                    ratio = (float) mScreenWidth/(float) mBitmapWidth;
                }
                if (mSpenZoomAnimation != null) {
                   // The animation runs from the current ratio to the target, anchored at the tap
                   // point.
                   mSpenZoomAnimation.startAnimation(e.getX(), e.getY(), mRatio, ratio);
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    }

    private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {
        @Override
        public void onUpdate() {
        }

        @Override
        public void onUpdateScreenFrameBuffer() {
        }

        @Override
        public void onChangeScale(float centerX, float centerY, float ratio) {
            // Controls with style 3 stay open during zoom and pan. Every other control is closed
            // first.
            if (mControl != null && mControl.getStyle() != 3) {
                closeControl();
            }
            setZoom(centerX, centerY, ratio);
        }

        @Override
        public void onChangePan(float x, float y) {
            if (nativeCanvas == 0) {
                return;
            }

            if(mControl != null && mControl.getStyle() != 3) {
                closeControl();
            }
            setPan(new PointF(x, y));
        }

        @Override
        public boolean onFlick(int direction) {
            if (nativeCanvas == 0) {
                return false;
            }

            Log.d("SpenGLInView", "onFlick direction = " + direction);

            // While any native, image or page-drag animation is running, the flick is consumed by
            // returning true and never reaches the flick listener.
            if (Native_isWorkingAnimation(nativeCanvas)
                    || (mImageAnimation != null && mImageAnimation.isWorking())
                    || (mPageDragHandler != null && mPageDragHandler.isWorking())) {
                return true;
            }

            if(mFlickListener != null) {
                return mFlickListener.onFlick(direction);
            } else {
                return false;
            }
        }
    }

    private class OnPageDragListener implements SpenGLPageDragHandler.Listener {
        @Override
        public void onUpdate() {
            if (nativeCanvas == 0) return;
            onUpdateCanvas();
        }

        @Override
        public void onDrag() {

            if(mPageDragListener != null) {
                mPageDragListener.onDrag();
            }
        }

        @Override
        public void onRelease(int drag_state) {
            if(mPageDragListener != null){
                // drag_state 0 is logged as left, 1 as right, and anything else as none.
                Log.v("SpenGLInView", "page drag: onRelease " + (drag_state == 0 ? "left" : (drag_state == 1 ? "right" : "none")));
                mPageDragListener.onRelease(drag_state);
            }
        }

        @Override
        public void onFinish(int state, float search_xpos) {
            if (nativeCanvas == 0) {
                return;
            }
            // State 0 moves to the previous page and 1 to the next. Any other state reports 2 to
            // the listener. If the neighbouring page is null, the pages are not rotated, but the
            // zoom is still recalculated and the listener is still told.
            if(state == 0){
                // Rotate the cached pages so the previous page becomes current
                if(mPrevPageDoc != null){
                    // Rotation: the old next page moves into the previous slot, the current page
                    // becomes next, and the previous page becomes current.
                    SpenPageDoc temp = mNextPageDoc;
                    mNextPageDoc = mPageDoc;
                    mPageDoc = mPrevPageDoc;
                    mPrevPageDoc = temp;
                    Native_loadCachePageDoc(nativeCanvas, 0);
                    // The bitmap size is taken from the new current page before
                    // deltaZoomSizeChanged runs.
                    mBitmapWidth      = mPageDoc.getWidth();
                    mBitmapHeight     = mPageDoc.getHeight();
                }
                deltaZoomSizeChanged();
                if(mPageDragListener != null){
                    Log.v("SpenGLInView", "page drag: onFinish left");
                    mPageDragListener.onFinish(0);
                }
            } else if(state == 1){
                // Rotate the cached pages so the next page becomes current
                if(mNextPageDoc != null){
                    // Rotation: the old previous page moves into the next slot, the current page
                    // becomes previous, and the next page becomes current.
                    SpenPageDoc temp = mPrevPageDoc;
                    mPrevPageDoc = mPageDoc;
                    mPageDoc = mNextPageDoc;
                    mNextPageDoc = temp;
                    Native_loadCachePageDoc(nativeCanvas, 1);
                    mBitmapWidth      = mPageDoc.getWidth();
                    mBitmapHeight     = mPageDoc.getHeight();
                }
                deltaZoomSizeChanged();
                if(mPageDragListener != null){
                    Log.v("SpenGLInView", "page drag: onFinish right");
                    mPageDragListener.onFinish(1);
                }
            } else{
                Log.v("SpenGLInView", "page drag: onFinish none");
                if(mPageDragListener != null){
                    mPageDragListener.onFinish(2);
                }
            }
            onUpdateCanvas();
            // Touch handling, including long press, is re-enabled only after a page drag
            // completes.
            mIsSkipTouch = false;
        }

        @Override
        public void onDrawAnimation(Rect srcRectLeft, Rect dstRectLeft,
                                    Rect srcRectRight, Rect dstRectRight,
                                    Rect dstRect, int state, boolean isfinished) {

            if (nativeCanvas == 0) {
                return;
            }

            // Each frame rebuilds the shadow bitmap, then pushes the drag state and rects. The
            // last frame skips the screen update.
            createShadowDragBitmap();
            Native_setDragState(nativeCanvas, state);
            Native_updateDragRects(nativeCanvas, new RectF(srcRectLeft), new RectF(dstRectLeft), new RectF(srcRectRight), new RectF(dstRectRight), new RectF(dstRect));

            if (!isfinished) {
                Native_updateScreen(nativeCanvas);
            }
        }

        @Override
        public void onFinished() {
            if (nativeCanvas == 0) {
                return;
            }
            Log.d("SpenGLInView", "page drag: onFinished()");
            Native_setDragState(nativeCanvas, 0);
        }
    }

    private class OnImageAnimationListener implements SpenGLImageAnimation.Listener {
        @Override
        public void onUpdate(RectF captureRect, float alpha) {
            if (nativeCanvas == 0) {
                return;
            }

            Native_setImgAniState(nativeCanvas, 1);
            // The listener's alpha is on a 0 to 255 scale, and native expects 0 to 1. For example,
            // 255 becomes 1.0 and 51 becomes 0.2.
            Native_updateImgAniParams(nativeCanvas, captureRect, alpha / 255.f);
            Native_updateScreen(nativeCanvas);

            onUpdateCanvas();
        }

        @Override
        public void onFinish() {
            if (nativeCanvas == 0) {
                return;
            }

            // The animation state is cleared and the screen is redrawn once before the listener is
            // told.
            Native_setImgAniState(nativeCanvas, 0);
            Native_updateScreen(nativeCanvas);

            Log.d("SpenGLInView", "onCompleleImageAnimation()");
            if(mImageAnimationListener != null) {
                mImageAnimationListener.onCompleleImageAnimation();
            }
        }
    }

    private class OnTextActionListener implements SpenTextBoxInterface.ActionListener {

        @Override
        public void onSettingTextInfoChanged(SpenSettingTextInfo spenSettingTextInfo) {
            if(mControl != null) {
                SpenObjectBase obj = mControl.getObjectBase();
                if(obj != null){
                    // Type 2 objects go to the text-change listener and type 7 objects to the
                    // shape listener. Other types are ignored.
                    if(obj.getType() == 2){
                        if(mTextChangeListener != null){
                            mTextChangeListener.onChanged(spenSettingTextInfo, 0);
                        }
                    } else if(obj.getType() == 7){
                        if (mShapeChangeListener != null) {
                            mShapeChangeListener.onTextChanged(spenSettingTextInfo, 0);
                        }
                    }
                }
            }
        }

        @Override
        public boolean onSelectionChanged(int selStart, int selEnd) {
            if(mControl != null) {
                SpenObjectBase obj = mControl.getObjectBase();
                if(obj != null){
                    if(obj.getType() == 2){
                        if(mTextChangeListener != null){
                            return mTextChangeListener.onSelectionChanged(selStart, selEnd);
                        }
                    } else if(obj.getType() == 7){
                        if (mShapeChangeListener != null) {
                            mShapeChangeListener.onTextSelectionChanged(selStart, selEnd);
                        }
                    }
                }
            }
            // Only the text-change listener's result is passed back. Every other path, including
            // shape objects, returns true.
            return true;
        }

        @Override
        public void onMoreButtonDown(SpenObjectShape spenObjectBase) {
            // This uses the object passed in, not the control's object, so it must not be null.
            // Type 2 is cast to SpenObjectTextBox.
            if(spenObjectBase.getType() == 2){
                if(mTextChangeListener != null){
                    mTextChangeListener.onMoreButtonDown((SpenObjectTextBox) spenObjectBase);
                }
            } else if(spenObjectBase.getType() == 7){
                if (mShapeChangeListener != null) {
                    mShapeChangeListener.onTextMoreButtonDown(spenObjectBase);
                }
            }
        }

        @Override
        public void onFocusChanged(boolean focused) {
            if(mControl != null) {
                SpenObjectBase obj = mControl.getObjectBase();
                if(obj != null){
                    if(obj.getType() == 2){
                        if (mTextChangeListener != null)
                            mTextChangeListener.onFocusChanged(focused);
                    } else if(obj.getType() == 7){
                        if (mShapeChangeListener != null) {
                            mShapeChangeListener.onTextFocusChanged(focused);
                        }
                    }
                }
            }
        }

        @Override
        public void onUpdateCursorRect(RectF rect) {
            if(mControl != null) {
                SpenObjectBase obj = mControl.getObjectBase();
                if(obj != null){
                    // Cursor rects are forwarded only for type 2 objects. Shape objects get none.
                    if(obj.getType() == 2){
                        if (mTextScrollListener != null)
                            mTextScrollListener.onUpdateCursorRect(rect);
                    }
                }
            }
        }
    }

    private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {
        @Override
        public void onChangeScale(float x, float y, float scale) {
            setZoom(x, y, scale);
        }

        @Override
        public void onCompleted() {
            // The zoom size is settled before the listener hears that the zoom animation
            // completed.
            deltaZoomSizeChanged();
            if (mZoomAnimationListener != null) mZoomAnimationListener.onCompleleZoomAnimation();
        }
    }

    public static class DisplayInfo {
        public int width;
        public int height;
        public float density;
    }

    /**
     * This is the payload handed to native commands. It is built with only bitmap and rect filled
     * in.
     */
    public static class BitmapInfo {
        public Bitmap bitmap;
        public RectF rect;
        public float ratioX;
        public float ratioY;
    }
}
