/*
 * Adapts a platform CameraCaptureSession to SCameraCaptureSession. Single captures and repeating
 * requests are wrapped into one-element bursts, and each burst gets a new
 * SessionCaptureCallbackProxy that maps platform CaptureRequest objects back to the caller's
 * SCaptureRequest, buffers partial results per frame, and reposts each event to the chosen Handler
 * as S-typed callbacks. The closed flag is checked at the start of each operation and set once by
 * close, which finalize also calls. Reprocessing, input surfaces and buffer preparation are
 * reported as unavailable here.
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
import android.view.Surface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

class SCameraCaptureSessionImpl21 extends SCameraCaptureSession {
    /**
     * Starts false; getAndSet in close makes the platform session close only once, even when close
     * is called repeatedly or from finalize.
     */
    protected final AtomicBoolean closed = new AtomicBoolean();
    protected final CameraCaptureSession captureSession;
    protected final SCameraDevice device;

    @Override
    public SCameraDevice getDevice() {
        checkNotClosed();
        return this.device;
    }

    @Override
    public synchronized int capture(SCaptureRequest request, SCameraCaptureSession.CaptureCallback callback, Handler handler) throws CameraAccessException {
        int captureBurst;
        checkNotClosed();
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        Handler handler2 = selectHandler(handler, callback);
        List<SCaptureRequest> burstRequest = new ArrayList<>();
        burstRequest.add(request);
        captureBurst = captureBurst(burstRequest, callback, handler2);
        return captureBurst;
    }

    @Override
    public synchronized int captureBurst(List<SCaptureRequest> requests, SCameraCaptureSession.CaptureCallback callback, Handler handler) throws CameraAccessException {
        int captureBurst;
        checkNotClosed();
        if (requests == null) {
            throw new IllegalArgumentException("requests must not be null");
        } else if (requests.isEmpty()) {
            throw new IllegalArgumentException("requests must have at least one element");
        } else {
            Handler handler2 = selectHandler(handler, callback);
            // A new proxy per burst keeps the request map and pending results scoped to this
            // submission.
            SessionCaptureCallbackProxy proxy = new SessionCaptureCallbackProxy(callback, handler2, requests);
            // The proxy is registered only when the caller gave a callback; with no callback the
            // handler may be null and is passed on as is.
            captureBurst = this.captureSession.captureBurst(proxy.getCaptureRequests(), callback == null ? null : proxy, handler2);
        }
        return captureBurst;
    }

    @Override
    public synchronized int setRepeatingRequest(SCaptureRequest request, SCameraCaptureSession.CaptureCallback callback, Handler handler) throws CameraAccessException {
        int repeatingBurst;
        checkNotClosed();
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        Handler handler2 = selectHandler(handler, callback);
        List<SCaptureRequest> burstRequest = new ArrayList<>();
        burstRequest.add(request);
        repeatingBurst = setRepeatingBurst(burstRequest, callback, handler2);
        return repeatingBurst;
    }

    @Override
    public synchronized int setRepeatingBurst(List<SCaptureRequest> requests, SCameraCaptureSession.CaptureCallback callback, Handler handler) throws CameraAccessException {
        int repeatingBurst;
        checkNotClosed();
        if (requests == null) {
            throw new IllegalArgumentException("requests must not be null");
        } else if (requests.isEmpty()) {
            throw new IllegalArgumentException("requests must have at least one element");
        } else {
            Handler handler2 = selectHandler(handler, callback);
            SessionCaptureCallbackProxy proxy = new SessionCaptureCallbackProxy(callback, handler2, requests);
            // Same steps as captureBurst, but the platform session is given a repeating burst; the
            // proxy is registered only when there is a callback.
            repeatingBurst = this.captureSession.setRepeatingBurst(proxy.getCaptureRequests(), callback == null ? null : proxy, handler2);
        }
        return repeatingBurst;
    }

    @Override
    public synchronized void stopRepeating() throws CameraAccessException {
        checkNotClosed();
        this.captureSession.stopRepeating();
    }

    @Override
    public synchronized void abortCaptures() throws CameraAccessException {
        checkNotClosed();
        this.captureSession.abortCaptures();
    }

    @Override
    public synchronized void close() {
        if (!this.closed.getAndSet(true)) {
            this.captureSession.close();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    SCameraCaptureSessionImpl21(SCameraDevice device2, CameraCaptureSession session) {
        this.device = device2;
        this.captureSession = session;
    }

    /**
     * Translates platform capture events for one burst. Events arrive on the handler passed with
     * the burst and are reposted to that same handler, with requests and results wrapped in S
     * types.
     */
    private class SessionCaptureCallbackProxy extends CameraCaptureSession.CaptureCallback {
        private final SCameraCaptureSession.CaptureCallback callback;
        private final Handler handler;
        private final List<CaptureRequest> captureRequests;
        private final Map<CaptureRequest, SCaptureRequest> requestMap;
        private final List<SCaptureRequest> requests;
        /**
         * Partial results keyed by frame number; filled by onCaptureProgressed and drained by
         * completion or failure of that frame.
         */
        private final Map<Long, List<SCaptureResult>> pendingResults;

        public SessionCaptureCallbackProxy(SCameraCaptureSession.CaptureCallback callback2, Handler handler2, List<SCaptureRequest> requests2) {
            this.callback = callback2;
            this.handler = handler2;
            // Copying the list stops later changes by the caller from breaking the index pairing
            // with captureRequests.
            this.requests = new ArrayList(requests2);
            this.captureRequests = extractCaptureRequests();
            this.pendingResults = new HashMap();
            this.requestMap = new HashMap();
            // Pairs by index: the i-th platform request maps to the i-th caller request, so a
            // burst [a, b] maps a.captureRequest to a and b.captureRequest to b; if two entries
            // share one platform request, the later entry wins.
            for (int idx = 0; idx < this.requests.size(); idx++) {
                this.requestMap.put(this.captureRequests.get(idx), this.requests.get(idx));
            }
        }

        /**
         * Reads each SCaptureRequest's captureRequest field in list order, so the platform
         * receives the burst in the caller's order.
         */
        private List<CaptureRequest> extractCaptureRequests() {
            List list = new ArrayList();
            for (SCaptureRequest request : this.requests) {
                list.add(request.captureRequest);
            }
            return list;
        }

        /**
         * Creates the frame's list on its first partial result and appends later ones in arrival
         * order.
         */
        private void storeResult(long frame, SCaptureResult result) {
            List list = this.pendingResults.get(Long.valueOf(frame));
            if (list == null) {
                list = new ArrayList();
                this.pendingResults.put(Long.valueOf(frame), list);
            }
            list.add(result);
        }

        /**
         * Returns null when the frame had no partial results; removing the entry keeps the map
         * from growing across frames.
         */
        private List<SCaptureResult> removeResults(long frame) {
            return this.pendingResults.remove(Long.valueOf(frame));
        }

        /**
         * Throws a RuntimeException if the platform reports a request not from this burst; the
         * lookup runs on the callback thread before anything is posted.
         */
        private SCaptureRequest findOriginalRequest(CaptureRequest request) {
            SCaptureRequest result = this.requestMap.get(request);
            if (result != null) {
                return result;
            }
            throw new RuntimeException("No original request found.");
        }

        List<CaptureRequest> getCaptureRequests() {
            return this.captureRequests;
        }

        public void onCaptureStarted(CameraCaptureSession session, final CaptureRequest request, final long timestamp, final long frameNumber) {
            // The lookup happens now; only the call to the user callback is deferred to the
            // handler.
            final SCaptureRequest originalRequest = findOriginalRequest(request);
            Runnable runnable = new Runnable() {
                public void run() {
                    SessionCaptureCallbackProxy.this.callback.onCaptureStarted(SCameraCaptureSessionImpl21.this, originalRequest, timestamp, frameNumber);
                }
            };
            this.handler.post(runnable);
        }

        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
            final SCaptureRequest originalRequest = findOriginalRequest(request);
            final SCaptureResult result = new SCaptureResult(partialResult, originalRequest);
            // Stored before posting so onCaptureCompleted for the same frame can attach it.
            storeResult(partialResult.getFrameNumber(), result);
            Runnable runnable = new Runnable() {
                public void run() {
                    SessionCaptureCallbackProxy.this.callback.onCaptureProgressed(SCameraCaptureSessionImpl21.this, originalRequest, result);
                }
            };
            this.handler.post(runnable);
        }

        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            final SCaptureRequest originalRequest = findOriginalRequest(request);
            // All partial results for the frame are removed and passed into the total result; for
            // example, two partials for frame 7 followed by completion give a result carrying both
            // and leave no entry for 7.
            final STotalCaptureResult extendedTotalResult = new STotalCaptureResult(result, removeResults(result.getFrameNumber()), originalRequest);
            Runnable runnable = new Runnable() {
                public void run() {
                    SessionCaptureCallbackProxy.this.callback.onCaptureCompleted(SCameraCaptureSessionImpl21.this, originalRequest, extendedTotalResult);
                }
            };
            this.handler.post(runnable);
        }

        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            final SCaptureRequest originalRequest = findOriginalRequest(request);
            // Drops any buffered partials for the failed frame; they are not reported again.
            removeResults(failure.getFrameNumber());
            final SCaptureFailure extendedFailure = new SCaptureFailure(failure, originalRequest);
            Runnable runnable = new Runnable() {
                public void run() {
                    SessionCaptureCallbackProxy.this.callback.onCaptureFailed(SCameraCaptureSessionImpl21.this, originalRequest, extendedFailure);
                }
            };
            this.handler.post(runnable);
        }

        /**
         * Sequence events carry no request, so they are forwarded without a lookup.
         */
        public void onCaptureSequenceCompleted(CameraCaptureSession session, final int sequenceId, final long frameNumber) {
            Runnable runnable = new Runnable() {
                public void run() {
                    SessionCaptureCallbackProxy.this.callback.onCaptureSequenceCompleted(SCameraCaptureSessionImpl21.this, sequenceId, frameNumber);
                }
            };
            this.handler.post(runnable);
        }

        public void onCaptureSequenceAborted(CameraCaptureSession session, final int sequenceId) {
            Runnable runnable = new Runnable() {
                public void run() {
                    SessionCaptureCallbackProxy.this.callback.onCaptureSequenceAborted(SCameraCaptureSessionImpl21.this, sequenceId);
                }
            };
            this.handler.post(runnable);
        }
    }

    /**
     * Returns the given handler, else one bound to the calling thread's looper; a thread without a
     * looper, such as a plain worker thread, gets an IllegalArgumentException.
     */
    static Handler ensureHandler(Handler handler) {
        Handler there;
        if (handler != null) {
            return handler;
        }
        Looper looper = Looper.myLooper();
        if (looper != null) {
            there = new Handler(looper);
        } else {
            throw new IllegalArgumentException("No handler given, and current thread has no looper!");
        }
        return there;
    }

    /**
     * A handler is needed only to deliver callbacks: with a null callback the given handler, even
     * null, is returned unchanged.
     */
    static <T> Handler selectHandler(Handler handler, T callback) {
        if (callback != null) {
            return ensureHandler(handler);
        }
        return handler;
    }

    protected void checkNotClosed() {
        if (this.closed.get()) {
            throw new IllegalStateException("Session has been closed; further changes are illegal.");
        }
    }

    /**
     * Throws after the closed check, so a closed session reports IllegalStateException rather than
     * UnsupportedOperationException.
     */
    @Override // com.samsung.android.sdk.camera.SCameraCaptureSession
    public void prepare(Surface surface) throws CameraAccessException {
        checkNotClosed();
        throw new UnsupportedOperationException("Pre-allocation all buffers for an output Surface is not supported in this device");
    }

    /**
     * The reprocessing and input-surface calls on the platform session need API 23, so this level
     * reports false here and a null input surface below.
     */
    @Override // com.samsung.android.sdk.camera.SCameraCaptureSession
    public boolean isReprocessable() {
        checkNotClosed();
        return false;
    }

    @Override // com.samsung.android.sdk.camera.SCameraCaptureSession
    public Surface getInputSurface() {
        checkNotClosed();
        return null;
    }
}
