/*
 * Serves one session two ways. The SDK session handles every ordinary session call, and the same
 * platform session, cast to its high speed type, is used only to expand a request into a burst
 * list. createHighSpeedRequestList unwraps the SDK request, hands its platform request to the
 * platform, and wraps each returned request anew, giving a List<SCaptureRequest> of the kind
 * captureBurst and setRepeatingBurst accept.
 */
package com.samsung.android.sdk.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

/**
 * High speed session: session calls go to the wrapped SDK session; the request list is made by
 * the platform high speed session.
 */
class SCameraConstrainedHighSpeedCaptureSessionImpl23 extends SCameraConstrainedHighSpeedCaptureSession {
    private final SCameraCaptureSession session;
    private final CameraConstrainedHighSpeedCaptureSession highSpeedSession;

    SCameraConstrainedHighSpeedCaptureSessionImpl23(SCameraCaptureSession session, CameraCaptureSession captureSession) {
        this.session = session;
        // The cast throws ClassCastException at construction unless captureSession is a
        // constrained high speed session.
        this.highSpeedSession = (CameraConstrainedHighSpeedCaptureSession) captureSession;
    }

    @Override
    public List<SCaptureRequest> createHighSpeedRequestList(SCaptureRequest request) throws CameraAccessException {
        // Checked before request.captureRequest is read, so a null request gives an
        // IllegalArgumentException with a message rather than a NullPointerException.
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        List<SCaptureRequest> requests = new ArrayList<>();
        for (CaptureRequest captureRequest : highSpeedSession.createHighSpeedRequestList(request.captureRequest)) {
            // Each platform request gets a fresh wrapper; since SCaptureRequest equality delegates
            // to the platform request, two wrappers of the same request compare equal.
            requests.add(new SCaptureRequest(captureRequest));
        }
        return requests;
    }

    @Override
    public void abortCaptures() throws CameraAccessException {
        session.abortCaptures();
    }

    @Override
    public int capture(SCaptureRequest request, CaptureCallback callback, Handler handler) throws CameraAccessException {
        return session.capture(request, callback, handler);
    }

    @Override
    public int captureBurst(List<SCaptureRequest> requests, CaptureCallback callback, Handler handler) throws CameraAccessException {
        return session.captureBurst(requests, callback, handler);
    }

    @Override
    public void close() {
        session.close();
    }

    @Override
    public Surface getInputSurface() {
        return session.getInputSurface();
    }

    @Override
    public SCameraDevice getDevice() {
        // Returns the SDK device of the wrapped session, not a platform CameraDevice.
        return session.getDevice();
    }

    @Override
    public boolean isReprocessable() {
        return session.isReprocessable();
    }

    @Override
    public void prepare(Surface surface) throws CameraAccessException {
        session.prepare(surface);
    }

    @Override
    public int setRepeatingBurst(List<SCaptureRequest> requests, CaptureCallback callback, Handler handler) throws CameraAccessException {
        return session.setRepeatingBurst(requests, callback, handler);
    }

    @Override
    public int setRepeatingRequest(SCaptureRequest request, CaptureCallback callback, Handler handler) throws CameraAccessException {
        return session.setRepeatingRequest(request, callback, handler);
    }

    @Override
    public void stopRepeating() throws CameraAccessException {
        session.stopRepeating();
    }
}
