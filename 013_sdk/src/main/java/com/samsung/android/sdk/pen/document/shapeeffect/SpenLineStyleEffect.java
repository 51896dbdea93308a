/*
 * Holds five line-style values: width 1, opaque black, style 0, and no arrow at either end until
 * they are set. The setters store what they get without checks, and copy overwrites all five from
 * another instance.
 */
package com.samsung.android.sdk.pen.document.shapeeffect;

/**
 * Line style of a shape or line: width, colour, dash and the arrow heads at both ends.
 */
public class SpenLineStyleEffect {
    public static final int ARROW_TYPE_NONE = 0;

    private float mWidth = 1;
    private int mColor = 0xff000000;
    private int mStyle = 0;
    private int mBeginArrowType = ARROW_TYPE_NONE;
    private int mEndArrowType = ARROW_TYPE_NONE;

    public float getWidth() { return mWidth; }
    public void setWidth(float width) { mWidth = width; }
    public int getColor() { return mColor; }
    public void setColor(int color) { mColor = color; }
    public int getStyle() { return mStyle; }
    public void setStyle(int style) { mStyle = style; }
    public int getBeginArrowType() { return mBeginArrowType; }
    public void setBeginArrowType(int type) { mBeginArrowType = type; }
    public int getEndArrowType() { return mEndArrowType; }
    public void setEndArrowType(int type) { mEndArrowType = type; }

    /**
     * Copies field by field, so the two instances are independent afterwards; a null source throws
     * NullPointerException.
     */
    public void copy(SpenLineStyleEffect source) {
        mWidth = source.mWidth;
        mColor = source.mColor;
        mStyle = source.mStyle;
        mBeginArrowType = source.mBeginArrowType;
        mEndArrowType = source.mEndArrowType;
    }
}
