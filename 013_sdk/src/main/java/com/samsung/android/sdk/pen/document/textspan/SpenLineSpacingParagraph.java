/*
 * Line-spacing paragraph of type 4 that holds a spacing type and an amount. They default to
 * TYPE_PERCENT and 100. Neither the constructor nor the setters check what they store.
 */
package com.samsung.android.sdk.pen.document.textspan;

public final class SpenLineSpacingParagraph extends SpenTextParagraphBase {
    public static final int TYPE_PIXEL = 0;
    public static final int TYPE_PERCENT = 1;

    private int mLineSpacingType = TYPE_PERCENT;
    private float mLineSpacing = 100;

    public SpenLineSpacingParagraph() {
        super(4);
    }

    public SpenLineSpacingParagraph(int start, int end, int type, float lineSpacing) {
        super(4, start, end);
        mLineSpacingType = type;
        mLineSpacing = lineSpacing;
    }

    public int getLineSpacingType() {
        return mLineSpacingType;
    }

    public void setLineSpacingType(int type) {
        mLineSpacingType = type;
    }

    public float getLineSpacing() {
        return mLineSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        mLineSpacing = lineSpacing;
    }
}
