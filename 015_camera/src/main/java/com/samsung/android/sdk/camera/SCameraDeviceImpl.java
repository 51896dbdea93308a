/*
 * Adapts a platform CameraDevice to the SCameraDevice API by forwarding each call to the wrapped
 * device. Session creation replaces the caller's SCameraCaptureSession callback with a platform
 * callback that reports sessions wrapped in SCameraCaptureSession. Request creation wraps the
 * platform builder in an SCaptureRequest.Builder. The device is closed explicitly through close
 * or, failing that, when the wrapper is finalized.
 */
package com.samsung.android.sdk.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import java.util.List;

final class SCameraDeviceImpl extends SCameraDevice {
    /**
     * The wrapped device, assigned once by the constructor; every method dereferences it, so it
     * must be non-null before any method is called.
     */
    private CameraDevice mCameraDevice;

    @Override
    public String getId() {
        return mCameraDevice.getId();
    }

    @Override
    public void createCaptureSession(List<Surface> outputs,
            final SCameraCaptureSession.StateCallback callback, Handler handler)
            throws CameraAccessException {
        // The proxy creates one SCameraCaptureSession on whichever callback arrives first. It
        // hands that same wrapper to every later callback, so the caller sees a single session
        // object.
        CameraCaptureSession.StateCallback callbackProxy = new CameraCaptureSession.StateCallback() {
            // Held per proxy instance, so each createCaptureSession call gets its own wrapper even
            // when sessions come from the same device.
            SCameraCaptureSession mSession = null;
            @Override
            public void onConfigured(CameraCaptureSession session) {
                if (mSession == null) {
                    mSession = SCameraCaptureSession.createSession(SCameraDeviceImpl.this, session);
                }
                callback.onConfigured(mSession);
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession session) {
                if (mSession == null) {
                    mSession = SCameraCaptureSession.createSession(SCameraDeviceImpl.this, session);
                }
                callback.onConfigureFailed(mSession);
            }

            @Override
            public void onReady(CameraCaptureSession session) {
                if (mSession == null) {
                    mSession = SCameraCaptureSession.createSession(SCameraDeviceImpl.this, session);
                }
                callback.onReady(mSession);
            }

            @Override
            public void onActive(CameraCaptureSession session) {
                if (mSession == null) {
                    mSession = SCameraCaptureSession.createSession(SCameraDeviceImpl.this, session);
                }
                callback.onActive(mSession);
            }

            @Override
            public void onClosed(CameraCaptureSession session) {
                if (mSession == null) {
                    mSession = SCameraCaptureSession.createSession(SCameraDeviceImpl.this, session);
                }
                callback.onClosed(mSession);
            }
        };

        // A null caller callback is passed to the platform as null, so no proxy runs and no
        // session wrapper is built for that call.
        mCameraDevice.createCaptureSession(outputs, callback == null ? null : callbackProxy, handler);
    }

    @Override
    public SCaptureRequest.Builder createCaptureRequest(int templateType)
            throws CameraAccessException {
        // The template constant goes to the platform unchanged; any CameraAccessException it
        // raises propagates to the caller.
        CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(templateType);
        SCaptureRequest.Builder sBuilder = null;
        // A builder the wrapper rejects surfaces as IllegalStateException. The original
        // exception is only logged, not chained as the cause.
        try {
            sBuilder = new SCaptureRequest.Builder(builder);
        } catch (IllegalArgumentException e) {
            Log.wtf("Fail to create SCaptureRequest.Builder.", e);
            throw new IllegalStateException("Fail to create SCaptureRequest.Builder.");
        }

        return sBuilder;
    }

    @Override
    public void close() {
        mCameraDevice.close();
    }

    /**
     * Runs close when the garbage collector finalizes the wrapper, so dropping the last reference
     * to it also closes the platform device.
     */
    @Override
    protected void finalize() {
        close();
    }

    /**
     * Called by SCameraManager's open-camera proxy, at most once per openCamera call.
     */
    public SCameraDeviceImpl(CameraDevice device) {
        mCameraDevice = device;
    }
}
