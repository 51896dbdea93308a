/*
 * Underline span of type 7; its flag starts true, and the ranged constructor checks start and end
 * through the base.
 */
package com.samsung.android.sdk.pen.document.textspan;

public final class SpenUnderlineSpan extends SpenTextSpanBase {
    private boolean mUnderlineStyleEnabled = true;

    public boolean isUnderlineStyleEnabled() {
        return mUnderlineStyleEnabled;
    }

    public void setUnderlineStyleEnabled(boolean enabled) {
        mUnderlineStyleEnabled = enabled;
    }

    public SpenUnderlineSpan() {
        super(7);
    }

    public SpenUnderlineSpan(int start, int end, int expansion) {
        super(7, start, end, expansion);
    }
}
