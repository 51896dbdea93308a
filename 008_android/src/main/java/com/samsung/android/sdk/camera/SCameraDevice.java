/*
 * Abstract API of an opened camera: implementations give its id, build SDK capture requests from a
 * template, open SDK capture sessions over output surfaces, and close it. The template and error
 * constants copy the platform values, so numbers pass between this API and camera2 unchanged;
 * StateCallback reports the device's lifecycle with SDK device objects.
 */
package com.samsung.android.sdk.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.os.Handler;
import android.view.Surface;

import java.util.List;

/**
 * A wrapper of {@code android.hardware.camera2.CameraDevice}, opened through
 * {@link SCameraManager#openCamera}.
 *
 * @deprecated Use the class {@code android.hardware.camera2.CameraDevice} instead.
 */
@Deprecated
public abstract class SCameraDevice implements AutoCloseable {
    /**
     * Same value as the platform template, so createCaptureRequest(TEMPLATE_PREVIEW) and
     * createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW) make the same request.
     */
    public static final int TEMPLATE_PREVIEW = CameraDevice.TEMPLATE_PREVIEW;
    public static final int TEMPLATE_STILL_CAPTURE = CameraDevice.TEMPLATE_STILL_CAPTURE;
    public static final int TEMPLATE_RECORD = CameraDevice.TEMPLATE_RECORD;
    public static final int TEMPLATE_VIDEO_SNAPSHOT = CameraDevice.TEMPLATE_VIDEO_SNAPSHOT;
    public static final int TEMPLATE_ZERO_SHUTTER_LAG = CameraDevice.TEMPLATE_ZERO_SHUTTER_LAG;
    public static final int TEMPLATE_MANUAL = CameraDevice.TEMPLATE_MANUAL;

    public abstract String getId();

    public abstract void createCaptureSession(List<Surface> outputs, SCameraCaptureSession.StateCallback callback, Handler handler) throws CameraAccessException;

    public abstract SCaptureRequest.Builder createCaptureRequest(int templateType) throws CameraAccessException;

    /**
     * Redeclared without the throws Exception that AutoCloseable.close has, so try-with-resources
     * on an SCameraDevice needs no catch for it.
     */
    @Override
    public abstract void close();

    @Deprecated
    public static abstract class StateCallback {
        public static final int ERROR_CAMERA_IN_USE = CameraDevice.StateCallback.ERROR_CAMERA_IN_USE;
        public static final int ERROR_MAX_CAMERAS_IN_USE = CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE;
        public static final int ERROR_CAMERA_DISABLED = CameraDevice.StateCallback.ERROR_CAMERA_DISABLED;
        public static final int ERROR_CAMERA_DEVICE = CameraDevice.StateCallback.ERROR_CAMERA_DEVICE;
        public static final int ERROR_CAMERA_SERVICE = CameraDevice.StateCallback.ERROR_CAMERA_SERVICE;

        public abstract void onOpened(SCameraDevice camera);

        /**
         * The one callback with an empty default; subclasses must implement the other three.
         */
        public void onClosed(SCameraDevice camera) {
        }

        public abstract void onDisconnected(SCameraDevice camera);

        public abstract void onError(SCameraDevice camera, int error);
    }
}
