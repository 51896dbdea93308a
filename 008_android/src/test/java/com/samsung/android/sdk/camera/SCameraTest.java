/*
 * Checks the SDK entry object against Robolectric's package manager. Nothing may be queried before
 * initialize, and afterwards each feature flag follows the system features declared on the shadow.
 * The second test sets the device brand so that initialize takes the vendor-key path, then reads a
 * boolean key back through the camera manager's characteristics.
 */
package com.samsung.android.sdk.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class SCameraTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void initializeThenFeaturesFollowTheDeviceFeatures() throws Exception {
        // A fresh instance per test; the try block shows that a feature lookup on it throws
        // IllegalStateException until initialize has run.
        SCamera camera = new SCamera();
        try {
            camera.isFeatureEnabled(SCamera.SCAMERA_PROCESSOR);
            fail("usable before initialize");
        } catch (IllegalStateException expected) {
        }
        // Only the processor feature is declared, so after initialize the processor flag is true
        // while the filter and image flags stay false.
        shadowOf(context.getPackageManager()).setSystemFeature("com.samsung.android.sdk.camera.processor", true);
        camera.initialize(context);
        assertEquals("1.3.2", camera.getVersionName());
        assertTrue(camera.isFeatureEnabled(SCamera.SCAMERA_PROCESSOR));
        // The filter feature also needs the imaging feature.
        assertFalse(camera.isFeatureEnabled(SCamera.SCAMERA_FILTER));
        // No ipx feature is declared here, unlike the image tests, and the image flag is expected
        // off.
        assertFalse(camera.isFeatureEnabled(SCamera.SCAMERA_IMAGE));
    }

    /**
     * On a Samsung device the vendor keys come from the system jar's key maker: initialize passes
     * and a vendor key reads back what the camera reports. The SDK checks the brand when its classes
     * load, so this test has its own sandbox (native graphics).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onASamsungDeviceVendorKeysReadBackFromTheCamera() throws Exception {
        ShadowBuild.setBrand("samsung");
        shadowOf(context.getPackageManager()).setSystemFeature("com.samsung.android.sdk.camera.processor", true);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // The key name is the one PHASE_AF_INFO_AVAILABLE is expected to read. Storing TRUE under
        // it on camera 0 lets the final assertion prove the lookup reaches the reported
        // characteristics.
        shadowOf(characteristics).set(new CameraCharacteristics.Key<>("samsung.android.control.pafAvailableMode", boolean.class), true);
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        SCamera camera = new SCamera();
        camera.initialize(context);
        SCameraCharacteristics read = camera.getSCameraManager().getCameraCharacteristics("0");
        assertEquals(Boolean.TRUE, read.get(SCameraCharacteristics.PHASE_AF_INFO_AVAILABLE));
    }
}
