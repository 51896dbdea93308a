/*
 * Wraps a natively implemented oil brush behind SpenPenInterface, so the whole brush state lives
 * in a native object and the Java side only keeps its handle plus the target bitmap. The
 * constructor picks 32-bit or 64-bit native entry points once, and every public method then goes
 * through a private Native_ wrapper that calls the int-handle or long-handle overload to match.
 * Setters that return false from native code are turned into unchecked exceptions through
 * SpenError. Drawing needs a bitmap from setBitmap first; until then draw and redrawPen do
 * nothing.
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

public class OilBrush implements SpenPenInterface {
	/**
	 * Target surface for drawing; null means draw and redrawPen return without touching native
	 * code, and a recycled bitmap found there is dropped back to null.
	 */
	private Bitmap mBitmap;
	/**
	 * Chooses between the long-handle and int-handle native overloads; it is set once in the
	 * constructor before the handle is created and never changes after.
	 */
	private boolean mIs64 = false;
	
	/**
	 * Handle of the native brush, held as a long on both paths; on the 32-bit path it is an int
	 * widened with sign extension, so casting back with (int) gives the exact value native_init
	 * returned, e.g. -5 widens to -5L and casts back to -5.
	 */
	public final long nativeOilBrush;
	
	
	public OilBrush() {
		// Any osType value other than 32 selects the 64-bit path. This must run before
		// Native_init, which reads mIs64; otherwise a 64-bit platform would call the int-returning
		// native_init.
		if (Spen.osType() != 32) {
			mIs64 = true;
		}
		
		nativeOilBrush = Native_init();
	}

	@Override
	protected void finalize() throws Throwable {
		// Releases the native brush with the overload matching how it was created; super.finalize
		// runs even if the native call throws.
		try {
			if (mIs64) {
				native_finalize(nativeOilBrush);
			} else {
				native_finalize((int) nativeOilBrush);
			}
		} finally {
			super.finalize();
		}
	}
	
	public void construct() {
		// The boolean from native construction is discarded here, so a failure is not reported to
		// the caller.
		Native_construct(nativeOilBrush);
	}
	
	public void onLoad(Context context) {
		Native_onLoad(nativeOilBrush);
	}
	
	/**
	 * No key hint is given and unlock accepts any data, so this brush needs no unlocking step.
	 */
	public String getPrivateKeyHint() {
		return null;
	}
	
	public boolean unlock(String data) {
		return true;
	}
	
	public void onUnload() {
		// Cleared before the native unload so that any later draw or redrawPen call becomes a
		// no-op instead of reaching a released native state.
		mBitmap = null;
		Native_onUnload(nativeOilBrush);
	}

	public void setProperty(Bundle data) {
		// The native result is ignored here, unlike the other setters, so a rejected Bundle raises
		// no exception.
		Native_setProperty(nativeOilBrush, data);
	}
	
	public void getProperty(Bundle data) {
		// The native side fills the caller's Bundle in place; the success flag is dropped.
		Native_getProperty(nativeOilBrush, data);
	}
	
	public long getNativeHandle() {
		return nativeOilBrush;
	}
  
	public void draw(MotionEvent event, RectF rect) {
		// With no bitmap set, the event is silently ignored.
		if (mBitmap != null) {
			// A recycled bitmap cannot be drawn on, so it is forgotten and the call returns;
			// drawing stays off until setBitmap is called again.
			if (mBitmap.isRecycled()) {
				mBitmap = null;
				return;
			}
			// Writes the top-left pixel back with its own value, leaving the image unchanged; on
			// an immutable bitmap Bitmap.setPixel throws IllegalStateException, so that case fails
			// here before the native draw runs.
			mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
			// Only the first pointer's tool type is passed; the native code receives the whole
			// MotionEvent and the rect together with it.
			if (!Native_draw(nativeOilBrush, event, rect, event.getToolType(0))) {
				SpenError.ThrowUncheckedException(SpenError.getError(), toString());
			}
		}
	}

	/**
	 * Same guards and pixel write as draw, but calls the native redraw entry point instead.
	 */
	public void redrawPen(MotionEvent event, RectF rect) {
		if (mBitmap != null) {
			if (mBitmap.isRecycled()) {
				mBitmap = null;
				return;
			}
			mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
			if (!Native_redraw(nativeOilBrush, event, rect, event.getToolType(0))) {
				SpenError.ThrowUncheckedException(SpenError.getError(), toString());
			}
		}
	}
	
	public void setBitmap(Bitmap bitmap) {
		// Stored before the null check, so passing null clears the field and turns draw and
		// redrawPen into no-ops without notifying native code.
		mBitmap = bitmap;
		if (mBitmap == null) {
			return;
		}
		// A false result is passed to SpenError.ThrowUncheckedException with the last
		// SpenError.getError() code and this brush's toString(), while mBitmap already holds the
		// new bitmap.
		if (!Native_setBitmap(nativeOilBrush, mBitmap)){
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
		}
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}
	
	public void setReferenceBitmap(Bitmap bitmap) {
	}
	
	public void setDepthMapBitmap(Bitmap bitmap) {
	}
	
	public void setSize(float size) {
		// Setters in this class share one rule: a false native return goes to
		// SpenError.ThrowUncheckedException with the current SpenError error code; no range check
		// is done on the Java side.
		if(!Native_setSize(nativeOilBrush, size)){
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
		}
	}
	
	public float getSize() {
		return Native_getSize(nativeOilBrush);
	}
	
	/**
	 * The min and max setting values come straight from native code, so callers must query them
	 * rather than assume fixed bounds for setSize.
	 */
	public float getMinSettingValue() {
		return Native_getMinSettingValue(nativeOilBrush);
	}

	public float getMaxSettingValue() {
		return Native_getMaxSettingValue(nativeOilBrush);
	}

	public void setColor(int color) {
		// The color int is passed unchanged to native code; no channel or alpha handling happens
		// here.
		if(!Native_setColor(nativeOilBrush, color)){
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
		}
	}
	
	public int getColor() {
		return Native_getColor(nativeOilBrush);
	}

	public void setCurveEnabled(boolean enabled) {
		if(!Native_setCurveEnabled(nativeOilBrush, enabled)){
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
		}
	}
	
	public boolean isCurveEnabled() {
		return Native_isCurveEnabled(nativeOilBrush);
	}

	public void setEraserEnabled(boolean enabled) {
		if(!Native_setEraserEnabled(nativeOilBrush, enabled)){
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
		}
	}
  
	public boolean isEraserEnabled() {
		return Native_isEraserEnabled(nativeOilBrush);
	}
  
	/**
	 * Both values go to native code together; a false result raises through SpenError like the
	 * other setters.
	 */
	public void setScreenResolution(int dpi, int contentDensity) {
		if(!Native_setScreenResolution(nativeOilBrush, dpi, contentDensity)){
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
		}
	}

	public void setAdvancedSetting(String data) {
		// The setting string is passed through without parsing; native code decides whether it is
		// valid.
		if(!Native_setAdvancedSetting(nativeOilBrush, data)){
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
		}
	}

	public String getAdvancedSetting() {
		// Returns whatever string native code holds; the Java side keeps no copy.
		return Native_getAdvancedSetting(nativeOilBrush);
	}

	public void showAdvancedSetting(Context ctx, ChangeListener listener, ViewGroup parentView) {
	}
  
	public void hideAdvancedSetting() {
	}
  
	/**
	 * The three arrays are passed through without length checks, so native code receives pts,
	 * pressures and timestamps as given.
	 */
	public RectF getStrokeRect(PointF[] pts, float[] pressures, int[] timestamps, float size, boolean isCurvable,
			String advancedSetting) {
		// Computes bounds from the given stroke data and settings rather than from the brush's
		// current state, since size, curve flag and advanced setting are all arguments.
		return Native_getStrokeRect(nativeOilBrush, pts, pressures, timestamps, size, isCurvable, advancedSetting);
	}
  
	public boolean getPenAttribute(int param) {
		// The meaning of param is defined by native code; this method only forwards it and returns
		// the answer.
		return Native_getPenAttribute(nativeOilBrush, param);
	}
  
	/**
	 * Creates the native brush; on the 32-bit path the int handle is widened to long so one field
	 * can hold either kind.
	 */
	private long Native_init() {
		if (mIs64) {
			return native_init_64();
		} else {
			return (long)native_init();
		}
	}
 
	/**
	 * Each Native_ wrapper below follows this shape: mIs64 picks the long overload, otherwise the
	 * handle is cast to int, which recovers the value native_init returned.
	 */
	private boolean Native_construct(long nativeOilBrush) {
		if (mIs64) {  
			return native_construct(nativeOilBrush);
		} else {
			return native_construct((int)nativeOilBrush);
		}
	}
	
	private void Native_onLoad(long nativeOilBrush) {
		if (mIs64) {
			native_onLoad(nativeOilBrush);
		} else {
			native_onLoad((int)nativeOilBrush);
		}
	}

	private void Native_onUnload(long nativeOilBrush) {
		if (mIs64) {
			native_onUnload(nativeOilBrush);
		} else {
			native_onUnload((int)nativeOilBrush);
		}
	}
 
	private boolean Native_setProperty(long nativeOilBrush, Bundle data) {
		if (mIs64) {
			return native_setProperty(nativeOilBrush, data);
		} else {
			return native_setProperty((int)nativeOilBrush, data);
		}
	}
 
	private boolean Native_getProperty(long nativeOilBrush, Bundle data) {
		if (mIs64) {
			return native_getProperty(nativeOilBrush, data);
		} else {
			return native_getProperty((int)nativeOilBrush, data);
		}
	}
 
	/**
	 * toolType is passed separately even though it is also read from the event, so native code
	 * gets it without querying the MotionEvent.
	 */
	private boolean Native_draw(long nativeOilBrush, MotionEvent event, RectF rect, int toolType) {
		if (mIs64) {
			return native_draw(nativeOilBrush, event, rect, toolType);
		} else {
			return native_draw((int)nativeOilBrush, event, rect, toolType);
		}
	}
 
	private boolean Native_redraw(long nativeOilBrush, MotionEvent event, RectF rect, int toolType) {
		if (mIs64) {
			return native_redraw(nativeOilBrush, event, rect, toolType);
		} else { 
			return native_redraw((int)nativeOilBrush, event, rect, toolType);
		}
	}
  
	private boolean Native_setBitmap(long nativeOilBrush, Bitmap bitmap) {
		if (mIs64) {
			return native_setBitmap(nativeOilBrush, bitmap);
		} else {
			return native_setBitmap((int)nativeOilBrush, bitmap);
		}
	}

	private boolean Native_setSize(long nativeOilBrush, float size) {
		if (mIs64) {
			return native_setSize(nativeOilBrush, size);
		} else {
			return native_setSize((int)nativeOilBrush, size);
		}
	}

	private float Native_getSize(long nativeOilBrush) {
		if (mIs64) {
			return native_getSize(nativeOilBrush);
		} else {
			return native_getSize((int)nativeOilBrush);
		}
	}
 
	private float Native_getMinSettingValue(long nativeOilBrush) {
		if (mIs64) {
			return native_getMinSettingValue(nativeOilBrush);
		} else {
			return native_getMinSettingValue((int)nativeOilBrush);
		}
	}
  
	private float Native_getMaxSettingValue(long nativeOilBrush) {
		if (mIs64) {
			return native_getMaxSettingValue(nativeOilBrush);
		} else {
			return native_getMaxSettingValue((int)nativeOilBrush);
		}
	}

	private boolean Native_setColor(long nativeOilBrush, int color) {
		if (mIs64) {
			return native_setColor(nativeOilBrush, color);  
		} else {
			return native_setColor((int)nativeOilBrush, color);
		}
	}
 
	private int Native_getColor(long nativeOilBrush) {
		if (mIs64) {
			return native_getColor(nativeOilBrush);
		} else {
			return native_getColor((int)nativeOilBrush);
		}
	}
  
	private boolean Native_setCurveEnabled(long nativeOilBrush, boolean enabled) {
		if (mIs64) {
			return native_setCurveEnabled(nativeOilBrush, enabled);
		} else {
			return native_setCurveEnabled((int)nativeOilBrush, enabled);
		}
	}
  
	private boolean Native_isCurveEnabled(long nativeOilBrush) {
		if (mIs64) {
			return native_isCurveEnabled(nativeOilBrush);
		} else {
			return native_isCurveEnabled((int)nativeOilBrush);
		}
	}
  
	private boolean Native_setEraserEnabled(long nativeOilBrush, boolean enabled) {
		if (mIs64) {
			return native_setEraserEnabled(nativeOilBrush, enabled);
		} else {
			return native_setEraserEnabled((int)nativeOilBrush, enabled);
		}
	}

	private boolean Native_isEraserEnabled(long nativeOilBrush) {
		if (mIs64) {
			return native_isEraserEnabled(nativeOilBrush);
		} else {
			return native_isEraserEnabled((int)nativeOilBrush);
		}
	}
  
	private boolean Native_setScreenResolution(long nativeOilBrush, int dpi, int contentDensity) {
		if (mIs64) {
			return native_setScreenResolution(nativeOilBrush, dpi, contentDensity);
		} else {
			return native_setScreenResolution((int)nativeOilBrush, dpi, contentDensity);
		}
	}

	private boolean Native_setAdvancedSetting(long nativeOilBrush, String data) {
		if (mIs64) {
			return native_setAdvancedSetting(nativeOilBrush, data);
		} else {
			return native_setAdvancedSetting((int)nativeOilBrush, data);
		}
	}

	private String Native_getAdvancedSetting(long nativeOilBrush) {
		if (mIs64) {
			return native_getAdvancedSetting(nativeOilBrush);
		} else {
			return native_getAdvancedSetting((int)nativeOilBrush);
		}
	}

	/**
	 * The int and long branches differ only in the handle type; all stroke arguments pass through
	 * unchanged.
	 */
	private RectF Native_getStrokeRect(long nativeOilBrush, PointF[] pts, float[] pressures, int[] timestamps, float size,
			boolean isCurvable, String advancedSetting) {
		if (mIs64) {
			return native_getStrokeRect(nativeOilBrush, pts, pressures, timestamps, size, isCurvable, advancedSetting);
		} else {
			return native_getStrokeRect((int)nativeOilBrush, pts, pressures, timestamps, size, isCurvable, advancedSetting);
		}
	}

	private boolean Native_getPenAttribute(long nativeOilBrush, int param) {
		if (mIs64) {
			return native_getPenAttribute(nativeOilBrush, param);
		} else {
			return native_getPenAttribute((int)nativeOilBrush, param);
		}
	}
  
	/**
	 * Native entry points taking a 32-bit handle, used when mIs64 is false.
	 */
	private static native int native_init();
	private static native void native_finalize(int nativeOilBrush);
	private static native boolean native_construct(int nativeOilBrush);
	private static native void native_onLoad(int nativeOilBrush);
	private static native void native_onUnload(int nativeOilBrush);
	private static native boolean native_setProperty(int nativeOilBrush, Bundle data);
	private static native boolean native_getProperty(int nativeOilBrush, Bundle data);
	private static native boolean native_draw(int nativeOilBrush, MotionEvent event, RectF rect, int toolType);
	private static native boolean native_start(int nativeOilBrush, MotionEvent event, RectF rect, int toolType);
	private static native boolean native_move(int nativeOilBrush, MotionEvent event, RectF rect, int toolType);
	private static native boolean native_end(int nativeOilBrush, MotionEvent event, RectF rect, int toolType);	
	private static native boolean native_redraw(int nativeOilBrush, MotionEvent event, RectF rect, int toolType);
	private static native boolean native_setBitmap(int nativeOilBrush, Bitmap bitmap);
	private static native boolean native_setReferenceBitmap(int nativeOilBrush, Bitmap bitmap);
	private static native boolean native_setDepthMapBitmap(int nativeOilBrush, Bitmap bitmap);
	private static native boolean native_setSize(int nativeOilBrush, float size);
	private static native float native_getSize(int nativeOilBrush);
	private static native float native_getMinSettingValue(int nativeOilBrush);
	private static native float native_getMaxSettingValue(int nativeOilBrush);
	private static native boolean native_setColor(int nativeOilBrush, int color);
	private static native int native_getColor(int nativeOilBrush);
	private static native boolean native_setCurveEnabled(int nativeOilBrush, boolean enabled);
	private static native boolean native_isCurveEnabled(int nativeOilBrush);
	private static native boolean native_setEraserEnabled(int nativeOilBrush, boolean enabled);
	private static native boolean native_isEraserEnabled(int nativeOilBrush);
	private static native boolean native_setScreenResolution(int nativeOilBrush, int dpi, int contentDensity);
	private static native boolean native_setAdvancedSetting(int nativeOilBrush, String data);
	private static native String native_getAdvancedSetting(int nativeOilBrush);
	private static native RectF native_getStrokeRect(int nativeOilBrush, PointF[] pts, float[] pressures,
			int[] timestamps, float size, boolean isCurvable, String advancedSetting);
	private static native boolean native_getPenAttribute(int nativeOilBrush, int param);
	private static native ArrayList<Object> native_command(int nativeOilBrush, int comm, ArrayList<Object> obj);

	/**
	 * Native entry points taking a 64-bit handle, used when mIs64 is true; native_init_64 has its
	 * own name because Java overloads cannot differ by return type alone.
	 */
	private static native long native_init_64();
	private static native void native_finalize(long nativeOilBrush);
	private static native boolean native_construct(long nativeOilBrush);
	private static native void native_onLoad(long nativeOilBrush);
	private static native void native_onUnload(long nativeOilBrush);
	private static native boolean native_setProperty(long nativeOilBrush, Bundle data);
	private static native boolean native_getProperty(long nativeOilBrush, Bundle data);
	private static native boolean native_draw(long nativeOilBrush, MotionEvent event, RectF rect, int toolType);
	private static native boolean native_start(long nativeOilBrush, MotionEvent event, RectF rect, int toolType);
	private static native boolean native_move(long nativeOilBrush, MotionEvent event, RectF rect, int toolType);
	private static native boolean native_end(long nativeOilBrush, MotionEvent event, RectF rect, int toolType);   
	private static native boolean native_redraw(long nativeOilBrush, MotionEvent event, RectF rect, int toolType);
	private static native boolean native_setBitmap(long nativeOilBrush, Bitmap bitmap);
	private static native boolean native_setReferenceBitmap(long nativeOilBrush, Bitmap bitmap);
	private static native boolean native_setDepthMapBitmap(long nativeOilBrush, Bitmap bitmap);
	private static native boolean native_setSize(long nativeOilBrush, float size);
	private static native float native_getSize(long nativeOilBrush);
	private static native float native_getMinSettingValue(long nativeOilBrush);
	private static native float native_getMaxSettingValue(long nativeOilBrush);
	private static native boolean native_setColor(long nativeOilBrush, int color);
	private static native int native_getColor(long nativeOilBrush);
	private static native boolean native_setCurveEnabled(long nativeOilBrush, boolean enabled);
	private static native boolean native_isCurveEnabled(long nativeOilBrush);
	private static native boolean native_setEraserEnabled(long nativeOilBrush, boolean enabled);
	private static native boolean native_isEraserEnabled(long nativeOilBrush);
	private static native boolean native_setScreenResolution(long nativeOilBrush, int dpi, int contentDensity);
	private static native boolean native_setAdvancedSetting(long nativeOilBrush, String data);
	private static native String native_getAdvancedSetting(long nativeOilBrush);
	private static native RectF native_getStrokeRect(long nativeOilBrush, PointF[] pts, float[] pressures,
			int[] timestamps, float size, boolean isCurvable, String advancedSetting);
	private static native boolean native_getPenAttribute(long nativeOilBrush, int param);
	private static native ArrayList<Object> native_command(long nativeOilBrush, int comm, ArrayList<Object> obj);
}
