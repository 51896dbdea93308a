/*
 * Wraps a native pen engine object behind the SDK's pen plugin interface, with the Java side
 * holding only a numeric handle, the bitmap reference and a flag for handle width. The constructor
 * reads Spen.osType() to pick 32- or 64-bit entry points and then creates the native object. Each
 * public method passes the handle to a private Native_ dispatcher, which calls the int or long
 * overload of a static native method. Setters that get false back from native code raise an
 * unchecked exception through SpenError, and finalize releases the native object.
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

public class MontblancFountainPen implements SpenPenInterface {
    /**
     * Handle of the native pen object, stored as a long in both modes; in 32-bit mode it holds an
     * int widened by Native_init and is narrowed back with (int) on every call.
     */
    public final long nativeMontblancFountainPen;
    private Bitmap mBitmap;
    /**
     * Chosen once in the constructor; it must be set before Native_init runs, because Native_init
     * reads it to decide which native creator to call.
     */
    private boolean mIs64 = false;

    public MontblancFountainPen() {
	int osType = Spen.osType();
        // Any value other than 32 selects the long-handle natives: 64 gives true, 32 gives false.
        mIs64 = osType != 32 ;
        // Must follow the line above: with mIs64 still at its default false, a 64-bit process
        // would create the object through the int-returning native_init.
        nativeMontblancFountainPen = Native_init();
    }

    /**
     * Frees the native object when the collector reclaims this wrapper, using the same handle
     * width that created it; super.finalize() sits in finally so it runs even if the native call
     * throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (mIs64) {
                native_finalize(nativeMontblancFountainPen);
            } else {
                native_finalize((int) nativeMontblancFountainPen);
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Forwards to native construction; the boolean from Native_construct is not returned or
     * checked here.
     */
    public void construct() {
	Native_construct(nativeMontblancFountainPen);
    }

    /**
     * The Context argument is not passed on; native code gets only the handle.
     */
    @Override
    public void onLoad(Context context) {
	Native_onLoad(nativeMontblancFountainPen);
    }

    /**
     * Supplies no key hint; together with unlock below, the pen keeps no locked state.
     */
    @Override
    public String getPrivateKeyHint() {
	return null;
    }

    /**
     * Accepts any key, null included, and always reports success.
     */
    @Override
    public boolean unlock(String privateKey) {
	return true;
    }

    /**
     * Drops the Java bitmap reference before native unload, so later draw and redrawPen calls do
     * nothing until setBitmap is called again.
     */
    @Override
    public void onUnload() {
	mBitmap = null;
	Native_onUnload(nativeMontblancFountainPen);
    }

    /**
     * Native code reads the bundle; the success flag from Native_setProperty is dropped.
     */
    @Override
    public void setProperty(Bundle bundle) {
	Native_setProperty(nativeMontblancFountainPen, bundle);
    }

    /**
     * Native code fills the caller's bundle in place; the success flag is dropped.
     */
    @Override
    public void getProperty(Bundle bundle) {
	Native_getProperty(nativeMontblancFountainPen, bundle);
    }

    /**
     * In 32-bit mode this is the native int handle widened to long.
     */
    @Override
    public long getNativeHandle() {
	return nativeMontblancFountainPen;
    }

    /**
     * Draws only while a bitmap is set. A recycled bitmap clears the field and returns without
     * drawing, so drawing stays off until setBitmap supplies a new one.
     */
    @Override
    public void draw(MotionEvent e, RectF rect) {
	if (mBitmap != null) {
	    if (mBitmap.isRecycled()){
		mBitmap = null;
		return;
	    }else {
		// This rewrites the top-left pixel with its own value before native drawing. The
		// bitmap must be mutable and at least 1x1, or setPixel throws.
		mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
	    }
	    // Passes the tool type of pointer index 0, so the event needs at least one pointer. On
	    // false, the native error code from SpenError.getError() is thrown unchecked with this
	    // object's toString().
	    if (!Native_draw(nativeMontblancFountainPen, e, rect, e.getToolType(0)))
		SpenError.ThrowUncheckedException(SpenError.getError(), toString());
	}
    }

    /**
     * Follows the same bitmap checks and error path as draw, but calls the native redraw entry
     * point.
     */
    @Override
    public void redrawPen(MotionEvent event, RectF rect) {
	if (mBitmap != null) {
	    if (mBitmap.isRecycled()){
		mBitmap = null;
		return;
	    }else {
		// Same top-left pixel rewrite as in draw, with the same need for a mutable bitmap of at
		// least 1x1.
		mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
	    }
	    if (!Native_redraw(nativeMontblancFountainPen, event, rect, event.getToolType(0)))
		SpenError.ThrowUncheckedException(SpenError.getError(), toString());
	}
    }

    /**
     * The field is assigned before the null check, so setBitmap(null) clears the Java side only
     * and native code keeps its earlier bitmap. On native failure the exception is thrown after
     * mBitmap already holds the new bitmap.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
	mBitmap = bitmap;
	if(mBitmap == null) return;
	if (!Native_setBitmap(nativeMontblancFountainPen, bitmap))
	    SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }

    /**
     * Returns the last bitmap set, or null after onUnload, setBitmap(null), or draw/redrawPen
     * finding it recycled.
     */
    @Override
    public Bitmap getBitmap() {
	return mBitmap;
    }

    /**
     * Ignores its argument; nothing is stored or sent to native code.
     */
    @Override
    public void setReferenceBitmap(Bitmap referenceBitmap) {
    }

    /**
     * Ignores its argument; nothing is stored or sent to native code.
     */
    @Override
    public void setDepthMapBitmap(Bitmap depthMapBitmap) {
    }

    /**
     * Range checks on size are left to native code; a false result becomes an unchecked exception.
     */
    @Override
    public void setSize(float size) {
	if (!Native_setSize(nativeMontblancFountainPen, size))
	    SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }

    @Override
    public float getSize() {
	return Native_getSize(nativeMontblancFountainPen);
    }

    /**
     * Read straight from native code on every call; nothing is cached in Java.
     */
    @Override
    public float getMinSettingValue() {
	return Native_getMinSettingValue(nativeMontblancFountainPen);
    }

    @Override
    public float getMaxSettingValue() {
	return Native_getMaxSettingValue(nativeMontblancFountainPen);
    }

    /**
     * The ARGB int is passed unchanged; a false result becomes an unchecked exception.
     */
    @Override
    public void setColor(int color) {
	if(!Native_setColor(nativeMontblancFountainPen, color)) 
	    SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }

    @Override
    public int  getColor() {
	return Native_getColor(nativeMontblancFountainPen);
    }

    /**
     * Native code holds the curve flag; isCurveEnabled reads it back from there.
     */
    @Override
    public void setCurveEnabled(boolean value) {
	if(!Native_setCurveEnabled(nativeMontblancFountainPen, value)) 
	    SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }

    @Override
    public boolean isCurveEnabled() {
	return Native_isCurveEnabled(nativeMontblancFountainPen);
    }

    /**
     * Native code holds the eraser flag; isEraserEnabled reads it back from there.
     */
    @Override
    public void setEraserEnabled(boolean value) {
	if(!Native_setEraserEnabled(nativeMontblancFountainPen, value)) 
	    SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }

    @Override
    public boolean isEraserEnabled() {
	return Native_isEraserEnabled(nativeMontblancFountainPen);
    }

    /**
     * Width and height go to native code unchecked; a false result becomes an unchecked exception.
     */
    @Override
    public void setScreenResolution(int width, int height) {
	if(!Native_setScreenResolution(nativeMontblancFountainPen, width, height)) 
	    SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }

    /**
     * The setting string is passed as is; native code parses it and reports failure by returning
     * false.
     */
    @Override
    public void setAdvancedSetting(String advancedSetting) {
	if(!Native_setAdvancedSetting(nativeMontblancFountainPen, advancedSetting)) 
	    SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }

    @Override
    public String getAdvancedSetting() {
	return Native_getAdvancedSetting(nativeMontblancFountainPen);
    }

    /**
     * Shows no UI and never calls changeListener.
     */
    @Override
    public void showAdvancedSetting(Context context, ChangeListener changeListener, ViewGroup parent){ 
    }

    @Override
    public void hideAdvancedSetting() {
    }

    /**
     * Computes bounds in native code from the given arrays and settings alone, without this pen's
     * bitmap; the arrays are not length-checked on the Java side.
     */
    @Override
    public RectF getStrokeRect(PointF[] pts, float[] pressures, int[] timestamps, float penSize, boolean isCurved, String advancedSetting) {
	return Native_getStrokeRect(nativeMontblancFountainPen, pts, pressures, timestamps, penSize, isCurved, advancedSetting);
    }

    /**
     * The meaning of what is defined by native code; the result is returned unchanged.
     */
    @Override
    public boolean getPenAttribute(int what) {
	return Native_getPenAttribute(nativeMontblancFountainPen, what);
    }

    /**
     * Creates the native object with the creator that matches mIs64, so the constructor must have
     * set mIs64 first.
     */
    private long Native_init() {
	if (mIs64)
	    return native_init_64();
	else  {
	    int handle = native_init();

	    // Widening sign-extends, so the (int) casts elsewhere restore the exact handle: an int
	    // handle of -2 becomes long -2 and casts back to -2.
	    return (long) handle;
	}
    }

    /**
     * Like every Native_ method below, this picks the overload by mIs64; the (int) cast keeps the
     * low 32 bits, which in 32-bit mode are the whole handle.
     */
    private boolean Native_construct(long nativePen) {
	if (mIs64)
	    return native_construct(nativePen);
	else  {
	    return native_construct((int)nativePen);
	}
    }

    /**
     * No result to report; both overloads return void.
     */
    private void Native_onLoad(long nativePen) {
	if (mIs64)
	    native_onLoad(nativePen);
	else  {
	    native_onLoad((int)nativePen);
	}

    }

    private void Native_onUnload(long nativePen) {
	if (mIs64)
	    native_onUnload(nativePen);
	else  {
	    native_onUnload((int)nativePen);
	}

    }

    private boolean Native_setProperty(long nativePen, Bundle bundle) {
	if (mIs64)
	    return native_setProperty(nativePen, bundle);
	else  {
	    return native_setProperty((int)nativePen, bundle);
	}
    }

    private boolean Native_getProperty(long nativePen, Bundle bundle) {
	if (mIs64)
	    return native_getProperty(nativePen, bundle);
	else  {
	    return native_getProperty((int)nativePen, bundle);
	}
    }

    /**
     * Returns native success; draw turns false into an exception.
     */
    private boolean Native_draw(long nativePen, MotionEvent e, RectF rect, int toolType) {
	if (mIs64)
	    return native_draw(nativePen, e, rect, toolType);
	else  {
	    return native_draw((int)nativePen, e, rect, toolType);
	}
    }

    private boolean Native_redraw(long nativePen, MotionEvent e, RectF rect, int toolType) {
	if (mIs64)
	    return native_redraw(nativePen, e, rect, toolType);
	else  {
	    return native_redraw((int)nativePen, e, rect, toolType);
	}
    }

    /**
     * Reached only with a non-null bitmap, because setBitmap returns early on null.
     */
    private boolean Native_setBitmap(long nativePen, Bitmap bitmap) {
	if (mIs64)
	    return native_setBitmap(nativePen, bitmap);
	else  {
	    return native_setBitmap((int)nativePen, bitmap);
	}
    }

    private boolean Native_setSize(long nativePen, float size) {
	if (mIs64)
	    return native_setSize(nativePen, size);
	else  {
	    return native_setSize((int)nativePen, size);
	}
    }

    /**
     * Getters return the native value directly and have no failure path in Java.
     */
    private float Native_getSize(long nativePen) {
	if (mIs64)
	    return native_getSize(nativePen);
	else  {
	    return native_getSize((int)nativePen);
	}
    }

    private float Native_getMinSettingValue(long nativePen) {
	if (mIs64)
	    return native_getMinSettingValue(nativePen);
	else  {
	    return native_getMinSettingValue((int)nativePen);
	}
    }

    private float Native_getMaxSettingValue(long nativePen) {
	if (mIs64)
	    return native_getMaxSettingValue(nativePen);
	else  {
	    return native_getMaxSettingValue((int)nativePen);
	}
    }

    private boolean Native_setColor(long nativePen, int color) {
	if (mIs64)
	    return native_setColor(nativePen, color);
	else  {
	    return native_setColor((int)nativePen, color);
	}
    }

    private int Native_getColor(long nativePen) {
	if (mIs64)
	    return native_getColor(nativePen);
	else  {
	    return native_getColor((int)nativePen);
	}
    }

    private boolean Native_setCurveEnabled(long nativePen, boolean value) {
	if (mIs64)
	    return native_setCurveEnabled(nativePen, value);
	else  {
	    return native_setCurveEnabled((int)nativePen, value);
	}
    }

    private boolean Native_isCurveEnabled(long nativePen) {
	if (mIs64)
	    return native_isCurveEnabled(nativePen);
	else  {
	    return native_isCurveEnabled((int)nativePen);
	}
    }

    private boolean Native_setEraserEnabled(long nativePen, boolean value) {
	if (mIs64)
	    return native_setEraserEnabled(nativePen,value);
	else  {
	    return native_setEraserEnabled((int)nativePen,value);
	}
    }

    private boolean Native_isEraserEnabled(long nativePen) {
	if (mIs64)
	    return native_isEraserEnabled(nativePen);
	else  {
	    return native_isEraserEnabled((int)nativePen);
	}
    }

    private boolean Native_setScreenResolution(long nativePen, int width, int height) {
	if (mIs64)
	    return native_setScreenResolution(nativePen, width, height);
	else  {
	    return native_setScreenResolution((int)nativePen, width, height);
	}
    }

    private boolean Native_setAdvancedSetting(long nativePen, String advancedSetting) {
	if (mIs64)
	    return native_setAdvancedSetting(nativePen, advancedSetting);
	else  {
	    return native_setAdvancedSetting((int)nativePen, advancedSetting);
	}
    }

    private String Native_getAdvancedSetting(long nativePen) {
	if (mIs64)
	    return native_getAdvancedSetting(nativePen);
	else  {
	    return native_getAdvancedSetting((int)nativePen);
	}
    }

    /**
     * Passes all stroke inputs through unchanged to the overload that matches the handle width.
     */
    private RectF Native_getStrokeRect(long nativePen, PointF[] pts, float[] pressures, int[] timestamps, float penSize, boolean isCurved, String advancedSetting) {
	if (mIs64)
	    return native_getStrokeRect(nativePen, pts, pressures, timestamps, penSize, isCurved, advancedSetting);
	else  {
	    return native_getStrokeRect((int)nativePen, pts, pressures, timestamps, penSize, isCurved, advancedSetting);
	}
    }

    private boolean Native_getPenAttribute(long nativePen, int what) {
	if (mIs64)
	    return native_getPenAttribute(nativePen, what);
	else  {
	    return native_getPenAttribute((int)nativePen, what);
	}
    }

    /**
     * First set of natives, taking int handles for 32-bit mode; all are static, so the native
     * object is identified only by the handle argument.
     */
    private static native int native_init();
    private static native void native_finalize(int nativePen);
    private static native boolean native_construct(int nativePen);
    private static native void native_onLoad(int nativePen);
    private static native void native_onUnload(int nativePen);
    private static native boolean native_setProperty(int nativePen, Bundle bundle);
    private static native boolean native_getProperty(int nativePen, Bundle bundle);
    private static native boolean native_draw(int nativePen, MotionEvent e, RectF rect, int toolType);
    private static native boolean native_start(int nativePen,MotionEvent e, RectF rect, int toolType);
    private static native boolean native_move(int nativePen,MotionEvent e, RectF rect, int toolType);
    private static native boolean native_end(int nativePen,MotionEvent e, RectF rect, int toolType);
    private static native boolean native_redraw(int nativePen,MotionEvent e, RectF rect, int toolType);
    private static native boolean native_setBitmap(int nativePen,Bitmap bitmap);
    private static native boolean native_setReferenceBitmap(int nativePen,Bitmap bitmap);
    private static native boolean native_setDepthMapBitmap(int nativePen,Bitmap bitmap);
    private static native boolean native_setSize(int nativePen,float size);
    private static native float native_getSize(int nativePen);
    private static native float native_getMinSettingValue(int nativePen);
    private static native float native_getMaxSettingValue(int nativePen);
    private static native boolean native_setColor(int nativePen,int color);
    private static native int native_getColor(int nativePen);
    private static native boolean native_setCurveEnabled(int nativePen,boolean value);
    private static native boolean native_isCurveEnabled(int nativePen);
    private static native boolean native_setEraserEnabled(int nativePen,boolean value);
    private static native boolean native_isEraserEnabled(int nativePen);
    private static native boolean native_setScreenResolution(int nativePen, int width, int height);
    private static native boolean native_setAdvancedSetting(int nativePen,String advancedSetting);
    private static native String native_getAdvancedSetting(int nativePen);
    private static native RectF native_getStrokeRect(int nativePen, PointF[] pts, float[] pressures, int[] timestamps, float penSize, boolean isCurved, String advancedSetting);
    private static native boolean native_getPenAttribute(int nativePen,int what);
    /**
     * Declares a generic command call taking a command number and an argument list; the shown Java
     * code does not call it.
     */
    private static native ArrayList<Object> native_command(int nativePen, int command, ArrayList<Object> arguments);
    /**
     * Second set of natives, taking long handles; each mirrors an int-handle declaration above,
     * and Native_ dispatchers choose between the two sets.
     */
    private static native long native_init_64();
    private static native void native_finalize(long nativePen);
    private static native boolean native_construct(long nativePen);
    private static native void native_onLoad(long nativePen);
    private static native void native_onUnload(long nativePen);
    private static native boolean native_setProperty(long nativePen, Bundle bundle);
    private static native boolean native_getProperty(long nativePen, Bundle bundle);
    private static native boolean native_draw(long nativePen, MotionEvent e, RectF rect, int toolType);
    private static native boolean native_start(long nativePen,MotionEvent e, RectF rect, int toolType);
    private static native boolean native_move(long nativePen,MotionEvent e, RectF rect, int toolType);
    private static native boolean native_end(long nativePen,MotionEvent e, RectF rect, int toolType);
    private static native boolean native_redraw(long nativePen,MotionEvent e, RectF rect, int toolType);
    private static native boolean native_setBitmap(long nativePen,Bitmap bitmap);
    private static native boolean native_setReferenceBitmap(long nativePen,Bitmap bitmap);
    private static native boolean native_setDepthMapBitmap(long nativePen,Bitmap bitmap);
    private static native boolean native_setSize(long nativePen,float size);
    private static native float native_getSize(long nativePen);
    private static native float native_getMinSettingValue(long nativePen);
    private static native float native_getMaxSettingValue(long nativePen);
    private static native boolean native_setColor(long nativePen,int color);
    private static native int native_getColor(long nativePen);
    private static native boolean native_setCurveEnabled(long nativePen,boolean value);
    private static native boolean native_isCurveEnabled(long nativePen);
    private static native boolean native_setEraserEnabled(long nativePen,boolean value);
    private static native boolean native_isEraserEnabled(long nativePen);
    private static native boolean native_setScreenResolution(long nativePen, int width, int height);
    private static native boolean native_setAdvancedSetting(long nativePen,String advancedSetting);
    private static native String native_getAdvancedSetting(long nativePen);
    private static native RectF native_getStrokeRect(long nativePen, PointF[] pts, float[] pressures, int[] timestamps, float penSize, boolean isCurved, String advancedSetting);
    private static native boolean native_getPenAttribute(long nativePen,int what);
    /**
     * Long-handle form of the command call declared for 32-bit mode above.
     */
    private static native ArrayList<Object> native_command(long nativePen, int command, ArrayList<Object> arguments);
}
