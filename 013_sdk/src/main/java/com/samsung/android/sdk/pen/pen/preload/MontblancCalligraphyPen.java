/*
 * Adapts a calligraphy pen engine that runs in native code to the SpenPenInterface plugin
 * contract. The constructor allocates a native pen object and keeps its handle. Each public method
 * that reaches native code goes through a private Native_ wrapper, which calls either the
 * int-handle or the long-handle static native overload, depending on whether the OS reported
 * 32-bit. On the Java side only the target bitmap is kept; draw and redrawPen check it before each
 * native call. Setters and drawing calls turn a false native result into an unchecked exception
 * built from SpenError, and the native object is released in finalize.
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

public class MontblancCalligraphyPen implements SpenPenInterface {

    /**
     * Selects the int or long native overloads. It must be set before Native_init runs, because
     * Native_init reads it, and nothing changes it afterwards.
     */
    private boolean mIs64 = false;

    /**
     * Order matters here: mIs64 is computed first, and Native_init then uses it to pick
     * native_init_64 or native_init. If mIs64 were still false at that point, the 32-bit allocator
     * would be chosen.
     */
    public MontblancCalligraphyPen() {
        // Anything other than a 32-bit OS uses the 64-bit native entry points
        mIs64 = (Spen.osType() != 32) ? true : false;
        // The handle is final and assigned only here, so an instance addresses the same native
        // object for its whole lifetime. On a 32-bit OS the int handle is widened to long; for
        // example, -5 stays -5, and casting back with (int) gives -5 again.
        nativeMontblancCalligraphyPen = Native_init();
    }

    /**
     * Releases the native pen when the garbage collector finalizes this object, using the same
     * int/long choice as the wrappers.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (mIs64) {
                native_finalize(nativeMontblancCalligraphyPen);
            } else {
                // The cast drops the upper 32 bits, which on a 32-bit OS hold only the sign
                // extension added when the int handle was widened.
                native_finalize((int) nativeMontblancCalligraphyPen);
            }
        } finally {
            // Running in finally means the superclass finalizer still runs if the native release
            // throws.
            super.finalize();
        }
    }

    /**
     * Forwards to the native construct step; unlike the setters below, it raises no exception
     * whatever the native call returns.
     */
    public void construct() {
        Native_construct(nativeMontblancCalligraphyPen);
    }

    /**
     * The Context argument is not passed on; only the handle reaches native onLoad.
     */
    public void onLoad(Context context) {
        Native_onLoad(nativeMontblancCalligraphyPen);
    }

    public String getPrivateKeyHint() {
        return null;
    }

    public boolean unlock(String api) {
        return true;
    }

    public void onUnload() {
        // Clearing the bitmap before the native unload makes later draw and redrawPen calls return
        // without touching native code until setBitmap supplies a new bitmap.
        mBitmap = null;
        Native_onUnload(nativeMontblancCalligraphyPen);
    }

    /**
     * The caller's Bundle goes to native code unchanged; getProperty below does the same, and
     * neither throws on a false native result.
     */
    public void setProperty(Bundle settings) {
        Native_setProperty(nativeMontblancCalligraphyPen, settings);
    }

    public void getProperty(Bundle settings) {
        Native_getProperty(nativeMontblancCalligraphyPen, settings);
    }

    /**
     * Returns the handle as a long on both OS types; on a 32-bit OS this is the widened int from
     * native_init.
     */
    public long getNativeHandle() {
        return nativeMontblancCalligraphyPen;
    }

    /**
     * Does nothing when no bitmap is set. A recycled bitmap is dropped and the event is skipped
     * without error, so setBitmap must be called again before drawing resumes. Only a false result
     * from native_draw raises an exception.
     */
    public void draw(MotionEvent event, RectF rect) {
        if (mBitmap != null) {
            if(mBitmap.isRecycled()){
                mBitmap = null;
                return;
            }              
            // Rewrites pixel (0,0) unchanged before the native draw. Bitmap.setPixel throws
            // IllegalStateException on an immutable bitmap, so such a bitmap fails here before
            // reaching native code.
            mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
            // The tool type of pointer index 0 is passed as the source argument, so for a
            // multi-pointer event only the first pointer's tool type is reported.
            if (! Native_draw(nativeMontblancCalligraphyPen, event, rect, event.getToolType(0))) {
                // The exception is built from the code returned by SpenError.getError() and this
                // object's toString() text.
                SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
            }
        }
    }

    /**
     * Uses the same guards and error handling as draw, but forwards to native_redraw.
     */
    public void redrawPen(MotionEvent event, RectF rect) {
        if (mBitmap != null) {
            if(mBitmap.isRecycled()){
                mBitmap = null;
                return;
            }            
            // The same pixel rewrite as in draw, with the same exception for an immutable bitmap.
            mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
            if (! Native_redraw(nativeMontblancCalligraphyPen, event, rect, event.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
            }
        }
    }

    /**
     * The field is stored before the null check, so passing null clears it and disables draw and
     * redrawPen without any native call. A non-null bitmap is handed to native code. If that call
     * returns false, the exception is thrown after mBitmap already refers to the new bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (mBitmap == null) return;

        if (! Native_setBitmap(nativeMontblancCalligraphyPen, bitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    /**
     * Returns whatever reference was last stored, which may be null; a recycled bitmap is cleared
     * only when draw or redrawPen next runs.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setReferenceBitmap(Bitmap bitmap) {
    }

    public void setDepthMapBitmap(Bitmap bitmap) {
    }

    /**
     * No range check is done in Java; the native side decides whether the size is accepted, and a
     * false result raises an unchecked exception.
     */
    public void setSize(float size) {
        if (! Native_setSize(nativeMontblancCalligraphyPen, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    /**
     * Like the other getters here, returns the native value directly with no error check.
     */
    public float getSize() {
        return Native_getSize(nativeMontblancCalligraphyPen);
    }

    public float getMinSettingValue() {
        return Native_getMinSettingValue(nativeMontblancCalligraphyPen);
    }

    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(nativeMontblancCalligraphyPen);
    }

    /**
     * The packed int color is passed through unchanged; a false native result throws.
     */
    public void setColor(int color) {
        if (! Native_setColor(nativeMontblancCalligraphyPen, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    public int getColor() {
        return Native_getColor(nativeMontblancCalligraphyPen);
    }

    /**
     * A false native result throws; isCurveEnabled reads the flag back from native code.
     */
    public void setCurveEnabled(boolean enable) {
        if (! Native_setCurveEnabled(nativeMontblancCalligraphyPen, enable)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(nativeMontblancCalligraphyPen);
    }

    /**
     * A false native result throws; isEraserEnabled reads the flag back from native code.
     */
    public void setEraserEnabled(boolean enable) {
        if (! Native_setEraserEnabled(nativeMontblancCalligraphyPen, enable)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(nativeMontblancCalligraphyPen);
    }

    /**
     * Both resolutions go to native code in one call, and a false result throws.
     */
    public void setScreenResolution(int xResolution, int yResolution) {
        if (! Native_setScreenResolution(nativeMontblancCalligraphyPen, xResolution, yResolution)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    /**
     * The setting string is passed through without parsing; getAdvancedSetting returns the string
     * held natively.
     */
    public void setAdvancedSetting(String setting) {
        if (! Native_setAdvancedSetting(nativeMontblancCalligraphyPen, setting)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    public String getAdvancedSetting() {
        return Native_getAdvancedSetting(nativeMontblancCalligraphyPen);
    }

    public void showAdvancedSetting(Context context, ChangeListener listener, ViewGroup container) {
    }

    public void hideAdvancedSetting() {
    }

    /**
     * Computes the bounds in native code. Apart from the handle it uses no Java-side state: the
     * size, curve flag and settings all come from the arguments rather than from this pen's
     * fields.
     */
    public RectF getStrokeRect(PointF[] points, float[] pressures, int[] times, float size,
            boolean curve, String settings) {
        return Native_getStrokeRect(nativeMontblancCalligraphyPen, points, pressures, times, size, curve, settings);
    }

    /**
     * The type code is forwarded as is; its meaning is defined by the native side.
     */
    public boolean getPenAttribute(int type) {
        return Native_getPenAttribute(nativeMontblancCalligraphyPen, type);
    }

    /**
     * The only rendering state held in Java; null makes draw and redrawPen return early.
     */
    private Bitmap mBitmap;
    /**
     * Handle to the native pen object, public so callers can reach it directly as well as through
     * getNativeHandle.
     */
    public final long nativeMontblancCalligraphyPen;

    /**
     * Called from the constructor once mIs64 is set; on a 32-bit OS the int result is widened to
     * long on return.
     */
    private long Native_init() {
        if (mIs64)
            return native_init_64();
        return native_init();
    }

    /**
     * Like every Native_ wrapper below, passes the handle unchanged to the long overload on a
     * 64-bit OS and cast to int otherwise; the static type of the argument selects which native
     * overload Java binds.
     */
    private boolean Native_construct(long nativeMontblancCalligraphyPen) {
        return mIs64 ? native_construct(nativeMontblancCalligraphyPen): native_construct((int) nativeMontblancCalligraphyPen);
    }

    private void Native_onLoad(long nativeMontblancCalligraphyPen) {
        if (mIs64)
            native_onLoad(nativeMontblancCalligraphyPen);
        else
            native_onLoad((int) nativeMontblancCalligraphyPen);
    }

    private void Native_onUnload(long nativeMontblancCalligraphyPen) {
        if (mIs64)
            native_onUnload(nativeMontblancCalligraphyPen);
        else
            native_onUnload((int) nativeMontblancCalligraphyPen);
    }

    private boolean Native_setProperty(long nativeMontblancCalligraphyPen, Bundle settings) {
        return mIs64 ? native_setProperty(nativeMontblancCalligraphyPen, settings) : native_setProperty((int) nativeMontblancCalligraphyPen, settings);
    }

    private boolean Native_getProperty(long nativeMontblancCalligraphyPen, Bundle settings) {
        return mIs64 ? native_getProperty(nativeMontblancCalligraphyPen, settings): native_getProperty((int) nativeMontblancCalligraphyPen, settings);
    }

    /**
     * The view rect is the caller's RectF passed unchanged, and source is the tool type taken in
     * draw.
     */
    private boolean Native_draw(long nativeMontblancCalligraphyPen, MotionEvent event, RectF view, int source) {
        return mIs64 ? native_draw(nativeMontblancCalligraphyPen, event, view, source): native_draw((int) nativeMontblancCalligraphyPen, event, view, source);
    }

    private boolean Native_redraw(long nativeMontblancCalligraphyPen, MotionEvent event, RectF view, int source) {
        return mIs64 ? native_redraw(nativeMontblancCalligraphyPen, event, view, source): native_redraw((int) nativeMontblancCalligraphyPen, event, view, source);
    }

    /**
     * Receives only non-null bitmaps, because setBitmap returns before calling it when given null.
     */
    private boolean Native_setBitmap(long nativeMontblancCalligraphyPen, Bitmap bitmap) {
        return mIs64 ? native_setBitmap(nativeMontblancCalligraphyPen, bitmap): native_setBitmap((int) nativeMontblancCalligraphyPen, bitmap);
    }

    private boolean Native_setSize(long nativeMontblancCalligraphyPen, float size) {
        return mIs64 ? native_setSize(nativeMontblancCalligraphyPen, size): native_setSize((int) nativeMontblancCalligraphyPen, size);
    }

    private float Native_getSize(long nativeMontblancCalligraphyPen) {
        return mIs64 ? native_getSize(nativeMontblancCalligraphyPen): native_getSize((int) nativeMontblancCalligraphyPen);
    }

    private float Native_getMinSettingValue(long nativeMontblancCalligraphyPen) {
        return mIs64 ? native_getMinSettingValue(nativeMontblancCalligraphyPen): native_getMinSettingValue((int) nativeMontblancCalligraphyPen);
    }

    private float Native_getMaxSettingValue(long nativeMontblancCalligraphyPen) {
        return mIs64 ? native_getMaxSettingValue(nativeMontblancCalligraphyPen): native_getMaxSettingValue((int) nativeMontblancCalligraphyPen);
    }

    private boolean Native_setColor(long nativeMontblancCalligraphyPen, int color) {
        return mIs64 ? native_setColor(nativeMontblancCalligraphyPen, color): native_setColor((int) nativeMontblancCalligraphyPen, color);
    }

    private int Native_getColor(long nativeMontblancCalligraphyPen) {
        return mIs64 ? native_getColor(nativeMontblancCalligraphyPen): native_getColor((int) nativeMontblancCalligraphyPen);
    }

    private boolean Native_setCurveEnabled(long nativeMontblancCalligraphyPen, boolean enable) {
        return mIs64 ? native_setCurveEnabled(nativeMontblancCalligraphyPen, enable): native_setCurveEnabled((int) nativeMontblancCalligraphyPen, enable);
    }

    private boolean Native_isCurveEnabled(long nativeMontblancCalligraphyPen) {
        return mIs64 ? native_isCurveEnabled(nativeMontblancCalligraphyPen): native_isCurveEnabled((int) nativeMontblancCalligraphyPen);
    }

    private boolean Native_setEraserEnabled(long nativeMontblancCalligraphyPen, boolean enable) {
        return mIs64 ? native_setEraserEnabled(nativeMontblancCalligraphyPen, enable): native_setEraserEnabled((int) nativeMontblancCalligraphyPen, enable);
    }

    private boolean Native_isEraserEnabled(long nativeMontblancCalligraphyPen) {
        return mIs64 ? native_isEraserEnabled(nativeMontblancCalligraphyPen): native_isEraserEnabled((int) nativeMontblancCalligraphyPen);
    }

    private boolean Native_setScreenResolution(long nativeMontblancCalligraphyPen, int xResolution, int yResolution) {
        return mIs64 ? native_setScreenResolution(nativeMontblancCalligraphyPen, xResolution, yResolution): native_setScreenResolution((int) nativeMontblancCalligraphyPen, xResolution, yResolution);
    }

    private boolean Native_setAdvancedSetting(long nativeMontblancCalligraphyPen, String setting) {
        return mIs64 ? native_setAdvancedSetting(nativeMontblancCalligraphyPen, setting): native_setAdvancedSetting((int) nativeMontblancCalligraphyPen, setting);
    }

    private String Native_getAdvancedSetting(long nativeMontblancCalligraphyPen) {
        return mIs64 ? native_getAdvancedSetting(nativeMontblancCalligraphyPen): native_getAdvancedSetting((int) nativeMontblancCalligraphyPen);
    }

    private RectF Native_getStrokeRect(long nativeMontblancCalligraphyPen, PointF[] points, float[] pressures, int[] times,
            float size, boolean curve, String settings) {
        return mIs64 ? native_getStrokeRect(nativeMontblancCalligraphyPen, points, pressures, times, size, curve, settings): native_getStrokeRect((int) nativeMontblancCalligraphyPen, points, pressures, times, size, curve, settings);
    }

    private boolean Native_getPenAttribute(long nativeMontblancCalligraphyPen, int type) {
        return mIs64 ? native_getPenAttribute(nativeMontblancCalligraphyPen, type): native_getPenAttribute((int) nativeMontblancCalligraphyPen, type);
    }

    /**
     * These are the int-handle entry points, used when mIs64 is false. Each is static and receives
     * the handle explicitly rather than reading the field.
     */
    private static native int native_init();
    private static native void native_finalize(int nativeMontblancCalligraphyPen);
    private static native boolean native_construct(int nativeMontblancCalligraphyPen);
    private static native void native_onLoad(int nativeMontblancCalligraphyPen);
    private static native void native_onUnload(int nativeMontblancCalligraphyPen);
    private static native boolean native_setProperty(int nativeMontblancCalligraphyPen, Bundle settings);
    private static native boolean native_getProperty(int nativeMontblancCalligraphyPen, Bundle settings);
    private static native boolean native_draw(int nativeMontblancCalligraphyPen, MotionEvent event, RectF view, int source);
    private static native boolean native_start(int nativeMontblancCalligraphyPen, MotionEvent event, RectF view, int source);
    private static native boolean native_move(int nativeMontblancCalligraphyPen, MotionEvent event, RectF view, int source);
    private static native boolean native_end(int nativeMontblancCalligraphyPen, MotionEvent event, RectF view, int source);
    private static native boolean native_redraw(int nativeMontblancCalligraphyPen, MotionEvent event, RectF view, int source);
    private static native boolean native_setBitmap(int nativeMontblancCalligraphyPen, Bitmap bitmap);
    private static native boolean native_setReferenceBitmap(int nativeMontblancCalligraphyPen, Bitmap bitmap);
    private static native boolean native_setDepthMapBitmap(int nativeMontblancCalligraphyPen, Bitmap bitmap);
    private static native boolean native_setSize(int nativeMontblancCalligraphyPen, float size);
    private static native float native_getSize(int nativeMontblancCalligraphyPen);
    private static native float native_getMinSettingValue(int nativeMontblancCalligraphyPen);
    private static native float native_getMaxSettingValue(int nativeMontblancCalligraphyPen);
    private static native boolean native_setColor(int nativeMontblancCalligraphyPen, int color);
    private static native int native_getColor(int nativeMontblancCalligraphyPen);
    private static native boolean native_setCurveEnabled(int nativeMontblancCalligraphyPen, boolean enable);
    private static native boolean native_isCurveEnabled(int nativeMontblancCalligraphyPen);
    private static native boolean native_setEraserEnabled(int nativeMontblancCalligraphyPen, boolean enable);
    private static native boolean native_isEraserEnabled(int nativeMontblancCalligraphyPen);
    private static native boolean native_setScreenResolution(int nativeMontblancCalligraphyPen, int xResolution, int yResolution);
    private static native boolean native_setAdvancedSetting(int nativeMontblancCalligraphyPen, String setting);
    private static native String native_getAdvancedSetting(int nativeMontblancCalligraphyPen);
    private static native RectF native_getStrokeRect(int nativeMontblancCalligraphyPen, PointF[] points, float[] pressures,
            int[] times, float size, boolean curve, String settings);
    private static native boolean native_getPenAttribute(int nativeMontblancCalligraphyPen, int type);
    @SuppressWarnings("rawtypes")
    private static native ArrayList native_command(int nativeMontblancCalligraphyPen, int type, ArrayList value);
    /**
     * These are the long-handle counterparts, used when mIs64 is true. The allocator needs the
     * separate name native_init_64 because Java cannot overload a parameterless method on return
     * type alone.
     */
    private static native long native_init_64();
    private static native void native_finalize(long nativeMontblancCalligraphyPen);
    private static native boolean native_construct(long nativeMontblancCalligraphyPen);
    private static native void native_onLoad(long nativeMontblancCalligraphyPen);
    private static native void native_onUnload(long nativeMontblancCalligraphyPen);
    private static native boolean native_setProperty(long nativeMontblancCalligraphyPen, Bundle settings);
    private static native boolean native_getProperty(long nativeMontblancCalligraphyPen, Bundle settings);
    private static native boolean native_draw(long nativeMontblancCalligraphyPen, MotionEvent event, RectF view, int source);
    private static native boolean native_start(long nativeMontblancCalligraphyPen, MotionEvent event, RectF view, int source);
    private static native boolean native_move(long nativeMontblancCalligraphyPen, MotionEvent event, RectF view, int source);
    private static native boolean native_end(long nativeMontblancCalligraphyPen, MotionEvent event, RectF view, int source);
    private static native boolean native_redraw(long nativeMontblancCalligraphyPen, MotionEvent event, RectF view, int source);
    private static native boolean native_setBitmap(long nativeMontblancCalligraphyPen, Bitmap bitmap);
    private static native boolean native_setReferenceBitmap(long nativeMontblancCalligraphyPen, Bitmap bitmap);
    private static native boolean native_setDepthMapBitmap(long nativeMontblancCalligraphyPen, Bitmap bitmap);
    private static native boolean native_setSize(long nativeMontblancCalligraphyPen, float size);
    private static native float native_getSize(long nativeMontblancCalligraphyPen);
    private static native float native_getMinSettingValue(long nativeMontblancCalligraphyPen);
    private static native float native_getMaxSettingValue(long nativeMontblancCalligraphyPen);
    private static native boolean native_setColor(long nativeMontblancCalligraphyPen, int color);
    private static native int native_getColor(long nativeMontblancCalligraphyPen);
    private static native boolean native_setCurveEnabled(long nativeMontblancCalligraphyPen, boolean enable);
    private static native boolean native_isCurveEnabled(long nativeMontblancCalligraphyPen);
    private static native boolean native_setEraserEnabled(long nativeMontblancCalligraphyPen, boolean enable);
    private static native boolean native_isEraserEnabled(long nativeMontblancCalligraphyPen);
    private static native boolean native_setScreenResolution(long nativeMontblancCalligraphyPen, int xResolution, int yResolution);
    private static native boolean native_setAdvancedSetting(long nativeMontblancCalligraphyPen, String setting);
    private static native String native_getAdvancedSetting(long nativeMontblancCalligraphyPen);
    private static native RectF native_getStrokeRect(long nativeMontblancCalligraphyPen, PointF[] points, float[] pressures,
            int[] times, float size, boolean curve, String settings);
    private static native boolean native_getPenAttribute(long nativeMontblancCalligraphyPen, int type);
    @SuppressWarnings("rawtypes")
    private static native ArrayList native_command(long nativeMontblancCalligraphyPen, int type, ArrayList value);
}
