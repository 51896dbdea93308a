package com.samsung.android.sdk.camera.impl.internal;

/**
 * Stand-in for the processor image of the vendor's system jar scamera_sdk_util.jar (part of the
 * device firmware, absent here), which SDKUtil loads by name on vendor devices: an Image over a
 * processor's buffer, built as the SDK's embedded one, (code, {data, format, width, height,
 * isJpegBuffer, releaseHeapMethod}).
 */
public class ProcessorImageImpl extends ProcessorImageEmbed {
    public ProcessorImageImpl(int code, Object[] args) {
        super(code, args);
    }
}
