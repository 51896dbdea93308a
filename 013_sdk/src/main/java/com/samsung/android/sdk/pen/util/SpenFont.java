/*
 * Keeps display names and fonts in two static parallel lists, where an index means the same entry
 * in both. Each construction refills both lists from the caller's map. Lookups go from index to
 * font, from font to display name, and from font to Typeface.
 */
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * The fonts offered by the text panel: the caller's map from display name to font (a font file
 * path or a family name), in display name order. The font is what SpenSettingTextInfo.font holds.
 */
public class SpenFont {
    /**
     * Static and shared by every instance, so a new SpenFont replaces the list for all callers.
     * getFontList hands out this same list object.
     */
    private static final ArrayList<String> sNames = new ArrayList<String>();
    private static final ArrayList<String> sFonts = new ArrayList<String>();

    public SpenFont(Context context, HashMap<String, String> fontName) {
        sNames.clear();
        sFonts.clear();
        if (fontName != null) {
            // The TreeMap orders entries by display name in natural String order, so uppercase
            // names sort before lowercase ones. A null map leaves both lists empty.
            for (java.util.Map.Entry<String, String> entry : new TreeMap<String, String>(fontName).entrySet()) {
                sNames.add(entry.getKey());
                sFonts.add(entry.getValue());
            }
        }
    }

    /**
     * The display names.
     */
    public static List<String> getFontList() {
        return sNames;
    }

    /**
     * The font of the display name at index, or null outside the list.
     */
    public static String getFontName(int index) {
        return (index >= 0 && index < sFonts.size()) ? sFonts.get(index) : null;
    }

    /**
     * The display name of a font, or the font itself when it is not in the list.
     */
    public static String getFontName(String font) {
        // With duplicate fonts, the first display name wins.
        int index = sFonts.indexOf(font);
        return index >= 0 ? sNames.get(index) : font;
    }

    public static Typeface getTypeFace(int index) {
        return getTypeFace(getFontName(index));
    }

    public static Typeface getTypeFace(String font) {
        if (font == null) {
            return Typeface.DEFAULT;
        }
        // A font that names an existing file is loaded from that file; anything else is taken as a
        // family name.
        if (new File(font).exists()) {
            return Typeface.createFromFile(font);
        }
        return Typeface.create(font, Typeface.NORMAL);
    }
}
