/*
 * Declares the API of a GIF processor: Bitmap frames go in through requestMultiProcess, and the
 * encoded result comes back as a byte array through the EventCallback. GIF_FRAME_DURATION is
 * declared here, so reflection over this class finds it alongside the keys inherited from
 * SCameraProcessor.
 */
package com.samsung.android.sdk.camera.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Size;

import java.util.List;

/**
 * Makes an animated GIF from a list of ARGB_8888 frames of STILL_SIZE.
 */
public abstract class SCameraGifProcessor extends SCameraProcessor {
    /**
     * Duration of each frame in milliseconds.
     */
    public static final SCameraProcessorParameter.Key<Integer> GIF_FRAME_DURATION = new SCameraProcessorParameter.Key<>("gif-frame-duration", int.class);

    protected SCameraGifProcessor(Context context, Size[] supportedSizes) {
        super(context, supportedSizes);
    }

    public abstract void requestMultiProcess(List<Bitmap> data);

    public abstract void setEventCallback(EventCallback callback, Handler handler);

    public static abstract class EventCallback {
        /**
         * The result arrives as raw bytes rather than an Image, unlike the other processors'
         * callbacks.
         */
        public abstract void onProcessCompleted(byte[] result);

        public abstract void onError(int code);
    }
}
