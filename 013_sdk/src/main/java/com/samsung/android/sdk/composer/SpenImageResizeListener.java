/*
 * Two calls bracket one resize gesture: start before it, finish after it.
 */
package com.samsung.android.sdk.composer;

/**
 * Told when the user starts and finishes resizing an image.
 */
public interface SpenImageResizeListener {
    void start();

    void finish();
}
