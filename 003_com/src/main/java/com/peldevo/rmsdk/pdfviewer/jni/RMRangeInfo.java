package com.peldevo.rmsdk.pdfviewer.jni;

import android.graphics.RectF;

/**
 * Wraps native range information made of a list of rectangles. getBoxCount and getBox read the
 * count and each box from native code. After release they return 0 and null, so loops that read
 * the count first see no boxes.
 */
public class RMRangeInfo {
    private long mHandle = 0;

    public RMRangeInfo(long in_RMRangeInfoHandle) throws IllegalArgumentException {

        if (in_RMRangeInfoHandle == 0) {
            throw new IllegalArgumentException("No native object to attach to!");
        }

        mHandle = in_RMRangeInfoHandle;
    }

    public int getBoxCount() {
        if (mHandle != 0) {
            return getBoxCountNative(mHandle);
        }
        return 0;
    }

    /**
     * index should be between 0 and getBoxCount() minus 1. The native result is cast to RectF, so
     * any other returned type throws ClassCastException.
     */
    public RectF getBox(int index, boolean withTransform) {
        if (mHandle != 0) {
            return (RectF) getBoxNative(mHandle, index, withTransform);
        }
        return null;
    }

    /**
     * Zeroing the handle stops later native calls on the freed object.
     */
    public void release() {
        if (mHandle != 0) {
            releaseNative(mHandle);
            mHandle = 0;
        }
    }

    // native code stuff

    private native int getBoxCountNative(long in_RangeInfoHandle);

    private native Object getBoxNative(long in_RangeInfoHandle, int in_indexBox, boolean in_bInverseTransform);

    private native void releaseNative(long rangeInfoHandle);

}
