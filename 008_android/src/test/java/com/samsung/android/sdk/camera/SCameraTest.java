package com.samsung.android.sdk.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SCameraTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void initializeThenFeaturesFollowTheDeviceFeatures() throws Exception {
        SCamera camera = new SCamera();
        try {
            camera.isFeatureEnabled(SCamera.SCAMERA_PROCESSOR);
            fail("usable before initialize");
        } catch (IllegalStateException expected) {
        }
        shadowOf(context.getPackageManager()).setSystemFeature("com.samsung.android.sdk.camera.processor", true);
        camera.initialize(context);
        assertEquals("1.3.2", camera.getVersionName());
        assertTrue(camera.isFeatureEnabled(SCamera.SCAMERA_PROCESSOR));
        // The filter feature also needs the imaging feature.
        assertFalse(camera.isFeatureEnabled(SCamera.SCAMERA_FILTER));
        assertFalse(camera.isFeatureEnabled(SCamera.SCAMERA_IMAGE));
    }
}
