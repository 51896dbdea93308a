/*
 * Wraps a native crayon pen engine behind the SpenPenInterface plugin contract, forwarding each
 * drawing, setting and query call to native code keyed by the handle made in the constructor.
 * Every native call goes through a private Native_ dispatcher that picks the long overload on
 * 64-bit systems and the int overload otherwise. When native code returns false, the setters for
 * bitmap, size, colour, curve, eraser, resolution and advanced setting pass SpenError.getError()
 * and this object's string to SpenError.ThrowUncheckedException. Drawing needs a bitmap from
 * setBitmap first. onUnload drops that bitmap, and finalize releases the native handle when the
 * object is collected.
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
 * Pen plugin whose state lives on the native side. The Java object keeps only the handle, the
 * word-size flag and the current drawing bitmap.
 */
public class Crayon implements SpenPenInterface {
    // Selects the 64-bit native entry points; on 32-bit systems the handle is passed as int.
    private boolean mIs64 = false;
    /**
     * Drawing target. While it is null, draw and redrawPen return without reaching native code.
     * onUnload clears it, and so does draw or redrawPen when it finds the bitmap recycled.
     */
    private Bitmap mBitmap;
    /**
     * Handle returned by Native_init and passed first to every native call. On 32-bit systems it
     * holds a sign-extended int that each dispatcher casts back to int.
     */
    public final long nativeCrayon;

    /**
     * mIs64 must be set before Native_init runs, because Native_init reads it to choose
     * native_init_64 or native_init. Swapping these two lines would always take the 32-bit path,
     * since the field starts as false.
     */
    public Crayon() {
        this.mIs64 = Spen.osType() != 32;
        this.nativeCrayon = this.Native_init();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (mIs64) {
                native_finalize(this.nativeCrayon);
            } else {
                native_finalize((int) this.nativeCrayon);
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * The boolean from Native_construct is dropped, so a failed native construct raises nothing
     * here.
     */
    public void construct() {
        this.Native_construct(this.nativeCrayon);
    }

    /**
     * The Context argument is not used; only the handle reaches native code.
     */
    public void onLoad(Context context) {
        this.Native_onLoad(this.nativeCrayon);
    }

    /**
     * Returns null, so no key hint is offered.
     */
    public String getPrivateKeyHint() {
        return null;
    }

    /**
     * Returns true for any key, null included, so the pen never stays locked.
     */
    public boolean unlock(String key) {
        return true;
    }

    /**
     * Drops the bitmap before the native unload, so any later draw or redrawPen returns early
     * until setBitmap supplies a new one.
     */
    public void onUnload() {
        this.mBitmap = null;
        this.Native_onUnload(this.nativeCrayon);
    }

    /**
     * The native result is ignored here and in getProperty, unlike the setters below, which raise
     * an error on false.
     */
    public void setProperty(Bundle property) {
        this.Native_setProperty(this.nativeCrayon, property);
    }

    public void getProperty(Bundle property) {
        this.Native_getProperty(this.nativeCrayon, property);
    }

    /**
     * Three cases. With no bitmap, nothing happens. With a recycled bitmap, the reference is
     * cleared and nothing is drawn, so the next call takes the first case. Otherwise the stroke is
     * drawn natively into the dirty rectangle.
     */
    public void draw(MotionEvent event, RectF dirtyRect) {
        if(this.mBitmap == null) {
            return;
        } else if(this.mBitmap.isRecycled()) {
            this.mBitmap = null;
        } else {
            // setPixel throws IllegalStateException on an immutable bitmap, so such a bitmap fails
            // here before native drawing starts. It rewrites pixel (0, 0) with its own value on
            // every call.
            this.mBitmap.setPixel(0, 0, this.mBitmap.getPixel(0, 0));
            // Only the tool type of pointer index 0 is passed. For a stylus touching first, the
            // native side gets the stylus type even if a finger is pointer 1.
            if(!this.Native_draw(this.nativeCrayon, event, dirtyRect, event.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
            }

        }
    }

    /**
     * Follows the same bitmap checks and error rule as draw, but calls the native redraw routine
     * instead of the draw routine.
     */
    public void redrawPen(MotionEvent event, RectF dirtyRect) {
        if(this.mBitmap == null) {
            return;
        } else if(this.mBitmap.isRecycled()) {
            this.mBitmap = null;
        } else {
            // Writes pixel (0, 0) back with its own value, as draw does, before the native call.
            this.mBitmap.setPixel(0, 0, this.mBitmap.getPixel(0, 0));
            if(!this.Native_redraw(this.nativeCrayon, event, dirtyRect, event.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
            }

        }
    }

    /**
     * The field is assigned before the null test, so passing null still clears the Java-side
     * bitmap. Only a non-null bitmap is sent to native code.
     */
    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
        if(this.mBitmap == null) {
        } else {
            if(!this.Native_setBitmap(this.nativeCrayon, this.mBitmap)) {
                SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
            }

        }
    }

    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    /**
     * Accepts the bitmap and does nothing with it; nothing is stored or passed on.
     * setDepthMapBitmap below behaves the same way.
     */
    public void setReferenceBitmap(Bitmap referenceBitmap) {
    }

    public void setDepthMapBitmap(Bitmap depthMapBitmap) {
    }

    /**
     * Native code decides whether the size is accepted. A false result is reported through
     * SpenError instead of being returned.
     */
    public void setSize(float size) {
        if(!this.Native_setSize(this.nativeCrayon, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }

    }

    public float getSize() {
        return this.Native_getSize(this.nativeCrayon);
    }

    /**
     * Both bounds come from native code on each call and are not cached, so they follow any native
     * state change.
     */
    public float getMinSettingValue() {
        return this.Native_getMinSettingValue(this.nativeCrayon);
    }

    public float getMaxSettingValue() {
        return this.Native_getMaxSettingValue(this.nativeCrayon);
    }

    public void setColor(int color) {
        if(!this.Native_setColor(this.nativeCrayon, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }

    }

    public int getColor() {
        return this.Native_getColor(this.nativeCrayon);
    }

    public void setCurveEnabled(boolean enable) {
        if(!this.Native_setCurveEnabled(this.nativeCrayon, enable)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }

    }

    public boolean isCurveEnabled() {
        return this.Native_isCurveEnabled(this.nativeCrayon);
    }

    public void setEraserEnabled(boolean enable) {
        if(!this.Native_setEraserEnabled(this.nativeCrayon, enable)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }

    }

    public boolean isEraserEnabled() {
        return this.Native_isEraserEnabled(this.nativeCrayon);
    }

    /**
     * The two values arrive in Native_setScreenResolution as its width and height parameters, in
     * the same x-then-y order.
     */
    public void setScreenResolution(int xPixelPerInch, int yPixelPerInch) {
        if(!this.Native_setScreenResolution(this.nativeCrayon, xPixelPerInch, yPixelPerInch)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }

    }

    /**
     * The string goes to native code unchanged. A false result, such as a rejected value, is
     * reported through SpenError.
     */
    public void setAdvancedSetting(String advancedSetting) {
        if(!this.Native_setAdvancedSetting(this.nativeCrayon, advancedSetting)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }

    }

    public String getAdvancedSetting() {
        return this.Native_getAdvancedSetting(this.nativeCrayon);
    }

    /**
     * Does nothing: no view is added to the parent and the listener is never called.
     * hideAdvancedSetting is likewise empty.
     */
    public void showAdvancedSetting(Context context, SpenPenInterface.ChangeListener listener, ViewGroup parent) {
    }

    public void hideAdvancedSetting() {
    }

    /**
     * Computes the bounds from the size, curve flag and advanced setting passed in, not from the
     * values stored by setSize or setCurveEnabled.
     */
    public RectF getStrokeRect(PointF[] points, float[] pressures, int[] timeStamps, float size, boolean curveEnabled, String advancedSetting) {
        return this.Native_getStrokeRect(this.nativeCrayon, points, pressures, timeStamps, size, curveEnabled, advancedSetting);
    }

    public boolean getPenAttribute(int type) {
        return this.Native_getPenAttribute(this.nativeCrayon, type);
    }

    /**
     * Returns the stored long. On 32-bit systems its value equals the int that native_init
     * returned.
     */
    public long getNativeHandle() {
        return this.nativeCrayon;
    }

    /**
     * On 32-bit systems the int handle is widened with sign extension. A handle of -16 becomes
     * -16L, and the (int) casts in later calls give back -16 unchanged.
     */
    private long Native_init() {
        return this.mIs64?this.native_init_64():(long)this.native_init();
    }

    private boolean Native_construct(long nativePen) {
        return this.mIs64?this.native_construct(nativePen):this.native_construct((int)nativePen);
    }

    private void Native_onLoad(long nativePen) {
        if(this.mIs64) {
            this.native_onLoad(nativePen);
        } else {
            this.native_onLoad((int)nativePen);
        }

    }

    private void Native_onUnload(long nativePen) {
        if(this.mIs64) {
            this.native_onUnload(nativePen);
        } else {
            this.native_onUnload((int)nativePen);
        }

    }

    private boolean Native_setProperty(long nativePen, Bundle property) {
        return this.mIs64?this.native_setProperty(nativePen, property):this.native_setProperty((int)nativePen, property);
    }

    private boolean Native_getProperty(long nativePen, Bundle property) {
        return this.mIs64?this.native_getProperty(nativePen, property):this.native_getProperty((int)nativePen, property);
    }

    /**
     * Each dispatcher in this group follows the same rule: it checks mIs64 on every call and casts
     * the handle to int only on the 32-bit path.
     */
    private boolean Native_draw(long nativePen, MotionEvent event, RectF rect, int toolType) {
        return this.mIs64?this.native_draw(nativePen, event, rect, toolType):this.native_draw((int)nativePen, event, rect, toolType);
    }

    private boolean Native_redraw(long nativePen, MotionEvent event, RectF rect, int toolType) {
        return this.mIs64?this.native_redraw(nativePen, event, rect, toolType):this.native_redraw((int)nativePen, event, rect, toolType);
    }

    private boolean Native_setBitmap(long nativePen, Bitmap bitmap) {
        return this.mIs64?this.native_setBitmap(nativePen, bitmap):this.native_setBitmap((int)nativePen, bitmap);
    }

    private boolean Native_setSize(long nativePen, float size) {
        return this.mIs64?this.native_setSize(nativePen, size):this.native_setSize((int)nativePen, size);
    }

    private float Native_getSize(long nativePen) {
        return this.mIs64?this.native_getSize(nativePen):this.native_getSize((int)nativePen);
    }

    private float Native_getMinSettingValue(long nativePen) {
        return this.mIs64?this.native_getMinSettingValue(nativePen):this.native_getMinSettingValue((int)nativePen);
    }

    private float Native_getMaxSettingValue(long nativePen) {
        return this.mIs64?this.native_getMaxSettingValue(nativePen):this.native_getMaxSettingValue((int)nativePen);
    }

    private boolean Native_setColor(long nativePen, int color) {
        return this.mIs64?this.native_setColor(nativePen, color):this.native_setColor((int)nativePen, color);
    }

    private int Native_getColor(long nativePen) {
        return this.mIs64?this.native_getColor(nativePen):this.native_getColor((int)nativePen);
    }

    private boolean Native_setCurveEnabled(long nativePen, boolean enable) {
        return this.mIs64?this.native_setCurveEnabled(nativePen, enable):this.native_setCurveEnabled((int)nativePen, enable);
    }

    private boolean Native_isCurveEnabled(long nativePen) {
        return this.mIs64?this.native_isCurveEnabled(nativePen):this.native_isCurveEnabled((int)nativePen);
    }

    private boolean Native_setEraserEnabled(long nativePen, boolean enable) {
        return this.mIs64?this.native_setEraserEnabled(nativePen, enable):this.native_setEraserEnabled((int)nativePen, enable);
    }

    private boolean Native_isEraserEnabled(long nativePen) {
        return this.mIs64?this.native_isEraserEnabled(nativePen):this.native_isEraserEnabled((int)nativePen);
    }

    /**
     * Here width and height carry the pixels-per-inch values from setScreenResolution.
     */
    private boolean Native_setScreenResolution(long nativePen, int width, int height) {
        return this.mIs64?this.native_setScreenResolution(nativePen, width, height):this.native_setScreenResolution((int)nativePen, width, height);
    }

    private boolean Native_setAdvancedSetting(long nativePen, String advancedSetting) {
        return this.mIs64?this.native_setAdvancedSetting(nativePen, advancedSetting):this.native_setAdvancedSetting((int)nativePen, advancedSetting);
    }

    private String Native_getAdvancedSetting(long nativePen) {
        return this.mIs64?this.native_getAdvancedSetting(nativePen):this.native_getAdvancedSetting((int)nativePen);
    }

    private RectF Native_getStrokeRect(long nativePen, PointF[] points, float[] pressures, int[] timeStamps, float size, boolean curveEnabled, String advancedSetting) {
        return this.mIs64?this.native_getStrokeRect(nativePen, points, pressures, timeStamps, size, curveEnabled, advancedSetting):this.native_getStrokeRect((int)nativePen, points, pressures, timeStamps, size, curveEnabled, advancedSetting);
    }

    private boolean Native_getPenAttribute(long nativePen, int type) {
        return this.mIs64?this.native_getPenAttribute(nativePen, type):this.native_getPenAttribute((int)nativePen, type);
    }

    /**
     * Entry points used when mIs64 is false. Each takes the handle as an int.
     */
    private static native int native_init();

    private static native void native_finalize(int nativePen);

    private static native boolean native_construct(int nativePen);

    private static native void native_onLoad(int nativePen);

    private static native void native_onUnload(int nativePen);

    private static native boolean native_setProperty(int nativePen, Bundle property);

    private static native boolean native_getProperty(int nativePen, Bundle property);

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

    private static native boolean native_setCurveEnabled(int nativePen, boolean enable);

    private static native boolean native_isCurveEnabled(int nativePen);

    private static native boolean native_setEraserEnabled(int nativePen, boolean enable);

    private static native boolean native_isEraserEnabled(int nativePen);

    private static native boolean native_setScreenResolution(int nativePen, int width, int height);

    private static native boolean native_setAdvancedSetting(int nativePen, String advancedSetting);

    private static native String native_getAdvancedSetting(int nativePen);

    private static native RectF native_getStrokeRect(int nativePen, PointF[] points, float[] pressures, int[] timeStamps, float size, boolean curveEnabled, String advancedSetting);

    private static native boolean native_getPenAttribute(int nativePen, int type);

    private static native ArrayList<Object> native_command(int nativePen, int command, ArrayList<Object> args);

    /**
     * Entry points used when mIs64 is true. Each takes the full long handle and mirrors an int
     * overload above.
     */
    private static native long native_init_64();

    private static native void native_finalize(long nativePen);

    private static native boolean native_construct(long nativePen);

    private static native void native_onLoad(long nativePen);

    private static native void native_onUnload(long nativePen);

    private static native boolean native_setProperty(long nativePen, Bundle property);

    private static native boolean native_getProperty(long nativePen, Bundle property);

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

    private static native boolean native_setCurveEnabled(long nativePen, boolean enable);

    private static native boolean native_isCurveEnabled(long nativePen);

    private static native boolean native_setEraserEnabled(long nativePen, boolean enable);

    private static native boolean native_isEraserEnabled(long nativePen);

    private static native boolean native_setScreenResolution(long nativePen, int width, int height);

    private static native boolean native_setAdvancedSetting(long nativePen, String advancedSetting);

    private static native String native_getAdvancedSetting(long nativePen);

    private static native RectF native_getStrokeRect(long nativePen, PointF[] points, float[] pressures, int[] timeStamps, float size, boolean curveEnabled, String advancedSetting);

    private static native boolean native_getPenAttribute(long nativePen, int type);

    private static native ArrayList<Object> native_command(long nativePen, int command, ArrayList<Object> args);
}
