package com.samsung.android.sdk.pen.engine;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Drawing, touch and animation are routed to a native canvas held in nativeCanvas. Most paths
 * return early while it is 0.
 */
class SpenHwuiInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    private float mDeltaX = 0.f;
    private float mDeltaY = 0.f;
    private long nativeCanvas;
    private SpenSetPageDocListener mSpenSetPageDocListener = null;
    private SpenControlBase mControl;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenNotePad mNotePad;
    private SpenGLImageAnimation mImageAnimation;

    private float mRatio = 1.f;

    private float mMaxDeltaX = 0.f;
    private float mMaxDeltaY = 0.f;

    private SpenDrawListener mPostDrawListener = null;
    private SpenFlickListener mFlickListener = null;
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;
    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private SpenZoomPadListener mZoomPadListener = null;
    private SpenImageAnimationListener mImageAnimationListener = null;
    private SpenZoomAnimationListener mZoomAnimationListener = null;


    /**
     * @hide
     */
    public static class DisplayInfo {
        public int width;
        public int height;
        public float density;
    }

    /**
     * @hide
     */
    public static class BitmapInfo {
        public Bitmap bitmap;
        public RectF rect;
        public float ratioX;
        public float ratioY;
    }


    private void drawPartOfNativeLayer(Bitmap bitmapLayer, RectF dirtyRect) {
        // A nativeCanvas of 0 means there is no native canvas, so nothing is drawn.
        if (nativeCanvas == 0) {
            return;
        }
        BitmapInfo bitmapInfo = new BitmapInfo();
        bitmapInfo.bitmap = bitmapLayer;
        bitmapInfo.rect = dirtyRect;
        ArrayList<Object> ArraylistInfo = new ArrayList<Object>();
        ArraylistInfo.add(bitmapInfo);
        // The list holds a single BitmapInfo. Its ratioX and ratioY are never set, so they stay
        // 0.0.
        Native_command(nativeCanvas, 13, ArraylistInfo, ArraylistInfo.size());
    }


    private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {
        @Override
        public void onUpdate() {

        }

        @Override
        public void onUpdateScreenFrameBuffer() {

        }

        @Override
        public void onChangeScale(float x, float y, float scale) {
            // Any control other than a box is closed before zooming
            if (mControl != null) {
                if (mControl.getStyle() != 3) {
                    closeControl();
                }
            }

            // The control, if still open, stays in place while the zoom is applied.
            setZoom(x, y, scale);
        }

        @Override
        public void onChangePan(float x, float y) {
            if (nativeCanvas == 0) {
                return;
            }
            // Any control other than a box is closed before panning
            if (mControl != null) {
                if (mControl.getStyle() != 3) {
                    closeControl();
                }
            }
            setPan(new PointF(x, y));
        }

        @Override
        public boolean onFlick(int Direction) {
            if (nativeCanvas == 0) {
                return false;
            }
            Log.d("SpenHwuiInView", "onFlick direction = " + Direction);

            // While a native animation, image animation or page drag is running, the flick is
            // reported as handled and mFlickListener is not called.
            if (Native_isWorkingAnimation(nativeCanvas) || (mImageAnimation != null && mImageAnimation.isWorking())
                    || (mPageDragHandler != null && mPageDragHandler.isWorking())) {
                return true;
            }

            if (mFlickListener != null) {
                return mFlickListener.onFlick(Direction);
            }
            return false;
        }
    }

    private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {
        @Override
        public void onChangeScale(float x, float y, float scale) {
            // Each animation step is applied as a normal zoom.
            setZoom(x, y, scale);
        }

        @Override
        public void onCompleted() {
            // Zoom-dependent sizes are updated before the listener hears that the animation is
            // complete.
            deltaZoomSizeChanged();
            if (mZoomAnimationListener != null) {
                mZoomAnimationListener.onCompleleZoomAnimation();
            }
        }
    }

    private class OnImageAnimationListener implements SpenGLImageAnimation.Listener {
        @Override
        public void onUpdate(RectF rect, float alpha) {
            if (nativeCanvas == 0) {
                return;
            }
            // The image animation state is 1 while updates arrive and is set back to 0 in
            // onFinish.
            Native_setImgAniState(nativeCanvas, 1);
            // Scales alpha from 0..255 to 0..1. For example, 127.5 gives 0.5.
            Native_updateImgAniParams(nativeCanvas, rect, alpha / 255.0f);
            Native_updateScreen(nativeCanvas);
        }

        @Override
        public void onFinish() {
            if (nativeCanvas == 0) {
                return;
            }
            Native_setImgAniState(nativeCanvas, 0);
            Native_updateScreen(nativeCanvas);

            Log.d("SpenHwuiInView", "onCompleleImageAnimation()");
            if (mImageAnimationListener != null) {
                mImageAnimationListener.onCompleleImageAnimation();
            }
        }

    }

    private class OnMorphingAnimation implements SpenMorphingAnimationHandler.Listener {
        private int mAlpha = 200;

        @Override
        public void onUpdate(ArrayList<SpenObjectBase> addObjs, ArrayList<SpenObjectBase> delObjs) {
            // Each update fades further. The alpha runs 200, 150, 100, 50, then stays at 50 until
            // onFinish.
            drawTemporaryObject(addObjs, delObjs, mAlpha);
            mAlpha -= 50;
            if (mAlpha < 50) {
                mAlpha = 50;
            }
        }

        @Override
        public void onFinish() {
            // Redraws before the temporary strokes are dropped. Alpha goes back to 200 so the next
            // morph starts from full strength again.
            update();
            stopTemporaryStroke();
            cancelStroke();
            mAlpha = 200;
        }
    }

    private class OnTextActionListener implements SpenTextBoxInterface.ActionListener {
        @Override
        public void onSettingTextInfoChanged(SpenSettingTextInfo setTextInfo) {
            if (mControl != null) {
                SpenObjectBase object = mControl.getObjectBase();
                if (object != null) {
                    // Type 2 objects go to the text listener, and type 2 is treated as
                    // SpenObjectTextBox in onMoreButtonDown. Type 7 objects go to the shape
                    // listener. Any other type is ignored.
                    if (object.getType() == 2) {
                        if (mTextChangeListener != null) {
                            mTextChangeListener.onChanged(setTextInfo, 0);
                        }
                    } else if (object.getType() == 7) {
                        if (mShapeChangeListener != null) {
                            mShapeChangeListener.onTextChanged(setTextInfo, 0);
                        }
                    }
                }
            }
        }

        @Override
        public boolean onSelectionChanged(int start, int end) {
            if (mControl != null) {
                SpenObjectBase object = mControl.getObjectBase();
                if (object != null) {
                    if (object.getType() == 2) {
                        if (mTextChangeListener != null) {
                            return mTextChangeListener.onSelectionChanged(start, end);
                        }
                    } else if (object.getType() == 7) {
                        if (mShapeChangeListener != null) {
                            mShapeChangeListener.onTextSelectionChanged(start, end);
                        }
                    }
                }
            }
            // Returns true unless the text listener answers for a type 2 object. The shape
            // listener's call gives no result.
            return true;
        }

        @Override
        public void onMoreButtonDown(SpenObjectShape objectBase) {
            // objectBase is dereferenced directly, so callers must pass a non-null shape.
            if (objectBase.getType() == 2) {
                if (mTextChangeListener != null) {
                    mTextChangeListener.onMoreButtonDown((SpenObjectTextBox) objectBase);
                }
            } else if (objectBase.getType() == 7) {
                if (mShapeChangeListener != null) {
                    mShapeChangeListener.onTextMoreButtonDown(objectBase);
                }
            }
        }

        @Override
        public void onFocusChanged(boolean get) {
            if (mControl != null) {
                SpenObjectBase object = mControl.getObjectBase();
                if (object != null) {
                    if (object.getType() == 2) {
                        if (mTextChangeListener != null) {
                            mTextChangeListener.onFocusChanged(get);
                        }
                    } else if (object.getType() == 7) {
                        if (mShapeChangeListener != null) {
                            mShapeChangeListener.onTextFocusChanged(get);
                        }
                    }
                }
            }
        }

        @Override
        public void onUpdateCursorRect(RectF rect) {
            if (mControl != null) {
                SpenObjectBase object = mControl.getObjectBase();
                if (object != null) {
                    if (object.getType() == 2) {
                        if (mTextChangeListener != null) {
                        }
                    } else if (object.getType() == 7) {
                        if (mShapeChangeListener != null) {
                        }
                    }
                }
            }
        }
    }

    private class OnNotePadActionListener implements SpenNotePad.ActionListener {
        @Override
        public void onChangePan(float delta_x, float delta_y) {
            if (nativeCanvas == 0) {
                return;
            }
            Log.i("SpenHwuiInView", " onChangePan() ");
            Native_setPan(nativeCanvas, delta_x, delta_y, false);
            updateScreen();

            // Keeps the pad in step with the view's pan, zoom and screen start after each pan.
            if (mNotePad != null && mNotePad.isEnabled()) {
                mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
                mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
            }
        }

        @Override
        public void onUpdate(MotionEvent event) {
            if (nativeCanvas == 0) {
                return;
            }
            if (mPageDoc != null && event != null) {
                // Touches are forwarded only while a page doc is set, using the first pointer's
                // tool type.
                Native_onTouch(nativeCanvas, event, event.getToolType(0));
            }
        }

        @Override
        public void onStop() {
            Log.d("SpenHwuiInView", " onStop() called");
            if (nativeCanvas == 0) {
                return;
            }
            // The native notepad state is cleared before the pad view is removed and the layout is
            // recomputed.
            Native_setNotePadState(nativeCanvas, false);

            if (mParentLayout != null) {
                mParentLayout.removeView(mNotePad);
            }
            getVariableForOnUpdateCanvas();
            Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
            updateScreen();

            if (mControl != null) {
                mControl.fit();
            }

            // The listener is notified last, after the screen and the control have been refreshed.
            if (mZoomPadListener != null) {
                mZoomPadListener.onStop();
            }
        }

        @Override
        public void onViewTouchEvent(MotionEvent event, float left, float top, float rateWidth, float rateHeight) {
            if (nativeCanvas == 0 || mNotePad == null) {
                return;
            }
            float eventX = event.getX();
            float eventY = event.getY();
            int eventAction = event.getAction() & MotionEvent.ACTION_MASK;
            long downTime = event.getDownTime();
            long eventTime = event.getEventTime();
            int metaState = event.getMetaState();
            int buttonState = event.getButtonState();
            float xPrecision = event.getXPrecision();
            float yPrecision = event.getYPrecision();
            int deviceId = event.getDeviceId();
            int edgeFlags = event.getEdgeFlags();
            int source = event.getSource();
            int flags = event.getFlags();


            MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[1];
            pointerProperties[0] = new MotionEvent.PointerProperties();
            pointerProperties[0].toolType = event.getToolType(0);

            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[1];
            coords[0] = new MotionEvent.PointerCoords();

            pointerProperties[0].id = 0;
            // Map the pad's view coordinates onto the canvas screen
            coords[0].x = (eventX * rateWidth) + left - mScreenStartX;
            coords[0].y = (eventY * rateHeight) + top - mScreenStartY;

            // Only the first pointer is copied, so the rebuilt event always has exactly one
            // pointer with id 0. The action is masked, so it carries no pointer index bits.
            MotionEvent tmpEvent =
                    MotionEvent.obtain(downTime, eventTime, eventAction, 1, pointerProperties, coords, metaState,
                            buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
            Native_onTouch(nativeCanvas, tmpEvent, tmpEvent.getToolType(0));
            // The event comes from MotionEvent's pool, so it is recycled once Native_onTouch has
            // returned and must not be used after this line.
            tmpEvent.recycle();
        }


        @Override
        public boolean onPreTouch(MotionEvent event) {
            // When the pre-touch listener consumes the event, true is returned and nothing else
            // handles it.
            if (mPreTouchListener != null && mPreTouchListener.onTouch(mView, event)) {

                /* consumed */
                Log.v("SpenHwuiInView", "Performance pretouch listener has consumed action = " + event.getAction());
                return true;
            }
            return false;
        }

        @Override
        public boolean onPostTouch(MotionEvent event) {
            // When the post-touch listener consumes the event, true is returned.
            if (mTouchListener != null && mTouchListener.onTouch(mView, event)) {

                /* consumed */
                Log.v("SpenHwuiInView", "Performance posttouch listener has consumed action = " + event.getAction());
                return true;
            }
            return false;
        }

        @Override
        public void onSizeChanged() {
            Log.i("SpenHwuiInView", " onSizeChanged() ");
            if (mNotePad != null) {
                // Centres the scaled bitmap vertically, truncating toward zero. For example,
                // mScreenHeight 1000 and mRtoBmpItstScrHeight 700 give (1000 - 700) / 2 = 150. The
                // result is negative when the bitmap is taller than the screen.
                mScreenStartY = (int) ((mScreenHeight - mRtoBmpItstScrHeight) / 2.0f);
                Native_setScreenStartPointY(nativeCanvas, mScreenStartY);

                mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
                mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
            }

        }

        @Override
        public boolean onMoveCanvas(float deltaY) {
            if (nativeCanvas == 0) {
                return false;
            }

            Log.i("SpenHwuiInView", "onMoveCanvas() " + mScreenStartY);
            // The compound assignment narrows the float sum back to int, dropping the fraction.
            // For example, 10 + 2.7 stores 12, so fractional moves smaller than one pixel are
            // lost.
            mScreenStartY += deltaY;
            Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
            mNotePad.setScreenStart(mScreenStartX, mScreenStartY);

            Native_updateScreen(nativeCanvas);

            if (mControl != null) {
                mControl.fit();
            }

            return true;
        }

        @Override
        public void onCancelStroke() {
            Log.i("SpenHwuiInView", "onCancelStroke() ");
            cancelStroke();
        }

        @Override
        public boolean onCropBitmap(Bitmap bitmap, RectF dirtyRect, boolean fullUpdate) {
            if (nativeCanvas == 0) {
                return false;
            }

            Log.i("SpenHwuiInView", " onCropBitmap() " + fullUpdate);

            if (fullUpdate) {
                Log.d("SpenHwuiInView", " crop FULL update floating pad");
                // Redraws the whole bitmap area from the first zoom pad layer. This path returns
                // false, while the partial path returns true.
                drawPartOfNativeLayer(mZoomPadLayer.get(0), new RectF(0, 0, mBitmapWidth, mBitmapHeight));
                return false;
            } else {
                Log.d("SpenHwuiInView", " crop partial update floating pad");


                // dirtyRect is passed as both source and target.
                SpenEngineUtil.absoluteCoordinate(dirtyRect, dirtyRect, mDeltaX, mDeltaY, mRatio);

                Rect clipRect = new Rect();
                SpenEngineUtil.ExtendRectFromRectF(clipRect, dirtyRect);
                // dirtyRect now holds whole-number edges taken from clipRect. This changes the
                // caller's rect object as well.
                dirtyRect.set(clipRect);

                drawPartOfNativeLayer(bitmap, dirtyRect);
            }
            return true;
        }
    }

    private View mView = null;
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRtoBmpItstScrHeight = 0;
    private Context mContext = null;
    private Resources mSdkResources = null;
    private SpenPageDoc mPageDoc = null;
    private ArrayList<Bitmap> mZoomPadLayer = null;
    private ViewGroup mParentLayout = null;
    private SpenHwuiHandler mHwuiHandler = null;
    private Toast mRemoverToastMessage = null;

    /**
     * Returns null when no SDK resources are set or the name is not found; getIdentifier returns 0
     * for a name it cannot find.
     */
    private String getResourceString(String resourceStr) {
        String strRes = null;

        if (mSdkResources != null) {
            int resId = mSdkResources.getIdentifier(resourceStr, "string", Spen.getSpenPackageName());
            if (resId == 0) {
                return null;
            }
            strRes = mSdkResources.getString(resId);
        }

        return strRes;
    }

    /**
     * Returns null when no SDK resources are set or the name is not found.
     */
    private Drawable getResourceDrawable(String resourceStr) {
        Drawable drawable = null;
        if (mSdkResources != null) {
            int resId = mSdkResources.getIdentifier(resourceStr, "drawable", Spen.getSpenPackageName());
            if (resId == 0) {
                return null;
            }
            drawable = mSdkResources.getDrawable(resId);
        }
        return drawable;
    }

    /**
     * @hide
     */
    private void onShowRemoverMessage() {
        Log.d("SpenHwuiInView", "onShowRemoverMessage");

        // Cancels any toast still showing so a repeated message replaces it instead of queuing.
        // mRemoverToastMessage must already be non-null here.
        mRemoverToastMessage.cancel();
        mRemoverToastMessage = Toast.makeText(mContext,
                getResourceString("pen_string_unable_to_erase_heavy_lines"), Toast.LENGTH_SHORT);
        mRemoverToastMessage.show();
    }

    /**
     * @hide
     */
    @Override
    public void setZoomDistance(int distance) {

        Native_setZoomDistance(nativeCanvas, distance);
    }

    /**
     * @hide
     */
    @Override
    public boolean getPageDocTransparency() {
        // This implementation always reports the page doc as opaque.
        return false;
    }

    /**
     * @hide
     */
    @Override
    public void UpdateCanvas(Canvas canvas, RectF dirtyRect, boolean fullUpdate) {
        if (nativeCanvas == 0) {
            return;
        }
        Log.d("SpenHwuiInView", "UpdateCanvas() called");
        // The draw callback is set for every call, even when the post-draw listener is skipped
        // below.
        mHwuiHandler.setGLDrawCallback(canvas);

        // The post-draw listener runs only when no native animation is working, a drag handler
        // exists and is neither working nor tapping, and an image animation exists and is idle. If
        // either handler is null, it never runs.
        if (!Native_isWorkingAnimation(nativeCanvas)
                && mPageDragHandler != null && !mPageDragHandler.isWorking() && !mPageDragHandler.isTap()) {
            if (mImageAnimation != null && !mImageAnimation.isWorking()) {
                if (mPostDrawListener != null) {
                    mPostDrawListener.onDraw(canvas, mDeltaX, mDeltaY, mRatio, mScreenStartX, mScreenStartY, dirtyRect);
                }
            }
        }
    }

    @Override
    public void setSetPageDocListener(SpenSetPageDocListener listener) {
        mSpenSetPageDocListener = listener;
    }

    /*
     * @brief Checks whether Hardware Acceleration is supported or not..
     *
     * @return {@code true} : Hardware Acceleration is supported, {@code false}
     *         : Hardware Acceleration is not supported.
     */
    public static boolean isSupported() {
        // Both the HWUI handler and the native layer must report support.
        return SpenHwuiHandler.isHWUISupported() && Native_isSupported();
    }

    /**
     * The view is held weakly, so queued messages don't keep it alive. A message that arrives
     * after the view is collected is dropped.
     */
    private static class SetPageDocHandler extends Handler {
        private final WeakReference<SpenHwuiInView> mSpenView;

        SetPageDocHandler(SpenHwuiInView hwuiView) {
            mSpenView = new WeakReference<>(hwuiView);
        }

        @Override
        public void handleMessage(Message msg) {
            SpenHwuiInView hwuiView = mSpenView.get();
            if (hwuiView == null) {
                return;
            }
            Log.d("SpenHwuiInView", "SetPageDocHandler");
            // The whole canvas is redrawn before the notepad is refreshed.
            hwuiView.onUpdateCanvas(null, false);
            hwuiView.updateNotepad();
        }
    }

    private Handler mSetPageDocHandler = new SetPageDocHandler(this);


    private void onPageDocCompleted(int option) {
        Log.d("SpenHwuiInView", "onPageDocCompleted");

        // Listeners are told only after the page doc is in place. Without a listener, nothing is
        // reported.
        if (mSpenSetPageDocListener != null) {
            mSpenSetPageDocListener.onCompleted(mPageDoc);
        }
    }

}
