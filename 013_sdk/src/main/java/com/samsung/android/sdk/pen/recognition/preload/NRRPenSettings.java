/*
 * An immutable value holder: the three values are fixed at construction and only read back, so one
 * instance can serve every stroke a builder makes.
 */
package com.samsung.android.sdk.pen.recognition.preload;

/**
 * Pen name, size and colour of the input stroke, which the strokes built for a recognized shape
 * take over.
 */
class NRRPenSettings {
    private final String mPenName;
    private final float mPenSize;
    private final int mColor;

    public NRRPenSettings(String penName, float penSize, int color) {
        mPenName = penName;
        mPenSize = penSize;
        mColor = color;
    }

    public String getPenName() {
        return mPenName;
    }

    public float getPenSize() {
        return mPenSize;
    }

    public int getColor() {
        return mColor;
    }
}
