/*
 * Wraps a native brush engine behind SpenPenInterface. The constructor picks 32-bit or 64-bit
 * native entry points from Spen.osType() and keeps the handle returned by native init. Every
 * interface method passes that handle and its own arguments to the matching native function
 * through a private Native_ wrapper. Drawing needs a target bitmap: draw and redrawPen return
 * without effect until setBitmap has stored one that is not recycled. Most setters, along with
 * draw, redrawPen and setBitmap, treat a false native result as failure and raise an unchecked
 * exception through SpenError; getters return native values with no check, and finalize releases
 * the native object.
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

public class Brush implements SpenPenInterface {

	// Properties
	public final long nativeBrush;
	/**
	 * Chooses which family of native declarations each wrapper calls: true selects the long-handle
	 * functions, false the int-handle ones. It is written only in the constructor.
	 */
	private boolean mIs64 = false;

	/**
	 * The drawing target. It is null until setBitmap gives a non-null bitmap, and it is cleared
	 * again by onUnload or when draw or redrawPen find the bitmap recycled.
	 */
	private Bitmap mBitmap;

	/**
	 * Creates a new instance where the behavior of drawing the brush as a pen.
	 */
	public Brush() {
		// An osType of 32 gives false; any other value gives true. This must run before the next
		// line, because Native_init reads the flag. The field initializer has already set it to
		// false, so swapping the two lines would always call the 32-bit init.
		mIs64 = Spen.osType() != 32;
		// On the 32-bit path the int from native_init widens to long. For a handle of 1000, the
		// (int) casts in the wrappers give back 1000, so the narrowing later is lossless.
		nativeBrush = Native_init();
	}

	@Override
	protected void finalize() throws Throwable {
		// Releases the native object through the same width the handle was made with. The finally
		// block makes sure super.finalize runs even if the native call throws.
		try {
			if (mIs64) {
				native_finalize(nativeBrush);
			} else {
				native_finalize((int) nativeBrush);
			}
		} finally {
			super.finalize();
		}
	}

	/**
	 * Runs the native construct step on the handle made in the constructor. The boolean result of
	 * Native_construct is not inspected here, so this method raises no SpenError exception.
	 */
	public void construct() {
		Native_construct(nativeBrush);
	}

	/**************************************************************************************
	 * Pen Interface
	 **************************************************************************************/

	/**
	 * Loads the native pen.
	 */
	@Override
	public void onLoad(Context context) {
		// The Context argument is not used; only the handle reaches native code.
		Native_onLoad(nativeBrush);
	}

	@Override
	public String getPrivateKeyHint() {
		// No key hint is offered for this pen.
		return null;
	}

	@Override
	public boolean unlock(String key) {
		// Any key, null included, is accepted without checking.
		return true;
	}

	/**
	 * Releases the bitmap and unloads the native pen.
	 */
	@Override
	public void onUnload() {
		// The bitmap reference is dropped before the native unload. After this, draw and redrawPen
		// return early until setBitmap is called again.
		mBitmap = null;
		Native_onUnload(nativeBrush);
	}

	/**
	 * Sets the pen's properties from the bundle.
	 * 
	 * @param property
	 *            bundle holding the properties to set
	 */
	@Override
	public void setProperty(Bundle property) {
		// The native boolean result is discarded, so unlike setSize no exception follows a failed
		// native call.
		Native_setProperty(nativeBrush, property);
	}

	/**
	 * Fills the bundle with the pen's current properties.
	 * 
	 * @param property
	 *            bundle that receives the current properties
	 */
	@Override
	public void getProperty(Bundle property) {
		// Native code writes into the caller's bundle. As with setProperty, its boolean result is
		// ignored.
		Native_getProperty(nativeBrush, property);
	}

	/**
	 * Returns the native handle.
	 */
	@Override
	public long getNativeHandle() {
		// This is the same value every wrapper passes to native code. On 32-bit systems it is the
		// widened int handle.
		return nativeBrush;
	}

	/**************************************************************************************
	 * SpenPenInterface
	 **************************************************************************************/

	@Override
	public void draw(MotionEvent event, RectF refreshDirtyRect) {
		// Nothing is drawn without a usable bitmap
		if (mBitmap != null) {
			// A recycled bitmap is forgotten, so later calls stop at the null check instead of
			// touching it. The caller must set a new bitmap before drawing resumes.
			if (mBitmap.isRecycled()) {
				mBitmap = null;
				return;
			}
			// Rewrites pixel (0,0) with its own value before every draw. On an immutable bitmap,
			// Bitmap.setPixel throws IllegalStateException, so such a bitmap fails here before
			// native code runs.
			mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
		} else
			return;

		// getToolType(0) reads the tool type of the event's first pointer. A false native result
		// becomes an unchecked exception carrying SpenError.getError() and this object's
		// toString().
		if (!Native_draw(nativeBrush, event, refreshDirtyRect, event.getToolType(0))) {
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
		}
	}

	@Override
	public void redrawPen(MotionEvent event, RectF refreshDirtyRect) {
		// Nothing is drawn without a usable bitmap
		if (mBitmap != null) {
			// Same guard as draw: a recycled bitmap is cleared and the redraw is skipped silently.
			if (mBitmap.isRecycled()) {
				mBitmap = null;
				return;
			}
			// Same pixel rewrite as in draw, so an immutable bitmap also fails here before native
			// redraw runs.
			mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
		} else
			return;

		// A false native result is reported through SpenError in the same way as draw.
		if (!Native_redraw(nativeBrush, event, refreshDirtyRect, event.getToolType(0))) {
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
		}

	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		// The field is updated before the null test. Passing null therefore clears the drawing
		// target and returns without any native call, which turns later draw and redrawPen calls
		// into no-ops.
		mBitmap = bitmap;
		if (mBitmap == null)
			return;

		// If native code rejects the bitmap, the exception is raised after the field already holds
		// it, so getBitmap returns the rejected bitmap.
		if (!Native_setBitmap(nativeBrush, mBitmap)) {
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
		}
	}

	@Override
	public Bitmap getBitmap() {
		// Returns the stored reference itself, or null after onUnload, after setBitmap(null) or
		// after a draw call found the bitmap recycled.
		return mBitmap;
	}

	/**
	 * Accepts and ignores the bitmap. Nothing is stored or sent to native code.
	 */
	@Override
	public void setReferenceBitmap(Bitmap bitmap) {
	}

	/**
	 * Likewise a no-op: the depth-map bitmap is neither kept nor forwarded.
	 */
	@Override
	public void setDepthMapBitmap(Bitmap bitmap) {
	}

	@Override
	public void setSize(float size) {
		// The size is not range-checked in Java. Any limits, such as those from getMinSettingValue
		// and getMaxSettingValue, apply only if native code enforces them and reports false.
		if (!Native_setSize(nativeBrush, size)) {
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
		}
	}

	@Override
	public float getSize() {
		// Returns the native value directly, with no error check.
		return Native_getSize(nativeBrush);
	}

	@Override
	public float getMinSettingValue() {
		// Forwarded as is. Nothing in this class clamps setSize to this value.
		return Native_getMinSettingValue(nativeBrush);
	}

	@Override
	public float getMaxSettingValue() {
		// Forwarded as is, the upper counterpart of getMinSettingValue.
		return Native_getMaxSettingValue(nativeBrush);
	}

	@Override
	public void setColor(int color) {
		// The color int is passed unchanged. Rejection shows up only as a false native result,
		// which becomes an exception.
		if (!Native_setColor(nativeBrush, color)) {
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
		}
	}

	@Override
	public int getColor() {
		// Returns whatever color value native code holds, with no conversion.
		return Native_getColor(nativeBrush);
	}

	@Override
	public void setCurveEnabled(boolean enable) {
		// Enabling or disabling curves fails loudly only when native code returns false.
		if (!Native_setCurveEnabled(nativeBrush, enable)) {
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
		}
	}

	@Override
	public boolean isCurveEnabled() {
		return Native_isCurveEnabled(nativeBrush);
	}

	@Override
	public void setEraserEnabled(boolean enable) {
		// Same failure handling as the other setters: false from native code becomes an unchecked
		// SpenError exception.
		if (Native_setEraserEnabled(nativeBrush, enable) == false) {
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
		}
	}

	@Override
	public boolean isEraserEnabled() {
		return Native_isEraserEnabled(nativeBrush);
	}

	@Override
	public void setScreenResolution(int widthPixel, int heightPixel) {
		// Width and height go to native code without validation here, so zero or negative values
		// are checked only natively.
		if (Native_setScreenResolution(nativeBrush, widthPixel, heightPixel) == false) {
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
		}
	}

	@Override
	public void setAdvancedSetting(String setting) {
		// The setting string, null included, is passed through untouched. Its format is
		// interpreted only by native code.
		if (Native_setAdvancedSetting(nativeBrush, setting) == false) {
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
		}
	}

	@Override
	public String getAdvancedSetting() {
		// Returns the native string directly.
		return Native_getAdvancedSetting(nativeBrush);
	}

	/**
	 * Shows nothing: the context, listener and parent are ignored, and no view is added.
	 */
	@Override
	public void showAdvancedSetting(Context context, SpenPenInterface.ChangeListener changeListener, ViewGroup parent) {

	}

	/**
	 * Nothing to hide, since showAdvancedSetting adds no view.
	 */
	@Override
	public void hideAdvancedSetting() {

	}

	@Override
	public RectF getStrokeRect(PointF[] pointArray, float[] pressureArray, int[] timestampArray, float penSize,
			boolean isCurvable, String strSetting) {

		// Does not read mBitmap, so it works before any bitmap is set. The rectangle is returned
		// exactly as native code produces it, with no error check.
		RectF thisRect = Native_getStrokeRect(nativeBrush, pointArray, pressureArray, timestampArray, penSize,
				isCurvable, strSetting);

		return thisRect;
	}

	@Override
	public boolean getPenAttribute(int attribute) {
		// The attribute code is interpreted only by native code.
		return Native_getPenAttribute(nativeBrush, attribute);
	}

	/**************************************************************************************
	 * Native Methods
	 **************************************************************************************/

	private long Native_init() {
		// Each Native_ wrapper below follows this pattern: it tests mIs64 and calls the long
		// overload directly, or narrows the handle to int for the 32-bit overload.
		if (mIs64) {
			return native_init_64();
		} else {
			return native_init();
		}
	}

	private boolean Native_construct(long nativePen) {
		if (mIs64) {
			return native_construct(nativePen);
		} else {
			// The narrowing cast is lossless on 32-bit systems, because the handle came from
			// native_init as an int.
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

	private boolean Native_setProperty(long nativePen, Bundle property) {
		if (mIs64) {
			return native_setProperty(nativePen, property);
		} else {
			return native_setProperty((int) nativePen, property);
		}
	}

	private boolean Native_getProperty(long nativePen, Bundle property) {
		if (mIs64) {
			return native_getProperty(nativePen, property);
		} else {
			return native_getProperty((int) nativePen, property);
		}
	}

	private boolean Native_draw(long nativePen, MotionEvent event, RectF refreshDirtyRect, int toolType) {
		if (mIs64) {
			return native_draw(nativePen, event, refreshDirtyRect, toolType);
		} else {
			return native_draw((int) nativePen, event, refreshDirtyRect, toolType);
		}
	}

	private boolean Native_redraw(long nativePen, MotionEvent allEvent, RectF refreshDirtyRect, int toolType) {
		if (mIs64) {
			return native_redraw(nativePen, allEvent, refreshDirtyRect, toolType);
		} else {
			return native_redraw((int) nativePen, allEvent, refreshDirtyRect, toolType);
		}
	}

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

	private boolean Native_setCurveEnabled(long nativePen, boolean enable) {
		if (mIs64) {
			return native_setCurveEnabled(nativePen, enable);
		} else {
			return native_setCurveEnabled((int) nativePen, enable);
		}
	}

	private boolean Native_isCurveEnabled(long nativePen) {
		if (mIs64) {
			return native_isCurveEnabled(nativePen);
		} else {
			return native_isCurveEnabled((int) nativePen);
		}
	}

	private boolean Native_setEraserEnabled(long nativePen, boolean enable) {
		if (mIs64) {
			return native_setEraserEnabled(nativePen, enable);
		} else {
			return native_setEraserEnabled((int) nativePen, enable);
		}
	}

	private boolean Native_isEraserEnabled(long nativePen) {
		if (mIs64) {
			return native_isEraserEnabled(nativePen);
		} else {
			return native_isEraserEnabled((int) nativePen);
		}
	}

	private boolean Native_setScreenResolution(long nativePen, int widthPixel, int heightPixel) {
		if (mIs64) {
			return native_setScreenResolution(nativePen, widthPixel, heightPixel);
		} else {
			return native_setScreenResolution((int) nativePen, widthPixel, heightPixel);
		}
	}

	private boolean Native_setAdvancedSetting(long nativePen, String strSetting) {
		if (mIs64) {
			return native_setAdvancedSetting(nativePen, strSetting);
		} else {
			return native_setAdvancedSetting((int) nativePen, strSetting);
		}
	}

	private String Native_getAdvancedSetting(long nativePen) {
		if (mIs64) {
			return native_getAdvancedSetting(nativePen);
		} else {
			return native_getAdvancedSetting((int) nativePen);
		}
	}

	private RectF Native_getStrokeRect(long nativePen, PointF[] pointArray, float[] pressureArray,
			int[] timestampArray, float penSize, boolean isCurvable, String strSetting) {
		RectF thisRect;
		// Same width selection as the other wrappers; both native overloads take identical stroke
		// arguments apart from the handle type.
		if (mIs64) {
			thisRect = native_getStrokeRect(nativePen, pointArray, pressureArray, timestampArray, penSize, isCurvable,
					strSetting);
		} else {
			thisRect = native_getStrokeRect((int) nativePen, pointArray, pressureArray, timestampArray, penSize,
					isCurvable, strSetting);
		}

		return thisRect;
	}

	private boolean Native_getPenAttribute(long nativePen, int argAttribute) {
		if (mIs64) {
			return native_getPenAttribute(nativePen, argAttribute);
		} else {
			return native_getPenAttribute((int) nativePen, argAttribute);
		}
	}

	// native method
	private native static int native_init();

	/**
	 * The int-handle declarations are chosen when Spen.osType() reports 32.
	 */
	private native static void native_finalize(int nativePen);

	private native static boolean native_construct(int nativePen);

	private native static void native_onLoad(int nativePen);

	private native static void native_onUnload(int nativePen);

	private native static boolean native_setProperty(int nativePen, Bundle property);

	private native static boolean native_getProperty(int nativePen, Bundle property);

	private native static boolean native_draw(int nativePen, MotionEvent allEvent, RectF refreshDirtyRect, int toolType);

	private native static boolean native_start(int nativePen, MotionEvent allEvent, RectF refreshDirtyRect, int toolType);

	private native static boolean native_move(int nativePen, MotionEvent allEvent, RectF refreshDirtyRect, int toolType);

	private native static boolean native_end(int nativePen, MotionEvent allEvent, RectF refreshDirtyRect, int toolType);

	private native static boolean native_redraw(int nativePen, MotionEvent allEvent, RectF refreshDirtyRect,
			int toolType);

	private native static boolean native_setBitmap(int nativePen, Bitmap bitmap);

	private native static boolean native_setReferenceBitmap(int nativePen, Bitmap bitmap);

	private native static boolean native_setDepthMapBitmap(int nativePen, Bitmap bitmap);

	private native static boolean native_setSize(int nativePen, float nType);

	private native static float native_getSize(int nativePen);

	private native static float native_getMinSettingValue(int nativePen);

	private native static float native_getMaxSettingValue(int nativePen);

	private native static boolean native_setColor(int nativePen, int nType);

	private native static int native_getColor(int nativePen);

	private native static boolean native_setCurveEnabled(int nativePen, boolean nType);

	private native static boolean native_isCurveEnabled(int nativePen);

	private native static boolean native_setEraserEnabled(int nativePen, boolean nType);

	private native static boolean native_isEraserEnabled(int nativePen);

	private native static boolean native_setScreenResolution(int nativePen, int width, int height);

	private native static boolean native_setAdvancedSetting(int nativePen, String strSetting);

	private native static String native_getAdvancedSetting(int nativePen);

	private native static RectF native_getStrokeRect(int nativePen, PointF[] pointArray, float[] pressureArray,
			int[] timestampArray, float penSize, boolean isCurvable, String strSetting);

	private native static boolean native_getPenAttribute(int nativePen, int argAttribute);

	private native static ArrayList<Object> native_command(int nativePen, int cmdID, ArrayList<Object> cmdList);

	//
	// 64 bit pointer
	//
	private native static long native_init_64();

	/**
	 * The long-handle declarations mirror the int set one for one and are chosen whenever mIs64 is
	 * true.
	 */
	private native static void native_finalize(long nativePen);

	private native static boolean native_construct(long nativePen);

	private native static void native_onLoad(long nativePen);

	private native static void native_onUnload(long nativePen);

	private native static boolean native_setProperty(long nativePen, Bundle property);

	private native static boolean native_getProperty(long nativePen, Bundle property);

	private native static boolean native_draw(long nativePen, MotionEvent allEvent, RectF refreshDirtyRect,
			int toolType);

	private native static boolean native_start(long nativePen, MotionEvent allEvent, RectF refreshDirtyRect,
			int toolType);

	private native static boolean native_move(long nativePen, MotionEvent allEvent, RectF refreshDirtyRect,
			int toolType);

	private native static boolean native_end(long nativePen, MotionEvent allEvent, RectF refreshDirtyRect, int toolType);

	private native static boolean native_redraw(long nativePen, MotionEvent allEvent, RectF refreshDirtyRect,
			int toolType);

	private native static boolean native_setBitmap(long nativePen, Bitmap bitmap);

	private native static boolean native_setReferenceBitmap(long nativePen, Bitmap bitmap);

	private native static boolean native_setDepthMapBitmap(long nativePen, Bitmap bitmap);

	private native static boolean native_setSize(long nativePen, float nType);

	private native static float native_getSize(long nativePen);

	private native static float native_getMinSettingValue(long nativePen);

	private native static float native_getMaxSettingValue(long nativePen);

	private native static boolean native_setColor(long nativePen, int nType);

	private native static int native_getColor(long nativePen);

	private native static boolean native_setCurveEnabled(long nativePen, boolean nType);

	private native static boolean native_isCurveEnabled(long nativePen);

	private native static boolean native_setEraserEnabled(long nativePen, boolean nType);

	private native static boolean native_isEraserEnabled(long nativePen);

	private native static boolean native_setScreenResolution(long nativePen, int width, int height);

	private native static boolean native_setAdvancedSetting(long nativePen, String strSetting);

	private native static String native_getAdvancedSetting(long nativePen);

	private native static RectF native_getStrokeRect(long nativePen, PointF[] pointArray, float[] pressureArray,
			int[] timestampArray, float penSize, boolean isCurvable, String strSetting);

	private native static boolean native_getPenAttribute(long nativePen, int argAttribute);

	private native static ArrayList<Object> native_command(long nativePen, int cmdID, ArrayList<Object> cmdList);

}
