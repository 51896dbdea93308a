/*
 * Mutable value holder with public fields and no checks; rect stays null until set.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.RectF;

/**
 * A highlight drawn over the page: the page rect, the border size and the colour.
 */
public class SpenHighlightInfo {
    public RectF rect;
    public float size;
    public int color;
}
