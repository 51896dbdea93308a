/*
 * Declares a native face detector with no Java logic. The three processImage overloads take a
 * Bitmap, a file path or an Image and return a FaceInfo filled by native code, which keeps its
 * state through mNativeContext.
 */
package com.samsung.android.sdk.camera.impl.internal;

import android.graphics.Bitmap;
import android.media.Image;

import java.io.IOException;

/**
 * Face detector of the native engine, used by the beauty filter to find the face and skin tone.
 * Returns null when no detection ran.
 */
public final class NativeProcessorFaceDetector {
    /**
     * A plain mutable holder set by native code: face count, frame width and height, one face box
     * as left, top, right and bottom, and a skin tone minimum and maximum.
     */
    public static final class FaceInfo {
        public int mFaceNum;
        public int mWidth;
        public int mHeight;
        public int mFaceLeft;
        public int mFaceTop;
        public int mFaceRight;
        public int mFaceBottom;
        public int mSkinToneMin;
        public int mSkinToneMax;
    }

    private long mNativeContext; // accessed by native methods

    public native void initialize();

    public native void deinitialize();

    public native FaceInfo processImage(Bitmap bitmap);

    /**
     * Only the file-path overload declares IOException.
     */
    public native FaceInfo processImage(String fileName) throws IOException;

    public native FaceInfo processImage(Image image);
}
