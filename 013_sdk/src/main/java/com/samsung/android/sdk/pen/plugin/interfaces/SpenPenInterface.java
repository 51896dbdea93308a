/*
 * Declares what a caller needs in order to draw with a pen plugin. The caller hands the plugin a
 * target bitmap and sets its size, colour, curve, eraser and advanced-setting values. It then
 * feeds touch events to draw or redrawPen, which report the changed area through dirtyRect.
 */
package com.samsung.android.sdk.pen.plugin.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * A pen plugin: draws touch events on its bitmap with its size, colour and advanced setting.
 */
public interface SpenPenInterface extends SpenPluginInterface {
    /**
     * Redeclared without throws Exception, so pen plugins cannot throw checked exceptions from
     * onLoad, and callers using this type need not catch them.
     */
    void onLoad(Context context);

    void draw(MotionEvent event, RectF dirtyRect);

    void redrawPen(MotionEvent allEvent, RectF dirtyRect);

    void setBitmap(Bitmap bitmap);

    Bitmap getBitmap();

    void setReferenceBitmap(Bitmap bitmap);

    void setDepthMapBitmap(Bitmap bitmap);

    void setSize(float size);

    float getSize();

    float getMinSettingValue();

    float getMaxSettingValue();

    void setColor(int color);

    int getColor();

    void setCurveEnabled(boolean curve);

    boolean isCurveEnabled();

    void setEraserEnabled(boolean eraser);

    boolean isEraserEnabled();

    void setScreenResolution(int xPixels, int yPixels);

    void setAdvancedSetting(String advancedSetting);

    String getAdvancedSetting();

    void showAdvancedSetting(Context context, ChangeListener changeListener, ViewGroup container);

    void hideAdvancedSetting();

    RectF getStrokeRect(PointF[] points, float[] pressures, int[] timeStamps, float size, boolean isCurvable,
            String advancedSetting);

    boolean getPenAttribute(int attribute);

    /**
     * Hears the panel that showAdvancedSetting opens.
     */
    interface ChangeListener {
    }
}
