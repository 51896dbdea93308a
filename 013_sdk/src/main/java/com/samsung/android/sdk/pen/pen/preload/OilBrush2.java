/*
 * Wraps a native oil-brush object as a SpenPenInterface pen plugin and forwards nearly every
 * interface call to it through the handle nativeOilBrush2. The constructor decides once whether
 * the handle is 64-bit or 32-bit and creates the native object. Every private Native_ wrapper then
 * uses that flag to pick the matching long or int native overload. Drawing needs a non-null bitmap
 * from setBitmap first. Native calls that return false are turned into unchecked exceptions
 * through SpenError, and finalize releases the native object.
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

public class OilBrush2 implements SpenPenInterface {
    /**
     * Set once in the constructor: any osType other than 32 counts as 64-bit. It decides which
     * native overload every Native_ wrapper and finalize call, so it must match the width of the
     * handle that Native_init produced.
     */
    private boolean mIs64 = false;
    /**
     * Last bitmap given to setBitmap. While it is null, draw and redrawPen do nothing. onUnload
     * clears it, and so does a draw or redraw that finds it recycled.
     */
    private Bitmap mBitmap;

    /**
     * mIs64 must be assigned before Native_init runs, because Native_init reads it to choose
     * between native_init_64 and native_init. Swapped, the flag would still be false and the
     * 32-bit initializer would always run. The final handle can only be assigned here.
     */
    public OilBrush2() {
        mIs64 = Spen.osType() != 32;
        nativeOilBrush2 = Native_init();
    }

    /**
     * Releases the native object with the overload that matches mIs64. super.finalize runs in the
     * finally block, so it still runs if the native call throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (mIs64) {
                native_finalize(nativeOilBrush2);
            } else {
                native_finalize((int) nativeOilBrush2);
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Calls the native construct step. Unlike the setters, it does not look at the boolean that
     * Native_construct returns, so a false result raises no exception.
     */
    public void construct() {
        Native_construct(nativeOilBrush2);
    }

    /**
     * Only the handle reaches the native side; the Context argument is not used.
     */
    @Override public void onLoad(Context context) {
        Native_onLoad(nativeOilBrush2);
    }


    /**
     * Together with unlock, which accepts every key, this means the pen asks for no key: there is
     * no hint and no check.
     */
    @Override public String getPrivateKeyHint() {
        return null;
    }


    /**
     * Returns true for any input, including null, without calling native code.
     */
    @Override public boolean unlock(String privateKey) {
        return true;
    }

    /**
     * Drops the Java bitmap reference before the native unload. After this, draw and redrawPen do
     * nothing until setBitmap supplies a new bitmap.
     */
    @Override public void onUnload() {
        mBitmap = null;
        Native_onUnload(nativeOilBrush2);
    }

    /**
     * Hands the caller's Bundle to the native side. The boolean from Native_setProperty is not
     * checked, so a failure raises nothing.
     */
    @Override public void setProperty(Bundle props) {
        Native_setProperty(nativeOilBrush2, props);
    }

    /**
     * Passes the caller's Bundle to the native side. As with setProperty, the native result is
     * ignored.
     */
    @Override public void getProperty(Bundle props) {
        Native_getProperty(nativeOilBrush2, props);
    }

    /**
     * Returns the same value as the public field. In 32-bit mode it holds the int from
     * native_init, widened to long.
     */
    @Override public long getNativeHandle() {

        return nativeOilBrush2;
    }

    /**
     * There are three cases. With no bitmap nothing happens. With a recycled bitmap the reference
     * is cleared and no drawing is done, now or on later calls, until setBitmap is called again.
     * Otherwise the event and dirty rectangle go to the native draw. A false result throws an
     * unchecked exception carrying SpenError.getError() and this object's toString().
     */
    @Override public void draw(MotionEvent event, RectF dirty) {
        if(mBitmap != null) {
            if(mBitmap.isRecycled()) {
                mBitmap = null;
            } else {
                // This rewrites pixel (0,0) with its own value before the native draw. It runs
                // only after the recycled check, because setPixel throws on a recycled bitmap and
                // on an immutable one.
                mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
                // The tool type passed on is that of pointer index 0 only. A multi-pointer event
                // is classified by its first pointer.
                if(!Native_draw(nativeOilBrush2, event, dirty, event.getToolType(0))) {
                    SpenError.ThrowUncheckedException(SpenError.getError(), toString());
                }
            }
        }
    }

    /**
     * Same guard and error path as draw, but the native redraw call gets allEvents, and the tool
     * type is again taken from pointer index 0.
     */
    @Override public void redrawPen(MotionEvent allEvents, RectF dirty) {
        if(mBitmap != null) {
            if (mBitmap.isRecycled()) {
                mBitmap = null;
            } else {
                // Same pixel rewrite as in draw, done before the native redraw for the same
                // reason.
                mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
                if(!Native_redraw(nativeOilBrush2, allEvents, dirty, allEvents.getToolType(0))) {
                    SpenError.ThrowUncheckedException(SpenError.getError(), toString());
                }
            }
        }
    }

    /**
     * The field is assigned before any check. Passing null clears it and returns without a native
     * call, so the native side is not told. For a non-null bitmap that the native side rejects,
     * the exception is thrown after the assignment, so getBitmap afterwards returns the rejected
     * bitmap.
     */
    @Override public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if(mBitmap == null) return;

        if(!Native_setBitmap(nativeOilBrush2, bitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * May return a recycled bitmap: the field is only cleared when draw or redrawPen next runs, or
     * on onUnload or setBitmap(null).
     */
    @Override public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Empty body: the bitmap is neither stored nor handed to native code.
     */
    @Override public void setReferenceBitmap(Bitmap referenceBitmap) {

    }

    /**
     * Empty body, like setReferenceBitmap: nothing is stored or forwarded.
     */
    @Override public void setDepthMapBitmap(Bitmap referenceBitmap) {

    }

    /**
     * The size goes to the native side as given. Whatever range it rejects is reported by a false
     * return, which becomes an unchecked exception here.
     */
    @Override public void setSize(float size) {
        if(!Native_setSize(nativeOilBrush2, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * Read back from the native object rather than from any Java field, so it reflects what the
     * native side accepted.
     */
    @Override public float getSize() {
        return Native_getSize(nativeOilBrush2);
    }

    /**
     * The bounds come straight from the native side with no Java-side caching or checking.
     * Together with getMaxSettingValue they give the range a caller can offer for the size.
     */
    @Override public float getMinSettingValue() {
        return Native_getMinSettingValue(nativeOilBrush2);
    }

    @Override public float getMaxSettingValue() {
        return Native_getMaxSettingValue(nativeOilBrush2);
    }

    /**
     * The int is passed through unchanged. A false native result throws, as for the other setters.
     */
    @Override public void setColor(int color) {
        if(!Native_setColor(nativeOilBrush2, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * Returns the native side's stored color; no Java copy is kept.
     */
    @Override public int getColor() {
        return Native_getColor(nativeOilBrush2);
    }

    /**
     * Toggles curve handling on the native side and throws if it reports failure.
     */
    @Override public void setCurveEnabled(boolean enabled) {
        if(!Native_setCurveEnabled(nativeOilBrush2, enabled)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * Queries the native flag directly.
     */
    @Override public boolean isCurveEnabled() {
        return Native_isCurveEnabled(nativeOilBrush2);
    }

    /**
     * Same pattern as setCurveEnabled: forward the flag, throw on a false return.
     */
    @Override public void setEraserEnabled(boolean enabled) {
        if(!Native_setEraserEnabled(nativeOilBrush2, enabled)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * Reads the eraser flag from the native object.
     */
    @Override public boolean isEraserEnabled() {
        return Native_isEraserEnabled(nativeOilBrush2);
    }

    /**
     * Width and height are forwarded as a pair without range checks here. A false native result
     * throws.
     */
    @Override public void setScreenResolution(int width, int height) {
        if(!Native_setScreenResolution(nativeOilBrush2, width, height)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * The string is forwarded verbatim; any parsing or validation happens on the native side and
     * is reported only through the boolean result.
     */
    @Override public void setAdvancedSetting(String info) {
        if(!Native_setAdvancedSetting(nativeOilBrush2, info)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * Returns the native string as-is, which may differ from what was last set if the native side
     * normalizes it.
     */
    @Override public String getAdvancedSetting() {
        return Native_getAdvancedSetting(nativeOilBrush2);
    }

    /**
     * No settings UI is shown, nothing is added to mainFrame, and the listener is never called.
     */
    @Override
    public void showAdvancedSetting(Context context, SpenPenInterface.ChangeListener listener, ViewGroup mainFrame) {

    }

    /**
     * Nothing to hide, since showAdvancedSetting adds nothing.
     */
    @Override
    public void hideAdvancedSetting() {

    }

    /**
     * The stroke bounds are computed entirely natively from the given points, pressures, times and
     * settings. The RectF is returned without a null check or copy.
     */
    @Override
    public RectF getStrokeRect(PointF[] pts, float[] presses, int[] times,
                               float strokeWidth, boolean curved, String advancedSetting) {
        return Native_getStrokeRect(nativeOilBrush2, pts, presses, times, strokeWidth, curved, advancedSetting);
    }

    /**
     * The attribute code is passed through, and the native boolean answer is returned directly.
     */
    @Override
    public boolean getPenAttribute(int attributes) {
        return Native_getPenAttribute(nativeOilBrush2, attributes);
    }

    /* native method */
    private long Native_init() {
        if (mIs64)
            return native_init_64();
        else
            return (long) native_init();
    }

    /**
     * Each Native_ wrapper below follows this split. It passes the long handle unchanged on
     * 64-bit, or casts it back to int so Java overload resolution selects the 32-bit native
     * declaration.
     */
    private boolean Native_construct(long nativeOilBrush) {
        if (mIs64)
            return native_construct(nativeOilBrush);
        else
            return native_construct((int)nativeOilBrush);
    }

    private void Native_onLoad(long nativeOilBrush) {
        if (mIs64)
            native_onLoad(nativeOilBrush);
        else
            native_onLoad((int)nativeOilBrush);
    }

    private void Native_onUnload(long nativeOilBrush) {
        if (mIs64)
            native_onUnload(nativeOilBrush);
        else
            native_onUnload((int)nativeOilBrush);
    }

    private boolean Native_setProperty(long nativeOilBrush, Bundle props) {
        if (mIs64)
            return native_setProperty(nativeOilBrush, props);
        else
            return native_setProperty((int)nativeOilBrush, props);
    }

    private boolean Native_getProperty(long nativeOilBrush, Bundle props) {
        if (mIs64)
            return native_getProperty(nativeOilBrush, props);
        else
            return native_getProperty((int)nativeOilBrush, props);
    }

    /**
     * TOOL_TYPE_x is forwarded untouched; only the handle is narrowed on 32-bit.
     */
    private boolean Native_draw(long nativeOilBrush, MotionEvent event, RectF dirty, int TOOL_TYPE_x) {
        if (mIs64)
            return native_draw(nativeOilBrush, event, dirty, TOOL_TYPE_x);
        else
            return native_draw((int)nativeOilBrush, event, dirty, TOOL_TYPE_x);
    }

    /**
     * Same split as Native_draw, for the redraw entry point.
     */
    private boolean Native_redraw(long nativeOilBrush, MotionEvent allEvents, RectF dirty, int TOOL_TYPE_x) {
        if (mIs64)
            return native_redraw(nativeOilBrush, allEvents, dirty, TOOL_TYPE_x);
        else
            return native_redraw((int)nativeOilBrush, allEvents, dirty, TOOL_TYPE_x);
    }

    /**
     * Returns the native acceptance result, which setBitmap turns into an exception when false.
     */
    private boolean Native_setBitmap(long nativeOilBrush, Bitmap bitmap) {
        if (mIs64)
            return native_setBitmap(nativeOilBrush, bitmap);
        else
            return native_setBitmap((int)nativeOilBrush, bitmap);
    }

    private boolean Native_setSize(long nativeOilBrush, float size) {
        if (mIs64)
            return native_setSize(nativeOilBrush, size);
        else
            return native_setSize((int)nativeOilBrush, size);
    }

    private float Native_getSize(long nativeOilBrush) {
        if (mIs64)
            return native_getSize(nativeOilBrush);
        else
            return native_getSize((int)nativeOilBrush);
    }

    private float Native_getMinSettingValue(long nativeOilBrush) {
        if (mIs64)
            return native_getMinSettingValue(nativeOilBrush);
        else
            return native_getMinSettingValue((int)nativeOilBrush);
    }

    private float Native_getMaxSettingValue(long nativeOilBrush) {
        if (mIs64)
            return native_getMaxSettingValue(nativeOilBrush);
        else
            return native_getMaxSettingValue((int)nativeOilBrush);
    }

    private boolean Native_setColor(long nativeOilBrush, int color) {
        if (mIs64)
            return native_setColor(nativeOilBrush, color);
        else
            return native_setColor((int)nativeOilBrush, color);
    }

    private int Native_getColor(long nativeOilBrush) {
        if (mIs64)
            return native_getColor(nativeOilBrush);
        else
            return native_getColor((int)nativeOilBrush);
    }

    private boolean Native_setCurveEnabled(long nativeOilBrush, boolean enabled) {
        if (mIs64)
            return native_setCurveEnabled(nativeOilBrush, enabled);
        else
            return native_setCurveEnabled((int)nativeOilBrush, enabled);
    }

    private boolean Native_isCurveEnabled(long nativeOilBrush) {
        if (mIs64)
            return native_isCurveEnabled(nativeOilBrush);
        else
            return native_isCurveEnabled((int)nativeOilBrush);
    }

    private boolean Native_setEraserEnabled(long nativeOilBrush, boolean enabled) {
        if (mIs64)
            return native_setEraserEnabled(nativeOilBrush, enabled);
        else
            return native_setEraserEnabled((int)nativeOilBrush, enabled);
    }

    private boolean Native_isEraserEnabled(long nativeOilBrush) {
        if (mIs64)
            return native_isEraserEnabled(nativeOilBrush);
        else
            return native_isEraserEnabled((int)nativeOilBrush);
    }

    private boolean Native_setScreenResolution(long nativeOilBrush, int width, int height) {
        if (mIs64)
            return native_setScreenResolution(nativeOilBrush, width, height);
        else
            return native_setScreenResolution((int)nativeOilBrush, width, height);
    }

    private boolean Native_setAdvancedSetting(long nativeOilBrush, String info) {
        if (mIs64)
            return native_setAdvancedSetting(nativeOilBrush, info);
        else
            return native_setAdvancedSetting((int)nativeOilBrush, info);
    }

    private String Native_getAdvancedSetting(long nativeOilBrush) {
        if (mIs64)
            return native_getAdvancedSetting(nativeOilBrush);
        else
            return native_getAdvancedSetting((int)nativeOilBrush);
    }

    /**
     * All seven stroke arguments are forwarded unchanged in both modes; only the handle width
     * differs.
     */
    private RectF Native_getStrokeRect(long nativeOilBrush, PointF[] pts, float[] presses, int[] times, float strokesWidth, boolean curved, String advancedSetting) {
        if (mIs64)
            return native_getStrokeRect(nativeOilBrush, pts, presses, times, strokesWidth, curved, advancedSetting);
        else
            return native_getStrokeRect((int)nativeOilBrush, pts, presses, times, strokesWidth, curved, advancedSetting);
    }

    private boolean Native_getPenAttribute(long nativeOilBrush, int attributes) {
        if (mIs64)
            return native_getPenAttribute(nativeOilBrush, attributes);
        else
            return native_getPenAttribute((int)nativeOilBrush, attributes);
    }


    /**
     * 32-bit declarations, reached when a wrapper passes an int handle. Apart from native_init,
     * each shares its name with a long-handle overload below.
     */
    private static native int native_init();
    private static native void native_finalize(int nativeOilBrush);
    private static native boolean native_construct(int nativeOilBrush);
    private static native void native_onLoad(int nativeOilBrush);
    private static native void native_onUnload(int nativeOilBrush);
    private static native boolean native_setProperty(int nativeOilBrush, Bundle props);
    private static native boolean native_getProperty(int nativeOilBrush, Bundle props);
    private static native boolean native_draw(int nativeOilBrush, MotionEvent event, RectF dirty, int TOOL_TYPE_x);
    private static native boolean native_start(int nativeOilBrush, MotionEvent event, RectF dirty, int TOOL_TYPE_x);
    private static native boolean native_move(int nativeOilBrush, MotionEvent event, RectF dirty, int TOOL_TYPE_x);
    private static native boolean native_end(int nativeOilBrush, MotionEvent event, RectF dirty, int TOOL_TYPE_x);
    private static native boolean native_redraw(int nativeOilBrush, MotionEvent allEvents, RectF dirty, int TOOL_TYPE_x);
    private static native boolean native_setBitmap(int nativeOilBrush, Bitmap bitmap);
    private static native boolean native_setReferenceBitmap(int nativeOilBrush, Bitmap referenceBitmap);
    private static native boolean native_setDepthMapBitmap(int nativeOilBrush, Bitmap referenceBitmap);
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
    private static native boolean native_setScreenResolution(int nativeOilBrush, int width, int height);
    private static native boolean native_setAdvancedSetting(int nativeOilBrush, String info);
    private static native String native_getAdvancedSetting(int nativeOilBrush);
    private static native RectF native_getStrokeRect(int nativeOilBrush, PointF[] pts, float[] presses, int[] times, float strokesWidth, boolean curved, String advancedSetting);
    private static native boolean native_getPenAttribute(int nativeOilBrush, int attributes);
    private static native ArrayList<Object> native_command(int nativeOilBrush, int command, ArrayList<Object> args);

    // for 64bits
    private static native long native_init_64();
    private static native void native_finalize(long nativeOilBrush);
    private static native boolean native_construct(long nativeOilBrush);
    private static native void native_onLoad(long nativeOilBrush);
    private static native void native_onUnload(long nativeOilBrush);
    private static native boolean native_setProperty(long nativeOilBrush, Bundle props);
    private static native boolean native_getProperty(long nativeOilBrush, Bundle props);
    private static native boolean native_draw(long nativeOilBrush, MotionEvent event, RectF dirty, int TOOL_TYPE_x);
    private static native boolean native_start(long nativeOilBrush, MotionEvent event, RectF dirty, int TOOL_TYPE_x);
    private static native boolean native_move(long nativeOilBrush, MotionEvent event, RectF dirty, int TOOL_TYPE_x);
    private static native boolean native_end(long nativeOilBrush, MotionEvent event, RectF dirty, int TOOL_TYPE_x);
    private static native boolean native_redraw(long nativeOilBrush, MotionEvent allEvents, RectF dirty, int TOOL_TYPE_x);
    private static native boolean native_setBitmap(long nativeOilBrush, Bitmap bitmap);
    private static native boolean native_setReferenceBitmap(long nativeOilBrush, Bitmap referenceBitmap);
    private static native boolean native_setDepthMapBitmap(long nativeOilBrush, Bitmap referenceBitmap);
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
    private static native boolean native_setScreenResolution(long nativeOilBrush, int width, int height);
    private static native boolean native_setAdvancedSetting(long nativeOilBrush, String info);
    private static native String native_getAdvancedSetting(long nativeOilBrush);
    private static native RectF native_getStrokeRect(long nativeOilBrush, PointF[] pts, float[] presses, int[] times, float strokesWidth, boolean curved, String advancedSetting);
    private static native boolean native_getPenAttribute(long nativeOilBrush, int attributes);
    private static native ArrayList<Object> native_command(long nativeOilBrush, int command, ArrayList<Object> args);



    /**
     * Assigned once in the constructor and readable from outside. In 32-bit mode it holds a
     * widened int, which must be cast back to int before use with the int-handle declarations.
     */
    public final long nativeOilBrush2;
}
