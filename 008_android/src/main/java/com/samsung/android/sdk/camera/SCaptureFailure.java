/*
 * Pairs a platform capture failure with an SDK request supplied by the creator; every other getter
 * reads the platform failure.
 */
package com.samsung.android.sdk.camera;

import android.hardware.camera2.CaptureFailure;

/**
 * A wrapper of {@code android.hardware.camera2.CaptureFailure}, carrying the SDK request that
 * failed.
 *
 * @deprecated Use the class {@code android.hardware.camera2.CaptureFailure} instead.
 */
@Deprecated
public class SCaptureFailure {
    /**
     * Equal to the platform reasons, so a getReason() result compares directly against either
     * constant.
     */
    public static final int REASON_ERROR = CaptureFailure.REASON_ERROR;
    public static final int REASON_FLUSHED = CaptureFailure.REASON_FLUSHED;

    private final CaptureFailure failure;
    private final SCaptureRequest request;

    /**
     * getRequest returns exactly the request given here; it is not derived from the platform
     * failure.
     */
    SCaptureFailure(CaptureFailure failure, SCaptureRequest request) {
        this.failure = failure;
        this.request = request;
    }

    public SCaptureRequest getRequest() {
        return request;
    }

    public long getFrameNumber() {
        return failure.getFrameNumber();
    }

    public int getReason() {
        return failure.getReason();
    }

    public boolean wasImageCaptured() {
        return failure.wasImageCaptured();
    }

    public int getSequenceId() {
        return failure.getSequenceId();
    }
}
