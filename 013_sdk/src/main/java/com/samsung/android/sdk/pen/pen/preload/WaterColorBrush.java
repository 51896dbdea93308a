/*
 * WaterColorBrush is a watercolor pen plugin that keeps almost all of its state and drawing work
 * in a native object and forwards calls to it through a handle. The constructor picks a 32-bit or
 * 64-bit native family once and creates the handle, and finalize releases it. Each public setter
 * or drawing call goes through a private Native_ dispatcher that casts the handle to int or passes
 * the long, depending on mIs64. Failed native calls are reported through SpenError. The Java side
 * also holds the target bitmap so that draw and redrawPen can skip work when no usable bitmap is
 * set.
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

public class WaterColorBrush implements SpenPenInterface {
	private Bitmap mBitmap;
    /**
     * Chooses which native overload family every dispatcher calls. The constructor sets it before
     * anything reads it, so the false initializer is only a placeholder.
     */
    private boolean mIs64 = false;
    /**
     * Opaque handle to the native brush object, created once in the constructor and passed to
     * every native call. On the 32-bit path it holds an int result from native_init widened to
     * long.
     */
    public final long nativeWaterColorBrush;

    public WaterColorBrush() {
    	// This assignment must come before Native_init, because Native_init reads mIs64 to choose
    	// between native_init_64 and native_init. Swapped, it would always take the 32-bit path,
    	// since mIs64 would still be false.
    	mIs64 = Spen.osType() != 32;
    	nativeWaterColorBrush = Native_init();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // The handle is released through the same overload family that created it.
            if (mIs64) {
                native_finalize(nativeWaterColorBrush);
            } else {
                // The cast loses nothing here: on this path the handle came from native_init as an
                // int and was only widened to long, so narrowing restores the original value.
                native_finalize((int) nativeWaterColorBrush);
            }
        } finally {
            // Placed in finally so the superclass finalizer still runs if the native release
            // throws.
            super.finalize();
        }
    }

    /**
     * The boolean from Native_construct is dropped, so a failed construction is not reported here,
     * unlike the setters below that route failures to SpenError.
     */
    public void construct() {
    	Native_construct(nativeWaterColorBrush);
    }

    /**
     * The Context is not used; loading depends only on the native handle.
     */
    public void onLoad(Context context) {
    	Native_onLoad(nativeWaterColorBrush);
    }

    /**
     * No key hint is offered. unlock below accepts any key, including null, so there is no locked
     * state to check.
     */
    public String getPrivateKeyHint() {
    	return null;
    }

    public boolean unlock(String key) {
    	return true;
    }

    /**
     * The Java bitmap reference is cleared before the native unload. Later draw and redrawPen
     * calls return early until setBitmap is called again.
     */
    public void onUnload() {
    	mBitmap = null;
    	Native_onUnload(nativeWaterColorBrush);
    }

    /**
     * The native result is ignored for both property calls. getProperty relies on the native side
     * filling the caller's Bundle, since it returns nothing itself.
     */
    public void setProperty(Bundle property) {
    	Native_setProperty(nativeWaterColorBrush, property);
    }

    public void getProperty(Bundle property) {
    	Native_getProperty(nativeWaterColorBrush, property);
    }

    public long getNativeHandle() {
    	return nativeWaterColorBrush;
    }

    /**
     * A drawing pass runs only with a live bitmap. With a null bitmap it does nothing, and with a
     * recycled one it drops the reference first. The native call receives the tool type of pointer
     * index 0 only.
     */
    public void draw(MotionEvent event, RectF matrix) {
        if (mBitmap == null) {
    		return;
    	}
        if (mBitmap.isRecycled()) {
        	// Clearing the recycled reference lets later calls take the cheaper null check instead
        	// of asking isRecycled again, and getBitmap then reports null.
        	mBitmap = null;
        	return;
        }
        // Rewrites pixel (0, 0) unchanged before the native draw. Android's setPixel throws
        // IllegalStateException on a recycled or immutable bitmap. The recycle check above covers
        // the first case, so a bitmap given to setBitmap must be mutable or every draw throws.
        mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
    	// A false native result is turned into an error carrying the current SpenError.getError()
    	// code and this object's toString() text.
    	if (!Native_draw(nativeWaterColorBrush, event, matrix, event.getToolType(0))) {
        	SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * Follows the same guard sequence as draw but calls native_redraw, so the bitmap rules and the
     * failure reporting are the same for both.
     */
    public void redrawPen(MotionEvent event, RectF matrix) {
        if (mBitmap == null) {
    		return;
    	}
        if (mBitmap.isRecycled()) {
        	mBitmap = null;
        	return;
        }
        // Same unchanged rewrite of pixel (0, 0) as in draw, with the same requirement that the
        // bitmap be mutable.
        mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
    	if (!Native_redraw(nativeWaterColorBrush, event, matrix, event.getToolType(0))) {
        	SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * The reference is stored before the null check, so passing null clears it without any native
     * call. The native side is not told, and draw and redrawPen then return early.
     */
    public void setBitmap(Bitmap bitmap) {
    	mBitmap = bitmap;
    	if (mBitmap == null) {
    		return;
    	}
    	// A non-null bitmap is handed to the native brush. If that fails, mBitmap still holds the
    	// new bitmap while the error is reported.
    	if (!Native_setBitmap(nativeWaterColorBrush, mBitmap)) {
    		SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    	}
	}

    /**
     * Accepted and discarded. The native setReferenceBitmap and setDepthMapBitmap entry points are
     * never called from these methods.
     */
    public void setReferenceBitmap(Bitmap bitmap) {
    	// Do nothing for Watercolor brush.
    }

    public void setDepthMapBitmap(Bitmap bitmap) {
    	// Do nothing for Watercolor brush.
    }

    public Bitmap getBitmap() {
    	return mBitmap;
    }

    /**
     * The size goes to the native brush unchecked. Any range rule is enforced there and shows up
     * here only as a false result turned into a SpenError.
     */
    public void setSize(float size) {
    	if (!Native_setSize(nativeWaterColorBrush, size)) {
    		SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    	}
    }

    public float getSize() {
    	return Native_getSize(nativeWaterColorBrush);
    }

    /**
     * The bounds come straight from the native brush on each call and are not cached on the Java
     * side.
     */
    public float getMinSettingValue() {
    	return Native_getMinSettingValue(nativeWaterColorBrush);
    }

    public float getMaxSettingValue() {
    	return Native_getMaxSettingValue(nativeWaterColorBrush);
    }

    public void setColor(int color) {
    	if (!Native_setColor(nativeWaterColorBrush, color)) {
    		SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    	}
    }

    public int getColor() {
    	return Native_getColor(nativeWaterColorBrush);
    }

    /**
     * Like the other boolean setters, this forwards the flag and reports a false native result
     * through SpenError. The getter reads the value back from native state rather than from a Java
     * field.
     */
    public void setCurveEnabled(boolean enable) {
    	if (!Native_setCurveEnabled(nativeWaterColorBrush, enable)) {
    		SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    	}
    }

    public boolean isCurveEnabled() {
    	return Native_isCurveEnabled(nativeWaterColorBrush);
    }

    public void setEraserEnabled(boolean enable) {
    	if (!Native_setEraserEnabled(nativeWaterColorBrush, enable)) {
    		SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    	}
    }

    public boolean isEraserEnabled() {
    	return Native_isEraserEnabled(nativeWaterColorBrush);
    }

    /**
     * Width and height are passed through without validation, so zero or negative values reach the
     * native brush unchanged.
     */
    public void setScreenResolution(int width, int height) {
    	if (!Native_setScreenResolution(nativeWaterColorBrush, width, height)) {
    		SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    	}
    }

    /**
     * The setting string, null included, is passed to the native brush as is. getAdvancedSetting
     * returns whatever string the native side holds.
     */
    public void setAdvancedSetting(String setting) {
    	if (!Native_setAdvancedSetting(nativeWaterColorBrush, setting)) {
    		SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    	}
    }

    public String getAdvancedSetting() {
    	return Native_getAdvancedSetting(nativeWaterColorBrush);
    }

    public void showAdvancedSetting(Context context, ChangeListener listener, ViewGroup layout) {
    	// Do nothing for Watercolor brush.
    }

    public void hideAdvancedSetting() {
    	// Do nothing for Watercolor brush.
    }

    /**
     * The bounds are computed from the arguments given, including their own width, curve flag and
     * advanced setting, not from the brush's current size or curve settings. A null native result
     * is returned to the caller unchanged.
     */
    public RectF getStrokeRect(PointF[] points, float[] pressures, int[] timeGap, float strokeWidth,
                                           boolean curveEnabled, String advancedSetting) {
    	
        return Native_getStrokeRect(nativeWaterColorBrush, points, pressures, timeGap, strokeWidth,
                               curveEnabled, advancedSetting);
    }

    public boolean getPenAttribute(int type) {
    	return Native_getPenAttribute(nativeWaterColorBrush, type);
    }

    /**
     * The result is stored in nativeWaterColorBrush. On the 32-bit path the int from native_init
     * is widened to long, which finalize and the other dispatchers later narrow back.
     */
    private long Native_init() {
        return mIs64 ? native_init_64() : native_init();
    }

    /**
     * Every Native_ dispatcher below follows this pattern: call the long overload when mIs64 is
     * true, otherwise narrow the handle to int and call the 32-bit overload with the same
     * remaining arguments.
     */
    private boolean Native_construct(long npen) {
        return mIs64 ? native_construct(npen) : native_construct((int)npen);
    }

    /**
     * The load and unload natives return nothing, so these dispatchers use if/else instead of the
     * conditional expression.
     */
    private void Native_onLoad(long npen) {
        if (mIs64) {
            native_onLoad(npen);
        } else {
            native_onLoad((int)npen);
        }
    }

    private void Native_onUnload(long npen) {
        if (mIs64) {
            native_onUnload(npen);
        } else {
            native_onUnload((int)npen);
        }
    }

    private boolean Native_setProperty(long npen, Bundle property) {
        return mIs64 ? native_setProperty(npen, property) : native_setProperty((int)npen, property);
    }

    private boolean Native_getProperty(long npen, Bundle property) {
        return mIs64 ? native_getProperty(npen, property) : native_getProperty((int)npen, property);
    }

    private boolean Native_draw(long npen, MotionEvent e, RectF matrix, int toolType) {
        return mIs64 ? native_draw(npen, e, matrix, toolType) : native_draw((int)npen, e, matrix, toolType);
    }

    private boolean Native_redraw(long npen, MotionEvent e, RectF matrix, int toolType) {
        return mIs64 ? native_redraw(npen, e, matrix, toolType) : native_redraw((int)npen, e, matrix, toolType);
    }

    private boolean Native_setBitmap(long npen, Bitmap bitmap) {
        return mIs64 ? native_setBitmap(npen, bitmap) : native_setBitmap((int)npen, bitmap);
    }

    private boolean Native_setSize(long npen, float size) {
        return mIs64 ? native_setSize(npen, size) : native_setSize((int)npen, size);
    }

    private float Native_getSize(long npen) {
        return mIs64 ? native_getSize(npen) : native_getSize((int)npen);
    }

    private float Native_getMinSettingValue(long npen) {
        return mIs64 ? native_getMinSettingValue(npen) : native_getMinSettingValue((int)npen);
    }

    private float Native_getMaxSettingValue(long npen) {
        return mIs64 ? native_getMaxSettingValue(npen) : native_getMaxSettingValue((int)npen);
    }

    private boolean Native_setColor(long npen, int color) {
        return mIs64 ? native_setColor(npen, color) : native_setColor((int)npen, color);
    }

    private int Native_getColor(long npen) {
        return mIs64 ? native_getColor(npen) : native_getColor((int)npen);
    }

    private boolean Native_setCurveEnabled(long npen, boolean enable) {
        return mIs64 ? native_setCurveEnabled(npen, enable) : native_setCurveEnabled((int)npen, enable);
    }

    private boolean Native_isCurveEnabled(long npen) {
        return mIs64 ? native_isCurveEnabled(npen) : native_isCurveEnabled((int)npen);
    }

    private boolean Native_setEraserEnabled(long npen, boolean enable) {
        return mIs64 ? native_setEraserEnabled(npen, enable) : native_setEraserEnabled((int)npen, enable);
    }

    private boolean Native_isEraserEnabled(long npen) {
        return mIs64 ? native_isEraserEnabled(npen) : native_isEraserEnabled((int)npen);
    }

    private boolean Native_setScreenResolution(long npen, int width, int height) {
        return mIs64 ? native_setScreenResolution(npen, width, height) : native_setScreenResolution((int)npen, width, height);
    }

    private boolean Native_setAdvancedSetting(long npen, String setting) {
        return mIs64 ? native_setAdvancedSetting(npen, setting) : native_setAdvancedSetting((int)npen, setting);
    }

    private String Native_getAdvancedSetting(long npen) {
        return mIs64 ? native_getAdvancedSetting(npen) : native_getAdvancedSetting((int)npen);
    }

    /**
     * The seven-argument pattern is split across lines, but the branches differ only in how the
     * handle is typed.
     */
    private RectF Native_getStrokeRect(long npen, PointF[] points, float[] pressures, int[] timeGap, float strokeWidth,
                                           boolean curveEnabled, String advancedSetting) {
        return mIs64 ? native_getStrokeRect(npen, points, pressures, timeGap, strokeWidth,
                curveEnabled, advancedSetting) : native_getStrokeRect((int)npen, points, pressures, timeGap,
                strokeWidth, curveEnabled, advancedSetting);
    }

    private boolean Native_getPenAttribute(long npen, int type) {
        return mIs64 ? native_getPenAttribute(npen, type) : native_getPenAttribute((int)npen, type);
    }

	// Native methods
	private static native int native_init();

    /**
     * The 32-bit family takes the handle as int. It is reached only when mIs64 is false, with
     * handles narrowed from the long field.
     */
    private static native void native_finalize(int handle);

	private static native boolean native_construct(int handle);

	private static native void native_onLoad(int handle);

	private static native void native_onUnload(int handle);

	private static native boolean native_setProperty(int handle, Bundle property);

	private static native boolean native_getProperty(int handle, Bundle property);

	private static native boolean native_draw(int handle, MotionEvent event, RectF matrix, int toolType);

    private static native boolean native_start(int handle, MotionEvent event, RectF matrix, int toolType);

    private static native boolean native_move(int handle, MotionEvent event, RectF matrix, int toolType);

    private static native boolean native_end(int handle, MotionEvent event, RectF matrix, int toolType);

	private static native boolean native_redraw(int handle, MotionEvent event, RectF matrix, int toolType);

	private static native boolean native_setBitmap(int handle, Bitmap bitmap);

	private static native boolean native_setReferenceBitmap(int handle, Bitmap bitmap);

	private static native boolean native_setDepthMapBitmap(int handle, Bitmap bitmap);

	private static native boolean native_setSize(int handle, float size);

	private static native float native_getSize(int handle);

	private static native float native_getMinSettingValue(int handle);

	private static native float native_getMaxSettingValue(int handle);

	private static native boolean native_setColor(int handle, int color);

	private static native int native_getColor(int handle);

	private static native boolean native_setCurveEnabled(int handle, boolean enable);

	private static native boolean native_isCurveEnabled(int handle);

	private static native boolean native_setEraserEnabled(int handle, boolean enable);

	private static native boolean native_isEraserEnabled(int handle);

	private static native boolean native_setScreenResolution(int handle, int width, int height);

	private static native boolean native_setAdvancedSetting(int handle, String setting);

	private static native String native_getAdvancedSetting(int handle);

	/**
	 * Here the handle parameter is named nPuckInterface, but it receives the same brush handle as
	 * the other methods.
	 */
	private static native RectF native_getStrokeRect(int nPuckInterface, PointF[] points, float[] pressures,
        int[] timeGap, float strokeWidth, boolean curveEnabled, String advancedSetting);

	private static native boolean native_getPenAttribute(int handle, int type);

    private static native ArrayList<Object> native_command(int handle, int id, ArrayList<Object> argsList);

	// 64 bit Native methods
	private static native long native_init_64();

    /**
     * The 64-bit family mirrors the 32-bit one overload for overload but takes the handle as long,
     * matching native_init_64.
     */
    private static native void native_finalize(long handle);

	private static native boolean native_construct(long handle);

	private static native void native_onLoad(long handle);

	private static native void native_onUnload(long handle);

	private static native boolean native_setProperty(long handle, Bundle property);

	private static native boolean native_getProperty(long handle, Bundle property);

	private static native boolean native_draw(long handle, MotionEvent event, RectF matrix, int toolType);

    private static native boolean native_start(long handle, MotionEvent event, RectF matrix, int toolType);

    private static native boolean native_move(long handle, MotionEvent event, RectF matrix, int toolType);

    private static native boolean native_end(long handle, MotionEvent event, RectF matrix, int toolType);

	private static native boolean native_redraw(long handle, MotionEvent event, RectF matrix, int toolType);

	private static native boolean native_setBitmap(long handle, Bitmap bitmap);

	private static native boolean native_setReferenceBitmap(long handle, Bitmap bitmap);

	private static native boolean native_setDepthMapBitmap(long handle, Bitmap bitmap);

	private static native boolean native_setSize(long handle, float size);

	private static native float native_getSize(long handle);

	private static native float native_getMinSettingValue(long handle);

	private static native float native_getMaxSettingValue(long handle);

	private static native boolean native_setColor(long handle, int color);

	private static native int native_getColor(long handle);

	private static native boolean native_setCurveEnabled(long handle, boolean enable);

	private static native boolean native_isCurveEnabled(long handle);

	private static native boolean native_setEraserEnabled(long handle, boolean enable);

	private static native boolean native_isEraserEnabled(long handle);

	private static native boolean native_setScreenResolution(long handle, int width, int height);

	private static native boolean native_setAdvancedSetting(long handle, String setting);

	private static native String native_getAdvancedSetting(long handle);

	/**
	 * The 64-bit counterpart of the stroke-bounds call, reached from Native_getStrokeRect when
	 * mIs64 is true.
	 */
	private static native RectF native_getStrokeRect(long nPuckInterface, PointF[] points, float[] pressures,
        int[] timeGap, float strokeWidth, boolean curveEnabled, String advancedSetting);

	private static native boolean native_getPenAttribute(long handle, int type);

    private static native ArrayList<Object> native_command(long handle, int id, ArrayList<Object> argsList);
}
