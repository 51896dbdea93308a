package com.samsung.android.sdk.pen.engine;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.util.Log;
import android.view.MotionEvent;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;
import java.util.ArrayList;

/**
 * Bridges the pen canvas to a native renderer through the nativeCanvas handle. It also registers
 * for memory-trim and activity lifecycle callbacks. Methods that reach native code check the
 * handle for 0 first, so a missing native object turns them into no-ops.
 */
class SpenHwuiInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;
    /**
     * Native handle passed as the first argument of the instance natives. 0 means there is no
     * native object, and the guarded calls below return without doing anything.
     */
    private long nativeCanvas;
    /**
     * Starts true, so touch is skipped until something clears it. drawTemporaryObject is one such
     * place.
     */
    private boolean mIsSkipTouch = true;
    private boolean mEnableHapticSound = true;
    private boolean mbAutoRecogniztion = false;
    private SpenAutoRecognizer mAutoRecognizer = null;
    private SpenSurfaceView.AutoRecognitionListener mAutoReconitionListener = null;

    private void drawTemporaryObject(ArrayList<SpenObjectBase> recognizedObj, ArrayList<SpenObjectBase> unrecognizedObj,
            int alpha) {
        // Returns early only when both lists are null, or both are non-null and empty. One null
        // list with one empty list still reaches the native draw.
        if (recognizedObj == null && unrecognizedObj == null) {
            return;
        }
        if (recognizedObj != null && recognizedObj.size() == 0 && unrecognizedObj != null && unrecognizedObj.size() == 0) {
            return;
        }
        // Touch input is ignored while the native side draws the temporary objects
        mIsSkipTouch = true;
        Native_drawTemporaryObject(nativeCanvas, recognizedObj, unrecognizedObj, alpha);
        // Cleared unconditionally rather than restored, so the flag is false after any draw that
        // ran, whatever it was before. If the native call throws, this line is not reached and the
        // flag stays true.
        mIsSkipTouch = false;
    }

    /**
     * Always returns false, including when the event is forwarded. Callers therefore never treat
     * the event as consumed here. Forwarding needs all three: a recognizer, toolTypeAction equal
     * to 2, and auto recognition switched on.
     */
    private boolean onTouchAutoRecognition(MotionEvent event, int toolTypeAction) {
        if (mAutoRecognizer != null && toolTypeAction == 2 && mbAutoRecogniztion) {
            // The zoom ratio is pushed on every forwarded event, so the recognizer always works
            // with the current zoom.
            mAutoRecognizer.setZoomRatio(getZoomRatio());
            mAutoRecognizer.onTouch(event, toolTypeAction);
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void setAutoReconitionListener(SpenSurfaceView.AutoRecognitionListener l) {
        mAutoReconitionListener = l;
    }

    @Override
    public void setUnderline(boolean enable) {
        // Without a native object the underline setting is dropped, not stored for later.
        if (this.nativeCanvas == 0L) {
            return;
        }

        Native_setUnderline(this.nativeCanvas, enable);
    }

    @Override
    public void stopTouch(boolean cancelStroke) {
        // Same guard as setUnderline; with no native object there is no stroke to stop or cancel.
        if (this.nativeCanvas == 0L) {
            return;
        }

        Native_stopTouch(this.nativeCanvas, cancelStroke);
    }

    @Override
    public void enableHapticSound(boolean enable) {
        // Only records the flag; nothing native is called here.
        mEnableHapticSound = enable;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void printTrace(final MotionEvent event) {
        if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Each section is begun and ended at once, so it is a zero-length marker whose name
            // carries the coordinates. Historical samples are emitted first, in index order,
            // before the current position.
            for (int i = 0, N = event.getHistorySize(); i < N; i++) {
                Trace.beginSection("SPenSDK InputPosition historicalX : "
                        + event.getHistoricalX(i) + " , historicalY : "
                        + event.getHistoricalY(i));
                Trace.endSection();
            }
            Trace.beginSection("SPenSDK InputPosition X : " + event.getX() + " , Y : " + event.getY());
            Trace.endSection();
            // Raw coordinates are screen-relative, unlike getX and getY, which are relative to the
            // view. Logging both shows the view offset.
            Trace.beginSection("SPenSDK InputPosition rawX : " + event.getRawX() + " , rawY : " + event.getRawY());
            Trace.endSection();
        }
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper. This must therefore be called
     * on a thread that has one, or the constructor throws. The native work then runs later on that
     * same thread, not inside this call.
     */
    public void invokeUiThread() {
        Log.d("SpenHwuiInView", "InvokeUiThread");
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The handle is read when the runnable runs, not when it is posted. A handle that
                // became 0 in between skips the native call.
                if (nativeCanvas != 0) {
                    Native_progressUiThread(nativeCanvas);
                }
            }
        });
    }

    /**
     * Every native below except Native_init and Native_isSupported takes the nativeCanvas handle
     * as its first argument. They are static, so the handle is the only link to this instance's
     * native state.
     */
    private static native long Native_init();
    private static native void Native_finalizeOnHwuiThread(long nativeObj, long nativeHwuiFunctor);
    /**
     * Receives this object and a SpenHwuiHandler, giving native code a way back into Java.
     */
    private static native boolean Native_construct(long nativeObj, Context context, SpenHwuiInView hwui, SpenHwuiHandler uihandler);
    private static native long Native_createHwuiFunctor(long nativeObj);
    private static native void Native_setScreenSize(long nativeObj, int width, int height);
    private static native void Native_setScreenFrameBuffer(long nativeObj, Bitmap bitmap);
    private static native void Native_setBitmapSize(long nativeObj, int width, int height);
    private static native void Native_getBackgroundBitmap(long nativeObj, Bitmap bitmap);
    private static native void Native_setCanvasBitmap(long nativeObj, int bitmapID, int width, int height);
    private static native void Native_setPrevCanvasBitmap(long nativeObj, int bitmapID, int width, int height);
    private static native void Native_setNextCanvasBitmap(long nativeObj, int bitmapID, int width, int height);
    private static native void Native_removeCanvasBitmap(long nativeObj);
    private static native void Native_removePrevCanvasBitmap(long nativeObj);
    private static native void Native_removeNextCanvasBitmap(long nativeObj);
    private static native void Native_update(long nativeObj);
    private static native void Native_updateScreen(long nativeObj);
    private static native void Native_inVisibleUpdate(long nativeObj, int width, boolean enableFading, boolean clearBackground);
    private static native boolean Native_setPageDoc(long nativeObj, SpenPageDoc page, boolean keepselect);
    private static native void Native_setPageDocDrag(long nativeObj, SpenPageDoc currentPage, SpenPageDoc scrollPage);
    private static native void Native_loadCachePageDoc(long nativeObj, int direction);
    private static native void Native_setToolTypeAction(long nativeObj, int toolType, int action);
    private static native int Native_getToolTypeAction(long nativeObj, int toolType);
    private static native void Native_enableZoom(long nativeObj, boolean zoom);
    private static native boolean Native_isZoomable(long nativeObj);
    private static native void Native_setZoom(long nativeObj, float zoom, float x, float y);
    private static native float Native_getZoomRatio(long nativeObj);
    private static native boolean Native_setMaxZoomRatio(long nativeObj, float ratio);
    private static native float Native_getMaxZoomRatio(long nativeObj);
    private static native boolean Native_setMinZoomRatio(long nativeObj, float ratio);
    private static native float Native_getMinZoomRatio(long nativeObj);
    private static native void Native_setPan(long nativeObj, float x, float y, boolean deferred);
    private static native void Native_getPan(long nativeObj, PointF point);
    private static native boolean Native_onTouch(long nativeObj, MotionEvent event, int toolType);
    private static native boolean Native_onHover(long nativeObj, MotionEvent event, int toolType);
    private static native boolean Native_onSingleTapUp(long nativeObj, MotionEvent event, int toolType);
    private static native boolean Native_onLongPress(long nativeObj, MotionEvent event, int toolType);
    private static native boolean Native_setPenStyle(long nativeObj, String styleName);
    private static native String Native_getPenStyle(long nativeObj);
    private static native void Native_setPenColor(long nativeObj, int color);
    private static native int Native_getPenColor(long nativeObj);
    private static native void Native_setPenSize(long nativeObj, float width);
    private static native float Native_getPenSize(long nativeObj);
    private static native void Native_enablePenCurve(long nativeObj, boolean enable);
    private static native boolean Native_isPenCurve(long nativeObj);
    private static native void Native_setEraserSize(long nativeObj, float width);
    private static native float Native_getEraserSize(long nativeObj);
    private static native void Native_setAdvancedSetting(long nativeObj, String setting);
    private static native String Native_getAdvancedSetting(long nativeObj);
    private static native boolean Native_updateUndo(long nativeObj, SpenPageDoc.HistoryUpdateInfo[] historyInfo, int infoLength);
    private static native boolean Native_updateRedo(long nativeObj, SpenPageDoc.HistoryUpdateInfo[] historyInfo, int infoLength);
    private static native boolean Native_startReplay(long nativeObj);
    private static native boolean Native_stopReplay(long nativeObj);
    private static native boolean Native_pauseReplay(long nativeObj);
    private static native boolean Native_resumeReplay(long nativeObj);
    private static native int Native_getReplayState(long nativeObj);
    private static native boolean Native_setReplaySpeed(long nativeObj, int speed);
    private static native boolean Native_setReplayPosition(long nativeObj, int percent);
    private static native void Native_startTemporaryStroke(long nativeObj);
    private static native void Native_stopTemporaryStroke(long nativeObj);
    private static native void Native_getTemporaryStroke(long nativeObj, ArrayList<SpenObjectStroke> objectList);
    private static native void Native_setSelectionType(long nativeObj, int type);
    private static native void Native_setEraserType(long nativeObj, int type);
    private static native void Native_cancelStroke(long nativeObj);
    private static native void Native_setHyperTextViewEnabled(long nativeObj, boolean enable);
    private static native boolean Native_drawObjectList(long nativeObj, Bitmap bitmap, ArrayList<SpenObjectBase> objectList, int pageIndex);
    private static native void Native_setRemoverType(long nativeObj, int type);
    private static native void Native_setRemoverSize(long nativeObj, float size);
    private static native ArrayList<Object> Native_command(long nativeObj, int id, ArrayList<Object> parameter, int getReturnObject);
    private static native void Native_setBlankColor(long nativeObj, int color);
    private static native void Native_drawObjectPreview(long nativeObj, SpenObjectBase objectParam);
    private static native void Native_setShapeLineSize(long nativeObj, float size);
    private static native float Native_getShapeLineSize(long nativeObj);
    private static native void Native_setShapeLineColor(long nativeObj, int color);
    private static native int Native_getShapeLineColor(long nativeObj);
    private static native void Native_setShapeLineAlpha(long nativeObj, int alpha);
    private static native int Native_getShapeLineAlpha(long nativeObj);
    private static native void Native_enableShapeLineStroke(long nativeObj, boolean enable);
    private static native boolean Native_isShapeLineStroke(long nativeObj);
    private static native void Native_setShapeFillColor(long nativeObj, int color);
    private static native int Native_getShapeFillColor(long nativeObj);
    private static native void Native_setShapeFillAlpha(long nativeObj, int alpha);
    private static native int Native_getShapeFillAlpha(long nativeObj);
    private static native void Native_enableShapeFill(long nativeObj, boolean fill);
    private static native boolean Native_isShapeFillEnabled(long nativeObj);
    private static native void Native_updateWithAnimation(long nativeObj);
    private static native int Native_getSelectionType(long nativeObj);
    private static native int Native_getEraserType(long nativeObj);
    private static native int Native_getRemoverType(long nativeObj);
    private static native float Native_getRemoverSize(long nativeObj);
    private static native int Native_getCanvasPixel(long nativeObj, int layer, int pixel);
    private static native void Native_drawTemporaryObject(long nativeObj, ArrayList<SpenObjectBase> objectList, ArrayList<SpenObjectBase> objectList2, int pageIndex);
    private static native void Native_setDottedLineEnabled(long nativeObj, boolean enable, int type, int width, int color, float[] radius, int radiusLength, float airSize);
    private static native void Native_updateDottedLine(long nativeObj);
    private static native void Native_setHighLight(long nativeObj, RectF object, float radiusX, int radiusY);
    private static native void Native_updateHighLight(long nativeObj, int page, RectF animationType, float animationParam, int positionParam);
    private static native void Native_clearHighLight(long nativeObj);
    private static native void Native_enablePreDraw(long nativeObj, boolean enable);
    private static native void Native_enablePostDraw(long nativeObj, boolean enable);
    private static native void Native_setAnimationType(long nativeObj, int type);
    private static native boolean Native_saveScreenshotForAnimation(long nativeObj, boolean isScrollAnimation);
    private static native void Native_startAnimation(long nativeObj, int x);
    private static native boolean Native_isWorkingAnimation(long nativeObj);
    private static native void Native_onPageAnimationStop(long nativeObj);
    private static native void Native_setScreenOrientation(long nativeObj, int bitmap_orientation);
    private static native void Native_updateDragRects(long nativeObj, RectF bmpRect, RectF patchRect, RectF destRect, RectF rectPrev, RectF rectNext);
    private static native void Native_setDragState(long nativeObj, int state);
    private static native void Native_setImgAniState(long nativeObj, int state);
    private static native void Native_updateImgAniParams(long nativeObj, RectF rect, float zoomRatio);
    private static native void Native_setZoomDistance(long nativeObj, int distance);
    private static native void Native_setNotePadState(long nativeObj, boolean isNotePad);
    private static native void Native_setScreenStartPointY(long nativeObj, int y);
    private static native boolean Native_setTransparentBackgroundImage(long nativeObj, Bitmap bitmap, int x, int y, int radiusX, boolean applyDrawed);
    private static native boolean Native_setTransparentBackgroundColor(long nativeObj, boolean option, int radiusY);
    private static native boolean Native_isSupported();
    private static native void Native_onResume(long nativeObj);
    private static native void Native_onTrimMemory(long nativeObj);
    private static native void Native_setUnderline(long nativeObj, boolean underline);
    private static native void Native_stopTouch(long nativeObj, boolean cancelStroke);
    private static native void Native_setDensity(long nativeObj, float density);
    private static native void Native_progressUiThread(long nativeObj);
}
