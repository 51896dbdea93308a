/*
 * Checks, under Robolectric with only the HDR system feature switched on, which processor types
 * the manager reports: types tied to a feature need that feature, while haze removal and GIF are
 * listed without one.
 */
package com.samsung.android.sdk.camera.impl.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.samsung.android.sdk.camera.processor.SCameraProcessorManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraProcessorManagerImplTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void processorsNeedTheirDeviceFeatureExceptHazeAndGif() {
        // Robolectric's shadow package manager reports this feature as present, and it is set
        // before the manager is built.
        shadowOf(context.getPackageManager()).setSystemFeature("com.samsung.android.sdk.camera.processor.hdr", true);
        CameraProcessorManagerImpl manager = new CameraProcessorManagerImpl(context);
        // Expected order is HDR, haze removal, GIF; LOW_LIGHT and PANORAMA stay out because their
        // features are not set.
        assertEquals(Arrays.asList(SCameraProcessorManager.PROCESSOR_TYPE_HDR, SCameraProcessorManager.PROCESSOR_TYPE_HAZE_REMOVE,
                SCameraProcessorManager.PROCESSOR_TYPE_GIF), manager.getAvailableProcessorTypeList());
        assertTrue(manager.isProcessorAvailable(SCameraProcessorManager.PROCESSOR_TYPE_GIF));
        assertFalse(manager.isProcessorAvailable(SCameraProcessorManager.PROCESSOR_TYPE_LOW_LIGHT));
        // A null type is reported as unavailable and does not throw.
        assertFalse(manager.isProcessorAvailable(null));
        // createProcessor gives null for a type that is not available, here PANORAMA.
        assertNull(manager.createProcessor(SCameraProcessorManager.PROCESSOR_TYPE_PANORAMA));
    }
}
