/*
 * Small stateless helpers for colours, display units, reverse map lookup and file extensions.
 */
package com.lannenex.mati_kyc_sdk.utils;

import android.content.Context;
import android.graphics.Color;

import java.util.Map;

public class Util {

    /**
     * True when the colour is dark enough to need light text on it (perceived brightness below
     * half). A string that is no colour counts as dark, the default of Configurations.
     */
    public static boolean isColorDark(String pColor) {
        int color;
        try {
            color = Color.parseColor(pColor);
        } catch (IllegalArgumentException pE) {
            return true;
        }
        // Weighted brightness in 0..1: "#00B257" gives (0.587*178 + 0.114*87)/255, about 0.45, so
        // dark; "#FFFFFF" gives 1.0, so light.
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return brightness < 0.5;
    }

    public static int dpToPx(Context pContext, float pDp) {
        // Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25, giving 26.
        return Math.round(pDp * pContext.getResources().getDisplayMetrics().density);
    }

    /**
     * The first key mapped to the value, or null when there is none (or the map is null).
     */
    public static <K, V> K getKey(Map<K, V> pMap, V pValue) {
        if (pMap == null) {
            return null;
        }
        // Linear scan in the map's iteration order; a null value matches an entry whose value is
        // null.
        for (Map.Entry<K, V> entry : pMap.entrySet()) {
            if (entry.getValue() == null ? pValue == null : entry.getValue().equals(pValue)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * The text after the file name's last dot, e.g. "mp4" for "/a/b/video.mp4"; "" without one.
     */
    public static String getExtension(String pPath) {
        // Only the last path segment is searched, so "/a.b/file" gives "" rather than "b/file".
        String name = pPath.substring(pPath.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
