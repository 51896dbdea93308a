/*
 * Wraps a native airbrush pen behind SpenPenInterface. The constructor creates a native object and
 * keeps its handle in nativeAirbrush, and most public methods forward to that object through a
 * private Native_ wrapper. Each wrapper checks mIs64, which is set once from Spen.osType(). It
 * then calls either the long-handle native overload, or the int-handle one with the handle
 * narrowed to int. Drawing needs a bitmap first: setBitmap stores it in mBitmap and passes it to
 * native code, and draw and redrawPen do nothing while mBitmap is null. Setters that get false
 * back from native code read SpenError.getError() and raise it through
 * SpenError.ThrowUncheckedException.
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
* Spen Airbrush pen, backed by a native implementation.
*/
public class AirBrushPen implements SpenPenInterface {

	/**
	 * Buffer last given to setBitmap; it gates draw and redrawPen, and is set back to null by
	 * onUnload or when a draw call finds it recycled.
	 */
	private Bitmap mBitmap;
	/**
	 * Chooses between the long-handle and int-handle native overloads in every Native_ wrapper; it
	 * stays false until the constructor sets it.
	 */
	private boolean mIs64 = false;

	/**
	 * Default constructor
	 */
	public AirBrushPen() {
		// Only an osType value of exactly 32 selects the int-handle overloads; any other value, 64
		// or otherwise, selects the long ones.
		int type = Spen.osType();
		mIs64 = (type != 32)?true:false;
		// Must come after mIs64 is assigned, because Native_init reads it; run earlier, the field
		// would still be false and the int-handle init would be used on every platform.
		nativeAirbrush = Native_init();
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			if (mIs64) {
				native_finalize(nativeAirbrush);
			} else {
				// Narrowing is exact here, because on this path the handle came from native_init
				// as an int widened to long: for example, -5 becomes -5L and casts back to -5.
				native_finalize((int) nativeAirbrush);
			}
		} finally {
			// Runs in finally, so the superclass finalizer still runs if native_finalize throws.
			super.finalize();
		}
	}

	/**
	 * Construct the native pen.
	 */
	public void construct() {
		// The boolean from Native_construct is dropped, so a failed native construct raises no
		// error here.
		Native_construct(nativeAirbrush);
	}

	/**
	* Called when dynamic library is loaded.
	*/
	public void onLoad(Context context) {
		// The context argument is not used; only the handle reaches native code.
		Native_onLoad(nativeAirbrush);
	}

	/**
	* Get privatekey hint.
	* @return privatekey hint
	*/
	public String getPrivateKeyHint() {
		// No hint is provided; callers always receive null.
		return null;
	}

	/**
	* Unlock the pen.
	* @param	privatekey	private key
	* @return	always true
	*/
	public boolean unlock(String privatekey) {
		// The key is never read, so null or any string gets the same result.
		return true;
	}

	/**
	* Called when dynamic library is unloaded.
	*/
	public void onUnload() {
		// The Java reference is dropped before the native unload, so later draw and redrawPen
		// calls return at once until setBitmap supplies a new buffer.
		mBitmap = null;
		Native_onUnload(nativeAirbrush);
	}

	/**
	* Set Property values
	* @param	bundle		Property values
	*/
	public void setProperty(Bundle bundle) {
		// The native boolean result is discarded here, unlike in setSize or setColor, so no
		// SpenError is raised on failure.
		Native_setProperty(nativeAirbrush, bundle);
	}

	/**
	* Get Property values
	* @param	bundle		Bundle that receives the property values
	*/
	public void getProperty(Bundle bundle) {
		// The native boolean result is discarded; the method returns nothing itself.
		Native_getProperty(nativeAirbrush, bundle);
	}

	/**
	* Get native pen pointer.
	* @return	long		    Native pen pointer address.
	*/
	public long getNativeHandle() {
		// Returns the value produced by Native_init in the constructor; on the int-handle path it
		// is the int value widened to long.
		return nativeAirbrush;
	}

	/**
	* Draw Stroke by receiving TouchEvent<br>
	* @param	motionEvent		touch event, touch input data source
	* @param	dirtyRect		dirty rect by touch event
	*/
	public void draw(MotionEvent motionEvent, RectF dirtyRect) {
		// With no bitmap set, the event is dropped silently: no native call and no exception.
		if (mBitmap != null) {
			// A recycled buffer is forgotten and the call returns without drawing or error; later
			// calls then stop at the null check until setBitmap is called again.
			if (mBitmap.isRecycled()) {
				mBitmap = null;
				return;
			}
			// The value written is the one just read, so the pixel's colour is unchanged.
			mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0)); 		// writes one pixel before the buffer is handed to native code
			// Passes the tool type of pointer index 0; a false return turns into an unchecked
			// exception.
			if (!Native_draw(nativeAirbrush, motionEvent, dirtyRect, motionEvent.getToolType(0))) {
				// The code from SpenError.getError() is passed, with this object's toString()
				// text, to ThrowUncheckedException.
				int errCode = SpenError.getError();
				SpenError.ThrowUncheckedException(errCode, this.toString());
			}
		}
	}

	/**
	* ReDraw Stroke by receiving MotionEvent<br>
	* @param	allEvent		All touch events of stroke, touch input data source
	* @param	dirtyRect		Dirty rect by touch event.
	*/
	public void redrawPen(MotionEvent allEvent, RectF dirtyRect) {
		// Same gating as draw: a null buffer does nothing, and a recycled one is cleared without
		// drawing.
		if (mBitmap != null) {
			if (mBitmap.isRecycled()) {
				mBitmap = null;
				return;
			}
			mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0)); 		// writes one pixel before the buffer is handed to native code
			// Like draw, uses the tool type of pointer index 0 of the stroke's event.
			if (!Native_redraw(nativeAirbrush, allEvent, dirtyRect, allEvent.getToolType(0))) {
				int errCode = SpenError.getError();
				SpenError.ThrowUncheckedException(errCode, this.toString());
            }
		}
	}

	/**
	* Set bitmap graphic buffer to brush<br>
	* @param	buffer		Graphic buffer
	*/
	public void setBitmap(Bitmap buffer) {
		// The field is assigned before the native call, so if native setBitmap fails, mBitmap
		// still holds the new buffer when the exception propagates.
		mBitmap = buffer;
		// Null only clears the Java field, which disables draw and redrawPen; it is never passed
		// to native code.
		if (mBitmap == null)
			return ;

		if (!Native_setBitmap(nativeAirbrush, buffer)) {
			int errCode = SpenError.getError();
			SpenError.ThrowUncheckedException(errCode, this.toString());
		}
	}

	/**
	* Get bitmap graphic buffer from brush<br>
	* @return	Bitmap		Graphic buffer
	*/
	public Bitmap getBitmap() {
		// Returns the stored reference as is, which may be null or already recycled.
		return mBitmap;
	}

	/**
	* Set Reference bitmap<br>
	* @param	buffer		Graphic buffer
	*/
	public void setReferenceBitmap(Bitmap buffer) {
		// not supported.
	}

	/**
	* Set depth map bitmap<br>
	* @param	buffer		Graphic buffer
	*/
	public void setDepthMapBitmap(Bitmap buffer) {
		// not supported.
	}

	/**
	* Set thickness<br>
	* You can get minimum and maximum value with {@link #getMinSettingValue()} and {@link #getMaxSettingValue()}
	* @param	thickness		thickness.
	*/
	public void setSize(float thickness) {
		// No range check against getMinSettingValue or getMaxSettingValue is done here; the value
		// goes to native code unchanged, and a false result becomes an exception.
		if (!Native_setSize(nativeAirbrush, thickness)) {
			int errCode = SpenError.getError();
			SpenError.ThrowUncheckedException(errCode, this.toString());
		}
	}

	/**
	* Get thickness setted<br>
	* @return thickness		thickness.
	*/
	public float getSize() {
		// Read from native code on each call; no value is cached on the Java side.
		return Native_getSize(nativeAirbrush);
	}

	/**
	* Get minimum thickness.<br>
	* @return minimum thickness
	*/
	public float getMinSettingValue() {
		// Queried from native code on every call, not cached.
		return Native_getMinSettingValue(nativeAirbrush);
	}

	/**
	* Get maximum thickness.<br>
	* @return maximum thickness
	*/
	public float getMaxSettingValue() {
		// Queried from native code on every call, not cached.
		return Native_getMaxSettingValue(nativeAirbrush);
	}

	/**
	* Set color<br>
	* @param	color		color value
	*/
	public void setColor(int color) {
		// The int colour is forwarded unchanged, and a false native result becomes an exception.
		if (!Native_setColor(nativeAirbrush, color)) {
			int errCode = SpenError.getError();
			SpenError.ThrowUncheckedException(errCode, this.toString());
		}
	}

	/**
	* Get Color value.<br>
	* @return Color value.
	*/
	public int getColor() {
		return Native_getColor(nativeAirbrush);
	}

	/**
	* Set curve<br>
	* @param	enabled		Enable/Disable curve
	*/
	public void setCurveEnabled(boolean enabled) {
		// The flag is forwarded as is; failure is reported through SpenError.
		if (!Native_setCurveEnabled(nativeAirbrush, enabled)) {
			int errCode = SpenError.getError();
			SpenError.ThrowUncheckedException(errCode, this.toString());
		}
	}

	/**
	* Get is curve enabled<br>
	* @return enable or disable. true : enable, false : disable
	*/
	public boolean isCurveEnabled() {
		return Native_isCurveEnabled(nativeAirbrush);
	}

	/**
	* Set eraser<br>
	* @param	enabled		Enable/Disable Eraser.
	*/
	public void setEraserEnabled(boolean enabled) {
		// The flag is forwarded as is; failure is reported through SpenError.
		if (!Native_setEraserEnabled(nativeAirbrush, enabled)) {
			int errCode = SpenError.getError();
			SpenError.ThrowUncheckedException(errCode, this.toString());
		}
	}

	/**
	* Get is eraser enabled.<br>
	* @return enable or disable. true : enable, false : disable.
	*/
	public boolean isEraserEnabled() {
		return Native_isEraserEnabled(nativeAirbrush);
	}

	/**
	* Set screen resolution.<br>
	* @param	width		resolution width
	* @param	height		resolution height
	*/
	public void setScreenResolution(int width, int height) {
		// Width and height go to native code without checks here, so zero or negative sizes are
		// left to native code to accept or reject.
		if (!Native_setScreenResolution(nativeAirbrush, width, height)) {
			int errCode = SpenError.getError();
			SpenError.ThrowUncheckedException(errCode, this.toString());
		}
	}

	/**
	 * Set advanced setting in string format as text<br>
	 * @param	advancedSetting		String value
	 */
	public void setAdvancedSetting(String advancedSetting) {
		// The string is forwarded with no parsing or null check on the Java side.
		if (!Native_setAdvancedSetting(nativeAirbrush, advancedSetting)) {
			int errCode = SpenError.getError();
			SpenError.ThrowUncheckedException(errCode, this.toString());
		}
	}

	/**
	 * Get current advanced setting.<br>
	 * @return String value
	 */
	public String getAdvancedSetting() {
		return Native_getAdvancedSetting(nativeAirbrush);
	}

	/**
	 * Show layout for pen Advanced Settings.
	 */
	public void showAdvancedSetting(Context context, ChangeListener listener, ViewGroup group) {
		// not supported
	}

	/**
	 * Hide layout for pen Advanced Settings.
	 */
	public void hideAdvancedSetting() {
		// not supported
	}

	/**
	 * get stroke Bound rect
	 */
	public RectF getStrokeRect(PointF[] points, float[] pressures, int[] timeStamp, float thickness,
					 boolean isCurvable, String advancedSetting) {
		// Does not consult mBitmap, unlike draw; all inputs, including thickness and curve flag,
		// are passed straight to native code.
		return Native_getStrokeRect(nativeAirbrush, points, pressures, timeStamp, thickness, isCurvable, advancedSetting);
	}

	/**
	 * Get pen attribute.
	 */
	public boolean getPenAttribute(int type) {
		// The attribute type is forwarded unchanged, and the boolean comes straight from native
		// code.
		return Native_getPenAttribute(nativeAirbrush, type);

	}

	/**
	 * Assigned exactly once, in the constructor; every native call uses it as the only link to
	 * this pen's native state.
	 */
	public final long nativeAirbrush;

	/**
	 * On the int path the int handle is widened to long with sign extension, so Native_ wrappers
	 * can narrow it back without loss.
	 */
	private long Native_init() {
		if (mIs64)
			return native_init_64();
		else
			return (long) native_init();
	}

	/**
	 * Pattern shared by every wrapper below: narrowing with (int) keeps the low 32 bits, which is
	 * exact for handles that came from native_init.
	 */
	private boolean Native_construct(final long nativeHandle) {
		if (mIs64)
			return native_construct(nativeHandle);
		else
			return native_construct((int) nativeHandle);
	}

	/**
	 * Dispatches on mIs64 like every other wrapper; there is no result to return.
	 */
	private void Native_onLoad(final long nativeHandle) {
		if (mIs64)
			native_onLoad(nativeHandle);
		else
			native_onLoad((int) nativeHandle);
	}

	/**
	 * Same dispatch as Native_onLoad; called by onUnload after mBitmap is cleared.
	 */
	private void Native_onUnload(final long nativeHandle) {
		if (mIs64)
			native_onUnload(nativeHandle);
		else
			native_onUnload((int) nativeHandle);
	}

	/**
	 * Returns the native result, although setProperty ignores it.
	 */
	private boolean Native_setProperty(final long nativeHandle, Bundle value) {
		if (mIs64)
			return native_setProperty(nativeHandle, value);
		else
			return native_setProperty((int) nativeHandle, value);
	}
	private boolean Native_getProperty(final long nativeHandle, Bundle value) {
		if (mIs64)
			return native_getProperty(nativeHandle, value);
		else
			return native_getProperty((int) nativeHandle, value);
	}
	/**
	 * The tool type passes through unchanged to whichever overload mIs64 selects.
	 */
	private boolean Native_draw(final long nativeHandle, MotionEvent motionEvent, RectF rect, int toolType) {
		if (mIs64)
			return native_draw(nativeHandle, motionEvent, rect, toolType);
		else
			return native_draw((int) nativeHandle, motionEvent, rect, toolType);
	}
	/**
	 * Mirrors Native_draw with the redraw entry point.
	 */
	private boolean Native_redraw(final long nativeHandle, MotionEvent motionEvent, RectF rect, int toolType) {
		if (mIs64)
			return native_redraw(nativeHandle, motionEvent, rect, toolType);
		else
			return native_redraw((int) nativeHandle, motionEvent, rect, toolType);

	}
	/**
	 * Only reached with a non-null bitmap, because setBitmap returns early on null.
	 */
	private boolean Native_setBitmap(final long nativeHandle, Bitmap bitmap) {
		if (mIs64)
			return native_setBitmap(nativeHandle, bitmap);
		else
			return native_setBitmap((int) nativeHandle, bitmap);
	}
	private boolean Native_setSize(final long nativeHandle, float value) {
		if (mIs64)
			return native_setSize(nativeHandle, value);
		else
			return native_setSize((int) nativeHandle, value);
	}
	/**
	 * Returns the native float unchanged on both paths.
	 */
	private float Native_getSize(final long nativeHandle) {
		if (mIs64)
			return native_getSize(nativeHandle);
		else
			return native_getSize((int) nativeHandle);
	}
	private float Native_getMinSettingValue(final long nativeHandle) {
		if (mIs64)
			return native_getMinSettingValue(nativeHandle);
		else
			return native_getMinSettingValue((int) nativeHandle);
	}
	private float Native_getMaxSettingValue(final long nativeHandle) {
		if (mIs64)
			return native_getMaxSettingValue(nativeHandle);
		else
			return native_getMaxSettingValue((int) nativeHandle);
	}
	private boolean Native_setColor(final long nativeHandle, int color) {
		if (mIs64)
			return native_setColor(nativeHandle, color);
		else
			return native_setColor((int) nativeHandle, color);
	}
	/**
	 * The colour int comes back unchanged from either overload.
	 */
	private int Native_getColor(final long nativeHandle) {
		if (mIs64)
			return native_getColor(nativeHandle);
		else
			return native_getColor((int) nativeHandle);
	}
	private boolean Native_setCurveEnabled(final long nativeHandle, boolean enable) {
		if (mIs64)
			return native_setCurveEnabled(nativeHandle, enable);
		else
			return native_setCurveEnabled((int) nativeHandle, enable);
	}
	private boolean Native_isCurveEnabled(final long nativeHandle) {
		if (mIs64)
			return native_isCurveEnabled(nativeHandle);
		else
			return native_isCurveEnabled((int) nativeHandle);
	}
	private boolean Native_setEraserEnabled(final long nativeHandle, boolean enable) {
		if (mIs64)
			return native_setEraserEnabled(nativeHandle, enable);
		else
			return native_setEraserEnabled((int) nativeHandle, enable);
	}
	private boolean Native_isEraserEnabled(final long nativeHandle) {
		if (mIs64)
			return native_isEraserEnabled(nativeHandle);
		else
			return native_isEraserEnabled((int) nativeHandle);
	}
	/**
	 * Width and height are forwarded unchanged on both paths.
	 */
	private boolean Native_setScreenResolution(final long nativeHandle, int width, int height) {
		if (mIs64)
			return native_setScreenResolution(nativeHandle, width, height);
		else
			return native_setScreenResolution((int) nativeHandle, width, height);
	}

	private boolean Native_setAdvancedSetting(final long nativeHandle, String advancedSetting) {
		if (mIs64)
			return native_setAdvancedSetting(nativeHandle, advancedSetting);
		else
			return native_setAdvancedSetting((int) nativeHandle, advancedSetting);
	}

	private String Native_getAdvancedSetting(final long nativeHandle) {
		if (mIs64)
			return native_getAdvancedSetting(nativeHandle);
		else
			return native_getAdvancedSetting((int) nativeHandle);
	}

	/**
	 * Every stroke array is passed by reference to the selected overload, with no length check on
	 * the Java side.
	 */
	private RectF Native_getStrokeRect(final long nativeHandle, PointF[] points, float[] pressures, int[] timeStamp, float size,
									   boolean isCurvable, String advancedSetting)	 {
		if (mIs64)
			return native_getStrokeRect(nativeHandle, points, pressures, timeStamp, size, isCurvable, advancedSetting);
		else
			return native_getStrokeRect((int) nativeHandle, points, pressures, timeStamp, size, isCurvable, advancedSetting);
	}
	/**
	 * Returns the native answer for the given type without interpretation.
	 */
	private boolean Native_getPenAttribute(final long nativeHandle, int type) {
		if (mIs64)
			return native_getPenAttribute(nativeHandle, type);
		else
			return native_getPenAttribute((int) nativeHandle, type);
	}

	/**
	 * These are static natives, so no Java object is bound to them; each call names its pen only
	 * through the handle argument.
	 */
	private static native int native_init();
	private static native void native_finalize(int nativeHandle);
	private static native boolean native_construct(int nativeHandle);
	private static native void native_onLoad(int nativeHandle);
	private static native void native_onUnload(int nativeHandle);
	private static native boolean native_setProperty(int nativeHandle, Bundle value);
	private static native boolean native_getProperty(int nativeHandle, Bundle value);
	private static native boolean native_draw(int nativeHandle, MotionEvent motionEvent, RectF rect, int toolType);
	private static native boolean native_start(int nativeHandle, MotionEvent motionEvent, RectF rect, int toolType);
	private static native boolean native_move(int nativeHandle, MotionEvent motionEvent, RectF rect, int toolType);
	private static native boolean native_end(int nativeHandle, MotionEvent motionEvent, RectF rect, int toolType);
	private static native boolean native_redraw(int nativeHandle, MotionEvent motionEvent, RectF rect, int toolType);
	private static native boolean native_setBitmap(int nativeHandle, Bitmap bitmap);
	private static native boolean native_setReferenceBitmap(int nativeHandle, Bitmap bitmap);
	private static native boolean native_setDepthMapBitmap(int nativeHandle, Bitmap bitmap);
	private static native boolean native_setSize(int nativeHandle, float value);
	private static native float native_getSize(int nativeHandle);
	private static native float native_getMinSettingValue(int nativeHandle);
	private static native float native_getMaxSettingValue(int nativeHandle);
	private static native boolean native_setColor(int nativeHandle, int value);
	private static native int native_getColor(int nativeHandle);
	private static native boolean native_setCurveEnabled(int nativeHandle, boolean enable);
	private static native boolean native_isCurveEnabled(int nativeHandle);
	private static native boolean native_setEraserEnabled(int nativeHandle, boolean enable);
	private static native boolean native_isEraserEnabled(int nativeHandle);
	private static native boolean native_setScreenResolution(int nativeHandle, int width, int height);
	private static native boolean native_setAdvancedSetting(int nativeHandle, String advancedSetting);
	private static native String native_getAdvancedSetting(int nativeHandle);
	private static native RectF native_getStrokeRect(int nativeHandle, PointF[] points, float[] pressures, int[] timeStamp, float size,
													 boolean isCurvable, String advancedSetting);
	private static native boolean native_getPenAttribute(int nativeHandle, int type);
	private static native ArrayList <Object> native_command(int nativeHandle, int command, ArrayList <Object> value);

	// native methods overload for long native Handle
	private static native long native_init_64();
	/**
	 * Long-handle overloads mirror the int ones one for one and are chosen when mIs64 is true.
	 */
	private static native void native_finalize(long nativeHandle);
	private static native boolean native_construct(long nativeHandle);
	private static native void native_onLoad(long nativeHandle);
	private static native void native_onUnload(long nativeHandle);
	private static native boolean native_setProperty(long nativeHandle, Bundle value);
	private static native boolean native_getProperty(long nativeHandle, Bundle value);
	private static native boolean native_draw(long nativeHandle, MotionEvent motionEvent, RectF rect, int toolType);
	private static native boolean native_start(long nativeHandle, MotionEvent motionEvent, RectF rect, int toolType);
	private static native boolean native_move(long nativeHandle, MotionEvent motionEvent, RectF rect, int toolType);
	private static native boolean native_end(long nativeHandle, MotionEvent motionEvent, RectF rect, int toolType);
	private static native boolean native_redraw(long nativeHandle, MotionEvent motionEvent, RectF rect, int toolType);
	private static native boolean native_setBitmap(long nativeHandle, Bitmap bitmap);
	private static native boolean native_setReferenceBitmap(long nativeHandle, Bitmap bitmap);
	private static native boolean native_setDepthMapBitmap(long nativeHandle, Bitmap bitmap);
	private static native boolean native_setSize(long nativeHandle, float value);
	private static native float native_getSize(long nativeHandle);
	private static native float native_getMinSettingValue(long nativeHandle);
	private static native float native_getMaxSettingValue(long nativeHandle);
	private static native boolean native_setColor(long nativeHandle, int value);
	private static native int native_getColor(long nativeHandle);
	private static native boolean native_setCurveEnabled(long nativeHandle, boolean enable);
	private static native boolean native_isCurveEnabled(long nativeHandle);
	private static native boolean native_setEraserEnabled(long nativeHandle, boolean enable);
	private static native boolean native_isEraserEnabled(long nativeHandle);
	private static native boolean native_setScreenResolution(long nativeHandle, int width, int height);
	private static native boolean native_setAdvancedSetting(long nativeHandle, String advancedSetting);
	private static native String native_getAdvancedSetting(long nativeHandle);
	private static native RectF native_getStrokeRect(long nativeHandle, PointF[] points, float[] pressures, int[] timeStamp, float size,
													 boolean isCurvable, String advancedSetting);
	private static native boolean native_getPenAttribute(long nativeHandle, int type);
	private static native ArrayList <Object> native_command(long nativeHandle, int command, ArrayList <Object> value);

}
