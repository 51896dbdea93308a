package com.samsung.android.sdk.camera;

import android.hardware.camera2.CameraAccessException;
import android.os.Handler;

import java.util.List;

/**
 * SCameraCaptureSession is a wrapper class for {@link android.hardware.camera2.CameraCaptureSession}.
 */
public abstract class SCameraCaptureSession implements AutoCloseable {

    /**
     * This callback is called when new camera capture session state changed.
     */
    public static abstract class StateCallback {

        /**
         * This method is called when the camera device has finished configuring itself, and
         * the session can start processing capture requests
         *
         * @param session the session returned by {@link SCameraDevice#createCaptureSession}
         */
        public abstract void onConfigured(SCameraCaptureSession session);

        /**
         * This method is called if the session cannot be configured as requested.
         *
         * @param session the session returned by {@link SCameraDevice#createCaptureSession}
         */
        public abstract void onConfigureFailed(SCameraCaptureSession session);

        /**
         * This method is called once the session is ready to be used.
         *
         * @param session the session returned by {@link SCameraDevice#createCaptureSession}
         */
        public void onReady(SCameraCaptureSession session) {
            /* Default: do nothing */
        }

        /**
         * This method is called whenever the current session starts
         * to actively process a new request.
         *
         * @param session the session returned by {@link SCameraDevice#createCaptureSession}
         */
        public void onActive(SCameraCaptureSession session) {
            /* Default: do nothing */
        }

        /**
         * This method is called when the session is closed.
         *
         * @param session the session returned by {@link SCameraDevice#createCaptureSession}
         */
        public void onClosed(SCameraCaptureSession session) {
            /* Default: do nothing */
        }
    }

    /**
     * This class can listen to the status of each request as it progresses
     *
     * It can be used to monitor the progress of a request, such as inspect partial
     * results, or tracking the time between each part of request processing.
     */
    public static abstract class CaptureCallback {

        /**
         * This constant is used to indicate that no images were captured for
         * the request.
         *
         * @see #onCaptureSequenceAborted
         */
        protected static final int NO_FRAMES_CAPTURED = -1;

        /**
         * This method is called when the camera device has started capturing
         * the output image for the request, at the beginning of image exposure, or
         * when the camera device has started processing an input image for a reprocess
         * request.
         *
         * @param session the session returned by {@link SCameraDevice#createCaptureSession}
         * @param request the request for the image being captured
         * @param timestamp The time at which image exposure began, in nanoseconds
         * @param frameNumber the frame number for this particular result.
         */
        public void onCaptureStarted(SCameraCaptureSession session,
                                     SCaptureRequest request,
                                     long timestamp,
                                     long frameNumber) {
            /* Default : do nothing */
        }

        /**
         * This method is called when some results from an image capture are
         * available.
         *
         * @param session the session returned by {@link SCameraDevice#createCaptureSession}
         * @param request the request that was given to the CameraSession
         * @param partialResult The estimated capture result
         */
        public void onCaptureProgressed(SCameraCaptureSession session,
                                        SCaptureRequest request,
                                        SCaptureResult partialResult) {
            /* Default : do nothing */
        }

        /**
         * This method is called when an image capture has fully completed and all the
         * result metadata is available.
         *
         * @param session the session returned by {@link SCameraDevice#createCaptureSession}
         * @param request the request that was given to the CameraSession
         * @param result The total result with all previously partial results
         */
        public void onCaptureCompleted(SCameraCaptureSession session,
                                       SCaptureRequest request,
                                       STotalCaptureResult result) {
            /* Default: do nothing */
        }

        /**
         * This method is called instead of {@link #onCaptureCompleted} when the
         * camera device failed to produce a {@link android.hardware.camera2.CaptureResult} for the
         * request.
         *
         * @param session the session returned by {@link SCameraDevice#createCaptureSession}
         * @param request the request that was given to the CameraSession
         * @param failure the output failures for this capture
         */
        public void onCaptureFailed(SCameraCaptureSession session,
                                    SCaptureRequest request,
                                    SCaptureFailure failure) {
            /* Default : do nothing */
        }

        /**
         * This method is called independently of the others in CaptureCallback,
         * when a capture sequence finishes and all {@link android.hardware.camera2.CaptureResult}
         * or {@link android.hardware.camera2.CaptureFailure} for it have been returned to the application.
         *
         * @param session the session returned by {@link SCameraDevice#createCaptureSession}
         * @param sequenceId A sequence ID returned by the {@link SCameraCaptureSession#capture} family of
         *                   methods
         * @param frameNumber The last frame number (returned by {@link SCaptureResult#getFrameNumber}
         * or {@link SCaptureFailure#getFrameNumber}) in the capture sequence.
         */
        public void onCaptureSequenceCompleted(SCameraCaptureSession session,
                                               int sequenceId,
                                               long frameNumber) {
            /* Default : do nothing */
        }

        /**
         * This method is called independently of the others in CaptureCallback,
         * when a capture sequence aborts before any {@link android.hardware.camera2.CaptureResult}
         * or {@link android.hardware.camera2.CaptureFailure} for it have been returned.
         *
         * @param session the session returned by {@link SCameraDevice#createCaptureSession}
         * @param sequenceId A sequence ID returned by the {@link SCameraCaptureSession#capture}
         */
        public void onCaptureSequenceAborted(SCameraCaptureSession session,
                                             int sequenceId) {
            /* Default: do nothing */
        }
    }

    /**
     * Get the camera device that this session is created for
     *
     * @return the camera device
     */
    public abstract SCameraDevice getDevice();

    /**
     * Submit a capture request to be processed by the camera device.
     *
     * @param request the SCaptureRequest object
     * @param listener the CaptureCallback that will receive progress callback of image capturing.
     * @param handler the handler to be used for posting callback. Default main thread looper will be used if
     *                handler is null.
     * @return a sequence ID for this request while will be included in the
     *         CameraCaptureSession callbacks for this request.
     * @throws CameraAccessException if something goes wrong.
     */
    public abstract int capture(SCaptureRequest request,
                                CaptureCallback listener,
                                Handler handler) throws CameraAccessException;

    /**
     * Submit a list of capture requests to be processed by the camera device.
     *
     * @param requests the list of SCaptureRequest object
     * @param listener the CaptureCallback that will receive progress callback of image capturing.
     * @param handler the handler to be used for posting callback. Default main thread looper will be used if
     *                handler is null.
     * @return a sequence ID for this request while will be included in the
     *         CameraCaptureSession callbacks for this request.
     * @throws CameraAccessException if something goes wrong.
     */
    public abstract int captureBurst(List<SCaptureRequest> requests,
                                     CaptureCallback listener,
                                     Handler handler) throws CameraAccessException;

    /**
     * Request endlessly repeating capture of a particular capture request.
     *
     * @param request the SCaptureRequest object
     * @param listener the CaptureCallback that will receive progress callback of image capturing.
     * @param handler the handler to be used for posting callback. Default main thread looper will be used if
     *                handler is null.
     * @return a sequence ID for this request while will be included in the
     *         CameraCaptureSession callbacks for this request.
     * @throws CameraAccessException if something goes wrong.
     */
    public abstract int setRepeatingRequest(SCaptureRequest request,
                                            CaptureCallback listener,
                                            Handler handler) throws CameraAccessException;

    /**
     * Request endlessly repeating capture of a list of capture request.
     *
     * @param requests the list of SCaptureRequest object
     * @param listener the CaptureCallback that will receive progress callback of image capturing.
     * @param handler the handler to be used for posting callback. Default main thread looper will be used if
     *                handler is null.
     * @return a sequence ID for this request while will be included in the
     *         CameraCaptureSession callbacks for this request.
     * @throws CameraAccessException if something goes wrong.
     */
    public abstract int setRepeatingBurst(List<SCaptureRequest> requests,
                                          CaptureCallback listener,
                                          Handler handler) throws CameraAccessException;

    /**
     * Cancel any ongoing repeating capture set by {@link #setRepeatingRequest}. Has no effect on requests submitted through other methods.
     *
     * Preview and recording requests by default are configured to repeat unless a different request
     * is submitted through {@link #capture}, {@link #captureBurst} or {@link #setRepeatingBurst}.
     *
     * This call may return in half at anytime. The request that is actually interrupted is not determined.
     * To make sure all repeating requests are canceled, call {@link #abortCaptures()} if any repeating request is called lately.
     *
     * @throws CameraAccessException if something goes wrong.
     */
    public abstract void stopRepeating() throws CameraAccessException;

    /**
     * Discard all captures currently pending and in-progress as fast as possible.
     *
     * Behavior of already-captured results that are currently in-flight is undefined.
     *
     * This call may be very slow to return. All pending requests will be discarded and any unfinished image capturing will be finished.
     *
     * @throws CameraAccessException if something goes wrong.
     */
    public abstract void abortCaptures() throws CameraAccessException;

    /**
     * Close this capture session and its resources immediately.
     */
    @Override
    public abstract void close();

    /**
     * Constructor to prevent constructing out of this package
     */
    protected SCameraCaptureSession() {}
}
