/*
 * Public fields with Java defaults, 0 for sizes and colours and false for both flags, until set.
 */
package com.samsung.android.sdk.pen;

/**
 * Settings of shapes: outline and fill.
 */
public class SpenSettingShapeInfo {
    public float lineSize;
    public int lineColor;
    public boolean isStroke;
    public int fillColor;
    public boolean isFillEnabled;
}
