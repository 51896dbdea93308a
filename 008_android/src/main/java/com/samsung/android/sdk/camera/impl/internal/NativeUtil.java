/*
 * Declares static native entry points with no Java logic: surface setup and frame production,
 * buffer conversion and release, and device capability checks. The surface calls report a lost
 * consumer with BufferQueueAbandonedException.
 */
package com.samsung.android.sdk.camera.impl.internal;

import android.content.Context;
import android.media.Image;
import android.util.Size;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Surface, buffer and device helpers of the native engine (libscamera_jni).
 */
public final class NativeUtil {
    private NativeUtil() {
    }

    /**
     * Thrown by the surface calls when the consumer of the surface is gone.
     */
    public static class BufferQueueAbandonedException extends RuntimeException {
        public BufferQueueAbandonedException() {
        }

        public BufferQueueAbandonedException(String message) {
            super(message);
        }
    }

    public static native void releaseNativeHeap(ByteBuffer buffer);

    public static native boolean isFaceAlignmentSupported(Context context);

    public static native boolean isSupportHumanTracking(Context context);

    public static native int getNativeUtilVersion();

    public static native void setSurfaceFormat(Surface surface, int format);

    public static native Size getSurfaceSize(Surface surface);

    public static native void connectSurface(Surface surface);

    public static native void disconnectSurface(Surface surface);

    public static native Surface createPrivateSurface(Surface surface);

    public static native int detectSurfaceType(Surface surface);

    public static native void configureSurface(Surface surface, int width, int height, int format, boolean isPreview);

    public static native void produceFrame(Surface surface, ByteBuffer buffer, int width, int height, int format);

    public static native void setTransformImage(Surface surface, Image image, boolean mirror);

    /**
     * Unlike ByteBufferHelper, which owns its output, this call writes into a buffer the caller
     * supplies.
     */
    public static native void convertFlexibleToNV21(Image image, ByteBuffer buffer);
}
