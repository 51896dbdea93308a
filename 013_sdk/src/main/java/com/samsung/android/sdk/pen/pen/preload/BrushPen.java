/*
 * Wraps a native brush-pen engine behind SpenPenInterface: the constructor creates the native
 * object and keeps its handle, and each later call passes that handle to a JNI function. The
 * 32-bit or 64-bit native overload is chosen by mIs64, which is fixed once from Spen.osType()
 * before the handle is created. Stroke drawing goes through the bitmap given to setBitmap; draw
 * and redrawPen do nothing while that bitmap is null or recycled. Native setters report failure by
 * returning false, which is turned into an unchecked exception built from SpenError.getError().
 * finalize releases the native object when the wrapper is collected.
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

public class BrushPen implements SpenPenInterface {

	/**
	 * Opaque handle returned by Native_init and passed unchanged to every native call. It is
	 * final, so one wrapper owns exactly one native object for its lifetime. In 32-bit mode it is
	 * narrowed with (int) before each call.
	 */
	public final long nativeBrushPen;
	/**
	 * True for any osType other than 32, so a value of 64 selects the long-handle natives and a
	 * value of 32 selects the int-handle natives.
	 */
	private boolean mIs64 = false;
	/**
	 * Target bitmap for drawing; null means draw and redrawPen return without touching native
	 * code. It is cleared by onUnload, by setBitmap(null), and when found recycled.
	 */
	private Bitmap mBitmap;
	
	public BrushPen() {

		// Must run before Native_init, which reads mIs64; if the lines were swapped the field
		// would still hold its default false and the 32-bit initializer would always be used.
		mIs64 = (Spen.osType() != 32);
		nativeBrushPen = Native_init();
	}

	@Override
	protected void finalize() throws Throwable {
		// Uses the same width selection as the other calls, so the int overload receives the
		// narrowed handle in 32-bit mode.
		try {
			if (mIs64)
				native_finalize(nativeBrushPen);
			else
				native_finalize((int)nativeBrushPen);
		} finally {
			// In a finally block so the superclass finalizer still runs if the native release
			// throws.
			super.finalize();
		}
	}
	
	public void construct() {
		// The boolean from Native_construct is not checked, so unlike the setters this method
		// raises no exception when native construction reports false.
		Native_construct(nativeBrushPen);
	}

	@Override
	public void onLoad(Context context) {
		// Only the handle reaches native code; the Context argument is not forwarded.
		Native_onLoad(nativeBrushPen);
	}

	public String getPrivateKeyHint() {
		// No key hint is offered.
		return null;
	}

	public boolean unlock(String privateKey) {
		// Returns true for any key, including null.
		return true;
	}

	@Override
	public void onUnload() {
		// Cleared before the native unload so any draw or redrawPen arriving afterwards stops at
		// the null check instead of reaching the unloaded engine.
		mBitmap = null;
		Native_onUnload(nativeBrushPen);
	}
	
	@Override
	public void setProperty(Bundle info) {
		// The Bundle is handed to native code as is; the boolean result is not checked here.
		Native_setProperty(nativeBrushPen, info);	
	}

	@Override
	public void getProperty(Bundle info) {
		// Passes the caller's Bundle to the native getter; the boolean result is not checked.
		Native_getProperty(nativeBrushPen, info);
	}
	
	@Override
	public long getNativeHandle() {
		return nativeBrushPen;
	}

	@Override
	public void draw(MotionEvent event, RectF coordInfo) {
		// No bitmap means nothing to draw into, so the event is dropped without an error.
		if (mBitmap == null)
			return;
		
		// A recycled bitmap is forgotten so later calls stop at the cheaper null check; native
		// code never sees a recycled bitmap from this path.
		if (mBitmap.isRecycled()) {
  			mBitmap = null;
  			return;
		}
		// This rewrites pixel (0,0) with its own value before every draw. For a bitmap
		// that is not mutable, Bitmap.setPixel throws IllegalStateException here, before native
		// code runs.
		mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));

		// Only the tool type of pointer index 0 is passed. A false result becomes an unchecked
		// exception carrying the current SpenError code, with this.toString() as context.
		if (!Native_draw(nativeBrushPen, event, coordInfo, event.getToolType(0))) {
			SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
		}
	}

	@Override
	public void redrawPen(MotionEvent allEvent, RectF coordInfo) {
		// Same guards as draw, so redraw requests are also dropped silently when no usable bitmap
		// is set.
		if (mBitmap == null)
			return;
		
		if (mBitmap.isRecycled()) {
  			mBitmap = null;
  			return;
		}
		// Same pixel rewrite as in draw, so an immutable bitmap fails here the same way before
		// Native_redraw runs.
		mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));

		// The whole event sequence in allEvent goes to native code in one call; as in draw, only
		// pointer 0's tool type is forwarded.
		if (!Native_redraw(nativeBrushPen, allEvent, coordInfo, allEvent.getToolType(0))) {
    		SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
		}
	}

	@Override
	public void setBitmap(Bitmap bm) {
		// Assigned before the null check, so setBitmap(null) clears the stored bitmap and disables
		// drawing without any native call. If the native call below fails, the field still holds
		// bm.
		mBitmap = bm;
		if (mBitmap == null)
			return;
		
		if (!Native_setBitmap(nativeBrushPen, mBitmap)) {
    		SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
		}
	}

	@Override
	public Bitmap getBitmap() {
		return mBitmap;
	}

	/**
	 * Does nothing; the bitmap is neither stored nor passed to native code.
	 */
	@Override
	public void setReferenceBitmap(Bitmap bitmap) {
	}
	
	/**
	 * Does nothing; the bitmap is neither stored nor passed to native code.
	 */
	@Override
	public void setDepthMapBitmap(Bitmap bitmap) {
	}

	@Override
	public void setSize(float size) {
		// Value checking is left to native code; a rejected size comes back as false and is raised
		// as an unchecked exception.
		if (!Native_setSize(nativeBrushPen, size)) {
    		SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
		}
	}

	@Override
	public float getSize() {
		// Returns the size as held by the native engine, not a Java-side copy.
		return Native_getSize(nativeBrushPen);
	}

	@Override
	public float getMinSettingValue() {
		// Lower bound of the setting range as reported by the native engine.
		return Native_getMinSettingValue(nativeBrushPen);
	}

	@Override
	public float getMaxSettingValue() {
		// Upper bound of the setting range as reported by the native engine.
		return Native_getMaxSettingValue(nativeBrushPen);
	}

	@Override
	public void setColor(int color) {
		// Follows the setter pattern: false from native code becomes an unchecked exception.
		if (!Native_setColor(nativeBrushPen, color)) {
    		SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
		}
	}

	@Override
	public int getColor() {
		return Native_getColor(nativeBrushPen);
	}

	@Override
	public void setCurveEnabled(boolean enable) {
		// Follows the setter pattern: false from native code becomes an unchecked exception.
		if (!Native_setCurveEnabled(nativeBrushPen, enable)) {
    		SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
		}
	}

	@Override
	public boolean isCurveEnabled() {
		return Native_isCurveEnabled(nativeBrushPen);
	}

	@Override
	public void setEraserEnabled(boolean enable) {
		// Follows the setter pattern: false from native code becomes an unchecked exception.
		if (!Native_setEraserEnabled(nativeBrushPen, enable)) {
    		SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
		}
	}

	@Override
	public boolean isEraserEnabled() {
		return Native_isEraserEnabled(nativeBrushPen);
	}

	@Override
	public void setScreenResolution(int screenWidth, int screenHeight) {
		// Width and height are forwarded unchanged; any range check happens in native code.
		if (!Native_setScreenResolution(nativeBrushPen, screenWidth, screenHeight)) {
    		SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
		}
	}
	
	@Override
	public void setAdvancedSetting(String setting) {
		// Null or "" returns early without a native call, so the previous advanced setting stays
		// in effect and no exception is thrown.
		if (setting == null || setting.isEmpty())
			return;
		
		if (!Native_setAdvancedSetting(nativeBrushPen, setting)) {
    		SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
		}
	}

	@Override
	public String getAdvancedSetting() {
		// Read straight from the native engine; nothing is cached here.
		return Native_getAdvancedSetting(nativeBrushPen);
	}
	
	/**
	 * No settings UI is shown; the listener is never called.
	 */
	@Override
	public void showAdvancedSetting(Context context, ChangeListener listener, ViewGroup parent) {
	}

	/**
	 * Nothing to hide, since showAdvancedSetting creates no views.
	 */
	@Override
	public void hideAdvancedSetting() {
	}
	
	@Override
	public RectF getStrokeRect(PointF[] pts, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advancedSetting) {
		// The bounds are computed entirely in native code from the given points, pressures and
		// timestamps; the arrays are passed without length checks here.
		return Native_getStrokeRect(nativeBrushPen, pts, pressures, timestamps, size, isCurvable, advancedSetting);
	}

	@Override
	public boolean getPenAttribute(int attr) {
		// Attribute lookup is answered by the native engine.
		return Native_getPenAttribute(nativeBrushPen, attr);
	}


	/**
	 * Each Native_* helper below picks the native overload from mIs64: the long handle is passed
	 * as is, or narrowed with (int) for the 32-bit variant.
	 */
	private long Native_init() {
		// A separate name is needed for the 64-bit initializer because both initializers take no
		// arguments, and Java cannot overload on return type alone.
		return (mIs64)? native_init_64(): native_init();
	}
	
	private boolean Native_construct(long nativeHandle) {
		return ((mIs64)? native_construct(nativeHandle): native_construct((int)nativeHandle));
	}

	private void Native_onLoad(long nativeHandle) {
		if (mIs64)
			native_onLoad(nativeHandle);
		else
			native_onLoad((int)nativeHandle);
	}
	
	private void Native_onUnload(long nativeHandle) { 
		if (mIs64)
			native_onUnload(nativeHandle);
		else
			native_onUnload((int)nativeHandle);
	}
	
	private boolean Native_setProperty(long nativeHandle, Bundle info) {
		return ((mIs64)? native_setProperty(nativeHandle, info): native_setProperty((int)nativeHandle, info));
	}
	
	private boolean Native_getProperty(long nativeHandle, Bundle info) {
		return ((mIs64)? native_getProperty(nativeHandle, info): native_getProperty((int)nativeHandle, info));
	}
	
	private boolean Native_draw(long nativeHandle, MotionEvent event, RectF coordInfo, int toolType) {
		return ((mIs64)? native_draw(nativeHandle, event, coordInfo, toolType): native_draw((int)nativeHandle, event, coordInfo, toolType));
	}

	private boolean Native_redraw(long nativeHandle, MotionEvent allEvent, RectF coordInfo, int toolType) {
		return ((mIs64)? native_redraw(nativeHandle, allEvent, coordInfo, toolType): native_redraw((int)nativeHandle, allEvent, coordInfo, toolType));
	}
	
	private boolean Native_setBitmap(long nativeHandle, Bitmap bitmap) {
		return ((mIs64)? native_setBitmap(nativeHandle, bitmap): native_setBitmap((int)nativeHandle, bitmap));
	}
	
	private boolean Native_setSize(long nativeHandle, float value) {
		return ((mIs64)? native_setSize(nativeHandle, value): native_setSize((int)nativeHandle, value));
	}
	
	private float Native_getSize(long nativeHandle) {
		return ((mIs64)? native_getSize(nativeHandle): native_getSize((int)nativeHandle));
	}
	
	private float Native_getMinSettingValue(long nativeHandle) {
		return ((mIs64)? native_getMinSettingValue(nativeHandle): native_getMinSettingValue((int)nativeHandle));
	}

	private float Native_getMaxSettingValue(long nativeHandle) {
		return ((mIs64)? native_getMaxSettingValue(nativeHandle): native_getMaxSettingValue((int)nativeHandle));
	}

	private boolean Native_setColor(long nativeHandle, int value) {
		return ((mIs64)? native_setColor(nativeHandle, value): native_setColor((int)nativeHandle, value));
	}
	
	private int Native_getColor(long nativeHandle) {
		return ((mIs64)? native_getColor(nativeHandle): native_getColor((int)nativeHandle));
	}
	
	private boolean Native_setCurveEnabled(long nativeHandle, boolean enable) {
		return ((mIs64)? native_setCurveEnabled(nativeHandle, enable): native_setCurveEnabled((int)nativeHandle, enable));
	}
	
	private boolean Native_isCurveEnabled(long nativeHandle) {
		return ((mIs64)? native_isCurveEnabled(nativeHandle): native_isCurveEnabled((int)nativeHandle));
	}

	private boolean Native_setEraserEnabled(long nativeHandle, boolean enable) {
		return ((mIs64)? native_setEraserEnabled(nativeHandle, enable): native_setEraserEnabled((int)nativeHandle, enable));
	}
	
	private boolean Native_isEraserEnabled(long nativeHandle) {
		return ((mIs64)? native_isEraserEnabled(nativeHandle): native_isEraserEnabled((int)nativeHandle));
	}
	
	private boolean Native_setScreenResolution(long nativeHandle, int screenWidth, int screenHeight) {
		return ((mIs64)? native_setScreenResolution(nativeHandle, screenWidth, screenHeight): native_setScreenResolution((int)nativeHandle, screenWidth, screenHeight));
	}
	
	private boolean Native_setAdvancedSetting(long nativeHandle, String setting) {
		return ((mIs64)? native_setAdvancedSetting(nativeHandle, setting): native_setAdvancedSetting((int)nativeHandle, setting));
	}
	
	private String Native_getAdvancedSetting(long nativeHandle) {
		return ((mIs64)? native_getAdvancedSetting(nativeHandle): native_getAdvancedSetting((int)nativeHandle));
	}
	
	private RectF Native_getStrokeRect(long nativeHandle, PointF[] pts, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advancedSetting) {
		return ((mIs64)? native_getStrokeRect(nativeHandle, pts, pressures, timestamps, size, isCurvable, advancedSetting): native_getStrokeRect((int)nativeHandle, pts, pressures, timestamps, size, isCurvable, advancedSetting));
	}
	
	private boolean Native_getPenAttribute(long nativeHandle, int attr) {
		return ((mIs64)? native_getPenAttribute(nativeHandle, attr): native_getPenAttribute((int)nativeHandle, attr));
	}
	
	/**
	 * 32-bit bindings taking an int handle; they share names with the long-handle bindings below
	 * and are told apart by parameter type.
	 */
	private native static int native_init();
	private native static void native_finalize(int nativeHandle);
	private native static boolean native_construct(int nativeHandle);
	private native static void native_onLoad(int nativeHandle);
	private native static void native_onUnload(int nativeHandle);
	private native static boolean native_setProperty(int nativeHandle, Bundle info);
	private native static boolean native_getProperty(int nativeHandle, Bundle info);
	private native static boolean native_draw(int nativeHandle, MotionEvent event, RectF coordInfo, int toolType);
	private native static boolean native_start(int nativeHandle, MotionEvent event, RectF coordInfo, int toolType);
	private native static boolean native_move(int nativeHandle, MotionEvent event, RectF coordInfo, int toolType);
	private native static boolean native_end(int nativeHandle, MotionEvent event, RectF coordInfo, int toolType);
	private native static boolean native_redraw(int nativeHandle, MotionEvent allEvent, RectF coordInfo, int toolType);
	private native static boolean native_setBitmap(int nativeHandle, Bitmap bm);
	private native static boolean native_setReferenceBitmap(int nativeHandle, Bitmap bitmap);
	private native static boolean native_setDepthMapBitmap(int nativeHandle, Bitmap bitmap);
	private native static boolean native_setSize(int nativeHandle, float value);
	private native static float native_getSize(int nativeHandle);
	private native static float native_getMinSettingValue(int nativeHandle);
	private native static float native_getMaxSettingValue(int nativeHandle);
	private native static boolean native_setColor(int nativeHandle, int value);
	private native static int native_getColor(int nativeHandle);
	private native static boolean native_setCurveEnabled(int nativeHandle, boolean enable);
	private native static boolean native_isCurveEnabled(int nativeHandle);
	private native static boolean native_setEraserEnabled(int nativeHandle, boolean enable);
	private native static boolean native_isEraserEnabled(int nativeHandle);
	private native static boolean native_setScreenResolution(int nativeHandle, int screenWidth, int screenHeight);
	private native static boolean native_setAdvancedSetting(int nativeHandle, String setting);
	private native static String native_getAdvancedSetting(int nativeHandle);
	private native static RectF native_getStrokeRect(int nativeHandle, PointF[] pts, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advancedSetting);
	private native static boolean native_getPenAttribute(int nativeHandle, int attr);
	private native static ArrayList<Object> native_command(int nativeHandle, int command, ArrayList<Object> params);
	
	/**
	 * 64-bit bindings taking a long handle, chosen whenever mIs64 is true.
	 */
	private native static long native_init_64();
	private native static void native_finalize(long nativeHandle);
	private native static boolean native_construct(long nativeHandle);
	private native static void native_onLoad(long nativeHandle);
	private native static void native_onUnload(long nativeHandle);
	private native static boolean native_setProperty(long nativeHandle, Bundle info);
	private native static boolean native_getProperty(long nativeHandle, Bundle info);
	private native static boolean native_draw(long nativeHandle, MotionEvent event, RectF coordInfo, int toolType);
	private native static boolean native_start(long nativeHandle, MotionEvent event, RectF coordInfo, int toolType);
	private native static boolean native_move(long nativeHandle, MotionEvent event, RectF coordInfo, int toolType);
	private native static boolean native_end(long nativeHandle, MotionEvent event, RectF coordInfo, int toolType);
	private native static boolean native_redraw(long nativeHandle, MotionEvent allEvent, RectF coordInfo, int toolType);
	private native static boolean native_setBitmap(long nativeHandle, Bitmap bitmap);
	private native static boolean native_setReferenceBitmap(long nativeHandle, Bitmap bitmap);
	private native static boolean native_setDepthMapBitmap(long nativeHandle, Bitmap bitmap);
	private native static boolean native_setSize(long nativeHandle, float value);
	private native static float native_getSize(long nativeHandle);
	private native static float native_getMinSettingValue(long nativeHandle);
	private native static float native_getMaxSettingValue(long nativeHandle);
	private native static boolean native_setColor(long nativeHandle, int value);
	private native static int native_getColor(long nativeHandle);
	private native static boolean native_setCurveEnabled(long nativeHandle, boolean enable);
	private native static boolean native_isCurveEnabled(long nativeHandle);
	private native static boolean native_setEraserEnabled(long nativeHandle, boolean enable);
	private native static boolean native_isEraserEnabled(long nativeHandle);
	private native static boolean native_setScreenResolution(long nativeHandle, int screenWidth, int screenHeight);
	private native static boolean native_setAdvancedSetting(long nativeHandle, String setting);
	private native static String native_getAdvancedSetting(long nativeHandle);
	private native static RectF native_getStrokeRect(long nativeHandle, PointF[] pts, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advancedSetting);
	private native static boolean native_getPenAttribute(long nativeHandle, int attr);
	private native static ArrayList<Object> native_command(long nativeHandle, int command, ArrayList<Object> params);
	
}
