/*
 * Adds the prepare, reprocessability and input-surface operations on top of
 * SCameraCaptureSessionImpl21. Each calls checkNotClosed first and then hands the wrapped
 * captureSession to the matching static helper in SCameraCaptureSessionCompat23.
 */
package com.samsung.android.sdk.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.view.Surface;

class SCameraCaptureSessionImpl23 extends SCameraCaptureSessionImpl21 {
    @Override
    public void prepare(Surface surface) throws CameraAccessException {
        checkNotClosed();
        getDevice().getId();
        SCameraCaptureSessionCompat23.prepare(this.captureSession, surface);
    }

    @Override
    public boolean isReprocessable() {
        checkNotClosed();
        return SCameraCaptureSessionCompat23.isReprocessable(this.captureSession);
    }

    @Override
    public Surface getInputSurface() {
        checkNotClosed();
        return SCameraCaptureSessionCompat23.getInputSurface(this.captureSession);
    }

    /**
     * Package-private, so only package code creates it; the device and platform session go
     * unchanged to the Impl21 constructor.
     */
    SCameraCaptureSessionImpl23(SCameraDevice device, CameraCaptureSession session) {
        super(device, session);
    }
}
