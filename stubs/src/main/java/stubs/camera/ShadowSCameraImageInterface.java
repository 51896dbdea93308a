/*
 * Images and matrices take their handles from one shared counter that starts at 1, so a handle
 * names at most one of them. An unknown handle throws IllegalArgumentException, while an
 * unreadable file or JPEG gives 0. Each operation, format conversion included, stores a new image
 * under a new handle and leaves its input unchanged; nothing is dropped until a delete call. The
 * format only sets how nativeReadData and nativeWriteData lay out bytes. NV21 reads take each
 * chroma pair from the top-left pixel of its 2x2 block, and YUYV reads take it from the first
 * pixel of each pair. The fixed-point luma gives 235 for white and 16 for black.
 */
package stubs.camera;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the image engine of libscamera_jni (the vendor's native imaging library, absent
 * here) behind com.samsung.android.sdk.camera.image.SCameraImageInterface. Images live in a table
 * under a handle; each keeps its pixels as ARGB and its format: 0 RGB24, 2 ARGB, 3 NV21, 4 YUYV.
 * Pixel data is read and written in the format's layout; files and JPEG buffers are decoded and
 * encoded with javax.imageio. SCameraImageCore's float matrices live in a second table (values
 * row by row), and its operations make a new image of the input's size and format with plain
 * loops: spatial filter (the kernel centred on each pixel, per colour channel, edges clamped),
 * affine warp (each output pixel from the input pixel the inverted matrix maps it to, nearest,
 * black outside), histogram equalisation and contrast enhancement (luma moved away from the pivot
 * by 1 + strength) of the luma, keeping the chroma; Sobel (white where |gx| + |gy| of the luma is
 * at least the threshold, else black); median (of the mask x mask neighbourhood, per channel).
 */
@Implements(className = "com.samsung.android.sdk.camera.image.SCameraImageInterface", isInAndroidSdk = false)
public class ShadowSCameraImageInterface {
    private static final Map<Long, Img> images = new HashMap<>();
    private static final Map<Long, float[]> matrices = new HashMap<>();
    private static final Map<Long, Integer> matrixWidths = new HashMap<>();
    private static long nextHandle = 1;

    private static final class Img {
        final int width;
        final int height;
        final int format;
        final int[] argb;

        Img(int width, int height, int format, int[] argb) {
            this.width = width;
            this.height = height;
            this.format = format;
            this.argb = argb;
        }
    }

    private static synchronized long put(Img img) {
        images.put(nextHandle, img);
        return nextHandle++;
    }

    private static synchronized Img get(long handle) {
        Img img = images.get(handle);
        if (img == null) {
            throw new IllegalArgumentException("No image " + handle);
        }
        return img;
    }

    private static long fromBuffered(BufferedImage image, int format) {
        if (image == null) {
            return 0;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        return put(new Img(w, h, format, image.getRGB(0, 0, w, h, null, 0, w)));
    }

    @Implementation
    protected static long nativeCreateSIImage(int width, int height, int format) {
        int[] argb = new int[width * height];
        java.util.Arrays.fill(argb, 0xff000000);
        return put(new Img(width, height, format, argb));
    }

    @Implementation
    protected static long nativeCreateSIImagefromFile(String path, int format) {
        try {
            return fromBuffered(ImageIO.read(new File(path)), format);
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected static long nativeCreateSIImagefromBitmap(Bitmap bitmap, int format) {
        int[] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return put(new Img(bitmap.getWidth(), bitmap.getHeight(), format, argb));
    }

    @Implementation
    protected static long nativeCreateSIImagefromJpegBuffer(int format, byte[] jpeg) {
        try {
            return fromBuffered(ImageIO.read(new ByteArrayInputStream(jpeg)), format);
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected static long nativeCreateSIImagefromYuvBuffer(int width, int height, int format, byte[] yuv) {
        long handle = nativeCreateSIImage(width, height, format);
        nativeWriteData(handle, yuv);
        return handle;
    }

    @Implementation
    protected static synchronized void nativeDeleteSIImage(long handle) {
        images.remove(handle);
    }

    @Implementation
    protected static int nativeGetWidth(long handle) {
        return get(handle).width;
    }

    @Implementation
    protected static int nativeGetHeight(long handle) {
        return get(handle).height;
    }

    @Implementation
    protected static int nativeGetFormat(long handle) {
        return get(handle).format;
    }

    @Implementation
    protected static int nativeGetBpp(long handle) {
        switch (get(handle).format) {
            case 0:
                return 24;
            case 2:
                return 32;
            case 3:
                return 12;
            default:
                return 16;
        }
    }

    @Implementation
    protected static int nativeGetPixel(long handle, int x, int y) {
        Img img = get(handle);
        return img.argb[y * img.width + x];
    }

    @Implementation
    protected static void nativeSetPixel(long handle, int x, int y, int color) {
        Img img = get(handle);
        img.argb[y * img.width + x] = color | 0xff000000;
    }

    @Implementation
    protected static int[] nativeGetArgb(long handle) {
        return get(handle).argb.clone();
    }

    @Implementation
    protected static byte[] nativeGetJpeg(long handle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        return writeJpeg(get(handle), out, 95) ? out.toByteArray() : null;
    }

    @Implementation
    protected static long nativeConvertImageFormat(long handle, int format) {
        Img img = get(handle);
        return put(new Img(img.width, img.height, format, img.argb.clone()));
    }

    @Implementation
    protected static void nativeResize(long src, long dst) {
        Img from = get(src);
        Img to = get(dst);
        for (int y = 0; y < to.height; y++) {
            for (int x = 0; x < to.width; x++) {
                to.argb[y * to.width + x] = from.argb[(y * from.height / to.height) * from.width + x * from.width / to.width];
            }
        }
    }

    @Implementation
    protected static int nativeSaveAsJpeg(long handle, String path, int quality) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return writeJpeg(get(handle), out, quality) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected static int nativeSaveAsRaw(long handle, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(nativeReadData(handle));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** JPEG bytes of ARGB pixels (also for the other camera stand-ins). */
    static byte[] jpeg(int width, int height, int[] argb, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        return writeJpeg(new Img(width, height, 2, argb), out, quality) ? out.toByteArray() : null;
    }

    private static boolean writeJpeg(Img img, java.io.OutputStream out, int quality) {
        BufferedImage image = new BufferedImage(img.width, img.height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, img.width, img.height, img.argb, 0, img.width);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality / 100f);
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(image, null, null), param);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            writer.dispose();
        }
    }

    private static int y(int c) {
        return clamp((66 * r(c) + 129 * g(c) + 25 * b(c) + 128 >> 8) + 16);
    }

    private static int u(int c) {
        return clamp((-38 * r(c) - 74 * g(c) + 112 * b(c) + 128 >> 8) + 128);
    }

    private static int v(int c) {
        return clamp((112 * r(c) - 94 * g(c) - 18 * b(c) + 128 >> 8) + 128);
    }

    static int rgb(int y, int u, int v) {
        int c = 298 * (y - 16);
        int d = u - 128;
        int e = v - 128;
        return 0xff000000 | clamp((c + 409 * e + 128) >> 8) << 16 | clamp((c - 100 * d - 208 * e + 128) >> 8) << 8
                | clamp((c + 516 * d + 128) >> 8);
    }

    private static int r(int c) {
        return (c >> 16) & 0xff;
    }

    private static int g(int c) {
        return (c >> 8) & 0xff;
    }

    private static int b(int c) {
        return c & 0xff;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    @Implementation
    protected static byte[] nativeReadData(long handle) {
        Img img = get(handle);
        int w = img.width;
        int h = img.height;
        int[] p = img.argb;
        byte[] data = new byte[w * h * nativeGetBpp(handle) / 8];
        if (img.format == 0 || img.format == 2) {
            int step = img.format == 0 ? 3 : 4;
            for (int i = 0; i < p.length; i++) {
                data[i * step] = (byte) r(p[i]);
                data[i * step + 1] = (byte) g(p[i]);
                data[i * step + 2] = (byte) b(p[i]);
                if (step == 4) {
                    data[i * step + 3] = (byte) (p[i] >>> 24);
                }
            }
        } else if (img.format == 3) {
            for (int i = 0; i < p.length; i++) {
                data[i] = (byte) y(p[i]);
            }
            for (int row = 0; row < h / 2; row++) {
                for (int col = 0; col < w / 2; col++) {
                    int c = p[row * 2 * w + col * 2];
                    data[w * h + row * w + col * 2] = (byte) v(c);
                    data[w * h + row * w + col * 2 + 1] = (byte) u(c);
                }
            }
        } else {
            for (int i = 0; i + 1 < p.length; i += 2) {
                data[i * 2] = (byte) y(p[i]);
                data[i * 2 + 1] = (byte) u(p[i]);
                data[i * 2 + 2] = (byte) y(p[i + 1]);
                data[i * 2 + 3] = (byte) v(p[i]);
            }
        }
        return data;
    }

    @Implementation
    protected static void nativeWriteData(long handle, byte[] data) {
        Img img = get(handle);
        int w = img.width;
        int h = img.height;
        int[] p = img.argb;
        if (img.format == 0 || img.format == 2) {
            int step = img.format == 0 ? 3 : 4;
            for (int i = 0; i < p.length; i++) {
                int alpha = step == 4 ? data[i * step + 3] & 0xff : 0xff;
                p[i] = alpha << 24 | (data[i * step] & 0xff) << 16 | (data[i * step + 1] & 0xff) << 8 | (data[i * step + 2] & 0xff);
            }
        } else if (img.format == 3) {
            for (int row = 0; row < h; row++) {
                for (int col = 0; col < w; col++) {
                    int chroma = w * h + (row / 2) * w + (col / 2) * 2;
                    p[row * w + col] = rgb(data[row * w + col] & 0xff, data[chroma + 1] & 0xff, data[chroma] & 0xff);
                }
            }
        } else {
            for (int i = 0; i + 1 < p.length; i += 2) {
                int u = data[i * 2 + 1] & 0xff;
                int v = data[i * 2 + 3] & 0xff;
                p[i] = rgb(data[i * 2] & 0xff, u, v);
                p[i + 1] = rgb(data[i * 2 + 2] & 0xff, u, v);
            }
        }
    }

    @Implementation
    protected static synchronized long nativeCreateSMMarixf(int width, int height) {
        long handle = nextHandle++;
        matrices.put(handle, new float[width * height]);
        matrixWidths.put(handle, width);
        return handle;
    }

    @Implementation
    protected static synchronized void nativeDeleteSMMatrixf(long handle) {
        matrices.remove(handle);
        matrixWidths.remove(handle);
    }

    private static synchronized float[] matrix(long handle) {
        float[] values = matrices.get(handle);
        if (values == null) {
            throw new IllegalArgumentException("No matrix " + handle);
        }
        return values;
    }

    @Implementation
    protected static void nativeSetSMMatrixf(long handle, float[] data) {
        System.arraycopy(data, 0, matrix(handle), 0, data.length);
    }

    @Implementation
    protected static float[] nativeGetSMMatrixf(long handle) {
        return matrix(handle).clone();
    }

    @Implementation
    protected static void nativeSetSMMatrixfAt(long handle, int x, int y, float value) {
        matrix(handle)[y * matrixWidths.get(handle) + x] = value;
    }

    @Implementation
    protected static float nativeGetSMMatrixfAt(long handle, int x, int y) {
        return matrix(handle)[y * matrixWidths.get(handle) + x];
    }

    /** A new image of the input's size and format holding the pixels. */
    private static long result(Img input, int[] argb) {
        return put(new Img(input.width, input.height, input.format, argb));
    }

    private static int at(Img img, int x, int y) {
        return img.argb[Math.max(0, Math.min(img.height - 1, y)) * img.width + Math.max(0, Math.min(img.width - 1, x))];
    }

    @Implementation
    protected static long nativeFilterSpatial(long imageHandle, long kernelHandle) {
        Img img = get(imageHandle);
        float[] kernel = matrix(kernelHandle);
        int kw = matrixWidths.get(kernelHandle);
        int kh = kernel.length / kw;
        int[] out = new int[img.argb.length];
        for (int y = 0; y < img.height; y++) {
            for (int x = 0; x < img.width; x++) {
                float r = 0;
                float g = 0;
                float b = 0;
                for (int j = 0; j < kh; j++) {
                    for (int i = 0; i < kw; i++) {
                        int c = at(img, x + i - kw / 2, y + j - kh / 2);
                        float k = kernel[j * kw + i];
                        r += k * r(c);
                        g += k * g(c);
                        b += k * b(c);
                    }
                }
                out[y * img.width + x] = 0xff000000 | clamp(Math.round(r)) << 16 | clamp(Math.round(g)) << 8 | clamp(Math.round(b));
            }
        }
        return result(img, out);
    }

    @Implementation
    protected static long nativeWarpAffine(long imageHandle, long matrixHandle) {
        Img img = get(imageHandle);
        float[] m = matrix(matrixHandle);
        // The inverse of the 3x3 matrix (adjugate over determinant).
        float det = m[0] * (m[4] * m[8] - m[5] * m[7]) - m[1] * (m[3] * m[8] - m[5] * m[6]) + m[2] * (m[3] * m[7] - m[4] * m[6]);
        float[] inv = {
                (m[4] * m[8] - m[5] * m[7]) / det, (m[2] * m[7] - m[1] * m[8]) / det, (m[1] * m[5] - m[2] * m[4]) / det,
                (m[5] * m[6] - m[3] * m[8]) / det, (m[0] * m[8] - m[2] * m[6]) / det, (m[2] * m[3] - m[0] * m[5]) / det,
                (m[3] * m[7] - m[4] * m[6]) / det, (m[1] * m[6] - m[0] * m[7]) / det, (m[0] * m[4] - m[1] * m[3]) / det};
        int[] out = new int[img.argb.length];
        for (int y = 0; y < img.height; y++) {
            for (int x = 0; x < img.width; x++) {
                float w = inv[6] * x + inv[7] * y + inv[8];
                int sx = Math.round((inv[0] * x + inv[1] * y + inv[2]) / w);
                int sy = Math.round((inv[3] * x + inv[4] * y + inv[5]) / w);
                boolean inside = sx >= 0 && sx < img.width && sy >= 0 && sy < img.height;
                out[y * img.width + x] = inside ? img.argb[sy * img.width + sx] : 0xff000000;
            }
        }
        return result(img, out);
    }

    /** The image with each pixel's luma replaced by the mapping's value for it, chroma kept. */
    private static long mapLuma(Img img, int[] mapping) {
        int[] out = new int[img.argb.length];
        for (int i = 0; i < out.length; i++) {
            int c = img.argb[i];
            out[i] = rgb(mapping[y(c)], u(c), v(c));
        }
        return result(img, out);
    }

    @Implementation
    protected static long nativeEqualizeHistogram(long imageHandle) {
        Img img = get(imageHandle);
        int[] histogram = new int[256];
        for (int c : img.argb) {
            histogram[y(c)]++;
        }
        int[] mapping = new int[256];
        int cumulative = 0;
        for (int level = 0; level < 256; level++) {
            cumulative += histogram[level];
            mapping[level] = cumulative * 255 / img.argb.length;
        }
        return mapLuma(img, mapping);
    }

    @Implementation
    protected static long nativeEnhanceContrast(long imageHandle, int pivot, float strength) {
        int[] mapping = new int[256];
        for (int level = 0; level < 256; level++) {
            mapping[level] = clamp(Math.round(pivot + (level - pivot) * (1 + strength)));
        }
        return mapLuma(get(imageHandle), mapping);
    }

    @Implementation
    protected static long nativeProcessSobel(long imageHandle, int threshold) {
        Img img = get(imageHandle);
        int[] out = new int[img.argb.length];
        for (int y = 0; y < img.height; y++) {
            for (int x = 0; x < img.width; x++) {
                int gx = y(at(img, x + 1, y - 1)) + 2 * y(at(img, x + 1, y)) + y(at(img, x + 1, y + 1))
                        - y(at(img, x - 1, y - 1)) - 2 * y(at(img, x - 1, y)) - y(at(img, x - 1, y + 1));
                int gy = y(at(img, x - 1, y + 1)) + 2 * y(at(img, x, y + 1)) + y(at(img, x + 1, y + 1))
                        - y(at(img, x - 1, y - 1)) - 2 * y(at(img, x, y - 1)) - y(at(img, x + 1, y - 1));
                out[y * img.width + x] = Math.abs(gx) + Math.abs(gy) >= threshold ? 0xffffffff : 0xff000000;
            }
        }
        return result(img, out);
    }

    @Implementation
    protected static long nativeProcessMedian(long imageHandle, int mask) {
        Img img = get(imageHandle);
        int[] out = new int[img.argb.length];
        int[][] channels = new int[3][mask * mask];
        for (int y = 0; y < img.height; y++) {
            for (int x = 0; x < img.width; x++) {
                for (int j = 0; j < mask; j++) {
                    for (int i = 0; i < mask; i++) {
                        int c = at(img, x + i - mask / 2, y + j - mask / 2);
                        channels[0][j * mask + i] = r(c);
                        channels[1][j * mask + i] = g(c);
                        channels[2][j * mask + i] = b(c);
                    }
                }
                int pixel = 0xff000000;
                for (int k = 0; k < 3; k++) {
                    java.util.Arrays.sort(channels[k]);
                    pixel |= channels[k][mask * mask / 2] << (16 - 8 * k);
                }
                out[y * img.width + x] = pixel;
            }
        }
        return result(img, out);
    }
}
