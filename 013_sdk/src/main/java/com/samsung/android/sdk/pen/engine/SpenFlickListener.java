/*
 * One callback per flick, with the direction passed as an int.
 */
package com.samsung.android.sdk.pen.engine;

/**
 * Hears a flick on a canvas; true consumes it.
 */
public interface SpenFlickListener {
    boolean onFlick(int direction);
}
