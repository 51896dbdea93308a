package stubs.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.TotalCaptureResultBuilder;

/**
 * Stand-in for the camera device behind a capture session (the camera HAL, absent here), in place
 * of Robolectric's session shadow. Each request of a burst is in flight until the callback
 * handler runs it: it then starts and completes with a result that reports its start time, the
 * request's control modes, focus locked and exposure converged, and the burst's sequence
 * completes. Each JPEG or YUV_420_888 ImageReader the request targets gets a frame of the
 * reader's size (through ShadowFrameImageReader): a JPEG at the request's JPEG quality (default
 * 95), or the Y, U and V planes; a SurfaceTexture target (a preview) gets the frame at its
 * default buffer size. The sensor's picture stands as a plain mid-grey. abortCaptures() flushes
 * the requests still in flight: they fail with REASON_FLUSHED and the sequence is aborted.
 * A repeating burst is captured once.
 */
@Implements(CameraCaptureSessionImpl.class)
public class ShadowCaptureSession {
    @RealObject
    private CameraCaptureSessionImpl session;
    private final List<boolean[]> inFlight = new ArrayList<>();
    private int sequenceId = 0;
    private long frameNumber = 0;

    @Implementation
    protected int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        final int sequence = ++sequenceId;
        // With no callback, the frames are written at once on the calling thread, before
        // captureBurst returns, where the platform delivers them to their readers later.
        if (callback == null) {
            for (CaptureRequest request : requests) {
                writeFrames(request);
            }
            return sequence;
        }
        final boolean[] flushed = new boolean[1];
        inFlight.add(flushed);
        for (final CaptureRequest request : requests) {
            final long frame = ++frameNumber;
            // Unlike the platform session, which runs callbacks on the current thread's looper
            // when the handler is null, a null handler with a non-null callback throws a
            // NullPointerException here.
            handler.post(() -> {
                if (flushed[0]) {
                    callback.onCaptureFailed(session, request, failure(request, frame, sequence));
                    return;
                }
                callback.onCaptureStarted(session, request, frame * 33_000_000L, frame);
                writeFrames(request);
                callback.onCaptureCompleted(session, request, result(request, sequence, frame * 33_000_000L));
            });
        }
        handler.post(() -> {
            inFlight.remove(flushed);
            if (flushed[0]) {
                callback.onCaptureSequenceAborted(session, sequence);
            } else {
                callback.onCaptureSequenceCompleted(session, sequence, frameNumber);
            }
        });
        return sequence;
    }

    @Implementation
    protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        return captureBurst(Collections.singletonList(request), callback, handler);
    }

    @Implementation
    protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        return captureBurst(Collections.singletonList(request), callback, handler);
    }

    @Implementation
    protected void close() {
        // onClosed is called at once on the calling thread, and again on each further call; the
        // platform calls it through the session's callback handler, and closing a second time
        // there has no effect.
        CameraCaptureSession.StateCallback stateCallback = ReflectionHelpers.getField(session, "mStateCallback");
        stateCallback.onClosed(session);
    }

    @Implementation
    protected int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        return captureBurst(requests, callback, handler);
    }

    @Implementation
    protected void stopRepeating() {
    }

    @Implementation
    protected void abortCaptures() {
        for (boolean[] flushed : inFlight) {
            flushed[0] = true;
        }
    }

    private static void writeFrames(CaptureRequest request) {
        for (Surface target : request.getTargets()) {
            ImageReader reader = ShadowFrameImageReader.readerOf(target);
            if (reader != null && reader.getImageFormat() == ImageFormat.JPEG) {
                Byte quality = request.get(CaptureRequest.JPEG_QUALITY);
                ShadowFrameImageReader.write(reader, jpeg(reader.getWidth(), reader.getHeight(), quality == null ? 95 : quality));
            } else if (reader != null && reader.getImageFormat() == ImageFormat.YUV_420_888) {
                ShadowFrameImageReader.write(reader, yuv(reader.getWidth(), reader.getHeight()));
            } else if (reader == null) {
                SurfaceTexture texture = ((ShadowSurface) Shadow.extract(target)).getSurfaceTexture();
                if (texture != null) {
                    Size size = ShadowNativeUtil.ShadowSizedSurfaceTexture.sizeOf(texture);
                    ShadowNativeUtil.ShadowSizedSurfaceTexture.write(texture, grey(size.getWidth(), size.getHeight()));
                }
            }
        }
    }

    /** The sensor's picture as ARGB pixels. */
    private static int[] grey(int width, int height) {
        int[] argb = new int[width * height];
        java.util.Arrays.fill(argb, 0xff808080);
        return argb;
    }

    private static byte[] jpeg(int width, int height, int quality) {
        return ShadowSCameraImageInterface.jpeg(width, height, grey(width, height), quality);
    }

    /** The same picture as YUV 4:2:0 planes (Y, U, V). */
    private static byte[][] yuv(int width, int height) {
        byte[][] planes = {new byte[width * height], new byte[((width + 1) / 2) * ((height + 1) / 2)], null};
        planes[2] = planes[1].clone();
        java.util.Arrays.fill(planes[0], (byte) 128);
        java.util.Arrays.fill(planes[1], (byte) 128);
        java.util.Arrays.fill(planes[2], (byte) 128);
        return planes;
    }

    private static TotalCaptureResult result(CaptureRequest request, int sequence, long timestamp) {
        TotalCaptureResultBuilder builder = TotalCaptureResultBuilder.newBuilder().setSequenceId(sequence)
                .set(CaptureResult.SENSOR_TIMESTAMP, timestamp)
                .set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED)
                .set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED);
        Integer afMode = request.get(CaptureRequest.CONTROL_AF_MODE);
        Integer aeMode = request.get(CaptureRequest.CONTROL_AE_MODE);
        Integer mode = request.get(CaptureRequest.CONTROL_MODE);
        if (afMode != null) {
            builder.set(CaptureResult.CONTROL_AF_MODE, afMode);
        }
        if (aeMode != null) {
            builder.set(CaptureResult.CONTROL_AE_MODE, aeMode);
        }
        if (mode != null) {
            builder.set(CaptureResult.CONTROL_MODE, mode);
        }
        return builder.build();
    }

    private static CaptureFailure failure(CaptureRequest request, long frame, int sequence) {
        return new CaptureFailure(request, CaptureFailure.REASON_FLUSHED, false, sequence, frame, null);
    }
}
