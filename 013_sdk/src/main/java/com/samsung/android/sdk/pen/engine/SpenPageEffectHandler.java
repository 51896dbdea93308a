/*
 * Declares only the nested callback that SpenPageEffectManager calls: two draw requests into
 * canvases it supplies, then redraw requests and a completion call.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Canvas;

/**
 * What a page effect asks of its canvas: to draw the new page (onUpdateCanvasLayer), to draw the
 * shown page for the screenshot (onUpdateCanvasLayer2), to redraw the view, and that it finished.
 */
class SpenPageEffectHandler {
    interface Listener {
        void onUpdateCanvasLayer(Canvas canvas);

        void onUpdateCanvasLayer2(Canvas canvas);

        void onUpdate();

        void onFinish();
    }
}
