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
        image.saveAsJpeg(file.getPath(), 90);
        image.release();
        SCameraImage nv21 = new SCameraImage(file.getPath(), SCameraImage.FORMAT_NV21);
        assertEquals(SCameraImage.FORMAT_NV21, nv21.getFormat());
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
        assertEquals(4 * 2 * 3, rgb.getPixels().length);
        assertTrue(rgb.getJpegStream().length > 0);
    }
}
