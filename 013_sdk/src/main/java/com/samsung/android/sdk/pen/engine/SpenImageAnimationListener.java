/*
 * One no-argument callback, fired when an image animation completes.
 */
package com.samsung.android.sdk.pen.engine;

/**
 * Hears the end of an image animation.
 */
public interface SpenImageAnimationListener {
    void onCompleleImageAnimation();
}
