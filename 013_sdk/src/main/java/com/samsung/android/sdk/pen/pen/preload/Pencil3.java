/*
 * Wraps a native pencil-style pen engine behind the SpenPenInterface plugin contract, forwarding
 * nearly every call to a JNI function keyed by a handle that the constructor obtains once. Each
 * public method goes through a private Native_ wrapper that picks the 32-bit or 64-bit native
 * overload from mIs64, narrowing the stored long handle to int on the 32-bit path. Setters and
 * drawing calls pass a false native result to SpenError, while getters return the native value as
 * is. Drawing needs a bitmap from setBitmap first; draw and redrawPen return without drawing while
 * none is set or after it is recycled, and onUnload drops it.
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
 * Holds no pen settings of its own apart from the target bitmap; size, color, curve, eraser and
 * advanced settings live on the native side and are always read back from there.
 */
public class Pencil3 implements SpenPenInterface {

    /**
     * Opaque native handle, set once in the constructor and passed to every native call; on 32-bit
     * systems it holds an int widened to long, so the (int) casts below restore it without loss,
     * e.g. -5 becomes -5L and back to -5.
     */
    public final long nativePencil3;
    /**
     * Target for draw and redrawPen; null means drawing is skipped. It is set to null when found
     * recycled and by onUnload.
     */
    private Bitmap mBitmap;
    /**
     * Selects the overload set; any OS type other than 32, including unexpected values, selects
     * the 64-bit set.
     */
    private boolean mIs64;

    public Pencil3() {
        mIs64 = false;
        mIs64 = Spen.osType() != 32;
        // mIs64 must be decided before Native_init runs, because Native_init reads it to choose
        // native_init_64 or native_init; reversing these two lines would always take the 32-bit
        // path.
        nativePencil3 = Native_init();
    }

    @Override
    protected void finalize() throws Throwable {
        // Frees the native pen when the object is collected, casting the handle the same way as
        // the wrappers do; super.finalize still runs in the finally block if the native call
        // throws.
        try {
            if (mIs64) {
                native_finalize(nativePencil3);
            } else {
                native_finalize((int) nativePencil3);
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * The boolean returned by the wrapper is not used here, so this method raises no SpenError
     * whatever the native result.
     */
    public void construct() {
        Native_construct(nativePencil3);
    }

    /**
     * The Context argument is not passed on; only the handle reaches the native load.
     */
    public void onLoad(Context context) {
        Native_onLoad(nativePencil3);
    }

    /**
     * Returns no hint; together with unlock below, this pen asks for no key.
     */
    public String getPrivateKeyHint() {
        return null;
    }

    /**
     * Accepts any key, null included, without consulting native code.
     */
    public boolean unlock(String key) {
        return true;
    }

    public void onUnload() {
        // Dropping the bitmap first makes later draw and redrawPen calls return early until
        // setBitmap supplies a new one.
        mBitmap = null;
        Native_onUnload(nativePencil3);
    }

    /**
     * Hands the Bundle to native code; the wrapper's boolean result is not used, so no error is
     * raised from here.
     */
    public void setProperty(Bundle bundle) {
        Native_setProperty(nativePencil3, bundle);
    }

    /**
     * Uses the caller's Bundle as the native exchange object; as with setProperty, the native
     * result is dropped.
     */
    public void getProperty(Bundle bundle) {
        Native_getProperty(nativePencil3, bundle);
    }

    /**
     * Same value as the public nativePencil3 field.
     */
    public long getNativeHandle() {
        return nativePencil3;
    }

    public void draw(MotionEvent spenEvent, RectF canvasRect) {
        // With no bitmap there is nothing to draw into, so the event is ignored silently rather
        // than reported.
        if (mBitmap == null) {
            return;
        } else if (mBitmap.isRecycled()) {
            // Clearing the recycled bitmap turns later calls into the plain null check; the caller
            // has to call setBitmap again to resume drawing.
            mBitmap = null;
            return;
        }

        // Every draw rewrites pixel (0,0) of the target bitmap unchanged before native drawing
        // runs. A recycled bitmap has already been returned early above, so this write only
        // touches a live bitmap.
        mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
        // The tool type of pointer index 0 is sent for the whole event, so with a stylus at index
        // 0 and a finger at index 1 only the stylus type reaches native code; a false result is
        // passed to SpenError with its current error code and this pen's toString.
        if (!Native_draw(nativePencil3, spenEvent, canvasRect, spenEvent.getToolType(0))) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * Same guards and error path as draw, but forwards allEvent to native_redraw instead of
     * native_draw.
     */
    public void redrawPen(MotionEvent allEvent, RectF canvasRect) {
        if (mBitmap == null) {
            return;
        } else if (mBitmap.isRecycled()) {
            mBitmap = null;
            return;
        }

        // Same unchanged rewrite of pixel (0,0) that draw performs before its native call.
        mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
        if (!Native_redraw(nativePencil3, allEvent, canvasRect, allEvent.getToolType(0))) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public void setBitmap(Bitmap bitmap) {
        // The field is updated even for null, so getBitmap reflects the last argument; a null
        // bitmap skips the native call, so native code is not told and keeps whatever bitmap it
        // had before.
        mBitmap = bitmap;
        if (mBitmap == null) {
            return;
        }

        // On a false native result the error is raised after mBitmap has already been replaced, so
        // getBitmap then returns the rejected bitmap.
        if (!Native_setBitmap(nativePencil3, mBitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Accepts and ignores the bitmap; no native call is made.
     */
    public void setReferenceBitmap(Bitmap bitmap) { }

    /**
     * Calls the native overloads directly instead of via a Native_ wrapper; the native boolean is
     * not checked, so no SpenError is raised here, and a null bitmap is passed on as is.
     */
    public void setDepthMapBitmap(Bitmap bitmap) {
        if (mIs64) {
            native_setDepthMapBitmap(nativePencil3, bitmap);
        } else {
            native_setDepthMapBitmap((int) nativePencil3, bitmap);
        }
    }

    /**
     * Range checks on size are left to native code; a rejected value comes back as false and goes
     * to SpenError.
     */
    public void setSize(float size) {
        if (!Native_setSize(nativePencil3, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public float getSize() {
        return Native_getSize(nativePencil3);
    }

    /**
     * Bounds come from native code on every call with no Java-side caching, so each call crosses
     * JNI.
     */
    public float getMinSettingValue() {
        return Native_getMinSettingValue(nativePencil3);
    }

    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(nativePencil3);
    }

    public void setColor(int color) {
        if (!Native_setColor(nativePencil3, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * The color int is returned exactly as native code gives it, with no conversion.
     */
    public int getColor() {
        return Native_getColor(nativePencil3);
    }

    public void setCurveEnabled(boolean value) {
        if (!Native_setCurveEnabled(nativePencil3, value)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(nativePencil3);
    }

    /**
     * Eraser mode is native state only; isEraserEnabled reads it back instead of a Java copy.
     */
    public void setEraserEnabled(boolean value) {
        if (!Native_setEraserEnabled(nativePencil3, value)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(nativePencil3);
    }

    /**
     * length is passed in the native screenResolutionW slot and height in screenResolutionH.
     */
    public void setScreenResolution(int length, int height) {
        if (!Native_setScreenResolution(nativePencil3, length, height)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public void setAdvancedSetting(String xmlString) {
        // Null or empty XML is treated as no change: the native setting stays as it was and no
        // error is raised.
        if (xmlString == null || xmlString.isEmpty()) {
            return;
        }

        if (!Native_setAdvancedSetting(nativePencil3, xmlString)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public String getAdvancedSetting() {
        return Native_getAdvancedSetting(nativePencil3);
    }

    /**
     * No settings UI exists for this pen; both show and hide do nothing and the listener is never
     * called.
     */
    public void showAdvancedSetting(Context context, SpenPenInterface.ChangeListener listener, ViewGroup layout) { }

    public void hideAdvancedSetting() { }

    /**
     * Does not check mBitmap, unlike draw; timestamp is passed in the native sequenceNumberArr
     * slot and the resulting rect is returned unchanged.
     */
    public RectF getStrokeRect(PointF[] pointArr, float[] pressureArr, int[] timestamp, float size, boolean isCurve, String advancedSetting) {
        return Native_getStrokeRect(nativePencil3, pointArr, pressureArr, timestamp, size, isCurve, advancedSetting);
    }

    /**
     * attribute is an int code handed to native code; its boolean answer is returned unchanged.
     */
    public boolean getPenAttribute(int attribute) {
        return Native_getPenAttribute(nativePencil3, attribute);
    }


    /*****************************************************
     * Native Function wrappers (32/64bit dispatch)
     *****************************************************/

    private long Native_init() {
        // The two init variants have different names, unlike every other pair, because both take
        // no arguments and Java cannot overload on return type alone.
        if (mIs64) {
            return native_init_64();
        } else {
            return native_init();
        }
    }

    /**
     * Every Native_ wrapper from here on has this shape: the 64-bit overload takes the long handle
     * directly, the 32-bit one gets it narrowed with (int).
     */
    private boolean Native_construct(long nativePen) {
        if (mIs64) {
            return native_construct(nativePen);
        } else {
            // Narrowing is lossless only because on this path the handle came from native_init as
            // an int; a true 64-bit value would lose its upper 32 bits here.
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

    private boolean Native_setProperty(long nativePen, Bundle bundle) {
        if (mIs64) {
            return native_setProperty(nativePen, bundle);
        } else {
            return native_setProperty((int) nativePen, bundle);
        }
    }

    private boolean Native_getProperty(long nativePen, Bundle bundle) {
        if (mIs64) {
            return native_getProperty(nativePen, bundle);
        } else {
            return native_getProperty((int) nativePen, bundle);
        }
    }

    private boolean Native_draw(long nativePen, MotionEvent spenEvent, RectF canvasRect, int toolType) {
        if (mIs64) {
            return native_draw(nativePen, spenEvent, canvasRect, toolType);
        } else {
            return native_draw((int) nativePen, spenEvent, canvasRect, toolType);
        }
    }

    private boolean Native_redraw(long nativePen, MotionEvent allEvent, RectF canvasRect, int toolType) {
        if (mIs64) {
            return native_redraw(nativePen, allEvent, canvasRect, toolType);
        } else {
            return native_redraw((int) nativePen, allEvent, canvasRect, toolType);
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

    private boolean Native_setCurveEnabled(long nativePen, boolean value) {
        if (mIs64) {
            return native_setCurveEnabled(nativePen, value);
        } else {
            return native_setCurveEnabled((int) nativePen, value);
        }
    }

    private boolean Native_isCurveEnabled(long nativePen) {
        if (mIs64) {
            return native_isCurveEnabled(nativePen);
        } else {
            return native_isCurveEnabled((int) nativePen);
        }
    }

    private boolean Native_setEraserEnabled(long nativePen, boolean value) {
        if (mIs64) {
            return native_setEraserEnabled(nativePen, value);
        } else {
            return native_setEraserEnabled((int) nativePen, value);
        }
    }

    private boolean Native_isEraserEnabled(long nativePen) {
        if (mIs64) {
            return native_isEraserEnabled(nativePen);
        } else {
            return native_isEraserEnabled((int) nativePen);
        }
    }

    private boolean Native_setScreenResolution(long nativePen, int length, int height) {
        if (mIs64) {
            return native_setScreenResolution(nativePen, length, height);
        } else {
            return native_setScreenResolution((int) nativePen, length, height);
        }
    }

    private boolean Native_setAdvancedSetting(long nativePen, String xmlString) {
        if (mIs64) {
            return native_setAdvancedSetting(nativePen, xmlString);
        } else {
            return native_setAdvancedSetting((int) nativePen, xmlString);
        }
    }

    private String Native_getAdvancedSetting(long nativePen) {
        if (mIs64) {
            return native_getAdvancedSetting(nativePen);
        } else {
            return native_getAdvancedSetting((int) nativePen);
        }
    }

    private RectF Native_getStrokeRect(long nativePen, PointF[] pointArr, float[] pressureArr, int[] timestamp, float size, boolean isCurve, String advancedSetting) {
        if (mIs64) {
            return native_getStrokeRect(nativePen, pointArr, pressureArr, timestamp, size, isCurve, advancedSetting);
        } else {
            return native_getStrokeRect((int) nativePen, pointArr, pressureArr, timestamp, size, isCurve, advancedSetting);
        }
    }

    private boolean Native_getPenAttribute(long nativePen, int attribute) {
        if (mIs64) {
            return native_getPenAttribute(nativePen, attribute);
        } else {
            return native_getPenAttribute((int) nativePen, attribute);
        }
    }

    /*****************************************************
     * Native Function (32bit)
     *****************************************************/
    private static native int native_init();

    /**
     * Called only from finalize, which bypasses the Native_ wrappers and casts the handle itself.
     */
    private static native void native_finalize(int nativePen);

    private static native boolean native_construct(int nativePen);

    private static native void native_onLoad(int nativePen);

    private static native void native_onUnload(int nativePen);

    private static native boolean native_setProperty(int nativePen, Bundle bundle);

    private static native boolean native_getProperty(int nativePen, Bundle bundle);

    private static native boolean native_draw(int nativePen, MotionEvent spenEvent, RectF canvasRect, int toolType);

    private static native boolean native_start(int nativePen, MotionEvent spenEvent, RectF canvasRect, int toolType);

    private static native boolean native_move(int nativePen, MotionEvent spenEvent, RectF canvasRect, int toolType);

    private static native boolean native_end(int nativePen, MotionEvent spenEvent, RectF canvasRect, int toolType);

    private static native boolean native_redraw(int nativePen, MotionEvent allEvent, RectF canvasRect, int toolType);

    private static native boolean native_setBitmap(int nativePen, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(int nativePen, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(int nativePen, Bitmap bitmap);

    private static native boolean native_setSize(int nativePen, float size);

    private static native float native_getSize(int nativePen);

    private static native float native_getMinSettingValue(int nativePen);

    private static native float native_getMaxSettingValue(int nativePen);

    private static native boolean native_setColor(int nativePen, int color);

    private static native int native_getColor(int nativePen);

    private static native boolean native_setCurveEnabled(int nativePen, boolean isCurveEnabled);

    private static native boolean native_isCurveEnabled(int nativePen);

    private static native boolean native_setEraserEnabled(int nativePen, boolean isEraserEnabled);

    private static native boolean native_isEraserEnabled(int nativePen);

    private static native boolean native_setScreenResolution(int nativePen, int screenResolutionW, int screenResolutionH);

    private static native boolean native_setAdvancedSetting(int nativePen, String xmlString);

    private static native String native_getAdvancedSetting(int nativePen);

    private static native RectF native_getStrokeRect(int nativePen, PointF[] pointArr, float[] pressureArr,
                                                     int[] sequenceNumberArr, float sizeValue, boolean isCurve,
                                                     String advancedSetting);

    private static native boolean native_getPenAttribute(int nativePen, int attributeType);

    private static native ArrayList<Object> native_command(int nativePen, int command, ArrayList<Object> arrayList);

    /*****************************************************
     * Native Function (64bit)
     *****************************************************/
    private static native long native_init_64();

    /**
     * The 64-bit declarations mirror the 32-bit list one for one, apart from native_init_64's
     * name, differing only in taking a long handle.
     */
    private static native void native_finalize(long nativePen);

    private static native boolean native_construct(long nativePen);

    private static native void native_onLoad(long nativePen);

    private static native void native_onUnload(long nativePen);

    private static native boolean native_setProperty(long nativePen, Bundle bundle);

    private static native boolean native_getProperty(long nativePen, Bundle bundle);

    private static native boolean native_draw(long nativePen, MotionEvent spenEvent, RectF canvasRect, int toolType);

    private static native boolean native_start(long nativePen, MotionEvent spenEvent, RectF canvasRect, int toolType);

    private static native boolean native_move(long nativePen, MotionEvent spenEvent, RectF canvasRect, int toolType);

    private static native boolean native_end(long nativePen, MotionEvent spenEvent, RectF canvasRect, int toolType);

    private static native boolean native_redraw(long nativePen, MotionEvent allEvent, RectF canvasRect, int toolType);

    private static native boolean native_setBitmap(long nativePen, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(long nativePen, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(long nativePen, Bitmap bitmap);

    private static native boolean native_setSize(long nativePen, float size);

    private static native float native_getSize(long nativePen);

    private static native float native_getMinSettingValue(long nativePen);

    private static native float native_getMaxSettingValue(long nativePen);

    private static native boolean native_setColor(long nativePen, int color);

    private static native int native_getColor(long nativePen);

    private static native boolean native_setCurveEnabled(long nativePen, boolean isCurveEnabled);

    private static native boolean native_isCurveEnabled(long nativePen);

    private static native boolean native_setEraserEnabled(long nativePen, boolean isEraserEnabled);

    private static native boolean native_isEraserEnabled(long nativePen);

    private static native boolean native_setScreenResolution(long nativePen, int screenResolutionW, int screenResolutionH);

    private static native boolean native_setAdvancedSetting(long nativePen, String xmlString);

    private static native String native_getAdvancedSetting(long nativePen);

    private static native RectF native_getStrokeRect(long nativePen, PointF[] pointArr, float[] pressureArr,
                                                     int[] sequenceNumberArr, float sizeValue, boolean isCurve,
                                                     String advancedSetting);

    private static native boolean native_getPenAttribute(long nativePen, int attributeType);

    private static native ArrayList<Object> native_command(long nativePen, int command, ArrayList<Object> arrayList);
}
