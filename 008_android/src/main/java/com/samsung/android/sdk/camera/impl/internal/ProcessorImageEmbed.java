/*
 * Presents a processor-owned buffer as an Image without copying. The constructor unpacks the
 * argument array and carves the buffer into planes made from duplicates and slices that share its
 * memory. Every getter except the planes' own fails after close, which drops the plane array and
 * passes the buffer to the release method, if one was given, through reflection. Format, size and
 * planes are fixed at construction; only the timestamp can change.
 */
package com.samsung.android.sdk.camera.impl.internal;

import android.graphics.ImageFormat;
import android.media.Image;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

/**
 * Embedded Image over a processor buffer, built as SDKUtil builds the system jar's one:
 * (code, {data, format, width, height, isJpegBuffer, releaseHeapMethod}). JPEG has one plane; NV21
 * and YUV_420_888 (stored as NV21) have a Y plane and interleaved V/U planes.
 */
public class ProcessorImageEmbed extends Image {
    private final ByteBuffer data;
    private final int format;
    private final int width;
    private final int height;
    private final Method releaseHeapMethod;
    /**
     * Becomes null on close, which is why getPlanes checks validity before cloning.
     */
    private Plane[] planes;
    private long timestamp;
    private boolean closed = false;

    public ProcessorImageEmbed(int code, Object[] args) {
        this.data = (ByteBuffer) args[0];
        this.format = (Integer) args[1];
        this.width = (Integer) args[2];
        this.height = (Integer) args[3];
        this.releaseHeapMethod = (Method) args[5];
        if (format == ImageFormat.NV21 || format == ImageFormat.YUV_420_888) {
            // Example: for 640x480, ySize is 307200, and 153600 bytes of VUVU-interleaved chroma
            // follow from that offset.
            int ySize = width * height;
            // The V plane starts at ySize and the U plane one byte later, both with pixel stride
            // 2, so each plane steps over the other's bytes. The U slice is one byte shorter
            // because it starts one byte later and must end at the same place. The row stride is
            // width because each chroma row holds width/2 V/U pairs.
            planes = new Plane[]{
                    new BufferPlane(slice(0, ySize), width, 1),
                    new BufferPlane(slice(ySize + 1, ySize / 2 - 1), width, 2),
                    new BufferPlane(slice(ySize, ySize / 2), width, 2)};
        } else {
            // Any other format, such as JPEG, is one plane covering the whole buffer, with zero
            // strides.
            planes = new Plane[]{new BufferPlane(data.duplicate(), 0, 0)};
        }
    }

    private ByteBuffer slice(int offset, int length) {
        // Working on a duplicate leaves data's position and limit untouched, and slice makes index
        // 0 of the plane buffer fall at offset.
        ByteBuffer dup = data.duplicate();
        dup.position(offset);
        dup.limit(offset + length);
        return dup.slice();
    }

    private void checkValid() {
        if (closed) {
            throw new IllegalStateException("Image is already closed");
        }
    }

    @Override
    public int getFormat() {
        checkValid();
        return format;
    }

    @Override
    public int getWidth() {
        checkValid();
        return width;
    }

    @Override
    public int getHeight() {
        checkValid();
        return height;
    }

    @Override
    public long getTimestamp() {
        checkValid();
        return timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        checkValid();
        this.timestamp = timestamp;
    }

    @Override
    public int getTransform() {
        checkValid();
        // No transform or scaling mode is ever reported.
        return 0;
    }

    @Override
    public int getScalingMode() {
        checkValid();
        return 0;
    }

    @Override
    public Plane[] getPlanes() {
        checkValid();
        // A copy of the array is returned, so callers cannot swap entries in the image's own
        // array; the Plane objects themselves are shared.
        return planes.clone();
    }

    @Override
    public void close() {
        // Repeated calls do nothing after the first.
        if (!closed) {
            closed = true;
            planes = null;
            if (releaseHeapMethod != null) {
                try {
                    // The target is null, so the method must be static; it receives the same
                    // buffer given at construction. A failure throws only after the image is
                    // already marked closed.
                    releaseHeapMethod.invoke(null, data);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Fail to release native heap.", e);
                }
            }
        }
    }

    /**
     * Returns the buffer it was given rather than a duplicate, so every caller of getBuffer shares
     * one position and limit.
     */
    private static final class BufferPlane extends Plane {
        private final ByteBuffer buffer;
        private final int rowStride;
        private final int pixelStride;

        BufferPlane(ByteBuffer buffer, int rowStride, int pixelStride) {
            this.buffer = buffer;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return pixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}
