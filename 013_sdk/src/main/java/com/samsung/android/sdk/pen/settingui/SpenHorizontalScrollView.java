/*
 * A horizontal scroll view that, on API 26 and later, changes how its left and right edge glows
 * draw whenever over-scroll mode is set to anything but never. It reads the parent's private glow
 * fields by reflection. On each glow found, it gives the private paint a SRC_OVER transfer mode
 * and sets the private mIsDeviceDefault flag to true. Any reflection failure is logged at debug
 * level and swallowed, so the view still works with the stock glow.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EdgeEffect;
import android.widget.HorizontalScrollView;

import java.lang.reflect.Field;

class SpenHorizontalScrollView extends HorizontalScrollView {
    private static final String TAG = "SpenHorizontalScrollView";
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;

    public SpenHorizontalScrollView(Context context) {
        super(context);
    }

    public SpenHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpenHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpenHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setOverScrollMode(int mode) {
        super.setOverScrollMode(mode);
        // Mode 2 disables over-scroll, so there is no glow to restyle.
        if (SDK_VERSION >= 26 && mode != 2) { // OVER_SCROLL_NEVER = 2
            setEffect("mEdgeGlowLeft");
            setEffect("mEdgeGlowRight");
        }
    }

    /**
     * Returns true only when the named glow exists and both private fields were changed.
     */
    private boolean setEffect(String name) {
        EdgeEffect effect = getEdgeEffect(name);
        if (effect != null) {
            return applySamsungEffect(effect);
        }
        return false;
    }

    private EdgeEffect getEdgeEffect(String name) {
        Class<?> cl = null;
        try {
            cl = Class.forName("android.widget.HorizontalScrollView");
            Field nameField = cl.getDeclaredField(name);

            nameField.setAccessible(true);
            // Reads the field from this instance. A glow the parent has not created yet comes back
            // null, and setEffect then skips it.
            Object value = nameField.get(this);

            return (EdgeEffect) value;
        } catch (ClassNotFoundException | NoSuchFieldException
                | IllegalAccessException | IllegalArgumentException e) {
            Log.d(TAG, "Can't getEdgeEffect() name:" + name);
            return null;
        }
    }

    private boolean applySamsungEffect(EdgeEffect effect) {
        Class<?> cl = null;
        try {
            cl = Class.forName("android.widget.EdgeEffect");
            Field nameField = cl.getDeclaredField("mPaint");

            nameField.setAccessible(true);
            Object value = nameField.get(effect);

            ((Paint) value).setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            // If this field is missing, the paint has already been changed, yet the method still
            // reports false.
            Field device = cl.getDeclaredField("mIsDeviceDefault");
            device.setAccessible(true);
            device.setBoolean(effect, true);

            Log.d(TAG, "SUCCESS applyEffect()");
            return true;
        } catch (ClassNotFoundException | NoSuchFieldException
                | IllegalAccessException | IllegalArgumentException e) {
            Log.d(TAG, "FAILURE applyEffect()");
            return false;
        }
    }
}
