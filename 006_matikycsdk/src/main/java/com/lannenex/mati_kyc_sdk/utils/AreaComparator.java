/*
 * Compares sizes by pixel count; multiplying as long keeps products such as 65536x65536 from
 * overflowing int.
 */
package com.lannenex.mati_kyc_sdk.utils;

import android.util.Size;

import java.util.Comparator;

/**
 * Orders sizes by area (width times height).
 */
public class AreaComparator implements Comparator<Size> {

    @Override
    public int compare(Size pLhs, Size pRhs) {
        return Long.compare((long) pLhs.getWidth() * pLhs.getHeight(), (long) pRhs.getWidth() * pRhs.getHeight());
    }
}
