/*
 * Declares the API of a panorama processor: frames reach it through getInputSurface, and start,
 * stop and cancel control the capture. Everything it reports arrives on the EventCallback. Besides
 * the final Image, the callback receives direction and position changes, warnings for fast
 * movement and for the frame limit, stitching progress, and a live preview Bitmap.
 */
package com.samsung.android.sdk.camera.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.Image;
import android.view.Surface;
import android.os.Handler;
import android.util.Size;

/**
 * Panorama: stitches the preview frames between start() and stop() into one image.
 */
public abstract class SCameraPanoramaProcessor extends SCameraProcessor {

    protected SCameraPanoramaProcessor(Context context, Size[] supportedSizes) {
        super(context, supportedSizes);
    }

    public abstract Surface getInputSurface();

    public abstract void start();

    public abstract void stop();

    public abstract void cancel();

    public abstract void setEventCallback(EventCallback callback, Handler handler);

    public static abstract class EventCallback {
        public abstract void onProcessCompleted(Image result);

        public abstract void onDirectionChanged(int direction);

        public abstract void onRectChanged(int x, int y);

        public abstract void onMovingTooFast();

        public abstract void onMaxFramesCaptured();

        public abstract void onStitchingProgressed(int progress);

        public abstract void onLivePreviewDataStitched(Bitmap data);

        public abstract void onError(int code);
    }
}
