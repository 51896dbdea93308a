/*
 * A custom icon is a bitmap of the drawable at its intrinsic size, at least 1x1, with the hot spot
 * clamped into it. The wrapper remembers that icon and its view, so removeHoveringSpenCustomIcon
 * clears the view's icon only while it is still that one.
 */
package com.samsung.android.spen.libwrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.PointerIcon;
import android.view.View;

import com.samsung.android.spen.libwrapper.utils.PlatformException;

/**
 * Stand-in for the device platform's pen hover icon API, on Android's pointer icons: a custom
 * icon is the drawable with its hot spot, the other types are system icons.
 */
public class PointerIconWrapper {
    public static final int HOVERING_SPENICON_CUSTOM = 0;
    public static final int HOVERING_SPENICON_DEFAULT = 1;
    public static final int HOVERING_SPENICON_CURSOR = 2;
    public static final int HOVERING_SPENICON_MORE = 3;

    private View mCustomIconView = null;
    private PointerIcon mCustomIcon = null;

    private PointerIconWrapper() {
    }

    public static PointerIconWrapper create(Context context) throws PlatformException {
        return new PointerIconWrapper();
    }

    public void setHoveringSpenIcon(View view, Drawable drawable, Point hotSpot) throws PlatformException {
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        float x = hotSpot == null ? 0 : Math.min(hotSpot.x, width - 1);
        float y = hotSpot == null ? 0 : Math.min(hotSpot.y, height - 1);
        mCustomIcon = PointerIcon.create(bitmap, Math.max(0, x), Math.max(0, y));
        mCustomIconView = view;
        view.setPointerIcon(mCustomIcon);
    }

    public void setHoveringSpenIcon(Context context, View view, int iconType) throws PlatformException {
        int type;
        switch (iconType) {
            case HOVERING_SPENICON_CURSOR:
                type = PointerIcon.TYPE_TEXT;
                break;
            case HOVERING_SPENICON_MORE:
                type = PointerIcon.TYPE_CONTEXT_MENU;
                break;
            case HOVERING_SPENICON_DEFAULT:
                type = PointerIcon.TYPE_ARROW;
                break;
            default:
                throw new PlatformException("unknown icon type " + iconType);
        }
        view.setPointerIcon(PointerIcon.getSystemIcon(context, type));
    }

    public void removeHoveringSpenCustomIcon() throws PlatformException {
        if (mCustomIconView != null && mCustomIconView.getPointerIcon() == mCustomIcon) {
            mCustomIconView.setPointerIcon(null);
        }
        mCustomIconView = null;
        mCustomIcon = null;
    }
}
