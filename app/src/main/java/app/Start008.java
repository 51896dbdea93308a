package app;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Handler;
import android.os.Looper;
import android.util.SizeF;
import android.view.Surface;

import com.samsung.android.sdk.camera.SCamera;
import com.samsung.android.sdk.camera.SCameraCaptureSession;
import com.samsung.android.sdk.camera.SCameraCharacteristics;
import com.samsung.android.sdk.camera.SCameraDevice;
import com.samsung.android.sdk.camera.SCameraManager;
import com.samsung.android.sdk.camera.SCaptureFailure;
import com.samsung.android.sdk.camera.SCaptureRequest;
import com.samsung.android.sdk.camera.SCaptureResult;
import com.samsung.android.sdk.camera.STotalCaptureResult;

import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

    /**
     * The device has one back camera, id "0".
     */
    static void addCamera(Context context) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf(characteristics).set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {CameraMetadata.CONTROL_AF_MODE_AUTO});
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(4.8f, 3.6f));
        shadowOf(characteristics).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {4.0f});
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SCamera camera(Context context) throws Exception {
        SCamera camera = new SCamera();
        camera.initialize(context);
        return camera;
    }

    static String characteristics(Context context) throws Exception {
        SCameraManager manager = camera(context).getSCameraManager();
        StringBuilder sb = new StringBuilder();
        for (String id : manager.getCameraIdList()) {
            SCameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
            sb.append("camera ").append(id)
                    .append(" facing=").append(characteristics.get(SCameraCharacteristics.LENS_FACING))
                    .append(" orientation=").append(characteristics.get(SCameraCharacteristics.SENSOR_ORIENTATION))
                    .append(" level=").append(characteristics.get(SCameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL))
                    .append(" vendor key=").append(SCameraCharacteristics.PHASE_AF_INFO_AVAILABLE.getName());
        }
        return sb.toString();
    }

    /**
     * Opens camera 0, makes a session on one surface, captures a preview request (completed with
     * its result), then captures again and aborts (failed).
     */
    static String captureSession(Context context) throws Exception {
        final Handler handler = new Handler(Looper.getMainLooper());
        final List<String> log = new ArrayList<>();
        final SCameraDevice[] device = new SCameraDevice[1];
        final SCameraCaptureSession[] session = new SCameraCaptureSession[1];
        camera(context).getSCameraManager().openCamera("0", new SCameraDevice.StateCallback() {
            public void onOpened(SCameraDevice camera) {
                device[0] = camera;
                log.add("opened " + camera.getId());
            }

            public void onDisconnected(SCameraDevice camera) {
                log.add("disconnected");
            }

            public void onError(SCameraDevice camera, int error) {
                log.add("error " + error);
            }
        }, handler);
        idle();
        Surface surface = new Surface(new SurfaceTexture(0));
        SCaptureRequest.Builder builder = device[0].createCaptureRequest(SCameraDevice.TEMPLATE_PREVIEW);
        builder.addTarget(surface);
        builder.set(SCaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
        device[0].createCaptureSession(Collections.singletonList(surface), new SCameraCaptureSession.StateCallback() {
            public void onConfigured(SCameraCaptureSession s) {
                session[0] = s;
                log.add("configured");
            }

            public void onConfigureFailed(SCameraCaptureSession s) {
                log.add("configure failed");
            }
        }, handler);
        idle();
        SCameraCaptureSession.CaptureCallback callback = new SCameraCaptureSession.CaptureCallback() {
            public void onCaptureCompleted(SCameraCaptureSession s, SCaptureRequest request, STotalCaptureResult result) {
                log.add("completed afMode=" + result.get(SCaptureResult.CONTROL_AF_MODE) + " afState=" + result.get(SCaptureResult.CONTROL_AF_STATE));
            }

            public void onCaptureFailed(SCameraCaptureSession s, SCaptureRequest request, SCaptureFailure failure) {
                log.add("failed reason=" + failure.getReason());
            }
        };
        SCaptureRequest request = builder.build();
        session[0].capture(request, callback, handler);
        idle();
        session[0].capture(request, callback, handler);
        session[0].abortCaptures();
        idle();
        session[0].close();
        device[0].close();
        return String.join(", ", log);
    }

    static String initialize(Context context) throws Exception {
        SCamera camera = new SCamera();
        camera.initialize(context);
        return camera.getVersionName() + " filter=" + camera.isFeatureEnabled(SCamera.SCAMERA_FILTER)
                + " processor=" + camera.isFeatureEnabled(SCamera.SCAMERA_PROCESSOR);
    }
}
