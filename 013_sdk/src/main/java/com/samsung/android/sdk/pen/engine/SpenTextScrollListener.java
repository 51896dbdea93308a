package com.samsung.android.sdk.pen.engine;

import android.graphics.Point;
import android.graphics.RectF;

/**
 * Inner Listener that needs to be implemented for TextBox. 
 */
public interface SpenTextScrollListener {
    /**
     * Update cursor view. SpenTextBox detects cursor area. But user needs to update physical
     * position. So scrollGap is need to ScrollView implemented by user cannot calculate cursor position.
     * It related with Scroll position.
     * 
     * @param rectF
     *            The cursor area for updating.
     */
    public void onUpdateCursorRect(RectF rectF);

    /**
     * Request the scroll information for updating cursor.<br>
     * Cursor view's scrollGap needs to update about the scroll position.
     * It related with Scroll position.
     *
     * @param point
     *            The point(x,y) for the current scroll.
     */
    public void onRequestScrollInfo(final Point point);
}
