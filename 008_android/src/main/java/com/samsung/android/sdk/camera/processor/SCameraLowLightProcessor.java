/*
 * Declares the API of a low-light processor: the burst is passed as one list to
 * requestMultiProcess. The merged Image, or an error code, is delivered to the EventCallback set
 * with setEventCallback and its Handler.
 */
package com.samsung.android.sdk.camera.processor;

import android.content.Context;
import android.media.Image;
import android.os.Handler;
import android.util.Size;

import java.util.List;

/**
 * Low light: merges a burst of stills into one less noisy image.
 */
public abstract class SCameraLowLightProcessor extends SCameraProcessor {

    protected SCameraLowLightProcessor(Context context, Size[] supportedSizes) {
        super(context, supportedSizes);
    }

    public abstract void requestMultiProcess(List<Image> data);

    public abstract void setEventCallback(EventCallback callback, Handler handler);

    public static abstract class EventCallback {
        public abstract void onProcessCompleted(Image result);

        public abstract void onError(int code);
    }
}
