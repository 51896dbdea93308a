/*
 * Exercises the image class and its core operations on tiny images, after initialize has seen the
 * ipx feature. The first test round-trips a bitmap through a JPEG file into NV21 and checks sizes,
 * colour and bounds. The second paints a 4x4 RGB24 image with four grey columns and checks each
 * operation at a pixel whose value can be worked out by hand.
 */
package com.samsung.android.sdk.camera.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.samsung.android.sdk.camera.SCamera;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SCameraImageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void imageFromBitmapIsSavedReadBackAndConverted() throws Exception {
        shadowOf(context.getPackageManager()).setSystemFeature("com.samsung.android.sdk.camera.ipx", true);
        new SCamera().initialize(context);
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        SCameraImage image = new SCameraImage(bitmap);
        assertEquals(4, image.getWidth());

        File file = new File(context.getCacheDir(), "image.jpg");
        // Quality 90 is lossy, so the colour check after reloading allows a margin instead of
        // exact blue.
        image.saveAsJpeg(file.getPath(), 90);
        image.release();
        SCameraImage nv21 = new SCameraImage(file.getPath(), SCameraImage.FORMAT_NV21);
        assertEquals(SCameraImage.FORMAT_NV21, nv21.getFormat());
        // NV21 keeps 8 bits of luma per pixel plus 8 bits of chroma shared by each 2x2 block, 12
        // bits in all, so a 4x2 image needs 8 + 4 = 12 bytes.
        assertEquals(12, nv21.getBpp());
        assertEquals(4 * 2 * 3 / 2, nv21.getPixels().length);
        int pixel = nv21.getBitmap().getPixel(1, 1);
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 60);
        try {
            nv21.getPixel(4, 0);
            fail("pixel read outside the image");
        } catch (IllegalArgumentException expected) {
        }

        SCameraImage rgb = new SCameraImage(4, 2, SCameraImage.FORMAT_RGB24);
        try {
            nv21.setPixel(0, 0, Color.RED);
            fail("pixel written into a YUV image");
        } catch (IllegalArgumentException expected) {
        }
        rgb.setPixel(2, 1, Color.RED);
        assertEquals(Color.RED, rgb.getPixel(2, 1));
        // RGB24 stores three bytes per pixel: 4 x 2 x 3 = 24.
        assertEquals(4 * 2 * 3, rgb.getPixels().length);
        assertTrue(rgb.getJpegStream().length > 0);
    }

    @Test
    public void imageCoreOperationsComputeOnTheImage() throws Exception {
        shadowOf(context.getPackageManager()).setSystemFeature("com.samsung.android.sdk.camera.ipx", true);
        new SCamera().initialize(context);
        // Columns black, dark grey, light grey, white.
        SCameraImage image = new SCameraImage(4, 4, SCameraImage.FORMAT_RGB24);
        // Grey level g has luma 16 + g x 219 / 255, so the columns are luma 16, 71, 181 and 235. A
        // luma maps back as (luma - 16) x 255 / 219, so equalised 63 gives 55 = 0x37 and
        // contrast-pushed 43 gives 31 = 0x1f.
        int[] columns = {0xff000000, 0xff404040, 0xffc0c0c0, 0xffffffff};
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                image.setPixel(x, y, columns[x]);
            }
        }
        SCameraImageMatrix box = new SCameraImageMatrix(3, 3);
        box.setValues(new float[] {1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f});
        box.setAt(2, 2, 1 / 9f);
        assertEquals(1 / 9f, box.getAt(2, 2), 0f);
        // At (1,1) the 3x3 box covers the first three columns on three rows: (0 + 64 + 192) x 3 /
        // 9 = 85.3, which becomes 85 = 0x55.
        assertEquals(0xff555555, SCameraImageCore.filterSpatial(image, box).getPixel(1, 1));

        SCameraImageMatrix shift = SCameraImageCore.getDefaultAffineMatrix();
        SCameraImageCore.calculateAffineTranslation(shift, 1, 0);
        SCameraImage shifted = SCameraImageCore.warpAffine(image, shift);
        // A one-pixel shift right moves column 0 to column 1 and column 1 to column 2; column 0 of
        // the result is expected black.
        assertEquals(0xff000000, shifted.getPixel(0, 0));
        assertEquals(0xff000000, shifted.getPixel(1, 0));
        assertEquals(0xff404040, shifted.getPixel(2, 0));
        SCameraImageMatrix turn = SCameraImageCore.getDefaultAffineMatrix();
        SCameraImageCore.calculateAffineRotation(turn, 90, 0, 0);
        // Turned a quarter about the origin: the first row becomes the first column, the rest falls outside.
        SCameraImage turned = SCameraImageCore.warpAffine(image, turn);
        assertEquals(0xff404040, turned.getPixel(0, 1));
        assertEquals(0xffffffff, turned.getPixel(0, 3));
        assertEquals(0xff000000, turned.getPixel(1, 0));

        // Luma 16, 71, 181, 235, four pixels each: equalised to 63, 127, 191, 255.
        assertEquals(0xff373737, SCameraImageCore.equalizeHistogram(image).getPixel(0, 0));
        // Dark grey's luma 71 pushed from 128 by 1.5: 43.
        assertEquals(0xff1f1f1f, SCameraImageCore.enhanceContrast(image, 128, 0.5f).getPixel(1, 0));
        SCameraImage edges = SCameraImageCore.processSobel(image, 500);
        assertEquals(0xff000000, edges.getPixel(0, 1));
        // Column 1 sits between black and light grey, and the Sobel response there passes the
        // threshold 500, so the pixel turns white; column 0 stays black.
        assertEquals(0xffffffff, edges.getPixel(1, 1));
        image.setPixel(1, 2, 0xffffffff);
        // With (1,2) made white, its 3x3 window holds 0, 0, 0, 64, 64, 192, 192, 192, 255. The
        // middle value is 64 = 0x40, so the white pixel is removed.
        assertEquals(0xff404040, SCameraImageCore.processMedian(image, 3).getPixel(1, 2));
    }
}
