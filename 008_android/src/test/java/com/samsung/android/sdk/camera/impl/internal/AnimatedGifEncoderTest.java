/*
 * Encodes one 96x96 frame of seeded random colours and decodes it with ImageIO to check the colour
 * reduction. Every pixel must come back as its channels rounded to the nearest of 8 red, 8 green
 * and 4 blue levels.
 */
package com.samsung.android.sdk.camera.impl.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimatedGifEncoderTest {
    @Test
    public void noisyFrameOverflowingTheCodeTableDecodesToTheNearestTableColours() throws Exception {
        int size = 96;
        int[] pixels = new int[size * size];
        // A fixed seed makes the noise, and so every expected colour, the same on each run.
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        pixels[0] = 0xff1f1f3c; // (31,31,60): nearest entry (36,36,85), not black
        Bitmap frame = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        frame.setPixels(pixels, 0, size, 0, 0, size, size);

        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.setSize(size, size);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(encoder.start(out));
        // A 2x2 bitmap does not match the 96x96 size given to setSize, and processFrame gives null
        // for it.
        assertNull(AnimatedGifEncoder.processFrame(encoder, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), 0));
        assertTrue(encoder.writeFrame(AnimatedGifEncoder.processFrame(encoder, frame, 0)));
        assertTrue(encoder.finish());

        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(0xff242455, decoded.getRGB(0, 0));
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Each channel is scaled to its level index, rounded, and scaled back with integer
            // division: red 31 gives round(0.85) = 1, then 1 x 255 / 7 = 36.
            int r = Math.round((p >> 16 & 0xff) * 7 / 255f) * 255 / 7;
            int g = Math.round((p >> 8 & 0xff) * 7 / 255f) * 255 / 7;
            int b = Math.round((p & 0xff) * 3 / 255f) * 255 / 3;
            assertEquals("pixel " + i, 0xff000000 | r << 16 | g << 8 | b, decoded.getRGB(i % size, i / size));
        }
    }
}
