/*
 * Turns a native RGBA frame buffer into a Bitmap, reading through a duplicate so the caller's
 * buffer position is untouched. Each pixel's four bytes are repacked into one ARGB int, and then
 * the whole array is copied into the bitmap in one call.
 */
package com.samsung.android.sdk.camera.impl.internal;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decodes the RGBA frames native processors hand out: a header of width and height (two native
 * order ints) followed by width*height RGBA pixels.
 */
public final class ImageUtil {
    private ImageUtil() {
    }

    /**
     * Draws into reuse when it is a mutable ARGB_8888 bitmap of the frame's size, else into a new
     * bitmap. Returns null for a missing or short buffer.
     */
    public static Bitmap decodeRgbaBitmap(ByteBuffer buffer, Bitmap reuse) {
        if (buffer == null) {
            return null;
        }
        // Native byte order makes the header ints read the way the native side wrote them, and
        // rewind starts at the header whatever position the caller left.
        ByteBuffer data = buffer.duplicate().order(ByteOrder.nativeOrder());
        data.rewind();
        // Eight bytes are needed for the width and height header alone.
        if (data.remaining() < 8) {
            return null;
        }
        int width = data.getInt();
        int height = data.getInt();
        if (width <= 0 || height <= 0 || data.remaining() < width * height * 4) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int r = data.get() & 0xff;
            int g = data.get() & 0xff;
            int b = data.get() & 0xff;
            int a = data.get() & 0xff;
            // Example: the bytes 10, 20, 30, 255 (R, G, B, A) become 0xFF0A141E.
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        Bitmap bitmap = reuse;
        if (bitmap == null || !bitmap.isMutable() || bitmap.getWidth() != width || bitmap.getHeight() != height
                || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // The stride equals the width because the pixel array is packed with no row padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
