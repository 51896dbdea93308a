/*
 * Link span of type 8 that holds which kind of link the run is. The default type 0 matches none of
 * the three constants, and neither the constructor nor the setter checks the value they are given.
 */
package com.samsung.android.sdk.pen.document.textspan;

/**
 * Marks a run of text as a link: type 1 e-mail address, 2 phone number, 3 web address.
 */
public final class SpenHyperTextSpan extends SpenTextSpanBase {
    public static final int HYPER_TEXT_EMAIL = 1;
    public static final int HYPER_TEXT_TEL = 2;
    public static final int HYPER_TEXT_URL = 3;

    private int mHyperTextType = 0;

    public SpenHyperTextSpan() {
        super(8);
    }

    public SpenHyperTextSpan(int start, int end, int expansion, int hyperTextType) {
        super(8, start, end, expansion);
        mHyperTextType = hyperTextType;
    }

    public int getHyperTextType() {
        return mHyperTextType;
    }

    public void setHyperTextType(int type) {
        mHyperTextType = type;
    }
}
