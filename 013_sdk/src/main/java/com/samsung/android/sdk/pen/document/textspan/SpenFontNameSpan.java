/*
 * Font-name span of type 4; the name stays null until it is set, and the ranged constructor
 * validates start and end.
 */
package com.samsung.android.sdk.pen.document.textspan;

public final class SpenFontNameSpan extends SpenTextSpanBase {
    private String mName = null;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public SpenFontNameSpan() {
        super(4);
    }

    public SpenFontNameSpan(int start, int end, int expansion, String name) {
        super(4, start, end, expansion);
        mName = name;
    }
}
