package com.samsung.android.sdk.pen.document.textspan;

public final class SpenItalicSpan extends SpenTextSpanBase {

    public SpenItalicSpan() {
        super(6);
    }

    public SpenItalicSpan(int start, int end, int expansion) {
        super(6, start, end, expansion);
    }
}
