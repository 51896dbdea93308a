/*
 * Implementations get one callback per pick, carrying the colour and integer coordinates.
 */
package com.samsung.android.sdk.pen.engine;

/**
 * Hears the colour picked from a canvas at a point.
 */
public interface SpenColorPickerListener {
    void onChanged(int color, int x, int y);
}
