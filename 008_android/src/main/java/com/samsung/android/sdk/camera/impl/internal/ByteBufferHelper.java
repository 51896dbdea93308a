/*
 * Copies an Image's pixels into one direct buffer that the helper keeps between calls, allocating
 * a new one only when a frame needs more room. A one-plane image is copied whole. A three-plane
 * image is walked pixel by pixel through each plane's row and pixel strides, so padding at row
 * ends never reaches the output. The returned buffer belongs to the helper and is overwritten by
 * the next call, so a caller must finish with it before calling again.
 */
package com.samsung.android.sdk.camera.impl.internal;

import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Packs an Image into one direct buffer for the native side: a one-plane image (JPEG) as it is,
 * a YUV 4:2:0 image as NV21 (the Y rows, then V and U interleaved). The buffer is kept and reused
 * while it is large enough.
 */
public class ByteBufferHelper {
    private ByteBuffer buffer;

    public ByteBuffer getByteBuffer(Image image) {
        Precondition.checkNotNull(image, "image must not null");
        Image.Plane[] planes = image.getPlanes();
        int width = image.getWidth();
        int height = image.getHeight();
        // Example: a 640x480 YUV frame needs 307200 luma bytes plus 2*320*240 = 153600 chroma
        // bytes, 460800 in all.
        int size = planes.length == 1 ? planes[0].getBuffer().remaining() : width * height + 2 * (width / 2) * (height / 2);
        if (buffer == null || buffer.capacity() < size) {
            buffer = ByteBuffer.allocateDirect(size);
        }
        // clear resets position and limit to the full capacity, so a smaller frame after a larger
        // one is written from the start and flip later limits the result to this frame's bytes.
        buffer.clear();
        if (planes.length == 1) {
            // The duplicate has its own position, so copying from it leaves the plane buffer's
            // position where it was.
            buffer.put(planes[0].getBuffer().duplicate());
        } else {
            ByteBuffer y = planes[0].getBuffer();
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    // Absolute gets at row * rowStride + col * pixelStride pick each luma byte
                    // directly and do not move the plane buffer's position.
                    buffer.put(y.get(row * planes[0].getRowStride() + col * planes[0].getPixelStride()));
                }
            }
            ByteBuffer u = planes[1].getBuffer();
            ByteBuffer v = planes[2].getBuffer();
            for (int row = 0; row < height / 2; row++) {
                for (int col = 0; col < width / 2; col++) {
                    // Writing V before U for each chroma sample gives the NV21 interleave; with
                    // half-size loops, an odd last row or column of chroma is not read.
                    buffer.put(v.get(row * planes[2].getRowStride() + col * planes[2].getPixelStride()));
                    buffer.put(u.get(row * planes[1].getRowStride() + col * planes[1].getPixelStride()));
                }
            }
        }
        // flip sets the limit to the bytes written and the position to zero, so the caller reads
        // exactly this frame.
        buffer.flip();
        return buffer;
    }
}
