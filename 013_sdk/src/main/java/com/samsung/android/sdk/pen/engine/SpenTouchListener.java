/*
 * Single callback receiving both the touched View and its MotionEvent together.
 */
package com.samsung.android.sdk.pen.engine;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hears touch events on a canvas; true consumes the event.
 */
public interface SpenTouchListener {
    boolean onTouch(View view, MotionEvent event);
}
