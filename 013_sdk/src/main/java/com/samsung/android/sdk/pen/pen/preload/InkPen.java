/*
 * Wraps a native ink-pen object behind SpenPenInterface so a canvas can drive it from Java. The
 * constructor picks 32- or 64-bit native entry points from the OS word size and creates the native
 * object, whose handle every later call passes through a private Native_* helper. The Java side
 * holds only that handle, the word-size flag and the target bitmap. draw and redrawPen do nothing
 * until setBitmap has supplied a non-null bitmap that has not been recycled. Setters turn a false
 * native result into a SpenError exception, getters return the native value unchecked, and
 * finalize releases the native object.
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

/**
 * Every public method forwards to one native pen instance identified by nativeInkPen; no drawing
 * state is computed in Java.
 */
public class InkPen implements SpenPenInterface {
    // Selects the 64-bit native entry points instead of the 32-bit ones
    private boolean mIs64 = false;

    /**
     * Opaque handle returned by the native init call; on the 32-bit path an int handle is widened
     * to long here and narrowed back by each Native_* helper.
     */
    public final long nativeInkPen;
    /**
     * Target of draw and redrawPen; null means no drawing happens, and it is also reset to null
     * once found recycled.
     */
    private Bitmap mBitmap;

    public InkPen() {
        // Must run before Native_init, because Native_init reads mIs64 to choose native_init or
        // native_init_64; left at its false initializer, a 64-bit system would create the pen
        // through the 32-bit entry point.
        mIs64 = (Spen.osType() != 32);
        // The handle is final, so one native object belongs to this instance for its whole life
        // and is freed only in finalize.
        this.nativeInkPen = Native_init();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (mIs64) {
                native_finalize(this.nativeInkPen);
            } else {
                native_finalize((int) this.nativeInkPen);
            }
        } finally {
            // In finally so the superclass finalizer still runs if the native release throws.
            super.finalize();
        }
    }

    /**
     * Runs the native construct step on the handle the constructor created; the native boolean
     * result is not checked here.
     */
    public void construct() {
        Native_construct(this.nativeInkPen);
    }

    /**
     * The context argument is not passed on; only the handle reaches native code.
     */
    public void onLoad(Context context) {
        Native_onLoad(this.nativeInkPen);
    }

    /**
     * No key hint is offered, and unlock below returns true for any key, null included.
     */
    public String getPrivateKeyHint() {
        return null;
    }

    public boolean unlock(String key) {
        return true;
    }

    public void onUnload() {
        // Cleared before the native unload so that any later draw or redrawPen returns early
        // instead of touching a bitmap.
        mBitmap = null;
        Native_onUnload(this.nativeInkPen);
    }

    /**
     * The caller's Bundle is handed straight to native code in both setProperty and getProperty;
     * neither checks the native boolean result.
     */
    public void setProperty(Bundle propertyMap) {
        Native_setProperty(this.nativeInkPen, propertyMap);
    }

    public void getProperty(Bundle propertyMap) {
        Native_getProperty(this.nativeInkPen, propertyMap);
    }

    /**
     * Exposes the raw handle; on the 32-bit path this is the int handle widened to long.
     */
    public long getNativeHandle() {
        return this.nativeInkPen;
    }

    /**
     * Renders one motion event into the bitmap set by setBitmap, with the tool type of pointer
     * index 0 telling native code whether it is a finger, stylus, eraser and so on.
     */
    public void draw(MotionEvent event, RectF rect) {
        // With no bitmap there is nowhere to draw, so the event is dropped silently rather than
        // reported.
        if (mBitmap == null) {
            return;
        }

        // A recycled bitmap cannot be written, so the reference is dropped; every later call then
        // takes the null branch above until setBitmap is called again.
        if (this.mBitmap.isRecycled()) {
            this.mBitmap = null;
            return;
        }

        // Rewrites the top-left pixel with its own value before every native draw.
        // Bitmap.setPixel throws on an immutable bitmap, so the bitmap given to setBitmap must be
        // mutable.
        this.mBitmap.setPixel(0, 0, this.mBitmap.getPixel(0, 0));

        // A false native result is raised through SpenError with the last native error code and
        // this pen's toString as the message.
        if (!Native_draw(this.nativeInkPen, event, rect, event.getToolType(0))) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * Same guards and error handling as draw, but passes allEvent to the native redraw entry point
     * instead of the single-event draw.
     */
    public void redrawPen(MotionEvent allEvent, RectF rect) {
        if (mBitmap == null) {
            return;
        }

        if (this.mBitmap.isRecycled()) {
            this.mBitmap = null;
            return;
        }

        // Same per-call pixel rewrite as in draw, so the bitmap must be mutable here as well.
        this.mBitmap.setPixel(0, 0, this.mBitmap.getPixel(0, 0));

        if (!Native_redraw(this.nativeInkPen, allEvent, rect, allEvent.getToolType(0))) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * Stores the bitmap before the null check, so passing null clears the Java reference and makes
     * draw and redrawPen return early, with no native call.
     */
    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;

        if (this.mBitmap == null) {
            return;
        }

        // Only a non-null bitmap reaches native code; a false result becomes a SpenError
        // exception.
        if (!Native_setBitmap(this.nativeInkPen, bitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * Returns the stored reference, which may be null after onUnload, a null setBitmap, or after
     * draw found it recycled.
     */
    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    public void setReferenceBitmap(Bitmap bitmap) {

    }

    public void setDepthMapBitmap(Bitmap bitmap) {

    }

    /**
     * Native code decides whether the size is accepted; a rejected value surfaces as a SpenError
     * exception rather than a return code.
     */
    public void setSize(float size) {
        if (!Native_setSize(this.nativeInkPen, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * Read back from the native object on every call rather than from a Java copy, so it reflects
     * what native code actually kept.
     */
    public float getSize() {
        return Native_getSize(this.nativeInkPen);
    }

    /**
     * The bounds come from native code; this class does not clamp setSize against them.
     */
    public float getMinSettingValue() {
        return Native_getMinSettingValue(this.nativeInkPen);
    }

    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(this.nativeInkPen);
    }

    /**
     * The int is passed through unchanged; its channel layout is whatever native code expects.
     */
    public void setColor(int color) {
        if (!Native_setColor(this.nativeInkPen, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public int getColor() {
        return Native_getColor(this.nativeInkPen);
    }

    /**
     * Same pattern as setSize: native rejection becomes a SpenError exception, and the getter
     * below asks native code again.
     */
    public void setCurveEnabled(boolean curve) {
        if (!Native_setCurveEnabled(this.nativeInkPen, curve)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(this.nativeInkPen);
    }

    /**
     * Eraser mode is a native flag; Java keeps no copy, so isEraserEnabled reads it back from
     * native code.
     */
    public void setEraserEnabled(boolean eraser) {
        if (!Native_setEraserEnabled(this.nativeInkPen, eraser)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(this.nativeInkPen);
    }

    /**
     * Width and height go through as given; native code alone validates them.
     */
    public void setScreenResolution(int width, int height) {
        if (!Native_setScreenResolution(this.nativeInkPen, width, height)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * The setting string is opaque to Java and handed through as is; a false result becomes a
     * SpenError exception.
     */
    public void setAdvancedSetting(String advancedSetting) {
        if (!Native_setAdvancedSetting(this.nativeInkPen, advancedSetting)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public String getAdvancedSetting() {
        return Native_getAdvancedSetting(this.nativeInkPen);
    }

    public void showAdvancedSetting(Context context, SpenPenInterface.ChangeListener listener, ViewGroup viewGroup) {

    }

    public void hideAdvancedSetting() {

    }

    /**
     * Computes a stroke's bounds purely in native code from the given arrays and settings, without
     * using the bitmap; the returned RectF comes straight from native code.
     */
    public RectF getStrokeRect(PointF[] points, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advanced) {
        return Native_getStrokeRect(this.nativeInkPen, points, pressures, timestamps, size, isCurvable, advanced);
    }

    /**
     * Asks native code whether this pen has the given attribute; the attribute numbers are defined
     * outside this class.
     */
    public boolean getPenAttribute(int attribute) {
        return Native_getPenAttribute(this.nativeInkPen, attribute);
    }

    /**
     * 32-bit entry points take the handle as int; native_init returns an int that Native_init
     * widens to long.
     */
    private static native int native_init();
    private static native void native_finalize(int nativePen);
    private static native boolean native_construct(int nativePen);
    private static native void native_onLoad(int nativePen);
    private static native void native_onUnload(int nativePen);
    private static native boolean native_setProperty(int nativePen, Bundle propertyMap);
    private static native boolean native_getProperty(int nativePen, Bundle propertyMap);
    private static native boolean native_draw(int nativePen, MotionEvent event, RectF rect, int toolType);
    private static native boolean native_start(int nativePen, MotionEvent event, RectF rect, int toolType);
    private static native boolean native_move(int nativePen, MotionEvent event, RectF rect, int toolType);
    private static native boolean native_end(int nativePen, MotionEvent event, RectF rect, int toolType);
    private static native boolean native_redraw(int nativePen, MotionEvent event, RectF rect, int toolType);
    private static native boolean native_setBitmap(int nativePen, Bitmap bitmap);
    private static native boolean native_setReferenceBitmap(int nativePen, Bitmap bitmap);
    private static native boolean native_setDepthMapBitmap(int nativePen, Bitmap bitmap);
    private static native boolean native_setSize(int nativePen, float size);
    private static native float native_getSize(int nativePen);
    private static native float native_getMinSettingValue(int nativePen);
    private static native float native_getMaxSettingValue(int nativePen);
    private static native boolean native_setColor(int nativePen, int color);
    private static native int native_getColor(int nativePen);
    private static native boolean native_setCurveEnabled(int nativePen, boolean curve);
    private static native boolean native_isCurveEnabled(int nativePen);
    private static native boolean native_setEraserEnabled(int nativePen, boolean eraser);
    private static native boolean native_isEraserEnabled(int nativePen);
    private static native boolean native_setScreenResolution(int nativePen, int width, int height);
    private static native boolean native_setAdvancedSetting(int nativePen, String advancedSetting);
    private static native String native_getAdvancedSetting(int nativePen);
    private static native RectF native_getStrokeRect(int nativePen, PointF[] points, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advanced);
    private static native boolean native_getPenAttribute(int nativePen, int attribute);
    private static native ArrayList<Object> native_command(int nativePen, int commandType, ArrayList<Object> commandArgs);

    /**
     * Has its own name because it takes no arguments like native_init, so the two cannot be
     * overloads that differ only in return type; every other 64-bit entry point overloads its
     * 32-bit twin by the long handle.
     */
    private static native long native_init_64();
    private static native void native_finalize(long nativePen);
    private static native boolean native_construct(long nativePen);
    private static native void native_onLoad(long nativePen);
    private static native void native_onUnload(long nativePen);
    private static native boolean native_setProperty(long nativePen, Bundle propertyMap);
    private static native boolean native_getProperty(long nativePen, Bundle propertyMap);
    private static native boolean native_draw(long nativePen, MotionEvent event, RectF rect, int toolType);
    private static native boolean native_start(long nativePen, MotionEvent event, RectF rect, int toolType);
    private static native boolean native_move(long nativePen, MotionEvent event, RectF rect, int toolType);
    private static native boolean native_end(long nativePen, MotionEvent event, RectF rect, int toolType);
    private static native boolean native_redraw(long nativePen, MotionEvent event, RectF rect, int toolType);
    private static native boolean native_setBitmap(long nativePen, Bitmap bitmap);
    private static native boolean native_setReferenceBitmap(long nativePen, Bitmap bitmap);
    private static native boolean native_setDepthMapBitmap(long nativePen, Bitmap bitmap);
    private static native boolean native_setSize(long nativePen, float size);
    private static native float native_getSize(long nativePen);
    private static native float native_getMinSettingValue(long nativePen);
    private static native float native_getMaxSettingValue(long nativePen);
    private static native boolean native_setColor(long nativePen, int color);
    private static native int native_getColor(long nativePen);
    private static native boolean native_setCurveEnabled(long nativePen, boolean curve);
    private static native boolean native_isCurveEnabled(long nativePen);
    private static native boolean native_setEraserEnabled(long nativePen, boolean eraser);
    private static native boolean native_isEraserEnabled(long nativePen);
    private static native boolean native_setScreenResolution(long nativePen, int width, int height);
    private static native boolean native_setAdvancedSetting(long nativePen, String advancedSetting);
    private static native String native_getAdvancedSetting(long nativePen);
    private static native RectF native_getStrokeRect(long nativePen, PointF[] points, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advanced);
    private static native boolean native_getPenAttribute(long nativePen, int attribute);
    private static native ArrayList<Object> native_command(long nativePen, int commandType, ArrayList<Object> commandArgs);
    /**
     * Runs from the constructor, so mIs64 must already be set; the 32-bit int result is widened,
     * for example -16 becomes the long -16.
     */
    private long Native_init() {
        if (mIs64) {
            return native_init_64();
        } else {
            return native_init();
        }
    }
    /**
     * Every Native_* helper follows this shape: pass the long handle straight to the 64-bit
     * overload, or narrow it to int for the 32-bit one.
     */
    private boolean Native_construct(long nativePen) {
        if (mIs64) {
            return native_construct(nativePen);
        } else {
            // Narrowing reverses the widening in Native_init: a handle created as int -16 is
            // stored as long -16 and cast back to int -16, so no bits are lost on the 32-bit path.
            return native_construct((int) nativePen);
        }
    }
    private void Native_onLoad(long nativePen) {
        if (mIs64) {
            native_onLoad(nativePen);
        } else {
            native_onLoad((int) nativePen);
        }
    }
    private void Native_onUnload(long nativePen) {
        if (mIs64) {
            native_onUnload(nativePen);
        } else {
            native_onUnload((int) nativePen);
        }
    }
    private boolean Native_setProperty(long nativePen, Bundle propertyMap) {
        if (mIs64) {
            return native_setProperty(nativePen, propertyMap);
        } else {
            return native_setProperty((int) nativePen, propertyMap);
        }
    }
    private boolean Native_getProperty(long nativePen, Bundle propertyMap) {
        if (mIs64) {
            return native_getProperty(nativePen, propertyMap);
        } else {
            return native_getProperty((int) nativePen, propertyMap);
        }
    }
    /**
     * Shared by draw only; redrawPen goes through Native_redraw below.
     */
    private boolean Native_draw(long nativePen, MotionEvent event, RectF rect, int toolType) {
        if (mIs64) {
            return native_draw(nativePen, event, rect, toolType);
        } else {
            return native_draw((int) nativePen, event, rect, toolType);
        }
    }

    private boolean Native_redraw(long nativePen, MotionEvent event, RectF rect, int toolType) {
        if (mIs64) {
            return native_redraw(nativePen, event, rect, toolType);
        } else {
            return native_redraw((int) nativePen, event, rect, toolType);
        }
    }

    /**
     * Called only with a non-null bitmap, because setBitmap returns before reaching it when given
     * null.
     */
    private boolean Native_setBitmap(long nativePen, Bitmap bitmap) {
        if (mIs64) {
            return native_setBitmap(nativePen, bitmap);
        } else {
            return native_setBitmap((int) nativePen, bitmap);
        }
    }

    private boolean Native_setSize(long nativePen, float size) {
        if (mIs64) {
            return native_setSize(nativePen, size);
        } else {
            return native_setSize((int) nativePen, size);
        }
    }

    private float Native_getSize(long nativePen) {
        if (mIs64) {
            return native_getSize(nativePen);
        } else {
            return native_getSize((int) nativePen);
        }
    }

    private float Native_getMinSettingValue(long nativePen) {
        if (mIs64) {
            return native_getMinSettingValue(nativePen);
        } else {
            return native_getMinSettingValue((int) nativePen);
        }
    }

    private float Native_getMaxSettingValue(long nativePen) {
        if (mIs64) {
            return native_getMaxSettingValue(nativePen);
        } else {
            return native_getMaxSettingValue((int) nativePen);
        }
    }

    private boolean Native_setColor(long nativePen, int color) {
        if (mIs64) {
            return native_setColor(nativePen, color);
        } else {
            return native_setColor((int) nativePen, color);
        }
    }

    private int Native_getColor(long nativePen) {
        if (mIs64) {
            return native_getColor(nativePen);
        } else {
            return native_getColor((int) nativePen);
        }
    }

    private boolean Native_setCurveEnabled(long nativePen, boolean curve) {
        if (mIs64) {
            return native_setCurveEnabled(nativePen, curve);
        } else {
            return native_setCurveEnabled((int) nativePen, curve);
        }
    }

    private boolean Native_isCurveEnabled(long nativePen) {
        if (mIs64) {
            return native_isCurveEnabled(nativePen);
        } else {
            return native_isCurveEnabled((int) nativePen);
        }
    }

    private boolean Native_setEraserEnabled(long nativePen, boolean eraser) {
        if (mIs64) {
            return native_setEraserEnabled(nativePen, eraser);
        } else {
            return native_setEraserEnabled((int) nativePen, eraser);
        }
    }

    private boolean Native_isEraserEnabled(long nativePen) {
        if (mIs64) {
            return native_isEraserEnabled(nativePen);
        } else {
            return native_isEraserEnabled((int) nativePen);
        }
    }

    private boolean Native_setScreenResolution(long nativePen, int width, int height) {
        if (mIs64) {
            return native_setScreenResolution(nativePen, width, height);
        } else {
            return native_setScreenResolution((int) nativePen, width, height);
        }
    }

    private boolean Native_setAdvancedSetting(long nativePen, String advancedSetting) {
        if (mIs64) {
            return native_setAdvancedSetting(nativePen, advancedSetting);
        } else {
            return native_setAdvancedSetting((int) nativePen, advancedSetting);
        }
    }

    private String Native_getAdvancedSetting(long nativePen) {
        if (mIs64) {
            return native_getAdvancedSetting(nativePen);
        } else {
            return native_getAdvancedSetting((int) nativePen);
        }
    }

    /**
     * The arrays and the advanced string are passed by reference to native code unchanged on both
     * word sizes.
     */
    private RectF Native_getStrokeRect(long nativePen, PointF[] points, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advanced) {
        if (mIs64) {
            return native_getStrokeRect(nativePen, points, pressures, timestamps, size, isCurvable, advanced);
        } else {
            return native_getStrokeRect((int) nativePen, points, pressures, timestamps, size, isCurvable, advanced);
        }
    }

    /**
     * Same word-size dispatch as the helpers above; it is the last of the helpers behind the
     * public methods.
     */
    private boolean Native_getPenAttribute(long nativePen, int attribute) {
        if (mIs64) {
            return native_getPenAttribute(nativePen, attribute);
        } else {
            return native_getPenAttribute((int) nativePen, attribute);
        }
    }

}
