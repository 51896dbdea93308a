/*
 * Declares the operations of a page-drawing view: attaching a page document, zoom and pan limits,
 * blank color, undo and redo refresh, page capture, transparent backgrounds, and listeners for
 * pens, erasers, selection, zoom and touch. It also takes in the pen, remover, selection and
 * eraser setting interfaces it extends. SpenSimpleView implements it by passing each call on to an
 * inner view object, and returns null, false or 0 when that object is absent.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.samsung.android.sdk.pen.SpenSettingViewEraserInterface;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.SpenSettingViewRemoverInterface;
import com.samsung.android.sdk.pen.SpenSettingViewSelectionInterface;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

public interface SpenSimpleViewInterface
        extends SpenSettingViewInterface, SpenSettingViewPenInterface,
        SpenSettingViewRemoverInterface, SpenSettingViewSelectionInterface, SpenSettingViewEraserInterface {
    void close();

    /**
     * The boolean is passed on unchanged with the page; a false result means the page was not set.
     */
    boolean setPageDoc(SpenPageDoc pageDoc, boolean isFlag);

    void setZoomable(boolean flag);

    boolean isZoomable();

    /**
     * x and y are the point that stays centered while zooming to zoomRatio.
     */
    void setZoom(float x, float y, float zoomRatio);

    float getZoomRatio();

    boolean setMaxZoomRatio(float maxZoomRatio);

    float getMaxZoomRatio();

    boolean setMinZoomRatio(float minZoomRatio);

    float getMinZoomRatio();

    void setPan(PointF pointF);

    PointF getPan();

    void setBlankColor(int blankColor);

    int getBlankColor();

    void setPenChangeListener(SpenPenChangeListener listener);

    void setRemoverChangeListener(SpenRemoverChangeListener listener);

    void update();

    void updateUndo(SpenPageDoc.HistoryUpdateInfo[] infoArray);

    void updateRedo(SpenPageDoc.HistoryUpdateInfo[] infoArray);

    void setScrollBarEnabled(boolean enable);

    boolean isScrollBarEnabled();

    void setColorPickerListener(SpenColorPickerListener listener);

    void setPreTouchListener(SpenTouchListener listener);

    void setTouchListener(SpenTouchListener listener);

    /**
     * captureOption is a bitwise OR of SpenSimpleView's CAPTURE_ flags; for example, CAPTURE_ALL
     * is 0x1000000 | 0x10000000 | 0x111 = 0x11000111.
     */
    Bitmap capturePage(float zoomRatio, int captureOption);

    Bitmap captureCurrentView(boolean isBlankRelease);

    /**
     * Returns false on failure; SpenSimpleView also returns false when it has no inner view.
     */
    boolean setTransparentBackgroundImage(Bitmap bitmap, int wrappingMode);

    boolean setTransparentBackgroundColor(boolean enable, int backgroundColor);

    void setToolTipEnabled(boolean enable);

    boolean isToolTipEnabled();

    void cancelStroke();

    void setSelectionChangeListener(SpenSelectionChangeListener listener);

    void setLongPressListener(SpenLongPressListener listener);

    void setZoomListener(SpenZoomListener listener);

    void setPenDetachmentListener(SpenPenDetachmentListener listener);

    void setControl(SpenControlBase control);

    SpenControlBase getControl();

    void setControlListener(SpenControlListener listener);

    boolean setForceStretchView(boolean enable, int width, int height);

    void setSetPageDocListener(SpenSetPageDocListener listener);
}
