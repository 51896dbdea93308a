/*
 * Wraps a framework camera2 capture session so that callers can submit SDK capture requests and
 * get SDK callback types back. The single-request methods put the request in a one-element list
 * and hand it to the burst variants. Those validate the list, resolve a handler, convert each
 * SCaptureRequest to a framework CaptureRequest through MetadataConvertor, and pass the result to
 * the framework session. When a listener is given, an inner proxy receives the framework
 * callbacks, converts the request, result or failure back to SDK types, and reposts the user
 * callback to the resolved handler. The public session operations are synchronized on this
 * instance.
 */
package com.samsung.android.sdk.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of SCameraCaptureSession.
 */

final class SCameraCaptureSessionImpl extends SCameraCaptureSession {

    /**
     * Owning device returned by getDevice; assigned once in the constructor and never changed.
     */
    private SCameraDeviceImpl mDeviceImpl;
    /**
     * Framework session that every operation delegates to; the constructor stores it without a
     * null check.
     */
    private android.hardware.camera2.CameraCaptureSession mCameraCaptureSession;

    @Override
    public SCameraDevice getDevice() {
        return mDeviceImpl;
    }

    @Override
    public synchronized int capture(SCaptureRequest request, SCameraCaptureSession.CaptureCallback listener, Handler handler) throws CameraAccessException {
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        // Resolves the handler before any list work, so a missing looper fails first. For example,
        // capture(req, cb, null) on a thread with a looper creates a Handler on that looper. The
        // second checkHandler call inside captureBurst then sees a non-null handler and returns it
        // unchanged.
        handler = checkHandler(handler, listener);

        List<SCaptureRequest> requestList = new ArrayList<SCaptureRequest>();
        requestList.add(request);

        // Calling another synchronized method here is allowed because Java monitors are reentrant.
        // The returned value is whatever the framework's captureBurst returns.
        return captureBurst(requestList, listener, handler);
    }

    @Override
    public synchronized int captureBurst(List<SCaptureRequest> requests, SCameraCaptureSession.CaptureCallback listener, Handler handler) throws CameraAccessException {
        if (requests == null) {
            throw new IllegalArgumentException("requests must not be null");
        } else if (requests.isEmpty()) {
            throw new IllegalArgumentException("requests must have at least one element");
        }

        handler = checkHandler(handler, listener);

        List<CaptureRequest> googleRequestList;
        // Conversion runs before the framework session is touched, so a request that fails to
        // convert aborts the whole burst with nothing submitted.
        googleRequestList = convertRequestList(requests);

        // With a null listener no proxy is made, and the handler is passed through as given,
        // possibly null. Otherwise a new proxy is built for every call, bound to this listener and
        // handler.
        return mCameraCaptureSession.captureBurst(googleRequestList, listener == null ? null : new SessionCaptureCallbackProxy(listener, handler), handler);
    }

    @Override
    public synchronized int setRepeatingRequest(SCaptureRequest request, SCameraCaptureSession.CaptureCallback listener, Handler handler) throws CameraAccessException {
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        // Same early handler resolution as in capture; the repeated call in setRepeatingBurst is
        // then a no-op.
        handler = checkHandler(handler, listener);

        List<SCaptureRequest> requestList = new ArrayList<SCaptureRequest>();
        requestList.add(request);

        return setRepeatingBurst(requestList, listener, handler);
    }

    @Override
    public synchronized int setRepeatingBurst(List<SCaptureRequest> requests, SCameraCaptureSession.CaptureCallback listener, Handler handler) throws CameraAccessException {
        if (requests == null) {
            throw new IllegalArgumentException("requests must not be null");
        } else if (requests.isEmpty()) {
            throw new IllegalArgumentException("requests must have at least one element");
        }
        handler = checkHandler(handler, listener);

        List<CaptureRequest> googleRequestList;
        googleRequestList = convertRequestList(requests);
        // Mirrors captureBurst but submits the converted list as a repeating burst and returns the
        // framework's result.
        return mCameraCaptureSession.setRepeatingBurst(googleRequestList, listener == null ? null : new SessionCaptureCallbackProxy(listener, handler), handler);
    }

    @Override
    public synchronized void stopRepeating() throws CameraAccessException {
        // Plain delegation; only the framework session's own behaviour applies.
        mCameraCaptureSession.stopRepeating();
    }

    @Override
    public synchronized void abortCaptures() throws CameraAccessException {
        mCameraCaptureSession.abortCaptures();
    }

    @Override
    public synchronized void close() {
        mCameraCaptureSession.close();
    }

    @Override
    protected void finalize() {
        // Closes the framework session when this wrapper is garbage collected, through the same
        // synchronized close.
        close();
    }

    public SCameraCaptureSessionImpl(SCameraDeviceImpl deviceImpl, android.hardware.camera2.CameraCaptureSession session) {
        mDeviceImpl = deviceImpl;
        mCameraCaptureSession = session;
    }

    /**
     * Converts the requests one for one and keeps their order. Any IllegalArgumentException from
     * MetadataConvertor propagates to the caller, so a partly built list is never returned.
     */
    private static List<CaptureRequest> convertRequestList(List<SCaptureRequest> orgRequest) throws CameraAccessException {
        List<CaptureRequest> googleRequestList = new ArrayList<CaptureRequest>();
        CaptureRequest googleRequest;

        for(SCaptureRequest request : orgRequest) {
            try {
                googleRequest = MetadataConvertor.convert(request, request);
            } catch (IllegalArgumentException e) {
                throw e;
            }
            googleRequestList.add(googleRequest);
        }

        return googleRequestList;
    }

    /**
     * Adapts framework callbacks to the user's SDK callback. Each method converts its arguments on
     * the thread the framework calls it on, then posts a Runnable so the user callback runs on
     * mUserHandler.
     */
    private class SessionCaptureCallbackProxy extends CameraCaptureSession.CaptureCallback {
        private final SCameraCaptureSession.CaptureCallback mUserCallback;
        private final Handler mUserHandler;

        public SessionCaptureCallbackProxy(SCameraCaptureSession.CaptureCallback callbacks, Handler handler) {
            mUserCallback = callbacks;
            mUserHandler = handler;
        }

        @Override
        public void onCaptureStarted(android.hardware.camera2.CameraCaptureSession session, final CaptureRequest request, final long timestamp, final long frameNumber) {
            // The framework request's tag is cast to SCaptureRequest. A tag of any other type
            // would throw ClassCastException here, on the framework callback thread.
            final SCaptureRequest orgrequest = (SCaptureRequest)request.getTag();

            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    mUserCallback.onCaptureStarted(SCameraCaptureSessionImpl.this, orgrequest, timestamp, frameNumber);
                }
            };
            // mUserHandler is the same handler given to the framework. So this callback already
            // runs on that handler's thread, and the user callback follows as a later message on
            // the same thread.
            mUserHandler.post(callback);
        }

        @Override
        public void onCaptureProgressed(android.hardware.camera2.CameraCaptureSession session, final CaptureRequest request, final CaptureResult partialResult) {
            final SCaptureRequest orgrequest = (SCaptureRequest)request.getTag();
            SCaptureResult sResultTemp = null;

            try {
                // A partial result that fails to convert is still reported, with a null result.
                sResultTemp = MetadataConvertor.convert(partialResult);
            } catch (IllegalArgumentException e) {
                sResultTemp = null;
            }
            final SCaptureResult sResult = sResultTemp;

            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    mUserCallback.onCaptureProgressed(SCameraCaptureSessionImpl.this, orgrequest, sResult);
                }
            };
            mUserHandler.post(callback);
        }

        @Override
        public void onCaptureCompleted(android.hardware.camera2.CameraCaptureSession session, final CaptureRequest request, final TotalCaptureResult result) {
            final SCaptureRequest orgrequest = (SCaptureRequest)request.getTag();
            STotalCaptureResult sTotalResultTemp = null;
            try {
                // The completed result is converted together with the original SDK request; on
                // conversion failure the user receives a null result.
                sTotalResultTemp = MetadataConvertor.convert(result, orgrequest);
            } catch (IllegalArgumentException e) {
                sTotalResultTemp = null;
            }
            final STotalCaptureResult sTotalResult = sTotalResultTemp;

            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    mUserCallback.onCaptureCompleted(SCameraCaptureSessionImpl.this, orgrequest, sTotalResult);
                }
            };
            mUserHandler.post(callback);
        }

        @Override
        public void onCaptureFailed(android.hardware.camera2.CameraCaptureSession session, final CaptureRequest request, final CaptureFailure failure) {
            final SCaptureRequest orgrequest = (SCaptureRequest)request.getTag();
            SCaptureFailure sFailureTemp = null;
            try {
                // The failure is converted with the original SDK request; on conversion failure
                // the user receives a null failure object.
                sFailureTemp = MetadataConvertor.convert(failure, orgrequest);
            } catch (IllegalArgumentException e) {
                sFailureTemp = null;
            }
            final SCaptureFailure sFailure = sFailureTemp;

            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    mUserCallback.onCaptureFailed(SCameraCaptureSessionImpl.this, orgrequest, sFailure);
                }
            };
            mUserHandler.post(callback);
        }

        @Override
        public void onCaptureSequenceCompleted(android.hardware.camera2.CameraCaptureSession session, final int sequenceId, final long frameNumber) {
            // Sequence callbacks carry no request or result, so the sequence id and frame number
            // are forwarded without conversion.
            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    mUserCallback.onCaptureSequenceCompleted(SCameraCaptureSessionImpl.this, sequenceId, frameNumber);
                }
            };
            mUserHandler.post(callback);
        }

        @Override
        public void onCaptureSequenceAborted(android.hardware.camera2.CameraCaptureSession session, final int sequenceId) {
            // Forwards only the sequence id; nothing is converted.
            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    mUserCallback.onCaptureSequenceAborted(SCameraCaptureSessionImpl.this, sequenceId);
                }
            };
            mUserHandler.post(callback);
        }
    }

    /**
     * Returns the given handler when non-null. Otherwise it builds one on the calling thread's
     * looper and throws IllegalArgumentException if that thread has none.
     */
    static Handler checkHandler(Handler handler) {
        if (handler == null) {
            Looper looper = Looper.myLooper();
            if (looper == null) {
                throw new IllegalArgumentException(
                        "No handler given, and current thread has no looper!");
            }
            handler = new Handler(looper);
        }

        return handler;
    }

    /**
     * A handler is needed only when a callback exists. With a null callback the handler comes back
     * as given, possibly null, and no looper is required.
     */
    static <T> Handler checkHandler(Handler handler, T callback) {
        if(callback != null) {
            return checkHandler(handler);
        }

        return handler;
    }
}
