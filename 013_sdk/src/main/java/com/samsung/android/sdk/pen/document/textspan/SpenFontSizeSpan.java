/*
 * Font-size span of type 3; the size is 0 until it is set or passed to the ranged constructor.
 */
package com.samsung.android.sdk.pen.document.textspan;

public final class SpenFontSizeSpan extends SpenTextSpanBase {
    private float mSize = 0;

    public float getSize() {
        return mSize;
    }

    public void setSize(float size) {
        mSize = size;
    }

    public SpenFontSizeSpan() {
        super(3);
    }

    public SpenFontSizeSpan(int start, int end, int expansion, float size) {
        super(3, start, end, expansion);
        mSize = size;
    }
}
