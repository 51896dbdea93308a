/*
 * A single custom-drawing callback; the pan, ratio and frame values let it map page coordinates
 * onto the canvas.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Draws on a canvas before or after the page, with the canvas's pan offset, zoom ratio, frame
 * start and the updated rectangle.
 */
public interface SpenDrawListener {
    void onDraw(Canvas canvas, float deltaX, float deltaY, float ratio, float frameStartX, float frameStartY,
            RectF updateRect);
}
