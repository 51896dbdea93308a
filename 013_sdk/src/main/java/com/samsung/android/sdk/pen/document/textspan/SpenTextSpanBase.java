/*
 * Stores a fixed type code, a validated range and an expansion flag for character spans. Every
 * range set after construction passes through setPosition, which rejects a negative start or an
 * end before the start. A start equal to the end, an empty run, is allowed. The expansion flag
 * defaults to EXPAND_INCLUSIVE.
 */
package com.samsung.android.sdk.pen.document.textspan;

/**
 * Base of the spans that style a run [start, end) of an object's text. The expansion flag says
 * how the span grows when text is typed at its edges.
 */
public class SpenTextSpanBase {
    public static final int EXPAND_NONE = 0;
    public static final int EXPAND_INCLUSIVE = 3;

    private final int mType;
    private int mStart = 0;
    private int mEnd = 0;
    private int mExpansion = EXPAND_INCLUSIVE;

    protected SpenTextSpanBase(int type) {
        mType = type;
    }

    protected SpenTextSpanBase(int type, int start, int end, int expansion) {
        mType = type;
        setPosition(start, end);
        mExpansion = expansion;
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
        // Example: (3, 3) is accepted; (5, 2) or (-1, 4) throws and leaves the old range
        // unchanged.
        if (start < 0 || end < start) {
            throw new IllegalArgumentException("start(" + start + ") and end(" + end + ") are invalid.");
        }
        mStart = start;
        mEnd = end;
    }

    public int getExpansion() {
        return mExpansion;
    }

    public void setExpansion(int expansion) {
        mExpansion = expansion;
    }
}
