/*
 * Wraps a native fountain-pen engine behind the SpenPenInterface plugin contract: the constructor
 * obtains a native handle, and most public methods forward to a static native function along with
 * that handle. The handle is stored as a long, but each call goes through a private Native_
 * helper. When mIs64 is set, the helper picks the long overload; otherwise it narrows the handle
 * to int. Most setters and both drawing calls check the native boolean and report a false result
 * through SpenError, while getters return the native value unchecked. The only Java-side state
 * besides the handle is the target bitmap, which gates draw and redrawPen and is dropped on
 * unload.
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

public class FountainPen
implements SpenPenInterface {
    /**
     * Render target from setBitmap. When it is null or recycled, draw and redrawPen skip the
     * native call entirely.
     */
    private Bitmap mBitmap;
    /**
     * Fixed once in the constructor and read by every Native_ helper. If it changed after
     * Native_init, the handle would go through the wrong overload.
     */
    private boolean mIs64 = false;
    /**
     * On 32-bit this holds an int widened with sign extension, so the (int) casts in the helpers
     * recover it exactly, e.g. -1234 becomes -1234L and casts back to -1234.
     */
    public final long nativeFountainPen;

    public FountainPen() {
        // Any osType other than 32 counts as 64-bit. The flag must be set before Native_init runs,
        // because that helper reads it; otherwise the field initializer's false would select the
        // int init.
        this.mIs64 = Spen.osType() != 32;
        this.nativeFountainPen = this.Native_init();
    }

    /**
     * Frees the native object when the garbage collector finalizes this pen, using the same handle
     * width it was created with. The finally block makes super.finalize run even if the native
     * call throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (mIs64) {
                native_finalize(this.nativeFountainPen);
            } else {
                native_finalize((int) this.nativeFountainPen);
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Kept separate from the constructor. The boolean from the native call is discarded here, so
     * unlike the setters, a false result raises nothing.
     */
    public void construct() {
        this.Native_construct(this.nativeFountainPen);
    }

    @Override
    public void getProperty(Bundle bundle) {
        this.Native_getProperty(this.nativeFountainPen, bundle);
    }

    @Override
    public String getPrivateKeyHint() {
        return null;
    }

    @Override
    public void onLoad(Context context) {
        this.Native_onLoad(this.nativeFountainPen);
    }

    @Override
    public void onUnload() {
        // Cleared before the native unload, so any draw or redrawPen after unloading does nothing
        // until setBitmap supplies a new target.
        this.mBitmap = null;
        this.Native_onUnload(this.nativeFountainPen);
    }

    @Override
    public void setProperty(Bundle bundle) {
        this.Native_setProperty(this.nativeFountainPen, bundle);
    }

    @Override
    public long getNativeHandle() {
        return this.nativeFountainPen;
    }

    @Override
    public void draw(MotionEvent motionEvent, RectF rectF) {
        if (this.mBitmap != null) {
            if (this.mBitmap.isRecycled()) {
                this.mBitmap = null;
                return;
            }
            // Rewrites pixel (0,0) with its own value before the native call. Bitmap.setPixel
            // throws IllegalStateException on an immutable bitmap, so only mutable bitmaps get
            // past this line.
            this.mBitmap.setPixel(0, 0, this.mBitmap.getPixel(0, 0));
            // The tool type is read from pointer index 0 only, though the whole event is passed
            // along. On false, the current SpenError code and this pen's toString go to
            // ThrowUncheckedException.
            if (!this.Native_draw(this.nativeFountainPen, motionEvent, rectF, motionEvent.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
                return;
            }
        }
    }

    @Override
    public void redrawPen(MotionEvent motionEvent, RectF rectF) {
        if (this.mBitmap != null) {
            if (this.mBitmap.isRecycled()) {
                this.mBitmap = null;
                return;
            }
            // The same self-assignment of pixel (0,0) as in draw, so an immutable bitmap fails
            // here before redrawing.
            this.mBitmap.setPixel(0, 0, this.mBitmap.getPixel(0, 0));
            if (!this.Native_redraw(this.nativeFountainPen, motionEvent, rectF, motionEvent.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
                return;
            }
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
        if (this.mBitmap == null) {
            return;
        }
        if (!this.Native_setBitmap(this.nativeFountainPen, this.mBitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
            return;
        }
    }

    @Override
    public void setReferenceBitmap(Bitmap bitmap) {
    }

    @Override
    public void setDepthMapBitmap(Bitmap bitmap) {
    }

    @Override
    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    @Override
    public void setSize(float size) {
        if (!this.Native_setSize(this.nativeFountainPen, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
            return;
        }
    }

    @Override
    public float getSize() {
        return this.Native_getSize(this.nativeFountainPen);
    }

    @Override
    public float getMinSettingValue() {
        return this.Native_getMinSettingValue(this.nativeFountainPen);
    }

    @Override
    public float getMaxSettingValue() {
        return this.Native_getMaxSettingValue(this.nativeFountainPen);
    }

    @Override
    public void setColor(int color) {
        if (!this.Native_setColor(this.nativeFountainPen, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
            return;
        }
    }

    @Override
    public int getColor() {
        return this.Native_getColor(this.nativeFountainPen);
    }

    @Override
    public void setCurveEnabled(boolean curve) {
        if (!this.Native_setCurveEnabled(this.nativeFountainPen, curve)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
            return;
        }
    }

    @Override
    public boolean isCurveEnabled() {
        return this.Native_isCurveEnabled(this.nativeFountainPen);
    }

    @Override
    public void setEraserEnabled(boolean eraser) {
        if (!this.Native_setEraserEnabled(this.nativeFountainPen, eraser)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
            return;
        }
    }

    @Override
    public boolean isEraserEnabled() {
        return this.Native_isEraserEnabled(this.nativeFountainPen);
    }

    @Override
    public void setScreenResolution(int width, int height) {
        if (!this.Native_setScreenResolution(this.nativeFountainPen, width, height)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
            return;
        }
    }

    @Override
    public void setAdvancedSetting(String advancedSetting) {
        if (!this.Native_setAdvancedSetting(this.nativeFountainPen, advancedSetting)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
            return;
        }
    }

    @Override
    public String getAdvancedSetting() {
        return this.Native_getAdvancedSetting(this.nativeFountainPen);
    }

    @Override
    public void showAdvancedSetting(Context context, SpenPenInterface.ChangeListener changeListener, ViewGroup viewGroup) {
    }

    @Override
    public void hideAdvancedSetting() {
    }

    @Override
    public boolean unlock(String key) {
        return true;
    }

    @Override
    public RectF getStrokeRect(PointF[] points, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advanced) {
        return this.Native_getStrokeRect(this.nativeFountainPen, points, pressures, timestamps, size, isCurvable, advanced);
    }

    @Override
    public boolean getPenAttribute(int attribute) {
        return this.Native_getPenAttribute(this.nativeFountainPen, attribute);
    }

    /**
     * Every Native_ helper follows this shape: when mIs64 is set, it calls the long overload;
     * otherwise it casts to int. The cast loses nothing because on that path the handle came from
     * the int-returning native_init.
     */
    private boolean Native_construct(long nativePen) {
        if (this.mIs64) {
            return FountainPen.native_construct(nativePen);
        }
        return FountainPen.native_construct((int)nativePen);
    }

    /**
     * Returns the native boolean so that draw can decide whether to report an error.
     */
    private boolean Native_draw(long nativePen, MotionEvent motionEvent, RectF rectF, int toolType) {
        if (this.mIs64) {
            return FountainPen.native_draw(nativePen, motionEvent, rectF, toolType);
        }
        return FountainPen.native_draw((int)nativePen, motionEvent, rectF, toolType);
    }

    private boolean Native_getPenAttribute(long nativePen, int attribute) {
        if (this.mIs64) {
            return FountainPen.native_getPenAttribute(nativePen, attribute);
        }
        return FountainPen.native_getPenAttribute((int)nativePen, attribute);
    }

    /**
     * Its boolean is returned to getProperty, which ignores it.
     */
    private boolean Native_getProperty(long nativePen, Bundle bundle) {
        if (this.mIs64) {
            return FountainPen.native_getProperty(nativePen, bundle);
        }
        return FountainPen.native_getProperty((int)nativePen, bundle);
    }

    private float Native_getSize(long nativePen) {
        if (this.mIs64) {
            return FountainPen.native_getSize(nativePen);
        }
        return FountainPen.native_getSize((int)nativePen);
    }

    private int Native_getColor(long nativePen) {
        if (this.mIs64) {
            return FountainPen.native_getColor(nativePen);
        }
        return FountainPen.native_getColor((int)nativePen);
    }

    private float Native_getMaxSettingValue(long nativePen) {
        if (this.mIs64) {
            return FountainPen.native_getMaxSettingValue(nativePen);
        }
        return FountainPen.native_getMaxSettingValue((int)nativePen);
    }

    private float Native_getMinSettingValue(long nativePen) {
        if (this.mIs64) {
            return FountainPen.native_getMinSettingValue(nativePen);
        }
        return FountainPen.native_getMinSettingValue((int)nativePen);
    }

    private String Native_getAdvancedSetting(long nativePen) {
        if (this.mIs64) {
            return FountainPen.native_getAdvancedSetting(nativePen);
        }
        return FountainPen.native_getAdvancedSetting((int)nativePen);
    }

    /**
     * Passes every argument through unchanged; only the handle width differs between the two
     * branches.
     */
    private RectF Native_getStrokeRect(long nativePen, PointF[] points, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advanced) {
        if (this.mIs64) {
            return FountainPen.native_getStrokeRect(nativePen, points, pressures, timestamps, size, isCurvable, advanced);
        }
        return FountainPen.native_getStrokeRect((int)nativePen, points, pressures, timestamps, size, isCurvable, advanced);
    }

    // The native handle is a long on 64-bit platforms and an int otherwise.
    private long Native_init() {
        if (this.mIs64) {
            return FountainPen.native_init_64();
        }
        return FountainPen.native_init();
    }

    private boolean Native_isCurveEnabled(long nativePen) {
        if (this.mIs64) {
            return FountainPen.native_isCurveEnabled(nativePen);
        }
        return FountainPen.native_isCurveEnabled((int)nativePen);
    }

    private boolean Native_isEraserEnabled(long nativePen) {
        if (this.mIs64) {
            return FountainPen.native_isEraserEnabled(nativePen);
        }
        return FountainPen.native_isEraserEnabled((int)nativePen);
    }

    /**
     * Returns void, so there is no result for onLoad to check.
     */
    private void Native_onLoad(long nativePen) {
        if (this.mIs64) {
            FountainPen.native_onLoad(nativePen);
            return;
        }
        FountainPen.native_onLoad((int)nativePen);
    }

    /**
     * Returns void; onUnload has already cleared the bitmap by the time this runs.
     */
    private void Native_onUnload(long nativePen) {
        if (this.mIs64) {
            FountainPen.native_onUnload(nativePen);
            return;
        }
        FountainPen.native_onUnload((int)nativePen);
    }

    /**
     * Returns the native boolean so that redrawPen can decide whether to report an error.
     */
    private boolean Native_redraw(long nativePen, MotionEvent motionEvent, RectF rectF, int toolType) {
        if (this.mIs64) {
            return FountainPen.native_redraw(nativePen, motionEvent, rectF, toolType);
        }
        return FountainPen.native_redraw((int)nativePen, motionEvent, rectF, toolType);
    }

    private boolean Native_setAdvancedSetting(long nativePen, String advancedSetting) {
        if (this.mIs64) {
            return FountainPen.native_setAdvancedSetting(nativePen, advancedSetting);
        }
        return FountainPen.native_setAdvancedSetting((int)nativePen, advancedSetting);
    }

    /**
     * Called only with a non-null bitmap, since setBitmap returns early on null.
     */
    private boolean Native_setBitmap(long nativePen, Bitmap bitmap) {
        if (this.mIs64) {
            return FountainPen.native_setBitmap(nativePen, bitmap);
        }
        return FountainPen.native_setBitmap((int)nativePen, bitmap);
    }

    private boolean Native_setColor(long nativePen, int color) {
        if (this.mIs64) {
            return FountainPen.native_setColor(nativePen, color);
        }
        return FountainPen.native_setColor((int)nativePen, color);
    }

    private boolean Native_setCurveEnabled(long nativePen, boolean curve) {
        if (this.mIs64) {
            return FountainPen.native_setCurveEnabled(nativePen, curve);
        }
        return FountainPen.native_setCurveEnabled((int)nativePen, curve);
    }

    private boolean Native_setEraserEnabled(long nativePen, boolean eraser) {
        if (this.mIs64) {
            return FountainPen.native_setEraserEnabled(nativePen, eraser);
        }
        return FountainPen.native_setEraserEnabled((int)nativePen, eraser);
    }

    /**
     * Its boolean is returned to setProperty, which ignores it.
     */
    private boolean Native_setProperty(long nativePen, Bundle bundle) {
        if (this.mIs64) {
            return FountainPen.native_setProperty(nativePen, bundle);
        }
        return FountainPen.native_setProperty((int)nativePen, bundle);
    }

    private boolean Native_setScreenResolution(long nativePen, int width, int height) {
        if (this.mIs64) {
            return FountainPen.native_setScreenResolution(nativePen, width, height);
        }
        return FountainPen.native_setScreenResolution((int)nativePen, width, height);
    }

    private boolean Native_setSize(long nativePen, float size) {
        if (this.mIs64) {
            return FountainPen.native_setSize(nativePen, size);
        }
        return FountainPen.native_setSize((int)nativePen, size);
    }

    /**
     * Each native entry point is declared twice, once taking an int handle and once a long handle,
     * and Java picks the overload from the argument's static type.
     */
    private static native ArrayList<Object> native_command(int nativePen, int command, ArrayList<Object> args);

    private static native ArrayList<Object> native_command(long nativePen, int command, ArrayList<Object> args);

    private static native boolean native_construct(int nativePen);

    private static native boolean native_construct(long nativePen);

    private static native boolean native_draw(int nativePen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_draw(long nativePen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_end(int nativePen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_end(long nativePen, MotionEvent event, RectF rect, int toolType);

    private static native void native_finalize(int nativePen);

    private static native void native_finalize(long nativePen);

    private static native String native_getAdvancedSetting(int nativePen);

    private static native String native_getAdvancedSetting(long nativePen);

    private static native int native_getColor(int nativePen);

    private static native int native_getColor(long nativePen);

    private static native float native_getMaxSettingValue(int nativePen);

    private static native float native_getMaxSettingValue(long nativePen);

    private static native float native_getMinSettingValue(int nativePen);

    private static native float native_getMinSettingValue(long nativePen);

    private static native boolean native_getPenAttribute(int nativePen, int attribute);

    private static native boolean native_getPenAttribute(long nativePen, int attribute);

    private static native boolean native_getProperty(int nativePen, Bundle propertyMap);

    private static native boolean native_getProperty(long nativePen, Bundle propertyMap);

    private static native float native_getSize(int nativePen);

    private static native float native_getSize(long nativePen);

    private static native RectF native_getStrokeRect(int nativePen, PointF[] points, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advanced);

    private static native RectF native_getStrokeRect(long nativePen, PointF[] points, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advanced);

    /**
     * Takes no parameters, so it cannot share a name with the long version: Java cannot overload
     * on return type alone, which is why native_init_64 is named separately.
     */
    private static native int native_init();

    private static native long native_init_64();

    private static native boolean native_isCurveEnabled(int nativePen);

    private static native boolean native_isCurveEnabled(long nativePen);

    private static native boolean native_isEraserEnabled(int nativePen);

    private static native boolean native_isEraserEnabled(long nativePen);

    private static native boolean native_move(int nativePen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_move(long nativePen, MotionEvent event, RectF rect, int toolType);

    private static native void native_onLoad(int nativePen);

    private static native void native_onLoad(long nativePen);

    private static native void native_onUnload(int nativePen);

    private static native void native_onUnload(long nativePen);

    private static native boolean native_redraw(int nativePen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_redraw(long nativePen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_setAdvancedSetting(int nativePen, String advancedSetting);

    private static native boolean native_setAdvancedSetting(long nativePen, String advancedSetting);

    private static native boolean native_setBitmap(int nativePen, Bitmap bitmap);

    /**
     * Receives the same Bitmap object that setBitmap keeps in mBitmap.
     */
    private static native boolean native_setBitmap(long nativePen, Bitmap bitmap);

    private static native boolean native_setColor(int nativePen, int color);

    private static native boolean native_setColor(long nativePen, int color);

    private static native boolean native_setCurveEnabled(int nativePen, boolean curve);

    private static native boolean native_setCurveEnabled(long nativePen, boolean curve);

    private static native boolean native_setDepthMapBitmap(int nativePen, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(long nativePen, Bitmap bitmap);

    private static native boolean native_setEraserEnabled(int nativePen, boolean eraser);

    private static native boolean native_setEraserEnabled(long nativePen, boolean eraser);

    private static native boolean native_setProperty(int nativePen, Bundle propertyMap);

    private static native boolean native_setProperty(long nativePen, Bundle propertyMap);

    private static native boolean native_setReferenceBitmap(int nativePen, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(long nativePen, Bitmap bitmap);

    private static native boolean native_setScreenResolution(int nativePen, int width, int height);

    private static native boolean native_setScreenResolution(long nativePen, int width, int height);

    private static native boolean native_setSize(int nativePen, float size);

    /**
     * Receives the raw float from setSize, whose only error check is the boolean returned here.
     */
    private static native boolean native_setSize(long nativePen, float size);

    private static native boolean native_start(int nativePen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_start(long nativePen, MotionEvent event, RectF rect, int toolType);
}
