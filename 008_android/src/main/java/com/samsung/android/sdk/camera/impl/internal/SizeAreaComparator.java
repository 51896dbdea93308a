/*
 * Sorts camera sizes smallest area first and breaks ties by width. For example, 1080x1920 comes
 * before 1920x1080, since both cover 2,073,600 pixels.
 */
package com.samsung.android.sdk.camera.impl.internal;

import android.util.Size;

import java.util.Comparator;

/**
 * Orders sizes by area, then by width.
 */
public class SizeAreaComparator implements Comparator<Size> {
    @Override
    public int compare(Size size, Size size2) {
        // Widening to long before multiplying keeps large products from overflowing int.
        long area = (long) size.getWidth() * size.getHeight();
        long area2 = (long) size2.getWidth() * size2.getHeight();
        if (area == area2) {
            return Integer.compare(size.getWidth(), size2.getWidth());
        }
        return Long.compare(area, area2);
    }
}
