/*
 * Public mutable fields describe one menu entry. An item starts enabled, not a crop item, and with
 * all four drawables null until they are assigned.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.drawable.Drawable;

/**
 * One item of an object control's context menu: its id, label, icons and backgrounds, and whether
 * it can be chosen.
 */
public class SpenContextMenuItemInfo {
    public int id;
    public String name;
    public boolean enable = true;
    public boolean isCropItem = false;
    public Drawable drawableNormalItem;
    public Drawable drawableDisableItem;
    public Drawable drawableBackgroundNormal;
    public Drawable drawableBackgroundPressed;

    public SpenContextMenuItemInfo() {
    }

    /**
     * Sets only id, name and enable; the drawables stay null.
     */
    public SpenContextMenuItemInfo(int id, String name, boolean enable) {
        this.id = id;
        this.name = name;
        this.enable = enable;
    }
}
