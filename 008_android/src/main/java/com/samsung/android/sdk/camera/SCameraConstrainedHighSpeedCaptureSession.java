/*
 * Declares a capture session that turns one SCaptureRequest into a list of high-speed requests.
 * Its static create factory always returns an SCameraConstrainedHighSpeedCaptureSessionImpl23
 * built from the given SDK session and the platform session.
 */
package com.samsung.android.sdk.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;

import java.util.List;

@Deprecated
public abstract class SCameraConstrainedHighSpeedCaptureSession extends SCameraCaptureSession {
    public abstract List<SCaptureRequest> createHighSpeedRequestList(SCaptureRequest sCaptureRequest) throws CameraAccessException;

    static SCameraConstrainedHighSpeedCaptureSession create(SCameraCaptureSession session, CameraCaptureSession captureSession) {
        return new SCameraConstrainedHighSpeedCaptureSessionImpl23(session, captureSession);
    }
}
