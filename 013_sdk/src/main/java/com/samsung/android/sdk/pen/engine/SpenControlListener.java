/*
 * Callbacks a canvas raises across an object control's life; each one passes the objects the
 * control covers.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenObjectBase;

import java.util.ArrayList;

/**
 * Hears the life of an object control: created (false cancels it), closed, objects changed,
 * moved, rotated, and a context menu item selected.
 */
public interface SpenControlListener {
    /**
     * Besides the objects, this receives a rect list, the context menu item list and a style list,
     * all as mutable ArrayLists, plus the press type and an int-coordinate point.
     */
    boolean onCreated(ArrayList<SpenObjectBase> objectList, ArrayList<Rect> relativeRectList,
            ArrayList<SpenContextMenuItemInfo> menu, ArrayList<Integer> styleList, int pressType, PointF point);

    boolean onClosed(ArrayList<SpenObjectBase> objectList);

    void onObjectChanged(ArrayList<SpenObjectBase> objectList);

    void onRectChanged(RectF rect, SpenObjectBase object);

    void onRotationChanged(float angle, SpenObjectBase object);

    boolean onMenuSelected(ArrayList<SpenObjectBase> objectList, int itemId);
}
