/*
 * One callback that receives the view and the raw hover MotionEvent from a canvas.
 */
package com.samsung.android.sdk.pen.engine;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hears hover events on a canvas; true consumes the event.
 */
public interface SpenHoverListener {
    boolean onHover(View view, MotionEvent event);
}
