/*
 * Single callback carrying both pan deltas and the ratio in one call.
 */
package com.samsung.android.sdk.pen.engine;

/**
 * Hears the pan offset and zoom ratio of a canvas after they change.
 */
public interface SpenZoomListener {
    void onZoom(float deltaX, float deltaY, float ratio);
}
