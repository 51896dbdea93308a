/*
 * Text colour span of type 1; unlike the background span, its colour starts as opaque black rather
 * than 0.
 */
package com.samsung.android.sdk.pen.document.textspan;

public final class SpenForegroundColorSpan extends SpenTextSpanBase {
    private int mColor = 0xff000000;

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public SpenForegroundColorSpan() {
        super(1);
    }

    public SpenForegroundColorSpan(int start, int end, int expansion, int color) {
        super(1, start, end, expansion);
        mColor = color;
    }
}
