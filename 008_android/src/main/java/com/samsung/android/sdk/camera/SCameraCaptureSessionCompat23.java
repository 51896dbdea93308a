/*
 * Static passthroughs to CameraCaptureSession methods that the platform added at API 23, gathered
 * in one non-instantiable holder that callers should reach only on API 23 or above.
 */
package com.samsung.android.sdk.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.view.Surface;

class SCameraCaptureSessionCompat23 {
    private SCameraCaptureSessionCompat23() {
    }

    public static void prepare(CameraCaptureSession captureSession, Surface surface) throws CameraAccessException {
        captureSession.prepare(surface);
    }

    public static boolean isReprocessable(CameraCaptureSession captureSession) {
        return captureSession.isReprocessable();
    }

    public static Surface getInputSurface(CameraCaptureSession captureSession) {
        return captureSession.getInputSurface();
    }
}
