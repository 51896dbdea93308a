/*
 * Wraps a native brush engine behind the pen plugin interface: each public method forwards to a
 * native object identified by a handle that is created in the constructor and released in
 * finalize. Every call goes through a private Native_ helper that picks the long overload of a
 * static native method unless the platform is 32-bit, where it uses the int overload with the
 * handle narrowed. Setters other than setProperty turn a false native result into an unchecked
 * exception through SpenError, while getters return native values without any check. Drawing
 * reaches native code only after setBitmap has supplied a non-null, unrecycled bitmap, and
 * onUnload clears that bitmap again.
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
 * Holds one native brush instance for its whole lifetime. The Java side keeps only the target
 * bitmap and the word-size flag; size, color, curve and eraser settings are read back from native
 * code each time rather than cached here.
 */
public class ChineseBrushBig implements SpenPenInterface {
    /**
     * Target bitmap for draw and redrawPen, where null means drawing is skipped. It is set by
     * setBitmap, cleared by onUnload, and dropped when draw or redrawPen finds it recycled.
     */
    private Bitmap mBitmap;
    /**
     * On 32-bit platforms this holds an int widened to long, so the later (int) casts give back
     * the same value; getNativeHandle returns it unchanged.
     */
    public final long nativeChineseBrushBig;
    /**
     * Every Native_ helper reads this flag to choose between the long and int native overloads.
     */
    private boolean mIs64 = false;

    public ChineseBrushBig() {
        // Any value other than 32 selects the 64-bit path, including values the code does not
        // expect.
        if (32 != Spen.osType()) {
            this.mIs64 = true;
        }
        // mIs64 must already be set here, because Native_init reads it to choose native_init_64 or
        // native_init; the final handle is assigned exactly once.
        this.nativeChineseBrushBig = Native_init();
    }

    /**
     * Releases the native object when the Java object is collected, calling native_finalize
     * directly with the same width choice the helpers make. The finally block runs super.finalize
     * even if native code throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (mIs64) {
                native_finalize(this.nativeChineseBrushBig);
            } else {
                native_finalize((int) this.nativeChineseBrushBig);
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * The boolean from Native_construct is discarded, so a failed native construction raises
     * nothing here.
     */
    public void construct() {
        Native_construct(this.nativeChineseBrushBig);
    }

    /**
     * The Context is not passed on; only the handle reaches native_onLoad.
     */
    public void onLoad(Context context) {
        Native_onLoad(this.nativeChineseBrushBig);
    }

    public String getPrivateKeyHint() {
        return null;
    }

    /**
     * Accepts any key, null included, and reports success without calling native code.
     */
    public boolean unlock(String key) {
        return true;
    }

    /**
     * The bitmap reference is dropped before the native unload, so a later draw returns early at
     * its null check instead of reaching native code.
     */
    public void onUnload() {
        this.mBitmap = null;
        Native_onUnload(this.nativeChineseBrushBig);
    }

    /**
     * Native code reads the Bundle. The success flag from Native_setProperty is ignored, so unlike
     * the other setters this one never throws.
     */
    public void setProperty(Bundle property) {
        Native_setProperty(this.nativeChineseBrushBig, property);
    }

    /**
     * Native code fills the caller's Bundle; the result flag is ignored here as well.
     */
    public void getProperty(Bundle property) {
        Native_getProperty(this.nativeChineseBrushBig, property);
    }

    /**
     * On 32-bit platforms this is the int handle widened to long.
     */
    public long getNativeHandle() {
        return this.nativeChineseBrushBig;
    }

    /**
     * With no bitmap set the call returns without drawing and without signalling anything. The
     * tool type passed on is read from pointer index 0 of the event.
     */
    public void draw(MotionEvent event, RectF dirtyRect) {
        if (this.mBitmap != null) {
            if (this.mBitmap.isRecycled()) {
                // A recycled bitmap is forgotten and this event is skipped; every later call also
                // returns early until setBitmap supplies a new bitmap.
                this.mBitmap = null;
                return;
            }
            // This rewrites pixel (0, 0) of the target with its own value before every native draw.
            // Android's setPixel throws IllegalStateException on an immutable bitmap, so such a
            // bitmap fails here, before the native call.
            this.mBitmap.setPixel(0, 0, this.mBitmap.getPixel(0, 0));
            if (!Native_draw(this.nativeChineseBrushBig, event, dirtyRect, event.getToolType(0))) {
                // A false result becomes an unchecked exception built from the current SpenError
                // code and this object's toString text.
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    /**
     * Same bitmap checks and error handling as draw, but the event goes to native_redraw.
     */
    public void redrawPen(MotionEvent event, RectF dirtyRect) {
        if (this.mBitmap != null) {
            if (this.mBitmap.isRecycled()) {
                this.mBitmap = null;
                return;
            }
            // Rewrites pixel (0, 0) with its own value, just as draw does.
            this.mBitmap.setPixel(0, 0, this.mBitmap.getPixel(0, 0));
            if (!Native_redraw(this.nativeChineseBrushBig, event, dirtyRect, event.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    /**
     * The field is updated before native code sees the bitmap, so if Native_setBitmap fails the
     * new bitmap stays stored and draw will still pass its checks after the exception. A null
     * bitmap is stored with no native call, which makes draw and redrawPen do nothing.
     */
    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
        if (this.mBitmap != null && !Native_setBitmap(this.nativeChineseBrushBig, this.mBitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * May return null after onUnload, after setBitmap(null), or after draw or redrawPen found the
     * bitmap recycled.
     */
    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    public void setReferenceBitmap(Bitmap bitmap) {
    }

    public void setDepthMapBitmap(Bitmap bitmap) {
    }

    /**
     * There is no range check on the Java side; any false result from native code throws.
     */
    public void setSize(float size) {
        if (!Native_setSize(this.nativeChineseBrushBig, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public float getSize() {
        return Native_getSize(this.nativeChineseBrushBig);
    }

    /**
     * Both limits come straight from native code on each call; nothing is cached.
     */
    public float getMinSettingValue() {
        return Native_getMinSettingValue(this.nativeChineseBrushBig);
    }

    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(this.nativeChineseBrushBig);
    }

    /**
     * The color int passes to native code as given; a false result throws.
     */
    public void setColor(int color) {
        if (!Native_setColor(this.nativeChineseBrushBig, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public int getColor() {
        return Native_getColor(this.nativeChineseBrushBig);
    }

    /**
     * Throws when native code returns false; isCurveEnabled reads the flag back from native code.
     */
    public void setCurveEnabled(boolean curve) {
        if (!Native_setCurveEnabled(this.nativeChineseBrushBig, curve)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(this.nativeChineseBrushBig);
    }

    /**
     * Throws when native code returns false; isEraserEnabled reads the flag back from native code.
     */
    public void setEraserEnabled(boolean enable) {
        if (!Native_setEraserEnabled(this.nativeChineseBrushBig, enable)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(this.nativeChineseBrushBig);
    }

    /**
     * Width and height pass through unchanged, with no Java-side check for zero or negative
     * values.
     */
    public void setScreenResolution(int width, int height) {
        if (!Native_setScreenResolution(this.nativeChineseBrushBig, width, height)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * The string passes to native code as is, null included; getAdvancedSetting returns whatever
     * string native code currently holds.
     */
    public void setAdvancedSetting(String set) {
        if (!Native_setAdvancedSetting(this.nativeChineseBrushBig, set)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public String getAdvancedSetting() {
        return Native_getAdvancedSetting(this.nativeChineseBrushBig);
    }

    public void showAdvancedSetting(Context context, ChangeListener changeListener, ViewGroup viewGroup) {
    }

    public void hideAdvancedSetting() {
    }

    /**
     * Size, curve flag and setting are passed explicitly rather than read from the current
     * settings on the Java side, and the native result is returned without an error check.
     */
    public RectF getStrokeRect(PointF[] pointArr, float[] pressureArr, int[] timestampArr, float size, boolean isCurve,
            String advancedSetting) {
        return Native_getStrokeRect(this.nativeChineseBrushBig, pointArr, pressureArr, timestampArr, size, isCurve,
                advancedSetting);
    }

    /**
     * Returns the native answer for the given attribute type without an error check.
     */
    public boolean getPenAttribute(int type) {
        return Native_getPenAttribute(this.nativeChineseBrushBig, type);
    }

    /**
     * native_init returns an int on 32-bit platforms, and the cast widens it with sign extension,
     * so a handle of -5 becomes -5L and casting back later yields -5 again.
     */
    private long Native_init() {
        if (this.mIs64) {
            return ChineseBrushBig.native_init_64();
        }
        return (long) ChineseBrushBig.native_init();
    }

    /**
     * Every Native_ helper follows this shape: the long overload on 64-bit platforms, otherwise
     * the (int) cast, which keeps only the low 32 bits of the handle. That loses nothing only
     * because a 32-bit handle was an int to begin with.
     */
    private boolean Native_construct(long nativeClass) {
        if (this.mIs64) {
            return ChineseBrushBig.native_construct(nativeClass);
        }
        return ChineseBrushBig.native_construct((int) nativeClass);
    }

    private void Native_onLoad(long nativeClass) {
        if (this.mIs64) {
            ChineseBrushBig.native_onLoad(nativeClass);
        } else {
            ChineseBrushBig.native_onLoad((int) nativeClass);
        }
    }

    private void Native_onUnload(long nativeClass) {
        if (this.mIs64) {
            ChineseBrushBig.native_onUnload(nativeClass);
        } else {
            ChineseBrushBig.native_onUnload((int) nativeClass);
        }
    }

    private boolean Native_setProperty(long nativeClass, Bundle bundle) {
        if (this.mIs64) {
            return ChineseBrushBig.native_setProperty(nativeClass, bundle);
        }
        return ChineseBrushBig.native_setProperty((int) nativeClass, bundle);
    }

    private boolean Native_getProperty(long nativeClass, Bundle bundle) {
        if (this.mIs64) {
            return ChineseBrushBig.native_getProperty(nativeClass, bundle);
        }
        return ChineseBrushBig.native_getProperty((int) nativeClass, bundle);
    }

    /**
     * Used by draw, which throws when this returns false.
     */
    private boolean Native_draw(long nativeClass, MotionEvent motionEvent, RectF rectf, int toolType) {
        if (this.mIs64) {
            return ChineseBrushBig.native_draw(nativeClass, motionEvent, rectf, toolType);
        }
        return ChineseBrushBig.native_draw((int) nativeClass, motionEvent, rectf, toolType);
    }

    /**
     * Counterpart of Native_draw used by redrawPen, with the same arguments.
     */
    private boolean Native_redraw(long nativeClass, MotionEvent motionEvent, RectF rectf, int toolType) {
        if (this.mIs64) {
            return ChineseBrushBig.native_redraw(nativeClass, motionEvent, rectf, toolType);
        }
        return ChineseBrushBig.native_redraw((int) nativeClass, motionEvent, rectf, toolType);
    }

    /**
     * Called by setBitmap after the field has already been updated.
     */
    private boolean Native_setBitmap(long nativeClass, Bitmap bitmap) {
        if (this.mIs64) {
            return ChineseBrushBig.native_setBitmap(nativeClass, bitmap);
        }
        return ChineseBrushBig.native_setBitmap((int) nativeClass, bitmap);
    }

    private boolean Native_setSize(long nativeClass, float size) {
        if (this.mIs64) {
            return ChineseBrushBig.native_setSize(nativeClass, size);
        }
        return ChineseBrushBig.native_setSize((int) nativeClass, size);
    }

    private float Native_getSize(long nativeClass) {
        if (this.mIs64) {
            return ChineseBrushBig.native_getSize(nativeClass);
        }
        return ChineseBrushBig.native_getSize((int) nativeClass);
    }

    private float Native_getMinSettingValue(long nativeClass) {
        if (this.mIs64) {
            return ChineseBrushBig.native_getMinSettingValue(nativeClass);
        }
        return ChineseBrushBig.native_getMinSettingValue((int) nativeClass);
    }

    private float Native_getMaxSettingValue(long nativeClass) {
        if (this.mIs64) {
            return ChineseBrushBig.native_getMaxSettingValue(nativeClass);
        }
        return ChineseBrushBig.native_getMaxSettingValue((int) nativeClass);
    }

    private boolean Native_setColor(long nativeClass, int color) {
        if (this.mIs64) {
            return ChineseBrushBig.native_setColor(nativeClass, color);
        }
        return ChineseBrushBig.native_setColor((int) nativeClass, color);
    }

    private int Native_getColor(long nativeClass) {
        if (this.mIs64) {
            return ChineseBrushBig.native_getColor(nativeClass);
        }
        return ChineseBrushBig.native_getColor((int) nativeClass);
    }

    private boolean Native_setCurveEnabled(long nativeClass, boolean enable) {
        if (this.mIs64) {
            return ChineseBrushBig.native_setCurveEnabled(nativeClass, enable);
        }
        return ChineseBrushBig.native_setCurveEnabled((int) nativeClass, enable);
    }

    private boolean Native_isCurveEnabled(long nativeClass) {
        if (this.mIs64) {
            return ChineseBrushBig.native_isCurveEnabled(nativeClass);
        }
        return ChineseBrushBig.native_isCurveEnabled((int) nativeClass);
    }

    private boolean Native_setEraserEnabled(long nativeClass, boolean enable) {
        if (this.mIs64) {
            return ChineseBrushBig.native_setEraserEnabled(nativeClass, enable);
        }
        return ChineseBrushBig.native_setEraserEnabled((int) nativeClass, enable);
    }

    private boolean Native_isEraserEnabled(long nativeClass) {
        if (this.mIs64) {
            return ChineseBrushBig.native_isEraserEnabled(nativeClass);
        }
        return ChineseBrushBig.native_isEraserEnabled((int) nativeClass);
    }

    private boolean Native_setScreenResolution(long nativeClass, int width, int height) {
        if (this.mIs64) {
            return ChineseBrushBig.native_setScreenResolution(nativeClass, width, height);
        }
        return ChineseBrushBig.native_setScreenResolution((int) nativeClass, width, height);
    }

    private boolean Native_setAdvancedSetting(long nativeClass, String setting) {
        if (this.mIs64) {
            return ChineseBrushBig.native_setAdvancedSetting(nativeClass, setting);
        }
        return ChineseBrushBig.native_setAdvancedSetting((int) nativeClass, setting);
    }

    private String Native_getAdvancedSetting(long nativeClass) {
        if (this.mIs64) {
            return ChineseBrushBig.native_getAdvancedSetting(nativeClass);
        }
        return ChineseBrushBig.native_getAdvancedSetting((int) nativeClass);
    }

    /**
     * Only the handle's width differs between the two branches; the arrays are passed to native
     * code as the same references the caller gave.
     */
    private RectF Native_getStrokeRect(long nativeClass, PointF[] pointArr, float[] pressureArr, int[] timestampArr,
            float size, boolean isCurve, String setting) {
        if (this.mIs64) {
            return ChineseBrushBig.native_getStrokeRect(nativeClass, pointArr, pressureArr, timestampArr, size,
                    isCurve, setting);
        }
        return ChineseBrushBig.native_getStrokeRect((int) nativeClass, pointArr, pressureArr, timestampArr, size,
                isCurve, setting);
    }

    /**
     * Used by getPenAttribute, which returns this result directly.
     */
    private boolean Native_getPenAttribute(long nativeClass, int type) {
        if (this.mIs64) {
            return ChineseBrushBig.native_getPenAttribute(nativeClass, type);
        }
        return ChineseBrushBig.native_getPenAttribute((int) nativeClass, type);
    }

    /**
     * Each native method comes as an int and a long overload that take the handle first; the
     * Native_ helpers above choose between them by mIs64.
     */
    private static native boolean native_construct(int nativeChineseBrushBig);

    private static native boolean native_construct(long nativeChineseBrushBig);

    private static native ArrayList<Object> native_command(int nativeChineseBrushBig, int command, ArrayList<Object> arrayList);

    private static native ArrayList<Object> native_command(long nativeChineseBrushBig, int command, ArrayList<Object> arrayList);

    private static native boolean native_draw(int nativeChineseBrushBig, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_draw(long nativeChineseBrushBig, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_end(int nativeChineseBrushBig, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_end(long nativeChineseBrushBig, MotionEvent motionEvent, RectF rectF, int toolType);

    /**
     * Called only from finalize, which makes the width choice itself instead of going through a
     * Native_ helper.
     */
    private static native void native_finalize(int nativeChineseBrushBig);

    private static native void native_finalize(long nativeChineseBrushBig);

    private static native String native_getAdvancedSetting(int nativeChineseBrushBig);

    private static native String native_getAdvancedSetting(long nativeChineseBrushBig);

    private static native int native_getColor(int nativeChineseBrushBig);

    private static native int native_getColor(long nativeChineseBrushBig);

    private static native float native_getMaxSettingValue(int nativeChineseBrushBig);

    private static native float native_getMaxSettingValue(long nativeChineseBrushBig);

    private static native float native_getMinSettingValue(int nativeChineseBrushBig);

    private static native float native_getMinSettingValue(long nativeChineseBrushBig);

    private static native boolean native_getPenAttribute(int nativeChineseBrushBig, int type);

    private static native boolean native_getPenAttribute(long nativeChineseBrushBig, int type);

    private static native boolean native_getProperty(int nativeChineseBrushBig, Bundle bundle);

    private static native boolean native_getProperty(long nativeChineseBrushBig, Bundle bundle);

    private static native float native_getSize(int nativeChineseBrushBig);

    private static native float native_getSize(long nativeChineseBrushBig);

    private static native RectF native_getStrokeRect(int nativeChineseBrushBig, PointF[] points,
            float[] pressures, int[] timestamps, float size, boolean isCurve, String setting);

    private static native RectF native_getStrokeRect(long nativeChineseBrushBig, PointF[] points,
            float[] pressures, int[] timestamps, float size, boolean isCurve, String setting);

    /**
     * The 32-bit and 64-bit constructors differ by name as well as return type, because Java
     * cannot overload a method on return type alone.
     */
    private static native int native_init();

    private static native long native_init_64();

    private static native boolean native_isCurveEnabled(int nativeChineseBrushBig);

    private static native boolean native_isCurveEnabled(long nativeChineseBrushBig);

    private static native boolean native_isEraserEnabled(int nativeChineseBrushBig);

    private static native boolean native_isEraserEnabled(long nativeChineseBrushBig);

    private static native boolean native_move(int nativeChineseBrushBig, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_move(long nativeChineseBrushBig, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native void native_onLoad(int nativeChineseBrushBig);

    private static native void native_onLoad(long nativeChineseBrushBig);

    private static native void native_onUnload(int nativeChineseBrushBig);

    private static native void native_onUnload(long nativeChineseBrushBig);

    private static native boolean native_redraw(int nativeChineseBrushBig, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_redraw(long nativeChineseBrushBig, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_setAdvancedSetting(int nativeChineseBrushBig, String setting);

    private static native boolean native_setAdvancedSetting(long nativeChineseBrushBig, String setting);

    /**
     * Reached through Native_setBitmap; by the time it runs, mBitmap already holds the same
     * bitmap.
     */
    private static native boolean native_setBitmap(int nativeChineseBrushBig, Bitmap bitmap);

    private static native boolean native_setBitmap(long nativeChineseBrushBig, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(int nativeChineseBrushBig, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(long nativeChineseBrushBig, Bitmap bitmap);

    private static native boolean native_setColor(int nativeChineseBrushBig, int color);

    private static native boolean native_setColor(long nativeChineseBrushBig, int color);

    private static native boolean native_setCurveEnabled(int nativeChineseBrushBig, boolean enable);

    private static native boolean native_setCurveEnabled(long nativeChineseBrushBig, boolean enable);

    private static native boolean native_setEraserEnabled(int nativeChineseBrushBig, boolean enable);

    private static native boolean native_setEraserEnabled(long nativeChineseBrushBig, boolean enable);

    private static native boolean native_setProperty(int nativeChineseBrushBig, Bundle bundle);

    private static native boolean native_setProperty(long nativeChineseBrushBig, Bundle bundle);

    private static native boolean native_setReferenceBitmap(int nativeChineseBrushBig, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(long nativeChineseBrushBig, Bitmap bitmap);

    private static native boolean native_setScreenResolution(int nativeChineseBrushBig, int width, int height);

    private static native boolean native_setScreenResolution(long nativeChineseBrushBig, int width, int height);

    private static native boolean native_setSize(int nativeChineseBrushBig, float size);

    private static native boolean native_setSize(long nativeChineseBrushBig, float size);

    private static native boolean native_start(int nativeChineseBrushBig, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_start(long nativeChineseBrushBig, MotionEvent motionEvent, RectF rectF, int toolType);
}
