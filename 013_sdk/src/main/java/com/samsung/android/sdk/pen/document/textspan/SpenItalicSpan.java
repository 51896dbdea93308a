/*
 * Italic span of type 6; the flag starts true, and the ranged constructor checks the range through
 * the base class.
 */
package com.samsung.android.sdk.pen.document.textspan;

public final class SpenItalicSpan extends SpenTextSpanBase {
    private boolean mItalicStyleEnabled = true;

    public boolean isItalicStyleEnabled() {
        return mItalicStyleEnabled;
    }

    public void setItalicStyleEnabled(boolean enabled) {
        mItalicStyleEnabled = enabled;
    }

    public SpenItalicSpan() {
        super(6);
    }

    public SpenItalicSpan(int start, int end, int expansion) {
        super(6, start, end, expansion);
    }
}
