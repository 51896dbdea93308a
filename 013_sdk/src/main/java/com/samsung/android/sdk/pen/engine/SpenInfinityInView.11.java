package com.samsung.android.sdk.pen.engine;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MotionEvent;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.engine.hyperlink.CustomLinkify;
import com.samsung.android.sdk.pen.engine.hyperlink.DateTimeLinkify;
import com.samsung.android.sdk.pen.engine.hyperlink.Patterns;
import com.samsung.android.sdk.pen.engine.hyperlink.SpenTextSpan;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;
import com.samsung.android.sdk.pen.util.SpenTextureInfo;
import java.util.ArrayList;

class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2,
        Application.ActivityLifecycleCallbacks {
    /**
     * A value of 0 means there is no native canvas, and most methods below return early in that
     * case.
     */
    private long nativeCanvas;
    private Context mContext;
    private SpenPageDoc mPageDoc;
    private SpenActionLinkListener mActionLinkListener;
    private SpenActionLink mActionLink;
    /**
     * Starts true, so touches are skipped until the flag is cleared, for example at the end of
     * drawTemporaryObject.
     */
    private boolean mIsSkipTouch = true;
    private boolean mIsStrokeDrawing = false;
    private boolean mEnableHapticSound = true;
    private boolean mbAutoRecogniztion;
    private SpenAutoRecognizer mAutoRecognizer;
    private SpenSurfaceView.AutoRecognitionListener mAutoReconitionListener;
    private Handler mActionLinkHandler;
    private Runnable mActionLinkRunnable;
    /**
     * Read once, when the class loads.
     */
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;

    private static native long Native_init();
    private static native void Native_finalizeOnHwuiThread(long canvas, long functor);
    private static native boolean Native_construct(
            long canvas, Context context, SpenInfinityInView view, SpenHwuiHandler handler
    );
    private static native long Native_createHwuiFunctor(long canvas);
    private static native void Native_setScreenSize(long canvas, int width, int height);
    private static native void Native_setScreenFrameBuffer(long canvas, Bitmap bitmap);
    private static native void Native_setBitmapSize(long canvas, int width, int height);
    private static native void Native_getBackgroundBitmap(long canvas, Bitmap bitmap);
    private static native void Native_setCanvasBitmap(long canvas, int bitmapId, int width, int height);
    private static native void Native_setPrevCanvasBitmap(long canvas, int bitmapId, int width, int height);
    private static native void Native_setNextCanvasBitmap(long canvas, int bitmapId, int width, int height);
    private static native void Native_removeCanvasBitmap(long canvas);
    private static native void Native_removePrevCanvasBitmap(long canvas);
    private static native void Native_removeNextCanvasBitmap(long canvas);
    private static native void Native_update(long canvas);
    private static native void Native_updateScreen(long canvas);
    private static native void Native_inVisibleUpdate(long canvas, int id, boolean visible, boolean immediate);
    private static native boolean Native_setPageDoc(long canvas, SpenPageDoc pageDoc, boolean update);
    private static native void Native_setPageDocDrag(long canvas, SpenPageDoc pageDoc, SpenPageDoc dragPageDoc);
    private static native void Native_loadCachePageDoc(long canvas, int index);
    private static native void Native_setToolTypeAction(long canvas, int toolType, int action);
    private static native int Native_getToolTypeAction(long canvas, int toolType);
    private static native void Native_enableZoom(long canvas, boolean enable);
    private static native boolean Native_isZoomable(long canvas);
    private static native void Native_setZoom(long canvas, float centerX, float centerY, float ratio);
    private static native float Native_getZoomRatio(long canvas);
    private static native boolean Native_setMaxZoomRatio(long canvas, float ratio);
    private static native float Native_getMaxZoomRatio(long canvas);
    private static native boolean Native_setMinZoomRatio(long canvas, float ratio);
    private static native float Native_getMinZoomRatio(long canvas);
    private static native void Native_setPan(long canvas, float x, float y, boolean update);
    private static native void Native_getPan(long canvas, PointF position);
    private static native boolean Native_onTouch(long canvas, MotionEvent event, int toolType);
    private static native boolean Native_onHover(long canvas, MotionEvent event, int toolType);
    private static native boolean Native_onSingleTapUp(long canvas, MotionEvent event, int toolType);
    private static native boolean Native_onLongPress(long canvas, MotionEvent event, int toolType);
    private static native boolean Native_setPenStyle(long canvas, String style);
    private static native String Native_getPenStyle(long canvas);
    private static native void Native_setPenColor(long canvas, int color);
    private static native int Native_getPenColor(long canvas);
    private static native void Native_setPenSize(long canvas, float size);
    private static native float Native_getPenSize(long canvas);
    private static native void Native_enablePenCurve(long canvas, boolean curve);
    private static native boolean Native_isPenCurve(long canvas);
    private static native void Native_setEraserSize(long canvas, float size);
    private static native float Native_getEraserSize(long canvas);
    private static native void Native_setAdvancedSetting(long canvas, String setting);
    private static native String Native_getAdvancedSetting(long canvas);
    private static native boolean Native_updateUndo(long canvas, SpenPageDoc.HistoryUpdateInfo[] updateInfos, int userId);
    private static native boolean Native_updateRedo(long canvas, SpenPageDoc.HistoryUpdateInfo[] updateInfos, int userId);
    private static native boolean Native_startReplay(long canvas);
    private static native boolean Native_stopReplay(long canvas);
    private static native boolean Native_pauseReplay(long canvas);
    private static native boolean Native_resumeReplay(long canvas);
    private static native int Native_getReplayState(long canvas);
    private static native boolean Native_setReplaySpeed(long canvas, int speed);
    private static native boolean Native_setReplayPosition(long canvas, int position);
    private static native void Native_startTemporaryStroke(long canvas);
    private static native void Native_stopTemporaryStroke(long canvas);
    private static native void Native_getTemporaryStroke(long canvas, ArrayList<SpenObjectStroke> strokeList);
    private static native void Native_setSelectionType(long canvas, int type);
    private static native void Native_setEraserType(long canvas, int type);
    private static native void Native_cancelStroke(long canvas);
    private static native void Native_setHyperTextViewEnabled(long canvas, boolean enable);
    private static native boolean Native_drawObjectList(long canvas, Bitmap bitmap, ArrayList<SpenObjectBase> objectList, int flag);
    private static native void Native_setRemoverType(long canvas, int type);
    private static native void Native_setRemoverSize(long canvas, float size);
    private static native ArrayList<Object> Native_command(long canvas, int commandType, ArrayList<Object> objectList, int size);
    private static native void Native_setBlankColor(long canvas,int color);
    private static native void Native_drawObjectPreview(long canvas, SpenObjectBase object);
    private static native void Native_setShapeLineSize(long canvas, float size);
    private static native float Native_getShapeLineSize(long canvas);
    private static native void Native_setShapeLineColor(long canvas, int color);
    private static native int Native_getShapeLineColor(long canvas);
    private static native void Native_setShapeLineAlpha(long canvas, int alpha);
    private static native int Native_getShapeLineAlpha(long canvas);
    private static native void Native_enableShapeLineStroke(long canvas, boolean enable);
    private static native boolean Native_isShapeLineStroke(long canvas);
    private static native void Native_setShapeFillColor(long canvas, int color);
    private static native int Native_getShapeFillColor(long canvas);
    private static native void Native_setShapeFillAlpha(long canvas, int alpha);
    private static native int Native_getShapeFillAlpha(long canvas);
    private static native void Native_enableShapeFill(long canvas, boolean enable);
    private static native boolean Native_isShapeFillEnabled(long canvas);
    private static native void Native_updateWithAnimation(long canvas);
    private static native int Native_getSelectionType(long canvas);
    private static native int Native_getEraserType(long canvas);
    private static native int Native_getRemoverType(long canvas);
    private static native float Native_getRemoverSize(long canvas);
    private static native int Native_getCanvasPixel(long canvas, int x, int y);
    private static native void Native_drawTemporaryObject(long canvas,
                                                         ArrayList<SpenObjectBase> objectListRecognized,
                                                         ArrayList<SpenObjectBase> objectListUnRecognized,
                                                         int alpha);
    private static native void Native_setDottedLineEnabled(long canvas, boolean enable, int interval, int color, int thickness, float[] pattern, int patternCount, float phase);
    private static native void Native_updateDottedLine(long canvas);
    private static native void Native_setHighLight(long canvas, RectF rect, float radius, int color);
    private static native void Native_updateHighLight(long canvas, int index, RectF rect, float radius, int color);
    private static native void Native_clearHighLight(long canvas);
    private static native void Native_enablePreDraw(long canvas, boolean enable);
    private static native void Native_enablePostDraw(long canvas, boolean enable);
    private static native void Native_setAnimationType(long canvas, int type);
    private static native boolean Native_saveScreenshotForAnimation(long canvas, boolean isNext);
    private static native void Native_startAnimation(long canvas, int type);
    private static native boolean Native_isWorkingAnimation(long canvas);
    private static native void Native_onPageAnimationStop(long canvas);
    private static native void Native_setScreenOrientation(long canvas, int orientation);
    private static native void Native_updateDragRects(long canvas, RectF firstRect, RectF secondRect, RectF thirdRect, RectF fourthRect, RectF fifthRect);
    private static native void Native_setDragState(long canvas, int state);
    private static native void Native_setImgAniState(long canvas, int state);
    private static native void Native_updateImgAniParams(long canvas, RectF rect, float ratio);
    private static native void Native_setZoomDistance(long canvas, int distance);
    private static native void Native_setNotePadState(long canvas, boolean enable);
    private static native void Native_setScreenStartPointY(long canvas, int y);
    private static native boolean Native_setTransparentBackgroundImage(long canvas, Bitmap bitmap, int mode, int width, int height, boolean enable);
    private static native boolean Native_setTransparentBackgroundColor(long canvas, boolean enable, int color);

    private static native boolean Native_isSupported();
    private static native void Native_onResume(long canvas);
    private static native void Native_onTrimMemory(long canvas);
    private static native void Native_setUnderline(long canvas, boolean enable);
    private static native void Native_stopTouch(long canvas, boolean cancelStroke);
    private static native void Native_setDensity(long canvas, float density);
    private static native void Native_progressUiThread(long canvas);
    private static native SpenTextureInfo[] Native_getCurrentTexture(long canvas, int textureType);
    private static native boolean Native_setExternalTexture(long canvas, int textureType, SpenTextureInfo[] textures);
    private static native void Native_resetExternalTexture(long canvas, int textureType);
    private static native boolean Native_isActionLinkEnabled(long canvas);
    private static native boolean Native_setActionLink(long canvas, boolean enable);
    private static native void Native_setMaxHeight(long canvas, int maxHeight);
    private static native int Native_getMaxHeight(long canvas);
    private static native boolean Native_onActionLinkSelected(long canvas, int index);
    private static native String Native_getCanvasCacheFilePath(long canvas, int pixelType);
    private static native void Native_setObjectHighlight(long canvas, ArrayList<SpenObjectBase> objectList);

    @Override
    public void setUnderline(boolean enable) {
        // Calls made while there is no native canvas are ignored.
        if (nativeCanvas == 0L) {
            return ;
        }
        Native_setUnderline(nativeCanvas, enable);
    }

    @Override
    public void stopTouch(boolean done) {
        if(nativeCanvas == 0L) {
            return ;
        }
        Native_stopTouch(nativeCanvas, done);
    }

    @Override
    public  void enableHapticSound (boolean enable)
    {
        // Only the flag is stored here, and the native canvas is not told.
        mEnableHapticSound = enable;
    }

    /**
     * Returns early when both lists are null or both are empty. A null list paired with an empty
     * one is still passed to the native side.
     */
    private void drawTemporaryObject(ArrayList<SpenObjectBase> recognizedObj, ArrayList<SpenObjectBase> unrecognizedObj,
            int alpha) {
        if (recognizedObj == null && unrecognizedObj == null) {
            return;
        }
        if (recognizedObj != null && recognizedObj.size() == 0 && unrecognizedObj != null && unrecognizedObj.size() == 0) {
            return;
        }
        // Touch input is ignored while the native side draws the temporary objects
        mIsSkipTouch = true;
        Native_drawTemporaryObject(nativeCanvas, recognizedObj, unrecognizedObj, alpha);
        // From here touch input is accepted again, even if it was being skipped before this call.
        mIsSkipTouch = false;
    }

    /**
     * Only stylus events reach the recognizer, and only when a recognizer exists and auto
     * recognition is on. The zoom ratio is refreshed before every event so the recognizer works
     * with the current zoom. This method always returns false.
     */
    private boolean onTouchAutoRecognition(MotionEvent event, int toolType) {
        if (mAutoRecognizer != null && toolType == MotionEvent.TOOL_TYPE_STYLUS && mbAutoRecogniztion) {
            mAutoRecognizer.setZoomRatio(getZoomRatio());
            mAutoRecognizer.onTouch(event, toolType);
        }
        return false;
    }

    @Override
    public void setAutoReconitionListener(SpenSurfaceView.AutoRecognitionListener listener) {
        mAutoReconitionListener = listener;
    }

    /**
     * Each sample is written as an empty begin and end pair, so its coordinates show up only as a
     * named marker in the trace. Historical samples come first, then the current position, then
     * the raw screen position.
     */
    @TargetApi(18)
    private void printTrace(MotionEvent event) {
        // android.os.Trace exists only from API 18, so older devices return without tracing.
        if (SDK_VERSION < 18) {
            return;
        }
        int dataSize = event.getHistorySize();
        for (int i=0; i<dataSize; i++) {
            Trace.beginSection("SPenSDK InputPosition historicalX : " + event.getHistoricalX(i) + " , historicalY : " + event.getHistoricalY(i));
            Trace.endSection();
        }
        Trace.beginSection("SPenSDK InputPosition X : "+ event.getX() +" , Y : "+ event.getY());
        Trace.endSection();
        Trace.beginSection("SPenSDK InputPosition rawX : " + event.getRawX()+" , rawY : "+ event.getRawY());
        Trace.endSection();
    }

    /**
     * The runnable is posted to the Looper of the thread that calls this method and runs later,
     * not inside this call. It reaches the UI thread only when this is called from the UI thread.
     */
    public void invokeUiThread() {
        Log.d("SpenInfinityInView", "InvokeUiThread");
        Handler imgHandler = new Handler();
        imgHandler.post(new Runnable() {
            @Override
            public void run() {
                // nativeCanvas is checked when the runnable runs, not when it is posted.
                if (nativeCanvas != 0) {
                    Native_progressUiThread(nativeCanvas);
                }
            }
        });

    }

    /**
     * Passes the index the user picked in the action link to the native canvas.
     */
    private class ActionLinkSelectListener implements SpenActionLink.SelectListener {
        @Override
        public void onSelect(int index) {
            Native_onActionLinkSelected(nativeCanvas, index);
        }
    }

    /**
     * A repeated call for the id already shown returns here, so the open link and its three-second
     * timer are left as they are.
     */
    private void onActionLink(int id, ArrayList<SpenObjectBase> objList, String hyperText, int actionLinkType, int datetimeType) {
        Log.d("SpenInfinityInView", "onActionLink, id:"+id + ", type:"+actionLinkType + ", hyperText:"+hyperText);
        if (mActionLink != null && mActionLink.getmActionLinkId() == id) {
            Log.d("SpenInfinityInView", "ActionLink is already enabled");
            return;
        }

        // The current link is closed before the new one is built and stored.
        closeActionLink();
        SpenActionLink actionLink = new SpenActionLink(mContext, mPageDoc);
        actionLink.setObject(objList);
        actionLink.setActionLinkInfo(id, actionLinkType, hyperText, datetimeType);
        actionLink.setActionLinkListener(mActionLinkListener);
        actionLink.setActionLinkSelectListener(new ActionLinkSelectListener());
        setActionLink(actionLink);
        // The close callback posted for an earlier link is removed first, so an old timer cannot
        // close the new link before its own three seconds are up.
        if (mActionLinkHandler != null) {
            mActionLinkHandler.removeCallbacks(mActionLinkRunnable);
        }
        // The action link closes itself after three seconds
        mActionLinkRunnable =  new Runnable() {
            @Override
            public void run() {
                closeActionLink();
            }
        };
        // new Handler() binds to the Looper of the calling thread, so this method must run on a
        // thread that has one. The delayed close runs on that same thread.
        mActionLinkHandler = new Handler();
        mActionLinkHandler.postDelayed(mActionLinkRunnable, 3000);
    }

    @Override
    public String getCanvasCacheFilePath(int index) {
        // A null return means there is no native canvas. The index is passed to the native side as
        // the pixel type.
        if (nativeCanvas == 0L) {
            return null;
        }
        return Native_getCanvasCacheFilePath(nativeCanvas, index);
    }

    @Override
    public SpenTextureInfo[] getCurrentTexture(int textureType) {
        if (nativeCanvas == 0L) {
            return null;
        }
        return Native_getCurrentTexture(nativeCanvas, textureType);
    }

    @Override
    public boolean setExternalTexture(int textureType, SpenTextureInfo[] textureInfo) {
        // A false return here can also mean there is no native canvas, not only that the native
        // call failed.
        if (nativeCanvas == 0L) {
            return false;
        }
        return Native_setExternalTexture(nativeCanvas, textureType, textureInfo);
    }

    @Override
    public void resetExternalTexture(int textureType) {
        if (nativeCanvas == 0L) {
            return;
        }
        Native_resetExternalTexture(nativeCanvas, textureType);
    }

    @Override
    public void setMaxHeight(int height) {
        Native_setMaxHeight(nativeCanvas, height);
        deltaZoomSizeChanged();
    }

    @Override
    public int getMaxHeight() {
        return Native_getMaxHeight(nativeCanvas);
    }

    private class actionLinkRunnable implements Runnable {
        private int mId;
        actionLinkRunnable(int id) {
            mId = id;
        }
        @Override
        public void run() {
            closeActionLink();
        }
    }

    /**
     * Returns the hypertext type only when exactly one span is found in hyperText, and writes that
     * span's start into valid.x and its end into valid.y. It returns 0 for null or empty text, or
     * when zero or several spans were found, and leaves valid untouched in that case.
     */
    private int checkHyperText(String hyperText, Point valid) {
        if(hyperText == null || hyperText.isEmpty()) {
            return 0;
        }
        Log.d("SpenInfinityInView", "checkHyperText :"+hyperText);
        SpannableStringBuilder sp = new SpannableStringBuilder(hyperText);

        ArrayList<SpenTextSpan> groupInfo = new ArrayList<>();

        CustomLinkify.addLinks(sp, 15, groupInfo);

        // Every URLSpan already on sp is removed here, so the loop after the phone pass sees only
        // the spans that pass added. Without this, any URLSpan left on sp would be recorded a
        // second time as a phone match.
        URLSpan[] old = sp.getSpans(0, sp.length(), URLSpan.class);
        for (int j = old.length - 1; j >= 0; j--) {
            sp.removeSpan(old[j]);
        }

        // Only phone numbers longer than six characters are accepted
        Linkify.MatchFilter macthFilter = new Linkify.MatchFilter() {
            public final boolean acceptMatch(CharSequence s, int start, int end) {
                // A match is kept only if it is at least seven characters long. For example,
                // "1234567" at start 0 has end 7 and is kept, while "123456" has end 6 and is
                // dropped.
                return (end > start + 6);
            }
        };

        Linkify.addLinks(sp, Patterns.PHONE, "tel:", macthFilter, null);
        URLSpan[] urlspans = sp.getSpans(0, sp.length(), URLSpan.class);
        for (URLSpan span : urlspans) {
            int start = sp.getSpanStart(span);
            int end = sp.getSpanEnd(span);
            // Phone matches are recorded with hypertext type 3. That is the value this method
            // returns when a phone number is the only span found.
            SpenTextSpan info = new SpenTextSpan(16, start, end, 2);
            info.setHypertextType(3);
            groupInfo.add(info);
        }
        // Date and time spans go into the same groupInfo list, so they count toward the
        // single-span rule below.
        DateTimeLinkify.addLinks(sp, 16, mContext, groupInfo);

        for (SpenTextSpan span : groupInfo) {
            Log.d("SpenInfinityInView", "hyperType:"+span.getHypertextType()+", dateType:"+span.getDateTimeType() + ", ["+span.getStart()+"~"+span.getEnd()+"]");
        }

        // Text that holds, for example, both a phone number and a date gives two spans, so the
        // result is 0 and valid is not set.
        int unitCount = groupInfo.size();
        if (unitCount != 1) return 0;
        SpenTextSpan unit = groupInfo.get(0);
        valid.x = unit.getStart();
        valid.y = unit.getEnd();
        return unit.getHypertextType();
    }

    /**
     * mIsStrokeDrawing is true from onStartDrawStroke until onEndDrawStroke.
     */
    private void onStartDrawStroke() {
        mIsStrokeDrawing = true;
    }
    private void onEndDrawStroke() {
        mIsStrokeDrawing = false;
    }

}
