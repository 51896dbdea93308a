/*
 * Declares what a pen view bound to a SpenPageDoc offers inside the engine package. This covers
 * page binding, drawing and capture, zoom and pan, smart scale and smart scroll, scroll bars,
 * stroke frames, text and auto recognition, and listener setters for touch, hover, zoom, pen,
 * selection and other events. It extends six setting interfaces, so an implementation must also
 * supply their pen, text, eraser, remover and selection setting methods. Several members share the
 * names and parameters of android.view.View callbacks such as onTouchEvent, onLayout and
 * onConfigurationChanged.
 */
package com.samsung.android.sdk.pen.engine;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.SpenSettingViewEraserInterface;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.SpenSettingViewRemoverInterface;
import com.samsung.android.sdk.pen.SpenSettingViewSelectionInterface;
import com.samsung.android.sdk.pen.SpenSettingViewTextInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;
import java.util.List;

/**
 * The interface has no public modifier, so only types in com.samsung.android.sdk.pen.engine can
 * refer to it.
 */
interface SpenInDirectViewInterface
        extends SpenSettingViewInterface, SpenSettingViewPenInterface, SpenSettingViewTextInterface,
                SpenSettingViewEraserInterface, SpenSettingViewRemoverInterface, SpenSettingViewSelectionInterface {

    void update();

    void updateUndo(SpenPageDoc.HistoryUpdateInfo[] historyUpdateInfos);

    void updateRedo(SpenPageDoc.HistoryUpdateInfo[] historyUpdateInfos);

    /**
     * The two capturePage overloads differ in arguments: one takes only a width-to-height ratio,
     * and the other takes a capture ratio plus a buffer type code.
     */
    Bitmap capturePage(float widthHeightRatio);

    Bitmap capturePage(float captureRatio, int bufferType);

    Bitmap captureCurrentView(boolean withLayer);

    void setZoomable(boolean enable);

    boolean isZoomable();

    void setZoom(float zoomRatio, float originX, float originY);

    float getZoomRatio();

    PointF getFrameStartPosition();

    /**
     * Unlike setZoom, the zoom limit setters return a boolean that callers can check.
     */
    boolean setMaxZoomRatio(float maxZoomRatio);

    float getMaxZoomRatio();

    boolean setMinZoomRatio(float minZoomRatio);

    float getMinZoomRatio();

    void setPan(PointF pt);

    PointF getPan();

    void setBlankColor(int color);

    int getBlankColor();

    /**
     * A SpenPageDoc can be bound in two ways: with a layer flag, or with a mode, a width and an
     * item spacing.
     */
    boolean setPageDoc(SpenPageDoc spenPageDoc, boolean callMakeLayer);

    boolean setPageDoc(SpenPageDoc spenPageDoc, int mode, int width, float itemSpace);

    SpenPageDoc getPageDoc();

    /**
     * Smart scale and both smart scroll setters pair an enable flag with regions and timing
     * values, and each has a matching query method below it.
     */
    void setSmartScaleEnabled(boolean enable, Rect region, int effectFrame, int responseTime, float firstRatio,
                              float secondRatio);

    boolean isSmartScaleEnabled();

    void setHorizontalSmartScrollEnabled(boolean enable, Rect leftScrollRegion, Rect rightScrollRegion,
                                         int responseTime, int velocity);

    boolean isHorizontalSmartScrollEnabled();

    void setVerticalSmartScrollEnabled(boolean enable, Rect topScrollRegion, Rect bottomScrollRegion,
                                       int responseTime, int velocity);

    boolean isVerticalSmartScrollEnabled();

    void setControl(SpenControlBase control);

    SpenControlBase getControl();

    void setScrollBarEnabled(boolean isEnabled);

    boolean isScrollBarEnabled();

    void setHorizontalScrollBarEnabled(boolean isEnabled);

    void setVerticalScrollBarEnabled(boolean isEnabled);

    void setHyperTextViewEnabled(boolean isEnabled);

    boolean isHyperTextViewEnabled();

    void setToolTipEnabled(boolean tooltip);

    boolean isToolTipEnabled();

    void setPreTouchListener(SpenTouchListener listener);

    void setTouchListener(SpenTouchListener listener);

    void setHoverListener(SpenHoverListener listener);

    void setLongPressListener(SpenLongPressListener listener);

    void setColorPickerListener(SpenColorPickerListener listener);

    void setZoomListener(SpenZoomListener listener);

    void setPageEffectListener(SpenPageEffectListener listener);

    void setPenDetachmentListener(SpenPenDetachmentListener listener);

    void setPenChangeListener(SpenPenChangeListener listener);

    void setEraserChangeListener(SpenEraserChangeListener listener);

    void setRemoverChangeListener(SpenRemoverChangeListener listener);

    void setSelectionChangeListener(SpenSelectionChangeListener listener);

    void setControlListener(SpenControlListener spenControlListener);

    void setFlickListener(SpenFlickListener listener);

    void setZoomAnimationListener(SpenZoomAnimationListener listener);

    /**
     * Stroke frames can be taken from a stroke list, retaken from an existing container, changed
     * to another container or cancelled. Both take and retake need an Activity and a ViewGroup
     * along with the listener.
     */
    void takeStrokeFrame(Activity activity, ViewGroup viewGroup, List<SpenObjectStroke> list,
                         SpenStrokeFrameListener listener);

    void retakeStrokeFrame(Activity activity, ViewGroup viewGroup, SpenObjectContainer spenObjectContainer,
                           SpenStrokeFrameListener listener);

    void cancelStrokeFrame();

    void setSetPageDocListener(SpenSetPageDocListener listener);

    void close();

    void showThumbnail(boolean show);

    void setAutoRecognition(boolean enabled);

    void setDoubleTapEnabled(boolean gestureEnabled);

    boolean isDoubleTapEnabled();

    boolean isHorizontalScrollBarEnabled();

    boolean isVerticalScrollBarEnabled();

    void changeStrokeFrame(SpenObjectContainer spenObjectContainer);

    void setHyperTextListener(SpenHyperTextListener spenHyperTextListener);

    void stopAnimation();

    void setUnderline(boolean show);

    /**
     * Both drawObjectList overloads return a Bitmap for an object list. One is sized by width
     * alone, and the other by a capture ratio, a background color and a buffer type.
     */
    Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int width);

    Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int captureRatio, int bgColor, int bufferType);

    ArrayList<SpenObjectBase> findObjectInRect(int objectType, RectF rect, boolean overlap);

    /**
     * These members, through onConfigurationChanged, take the same arguments as the View methods
     * of the same names. doDraw receives the host's Canvas.
     */
    boolean onTouchEvent(MotionEvent event);

    boolean onHoverEvent(MotionEvent event);

    void onLayout(boolean changed, int left, int top, int right, int bottom);

    void onWindowFocusChanged(boolean hasWindowFocus);

    void stopTouch(boolean stop);

    void setTextChangeListener(SpenTextChangeListener listener);

    void setTextScrollListener(SpenTextScrollListener spenTextScrollListener);

    void setShapeChangeListener(SpenShapeChangeListener listenerShapeChange);

    void doAutoRecognition();

    /**
     * The method name is spelled as declared here, and its parameter type is nested in
     * SpenDirectView.
     */
    void setAutoReconitionListener(SpenDirectView.AutoRecognitionListener autoRecognitionListener);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    void doDraw(Canvas canvas);

    boolean isEditableTextBox();

    void setBackgroundColor(int color);

    void onConfigurationChanged(Configuration newConfig);
}
