/*
 * Background colour span that registers type 2 with the base; the colour starts at 0, and the
 * ranged constructor checks start and end in the base.
 */
package com.samsung.android.sdk.pen.document.textspan;

public final class SpenBackgroundColorSpan extends SpenTextSpanBase {
    private int mColor = 0;

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public SpenBackgroundColorSpan() {
        super(2);
    }

    public SpenBackgroundColorSpan(int start, int end, int expansion, int color) {
        super(2, start, end, expansion);
        mColor = color;
    }
}
