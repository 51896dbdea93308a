/*
 * Called with the holder handle and a bitmap of its view, to become the holder's next frame.
 */
package com.samsung.android.sdk.composer.composer;

import android.graphics.Bitmap;

/**
 * Receives the snapshot of a floating holder's view, to be drawn into its holder.
 */
public interface SpenFloatingHolderListener {
    void onRequestSetNextFrame(long holder, Bitmap frame);
}
