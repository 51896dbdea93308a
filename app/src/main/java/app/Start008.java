package app;

import android.content.Context;

import com.samsung.android.sdk.camera.SCamera;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host app's part for the camera SDK (008, 009, 017 and the adapted 015 classes): the device
 * features the SDK looks for, then the SDK's jobs.
 */
final class Start008 {
    private Start008() {
    }

    /**
     * The device declares the camera SDK's processor and imaging features.
     */
    static void declareFeatures(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature("com.samsung.android.sdk.camera.processor", true);
        shadowOf(context.getPackageManager()).setSystemFeature("com.sec.android.secimaging", true);
    }

    static String initialize(Context context) throws Exception {
        SCamera camera = new SCamera();
        camera.initialize(context);
        return camera.getVersionName() + " filter=" + camera.isFeatureEnabled(SCamera.SCAMERA_FILTER)
                + " processor=" + camera.isFeatureEnabled(SCamera.SCAMERA_PROCESSOR);
    }
}
