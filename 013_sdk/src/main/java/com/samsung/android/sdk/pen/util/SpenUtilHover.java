/*
 * Every call is a no-op. setPopupPosOffset has an empty body, so any view and offset, null
 * included, change nothing.
 */
package com.samsung.android.sdk.pen.util;

import android.view.View;

/**
 * Positions the hover popup of a view (the label that the device shows while the pen hovers
 * over it).
 */
public class SpenUtilHover {
    private SpenUtilHover() {
    }

    /**
     * Moves the popup of the view by the offset from its default place. Android without the
     * device's hover popups shows none, so there is nothing to move.
     */
    public static void setPopupPosOffset(View view, int x, int y) {
    }
}
