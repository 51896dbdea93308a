/*
 * Resolves SDK strings by name through resources that the constructor picks once: those of the
 * installed pen SDK package, or the caller's own when that package is missing. The typeface and
 * font path helpers use none of that state, and getTyface is static.
 */
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.samsung.android.sdk.pen.Spen;

import java.io.File;

/**
 * Strings of the pen SDK's resources by name, and the typefaces of the panels.
 */
public class SPenUtilText {
    private Resources mSdkResources;
    private String mSdkPackageName;

    public SPenUtilText(Context context) {
        try {
            mSdkResources = context.getPackageManager().getResourcesForApplication(Spen.getSpenPackageName());
            mSdkPackageName = Spen.getSpenPackageName();
        } catch (PackageManager.NameNotFoundException e) {
            mSdkResources = context.getResources();
            mSdkPackageName = context.getPackageName();
        }
    }

    /**
     * The SDK string of that name, e.g. "pen_string_selected".
     */
    public String setString(String name) {
        // An unknown name gives id 0, and getString(0) throws Resources.NotFoundException.
        return mSdkResources.getString(mSdkResources.getIdentifier(name, "string", mSdkPackageName));
    }

    /**
     * The typeface of a font file, or the default typeface when the file is not there.
     */
    public static Typeface getTyface(String path) {
        if (path != null && new File(path).exists()) {
            // Each call builds a new typeface from the file; nothing is cached.
            return Typeface.createFromFile(path);
        }
        return Typeface.DEFAULT;
    }

    /**
     * Path of the font that the user chose for the system UI (the "flip font"; type 1 is the
     * font of the whole UI), or "default" for the system's own font. Android without the device's
     * font chooser always has its own font.
     */
    public String getFontPathFlipFont(Context context, int type) {
        // Returns "default" whatever the context and type.
        return "default";
    }
}
