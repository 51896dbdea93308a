/*
 * Checks how the image filters turn their settings into shader values. The box blur's radius
 * becomes kernel parameters with an upper clamp, and a mask colour becomes unit channels.
 */
package com.samsung.android.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageFilterTest {

    @Test
    public void boxBlurRadiusBecomesKernelParamsAndIsClamped() {
        SemBoxBlurImageFilter filter = new SemBoxBlurImageFilter();
        filter.setRadius(16f);
        // 4 taps of step 4, weights normalised to 1/7
        assertEquals(1f / 7f, filter.mParams[0], 1e-6f);
        assertEquals(4f, filter.mParams[1], 0f);
        assertEquals(4f, filter.mParams[2], 0f);
        filter.setRadius(1000f);
        // A radius of 1000 is clamped to 250.
        assertEquals(250f, filter.getRadius(), 0f);
    }

    @Test
    public void maskColorIsScaledToUnitChannels() {
        SemBitmapColorMaskImageFilter filter = new SemBitmapColorMaskImageFilter();
        filter.setColor(0x80FF0000);
        // 0x80FF0000 maps red 0xFF to 1, green and blue to 0, and alpha 0x80 = 128 to 128/255;
        // getColor returns them as red, green, blue, alpha.
        assertArrayEquals(new float[] {1f, 0f, 0f, 128f / 255f}, filter.getColor(), 1e-6f);
    }
}
