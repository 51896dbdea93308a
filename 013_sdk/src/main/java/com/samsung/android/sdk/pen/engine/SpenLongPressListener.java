/*
 * A single-method callback; the implementer gets the MotionEvent of the press and returns nothing.
 */
package com.samsung.android.sdk.pen.engine;

import android.view.MotionEvent;

/**
 * Hears a long press on a canvas.
 */
public interface SpenLongPressListener {
    void onLongPressed(MotionEvent event);
}
