/*
 * Wraps a natively implemented smudge pen behind SpenPenInterface. The constructor creates a
 * handle, and every settings, bitmap and drawing call passes that handle to a JNI entry point.
 * Each call goes through a private Native_ helper that checks mIs64 and picks either the long
 * overload or the int overload with the handle narrowed. The Java side keeps only the target
 * bitmap, and draw and redrawPen do nothing until setBitmap supplies a non-null one. A false
 * result from a native setter is reported through SpenError.ThrowUncheckedException, while getters
 * and property calls pass the native result straight back or drop it.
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

public class Smudge implements SpenPenInterface
{

	/**
	 * Handle returned by native init, assigned once in the constructor and passed unchanged to
	 * every native call. On a 32-bit system it holds an int widened to long, so narrowing it back
	 * with (int) gives the same value: -16 becomes -16L and then -16 again.
	 */
	public final long nativeSmudge;
	/**
	 * Target bitmap from setBitmap; null means there is nothing to draw into, and draw and
	 * redrawPen reset it to null when they find it recycled.
	 */
	private Bitmap mBitmap;
	/**
	 * Selects the native overload set; it must be assigned before Native_init runs because that
	 * helper reads it.
	 */
	private boolean mIs64 = false;
	/**
	 * 32-bit entry points taking the handle as int, reached through the Native_ helpers when mIs64
	 * is false.
	 */
	private native static int	native_init();
	private native static void	native_finalize(int nativeSmudge);
	private native static boolean	native_construct(int nativeSmudge);
	private native static void		native_onLoad(int nativeSmudge);
	private native static void		native_onUnload(int nativeSmudge);
	private native static boolean	native_setProperty(int nativeSmudge, Bundle settingList);
	private native static boolean	native_getProperty(int nativeSmudge, Bundle settingList);
	private native static boolean	native_draw(int nativeSmudge, MotionEvent event, RectF curveBound, int toolType);
	private native static boolean	native_start(int nativeSmudge, MotionEvent event, RectF curveBound, int toolType);
	private native static boolean	native_move(int nativeSmudge, MotionEvent event, RectF curveBound, int toolType);
	private native static boolean	native_end(int nativeSmudge, MotionEvent event, RectF curveBound, int toolType);
	private native static boolean	native_redraw(int nativeSmudge, MotionEvent event, RectF curveBound, int toolType);
	private native static boolean	native_setBitmap( int nativeSmudge, Bitmap bitmap );
	private native static boolean	native_setReferenceBitmap( int nativeSmudge, Bitmap bitmap );
	private native static boolean	native_setDepthMapBitmap( int nativeSmudge, Bitmap bitmap );
	private native static boolean	native_setSize( int nativeSmudge, float size );
	private native static float		native_getSize( int nativeSmudge );
	private native static float		native_getMinSettingValue( int nativeSmudge);
	private native static float		native_getMaxSettingValue( int nativeSmudge );
	private native static boolean	native_setColor( int nativeSmudge, int a );
	private native static int		native_getColor( int nativeSmudge);
	private native static boolean	native_setCurveEnabled( int nativeSmudge, boolean enable );
	private native static boolean	native_isCurveEnabled( int nativeSmudge );
	private native static boolean	native_setEraserEnabled(int nativeSmudge, boolean enable);
	private native static boolean	native_isEraserEnabled(int nativeSmudge);
	private native static boolean	native_setScreenResolution( int nativeSmudge, int hResolution, int vResolution );
	private native static boolean	native_setAdvancedSetting( int nativeSmudge, String setting );
	private native static String	native_getAdvancedSetting( int nativeSmudge );
	private native static RectF		native_getStrokeRect( int nativeSmudge, PointF[] points, float[] pressures, int[] timestamps, float size, boolean setCurve, String advancedSetting );
	private native static boolean	native_getPenAttribute( int nativeSmudge, int attribute);
	private native static ArrayList<Object> native_command(int nativeSmudge,int key, ArrayList<Object> commandParamList);
	/**
	 * 64-bit entry points; init gets its own name because Java cannot overload two no-argument
	 * methods that differ only in return type.
	 */
	private native static long		native_init_64();
	private native static void		native_finalize(long nativeSmudge);
	private native static boolean	native_construct(long nativeSmudge);
	private native static void		native_onLoad(long nativeSmudge);
	private native static void		native_onUnload(long nativeSmudge);
	private native static boolean	native_setProperty(long nativeSmudge, Bundle settingList);
	private native static boolean	native_getProperty(long nativeSmudge, Bundle settingList);
	private native static boolean	native_draw(long nativeSmudge, MotionEvent event, RectF curveBound, int toolType);
	private native static boolean	native_start(long nativeSmudge, MotionEvent event, RectF curveBound, int toolType);
	private native static boolean	native_move(long nativeSmudge, MotionEvent event, RectF curveBound, int toolType);
	private native static boolean	native_end(long nativeSmudge, MotionEvent event, RectF curveBound, int toolType);
	private native static boolean	native_redraw(long nativeSmudge, MotionEvent event, RectF curveBound, int toolType);
	private native static boolean	native_setBitmap( long nativeSmudge, Bitmap bitmap );
	private native static boolean	native_setReferenceBitmap( long nativeSmudge, Bitmap bitmap );
	private native static boolean	native_setDepthMapBitmap( long nativeSmudge, Bitmap bitmap );
	private native static boolean	native_setSize( long nativeSmudge, float size );
	private native static float		native_getSize( long nativeSmudge );
	private native static float		native_getMinSettingValue( long nativeSmudge);
	private native static float		native_getMaxSettingValue( long nativeSmudge );
	private native static boolean	native_setColor( long nativeSmudge, int a );
	private native static int		native_getColor( long nativeSmudge);
	private native static boolean	native_setCurveEnabled( long nativeSmudge, boolean enable );
	private native static boolean	native_isCurveEnabled( long nativeSmudge );
	private native static boolean	native_setEraserEnabled(long nativeSmudge, boolean enable);
	private native static boolean	native_isEraserEnabled(long nativeSmudge);
	private native static boolean	native_setScreenResolution( long nativeSmudge, int hResolution, int vResolution );
	private native static boolean	native_setAdvancedSetting( long nativeSmudge, String setting );
	private native static String	native_getAdvancedSetting( long nativeSmudge );
	private native static RectF		native_getStrokeRect( long nativeSmudge, PointF[] points, float[] pressures, int[] timestamps, float size, boolean setCurve, String advancedSetting );
	private native static boolean	native_getPenAttribute( long nativeSmudge, int attribute);
	private native static ArrayList<Object> native_command(long nativeSmudge,int key, ArrayList<Object> commandParamList);
	
	public Smudge()
	{
		// Any osType other than 32 selects the 64-bit path, and this line sits before the init
		// call so Native_init sees the right flag.
		mIs64 = Spen.osType() != 32;
		nativeSmudge = Native_init();
	}

	@Override
	protected void finalize() throws Throwable
	{
		// Calls native_finalize directly rather than through a helper, with the same mIs64
		// branching; the finally block makes sure super.finalize runs even if the native call
		// throws.
		try {
			if (mIs64) {
				native_finalize(nativeSmudge);
			} else {
				native_finalize((int) nativeSmudge);
			}
		} finally {
			super.finalize();
		}
	}

	/**
	 * Builds the native pen state after init; the boolean from Native_construct is not checked, so
	 * a failure here raises nothing.
	 */
	public void construct()
	{
		Native_construct(nativeSmudge);
	}

	@Override
	public void onLoad(Context context)
	{
		// The Context is not passed on; only the handle reaches the native load.
		Native_onLoad(nativeSmudge);
	}

	@Override
	public String getPrivateKeyHint()
	{
		// Returning null here, with unlock returning true, means the pen has no lock: any key,
		// null included, unlocks it.
		return null;
	}

	@Override
	public boolean unlock(String privateKey)
	{
		return true;
	}

	@Override
	public void onUnload()
	{
		// The bitmap reference is dropped before the native unload, so later draw or redrawPen
		// calls return at once until setBitmap is called again.
		mBitmap = null;
		Native_onUnload(nativeSmudge);
	}

	@Override
	public void setProperty(Bundle settingList)
	{
		// The native result is discarded, so a rejected setting is not reported to the caller.
		Native_setProperty(nativeSmudge, settingList);
	}

	@Override
	public void getProperty(Bundle settingList)
	{
		// The caller's Bundle is handed to native code as is; the boolean result is ignored.
		Native_getProperty(nativeSmudge, settingList);
	}

	@Override
	public long getNativeHandle()
	{
		// Returns the stored long on both paths; on a 32-bit system it is the widened int.
		return nativeSmudge;
	}

	@Override
	public void draw(MotionEvent event, RectF curveBound)
	{
		// With no bitmap set, the event is dropped without any error.
		if(mBitmap != null) {
			// A recycled bitmap is cleared and the event skipped, so the native side is not asked
			// to draw into released pixels.
			if(mBitmap.isRecycled()) {
				mBitmap = null;
				return;
			}
			// This also rewrites the top-left pixel with its own value before the native draw runs.
			mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0)); // Fails early if the bitmap cannot be written
			// The tool type comes from the first pointer only (index 0). A false native result is
			// reported with the code from SpenError.getError() and this object's toString().
			if(!Native_draw(nativeSmudge, event, curveBound, event.getToolType(0)))
				SpenError.ThrowUncheckedException(SpenError.getError(), toString());
		}
	}

	@Override
	public void redrawPen(MotionEvent allEvent, RectF curveBound)
	{
		// Same guards as draw, but allEvent is passed whole to the native redraw instead of a
		// single event.
		if(mBitmap != null) {
			if(mBitmap.isRecycled()) {
				mBitmap = null;
				return;
			}
			// Same write probe as in draw: Bitmap.setPixel throws IllegalStateException on an
			// immutable bitmap, so that case surfaces in Java before native code runs.
			mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0)); // Fails early if the bitmap cannot be written
			if(!Native_redraw(nativeSmudge, allEvent, curveBound, allEvent.getToolType(0)))
				SpenError.ThrowUncheckedException(SpenError.getError(), toString());
		}
	}

	@Override
	public void setBitmap(Bitmap bitmap)
	{
		// The field is updated even for null, but null skips the native call, so the native side
		// is not told that the bitmap was cleared.
		mBitmap = bitmap;
		if(mBitmap == null) return;
		
		// A false result throws after mBitmap already holds the new bitmap, so getBitmap still
		// returns it.
		if(!Native_setBitmap(nativeSmudge, mBitmap))
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
	}

	@Override
	public Bitmap getBitmap()
	{
		return mBitmap;
	}

	/**
	 * Accepts and ignores the bitmap; nothing is stored or passed to native code.
	 */
	@Override
	public void setReferenceBitmap(Bitmap bitmap)
	{
	}

	/**
	 * Ignored in the same way as setReferenceBitmap.
	 */
	@Override
	public void setDepthMapBitmap(Bitmap bitmap)
	{
	}

	@Override
	public void setSize(float size)
	{
		// The range is not checked in Java; the value goes straight to native code, and a false
		// result throws.
		if(!Native_setSize(nativeSmudge, size))
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
	}

	@Override
	public float getSize()
	{
		return Native_getSize(nativeSmudge);
	}

	@Override
	public float getMinSettingValue()
	{
		// Read from native code on each call; nothing is cached on the Java side.
		return Native_getMinSettingValue(nativeSmudge);
	}

	@Override
	public float getMaxSettingValue()
	{
		return Native_getMaxSettingValue(nativeSmudge);
	}

	@Override
	public void setColor(int color)
	{
		// The int color is passed unchanged to native code; a failure throws like the other
		// setters.
		if(!Native_setColor(nativeSmudge, color))
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
	}

	@Override
	public int getColor()
	{
		return Native_getColor(nativeSmudge);
	}

	@Override
	public void setCurveEnabled(boolean curve)
	{
		// A false result from native code throws; isCurveEnabled reads the flag back from native
		// state.
		if(!Native_setCurveEnabled(nativeSmudge, curve))
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
	}

	@Override
	public boolean isCurveEnabled()
	{
		return Native_isCurveEnabled(nativeSmudge);
	}

	@Override
	public void setEraserEnabled(boolean eraser)
	{
		// Same pattern as setCurveEnabled: stored natively, with a throw if native code rejects
		// it.
		if(!Native_setEraserEnabled(nativeSmudge, eraser))
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
	}

	@Override
	public boolean isEraserEnabled()
	{
		return Native_isEraserEnabled(nativeSmudge);
	}

	@Override
	public void setScreenResolution(int hDpi, int vDpi)
	{
		// hDpi and vDpi are passed as horizontal and vertical resolution, in that order.
		if(!Native_setScreenResolution(nativeSmudge, hDpi, vDpi))
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
	}

	@Override
	public void setAdvancedSetting(String settings)
	{
		// The settings string is neither parsed nor checked in Java; a false native result throws.
		if(!Native_setAdvancedSetting(nativeSmudge, settings))
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
	}

	@Override
	public String getAdvancedSetting()
	{
		return Native_getAdvancedSetting(nativeSmudge);
	}

	/**
	 * No settings view is shown; context, listener and view are all unused.
	 */
	@Override
	public void showAdvancedSetting(Context context, ChangeListener listener,
			ViewGroup view)
	{
	}

	/**
	 * Nothing is shown by showAdvancedSetting, so there is nothing to hide.
	 */
	@Override
	public void hideAdvancedSetting()
	{
	}

	@Override
	public RectF getStrokeRect(PointF[] points, float[] pressures, int[] timestamps, float size, boolean setCurve, String settings)
	{
		// Computed only from the arguments and the native handle; mBitmap is not consulted, so the
		// Java side does not require setBitmap first.
		return Native_getStrokeRect(nativeSmudge, points, pressures, timestamps, size, setCurve, settings);
	}

	@Override
	public boolean getPenAttribute(int attribute)
	{
		// The attribute id is passed through and the native boolean returned as is.
		return Native_getPenAttribute(nativeSmudge, attribute);
	}

	/**
	 * Picks the init overload from mIs64; the int result of the 32-bit version is widened to long.
	 */
	private long Native_init() {
		if(mIs64)
			return native_init_64();
		else
			return native_init();
	}

	/**
	 * Every Native_ helper below follows this pattern: the handle goes as a long on 64-bit and is
	 * cast to int otherwise, while the other arguments pass through untouched.
	 */
	private boolean Native_construct(long nativeSmudge) {
		if(mIs64)
			return native_construct(nativeSmudge);
		else
			return native_construct((int)nativeSmudge);
	}
	private void Native_onLoad(long nativeSmudge) {
		if(mIs64)
			native_onLoad(nativeSmudge);
		else
			native_onLoad((int)nativeSmudge);
	}
	private void Native_onUnload(long nativeSmudge) {
		if(mIs64)
			native_onUnload(nativeSmudge);
		else
			native_onUnload((int)nativeSmudge);
	}
	private boolean	Native_setProperty(long nativeSmudge, Bundle settingList) {
		if(mIs64)
			return native_setProperty(nativeSmudge, settingList);
		else
			return native_setProperty((int)nativeSmudge, settingList);
	}
	private boolean	Native_getProperty(long nativeSmudge, Bundle settingList) {
		if(mIs64)
			return native_getProperty(nativeSmudge, settingList);
		else
			return native_getProperty((int)nativeSmudge, settingList);
	}
	/**
	 * Used by draw, which has already taken the tool type from pointer 0.
	 */
	private boolean	Native_draw(long nativeSmudge, MotionEvent event, RectF curveBound, int toolType) {
		if(mIs64)
			return native_draw(nativeSmudge, event, curveBound, toolType);
		else
			return native_draw((int)nativeSmudge, event, curveBound, toolType);
	}
	/**
	 * Used by redrawPen with the full event it received.
	 */
	private boolean	Native_redraw(long nativeSmudge, MotionEvent event, RectF curveBound, int toolType) {
		if(mIs64)
			return native_redraw(nativeSmudge, event, curveBound, toolType);
		else
			return native_redraw((int)nativeSmudge, event, curveBound, toolType);
	}
	/**
	 * Called only with a non-null bitmap, because setBitmap returns early on null.
	 */
	private boolean	Native_setBitmap( long nativeSmudge, Bitmap bitmap ) {
		if(mIs64)
			return native_setBitmap( nativeSmudge, bitmap );
		else
			return native_setBitmap( (int)nativeSmudge, bitmap );
	}
	/**
	 * Both overloads return false on rejection, which setSize turns into a throw.
	 */
	private boolean	Native_setSize( long nativeSmudge, float size ) {
		if(mIs64)
			return native_setSize( nativeSmudge, size );
		else
			return native_setSize( (int)nativeSmudge, size );
	}
	private float	Native_getSize( long nativeSmudge ) {
		if(mIs64)
			return native_getSize( nativeSmudge );
		else
			return native_getSize( (int)nativeSmudge );
	}
	private float	Native_getMinSettingValue( long nativeSmudge ) {
		if(mIs64)
			return native_getMinSettingValue( nativeSmudge );
		else
			return native_getMinSettingValue( (int)nativeSmudge );
	}
	private float	Native_getMaxSettingValue( long nativeSmudge ) {
		if(mIs64)
			return native_getMaxSettingValue( nativeSmudge );
		else
			return native_getMaxSettingValue( (int)nativeSmudge );
	}
	private boolean	Native_setColor( long nativeSmudge, int a ) {
		if(mIs64)
			return native_setColor( nativeSmudge, a );
		else
			return native_setColor( (int)nativeSmudge, a );
	}
	private int	Native_getColor( long nativeSmudge ) {
		if(mIs64)
			return native_getColor( nativeSmudge );
		else
			return native_getColor( (int)nativeSmudge );
	}
	private boolean	Native_setCurveEnabled( long nativeSmudge, boolean enable ) {
		if(mIs64)
			return native_setCurveEnabled( nativeSmudge, enable );
		else
			return native_setCurveEnabled( (int)nativeSmudge, enable );
	}
	private boolean	Native_isCurveEnabled( long nativeSmudge ) {
		if(mIs64)
			return native_isCurveEnabled( nativeSmudge );
		else
			return native_isCurveEnabled( (int)nativeSmudge );
	}
	private boolean	Native_setEraserEnabled(long nativeSmudge, boolean enable) {
		if(mIs64)
			return native_setEraserEnabled(nativeSmudge, enable);
		else
			return native_setEraserEnabled((int)nativeSmudge, enable);
	}
	private boolean	Native_isEraserEnabled(long nativeSmudge) {
		if(mIs64)
			return native_isEraserEnabled(nativeSmudge);
		else
			return native_isEraserEnabled((int)nativeSmudge);
	}
	private boolean	Native_setScreenResolution( long nativeSmudge, int hResolution, int vResolution ) {
		if(mIs64)
			return native_setScreenResolution( nativeSmudge, hResolution, vResolution );
		else
			return native_setScreenResolution( (int)nativeSmudge, hResolution, vResolution );
	}
	private boolean	Native_setAdvancedSetting( long nativeSmudge, String setting ) {
		if(mIs64)
			return native_setAdvancedSetting( nativeSmudge, setting );
		else
			return native_setAdvancedSetting( (int)nativeSmudge, setting );
	}
	private String	Native_getAdvancedSetting( long nativeSmudge ) {
		if(mIs64)
			return native_getAdvancedSetting( nativeSmudge );
		else
			return native_getAdvancedSetting( (int)nativeSmudge );
	}
	/**
	 * The arrays are handed over without length or null checks in Java, and the native result
	 * rectangle is returned unchanged.
	 */
	private RectF	Native_getStrokeRect( long nativeSmudge, PointF[] points, float[] pressures, int[] timestamps, float size, boolean setCurve, String advancedSetting ) {
		if(mIs64)
			return native_getStrokeRect( nativeSmudge, points, pressures, timestamps, size, setCurve, advancedSetting );
		else
			return native_getStrokeRect( (int)nativeSmudge, points, pressures, timestamps, size, setCurve, advancedSetting );
	}
	/**
	 * Final helper; same int or long dispatch as the others, with the attribute id passed through.
	 */
	private boolean	Native_getPenAttribute( long nativeSmudge, int attribute) {
		if(mIs64)
			return native_getPenAttribute( nativeSmudge, attribute);
		else
			return native_getPenAttribute( (int)nativeSmudge, attribute);
	}
}
