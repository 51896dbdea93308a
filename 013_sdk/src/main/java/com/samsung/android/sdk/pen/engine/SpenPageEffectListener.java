/*
 * A callback with no arguments, so it carries no detail of the finished effect.
 */
package com.samsung.android.sdk.pen.engine;

/**
 * Hears the end of a page effect.
 */
public interface SpenPageEffectListener {
    void onFinish();
}
