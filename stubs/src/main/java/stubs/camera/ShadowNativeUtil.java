package stubs.camera;

import android.graphics.SurfaceTexture;
import android.media.Image;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.shadows.ShadowSurfaceTexture;

/**
 * Stand-in for the surface and frame helpers of libscamera_jni (the vendor's native camera
 * library, absent here) behind com.samsung.android.sdk.camera.impl.internal.NativeUtil.
 * getSurfaceSize answers the size of the surface's consumer: an ImageReader's size, or a
 * SurfaceTexture's default buffer size (1x1 until set); a surface with neither has no buffer
 * queue here (BufferQueueAbandonedException). convertFlexibleToNV21 writes a YUV_420_888 image
 * into the buffer as NV21 (the Y rows, then V and U interleaved), reading each plane by its row
 * and pixel strides.
 */
@Implements(className = "com.samsung.android.sdk.camera.impl.internal.NativeUtil", isInAndroidSdk = false)
public class ShadowNativeUtil {

    @Implementation
    protected static Size getSurfaceSize(Surface surface) {
        ImageReader reader = ShadowFrameImageReader.readerOf(surface);
        if (reader != null) {
            return new Size(reader.getWidth(), reader.getHeight());
        }
        SurfaceTexture texture = ((ShadowSurface) Shadow.extract(surface)).getSurfaceTexture();
        if (texture != null) {
            return ShadowSizedSurfaceTexture.sizeOf(texture);
        }
        try {
            throw (RuntimeException) Class.forName("com.samsung.android.sdk.camera.impl.internal.NativeUtil$BufferQueueAbandonedException")
                    .getConstructor(String.class).newInstance("No consumer for " + surface);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static void convertFlexibleToNV21(Image image, ByteBuffer buffer) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        int out = 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                buffer.put(out++, sample(planes[0], col, row));
            }
        }
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                buffer.put(out++, sample(planes[2], col, row));
                buffer.put(out++, sample(planes[1], col, row));
            }
        }
    }

    private static byte sample(Image.Plane plane, int col, int row) {
        return plane.getBuffer().get(row * plane.getRowStride() + col * plane.getPixelStride());
    }

    /**
     * SurfaceTexture whose default buffer size (its consumer's size) is kept, with the last frame
     * a producer (the capture stand-in) wrote into it, as ARGB pixels of that size.
     */
    @Implements(SurfaceTexture.class)
    public static class ShadowSizedSurfaceTexture extends ShadowSurfaceTexture {
        private static final Map<SurfaceTexture, Size> SIZES = Collections.synchronizedMap(new WeakHashMap<>());
        private static final Map<SurfaceTexture, int[]> FRAMES = Collections.synchronizedMap(new WeakHashMap<>());
        @RealObject
        private SurfaceTexture texture;

        @Implementation
        protected void nativeSetDefaultBufferSize(int width, int height) {
            SIZES.put(texture, new Size(width, height));
        }

        static void write(SurfaceTexture texture, int[] argb) {
            FRAMES.put(texture, argb);
        }

        /** The last frame written, or null. */
        static int[] lastFrame(SurfaceTexture texture) {
            return FRAMES.get(texture);
        }

        static Size sizeOf(SurfaceTexture texture) {
            Size size = SIZES.get(texture);
            return size == null ? new Size(1, 1) : size;
        }
    }
}
