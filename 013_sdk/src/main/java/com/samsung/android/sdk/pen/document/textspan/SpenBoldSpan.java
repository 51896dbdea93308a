/*
 * Bold span of type 5 whose flag starts true; the ranged constructor validates its range through
 * SpenTextSpanBase.setPosition.
 */
package com.samsung.android.sdk.pen.document.textspan;

public final class SpenBoldSpan extends SpenTextSpanBase {
    private boolean mBoldStyleEnabled = true;

    public boolean isBoldStyleEnabled() {
        return mBoldStyleEnabled;
    }

    public void setBoldStyleEnabled(boolean enabled) {
        mBoldStyleEnabled = enabled;
    }

    public SpenBoldSpan() {
        super(5);
    }

    public SpenBoldSpan(int start, int end, int expansion) {
        super(5, start, end, expansion);
    }
}
