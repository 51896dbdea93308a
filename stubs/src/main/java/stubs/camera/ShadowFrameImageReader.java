package stubs.camera;

import android.graphics.Canvas;
import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the buffer queue behind an ImageReader's surface (the graphics driver, absent
 * here), over Robolectric's ImageReader shadow. A producer (the capture stand-in) writes a frame's
 * planes for a reader: they are queued and posted through the reader's surface, which tells the
 * reader's listener; the image acquired next carries them: one plane of encoded bytes (strides
 * 0, as a JPEG), or packed planes (pixel stride 1, row stride the plane's width: the first plane
 * the reader's width, the others half of it rounded up, as YUV 4:2:0).
 */
@Implements(ImageReader.class)
public class ShadowFrameImageReader extends ShadowImageReader {
    private static final Map<Surface, ImageReader> READERS = Collections.synchronizedMap(new WeakHashMap<>());
    @RealObject
    private ImageReader reader;
    private final Queue<byte[][]> frames = new ConcurrentLinkedQueue<>();

    @Override
    @Implementation
    protected Surface nativeGetSurface() {
        Surface surface = super.nativeGetSurface();
        READERS.put(surface, reader);
        return surface;
    }

    /** The reader whose surface this is, or null. */
    public static ImageReader readerOf(Surface surface) {
        return READERS.get(surface);
    }

    /** Queues the frame for the reader and posts it through the reader's surface. */
    public static void write(ImageReader reader, byte[]... frame) {
        ShadowFrameImageReader shadow = Shadow.extract(reader);
        shadow.frames.add(frame);
        Surface surface = reader.getSurface();
        Canvas canvas = surface.lockCanvas(null);
        surface.unlockCanvasAndPost(canvas);
    }

    @Override
    @Implementation(minSdk = 34, methodName = "nativeImageSetup")
    protected int nativeImageSetupFromU(Image image) {
        int result = super.nativeImageSetupFromU(image);
        if (result == 0) {
            ShadowFrameImage shadow = Shadow.extract(image);
            shadow.frame = frames.poll();
        }
        return result;
    }

    /** An image of the reader: its plane holds the frame it was acquired with. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class ShadowFrameImage extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Object image;
        private volatile byte[][] frame;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int format, long usage) throws ClassNotFoundException {
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            // numPlanes, format and usage are ignored: the plane count follows the queued frame,
            // so an image acquired with no frame queued has no planes, where the platform gives
            // every image the planes of its format (one for JPEG, three for YUV_420_888).
            Object planes = Array.newInstance(planeClass, frame == null ? 0 : frame.length);
            int width = ((Image) image).getWidth();
            for (int i = 0; frame != null && i < frame.length; i++) {
                ByteBuffer buffer = ByteBuffer.allocateDirect(frame[i].length);
                buffer.put(frame[i]).flip();
                boolean encoded = frame.length == 1;
                Array.set(planes, i, ReflectionHelpers.callConstructor(planeClass,
                        ClassParameter.from(image.getClass(), image),
                        ClassParameter.from(int.class, encoded ? 0 : i == 0 ? width : (width + 1) / 2),
                        ClassParameter.from(int.class, encoded ? 0 : 1),
                        ClassParameter.from(ByteBuffer.class, buffer)));
            }
            return planes;
        }
    }
}
