package com.samsung.android.spr.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the device platform's vector image drawable (Spr): this device has plain Android
 * drawables only, which it hands back.
 */
public class SprDrawable {
    private SprDrawable() {
    }

    public static Drawable createFromResourceStream(Resources resources, int id) {
        return resources.getDrawable(id, null);
    }
}
