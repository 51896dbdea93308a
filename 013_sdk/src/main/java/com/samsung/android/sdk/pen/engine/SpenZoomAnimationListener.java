/*
 * Single callback with no arguments; implementers get no zoom values here.
 */
package com.samsung.android.sdk.pen.engine;

/**
 * Hears the end of a zoom animation.
 */
public interface SpenZoomAnimationListener {
    void onCompleleZoomAnimation();
}
