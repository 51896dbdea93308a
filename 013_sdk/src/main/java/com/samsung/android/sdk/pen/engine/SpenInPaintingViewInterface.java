/*
 * Declares the public operations of a painting view bound to a SpenPaintingDoc. These cover
 * document binding, zoom and pan, capture of a page, layer or rect, transparent and per-layer
 * backgrounds, a ruler, smart scrolling, and stroke replay with start, pause, resume, stop, speed
 * and position. It extends the general, pen and eraser setting interfaces, so an implementation
 * must also supply their methods. Besides View-style touch, layout and attach callbacks, it
 * declares onSizeChanged, onWindowVisibilityChanged, onScreenStateChanged and four background
 * setters.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.SpenSettingViewEraserInterface;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenPaintingDoc;

public interface SpenInPaintingViewInterface
        extends SpenSettingViewInterface, SpenSettingViewPenInterface, SpenSettingViewEraserInterface {

    /**
     * Replay state codes run from 0 for stopped to 3 for on complete. As interface fields they are
     * implicitly public, static and final.
     */
    int REPLAY_STATE_ON_COMPLETE = 3;
    int REPLAY_STATE_PAUSED = 2;
    int REPLAY_STATE_PLAYING = 1;
    int REPLAY_STATE_STOPPED = 0;

    void close();

    /**
     * The boolean flag is named isExist, and the method returns a boolean result.
     */
    boolean setPaintingDoc(SpenPaintingDoc spenPaintingDoc, boolean isExist);

    void setZoomable(boolean enable);

    boolean isZoomable();

    void setZoom(float zoomRatio, float originX, float originY);

    float getZoomRatio();

    boolean setMaxZoomRatio(float maxZoomRatio);

    float getMaxZoomRatio();

    boolean setMinZoomRatio(float minZoomRatio);

    float getMinZoomRatio();

    void setPan(PointF pan);

    PointF getPan();

    void setBlankColor(int color);

    int getBlankColor();

    void setPenChangeListener(SpenPenChangeListener spenPenChangeListener);

    void update();

    void updateUndo(SpenPaintingDoc.HistoryUpdateInfo[] historyUpdateInfos);

    void updateRedo(SpenPaintingDoc.HistoryUpdateInfo[] historyUpdateInfos);

    void setPreTouchListener(SpenTouchListener listener);

    void setTouchListener(SpenTouchListener listener);

    Bitmap capturePage(float captureRatio, int bufferType);

    Bitmap captureCurrentView(boolean drawLayer);

    boolean setTransparentBackgroundImage(Bitmap image, int option);

    boolean setTransparentBackgroundColor(boolean isTransparent, int color);

    void setToolTipEnabled(boolean toolTipEnabled);

    boolean isToolTipEnabled();

    void cancelStroke();

    void setLongPressListener(SpenLongPressListener listener);

    void setZoomListener(SpenZoomListener listener);

    void setPenDetachmentListener(SpenPenDetachmentListener listener);

    boolean setForceStretchView(boolean isStretched, int width, int height);

    Bitmap captureLayer(float widthHeightRatio, int layer);

    /**
     * Each replay control returns a boolean. getReplayState returns an int, the same type as the
     * REPLAY_STATE codes above.
     */
    boolean startReplay();

    boolean stopReplay();

    boolean pauseReplay();

    boolean resumeReplay();

    int getReplayState();

    boolean setReplaySpeed(int speed);

    boolean setReplayPosition(int duration);

    void setReplayListener(SpenLayeredReplayListener listener);

    int getReplayDuration();

    void setRulerEnabled(boolean rulerEnabled);

    boolean isRulerEnabled();

    void commitStroke();

    /**
     * Both setLayerBackgroundBitmap overloads address a layer by an int id. One takes a mode, and
     * the other takes a target RectF plus a width and a height.
     */
    boolean setLayerBackgroundBitmap(int id, Bitmap bm, int mode);

    boolean setLayerBackgroundBitmap(int id, Bitmap image, RectF imageRect, int width, int height);

    Bitmap captureRect(RectF rect);

    RectF getValidRect(int left, int top, int right, int bottom);

    void setColorPickerListener(SpenColorPickerListener listener);

    void setHorizontalSmartScrollEnabled(boolean enable, Rect leftScrollRegion, Rect rightScrollRegion,
                                         int responseTime, int velocity);

    boolean isHorizontalSmartScrollEnabled();

    void setVerticalSmartScrollEnabled(boolean enable, Rect topScrollRegion, Rect bottomScrollRegion,
                                       int responseTime, int velocity);

    boolean isVerticalSmartScrollEnabled();

    boolean onTouchEvent(MotionEvent event);

    boolean onHoverEvent(MotionEvent event);

    void onLayout(boolean changed, int left, int top, int right, int bottom);

    void onSizeChanged(int w, int h, int oldw, int oldh);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    /**
     * These four setters share the names and parameters of View's background methods, including
     * setBackgroundDrawable.
     */
    void setBackground(Drawable background);

    void setBackgroundDrawable(Drawable background);

    void setBackgroundColor(int color);

    void setBackgroundResource(int resid);

    void doDraw(Canvas canvas);

    void onWindowVisibilityChanged(int visibility);

    void onScreenStateChanged(int screenState);

    void setEraserChangeListener(SpenEraserChangeListener listener);

    void setZoomAnimationListener(SpenZoomAnimationListener listener);

    void setDoubleTapZoomable(boolean doubleTapZoomable);

    void setSetPaintingDocListener(SpenSetPaintingDocListener listener);
}
