/*
 * Composing-text span of type 9; its flag starts true, and only setComposingStyleEnabled changes
 * it.
 */
package com.samsung.android.sdk.pen.document.textspan;

public final class SpenComposingSpan extends SpenTextSpanBase {
    private boolean mComposingStyleEnabled = true;

    public void setComposingStyleEnabled(boolean enabled) {
        mComposingStyleEnabled = enabled;
    }

    public SpenComposingSpan() {
        super(9);
    }

    public SpenComposingSpan(int start, int end, int expansion) {
        super(9, start, end, expansion);
    }
}
