package com.samsung.android.sdk.pen.document.textspan;

public final class SpenBoldSpan extends SpenTextSpanBase {

    public SpenBoldSpan() {
        super(5);
    }

    public SpenBoldSpan(int start, int end, int expansion) {
        super(5, start, end, expansion);
    }
}
