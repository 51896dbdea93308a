/*
 * Mutable pen settings passed between canvas and panels; the copy constructor lets one side keep a
 * snapshot the other cannot change.
 */
package com.samsung.android.sdk.pen;

/**
 * Settings of a pen as the canvas and the setting panels exchange them. name is the pen plugin's
 * class name, e.g. "com.samsung.android.sdk.pen.pen.preload.InkPen".
 */
public class SpenSettingPenInfo {
    public String name;
    public int color;
    public float size;
    public int sizeLevel;
    public String advancedSetting;
    public boolean isEraserEnabled;
    public boolean isCurvable;

    /**
     * The default pen: the preload InkPen, black, size 10.
     */
    public SpenSettingPenInfo() {
        name = "com.samsung.android.sdk.pen.pen.preload.InkPen";
        color = 0xff000000;
        // sizeLevel, advancedSetting and both flags keep Java defaults: 0, null and false.
        size = 10;
    }

    public SpenSettingPenInfo(SpenSettingPenInfo info) {
        // info must not be null; the strings are shared, which leaves the copy independent because
        // strings are immutable.
        name = info.name;
        color = info.color;
        size = info.size;
        sizeLevel = info.sizeLevel;
        advancedSetting = info.advancedSetting;
        isEraserEnabled = info.isEraserEnabled;
        isCurvable = info.isCurvable;
    }
}
