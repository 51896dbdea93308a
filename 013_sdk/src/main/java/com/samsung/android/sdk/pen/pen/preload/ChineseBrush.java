/*
 * Java side of a native calligraphy-style pen plugin. The constructor creates a native brush
 * object and keeps its handle, and most SpenPenInterface calls pass that handle to a matching JNI
 * function through a private Native_ wrapper. On a 32-bit OS, as reported by Spen.osType(), the
 * wrappers narrow the handle to int and call the int overload; otherwise they use the long
 * overload. draw and redrawPen need a bitmap from setBitmap first, and they return silently when
 * it is missing or recycled. A false result from a native setter or drawing call becomes an
 * unchecked exception built from SpenError.getError().
 */
package com.samsung.android.sdk.pen.pen.preload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;
import com.samsung.android.sdk.pen.util.SpenError;

import java.util.ArrayList;

public class ChineseBrush implements SpenPenInterface {
    /**
     * Handle of the native brush, filled once by Native_init and passed as the first argument of
     * every native call; it is also exposed through getNativeHandle.
     */
    public final long nativeChineseBrush;
    /**
     * Target bitmap shared by setBitmap, draw, redrawPen and onUnload; while it is null, drawing
     * calls do nothing.
     */
    private Bitmap mBitmap;
    /**
     * Chooses between the int and long overloads of each native function; it must be set before
     * Native_init runs, because Native_init reads it.
     */
    private boolean mIs64 = false;

    public ChineseBrush() {
        // Any osType value other than 32 counts as 64-bit. This line must stay ahead of the next
        // one so the right init function is picked.
        this.mIs64 = Spen.osType() != 32;
        this.nativeChineseBrush = Native_init();
    }

    /**
     * Frees the native brush when the object is garbage collected; super.finalize runs in the
     * finally block even if the native call throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (mIs64) {
                native_finalize(this.nativeChineseBrush);
            } else {
                // On a 32-bit OS the handle came from native_init as an int, so this narrowing
                // cast gives back the same value.
                native_finalize((int) this.nativeChineseBrush);
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Runs native construction on the handle made in the constructor; nothing here checks the
     * returned boolean or throws.
     */
    public void construct() {
        Native_construct(this.nativeChineseBrush);
    }

    /**
     * The Context argument is not passed on; only the handle reaches the native load.
     */
    public void onLoad(Context context) {
        Native_onLoad(this.nativeChineseBrush);
    }

    /**
     * No private key hint is provided; callers get null.
     */
    public String getPrivateKeyHint() {
        return null;
    }

    /**
     * Returns true for any key, null included, so the pen never stays locked.
     */
    public boolean unlock(String privateKey) {
        return true;
    }

    /**
     * Drops the bitmap reference before the native unload, so later draw or redrawPen calls return
     * early instead of reaching the unloaded native side.
     */
    public void onUnload() {
        this.mBitmap = null;
        Native_onUnload(this.nativeChineseBrush);
    }

    /**
     * Hands the caller's Bundle straight to the native side; the boolean result is not turned into
     * an exception here.
     */
    public void setProperty(Bundle b) {
        Native_setProperty(this.nativeChineseBrush, b);
    }

    /**
     * Passes the caller's Bundle to the native side, which works on that same object; nothing is
     * returned in Java.
     */
    public void getProperty(Bundle b) {
        Native_getProperty(this.nativeChineseBrush, b);
    }

    public long getNativeHandle() {
        return this.nativeChineseBrush;
    }

    /**
     * Draws one motion event onto the bitmap set through setBitmap. A recycled bitmap is also
     * cleared from the field, so later calls stop at the null check.
     */
    public void draw(MotionEvent event, RectF dirtyRect) {
        if (this.mBitmap == null) {
            return;
        }
        if (this.mBitmap.isRecycled()) {
            this.mBitmap = null;
            return;
        }
        // Android rejects setPixel on an immutable or recycled bitmap, so this line runs only
        // after the recycled check and requires a mutable bitmap of at least one pixel. It
        // rewrites the top-left pixel with its own value before the native stroke is drawn.
        this.mBitmap.setPixel(0, 0, this.mBitmap.getPixel(0, 0));
        // Only pointer 0's tool type is passed, so a multi-pointer event is tagged with its first
        // pointer's tool. If the native side reports failure, the last SpenError code and this
        // object's toString() go into the thrown exception.
        if (!Native_draw(this.nativeChineseBrush, event, dirtyRect, event.getToolType(0))) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * Replays a whole stroke held in allEvent. It uses the same null and recycled guards and the
     * same error handling as draw, but calls native_redraw.
     */
    public void redrawPen(MotionEvent allEvent, RectF dirtyRect) {
        if (this.mBitmap == null) {
            return;
        }
        if (this.mBitmap.isRecycled()) {
            this.mBitmap = null;
            return;
        }
        // Does the same top-left pixel rewrite as draw, with the same mutable-bitmap requirement.
        this.mBitmap.setPixel(0, 0, this.mBitmap.getPixel(0, 0));
        if (!Native_redraw(this.nativeChineseBrush, allEvent, dirtyRect, allEvent.getToolType(0))) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * The field is assigned before the null check. Passing null clears the Java reference and
     * skips the native call, so drawing stops until a non-null bitmap is set.
     */
    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
        if (this.mBitmap == null) {
            return;
        }
        // The native side gets the bitmap only when it is non-null; a false result throws after
        // the field has already been updated.
        if (!Native_setBitmap(this.nativeChineseBrush, this.mBitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    /**
     * Ignores the bitmap, so this pen has no reference image.
     */
    public void setReferenceBitmap(Bitmap bitmap) {
    }

    /**
     * Ignores the bitmap, so this pen has no depth map.
     */
    public void setDepthMapBitmap(Bitmap bitmap) {
    }

    /**
     * Sets the stroke size natively and throws if the native side rejects the value.
     */
    public void setSize(float size) {
        if (!Native_setSize(this.nativeChineseBrush, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public float getSize() {
        return Native_getSize(this.nativeChineseBrush);
    }

    /**
     * Lower bound of the size setting, read from the native brush.
     */
    public float getMinSettingValue() {
        return Native_getMinSettingValue(this.nativeChineseBrush);
    }

    /**
     * Upper bound of the size setting, read from the native brush.
     */
    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(this.nativeChineseBrush);
    }

    /**
     * The color int goes to the native side unchanged; a false result throws.
     */
    public void setColor(int color) {
        if (!Native_setColor(this.nativeChineseBrush, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public int getColor() {
        return Native_getColor(this.nativeChineseBrush);
    }

    /**
     * Turns native curve smoothing on or off, throwing on failure.
     */
    public void setCurveEnabled(boolean enabled) {
        if (!Native_setCurveEnabled(this.nativeChineseBrush, enabled)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(this.nativeChineseBrush);
    }

    /**
     * Turns eraser mode on or off natively, throwing on failure.
     */
    public void setEraserEnabled(boolean enabled) {
        if (!Native_setEraserEnabled(this.nativeChineseBrush, enabled)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(this.nativeChineseBrush);
    }

    /**
     * Gives the native brush the screen density in dots per inch on each axis, throwing on
     * failure.
     */
    public void setScreenResolution(int dpiX, int dpiY) {
        if (!Native_setScreenResolution(this.nativeChineseBrush, dpiX, dpiY)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * Passes the setting string through unchanged; a native false result throws.
     */
    public void setAdvancedSetting(String name) {
        if (!Native_setAdvancedSetting(this.nativeChineseBrush, name)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public String getAdvancedSetting() {
        return Native_getAdvancedSetting(this.nativeChineseBrush);
    }

    /**
     * Shows no settings UI; the context, listener and root view are ignored.
     */
    public void showAdvancedSetting(Context context, ChangeListener listener, ViewGroup rootView) {
    }

    /**
     * Does nothing, because showAdvancedSetting never adds a view.
     */
    public void hideAdvancedSetting() {
    }

    /**
     * Computes a stroke's bounds from parallel point, pressure and time arrays plus the given
     * settings. It leaves mBitmap alone and does no drawing.
     */
    public RectF getStrokeRect(PointF[] points, float[] pressures, int[] times, float size, boolean isCurvable, String advancedSetting) {
        return Native_getStrokeRect(this.nativeChineseBrush, points, pressures, times, size, isCurvable, advancedSetting);
    }

    public boolean getPenAttribute(int type) {
        return Native_getPenAttribute(this.nativeChineseBrush, type);
    }

    /**
     * On 32-bit the int from native_init is widened to long, for example -1 becomes
     * 0xFFFFFFFFFFFFFFFFL, and the later (int) casts turn it back into -1.
     */
    private long Native_init() {
        if (this.mIs64) {
            return native_init_64();
        }
        return native_init();
    }

    /**
     * Like every Native_ wrapper below, this picks the long or int overload from mIs64 and passes
     * its other arguments through unchanged.
     */
    private boolean Native_construct(long nativePen) {
        if (this.mIs64) {
            return native_construct(nativePen);
        }
        return native_construct((int) nativePen);
    }

    private void Native_onLoad(long nativePen) {
        if (this.mIs64) {
            native_onLoad(nativePen);
        } else {
            native_onLoad((int) nativePen);
        }
    }

    private void Native_onUnload(long nativePen) {
        if (this.mIs64) {
            native_onUnload(nativePen);
        } else {
            native_onUnload((int) nativePen);
        }
    }

    private boolean Native_setProperty(long nativePen, Bundle b) {
        if (this.mIs64) {
            return native_setProperty(nativePen, b);
        }
        return native_setProperty((int) nativePen, b);
    }

    private boolean Native_getProperty(long nativePen, Bundle b) {
        if (this.mIs64) {
            return native_getProperty(nativePen, b);
        }
        return native_getProperty((int) nativePen, b);
    }

    /**
     * toolType comes from draw as the first pointer's MotionEvent tool type.
     */
    private boolean Native_draw(long nativePen, MotionEvent e, RectF dirtyRect, int s_pen_type) {
        if (this.mIs64) {
            return native_draw(nativePen, e, dirtyRect, s_pen_type);
        }
        return native_draw((int) nativePen, e, dirtyRect, s_pen_type);
    }

    /**
     * Same dispatch as Native_draw, but it goes to native_redraw with the full event.
     */
    private boolean Native_redraw(long nativePen, MotionEvent allEvent, RectF dirtyRect, int s_pen_type) {
        if (this.mIs64) {
            return native_redraw(nativePen, allEvent, dirtyRect, s_pen_type);
        }
        return native_redraw((int) nativePen, allEvent, dirtyRect, s_pen_type);
    }

    /**
     * Called only with a non-null bitmap, because setBitmap returns early on null.
     */
    private boolean Native_setBitmap(long nativePen, Bitmap bitmap) {
        if (this.mIs64) {
            return native_setBitmap(nativePen, bitmap);
        }
        return native_setBitmap((int) nativePen, bitmap);
    }

    private boolean Native_setSize(long nativePen, float size) {
        if (this.mIs64) {
            return native_setSize(nativePen, size);
        }
        return native_setSize((int) nativePen, size);
    }

    /**
     * Returns the native size as is; the Java side keeps no cached copy.
     */
    private float Native_getSize(long nativePen) {
        if (this.mIs64) {
            return native_getSize(nativePen);
        }
        return native_getSize((int) nativePen);
    }

    private float Native_getMinSettingValue(long nativePen) {
        if (this.mIs64) {
            return native_getMinSettingValue(nativePen);
        }
        return native_getMinSettingValue((int) nativePen);
    }

    private float Native_getMaxSettingValue(long nativePen) {
        if (this.mIs64) {
            return native_getMaxSettingValue(nativePen);
        }
        return native_getMaxSettingValue((int) nativePen);
    }

    private boolean Native_setColor(long nativePen, int color) {
        if (this.mIs64) {
            return native_setColor(nativePen, color);
        }
        return native_setColor((int) nativePen, color);
    }

    /**
     * Returns the native color as is, with no Java-side cache.
     */
    private int Native_getColor(long nativePen) {
        if (this.mIs64) {
            return native_getColor(nativePen);
        }
        return native_getColor((int) nativePen);
    }

    private boolean Native_setCurveEnabled(long nativePen, boolean enabled) {
        if (this.mIs64) {
            return native_setCurveEnabled(nativePen, enabled);
        }
        return native_setCurveEnabled((int) nativePen, enabled);
    }

    private boolean Native_isCurveEnabled(long nativePen) {
        if (this.mIs64) {
            return native_isCurveEnabled(nativePen);
        }
        return native_isCurveEnabled((int) nativePen);
    }

    private boolean Native_setEraserEnabled(long nativePen, boolean enabled) {
        if (this.mIs64) {
            return native_setEraserEnabled(nativePen, enabled);
        }
        return native_setEraserEnabled((int) nativePen, enabled);
    }

    private boolean Native_isEraserEnabled(long nativePen) {
        if (this.mIs64) {
            return native_isEraserEnabled(nativePen);
        }
        return native_isEraserEnabled((int) nativePen);
    }

    /**
     * Both DPI values go to the native side in one call.
     */
    private boolean Native_setScreenResolution(long nativePen, int dpiX, int dpiY) {
        if (this.mIs64) {
            return native_setScreenResolution(nativePen, dpiX, dpiY);
        }
        return native_setScreenResolution((int) nativePen, dpiX, dpiY);
    }

    private boolean Native_setAdvancedSetting(long nativePen, String name) {
        if (this.mIs64) {
            return native_setAdvancedSetting(nativePen, name);
        }
        return native_setAdvancedSetting((int) nativePen, name);
    }

    private String Native_getAdvancedSetting(long nativePen) {
        if (this.mIs64) {
            return native_getAdvancedSetting(nativePen);
        }
        return native_getAdvancedSetting((int) nativePen);
    }

    /**
     * All seven stroke arguments are forwarded as is; only the handle's width depends on mIs64.
     */
    private RectF Native_getStrokeRect(long nativePen, PointF[] points, float[] pressures, int[] times, float size, boolean isCurvable, String advancedSetting) {
        if (this.mIs64) {
            return native_getStrokeRect(nativePen, points, pressures, times, size, isCurvable, advancedSetting);
        }
        return native_getStrokeRect((int) nativePen, points, pressures, times, size, isCurvable, advancedSetting);
    }

    /**
     * The meaning of type is defined by the native side; this wrapper only forwards it.
     */
    private boolean Native_getPenAttribute(long nativePen, int type) {
        if (this.mIs64) {
            return native_getPenAttribute(nativePen, type);
        }
        return native_getPenAttribute((int) nativePen, type);
    }

    /**
     * Each native function is static and takes the handle as its first parameter, declared once
     * with int and once with long so that 32-bit and 64-bit handles both fit.
     */
    private static native ArrayList<Object> native_command(int nativePen, int command, ArrayList<Object> args);

    private static native ArrayList<Object> native_command(long nativePen, int command, ArrayList<Object> args);

    private static native boolean native_construct(int nativePen);

    private static native boolean native_construct(long nativePen);

    /**
     * toolType here is the value from MotionEvent.getToolType(0).
     */
    private static native boolean native_draw(int nativePen, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_draw(long nativePen, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_end(int nativePen, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_end(long nativePen, MotionEvent event, RectF dirtyRect, int toolType);

    /**
     * Releases the native brush and is called only from finalize.
     */
    private static native void native_finalize(int nativePen);

    private static native void native_finalize(long nativePen);

    private static native int native_getColor(int nativePen);

    private static native int native_getColor(long nativePen);

    private static native String native_getAdvancedSetting(int nativePen);

    private static native String native_getAdvancedSetting(long nativePen);

    private static native float native_getMaxSettingValue(int nativePen);

    private static native float native_getMaxSettingValue(long nativePen);

    private static native float native_getMinSettingValue(int nativePen);

    private static native float native_getMinSettingValue(long nativePen);

    private static native boolean native_getPenAttribute(int nativePen, int type);

    private static native boolean native_getPenAttribute(long nativePen, int type);

    private static native boolean native_getProperty(int nativePen, Bundle bundle);

    private static native boolean native_getProperty(long nativePen, Bundle bundle);

    private static native float native_getSize(int nativePen);

    private static native float native_getSize(long nativePen);

    /**
     * Returns a new RectF holding the stroke bounds that the native side computed.
     */
    private static native RectF native_getStrokeRect(int nativePen, PointF[] points, float[] pressures, int[] times, float size, boolean isCurvable, String advancedSetting);

    private static native RectF native_getStrokeRect(long nativePen, PointF[] points, float[] pressures, int[] times, float size, boolean isCurvable, String advancedSetting);

    /**
     * 32-bit constructor of the native brush; its int result is widened into nativeChineseBrush.
     */
    private static native int native_init();

    /**
     * 64-bit constructor of the native brush; its result is stored unchanged.
     */
    private static native long native_init_64();

    private static native boolean native_isCurveEnabled(int nativePen);

    private static native boolean native_isCurveEnabled(long nativePen);

    private static native boolean native_isEraserEnabled(int nativePen);

    private static native boolean native_isEraserEnabled(long nativePen);

    private static native boolean native_move(int nativePen, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_move(long nativePen, MotionEvent event, RectF dirtyRect, int toolType);

    private static native void native_onLoad(int nativePen);

    private static native void native_onLoad(long nativePen);

    private static native void native_onUnload(int nativePen);

    private static native void native_onUnload(long nativePen);

    /**
     * Called only from Native_redraw, with the whole-stroke event.
     */
    private static native boolean native_redraw(int nativePen, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_redraw(long nativePen, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_setAdvancedSetting(int nativePen, String name);

    private static native boolean native_setAdvancedSetting(long nativePen, String name);

    /**
     * Called only from Native_setBitmap, which never passes null.
     */
    private static native boolean native_setBitmap(int nativePen, Bitmap bitmap);

    private static native boolean native_setBitmap(long nativePen, Bitmap bitmap);

    private static native boolean native_setColor(int nativePen, int color);

    private static native boolean native_setColor(long nativePen, int color);

    private static native boolean native_setCurveEnabled(int nativePen, boolean enabled);

    private static native boolean native_setCurveEnabled(long nativePen, boolean enabled);

    private static native boolean native_setDepthMapBitmap(int nativePen, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(long nativePen, Bitmap bitmap);

    private static native boolean native_setEraserEnabled(int nativePen, boolean enabled);

    private static native boolean native_setEraserEnabled(long nativePen, boolean enabled);

    private static native boolean native_setProperty(int nativePen, Bundle bundle);

    private static native boolean native_setProperty(long nativePen, Bundle bundle);

    private static native boolean native_setReferenceBitmap(int nativePen, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(long nativePen, Bitmap bitmap);

    private static native boolean native_setScreenResolution(int nativePen, int dpiX, int dpiY);

    private static native boolean native_setScreenResolution(long nativePen, int dpiX, int dpiY);

    /**
     * Returns false when the native side rejects the size, and setSize turns that into an
     * exception.
     */
    private static native boolean native_setSize(int nativePen, float size);

    private static native boolean native_setSize(long nativePen, float size);

    private static native boolean native_start(int nativePen, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_start(long nativePen, MotionEvent event, RectF dirtyRect, int toolType);
}
