/*
 * Declares the operations of an in-view drawing surface. It joins five setting-view interfaces
 * with calls for the page document, zoom and pan, listeners, capture, transparent backgrounds and
 * object lookup. It also repeats the signatures of android.view.View callbacks such as onDraw,
 * onTouchEvent and onLayout, together with setView, so a host view can hand its events and itself
 * to an implementation.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.SpenSettingViewEraserInterface;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.SpenSettingViewRemoverInterface;
import com.samsung.android.sdk.pen.SpenSettingViewSelectionInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;

public interface SpenSimpleInViewInterface extends SpenSettingViewInterface, SpenSettingViewPenInterface, SpenSettingViewRemoverInterface, SpenSettingViewSelectionInterface, SpenSettingViewEraserInterface {
    void close();

    /**
     * Returns a boolean result; isUpdate is passed along with the page document being set.
     */
    boolean setPageDoc(SpenPageDoc pageDoc, boolean isUpdate);

    void setZoomable(boolean zoomable);

    boolean isZoomable();

    /**
     * Takes a centre point in two coordinates plus a ratio, unlike getZoomRatio, which reports
     * only the ratio.
     */
    void setZoom(float centerX, float centerY, float ratio);

    float getZoomRatio();

    /**
     * The zoom limit setters return a boolean, so callers can see whether a limit was accepted.
     */
    boolean setMaxZoomRatio(float ratio);

    float getMaxZoomRatio();

    boolean setMinZoomRatio(float ratio);

    float getMinZoomRatio();

    void setPan(PointF position);

    PointF getPan();

    void setBlankColor(int color);

    int getBlankColor();

    void setPenChangeListener(SpenPenChangeListener listener);

    void setRemoverChangeListener(SpenRemoverChangeListener listener);

    void update();

    /**
     * Undo and redo receive arrays of SpenPageDoc.HistoryUpdateInfo describing the history steps
     * applied.
     */
    void updateUndo(SpenPageDoc.HistoryUpdateInfo[] userData);

    void updateRedo(SpenPageDoc.HistoryUpdateInfo[] userData);

    void setScrollBarEnabled(boolean enabled);

    boolean isScrollBarEnabled();

    void setColorPickerListener(SpenColorPickerListener listener);

    void setPreTouchListener(SpenTouchListener listener);

    void setTouchListener(SpenTouchListener listener);

    /**
     * capturePage takes a scale ratio and an int capture type; captureCurrentView instead chooses
     * whether to include the blank area.
     */
    Bitmap capturePage(float ratio, int type);

    Bitmap captureCurrentView(boolean includeBlank);

    boolean setTransparentBackgroundImage(Bitmap bitmap, int transparency);

    boolean setTransparentBackgroundColor(boolean enabled, int color);

    void setToolTipEnabled(boolean enabled);

    boolean isToolTipEnabled();

    void cancelStroke();

    void setSelectionChangeListener(SpenSelectionChangeListener listener);

    void setLongPressListener(SpenLongPressListener listener);

    void setZoomListener(SpenZoomListener listener);

    void setPenDetachmentListener(SpenPenDetachmentListener listener);

    void setControl(SpenControlBase control);

    SpenControlBase getControl();

    void setControlListener(SpenControlListener listener);

    /**
     * Returns a boolean; width and height accompany the stretch flag.
     */
    boolean setForceStretchView(boolean stretch, int width, int height);

    void setSetPageDocListener(SpenSetPageDocListener listener);

    void setEraserChangeListener(SpenEraserChangeListener listener);

    void setZoomAnimationListener(SpenZoomAnimationListener listener);

    void setDoubleTapZoomable(boolean zoomable);

    PointF getFrameStartPosition();

    /**
     * View callback signatures follow; onTouchEvent and onHoverEvent return a boolean, as View's
     * own methods do.
     */
    boolean onTouchEvent(MotionEvent event);

    void onLayout(boolean changed, int left, int top, int right, int bottom);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    boolean onHoverEvent(MotionEvent event);

    void onDraw(Canvas canvas);

    void setView(View view);

    /**
     * Returns SpenObjectBase items matching an int type within a RectF, with allAreas as a further
     * flag.
     */
    ArrayList<SpenObjectBase> findObjectInRect(int type, RectF rect, boolean allAreas);
}
