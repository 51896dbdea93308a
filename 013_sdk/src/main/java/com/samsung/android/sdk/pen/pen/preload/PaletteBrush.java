/*
 * Wraps a native palette brush as a pen plugin: every call from the pen framework is forwarded
 * through a handle that the constructor obtains from native code. Spen.osType() is read once to
 * choose the long-handle or int-handle overload of each native method. On the int path the handle
 * is narrowed to int at every call. The Java side keeps only the target Bitmap, which gates draw
 * and redrawPen. Native methods that return false are turned into unchecked exceptions through
 * SpenError. The native object is released only in finalize.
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

public class PaletteBrush implements SpenPenInterface {
    /**
     * Handle to the native brush, set exactly once by Native_init. On the 32-bit path it holds an
     * int widened to long, so each (int) cast below gives back the same value.
     */
    public final long nativePaletteBrush;
    private Bitmap mBitmap;
    /**
     * Must be set before Native_init runs, because Native_init reads it to pick native_init_64 or
     * native_init. The false initializer is replaced in the constructor before any native call.
     */
    private boolean mIs64 = false;

    public PaletteBrush() {
        // Any osType value other than 32 selects the long overloads. Only exactly 32 narrows the
        // handle to int.
        mIs64 = Spen.osType() != 32;
        nativePaletteBrush = Native_init();
    }

    /**
     * Releases the native brush when the garbage collector reclaims this object. The cast picks
     * the int overload of native_finalize by static type. The finally block makes sure
     * super.finalize runs even if the native call throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (mIs64) {
                native_finalize(nativePaletteBrush);
            } else {
                native_finalize((int) nativePaletteBrush);
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Unlike the setters below, the boolean from Native_construct is discarded here, so no
     * SpenError exception comes from this call.
     */
    public void construct() {
        Native_construct(nativePaletteBrush);
    }

    /**
     * The Context argument is not passed on. Only the handle reaches native onLoad.
     */
    public void onLoad(Context context) {
        Native_onLoad(nativePaletteBrush);
    }

    @Override
    public String getPrivateKeyHint() {
        return null;
    }

    @Override
    public boolean unlock(String key) {
        return true;
    }

    /**
     * Clears the Java bitmap first, so later draw and redrawPen calls return at the null check
     * without reaching native code until setBitmap is called again.
     */
    public void onUnload() {
        mBitmap = null;
        Native_onUnload(nativePaletteBrush);
    }

    public void setProperty(Bundle property) {
        Native_setProperty(nativePaletteBrush, property);
    }

    /**
     * Both the void return and the ignored native boolean mean any values can only come back
     * through the caller's Bundle.
     */
    public void getProperty(Bundle property) {
        Native_getProperty(nativePaletteBrush, property);
    }

    /**
     * Returns the raw handle, which is the same value as the public field nativePaletteBrush.
     */
    public long getNativeHandle() {
        return nativePaletteBrush;
    }

    /**
     * Does nothing until setBitmap has stored a non-null bitmap. A recycled bitmap is forgotten
     * and the event is dropped without an error, so drawing stays off until a new bitmap is set.
     */
    @Override
    public void draw(MotionEvent event, RectF dirtyRect) {
        if (mBitmap != null) {
            if (mBitmap.isRecycled()) {
                mBitmap = null;
                return;
            }
            // Rewrites pixel (0,0) unchanged on every draw, before the native call and whether or
            // not that call then succeeds. Android rejects setPixel on an immutable bitmap, so the
            // bitmap must be mutable.
            mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
            // Only the tool type of pointer index 0 is passed, so a multi-pointer event is tagged
            // with its first pointer's tool. A false result throws an unchecked exception built
            // from SpenError.getError() and this object's toString().
            if (!Native_draw(nativePaletteBrush, event, dirtyRect, event.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    @Override
    public void redrawPen(MotionEvent allEvent, RectF realtimeDirtyRect) {
        if (mBitmap != null) {
            if (mBitmap.isRecycled()) {
                mBitmap = null;
                return;
            }
            // Same steps as draw: pixel (0,0) is rewritten before the native redraw, and a recycled
            // bitmap is dropped silently.
            mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
            // allEvent is forwarded whole, with the tool type taken from its first pointer.
            // Failure is reported the same way as in draw.
            if (!Native_redraw(nativePaletteBrush, allEvent, realtimeDirtyRect, allEvent.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    /**
     * The field is assigned before the null test. setBitmap(null) therefore turns drawing off on
     * the Java side without telling native code, which keeps whatever bitmap it was last given.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (mBitmap == null) {
            return;
        }
        // A native rejection throws, but mBitmap already holds the rejected bitmap, so later draw
        // calls still reach native code.
        if (!Native_setBitmap(nativePaletteBrush, mBitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Empty body: the reference bitmap is not stored or forwarded.
     */
    @Override
    public void setReferenceBitmap(Bitmap bitmap) {
    }

    /**
     * Empty body: the depth map bitmap is ignored in the same way.
     */
    @Override
    public void setDepthMapBitmap(Bitmap bitmap) {
    }

    /**
     * The size is passed as given. Any range check is left to native code, and a false result
     * becomes an unchecked exception.
     */
    @Override
    public void setSize(float size) {
        if (!Native_setSize(nativePaletteBrush, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public float getSize() {
        return Native_getSize(nativePaletteBrush);
    }

    /**
     * Reads the native lower bound for the setting, which callers can use to clamp values before
     * calling setSize.
     */
    @Override
    public float getMinSettingValue() {
        return Native_getMinSettingValue(nativePaletteBrush);
    }

    @Override
    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(nativePaletteBrush);
    }

    /**
     * Stores the color int as given. Rejection is reported through SpenError like the other
     * setters.
     */
    public void setColor(int color) {
        if (!Native_setColor(nativePaletteBrush, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public int getColor() {
        return Native_getColor(nativePaletteBrush);
    }

    /**
     * Curve and eraser flags live only in native state. Each setter is paired with an is-getter
     * that reads it back from native code.
     */
    @Override
    public void setCurveEnabled(boolean enabled) {
        if (!Native_setCurveEnabled(nativePaletteBrush, enabled)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(nativePaletteBrush);
    }

    @Override
    public void setEraserEnabled(boolean enabled) {
        if (!Native_setEraserEnabled(nativePaletteBrush, enabled)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(nativePaletteBrush);
    }

    /**
     * Width and height are forwarded without checks, and a native false result throws.
     */
    @Override
    public void setScreenResolution(int width, int height) {
        if (!Native_setScreenResolution(nativePaletteBrush, width, height)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * The XML string is forwarded without parsing. getAdvancedSetting returns whatever text native
     * code reports.
     */
    @Override
    public void setAdvancedSetting(String xml) {
        if (!Native_setAdvancedSetting(nativePaletteBrush, xml)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public String getAdvancedSetting() {
        return Native_getAdvancedSetting(nativePaletteBrush);
    }

    /**
     * No settings view is created, and the listener and layout are ignored.
     */
    @Override
    public void showAdvancedSetting(Context context, ChangeListener listener, ViewGroup frameLayout) {
    }

    @Override
    public void hideAdvancedSetting() {
    }

    /**
     * Returns the rectangle built by native code from the stroke arrays, width, effect flag and
     * XML data. Nothing is checked on the Java side.
     */
    public RectF getStrokeRect(PointF[] points, float[] pressures, int[] times, float strokeWidth, boolean visualEffect, String xmlData) {
        return Native_getStrokeRect(nativePaletteBrush, points, pressures, times, strokeWidth, visualEffect, xmlData);
    }

    /**
     * Passes the attribute code through and returns the native answer as a boolean.
     */
    public boolean getPenAttribute(int attribute) {
        return Native_getPenAttribute(nativePaletteBrush, attribute);
    }

    /**
     * On the 32-bit path the int from native_init is widened to long. For example, -1 becomes -1L,
     * and the later (int) cast turns it back into -1, so no value is lost on the round trip.
     */
    private long Native_init() {
        return mIs64 ? native_init_64() : native_init();
    }

    /**
     * Each Native_ wrapper below follows this shape: the long handle goes to the long overload, or
     * is narrowed to int for the int overload, based on mIs64.
     */
    private boolean Native_construct(long me) {
        return mIs64 ? native_construct(me) : native_construct((int) me);
    }

    /**
     * Void wrappers use if/else instead of a ternary, because a conditional expression cannot have
     * void operands.
     */
    private void Native_onLoad(long me) {
        if (mIs64) {
            native_onLoad(me);
        } else {
            native_onLoad((int) me);
        }
    }

    private void Native_onUnload(long me) {
        if (mIs64) {
            native_onUnload(me);
        } else {
            native_onUnload((int) me);
        }
    }

    private boolean Native_setProperty(long me, Bundle bundle) {
        return mIs64 ? native_setProperty(me, bundle) : native_setProperty((int) me, bundle);
    }

    private boolean Native_getProperty(long me, Bundle bundle) {
        return mIs64 ? native_getProperty(me, bundle) : native_getProperty((int) me, bundle);
    }

    /**
     * The tool type is computed by the caller and passed straight through.
     */
    private boolean Native_draw(long me, MotionEvent event, RectF dirtyRect, int toolType) {
        return mIs64
            ? native_draw(me, event, dirtyRect, toolType) : native_draw((int) me, event, dirtyRect, toolType);
    }

    private boolean Native_redraw(long me, MotionEvent event, RectF rectF, int toolType) {
        return mIs64
            ? native_redraw(me, event, rectF, toolType) : native_redraw((int) me, event, rectF, toolType);
    }

    private boolean Native_setBitmap(long me, Bitmap bitmap) {
        return mIs64 ? native_setBitmap(me, bitmap) : native_setBitmap((int) me, bitmap);
    }

    private boolean Native_setSize(long me, float size) {
        return mIs64 ? native_setSize(me, size) : native_setSize((int) me, size);
    }

    private float Native_getSize(long me) {
        return mIs64 ? native_getSize(me) : native_getSize((int) me);
    }

    private float Native_getMinSettingValue(long me) {
        return mIs64 ? native_getMinSettingValue(me) : native_getMinSettingValue((int) me);
    }

    private float Native_getMaxSettingValue(long me) {
        return mIs64 ? native_getMaxSettingValue(me) : native_getMaxSettingValue((int) me);
    }

    private boolean Native_setColor(long me, int color) {
        return mIs64 ? native_setColor(me, color) : native_setColor((int) me, color);
    }

    private int Native_getColor(long me) {
        return mIs64 ? native_getColor(me) : native_getColor((int) me);
    }

    private boolean Native_setCurveEnabled(long me, boolean enabled) {
        return mIs64 ? native_setCurveEnabled(me, enabled) : native_setCurveEnabled((int) me, enabled);
    }

    private boolean Native_isCurveEnabled(long me) {
        return mIs64 ? native_isCurveEnabled(me) : native_isCurveEnabled((int) me);
    }

    private boolean Native_setEraserEnabled(long me, boolean enabled) {
        return mIs64 ? native_setEraserEnabled(me, enabled) : native_setEraserEnabled((int) me, enabled);
    }

    private boolean Native_isEraserEnabled(long me) {
        return mIs64 ? native_isEraserEnabled(me) : native_isEraserEnabled((int) me);
    }

    private boolean Native_setScreenResolution(long me, int width, int height) {
        return mIs64
            ? native_setScreenResolution(me, width, height) : native_setScreenResolution((int) me, width, height);
    }

    private boolean Native_setAdvancedSetting(long me, String xml) {
        return mIs64 ? native_setAdvancedSetting(me, xml) : native_setAdvancedSetting((int) me, xml);
    }

    private String Native_getAdvancedSetting(long me) {
        return mIs64 ? native_getAdvancedSetting(me) : native_getAdvancedSetting((int) me);
    }

    /**
     * The caller's arrays and strings go to either overload without being copied or checked.
     */
    private RectF Native_getStrokeRect(long me, PointF[] points, float[] pressures, int[] times, float strokeWidth,
                                       boolean visualEffect, String xmlData) {
        return mIs64
            ? native_getStrokeRect(me, points, pressures, times, strokeWidth, visualEffect, xmlData)
            : native_getStrokeRect((int) me, points, pressures, times, strokeWidth, visualEffect, xmlData);
    }

    private boolean Native_getPenAttribute(long me, int type) {
        return mIs64 ? native_getPenAttribute(me, type) : native_getPenAttribute((int) me, type);
    }

    /**
     * 32-bit native entry points, each taking the handle as an int.
     */
    private static native int native_init();

    /**
     * Reached from finalize when mIs64 is false. The (int) cast there is what makes Java choose
     * this overload.
     */
    private static native void native_finalize(int paletteBrush);

    private static native boolean native_construct(int paletteBrush);

    private static native void native_onLoad(int paletteBrush);

    private static native void native_onUnload(int paletteBrush);

    private static native boolean native_setProperty(int paletteBrush, Bundle bundle);

    private static native boolean native_getProperty(int paletteBrush, Bundle bundle);

    private static native boolean native_draw(int paletteBrush, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_start(int paletteBrush, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_move(int paletteBrush, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_end(int paletteBrush, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_redraw(int paletteBrush, MotionEvent allEvent, RectF realtimeDirtyRect,
                                                int toolType);

    private static native boolean native_setBitmap(int paletteBrush, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(int paletteBrush, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(int paletteBrush, Bitmap bitmap);

    private static native boolean native_setSize(int paletteBrush, float width);

    private static native float native_getSize(int paletteBrush);

    private static native float native_getMinSettingValue(int paletteBrush);

    private static native float native_getMaxSettingValue(int paletteBrush);

    private static native boolean native_setColor(int paletteBrush, int color);

    private static native int native_getColor(int paletteBrush);

    private static native boolean native_setCurveEnabled(int paletteBrush, boolean enabled);

    private static native boolean native_isCurveEnabled(int paletteBrush);

    private static native boolean native_setEraserEnabled(int paletteBrush, boolean enabled);

    private static native boolean native_isEraserEnabled(int paletteBrush);

    private static native boolean native_setAdvancedSetting(int paletteBrush, String xml);

    private static native boolean native_setScreenResolution(int paletteBrush, int width, int height);

    private static native String native_getAdvancedSetting(int paletteBrush);

    private static native RectF native_getStrokeRect(int paletteBrush, PointF[] points, float[] pressures,
                                                     int[] times, float strokeWidth, boolean visualEffect,
                                                     String xmlData);

    private static native boolean native_getPenAttribute(int paletteBrush, int type);

    /**
     * Takes a command code and an argument list and returns a list of objects.
     */
    private static native ArrayList<Object> native_command(int paletteBrush, int command,
                                                           ArrayList<Object> commandArgs);

    /**
     * This has a separate name because Java overloads cannot differ only by return type, and both
     * init methods take no parameters.
     */
    private static native long native_init_64();

    /**
     * 64-bit entry points. Overloads with long handles sit beside the int ones, and the static
     * type of the handle argument chooses between them.
     */
    private static native void native_finalize(long paletteBrush);

    private static native boolean native_construct(long paletteBrush);

    private static native void native_onLoad(long paletteBrush);

    private static native void native_onUnload(long paletteBrush);

    private static native boolean native_setProperty(long paletteBrush, Bundle bundle);

    private static native boolean native_getProperty(long paletteBrush, Bundle bundle);

    /**
     * Same parameters as the int draw overload, apart from the handle width.
     */
    private static native boolean native_draw(long paletteBrush, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_start(long paletteBrush, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_move(long paletteBrush, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_end(long paletteBrush, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_redraw(long paletteBrush, MotionEvent allEvent, RectF realtimeDirtyRect,
                                                int toolType);

    private static native boolean native_setBitmap(long paletteBrush, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(long paletteBrush, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(long paletteBrush, Bitmap bitmap);

    private static native boolean native_setSize(long paletteBrush, float width);

    private static native float native_getSize(long paletteBrush);

    private static native float native_getMinSettingValue(long paletteBrush);

    private static native float native_getMaxSettingValue(long paletteBrush);

    private static native boolean native_setColor(long paletteBrush, int color);

    private static native int native_getColor(long paletteBrush);

    private static native boolean native_setCurveEnabled(long paletteBrush, boolean enabled);

    private static native boolean native_isCurveEnabled(long paletteBrush);

    private static native boolean native_setEraserEnabled(long paletteBrush, boolean enabled);

    private static native boolean native_isEraserEnabled(long paletteBrush);

    private static native boolean native_setScreenResolution(long paletteBrush, int width, int height);

    private static native boolean native_setAdvancedSetting(long paletteBrush, String xml);

    private static native String native_getAdvancedSetting(long paletteBrush);

    /**
     * Matches the int overload argument for argument, so Native_getStrokeRect can switch between
     * them without reordering anything.
     */
    private static native RectF native_getStrokeRect(long paletteBrush, PointF[] points, float[] pressures,
                                                     int[] times, float strokeWidth, boolean visualEffect,
                                                     String xmlData);

    private static native boolean native_getPenAttribute(long paletteBrush, int type);

    /**
     * The long-handle counterpart of the int native_command.
     */
    private static native ArrayList<Object> native_command(long paletteBrush, int command,
                                                           ArrayList<Object> commandArgs);
}
