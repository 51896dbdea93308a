/*
 * Wraps a native pencil object behind the SpenPenInterface plugin contract, keeping only the
 * target bitmap and a native handle on the Java side. The constructor records whether the platform
 * is 64-bit and creates the native object. Most public methods call a private Native_ wrapper,
 * which passes the handle as a long on 64-bit or casts it to int on 32-bit. setBitmap must supply
 * a usable bitmap before draw or redrawPen do any work. Native setters that report failure become
 * unchecked exceptions through SpenError, and finalize releases the native object.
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
 * Key locking, reference and depth-map bitmaps, and the advanced-setting UI are handled here in
 * Java with fixed answers or empty bodies; the other calls reach native code.
 */
public class Pencil2 implements SpenPenInterface{
    /**
     * Drawing target handed to native code by setBitmap. While it is null, draw and redrawPen
     * return at once without touching native code; it is set back to null when found recycled and
     * on onUnload.
     */
    private Bitmap mBitmap = null;
    /**
     * Handle of the native pencil, set once from Native_init. On 32-bit it holds an int widened to
     * long, and every wrapper narrows it back with an int cast before the native call.
     */
    final public long nativePencil2;
    /**
     * Selects which native overload family each wrapper calls; it is fixed in the constructor and
     * never changes afterwards.
     */
    private boolean mIs64 = false;

    public Pencil2() {
        // Must run before Native_init on the next line, because Native_init reads mIs64 to choose
        // native_init_64 or native_init; with the default false a 64-bit process would take the
        // 32-bit path.
        mIs64 = Spen.osType() != 32;
        nativePencil2 = Native_init();
    }

    @Override
    protected void finalize() throws Throwable {
        // Frees the native object through the overload that matches how it was created, so a
        // 32-bit handle goes back as the same int it came from.
        try {
            if (mIs64) {
                native_finalize(nativePencil2);
            } else {
                native_finalize((int) nativePencil2);
            }
        } finally {
            // super.finalize runs in finally, so it still runs when the native release throws.
            super.finalize();
        }
    }

    /**
     * The boolean from Native_construct is dropped, so a failed native construct is not reported
     * to the caller.
     */
    public void construct() { Native_construct(nativePencil2); }

    /**
     * The Context is not forwarded; only the handle reaches native code.
     */
    public void onLoad(Context context) { Native_onLoad(nativePencil2); }

    public String getPrivateKeyHint() { return null; }

    /**
     * Returns true for any key, null included, so no key check takes place.
     */
    public boolean unlock(String key) { return true; }

    /**
     * The Java reference is cleared first, so draw calls made after unload return early and do not
     * reach the unloaded native object.
     */
    public void onUnload() {
        mBitmap = null;
        Native_onUnload(nativePencil2);
    }

    /**
     * The result flag from native code is discarded here and in getProperty, so a failed property
     * transfer is silent; the caller's Bundle is passed through as given.
     */
    public void setProperty(Bundle property) { Native_setProperty(nativePencil2, property); }

    public void getProperty(Bundle property) { Native_getProperty(nativePencil2, property); }

    /**
     * Returns the raw handle; on 32-bit this is the widened int value.
     */
    public long getNativeHandle() { return nativePencil2; }

    /**
     * Renders one input event into the current bitmap. Missing or recycled bitmaps end the call
     * quietly, and a native failure throws through SpenError with this object's string form as
     * context.
     */
    public void draw(MotionEvent event, RectF rect) {
        if (mBitmap == null) {
            return;
        }
        // A recycled bitmap is dropped so later calls stop at the cheaper null check instead of
        // testing recycling again.
        if (mBitmap.isRecycled()) {
            mBitmap = null;
            return;
        }
        // Rewrites pixel (0, 0) unchanged before the native call. The bitmap must therefore be
        // mutable and at least 1x1, or this call throws before native drawing starts.
        mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
        // Only the tool type of pointer index 0 is sent, so for multi-pointer events the first
        // pointer decides the tool. getToolType(0) needs at least one pointer in the event.
        if (Native_draw(nativePencil2, event, rect, event.getToolType(0)) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    /**
     * Same guards and pixel rewrite as draw, but calls the native redraw entry point. It throws
     * the same unchecked error when native code returns false.
     */
    public void redrawPen(MotionEvent event, RectF rect) {
        if (mBitmap == null) {
            return;
        }
        if (mBitmap.isRecycled()) {
            mBitmap = null;
            return;
        }
        // As in draw, this needs a mutable bitmap of at least 1x1; otherwise it throws before
        // native code runs.
        mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
        if (Native_redraw(nativePencil2, event, rect, event.getToolType(0)) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    /**
     * Stores the bitmap before calling native code. If the native call fails, mBitmap still holds
     * the new bitmap when the exception is thrown. A null argument only clears the Java field and
     * makes no native call.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (mBitmap == null) {
            return;
        }
        if (Native_setBitmap(nativePencil2, mBitmap) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    /**
     * Returns the stored reference, which may be null after onUnload, after a recycled bitmap was
     * seen, or before any setBitmap.
     */
    public Bitmap getBitmap() { return mBitmap; }

    /**
     * Ignores the argument: nothing is stored and no native call is made; setDepthMapBitmap below
     * behaves the same.
     */
    public void setReferenceBitmap(Bitmap bitmap) {}

    public void setDepthMapBitmap(Bitmap bitmap) {}

    /**
     * Passes the size unchanged to native code, which decides whether to accept it. A false result
     * becomes an unchecked exception.
     */
    public void setSize(float size) {
        if (Native_setSize(nativePencil2, size) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    /**
     * getSize, getMinSettingValue and getMaxSettingValue return the native float as is, with no
     * clamping or caching in Java.
     */
    public float getSize() { return Native_getSize(nativePencil2); }

    public float getMinSettingValue() { return Native_getMinSettingValue(nativePencil2); }

    public float getMaxSettingValue() { return Native_getMaxSettingValue(nativePencil2); }

    /**
     * The packed int color goes to native code unchanged; rejection raises an unchecked exception.
     */
    public void setColor(int color) {
        if (Native_setColor(nativePencil2, color) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    /**
     * Reads the color back from native code rather than from a Java copy, so it reflects whatever
     * the native object holds.
     */
    public int getColor() { return Native_getColor(nativePencil2); }

    /**
     * Curve smoothing and eraser mode below follow the same pattern: a native setter whose false
     * result throws, and a getter that asks native code directly.
     */
    public void setCurveEnabled(boolean enable) {
        if (Native_setCurveEnabled(nativePencil2, enable) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    public boolean isCurveEnabled() { return Native_isCurveEnabled(nativePencil2); }

    public void setEraserEnabled(boolean enable) {
        if (Native_setEraserEnabled(nativePencil2, enable) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    public boolean isEraserEnabled() { return Native_isEraserEnabled(nativePencil2); }

    /**
     * Width and height are forwarded without a range check here; native code decides what it
     * accepts.
     */
    public void setScreenResolution(int width, int height) {
        if (Native_setScreenResolution(nativePencil2, width, height) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    /**
     * A null or empty string returns before any native call, so such input leaves the current
     * native advanced setting unchanged and never throws.
     */
    public void setAdvancedSetting(String advancedSettingInfo) {
        if (advancedSettingInfo == null || advancedSettingInfo.isEmpty() == true) {
            return;
        }
        if (Native_setAdvancedSetting(nativePencil2, advancedSettingInfo) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    /**
     * Returns whatever string native code produces, with no null check here.
     */
    public String getAdvancedSetting() { return Native_getAdvancedSetting(nativePencil2); }

    /**
     * Draws no settings UI and never calls the listener; hideAdvancedSetting is empty to match.
     */
    public void showAdvancedSetting(Context context, ChangeListener changeListener,
                                    ViewGroup parent) {}

    public void hideAdvancedSetting() {}

    /**
     * Computes a stroke's bounds from the given parallel arrays and settings rather than from this
     * pen's stored size or curve flag. The arrays go to native code without length checks.
     */
    public RectF getStrokeRect(PointF[] pointArrayList, float[] pressureArrayList,
                               int[] timeArrayList, float size, boolean isCurvable,
                               String advancedSetting) {
        return Native_getStrokeRect(nativePencil2, pointArrayList, pressureArrayList, timeArrayList,
                                    size, isCurvable, advancedSetting);
    }

    /**
     * Answers an attribute query entirely in native code; the meaning of each attribute id is
     * defined there.
     */
    public boolean getPenAttribute(int attribute) {
        return Native_getPenAttribute(nativePencil2, attribute);
    }

    /**
     * Creates the native object. The 32-bit path returns an int that widens to long, for example
     * 4096 becomes 4096L, which narrows back to 4096 in later calls.
     */
    private long Native_init() {
        long result = 0;
        if (mIs64) {
            result = native_init_64();
        } else {
            result = native_init();
        }
        return result;
    }

    /**
     * Each Native_ wrapper below repeats one pattern: call the long overload when mIs64 is true,
     * otherwise narrow the handle to int and call the int overload. The default result value is
     * always overwritten by one of the two branches.
     */
    private boolean Native_construct(long nativePen) {
        boolean result = false;
        if (mIs64) {
            result = native_construct(nativePen);
        } else {
            // Narrowing keeps only the low 32 bits. This is lossless only because a 32-bit handle
            // came from an int in the first place.
            result = native_construct((int) nativePen);
        }
        return result;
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
        boolean result = false;
        if (mIs64) {
            result = native_setProperty(nativePen, property);
        } else {
            result = native_setProperty((int) nativePen, property);
        }
        return result;
    }

    private boolean Native_getProperty(long nativePen, Bundle property) {
        boolean result = false;
        if (mIs64) {
            result = native_getProperty(nativePen, property);
        } else {
            result = native_getProperty((int) nativePen, property);
        }
        return result;
    }

    /**
     * Forwards the event, the rect and the tool type unchanged. The boolean is the success flag
     * that draw turns into an exception.
     */
    private boolean Native_draw(long nativePen, MotionEvent event, RectF rect, int toolType) {
        boolean result = false;
        if (mIs64) {
            result = native_draw(nativePen, event, rect, toolType);
        } else {
            result = native_draw((int) nativePen, event, rect, toolType);
        }
        return result;
    }

    /**
     * Same dispatch as Native_draw, aimed at native_redraw; redrawPen checks the result the same
     * way.
     */
    private boolean Native_redraw(long nativePen, MotionEvent event, RectF rect, int toolType) {
        boolean result = false;
        if (mIs64) {
            result = native_redraw(nativePen, event, rect, toolType);
        } else {
            result = native_redraw((int) nativePen, event, rect, toolType);
        }
        return result;
    }

    /**
     * Reached only with a non-null bitmap, because setBitmap returns early on null.
     */
    private boolean Native_setBitmap(long nativePen, Bitmap bitmap) {
        boolean result = false;
        if (mIs64) {
            result = native_setBitmap(nativePen, bitmap);
        } else {
            result = native_setBitmap((int) nativePen, bitmap);
        }
        return result;
    }

    /**
     * The result goes back to setSize, which throws on false.
     */
    private boolean Native_setSize(long nativePen, float size) {
        boolean result = false;
        if (mIs64) {
            result = native_setSize(nativePen, size);
        } else {
            result = native_setSize((int) nativePen, size);
        }
        return result;
    }

    /**
     * A float getter. The 0 initial value is never returned, since one branch always assigns it.
     */
    private float Native_getSize(long nativePen) {
        float result = 0;
        if (mIs64) {
            result = native_getSize(nativePen);
        } else {
            result = native_getSize((int) nativePen);
        }
        return result;
    }

    private float Native_getMinSettingValue(long nativePen) {
        float result = 0;
        if (mIs64) {
            result = native_getMinSettingValue(nativePen);
        } else {
            result = native_getMinSettingValue((int) nativePen);
        }
        return result;
    }

    private float Native_getMaxSettingValue(long nativePen) {
        float result = 0;
        if (mIs64) {
            result = native_getMaxSettingValue(nativePen);
        } else {
            result = native_getMaxSettingValue((int) nativePen);
        }
        return result;
    }

    /**
     * The color int passes through both paths unchanged; only the handle width differs.
     */
    private boolean Native_setColor(long nativePen, int color) {
        boolean result = false;
        if (mIs64) {
            result = native_setColor(nativePen, color);
        } else {
            result = native_setColor((int) nativePen, color);
        }
        return result;
    }

    private int Native_getColor(long nativePen) {
        int result = 0;
        if (mIs64) {
            result = native_getColor(nativePen);
        } else {
            result = native_getColor((int) nativePen);
        }
        return result;
    }

    private boolean Native_setCurveEnabled(long nativePen, boolean enable) {
        boolean result = false;
        if (mIs64) {
            result = native_setCurveEnabled(nativePen, enable);
        } else {
            result = native_setCurveEnabled((int) nativePen, enable);
        }
        return result;
    }

    private boolean Native_isCurveEnabled(long nativePen) {
        boolean result = false;
        if (mIs64) {
            result = native_isCurveEnabled(nativePen);
        } else {
            result = native_isCurveEnabled((int) nativePen);
        }
        return result;
    }

    private boolean Native_setEraserEnabled(long nativePen, boolean enable) {
        boolean result = false;
        if (mIs64) {
            result = native_setEraserEnabled(nativePen, enable);
        } else {
            result = native_setEraserEnabled((int) nativePen, enable);
        }
        return result;
    }

    private boolean Native_isEraserEnabled(long nativePen) {
        boolean result = false;
        if (mIs64) {
            result = native_isEraserEnabled(nativePen);
        } else {
            result = native_isEraserEnabled((int) nativePen);
        }
        return result;
    }

    /**
     * Width and height are passed to both overloads exactly as given.
     */
    private boolean Native_setScreenResolution(long nativePen, int width, int height) {
        boolean result = false;
        if (mIs64) {
            result = native_setScreenResolution(nativePen, width, height);
        } else {
            result = native_setScreenResolution((int) nativePen, width, height);
        }
        return result;
    }

    /**
     * Only reached with a non-empty string, because setAdvancedSetting filters out null and empty
     * input first.
     */
    private boolean Native_setAdvancedSetting(long nativePen, String info) {
        boolean result = false;
        if (mIs64) {
            result = native_setAdvancedSetting(nativePen, info);
        } else {
            result = native_setAdvancedSetting((int) nativePen, info);
        }
        return result;
    }

    /**
     * May return null if native code returns null; the null initial value itself is always
     * replaced.
     */
    private String Native_getAdvancedSetting(long nativePen) {
        String result = null;
        if (mIs64) {
            result = native_getAdvancedSetting(nativePen);
        } else {
            result = native_getAdvancedSetting((int) nativePen);
        }
        return result;
    }

    /**
     * The mSize parameter is the caller's stroke size, not a field of this class.
     */
    private RectF Native_getStrokeRect(long nativePen, PointF[] pointArrayList,
                                       float[] pressureArrayList, int[] timeArrayList, float mSize,
                                       boolean isCurvable, String advancedSetting) {
        RectF result = null;
        if (mIs64) {
            result = native_getStrokeRect(nativePen, pointArrayList, pressureArrayList,
                                          timeArrayList, mSize, isCurvable, advancedSetting);
        } else {
            result = native_getStrokeRect((int) nativePen, pointArrayList, pressureArrayList,
                                          timeArrayList, mSize, isCurvable, advancedSetting);
        }
        return result;
    }

    /**
     * Returns the native answer for one attribute id as a plain boolean.
     */
    private boolean Native_getPenAttribute(long nativePen, int penAttribute) {
        boolean result = false;
        if (mIs64) {
            result = native_getPenAttribute(nativePen, penAttribute);
        } else {
            result = native_getPenAttribute((int) nativePen, penAttribute);
        }
        return result;
    }

    /**
     * The int-handle overloads serve 32-bit processes; each has a long-handle twin further down
     * with the same arguments.
     */
    private static native int native_init();

    private static native void native_finalize(int nativePencil2);

    private static native boolean native_construct(int nativePencil2);

    private static native void native_onLoad(int nativePencil2);

    private static native void native_onUnload(int nativePencil2);

    private static native boolean native_setProperty(int nativePencil2, Bundle property);

    private static native boolean native_getProperty(int nativePencil2, Bundle property);

    private static native boolean native_draw(int nativePencil2, MotionEvent event, RectF rect,
                                              int toolType);

    private static native boolean native_start(int nativePencil2, MotionEvent event, RectF rect,
                                               int toolType);

    private static native boolean native_move(int nativePencil2, MotionEvent event, RectF rect,
                                              int toolType);

    private static native boolean native_end(int nativePencil2, MotionEvent event, RectF rect,
                                             int toolType);

    private static native boolean native_redraw(int nativePencil2, MotionEvent event, RectF rect,
                                                int toolType);

    private static native boolean native_setBitmap(int nativePencil2, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(int nativePencil2, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(int nativePencil2, Bitmap bitmap);

    private static native boolean native_setSize(int nativePencil2, float size);

    private static native float native_getSize(int nativePencil2);

    private static native float native_getMinSettingValue(int nativePencil2);

    private static native float native_getMaxSettingValue(int nativePencil2);

    private static native boolean native_setColor(int nativePencil2, int color);

    private static native int native_getColor(int nativePencil2);

    private static native boolean native_setCurveEnabled(int nativePencil2, boolean enable);

    private static native boolean native_isCurveEnabled(int nativePencil2);

    private static native boolean native_setEraserEnabled(int nativePencil2, boolean enable);

    private static native boolean native_isEraserEnabled(int nativePencil2);

    private static native boolean native_setScreenResolution(int nativePencil2, int width,
                                                             int height);

    private static native boolean native_setAdvancedSetting(int nativePencil2, String info);

    private static native String native_getAdvancedSetting(int nativePencil2);

    private static native RectF native_getStrokeRect(int nativePencil2,
                                                     PointF[] pointArrayList,
                                                     float[] pressureArrayList,
                                                     int[] timeArrayList, float strokeSize,
                                                     boolean isCurvable, String advancedSetting);

    private static native boolean native_getPenAttribute(int nativePencil2, int penAttribute);

    private static native ArrayList<Object> native_command(int nativePencil2, int cmdID,
                                                           ArrayList<Object> cmdParams);

    /**
     * The long-handle overloads serve 64-bit processes, and native_init_64 returns the handle that
     * all of them take.
     */
    private static native long native_init_64();

    private static native void native_finalize(long nativePencil2);

    private static native boolean native_construct(long nativePencil2);

    private static native void native_onLoad(long nativePencil2);

    private static native void native_onUnload(long nativePencil2);

    private static native boolean native_setProperty(long nativePencil2, Bundle property);

    private static native boolean native_getProperty(long nativePencil2, Bundle property);

    private static native boolean native_draw(long nativePencil2, MotionEvent event, RectF rect,
                                              int toolType);

    private static native boolean native_start(long nativePencil2, MotionEvent event, RectF rect,
                                               int toolType);

    private static native boolean native_move(long nativePencil2, MotionEvent event, RectF rect,
                                              int toolType);

    private static native boolean native_end(long nativePencil2, MotionEvent event, RectF rect,
                                             int toolType);

    private static native boolean native_redraw(long nativePencil2, MotionEvent event, RectF rect,
                                                int toolType);

    private static native boolean native_setBitmap(long nativePencil2, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(long nativePencil2, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(long nativePencil2, Bitmap bitmap);

    private static native boolean native_setSize(long nativePencil2, float size);

    private static native float native_getSize(long nativePencil2);

    private static native float native_getMinSettingValue(long nativePencil2);

    private static native float native_getMaxSettingValue(long nativePencil2);

    private static native boolean native_setColor(long nativePencil2, int color);

    private static native int native_getColor(long nativePencil2);

    private static native boolean native_setCurveEnabled(long nativePencil2, boolean enable);

    private static native boolean native_isCurveEnabled(long nativePencil2);

    private static native boolean native_setEraserEnabled(long nativePencil2, boolean enable);

    private static native boolean native_isEraserEnabled(long nativePencil2);

    private static native boolean native_setScreenResolution(long nativePencil2, int width,
                                                             int height);

    private static native boolean native_setAdvancedSetting(long nativePencil2, String info);

    private static native String native_getAdvancedSetting(long nativePencil2);

    private static native RectF native_getStrokeRect(long nativePencil2,
                                                     PointF[] pointArrayList,
                                                     float[] pressureArrayList,
                                                     int[] timeArrayList, float strokeSize,
                                                     boolean isCurvable, String advancedSetting);

    private static native boolean native_getPenAttribute(long nativePencil2, int penAttribute);

    private static native ArrayList<Object> native_command(long nativePencil2, int cmdID,
                                                           ArrayList<Object> cmdParams);
}
