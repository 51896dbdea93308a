/*
 * Abstract session API that mirrors the platform CameraCaptureSession but takes SCaptureRequest
 * and reports results with the S result types. Callers obtain an instance only through
 * createSession, which wraps a configured platform session and picks the implementation by API
 * level. The nested callback classes give empty default hooks so users override only the events
 * they need.
 */
package com.samsung.android.sdk.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import java.util.List;

@Deprecated
public abstract class SCameraCaptureSession implements AutoCloseable {
    public abstract void abortCaptures() throws CameraAccessException;

    public abstract int capture(SCaptureRequest sCaptureRequest, CaptureCallback captureCallback, Handler handler) throws CameraAccessException;

    public abstract int captureBurst(List<SCaptureRequest> list, CaptureCallback captureCallback, Handler handler) throws CameraAccessException;

    /**
     * Being AutoCloseable lets a session be closed by try-with-resources.
     */
    @Override // java.lang.AutoCloseable
    public abstract void close();

    public abstract Surface getInputSurface();

    public abstract SCameraDevice getDevice();

    public abstract boolean isReprocessable();

    public abstract void prepare(Surface surface) throws CameraAccessException;

    public abstract int setRepeatingBurst(List<SCaptureRequest> list, CaptureCallback captureCallback, Handler handler) throws CameraAccessException;

    public abstract int setRepeatingRequest(SCaptureRequest sCaptureRequest, CaptureCallback captureCallback, Handler handler) throws CameraAccessException;

    public abstract void stopRepeating() throws CameraAccessException;

    /**
     * Only onConfigured and onConfigureFailed must be implemented; the other state hooks default
     * to doing nothing.
     */
    @Deprecated
    public static abstract class StateCallback {
        public abstract void onConfigureFailed(SCameraCaptureSession sCameraCaptureSession);

        public abstract void onConfigured(SCameraCaptureSession sCameraCaptureSession);

        public void onReady(SCameraCaptureSession session) {
        }

        public void onActive(SCameraCaptureSession session) {
        }

        public void onClosed(SCameraCaptureSession session) {
        }

        public void onSurfacePrepared(SCameraCaptureSession session, Surface surface) {
        }
    }

    /**
     * Every capture hook is empty by default, so a subclass may override any subset.
     */
    @Deprecated
    public static abstract class CaptureCallback {
        public void onCaptureCompleted(SCameraCaptureSession session, SCaptureRequest request, STotalCaptureResult result) {
        }

        public void onCaptureFailed(SCameraCaptureSession session, SCaptureRequest request, SCaptureFailure failure) {
        }

        public void onCaptureProgressed(SCameraCaptureSession session, SCaptureRequest request, SCaptureResult partialResult) {
        }

        public void onCaptureSequenceAborted(SCameraCaptureSession session, int sequenceId) {
        }

        public void onCaptureSequenceCompleted(SCameraCaptureSession session, int sequenceId, long frameNumber) {
        }

        public void onCaptureStarted(SCameraCaptureSession session, SCaptureRequest request, long timestamp, long frameNumber) {
        }
    }

    /**
     * The protected constructor limits creation to subclasses; code in this package goes through
     * createSession.
     */
    protected SCameraCaptureSession() {
    }

    /**
     * SDK_INT 23 or higher selects SCameraCaptureSessionImpl23; for example, API 22 gets
     * SCameraCaptureSessionImpl21, which reports no reprocessing support.
     */
    static SCameraCaptureSession createSession(SCameraDevice device, CameraCaptureSession session) {
        if (Build.VERSION.SDK_INT >= 23) {
            return new SCameraCaptureSessionImpl23(device, session);
        }
        return new SCameraCaptureSessionImpl21(device, session);
    }
}
