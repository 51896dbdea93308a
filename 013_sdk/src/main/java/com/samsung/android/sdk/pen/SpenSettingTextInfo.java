/*
 * Mutable text settings exchanged through SpenSettingViewTextInterface; only font, size and color
 * get defaults.
 */
package com.samsung.android.sdk.pen;

/**
 * Settings of text input: font, size, style, colours and paragraph layout.
 */
public class SpenSettingTextInfo {
    public float size;
    public int style;
    public int align;
    public int color;
    public String font;
    public int bulletType;
    public float lineSpacing;
    public int lineSpacingType;
    public boolean isRTLmode;
    public int lineIndent;
    public int direction;
    public int bgColor;

    /**
     * The default text: Roboto, size 10, black.
     */
    public SpenSettingTextInfo() {
        font = "Roboto";
        size = 10;
        // The other fields keep Java defaults: 0 for the numbers and false for isRTLmode.
        color = 0xff000000;
    }
}
