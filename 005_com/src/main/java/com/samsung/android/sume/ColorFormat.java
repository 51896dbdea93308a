/*
 * Each constant pairs a ValuedEnum code with a channel count and a number of bytes per channel;
 * getBytesPerPixel multiplies the two.
 */
package com.samsung.android.sume;

/**
 * Pixel layout of an image: channels per pixel and bytes per channel.
 */
public enum ColorFormat implements ValuedEnum {
    NONE(0, 0, 0),
    GRAY(1, 1, 1),
    RGB(2, 3, 1),
    RGBA(3, 4, 1),
    BGR(4, 3, 1),
    BGRA(5, 4, 1),
    FLOAT(6, 1, 4);

    private final int value;
    private final int channels;
    private final int depth;

    ColorFormat(int value, int channels, int depth) {
        this.value = value;
        this.channels = channels;
        this.depth = depth;
    }

    @Override
    public int getValue() {
        return value;
    }

    public int getBytesPerPixel() {
        // For example, RGBA gives 4 x 1 = 4 bytes, FLOAT gives 1 x 4 = 4, and NONE gives 0.
        return channels * depth;
    }

    /** The form in which native code is told the color format: its name. */
    public String toJson() {
        return name();
    }
}
