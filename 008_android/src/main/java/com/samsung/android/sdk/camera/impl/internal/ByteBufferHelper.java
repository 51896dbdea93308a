package com.samsung.android.sdk.camera.impl.internal;

import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Packs the planes of an Image, one after another, into one direct buffer for the native side.
 * The buffer is kept and reused while it is large enough.
 */
public class ByteBufferHelper {
    private ByteBuffer buffer;

    public ByteBuffer getByteBuffer(Image image) {
        Precondition.checkNotNull(image, "image must not null");
        Image.Plane[] planes = image.getPlanes();
        int size = 0;
        for (Image.Plane plane : planes) {
            size += plane.getBuffer().remaining();
        }
        if (buffer == null || buffer.capacity() < size) {
            buffer = ByteBuffer.allocateDirect(size);
        }
        buffer.clear();
        for (Image.Plane plane : planes) {
            buffer.put(plane.getBuffer().duplicate());
        }
        buffer.flip();
        return buffer;
    }
}
