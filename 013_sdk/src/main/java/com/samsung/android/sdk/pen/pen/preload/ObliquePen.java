/*
 * Wraps a native pen engine object as a pen plugin, forwarding most drawing and setting calls to
 * it through a handle created in the constructor. The constructor first decides from Spen.osType()
 * whether the platform is 64-bit, and every private Native_ wrapper then chooses between the long
 * and the int-cast native overload on that flag. Setters and draw calls that report false from
 * native code are turned into unchecked exceptions via SpenError, while getters return the native
 * value as is. Drawing and redrawing act only while setBitmap has supplied a bitmap that is not
 * recycled, and onUnload drops that bitmap again.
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
 * Native state lives behind nativeObliquePen. The Java object keeps only that handle, the
 * architecture flag and the current target bitmap.
 */
public class ObliquePen implements SpenPenInterface {

    public ObliquePen() {
        // Must run before Native_init, which reads mIs64. Until this line the field still holds
        // its initializer value false, so an earlier call would take the 32-bit path.
        mIs64 = (Spen.osType() != 32);
        // Assigned exactly once because the field is final. Every later native call receives this
        // same value, and nothing here checks it for zero.
        nativeObliquePen = Native_init();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Uses the same architecture split as the wrappers. On a 32-bit platform the handle
            // came from an int, so narrowing it back loses nothing.
            if (mIs64) {
                native_finalize(nativeObliquePen);
            } else {
                native_finalize((int) nativeObliquePen);
            }
        } finally {
            // Runs in the finally block so the superclass finalizer still runs if the native
            // release throws.
            super.finalize();
        }
    }

    /**
     * Passes the handle to the native construct step. The boolean that Native_construct returns is
     * not looked at, so this method never throws on that result.
     */
    public void construct() {
        Native_construct(nativeObliquePen);
    }

    @Override
    public void onLoad(Context context) {
        // The Context argument is not forwarded, so the native load step sees only the handle.
        Native_onLoad(nativeObliquePen);
    }

    @Override
    public String getPrivateKeyHint() {
        // No key hint is offered.
        return null;
    }

    @Override
    public boolean unlock(String key) {
        // Returns true for any key, including null, without consulting native code.
        return true;
    }

    @Override
    public void onUnload() {
        // Cleared before the native unload so that draw and redrawPen become no-ops until
        // setBitmap is called again.
        mBitmap = null;
        Native_onUnload(nativeObliquePen);
    }

    @Override
    public void setProperty(Bundle settings) {
        // The Bundle is handed to native code as is. The boolean result is dropped, so a failed
        // set raises nothing.
        Native_setProperty(nativeObliquePen, settings);
    }

    @Override
    public void getProperty(Bundle result) {
        // Native code is expected to fill the caller's Bundle. As with setProperty, its boolean
        // result is dropped.
        Native_getProperty(nativeObliquePen, result);
    }

    @Override
    public long getNativeHandle() {
        // The same long value is returned on both architectures; on 32-bit it is the widened int
        // handle.
        return nativeObliquePen;
    }

    @Override
    public void draw(MotionEvent event, RectF rect) {
        // With no bitmap set, the touch event is ignored silently rather than treated as an error.
        if (mBitmap != null) {
            // A bitmap recycled by its owner is forgotten here, so later calls skip straight past
            // the outer null check.
            if (!mBitmap.isRecycled()) {
                // Rewrites pixel (0,0) with its own value before each native draw.
                mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
                // Only the tool type of pointer index 0 is passed; for a multi-pointer event the
                // other pointers' tool types do not reach native code.
                if (!Native_draw(nativeObliquePen, event, rect,
                        event.getToolType(0))) {
                    // The current SpenError code and this object's toString() are passed, so the
                    // exception names both the error and the pen instance.
                    SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
                }
            } else {
                mBitmap = null;
            }
        }
    }

    @Override
    public void redrawPen(MotionEvent event, RectF rect) {
        // Follows the same bitmap guard, pixel rewrite and error path as draw, but calls the
        // native redraw entry point.
        if (mBitmap != null) {
            if (!mBitmap.isRecycled()) {
                mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
                if (!Native_redraw(nativeObliquePen, event, rect,
                        event.getToolType(0))) {
                    SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
                }
            } else {
                mBitmap = null;
            }
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // Stored before the null test, so setBitmap(null) clears the field and disables drawing
        // without any native call.
        mBitmap = bitmap;
        if (mBitmap == null) {
            return;
        }
        // On native failure the field already holds the new bitmap even though the exception is
        // thrown.
        if (!Native_setBitmap(nativeObliquePen, mBitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * The bitmap is ignored and nothing reaches the native pen.
     */
    @Override
    public void setReferenceBitmap(Bitmap bitmap) {
    }

    /**
     * Also a no-op; the depth map bitmap is neither kept nor forwarded.
     */
    @Override
    public void setDepthMapBitmap(Bitmap bitmap) {
    }

    @Override
    public void setSize(float size) {
        // Range checking is left to native code: a rejected size comes back as false and becomes
        // an unchecked exception.
        if (!Native_setSize(nativeObliquePen, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public float getSize() {
        return Native_getSize(nativeObliquePen);
    }

    @Override
    public float getMinSettingValue() {
        // Read straight from native code with no error check, as with the other getters.
        return Native_getMinSettingValue(nativeObliquePen);
    }

    @Override
    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(nativeObliquePen);
    }

    @Override
    public void setColor(int color) {
        // The int is passed unchanged; any interpretation of its bits happens in native code.
        if (!Native_setColor(nativeObliquePen, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public int getColor() {
        return Native_getColor(nativeObliquePen);
    }

    @Override
    public void setCurveEnabled(boolean enable) {
        // Same pattern as the other setters: a false native result throws, otherwise the native
        // state is updated.
        if (!Native_setCurveEnabled(nativeObliquePen, enable)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(nativeObliquePen);
    }

    @Override
    public void setEraserEnabled(boolean enable) {
        if (!Native_setEraserEnabled(nativeObliquePen, enable)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(nativeObliquePen);
    }

    @Override
    public void setScreenResolution(int width, int height) {
        // Width and height are passed unchanged, with no check here for zero or negative values.
        if (!Native_setScreenResolution(nativeObliquePen, width, height)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public void setAdvancedSetting(String advancedSetting) {
        // The setting string goes straight to native code, which decides whether it is acceptable.
        if (!Native_setAdvancedSetting(nativeObliquePen, advancedSetting)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public String getAdvancedSetting() {
        return Native_getAdvancedSetting(nativeObliquePen);
    }

    /**
     * No settings UI is shown, and the listener is never called.
     */
    @Override
    public void showAdvancedSetting(Context context, ChangeListener changeListener, ViewGroup viewGroup) {
    }

    /**
     * Also a no-op, matching showAdvancedSetting.
     */
    @Override
    public void hideAdvancedSetting() {
    }

    @Override
    public RectF getStrokeRect(PointF[] pointArray, float[] pressureArray,
                               int[] timeArray, float size, boolean curvable, String advancedSetting) {
        // The bounds come from the passed size, curve flag and setting string, not from the pen's
        // current settings. Native code returns the RectF, which is handed back unchanged.
        return Native_getStrokeRect(nativeObliquePen, pointArray,
                pressureArray, timeArray, size, curvable, advancedSetting);
    }

    @Override
    public boolean getPenAttribute(int attribute) {
        // The attribute code is interpreted by native code only.
        return Native_getPenAttribute(nativeObliquePen, attribute);
    }

    /**
     * Target bitmap set by setBitmap. It is null before any bitmap is set, after onUnload, and
     * after draw or redrawPen finds it recycled.
     */
    private Bitmap mBitmap;
    /**
     * Public and final, so other code can read the handle but not replace it.
     */
    public final long nativeObliquePen;
    /**
     * Overwritten in the constructor; the initializer false only matters before that assignment.
     */
    private boolean mIs64 = false;

    // Native methods

    private long Native_init() {
        // A 32-bit handle is an int widened to long, so a later (int) cast gives back the same
        // value. For example, -5 widens to -5L and narrows back to -5.
        return mIs64 ? native_init_64() : native_init();
    }

    private boolean Native_construct(long pen) {
        // Each wrapper below follows this pattern: a 64-bit platform gets the long overload, and a
        // 32-bit one gets the handle narrowed to int.
        return mIs64 ? native_construct(pen) : native_construct((int)pen);
    }

    /**
     * Needs an if/else instead of the ternary form because both native overloads return void.
     */
    private void Native_onLoad(long pen) {
        if (mIs64) {
            native_onLoad(pen);
        } else {
            native_onLoad((int)pen);
        }
    }

    private void Native_onUnload(long pen) {
        if (mIs64) {
            native_onUnload(pen);
        } else {
            native_onUnload((int)pen);
        }
    }

    private boolean Native_setProperty(long pen, Bundle properties) {
        return mIs64 ? native_setProperty(pen, properties) : native_setProperty((int)pen, properties);
    }

    private boolean Native_getProperty(long pen, Bundle properties) {
        return mIs64 ? native_getProperty(pen, properties) : native_getProperty((int)pen, properties);
    }

    /**
     * The caller, draw, supplies the event, rect and tool type, and this wrapper passes them
     * through untouched.
     */
    private boolean Native_draw(long pen, MotionEvent event, RectF rect, int toolType) {
        return mIs64 ? native_draw(pen, event, rect, toolType) : native_draw((int)pen, event, rect, toolType);
    }

    private boolean Native_redraw(long pen, MotionEvent event, RectF rect, int toolType) {
        return mIs64 ? native_redraw(pen, event, rect, toolType) : native_redraw((int)pen, event, rect, toolType);
    }

    private boolean Native_setBitmap(long pen, Bitmap bitmap) {
        return mIs64 ? native_setBitmap(pen, bitmap) : native_setBitmap((int)pen, bitmap);
    }

    private boolean Native_setSize(long pen, float size) {
        return mIs64 ? native_setSize(pen, size) : native_setSize((int)pen, size);
    }

    private float Native_getSize(long pen) {
        return mIs64 ? native_getSize(pen) : native_getSize((int)pen);
    }

    private float Native_getMinSettingValue(long pen) {
        return mIs64 ? native_getMinSettingValue(pen) : native_getMinSettingValue((int)pen);
    }

    private float Native_getMaxSettingValue(long pen) {
        return mIs64 ? native_getMaxSettingValue(pen) : native_getMaxSettingValue((int)pen);
    }

    private boolean Native_setColor(long pen, int color) {
        return mIs64 ? native_setColor(pen, color) : native_setColor((int)pen, color);
    }

    private int Native_getColor(long pen) {
        return mIs64 ? native_getColor(pen) : native_getColor((int)pen);
    }

    private boolean Native_setCurveEnabled(long pen, boolean enable) {
        return mIs64 ? native_setCurveEnabled(pen, enable) : native_setCurveEnabled((int)pen, enable);
    }

    private boolean Native_isCurveEnabled(long pen) {
        return mIs64 ? native_isCurveEnabled(pen) : native_isCurveEnabled((int)pen);
    }

    private boolean Native_setEraserEnabled(long pen, boolean enable) {
        return mIs64 ? native_setEraserEnabled(pen, enable) : native_setEraserEnabled((int)pen, enable);
    }

    private boolean Native_isEraserEnabled(long pen) {
        return mIs64 ? native_isEraserEnabled(pen) : native_isEraserEnabled((int)pen);
    }

    private boolean Native_setScreenResolution(long pen, int width, int height) {
        return mIs64 ? native_setScreenResolution(pen, width, height) : native_setScreenResolution((int)pen, width, height);
    }

    private boolean Native_setAdvancedSetting(long pen, String setting) {
        return mIs64 ? native_setAdvancedSetting(pen, setting) : native_setAdvancedSetting((int)pen, setting);
    }

    private String Native_getAdvancedSetting(long pen) {
        return mIs64 ? native_getAdvancedSetting(pen) : native_getAdvancedSetting((int)pen);
    }

    /**
     * The arrays and strings are passed unchanged to whichever overload runs.
     */
    private RectF Native_getStrokeRect(long pen, PointF[] pointArray, float[] pressureArray, int[] timeArray, float size, boolean curvable, String advancedSetting) {
        return mIs64 ? native_getStrokeRect(pen, pointArray, pressureArray, timeArray, size, curvable, advancedSetting) : native_getStrokeRect((int)pen, pointArray, pressureArray, timeArray, size, curvable, advancedSetting);
    }

    private boolean Native_getPenAttribute(long pen, int attribute) {
        return mIs64 ? native_getPenAttribute(pen, attribute) : native_getPenAttribute((int)pen, attribute);
    }

    /**
     * The 32-bit native entry points follow, each taking the handle as an int.
     */
    private static native int native_init();

    private static native void native_finalize(int context);

    private static native boolean native_construct(int context);

    private static native void native_onLoad(int context);

    private static native void native_onUnload(int context);

    private static native boolean native_setProperty(int context, Bundle properties);

    private static native boolean native_getProperty(int context, Bundle properties);

    private static native boolean native_draw(int context, MotionEvent event, RectF rect, int toolType);

    /**
     * Declared for both architectures, but the Java methods shown here never call this or the
     * other start, move, end and command entry points.
     */
    private static native boolean native_start(int context, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_move(int context, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_end(int context, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_redraw(int context, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_setBitmap(int context, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(int context, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(int context, Bitmap bitmap);

    private static native boolean native_setSize(int context, float size);

    private static native float native_getSize(int context);

    private static native float native_getMinSettingValue(int context);

    private static native float native_getMaxSettingValue(int context);

    private static native boolean native_setColor(int context, int color);

    private static native int native_getColor(int context);

    private static native boolean native_setCurveEnabled(int context, boolean enable);

    private static native boolean native_isCurveEnabled(int context);

    private static native boolean native_setEraserEnabled(int context, boolean enable);

    private static native boolean native_isEraserEnabled(int context);

    private static native boolean native_setScreenResolution(int context, int width, int height);

    private static native boolean native_setAdvancedSetting(int context, String setting);

    private static native String native_getAdvancedSetting(int context);

    private static native RectF native_getStrokeRect(int context, PointF[] pointArray, float[] pressureArray, int[] timeArray, float size, boolean curvable, String advancedSetting);

    private static native boolean native_getPenAttribute(int context, int attribute);

    /**
     * Takes and returns an untyped argument list; its meaning depends on the type code.
     */
    private static native ArrayList<Object> native_command(int context, int type, ArrayList<Object> args);
    /**
     * Needs its own name because Java cannot overload native_init on return type alone. Every
     * other 64-bit entry point below shares its name with the 32-bit one and differs only in its
     * long handle parameter.
     */
    private static native long native_init_64();

    /**
     * Called only from finalize, on the 64-bit path.
     */
    private static native void native_finalize(long context);

    private static native boolean native_construct(long context);

    private static native void native_onLoad(long context);

    private static native void native_onUnload(long context);

    private static native boolean native_setProperty(long context, Bundle properties);

    private static native boolean native_getProperty(long context, Bundle properties);

    private static native boolean native_draw(long context, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_start(long context, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_move(long context, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_end(long context, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_redraw(long context, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_setBitmap(long context, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(long context, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(long context, Bitmap bitmap);

    private static native boolean native_setSize(long context, float size);

    private static native float native_getSize(long context);

    private static native float native_getMinSettingValue(long context);

    private static native float native_getMaxSettingValue(long context);

    private static native boolean native_setColor(long context, int color);

    private static native int native_getColor(long context);

    private static native boolean native_setCurveEnabled(long context, boolean enable);

    private static native boolean native_isCurveEnabled(long context);

    private static native boolean native_setEraserEnabled(long context, boolean enable);

    private static native boolean native_isEraserEnabled(long context);

    private static native boolean native_setScreenResolution(long context, int width, int height);

    private static native boolean native_setAdvancedSetting(long context, String setting);

    private static native String native_getAdvancedSetting(long context);

    private static native RectF native_getStrokeRect(long context, PointF[] pointArray, float[] pressureArray, int[] timeArray, float size, boolean curvable, String advancedSetting);

    private static native boolean native_getPenAttribute(long context, int attribute);

    /**
     * 64-bit counterpart of the command entry point, taking the handle as a long.
     */
    private static native ArrayList<Object> native_command(long context, int type, ArrayList<Object> args);

}
