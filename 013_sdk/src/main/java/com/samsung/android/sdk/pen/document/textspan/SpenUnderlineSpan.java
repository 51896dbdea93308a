package com.samsung.android.sdk.pen.document.textspan;

public final class SpenUnderlineSpan extends SpenTextSpanBase {

    public SpenUnderlineSpan() {
        super(7);
    }

    public SpenUnderlineSpan(int start, int end, int expansion) {
        super(7, start, end, expansion);
    }
}
