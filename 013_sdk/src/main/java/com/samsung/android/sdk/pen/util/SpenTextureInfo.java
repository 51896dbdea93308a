/*
 * Holds a native texture handle together with the x and y offsets that the constructor sets. Two
 * int constants, 0 and 1, are defined alongside them.
 */
package com.samsung.android.sdk.pen.util;

/**
 * @hide
 */
public class SpenTextureInfo {
    /**
     * @hide
     */
    public final static int TEXTURE_CANVAS = 0;
    /**
     * @hide
     */
    public final static int TEXTURE_BACKGROUND = 1;
    /**
     * @hide
     */
    public long     mNativeHandler;
    public int      mOffsetX;
    public int      mOffsetY;

    
    public SpenTextureInfo(long handler, int xPos, int yPos ){
        mNativeHandler = handler;
        mOffsetX = xPos;
        mOffsetY = yPos;
    }
}
