/*
 * Wraps a natively implemented oil-brush pen behind the SpenPenInterface plugin contract,
 * forwarding each call to native code through a handle created in the constructor and released in
 * finalize. Nearly every public method goes through a private Native_* helper that picks between
 * two overloaded sets of static native methods. The long-handle set is used when Spen.osType() is
 * not 32; otherwise the int-handle set is used, with the stored long cast down. The Java side
 * keeps only the handle, the bitness flag and the target bitmap, and draw and redrawPen do nothing
 * until setBitmap has supplied a bitmap that is not recycled. Setters whose native call returns
 * false pass SpenError.getError() and this object's toString() to
 * SpenError.ThrowUncheckedException, while getters return the native value unchanged.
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

public class OilBrush3 implements SpenPenInterface {
    /**
     * Target bitmap given by setBitmap, and it gates drawing. It is null until setBitmap is called
     * and is cleared by onUnload. Draw and redrawPen also clear it when they find it recycled.
     */
    private Bitmap mBitmap = null;
    /**
     * Chooses which native overload set receives the handle. It is fixed in the constructor and
     * read by every Native_* helper, by finalize and by setDepthMapBitmap.
     */
    private boolean mIs64;
    /**
     * Handle returned by the native init call. On the 32-bit path it is an int widened to long, so
     * the (int) casts elsewhere give back the same value; on the 64-bit path it passes through
     * unchanged.
     */
    public final long nativeOilBrush3;

    public OilBrush3() {
        this.mIs64 = false;
        // Must run before Native_init, which branches on mIs64 to choose native_init_64 or
        // native_init. Any osType value other than 32 selects the 64-bit path.
        this.mIs64 = Spen.osType() != 32;
        this.nativeOilBrush3 = Native_init();
    }

    /**
     * Releases the native object when the garbage collector finalizes this wrapper, using the same
     * overload choice as the other calls. super.finalize runs in the finally block even if the
     * native call throws. onUnload does not call native_finalize; only this method does.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (mIs64) {
                native_finalize(this.nativeOilBrush3);
            } else {
                native_finalize((int) this.nativeOilBrush3);
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Unlike the setters, this ignores the boolean from Native_construct and never calls
     * SpenError, so a false result from native construct is not reported.
     */
    public void construct() {
        Native_construct(this.nativeOilBrush3);
    }

    /**
     * The context is not passed on; only the handle reaches native onLoad.
     */
    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void onLoad(Context context) {
        Native_onLoad(this.nativeOilBrush3);
    }

    /**
     * Returns true for every key without inspecting it.
     */
    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public boolean unlock(String key) {
        return true;
    }

    /**
     * Drops the Java reference to the bitmap before native unload, so later draw and redrawPen
     * calls return at once until setBitmap is called again. The handle itself stays in the field
     * until finalize.
     */
    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void onUnload() {
        this.mBitmap = null;
        Native_onUnload(this.nativeOilBrush3);
    }

    /**
     * Passes the caller's Bundle to native code. The boolean from Native_setProperty is discarded,
     * so unlike setSize or setColor a false result raises nothing.
     */
    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setProperty(Bundle propertyMap) {
        Native_setProperty(this.nativeOilBrush3, propertyMap);
    }

    /**
     * The caller supplies the Bundle handed to native code. Nothing is returned here, and the
     * native boolean result is dropped.
     */
    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void getProperty(Bundle propertyMap) {
        Native_getProperty(this.nativeOilBrush3, propertyMap);
    }

    /**
     * Returns the handle in its stored long form, even on the 32-bit path where native calls
     * receive only its int cast.
     */
    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public long getNativeHandle() {
        return this.nativeOilBrush3;
    }

    /**
     * Draws only while a bitmap is held. With no bitmap it returns silently; with a recycled one
     * it forgets the bitmap and returns, so later calls also skip until setBitmap supplies a new
     * one.
     */
    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void draw(MotionEvent event, RectF rect) {
        Bitmap bitmap = this.mBitmap;
        if (bitmap != null) {
            if (bitmap.isRecycled()) {
                this.mBitmap = null;
                return;
            }
            // Writes pixel (0,0) back with its own value, leaving the image unchanged.
            // Bitmap.setPixel throws IllegalStateException for an immutable bitmap, so such a
            // bitmap fails here before native draw is reached.
            this.mBitmap.setPixel(0, 0, this.mBitmap.getPixel(0, 0));
            // The tool type of the event's first pointer (index 0) is sent with the event and
            // rect. A false native result goes to SpenError with the last native error code and
            // this object's description.
            if (!Native_draw(this.nativeOilBrush3, event, rect, event.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    /**
     * Same null and recycled guards and same pixel rewrite as draw, but hands allEvent to native
     * redraw instead of draw. The tool type again comes from pointer index 0 of allEvent.
     */
    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void redrawPen(MotionEvent allEvent, RectF rect) {
        Bitmap bitmap = this.mBitmap;
        if (bitmap != null) {
            if (bitmap.isRecycled()) {
                this.mBitmap = null;
                return;
            }
            this.mBitmap.setPixel(0, 0, this.mBitmap.getPixel(0, 0));
            if (!Native_redraw(this.nativeOilBrush3, allEvent, rect, allEvent.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    /**
     * Stores the bitmap before calling native code, so it is kept even when Native_setBitmap
     * returns false and the error is raised. Passing null clears the stored bitmap, which disables
     * draw and redrawPen, and skips the native call entirely.
     */
    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
        Bitmap currentBitmap = this.mBitmap;
        if (currentBitmap != null && !Native_setBitmap(this.nativeOilBrush3, currentBitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setReferenceBitmap(Bitmap bitmap) {
    }

    /**
     * Calls the native overload directly instead of through a Native_* helper. The bitmap, null
     * included, is passed without checks, and the native boolean result is not examined.
     */
    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setDepthMapBitmap(Bitmap bitmap) {
        if (this.mIs64) {
            native_setDepthMapBitmap(this.nativeOilBrush3, bitmap);
        } else {
            native_setDepthMapBitmap((int) this.nativeOilBrush3, bitmap);
        }
    }

    /**
     * Any range check on size happens in native code, since the value is forwarded unchanged. A
     * false result is routed through SpenError instead of being returned.
     */
    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setSize(float size) {
        if (!Native_setSize(this.nativeOilBrush3, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public float getSize() {
        // Reads the value from native code on each call; nothing is cached in Java.
        return Native_getSize(this.nativeOilBrush3);
    }

    /**
     * The limits come straight from native code, with no Java-side default.
     */
    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public float getMinSettingValue() {
        return Native_getMinSettingValue(this.nativeOilBrush3);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(this.nativeOilBrush3);
    }

    /**
     * The int color is passed unchanged, and failure handling matches setSize.
     */
    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setColor(int color) {
        if (!Native_setColor(this.nativeOilBrush3, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public int getColor() {
        return Native_getColor(this.nativeOilBrush3);
    }

    /**
     * A false native result is routed through SpenError; isCurveEnabled reads the flag back from
     * native code rather than from a Java field.
     */
    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setCurveEnabled(boolean curve) {
        if (!Native_setCurveEnabled(this.nativeOilBrush3, curve)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(this.nativeOilBrush3);
    }

    /**
     * Same failure handling as the other setters; isEraserEnabled reads the flag back from native
     * code.
     */
    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setEraserEnabled(boolean eraser) {
        if (!Native_setEraserEnabled(this.nativeOilBrush3, eraser)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(this.nativeOilBrush3);
    }

    /**
     * Width and height go to native code as given, with no Java check for zero or negative values.
     */
    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setScreenResolution(int width, int height) {
        if (!Native_setScreenResolution(this.nativeOilBrush3, width, height)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * The string, null included, is forwarded as is; a false native result is routed through
     * SpenError.
     */
    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setAdvancedSetting(String advancedSetting) {
        if (!Native_setAdvancedSetting(this.nativeOilBrush3, advancedSetting)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * Returns whatever string native code produces, without copying or validation here.
     */
    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public String getAdvancedSetting() {
        return Native_getAdvancedSetting(this.nativeOilBrush3);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void showAdvancedSetting(Context context, ChangeListener listener, ViewGroup viewGroup) {
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void hideAdvancedSetting() {
    }

    /**
     * Works only from its arguments and the handle, so it needs no prior setBitmap. The arrays and
     * the advanced string go to native code unchecked, and the returned RectF is passed back as
     * is.
     */
    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public RectF getStrokeRect(PointF[] points, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advanced) {
        return Native_getStrokeRect(this.nativeOilBrush3, points, pressures, timestamps, size, isCurvable, advanced);
    }

    /**
     * The attribute code is interpreted entirely in native code.
     */
    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public boolean getPenAttribute(int attribute) {
        return Native_getPenAttribute(this.nativeOilBrush3, attribute);
    }

    /**
     * Creates the native object. On the 32-bit path the int handle is widened to long so one field
     * can hold either form.
     */
    private long Native_init() {
        if (this.mIs64) {
            return native_init_64();
        }
        return (long) native_init();
    }

    /**
     * Each Native_* helper has the same shape: the long overload when mIs64 is set, otherwise the
     * handle narrowed with (int). Narrowing keeps the low 32 bits, which on the 32-bit path are
     * exactly the value native_init returned.
     */
    private boolean Native_construct(long nativePen) {
        if (this.mIs64) {
            return native_construct(nativePen);
        }
        return native_construct((int) nativePen);
    }

    private void Native_onLoad(long nativePen) {
        if (this.mIs64) {
            native_onLoad(nativePen);
        } else {
            native_onLoad((int) nativePen);
        }
    }

    private void Native_onUnload(long nativePen) {
        if (this.mIs64) {
            native_onUnload(nativePen);
        } else {
            native_onUnload((int) nativePen);
        }
    }

    private boolean Native_setProperty(long nativePen, Bundle propertyMap) {
        if (this.mIs64) {
            return native_setProperty(nativePen, propertyMap);
        }
        return native_setProperty((int) nativePen, propertyMap);
    }

    private boolean Native_getProperty(long nativePen, Bundle propertyMap) {
        if (this.mIs64) {
            return native_getProperty(nativePen, propertyMap);
        }
        return native_getProperty((int) nativePen, propertyMap);
    }

    private boolean Native_draw(long nativePen, MotionEvent event, RectF rect, int toolType) {
        if (this.mIs64) {
            return native_draw(nativePen, event, rect, toolType);
        }
        return native_draw((int) nativePen, event, rect, toolType);
    }

    private boolean Native_redraw(long nativePen, MotionEvent event, RectF rect, int toolType) {
        if (this.mIs64) {
            return native_redraw(nativePen, event, rect, toolType);
        }
        return native_redraw((int) nativePen, event, rect, toolType);
    }

    private boolean Native_setBitmap(long nativePen, Bitmap bitmap) {
        if (this.mIs64) {
            return native_setBitmap(nativePen, bitmap);
        }
        return native_setBitmap((int) nativePen, bitmap);
    }

    private boolean Native_setSize(long nativePen, float size) {
        if (this.mIs64) {
            return native_setSize(nativePen, size);
        }
        return native_setSize((int) nativePen, size);
    }

    private float Native_getSize(long nativePen) {
        if (this.mIs64) {
            return native_getSize(nativePen);
        }
        return native_getSize((int) nativePen);
    }

    private float Native_getMinSettingValue(long nativePen) {
        if (this.mIs64) {
            return native_getMinSettingValue(nativePen);
        }
        return native_getMinSettingValue((int) nativePen);
    }

    private float Native_getMaxSettingValue(long nativePen) {
        if (this.mIs64) {
            return native_getMaxSettingValue(nativePen);
        }
        return native_getMaxSettingValue((int) nativePen);
    }

    private boolean Native_setColor(long nativePen, int color) {
        if (this.mIs64) {
            return native_setColor(nativePen, color);
        }
        return native_setColor((int) nativePen, color);
    }

    private int Native_getColor(long nativePen) {
        if (this.mIs64) {
            return native_getColor(nativePen);
        }
        return native_getColor((int) nativePen);
    }

    private boolean Native_setCurveEnabled(long nativePen, boolean curve) {
        if (this.mIs64) {
            return native_setCurveEnabled(nativePen, curve);
        }
        return native_setCurveEnabled((int) nativePen, curve);
    }

    private boolean Native_isCurveEnabled(long nativePen) {
        if (this.mIs64) {
            return native_isCurveEnabled(nativePen);
        }
        return native_isCurveEnabled((int) nativePen);
    }

    private boolean Native_setEraserEnabled(long nativePen, boolean eraser) {
        if (this.mIs64) {
            return native_setEraserEnabled(nativePen, eraser);
        }
        return native_setEraserEnabled((int) nativePen, eraser);
    }

    private boolean Native_isEraserEnabled(long nativePen) {
        if (this.mIs64) {
            return native_isEraserEnabled(nativePen);
        }
        return native_isEraserEnabled((int) nativePen);
    }

    private boolean Native_setScreenResolution(long nativePen, int width, int height) {
        if (this.mIs64) {
            return native_setScreenResolution(nativePen, width, height);
        }
        return native_setScreenResolution((int) nativePen, width, height);
    }

    private boolean Native_setAdvancedSetting(long nativePen, String advancedSetting) {
        if (this.mIs64) {
            return native_setAdvancedSetting(nativePen, advancedSetting);
        }
        return native_setAdvancedSetting((int) nativePen, advancedSetting);
    }

    private String Native_getAdvancedSetting(long nativePen) {
        if (this.mIs64) {
            return native_getAdvancedSetting(nativePen);
        }
        return native_getAdvancedSetting((int) nativePen);
    }

    private RectF Native_getStrokeRect(long nativePen, PointF[] points, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advanced) {
        if (this.mIs64) {
            return native_getStrokeRect(nativePen, points, pressures, timestamps, size, isCurvable, advanced);
        }
        return native_getStrokeRect((int) nativePen, points, pressures, timestamps, size, isCurvable, advanced);
    }

    private boolean Native_getPenAttribute(long nativePen, int attribute) {
        if (this.mIs64) {
            return native_getPenAttribute(nativePen, attribute);
        }
        return native_getPenAttribute((int) nativePen, attribute);
    }

    /**
     * Overloads taking an int handle, used when mIs64 is false; each mirrors a long-handle
     * overload with the same name declared below.
     */
    private static native int native_init();

    private static native void native_finalize(int nativePen);

    private static native boolean native_construct(int nativePen);

    private static native void native_onLoad(int nativePen);

    private static native void native_onUnload(int nativePen);

    private static native boolean native_setProperty(int nativePen, Bundle propertyMap);

    private static native boolean native_getProperty(int nativePen, Bundle propertyMap);

    private static native boolean native_draw(int nativePen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_start(int nativePen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_move(int nativePen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_end(int nativePen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_redraw(int nativePen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_setBitmap(int nativePen, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(int nativePen, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(int nativePen, Bitmap bitmap);

    private static native boolean native_setSize(int nativePen, float size);

    private static native float native_getSize(int nativePen);

    private static native float native_getMinSettingValue(int nativePen);

    private static native float native_getMaxSettingValue(int nativePen);

    private static native boolean native_setColor(int nativePen, int color);

    private static native int native_getColor(int nativePen);

    private static native boolean native_setCurveEnabled(int nativePen, boolean curve);

    private static native boolean native_isCurveEnabled(int nativePen);

    private static native boolean native_setEraserEnabled(int nativePen, boolean eraser);

    private static native boolean native_isEraserEnabled(int nativePen);

    private static native boolean native_setScreenResolution(int nativePen, int width, int height);

    private static native boolean native_setAdvancedSetting(int nativePen, String advancedSetting);

    private static native String native_getAdvancedSetting(int nativePen);

    private static native RectF native_getStrokeRect(int nativePen, PointF[] points, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advanced);

    private static native boolean native_getPenAttribute(int nativePen, int attribute);

    private static native ArrayList<Object> native_command(int nativePen, int command, ArrayList<Object> arguments);

    /**
     * Overloads taking a long handle, selected when mIs64 is true; native_init_64 creates the
     * object whose handle the others receive.
     */
    private static native long native_init_64();

    private static native void native_finalize(long nativePen);

    private static native boolean native_construct(long nativePen);

    private static native void native_onLoad(long nativePen);

    private static native void native_onUnload(long nativePen);

    private static native boolean native_setProperty(long nativePen, Bundle propertyMap);

    private static native boolean native_getProperty(long nativePen, Bundle propertyMap);

    private static native boolean native_draw(long nativePen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_start(long nativePen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_move(long nativePen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_end(long nativePen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_redraw(long nativePen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_setBitmap(long nativePen, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(long nativePen, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(long nativePen, Bitmap bitmap);

    private static native boolean native_setSize(long nativePen, float size);

    private static native float native_getSize(long nativePen);

    private static native float native_getMinSettingValue(long nativePen);

    private static native float native_getMaxSettingValue(long nativePen);

    private static native boolean native_setColor(long nativePen, int color);

    private static native int native_getColor(long nativePen);

    private static native boolean native_setCurveEnabled(long nativePen, boolean curve);

    private static native boolean native_isCurveEnabled(long nativePen);

    private static native boolean native_setEraserEnabled(long nativePen, boolean eraser);

    private static native boolean native_isEraserEnabled(long nativePen);

    private static native boolean native_setScreenResolution(long nativePen, int width, int height);

    private static native boolean native_setAdvancedSetting(long nativePen, String advancedSetting);

    private static native String native_getAdvancedSetting(long nativePen);

    private static native RectF native_getStrokeRect(long nativePen, PointF[] points, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advanced);

    private static native boolean native_getPenAttribute(long nativePen, int attribute);

    private static native ArrayList<Object> native_command(long nativePen, int command, ArrayList<Object> arguments);

    /**
     * Always returns null.
     */
    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public String getPrivateKeyHint() {
        return null;
    }
}
