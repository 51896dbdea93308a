/*
 * Called for each GIF frame, with the handle of the image holder it belongs to.
 */
package com.samsung.android.sdk.composer.composer;

import android.graphics.Bitmap;

/**
 * Receives each new frame of a GIF shown in an image holder.
 */
public interface SpenGifManagerListener {
    void onRequestSetNextFrameInImageHolder(long holder, Bitmap frame);
}
