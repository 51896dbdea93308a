/*
 * Wraps a native marker pen engine behind SpenPenInterface. The constructor picks 32- or 64-bit
 * mode and creates a native object, whose handle is kept for the object's lifetime. Most public
 * methods forward to a private Native_ helper, which calls the long or the int overload of the
 * matching native method depending on mIs64. The bitmap given to setBitmap is kept in mBitmap and
 * handed to native code; draw and redrawPen do work only while it is non-null and not recycled.
 * Native setters that report false become unchecked exceptions via SpenError, getters return
 * native values unchanged, and finalize releases the native object.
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
 * Holds no drawing logic in Java; stroke rendering, size, color and settings all live in the
 * native object reached through nativeMarker2.
 */
public class Marker2 implements SpenPenInterface {
    /**
     * Selects which overload family every Native_ helper calls; it must be set before Native_init
     * runs, because that helper reads it.
     */
    private boolean mIs64 = false;
    /**
     * 32-bit family: each call takes the native handle narrowed to int.
     */
    private static native int native_init();
    private static native void native_finalize(int nativePen);
    private static native boolean native_construct(int nativePen);
    private static native void native_onLoad(int nativePen);
    private static native void native_onUnload(int nativePen);
    private static native boolean native_setProperty(int nativePen, Bundle settingBundle);
    private static native boolean native_getProperty(int nativePen, Bundle settingBundle);
    private static native boolean native_draw(int nativePen, MotionEvent event, RectF renderingRect, int toolTipEvent);
    private static native boolean native_start(int nativePen, MotionEvent event, RectF renderingRect, int toolTipEvent);
    private static native boolean native_move(int nativePen, MotionEvent event, RectF renderingRect, int toolTipEvent);
    private static native boolean native_end(int nativePen, MotionEvent event, RectF renderingRect, int toolTipEvent);
    private static native boolean native_redraw(int nativePen, MotionEvent allEvent, RectF renderingRect, int toolTipEvent);
    private static native boolean native_setBitmap(int nativePen, Bitmap bitmap);
    private static native boolean native_setReferenceBitmap(int nativePen, Bitmap referenceBitmap);
    private static native boolean native_setDepthMapBitmap(int nativePen, Bitmap depthMapBitmap);
    private static native boolean native_setSize(int nativePen, float size);
    private static native float native_getSize(int nativePen);
    private static native float native_getMinSettingValue(int nativePen);
    private static native float native_getMaxSettingValue(int nativePen);
    private static native boolean native_setColor(int nativePen, int color);
    private static native int native_getColor(int nativePen);
    private static native boolean native_setCurveEnabled(int nativePen, boolean enabled);
    private static native boolean native_isCurveEnabled(int nativePen);
    private static native boolean native_setEraserEnabled(int nativePen, boolean enabled);
    private static native boolean native_isEraserEnabled(int nativePen);
    private static native boolean native_setScreenResolution(int nativePen, int tw, int th);
    private static native boolean native_setAdvancedSetting(int nativePen, String xmlString);
    private static native String native_getAdvancedSetting(int nativePen);
    private static native RectF native_getStrokeRect(int nativePen, PointF[] points, float[] pressures, int[] timestamps, float size, boolean is_curved, String advanced_setting);
    private static native boolean native_getPenAttribute(int nativePen, int attr);
    private static native ArrayList<Object> native_command(int nativePen, int command, ArrayList<Object> parameters);

    /**
     * 64-bit family; init needs its own name because both init methods take no parameters and Java
     * cannot overload on return type alone.
     */
    private static native long native_init_64();
    private static native void native_finalize(long nativePen);
    private static native boolean native_construct(long nativePen);
    private static native void native_onLoad(long nativePen);
    private static native void native_onUnload(long nativePen);
    private static native boolean native_setProperty(long nativePen, Bundle settingBundle);
    private static native boolean native_getProperty(long nativePen, Bundle settingBundle);
    private static native boolean native_draw(long nativePen, MotionEvent event, RectF renderingRect, int toolTipEvent);
    private static native boolean native_start(long nativePen, MotionEvent event, RectF renderingRect, int toolTipEvent);
    private static native boolean native_move(long nativePen, MotionEvent event, RectF renderingRect, int toolTipEvent);
    private static native boolean native_end(long nativePen, MotionEvent event, RectF renderingRect, int toolTipEvent);
    private static native boolean native_redraw(long nativePen, MotionEvent allEvent, RectF renderingRect, int toolTipEvent);
    private static native boolean native_setBitmap(long nativePen, Bitmap bitmap);
    private static native boolean native_setReferenceBitmap(long nativePen, Bitmap referenceBitmap);
    private static native boolean native_setDepthMapBitmap(long nativePen, Bitmap depthMapBitmap);
    private static native boolean native_setSize(long nativePen, float size);
    private static native float native_getSize(long nativePen);
    private static native float native_getMinSettingValue(long nativePen);
    private static native float native_getMaxSettingValue(long nativePen);
    private static native boolean native_setColor(long nativePen, int color);
    private static native int native_getColor(long nativePen);
    private static native boolean native_setCurveEnabled(long nativePen, boolean enabled);
    private static native boolean native_isCurveEnabled(long nativePen);
    private static native boolean native_setEraserEnabled(long nativePen, boolean enabled);
    private static native boolean native_isEraserEnabled(long nativePen);
    private static native boolean native_setScreenResolution(long nativePen, int tw, int th);
    private static native boolean native_setAdvancedSetting(long nativePen, String xmlString);
    private static native String native_getAdvancedSetting(long nativePen);
    private static native RectF native_getStrokeRect(long nativePen, PointF[] points, float[] pressures, int[] timestamps, float size, boolean is_curved, String advanced_setting);
    private static native boolean native_getPenAttribute(long nativePen, int attr);
    private static native ArrayList<Object> native_command(long nativePen, int command, ArrayList<Object> parameters);

    /**
     * Always stored as long; in 32-bit mode the int from native_init is sign-extended, so casting
     * back with (int) restores it exactly, e.g. -5 becomes -5L and then -5 again.
     */
    public final long nativeMarker2;
    /**
     * Drawing target passed to native code; while null, draw and redrawPen do nothing.
     */
    private Bitmap mBitmap;

    public Marker2() {
        // Any value other than 32 is treated as 64-bit, and this line has to stay above the next
        // one, since Native_init branches on mIs64.
        mIs64 = (Spen.osType() != 32);
        nativeMarker2 = Native_init();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (mIs64) {
                native_finalize(nativeMarker2);
            } else {
                native_finalize((int) nativeMarker2);
            }
        } finally {
            // Placed in finally so the superclass finalizer still runs if the native release
            // throws.
            super.finalize();
        }
    }

    /**
     * Creates the native pen state after native_init; the boolean returned by the helper is not
     * inspected here.
     */
    public void construct() {
        Native_construct(nativeMarker2);
    }

    @Override
    public void onLoad(Context context) {
        Native_onLoad(nativeMarker2);
    }

    @Override
    public String getPrivateKeyHint() {
        return null;
    }

    @Override
    public boolean unlock(String privateKey) {
        return true;
    }

    @Override
    public void onUnload() {
        mBitmap = null;
        Native_onUnload(nativeMarker2);
    }

    @Override
    public void setProperty(Bundle bundle) {
        Native_setProperty(nativeMarker2, bundle);
    }

    @Override
    public void getProperty(Bundle bundle) {
        Native_getProperty(nativeMarker2, bundle);
    }

    @Override
    public long getNativeHandle() {
        return nativeMarker2;
    }

    @Override
    public void draw(MotionEvent event, RectF renderingRect) {
        // Without a bitmap the event is dropped silently, with no exception.
        if ( mBitmap != null ) {
            // A recycled bitmap can no longer be accessed, so the reference is cleared and the
            // call ends; later calls then return at the null check.
            if ( mBitmap.isRecycled() ) {
                mBitmap = null;
                return;
            }

            // Writes back the color already at pixel (0,0), leaving the pixels as they were;
            // Bitmap.setPixel throws IllegalStateException on an immutable bitmap, so such a
            // bitmap fails here before native drawing.
            mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));

            // The tool type of pointer index 0 (finger, stylus, eraser and so on) is passed as the
            // last argument; a false result is turned into an unchecked exception carrying
            // SpenError's current error code and this object's string form.
            if ( !Native_draw(nativeMarker2, event, renderingRect, event.getToolType(0)) ) {
                SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
            }
        }
    }

    @Override
    public void redrawPen(MotionEvent allEvent, RectF renderingRect) {
        // Null bitmap means nothing is redrawn and nothing is thrown.
        if ( mBitmap != null ) {
            if ( mBitmap.isRecycled() ) {
                mBitmap = null;
                return;
            }

            // Same same-color pixel write as in draw, done before native access.
            mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));

            // Tool type is again read from pointer index 0 of allEvent.
            if ( !Native_redraw(nativeMarker2, allEvent, renderingRect, allEvent.getToolType(0)) ) {
                SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
            }
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;

        if ( mBitmap == null) {
            return;
        }

        // If native code rejects the bitmap, mBitmap already holds it when the exception is
        // thrown, so getBitmap returns it afterwards.
        if ( !Native_setBitmap(nativeMarker2, mBitmap) ) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public void setReferenceBitmap(Bitmap referenceBitmap) {
    }

    @Override
    public void setDepthMapBitmap(Bitmap depthMapBitmap) {
    }

    @Override
    public void setSize(float size) {
        if ( !Native_setSize(nativeMarker2, size) ) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public float getSize() {
        return Native_getSize(nativeMarker2);
    }

    @Override
    public float getMinSettingValue() {
        return Native_getMinSettingValue(nativeMarker2);
    }

    @Override
    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(nativeMarker2);
    }

    @Override
    public void setColor(int color) {
        if ( !Native_setColor(nativeMarker2, color) ) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public int getColor() {
        return Native_getColor(nativeMarker2);
    }

    @Override
    public void setCurveEnabled(boolean enabled) {
        if ( !Native_setCurveEnabled(nativeMarker2, enabled) ) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(nativeMarker2);
    }

    @Override
    public void setEraserEnabled(boolean enabled) {
        if ( !Native_setEraserEnabled(nativeMarker2, enabled) ) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(nativeMarker2);
    }

    @Override
    public void setScreenResolution(int width, int height) {
        if ( !Native_setScreenResolution(nativeMarker2, width, height) ) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public void setAdvancedSetting(String xmlString) {
        if ( !Native_setAdvancedSetting(nativeMarker2, xmlString) ) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public String getAdvancedSetting() {
        return Native_getAdvancedSetting(nativeMarker2);
    }

    @Override
    public void showAdvancedSetting(Context context, ChangeListener listener, ViewGroup mainView) {
    }

    @Override
    public void hideAdvancedSetting() {
    }

    @Override
    public RectF getStrokeRect(PointF[] points, float[] pressures, int[] timestamps, float size, boolean is_curved, String advanced_setting) {
        return Native_getStrokeRect(nativeMarker2, points, pressures, timestamps, size, is_curved, advanced_setting);
    }

    @Override
    public boolean getPenAttribute(int attr) {
        return Native_getPenAttribute(nativeMarker2, attr);
    }

    /**
     * Reads mIs64 and returns the new native handle as long; in 32-bit mode the int result is
     * widened.
     */
    private long Native_init() {
        if ( mIs64 ) {
            return native_init_64();
        } else {
            return native_init();
        }
    }

    /**
     * Every Native_ helper below has this shape: in 64-bit mode the long handle is passed as is,
     * otherwise it is cast to int, which is lossless because the handle came from native_init as
     * an int.
     */
    private boolean Native_construct(long nativePen) {
        if ( mIs64 ) {
            return native_construct(nativePen);
        } else {
            return native_construct((int)nativePen);
        }
    }

    /**
     * Forwards onLoad with the handle width chosen by mIs64.
     */
    private void Native_onLoad(long nativePen) {
        if ( mIs64 ) {
            native_onLoad(nativePen);
        } else {
            native_onLoad((int)nativePen);
        }
    }

    /**
     * Forwards onUnload; called after mBitmap has been cleared.
     */
    private void Native_onUnload(long nativePen) {
        if ( mIs64 ) {
            native_onUnload(nativePen);
        } else {
            native_onUnload((int)nativePen);
        }
    }

    /**
     * The Bundle is passed through to native code, which reads settings from it.
     */
    private boolean Native_setProperty(long nativePen, Bundle settingBundle) {
        if ( mIs64 ) {
            return native_setProperty(nativePen, settingBundle);
        } else {
            return native_setProperty((int)nativePen, settingBundle);
        }
    }

    /**
     * The Bundle is passed through so native code can write settings into the caller's Bundle.
     */
    private boolean Native_getProperty(long nativePen, Bundle settingBundle) {
        if ( mIs64 ) {
            return native_getProperty(nativePen, settingBundle);
        } else {
            return native_getProperty((int)nativePen, settingBundle);
        }
    }

    /**
     * Returns native success, which draw turns into an exception on false.
     */
    private boolean Native_draw(long nativePen, MotionEvent event, RectF renderingRect, int toolTipEvent) {
        if ( mIs64 ) {
            return native_draw(nativePen, event, renderingRect, toolTipEvent);
        } else {
            return native_draw((int)nativePen, event, renderingRect, toolTipEvent);
        }
    }

    /**
     * Returns native success, which redrawPen turns into an exception on false.
     */
    private boolean Native_redraw(long nativePen, MotionEvent event, RectF renderingRect, int toolTipEvent) {
        if ( mIs64 ) {
            return native_redraw(nativePen, event, renderingRect, toolTipEvent);
        } else {
            return native_redraw((int)nativePen, event, renderingRect, toolTipEvent);
        }
    }

    /**
     * Called only with a non-null bitmap, because setBitmap returns early on null.
     */
    private boolean Native_setBitmap(long nativePen, Bitmap bitmap) {
        if ( mIs64 ) {
            return native_setBitmap(nativePen, bitmap);
        } else {
            return native_setBitmap((int)nativePen, bitmap);
        }
    }

    /**
     * Returns native success for setSize.
     */
    private boolean Native_setSize(long nativePen, float size) {
        if ( mIs64 ) {
            return native_setSize(nativePen, size);
        } else {
            return native_setSize((int)nativePen, size);
        }
    }

    /**
     * Returns the native size value unchanged.
     */
    private float Native_getSize(long nativePen) {
        if ( mIs64 ) {
            return native_getSize(nativePen);
        } else {
            return native_getSize((int)nativePen);
        }
    }

    /**
     * Returns the native lower bound unchanged.
     */
    private float Native_getMinSettingValue(long nativePen) {
        if ( mIs64 ) {
            return native_getMinSettingValue(nativePen);
        } else {
            return native_getMinSettingValue((int)nativePen);
        }
    }

    /**
     * Returns the native upper bound unchanged.
     */
    private float Native_getMaxSettingValue(long nativePen) {
        if ( mIs64 ) {
            return native_getMaxSettingValue(nativePen);
        } else {
            return native_getMaxSettingValue((int)nativePen);
        }
    }

    /**
     * Returns native success for setColor.
     */
    private boolean Native_setColor(long nativePen, int color) {
        if ( mIs64 ) {
            return native_setColor(nativePen, color);
        } else {
            return native_setColor((int)nativePen, color);
        }
    }

    /**
     * Returns the native color unchanged.
     */
    private int Native_getColor(long nativePen) {
        if ( mIs64 ) {
            return native_getColor(nativePen);
        } else {
            return native_getColor((int)nativePen);
        }
    }

    /**
     * Returns native success for setCurveEnabled.
     */
    private boolean Native_setCurveEnabled(long nativePen, boolean enabled) {
        if ( mIs64 ) {
            return native_setCurveEnabled(nativePen, enabled);
        } else {
            return native_setCurveEnabled((int)nativePen, enabled);
        }
    }

    /**
     * Returns the native curve flag.
     */
    private boolean Native_isCurveEnabled(long nativePen) {
        if ( mIs64 ) {
            return native_isCurveEnabled(nativePen);
        } else {
            return native_isCurveEnabled((int)nativePen);
        }
    }

    /**
     * Returns native success for setEraserEnabled.
     */
    private boolean Native_setEraserEnabled(long nativePen, boolean enabled) {
        if ( mIs64 ) {
            return native_setEraserEnabled(nativePen, enabled);
        } else {
            return native_setEraserEnabled((int)nativePen, enabled);
        }
    }

    /**
     * Returns the native eraser flag.
     */
    private boolean Native_isEraserEnabled(long nativePen) {
        if ( mIs64 ) {
            return native_isEraserEnabled(nativePen);
        } else {
            return native_isEraserEnabled((int)nativePen);
        }
    }

    /**
     * Forwards the width and height as tw and th.
     */
    private boolean Native_setScreenResolution(long nativePen, int tw, int th) {
        if ( mIs64 ) {
            return native_setScreenResolution(nativePen, tw, th);
        } else {
            return native_setScreenResolution((int)nativePen, tw, th);
        }
    }

    /**
     * Returns native success for setAdvancedSetting.
     */
    private boolean Native_setAdvancedSetting(long nativePen, String xmlString) {
        if ( mIs64 ) {
            return native_setAdvancedSetting(nativePen, xmlString);
        } else {
            return native_setAdvancedSetting((int)nativePen, xmlString);
        }
    }

    /**
     * Returns the native settings string, which may be whatever native code produces.
     */
    private String Native_getAdvancedSetting(long nativePen) {
        if ( mIs64 ) {
            return native_getAdvancedSetting(nativePen);
        } else {
            return native_getAdvancedSetting((int)nativePen);
        }
    }

    /**
     * Forwards the stroke arrays, size, curve flag and settings string unchanged.
     */
    private RectF Native_getStrokeRect(long nativePen, PointF[] points, float[] pressures, int[] timestamps, float size, boolean is_curved, String advanced_setting) {
        if ( mIs64 ) {
            return native_getStrokeRect(nativePen, points, pressures, timestamps, size, is_curved, advanced_setting);
        } else {
            return native_getStrokeRect((int)nativePen, points, pressures, timestamps, size, is_curved, advanced_setting);
        }
    }

    /**
     * Returns the native attribute answer for attr.
     */
    private boolean Native_getPenAttribute(long nativePen, int attr) {
        if ( mIs64 ) {
            return native_getPenAttribute(nativePen, attr);
        } else {
            return native_getPenAttribute((int)nativePen, attr);
        }
    }
}
