/*
 * Thin wrapper: every public method passes its arguments to the one plugin object unchanged and
 * returns the plugin's result, adding no state or checks.
 */
package com.samsung.android.sdk.pen.pen;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;

/**
 * A pen created by SpenPenManager: draws with the loaded pen plugin.
 */
public class SpenPen {
    /**
     * Package-visible and final, so SpenPenManager.destroyPen can unload this exact instance.
     */
    final SpenPenInterface mPlugin;

    /**
     * Package-private, so pens are made only inside this package, as SpenPenManager.createPen
     * does.
     */
    SpenPen(SpenPenInterface plugin) {
        mPlugin = plugin;
    }

    public void draw(MotionEvent event, RectF dirtyRect) {
        mPlugin.draw(event, dirtyRect);
    }

    public void setBitmap(Bitmap bitmap) {
        mPlugin.setBitmap(bitmap);
    }

    public void setReferenceBitmap(Bitmap bitmap) {
        mPlugin.setReferenceBitmap(bitmap);
    }

    public void setSize(float size) {
        mPlugin.setSize(size);
    }

    public float getSize() {
        return mPlugin.getSize();
    }

    public void setColor(int color) {
        mPlugin.setColor(color);
    }

    public void setCurveEnabled(boolean curve) {
        mPlugin.setCurveEnabled(curve);
    }

    public void setAdvancedSetting(String advancedSetting) {
        mPlugin.setAdvancedSetting(advancedSetting);
    }

    public boolean getPenAttribute(int attribute) {
        return mPlugin.getPenAttribute(attribute);
    }
}
