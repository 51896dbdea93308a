/*
 * Declares the API of a depth-of-field processor. A list of images goes in through
 * requestMultiProcess, and the merged Image or an error code comes back through the EventCallback
 * registered with its Handler.
 */
package com.samsung.android.sdk.camera.processor;

import android.content.Context;
import android.media.Image;
import android.os.Handler;
import android.util.Size;

import java.util.List;

/**
 * Depth of field: combines a focus-bracketed burst into one image with a blurred background.
 */
public abstract class SCameraDepthOfFieldProcessor extends SCameraProcessor {

    protected SCameraDepthOfFieldProcessor(Context context, Size[] supportedSizes) {
        super(context, supportedSizes);
    }

    public abstract void requestMultiProcess(List<Image> data);

    public abstract void setEventCallback(EventCallback callback, Handler handler);

    /**
     * Subclassed by the caller to receive the merged image with its info code, or an error code.
     */
    public static abstract class EventCallback {
        /**
         * infoCode tells how the result was made (0 when the depth effect was applied).
         */
        public abstract void onProcessCompleted(Image result, int infoCode);

        public abstract void onError(int code);
    }
}
