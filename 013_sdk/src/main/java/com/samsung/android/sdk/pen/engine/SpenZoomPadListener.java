/*
 * Single callback without arguments; it carries no reason for stopping.
 */
package com.samsung.android.sdk.pen.engine;

/**
 * Hears the zoom pad stopping.
 */
public interface SpenZoomPadListener {
    void onStop();
}
