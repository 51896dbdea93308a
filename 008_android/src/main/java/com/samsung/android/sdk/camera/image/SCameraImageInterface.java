/*
 * Declares the JNI entry points for native images and float matrices as static methods on a class
 * that cannot be instantiated. A creator returns an address, which later calls take as the
 * object's handle until the matching delete method frees it, and the image operations return their
 * results as addresses too. No library is loaded in this class, so the native library must be
 * loaded before the first call, or the call throws UnsatisfiedLinkError.
 */
package com.samsung.android.sdk.camera.image;

import android.graphics.Bitmap;

/**
 * Image engine of libscamera_jni: images and float matrices are native objects handled by
 * address; 0 or -1 means no object.
 */
final class SCameraImageInterface {
    private SCameraImageInterface() {
    }

    static native long nativeCreateSIImage(int width, int height, int format);

    static native long nativeCreateSIImagefromFile(String filepath, int format);

    static native long nativeCreateSIImagefromBitmap(Bitmap bitmap, int format);

    static native long nativeCreateSIImagefromJpegBuffer(int format, byte[] jpegBuffer);

    static native long nativeCreateSIImagefromYuvBuffer(int width, int height, int format, byte[] yuvBuffer);

    static native void nativeDeleteSIImage(long address);

    static native int nativeGetWidth(long address);

    static native int nativeGetHeight(long address);

    static native int nativeGetFormat(long address);

    static native int nativeGetBpp(long address);

    static native int nativeGetPixel(long address, int x, int y);

    static native void nativeSetPixel(long address, int x, int y, int color);

    static native int[] nativeGetArgb(long address);

    static native byte[] nativeGetJpeg(long address);

    static native byte[] nativeReadData(long address);

    static native void nativeWriteData(long address, byte[] buffer);

    static native long nativeConvertImageFormat(long address, int format);

    /**
     * It returns nothing and takes no size, so the destination image must already exist at the
     * wanted size.
     */
    static native void nativeResize(long srcAddress, long destAddress);

    static native int nativeSaveAsJpeg(long address, String pathname, int quality);

    static native int nativeSaveAsRaw(long address, String pathname);

    /**
     * It takes no address, so the flag is not tied to any one image.
     */
    static native void nativeSetDataDivisionFlag(int flag);

    static native long nativeFilterSpatial(long imageAddress, long kernelAddress);

    static native long nativeWarpAffine(long imageAddress, long matrixAddress);

    static native long nativeEqualizeHistogram(long imageAddress);

    static native long nativeEnhanceContrast(long imageAddress, int pivot, float strength);

    static native long nativeProcessSobel(long imageAddress, int threshold);

    static native long nativeProcessMedian(long imageAddress, int mask);

    /**
     * Matrices follow the same rule as images: create returns an address, and
     * nativeDeleteSMMatrixf frees it.
     */
    static native long nativeCreateSMMarixf(int width, int height);

    static native void nativeDeleteSMMatrixf(long address);

    static native void nativeSetSMMatrixf(long address, float[] data);

    static native float[] nativeGetSMMatrixf(long address);

    static native void nativeSetSMMatrixfAt(long address, int x, int y, float value);

    static native float nativeGetSMMatrixfAt(long address, int x, int y);
}
