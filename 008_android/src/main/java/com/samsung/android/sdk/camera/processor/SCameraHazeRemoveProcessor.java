/*
 * Declares the API of a haze removal processor with two paths. On the stream path, frames written
 * to getInputSurface are processed into the surface given to setOutputSurface, and
 * startStreamProcessing and stopStreamProcessing control the stream. On the still path,
 * requestProcess takes one Image and the result or an error code arrives through the
 * EventCallback.
 */
package com.samsung.android.sdk.camera.processor;

import android.content.Context;
import android.media.Image;
import android.view.Surface;
import android.os.Handler;
import android.util.Size;

/**
 * Haze removal for a preview stream (input surface to output surface) and for stills.
 */
public abstract class SCameraHazeRemoveProcessor extends SCameraProcessor {

    protected SCameraHazeRemoveProcessor(Context context, Size[] supportedSizes) {
        super(context, supportedSizes);
    }

    public abstract Surface getInputSurface();

    public abstract void setOutputSurface(Surface surface);

    public abstract void startStreamProcessing();

    public abstract void stopStreamProcessing();

    public abstract void requestProcess(Image data);

    public abstract void setEventCallback(EventCallback callback, Handler handler);

    public static abstract class EventCallback {
        public abstract void onProcessCompleted(Image result);

        public abstract void onError(int code);
    }
}
