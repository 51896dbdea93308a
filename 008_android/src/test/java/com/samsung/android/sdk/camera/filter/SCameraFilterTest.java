/*
 * Drives a filter end to end, with both the processor and imaging features declared. The manager
 * lists the effect filters, a filter is created from the first entry, and a bitmap is pushed
 * through it. The result must be a new bitmap that keeps the colour, and an image 8193 pixels wide
 * must be rejected.
 */
package com.samsung.android.sdk.camera.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.samsung.android.sdk.camera.SCamera;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SCameraFilterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void availableFilterProcessesABitmapThroughTheFilterContext() throws Exception {
        shadowOf(context.getPackageManager()).setSystemFeature("com.samsung.android.sdk.camera.processor", true);
        shadowOf(context.getPackageManager()).setSystemFeature("com.sec.android.secimaging", true);
        SCamera camera = new SCamera();
        camera.initialize(context);
        SCameraFilterManager manager = camera.getSCameraFilterManager();
        List<SCameraFilterInfo> filters = manager.getAvailableFilters(SCameraFilterInfo.FILTER_TYPE_EFFECT);
        assertEquals("No Effect", filters.get(0).getName());
        // A filter type the manager does not know gives an empty list rather than an error.
        assertEquals(0, manager.getAvailableFilters("other.package").size());

        SCameraFilter filter = manager.createFilter(filters.get(0));
        Bitmap input = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        input.eraseColor(Color.RED);
        Bitmap output = filter.processImage(input);
        // The first effect leaves a solid red 8x8 input red, but the output is still a separate
        // bitmap.
        assertNotSame(input, output);
        assertEquals(Color.RED, output.getPixel(3, 3));
        try {
            filter.processImage(Bitmap.createBitmap(8193, 1, Bitmap.Config.ARGB_8888));
            fail("oversized image accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
