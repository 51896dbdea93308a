/*
 * Declares the API of an HDR processor: requestMultiProcess takes the whole exposure burst as one
 * list. The merged Image, or an error code, is delivered to the EventCallback set with
 * setEventCallback and its Handler.
 */
package com.samsung.android.sdk.camera.processor;

import android.content.Context;
import android.media.Image;
import android.os.Handler;
import android.util.Size;

import java.util.List;

/**
 * High dynamic range: merges a burst of differently exposed stills into one image.
 */
public abstract class SCameraHdrProcessor extends SCameraProcessor {

    protected SCameraHdrProcessor(Context context, Size[] supportedSizes) {
        super(context, supportedSizes);
    }

    public abstract void requestMultiProcess(List<Image> data);

    public abstract void setEventCallback(EventCallback callback, Handler handler);

    public static abstract class EventCallback {
        public abstract void onProcessCompleted(Image result);

        public abstract void onError(int code);
    }
}
