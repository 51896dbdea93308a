/*
 * Wraps a native pattern-brush engine behind the pen plugin interface, holding one native object
 * handle created in the constructor and passed to every native call. Each public method forwards
 * to a private Native_ wrapper, which picks the long or int overload of the matching native method
 * based on a 32/64-bit flag fixed at construction. Drawing is gated on a Java-side bitmap
 * reference: setBitmap stores it and hands it to the native side, and draw and redrawPen do
 * nothing until a live bitmap is set. Native setters that return false are turned into unchecked
 * exceptions through SpenError, while the property and construct calls discard their results.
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

public class PatternPen implements SpenPenInterface {
	/**
	 * Integer codes 0 through 14, split into property codes (0 to 5) and drawing-mode codes (6 to
	 * 14) with no value shared between them; nothing in this class reads them.
	 */
	public static final int PROPERTY_SIZE = 0;
	public static final int PROPERTY_ROTATION = 1;
	public static final int PROPERTY_PATTERN_SPACING = 2;
	public static final int PROPERTY_HARDNESS = 3;
	public static final int PROPERTY_OPACITY = 4;
	public static final int PROPERTY_JITTER = 5;
	public static final int DRAWING_ROTATION_FOLLOW = 6;
	public static final int DRAWING_ROTATION_INTERVAL_RANDOM = 7;
	public static final int DRAWING_ROTATION_RANDOM = 8;
	public static final int DRAWING_SIZE_FIXED = 9;
	public static final int DRAWING_SIZE_RANDOM = 10;
	public static final int DRAWING_SIZE_PRESSURE_POSITIVE = 11;
	public static final int DRAWING_SIZE_PRESSURE_NEGATIVE = 12;
	public static final int DRAWING_COLOR_FIXED = 13;
	public static final int DRAWING_COLOR_RANDOM = 14;
	/**
	 * Opaque native handle, set once from Native_init and never changed; on a 32-bit system it
	 * holds an int widened to long, and getNativeHandle exposes it to callers.
	 */
	public final long nativePatternPen;

	/**
	 * Chooses which native overload set every wrapper calls; it must be settled before Native_init
	 * runs because that call already branches on it.
	 */
	private boolean mIs64 = false;
	/**
	 * Target bitmap for drawing; null means draw and redrawPen return without touching the native
	 * side.
	 */
	private Bitmap mBitmap;

	/**
	 * Assumes 64-bit unless Spen.osType() reports 32, then creates the native object with the
	 * matching init call; the order matters because Native_init reads mIs64.
	 */
	public PatternPen() {
		this.mIs64 = true;
		if ( Spen.osType() == 32 ) {
			this.mIs64 = false;
		}
		nativePatternPen = Native_init();
	}

	/**
	 * Releases the native object with the same handle width used to create it; super.finalize runs
	 * in the finally block even if the native release throws.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			if (mIs64) {
				native_finalize(nativePatternPen);
			} else {
				// Narrowing the long back to int restores the original handle, since it was
				// widened from an int: for example an int handle of -5 becomes long -5 and casts
				// back to -5.
				native_finalize((int) nativePatternPen);
			}
		} finally {
			super.finalize();
		}
	}

	/**
	 * The boolean returned by Native_construct is discarded, so a failed native construction
	 * raises no exception here.
	 */
	public void construct() {
		Native_construct(nativePatternPen);
    }

	@Override
	public void onLoad(Context context) {
		// The Context argument is not passed to the native side; only the handle is.
		Native_onLoad(nativePatternPen);
    }

	@Override
	public String getPrivateKeyHint() {
		return null;
	}

	@Override
	public boolean unlock(String privateKey) {
		return true;
	}

	/**
	 * Drops the Java bitmap reference before unloading natively, so a later draw or redrawPen is a
	 * no-op until setBitmap is called again.
	 */
	@Override
	public void onUnload() {
		mBitmap = null;
		Native_onUnload(nativePatternPen);
    }

	@Override
	public void setProperty(Bundle bundle){
		Native_setProperty(nativePatternPen, bundle);
	}

	@Override
	public void getProperty(Bundle bundle){
		Native_getProperty(nativePatternPen, bundle);
	}

	@Override
	public long getNativeHandle(){
		return nativePatternPen;
	}

	/**
	 * Only the tool type of pointer index 0 is passed along, so a multi-pointer event is
	 * classified by its first pointer.
	 */
	@Override
	public void draw(MotionEvent event, RectF dirtyRect) {
		if(mBitmap != null){
			// A recycled bitmap cannot be drawn into, so the reference is cleared and the call
			// returns without drawing or throwing; every later draw is then a no-op until a new
			// bitmap is set.
			if (mBitmap.isRecycled() == true) {
				mBitmap = null;
				return;
			}
			// Rewrites pixel (0,0) with its own value before every native draw. The bitmap must therefore be
			// mutable and at least 1x1, or setPixel throws.
			mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
			if(Native_draw(nativePatternPen, event, dirtyRect, event.getToolType(0)) == false){
				// A false native result becomes an unchecked exception carrying the current
				// SpenError code and this object's string form.
				SpenError.ThrowUncheckedException(SpenError.getError(),this.toString());
			}
		}
    }

	@Override
	public void redrawPen(MotionEvent allEvent, RectF dirtyRect) {
		if(mBitmap != null){
			if (mBitmap.isRecycled() == true) {
				mBitmap = null;
				return;
			}
			// Same pixel rewrite as in draw, with the same mutable and non-empty bitmap
			// requirement.
			mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
			if(Native_redraw(nativePatternPen, allEvent, dirtyRect, allEvent.getToolType(0)) == false){
				SpenError.ThrowUncheckedException(SpenError.getError(),this.toString());
			}
		}
    }

	/**
	 * The field is assigned before the null check, so passing null clears the Java reference
	 * without calling the native side.
	 */
	@Override
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		if(mBitmap == null){
			return;

		}
		// If the native side rejects the bitmap, mBitmap still keeps it when the exception is
		// thrown, so draw will go on using it.
		if(Native_setBitmap(nativePatternPen, mBitmap) == false){
			SpenError.ThrowUncheckedException(SpenError.getError(),this.toString());
		}
    }

	@Override
	public Bitmap getBitmap() {
		return mBitmap;
	}

	/**
	 * Accepts and discards the bitmap; nothing is stored or forwarded to the native side.
	 */
	@Override
	public void setReferenceBitmap(Bitmap bitmap) {
	}

	/**
	 * Accepts and discards the bitmap, as setReferenceBitmap does.
	 */
	@Override
	public void setDepthMapBitmap(Bitmap bitmap) {
	}

	/**
	 * Size validation happens natively; an out-of-range value surfaces as an unchecked exception
	 * only if the native call returns false.
	 */
	@Override
	public void setSize(float size) {
		if(Native_setSize(nativePatternPen, size) == false){
			SpenError.ThrowUncheckedException(SpenError.getError(),this.toString());
		}
    }

	@Override
	public float getSize() {
		return Native_getSize(nativePatternPen);
    }

	@Override
	public float getMinSettingValue() {
		return Native_getMinSettingValue(nativePatternPen);
    }

	@Override
	public float getMaxSettingValue() {
		return Native_getMaxSettingValue(nativePatternPen);
    }

	/**
	 * The packed ARGB int is passed through unchanged; a native failure throws.
	 */
	@Override
	public void setColor(int color) {
		if(Native_setColor(nativePatternPen, color) == false){
			SpenError.ThrowUncheckedException(SpenError.getError(),this.toString());
		}
    }

	@Override
	public int getColor() {
		return Native_getColor(nativePatternPen);
    }

	@Override
	public void setCurveEnabled(boolean curve) {
		if(Native_setCurveEnabled(nativePatternPen, curve) == false){
			SpenError.ThrowUncheckedException(SpenError.getError(),this.toString());
		}
    }

	@Override
	public boolean isCurveEnabled() {
		return Native_isCurveEnabled(nativePatternPen);
    }

	@Override
	public void setEraserEnabled(boolean eraser) {
		if(Native_setEraserEnabled(nativePatternPen, eraser) == false){
			SpenError.ThrowUncheckedException(SpenError.getError(),this.toString());
		}
    }

	@Override
	public boolean isEraserEnabled() {
		return Native_isEraserEnabled(nativePatternPen);
    }

	@Override
	public void setScreenResolution(int sensitivityLevel, int resolution) {
		if(Native_setScreenResolution(nativePatternPen, sensitivityLevel, resolution) == false){
			SpenError.ThrowUncheckedException(SpenError.getError(),this.toString());
		}
    }

	@Override
	public void setAdvancedSetting(String advancedSetting) {
		if(Native_setAdvancedSetting(nativePatternPen, advancedSetting) == false){
			SpenError.ThrowUncheckedException(SpenError.getError(),this.toString());
		}
    }

	@Override
	public String getAdvancedSetting() {
		return Native_getAdvancedSetting(nativePatternPen);
    }

	@Override
	public void showAdvancedSetting(Context context, ChangeListener l, ViewGroup targetGroup) {
	}

	@Override
	public void hideAdvancedSetting() {
	}

	@Override
	public RectF getStrokeRect(PointF[] pointList, float[] pressureList, int[] timestampList, float thicknessScaleX, boolean addWidth, String advSetting) {
		return Native_getStrokeRect(nativePatternPen, pointList, pressureList, timestampList,
				thicknessScaleX, addWidth, advSetting);
    }

	@Override
	public boolean getPenAttribute(int type) {
		return Native_getPenAttribute(nativePatternPen, type);
    }

	/**
	 * The 32-bit init returns an int, which Java widens to long for storage in nativePatternPen.
	 */
	private long Native_init(){
		if(mIs64){
			return native_init_64();
		}
		return native_init();
	}

	/**
	 * Each Native_ wrapper below follows one pattern: call the long overload when mIs64 is set,
	 * otherwise cast the handle to int and call the int overload.
	 */
	private boolean Native_construct(long nativeAdditionalPen){
		if(mIs64){
			return native_construct(nativeAdditionalPen);
		}
		return native_construct((int)nativeAdditionalPen);
	}

	/**
	 * Void native calls use if/else instead of early return, since there is no value to return.
	 */
	private void Native_onLoad(long nativeAdditionalPen){
		if(mIs64){
			native_onLoad(nativeAdditionalPen);
		}else{
			native_onLoad((int)nativeAdditionalPen);
		}
	}

	private void Native_onUnload(long nativeAdditionalPen){
		if(mIs64){
			native_onUnload(nativeAdditionalPen);
		}else{
			native_onUnload((int)nativeAdditionalPen);
		}
	}

	/**
	 * Passes the caller's Bundle by reference; the int path narrows only the handle.
	 */
	private boolean Native_setProperty(long nativeAdditionalPen, Bundle bundle){
		if(mIs64){
			return native_setProperty(nativeAdditionalPen, bundle);
		}
		return native_setProperty((int)nativeAdditionalPen, bundle);
	}

	private boolean Native_getProperty(long nativeAdditionalPen, Bundle bundle){
		if(mIs64){
			return native_getProperty(nativeAdditionalPen, bundle);
		}
		return native_getProperty((int)nativeAdditionalPen, bundle);
	}

	/**
	 * Shared by draw; the event, rectangle and tool type pass through unchanged on both paths.
	 */
	private boolean Native_draw(long nativeAdditionalPen, MotionEvent event, RectF dirtyRect, int toolType){
		if(mIs64){
			return native_draw(nativeAdditionalPen, event, dirtyRect, toolType);
		}
		return native_draw((int)nativeAdditionalPen, event, dirtyRect, toolType);
	}

	/**
	 * Shared by redrawPen with the same dispatch as Native_draw.
	 */
	private boolean Native_redraw(long nativeAdditionalPen, MotionEvent allEvent, RectF dirtyRect, int toolType){
		if(mIs64){
			return native_redraw(nativeAdditionalPen, allEvent, dirtyRect, toolType);
		}
		return native_redraw((int)nativeAdditionalPen, allEvent, dirtyRect, toolType);
	}

	/**
	 * Called only with a non-null bitmap, since setBitmap returns early on null.
	 */
	private boolean Native_setBitmap(long nativeAdditionalPen, Bitmap bitmap){
		if(mIs64){
			return native_setBitmap(nativeAdditionalPen, bitmap);
		}
		return native_setBitmap((int)nativeAdditionalPen, bitmap);
	}

	private boolean Native_setSize(long nativeAdditionalPen, float size){
		if(mIs64){
			return native_setSize(nativeAdditionalPen, size);
		}
		return native_setSize((int)nativeAdditionalPen, size);
	}

	/**
	 * Float results come back directly from whichever overload matches mIs64.
	 */
	private float Native_getSize(long nativeAdditionalPen){
		if(mIs64){
			return native_getSize(nativeAdditionalPen);
		}
		return native_getSize((int)nativeAdditionalPen);
	}

	private float Native_getMinSettingValue(long nativeAdditionalPen){
		if(mIs64){
			return native_getMinSettingValue(nativeAdditionalPen);
		}
		return native_getMinSettingValue((int)nativeAdditionalPen);
	}

	private float Native_getMaxSettingValue(long nativeAdditionalPen){
		if(mIs64){
			return native_getMaxSettingValue(nativeAdditionalPen);
		}
		return native_getMaxSettingValue((int)nativeAdditionalPen);
	}

	private boolean Native_setColor(long nativeAdditionalPen, int color){
		if(mIs64){
			return native_setColor(nativeAdditionalPen, color);
		}
		return native_setColor((int)nativeAdditionalPen, color);
	}

	/**
	 * Returns the native colour as a packed int unchanged.
	 */
	private int Native_getColor(long nativeAdditionalPen){
		if(mIs64){
			return native_getColor(nativeAdditionalPen);
		}
		return native_getColor((int)nativeAdditionalPen);
	}

	private boolean Native_setCurveEnabled(long nativeAdditionalPen, boolean curve){
		if(mIs64){
			return native_setCurveEnabled(nativeAdditionalPen, curve);
		}
		return native_setCurveEnabled((int)nativeAdditionalPen, curve);
	}
	private boolean Native_isCurveEnabled(long nativeAdditionalPen){
		if(mIs64){
			return native_isCurveEnabled(nativeAdditionalPen);
		}
		return native_isCurveEnabled((int)nativeAdditionalPen);
	}

	private boolean Native_setEraserEnabled(long nativeAdditionalPen, boolean eraser){
		if(mIs64){
			return native_setEraserEnabled(nativeAdditionalPen, eraser);
		}
		return native_setEraserEnabled((int)nativeAdditionalPen, eraser);
	}

	private boolean Native_isEraserEnabled(long nativeAdditionalPen){
		if(mIs64){
			return native_isEraserEnabled(nativeAdditionalPen);
		}
		return native_isEraserEnabled((int)nativeAdditionalPen);
	}

	/**
	 * Forwards both ints in the same order on each path.
	 */
	private boolean Native_setScreenResolution(long nativeAdditionalPen, int samplingRate, int resolution){
		if(mIs64){
			return native_setScreenResolution(nativeAdditionalPen, samplingRate, resolution);
		}
		return native_setScreenResolution((int)nativeAdditionalPen, samplingRate, resolution);
	}

	private boolean Native_setAdvancedSetting(long nativeAdditionalPen, String advancedSetting){
		if(mIs64){
			return native_setAdvancedSetting(nativeAdditionalPen, advancedSetting);
		}
		return native_setAdvancedSetting((int)nativeAdditionalPen, advancedSetting);
	}

	/**
	 * The returned String comes straight from the native call; any null it gives is passed on to
	 * getAdvancedSetting's caller.
	 */
	private String Native_getAdvancedSetting(long nativeAdditionalPen){
		if(mIs64){
			return native_getAdvancedSetting(nativeAdditionalPen);
		}
		return native_getAdvancedSetting((int)nativeAdditionalPen);
	}

	/**
	 * Forwards all seven arguments unchanged; only the handle width differs between the two paths.
	 */
	private RectF Native_getStrokeRect(long nativeAdditionalPen, PointF[] pointList, float[] pressureList, int[] timestampList, float thicknessScaleX, boolean addWidth, String advSetting){
		if(mIs64){
			return native_getStrokeRect(nativeAdditionalPen, pointList, pressureList, timestampList, thicknessScaleX, addWidth, advSetting);
		}
		return native_getStrokeRect((int)nativeAdditionalPen, pointList, pressureList, timestampList, thicknessScaleX, addWidth, advSetting);
	}

	/**
	 * Last dispatcher; the type code is passed through unchanged.
	 */
	private boolean Native_getPenAttribute(long nativeAdditionalPen, int type){
		if(mIs64){
			return native_getPenAttribute(nativeAdditionalPen, type);
		}
		return native_getPenAttribute((int)nativeAdditionalPen, type);
	}

	/**
	 * Native entry points taking a 32-bit int handle, used when mIs64 is false; each has a long
	 * twin below with the same name.
	 */
	private static native int native_init();
	private static native void native_finalize(int nativeAdditionalPen);
	private static native boolean native_construct(int nativeAdditionalPen);
	private static native void native_onLoad(int nativeAdditionalPen);
	private static native void native_onUnload(int nativeAdditionalPen);
	private static native boolean native_setProperty(int nativeAdditionalPen, Bundle bundle);
	private static native boolean native_getProperty(int nativeAdditionalPen, Bundle bundle);
	private static native boolean native_draw(int nativeAdditionalPen, MotionEvent event, RectF dirtyRect, int toolType);
	private static native boolean native_start(int nativeAdditionalPen, MotionEvent event, RectF dirtyRect, int toolType);
	private static native boolean native_move(int nativeAdditionalPen, MotionEvent event, RectF dirtyRect, int toolType);
	private static native boolean native_end(int nativeAdditionalPen, MotionEvent event, RectF dirtyRect, int toolType);
	private static native boolean native_redraw(int nativeAdditionalPen, MotionEvent allEvent, RectF dirtyRect, int toolType);
	private static native boolean native_setBitmap(int nativeAdditionalPen, Bitmap bitmap);
	private static native boolean native_setReferenceBitmap(int nativeAdditionalPen, Bitmap bitmap);
	private static native boolean native_setDepthMapBitmap(int nativeAdditionalPen, Bitmap bitmap);
	private static native boolean native_setSize(int nativeAdditionalPen, float size);
	private static native float native_getSize(int nativeAdditionalPen);
	private static native float native_getMinSettingValue(int nativeAdditionalPen);
	private static native float native_getMaxSettingValue(int nativeAdditionalPen);
	private static native boolean native_setColor(int nativeAdditionalPen, int color);
	private static native int native_getColor(int nativeAdditionalPen);
	private static native boolean native_setCurveEnabled(int nativeAdditionalPen, boolean curve);
	private static native boolean native_isCurveEnabled(int nativeAdditionalPen);
	private static native boolean native_setEraserEnabled(int nativeAdditionalPen, boolean eraser);
	private static native boolean native_isEraserEnabled(int nativeAdditionalPen);
	private static native boolean native_setScreenResolution(int nativeAdditionalPen, int samplingRate, int resolution);
	private static native boolean native_setAdvancedSetting(int nativeAdditionalPen, String advancedSetting);
	private static native String native_getAdvancedSetting(int nativeAdditionalPen);
	private static native RectF native_getStrokeRect(int nativeAdditionalPen, PointF[] pointList, float[] pressureList, int[] timestampList, float thicknessScaleX, boolean addWidth, String advSetting);
	private static native boolean native_getPenAttribute(int nativeAdditionalPen, int type);
	private static native java.util.ArrayList<Object> native_command(int nativeAdditionalPen, int type, java.util.ArrayList<Object> bundleList);

	/**
	 * Native entry points taking a 64-bit long handle, used when mIs64 is true; init has its own
	 * name because Java cannot overload on return type alone.
	 */
	private static native long native_init_64();
	private static native void native_finalize(long nativeAdditionalPen);
	private static native boolean native_construct(long nativeAdditionalPen);
	private static native void native_onLoad(long nativeAdditionalPen);
	private static native void native_onUnload(long nativeAdditionalPen);
	private static native boolean native_setProperty(long nativeAdditionalPen, Bundle bundle);
	private static native boolean native_getProperty(long nativeAdditionalPen, Bundle bundle);
	private static native boolean native_draw(long nativeAdditionalPen, MotionEvent event, RectF dirtyRect, int toolType);
	private static native boolean native_start(long nativeAdditionalPen, MotionEvent event, RectF dirtyRect, int toolType);
	private static native boolean native_move(long nativeAdditionalPen, MotionEvent event, RectF dirtyRect, int toolType);
	private static native boolean native_end(long nativeAdditionalPen, MotionEvent event, RectF dirtyRect, int toolType);
	private static native boolean native_redraw(long nativeAdditionalPen, MotionEvent allEvent, RectF dirtyRect, int toolType);
	private static native boolean native_setBitmap(long nativeAdditionalPen, Bitmap bitmap);
	private static native boolean native_setReferenceBitmap(long nativeAdditionalPen, Bitmap bitmap);
	private static native boolean native_setDepthMapBitmap(long nativeAdditionalPen, Bitmap bitmap);
	private static native boolean native_setSize(long nativeAdditionalPen, float size);
	private static native float native_getSize(long nativeAdditionalPen);
	private static native float native_getMinSettingValue(long nativeAdditionalPen);
	private static native float native_getMaxSettingValue(long nativeAdditionalPen);
	private static native boolean native_setColor(long nativeAdditionalPen, int color);
	private static native int native_getColor(long nativeAdditionalPen);
	private static native boolean native_setCurveEnabled(long nativeAdditionalPen, boolean curve);
	private static native boolean native_isCurveEnabled(long nativeAdditionalPen);
	private static native boolean native_setEraserEnabled(long nativeAdditionalPen, boolean eraser);
	private static native boolean native_isEraserEnabled(long nativeAdditionalPen);
	private static native boolean native_setScreenResolution(long nativeAdditionalPen, int samplingRate, int resolution);
	private static native boolean native_setAdvancedSetting(long nativeAdditionalPen, String advancedSetting);
	private static native String native_getAdvancedSetting(long nativeAdditionalPen);
	private static native RectF native_getStrokeRect(long nativeAdditionalPen, PointF[] pointList, float[] pressureList, int[] timestampList, float thicknessScaleX, boolean addWidth, String advSetting);
	private static native boolean native_getPenAttribute(long nativeAdditionalPen, int type);
	private static native java.util.ArrayList<Object> native_command(long nativeAdditionalPen, int type, java.util.ArrayList<Object> bundleList);
}
