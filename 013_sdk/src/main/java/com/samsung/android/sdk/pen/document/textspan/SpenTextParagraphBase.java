/*
 * Stores a fixed type code and a start and end offset for paragraph styles. Unlike
 * SpenTextSpanBase, the constructor and setPosition accept any values, including a start greater
 * than the end.
 */
package com.samsung.android.sdk.pen.document.textspan;

/**
 * Base of the paragraph styles (alignment, line spacing, bullet) over [start, end) of an
 * object's text.
 */
public class SpenTextParagraphBase {
    private final int mType;
    private int mStart = 0;
    private int mEnd = 0;

    protected SpenTextParagraphBase(int type) {
        mType = type;
    }

    protected SpenTextParagraphBase(int type, int start, int end) {
        mType = type;
        mStart = start;
        mEnd = end;
    }

    public int getType() {
        return mType;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    public void setPosition(int start, int end) {
        mStart = start;
        mEnd = end;
    }
}
