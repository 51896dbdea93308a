/*
 * Wraps one natively allocated crayon-style pen engine behind SpenPenInterface, keeping only a
 * native handle, a target bitmap and a bitness flag on the Java side. The constructor reads
 * Spen.osType() and creates the native object. Most public methods pass the handle to a private
 * Native_ helper. That helper picks the long or the int overload of the matching static native
 * method, based on the flag. Setters that report false from native code turn that into an
 * unchecked exception through SpenError. draw and redrawPen do nothing until setBitmap has
 * supplied a bitmap that is not recycled.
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

public class Crayon2 implements SpenPenInterface {
    /**
     * Drawing target passed in by setBitmap; while it is null, draw and redrawPen return without
     * calling native code. It is set back to null by onUnload, by setBitmap(null), and by draw or
     * redrawPen when they find the bitmap recycled.
     */
    private Bitmap mBitmap = null;
    /**
     * Fixed at construction and read by every Native_ helper to choose the native overload family;
     * it is true for any osType() result other than exactly 32.
     */
    private boolean mIs64 = false;
    /**
     * Handle from native_init_64 or native_init, kept as a long in both modes. In 32-bit mode the
     * int result is sign-extended on return, so a later (int) cast gives back the same value: for
     * example -5 widens to 0xFFFFFFFFFFFFFFFB and casts back to -5.
     */
    public final long nativeCrayon2;

    public Crayon2() {
        // This must run before Native_init on the next line, because Native_init reads mIs64 to
        // decide which init to call.
        this.mIs64 = Spen.osType() != 32;
        this.nativeCrayon2 = Native_init();
    }

    @Override
    protected void finalize() throws Throwable {
        // Frees the native object when the garbage collector finalizes this wrapper. Placing
        // super.finalize in the finally block means it runs even if the native release throws.
        try {
            if (mIs64) {
                native_finalize(this.nativeCrayon2);
            } else {
                native_finalize((int) this.nativeCrayon2);
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Forwards to native construction with the handle from the constructor; the boolean that
     * Native_construct returns is discarded here, so a failure raises nothing.
     */
    public void construct() {
        Native_construct(this.nativeCrayon2);
    }

    @Override
    public void onLoad(Context context) {
        Native_onLoad(this.nativeCrayon2);
    }

    @Override
    public String getPrivateKeyHint() {
        return null;
    }

    @Override
    public boolean unlock(String key) {
        return true;
    }

    @Override
    public void onUnload() {
        this.mBitmap = null;
        Native_onUnload(this.nativeCrayon2);
    }

    @Override
    public void setProperty(Bundle data) {
        Native_setProperty(this.nativeCrayon2, data);
    }

    @Override
    public void getProperty(Bundle data) {
        Native_getProperty(this.nativeCrayon2, data);
    }

    @Override
    public long getNativeHandle() {
        return this.nativeCrayon2;
    }

    @Override
    public void draw(MotionEvent e, RectF dirtyRect) {
        Bitmap bitmap = this.mBitmap;
        if (bitmap != null) {
            if (bitmap.isRecycled()) {
                this.mBitmap = null;
                return;
            }
            // Writes pixel (0,0) back with its own value, so the image content stays the same.
            // Bitmap.setPixel throws IllegalStateException on an immutable bitmap, so such a
            // bitmap fails here before any native call.
            this.mBitmap.setPixel(0, 0, this.mBitmap.getPixel(0, 0));
            // Passes the tool type of the first pointer (index 0) separately from the event. A
            // false result becomes an unchecked exception built from SpenError.getError() and this
            // object's toString().
            if (!Native_draw(this.nativeCrayon2, e, dirtyRect, e.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    @Override
    public void redrawPen(MotionEvent e, RectF dirtyRect) {
        Bitmap bitmap = this.mBitmap;
        if (bitmap != null) {
            if (bitmap.isRecycled()) {
                this.mBitmap = null;
                return;
            }
            this.mBitmap.setPixel(0, 0, this.mBitmap.getPixel(0, 0));
            if (!Native_redraw(this.nativeCrayon2, e, dirtyRect, e.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
        Bitmap current = this.mBitmap;
        if (current != null) {
            if (!Native_setBitmap(this.nativeCrayon2, current)) {
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    @Override
    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    @Override
    public void setReferenceBitmap(Bitmap bitmap) {
        if (this.mIs64) {
            native_setReferenceBitmap(this.nativeCrayon2, bitmap);
        } else {
            native_setReferenceBitmap((int) this.nativeCrayon2, bitmap);
        }
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setDepthMapBitmap(Bitmap bitmap) {
        if (this.mIs64) {
            native_setDepthMapBitmap(this.nativeCrayon2, bitmap);
        } else {
            native_setDepthMapBitmap((int) this.nativeCrayon2, bitmap);
        }
    }

    @Override
    public void setSize(float size) {
        if (!Native_setSize(this.nativeCrayon2, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public float getSize() {
        return Native_getSize(this.nativeCrayon2);
    }

    @Override
    public float getMinSettingValue() {
        return Native_getMinSettingValue(this.nativeCrayon2);
    }

    @Override
    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(this.nativeCrayon2);
    }

    @Override
    public void setColor(int color) {
        if (!Native_setColor(this.nativeCrayon2, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public int getColor() {
        return Native_getColor(this.nativeCrayon2);
    }

    @Override
    public void setCurveEnabled(boolean enable) {
        if (!Native_setCurveEnabled(this.nativeCrayon2, enable)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(this.nativeCrayon2);
    }

    @Override
    public void setEraserEnabled(boolean enable) {
        if (!Native_setEraserEnabled(this.nativeCrayon2, enable)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(this.nativeCrayon2);
    }

    @Override
    public void setScreenResolution(int width, int height) {
        if (!Native_setScreenResolution(this.nativeCrayon2, width, height)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public void setAdvancedSetting(String stringSetting) {
        // Short-circuit order: a null or empty string stops before any native call and is silently
        // ignored, for example "" makes isEmpty() true. Only a non-empty string that native code
        // rejects throws.
        if (stringSetting != null && !stringSetting.isEmpty() && !Native_setAdvancedSetting(this.nativeCrayon2, stringSetting)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public String getAdvancedSetting() {
        return Native_getAdvancedSetting(this.nativeCrayon2);
    }

    @Override
    public void showAdvancedSetting(Context context, SpenPenInterface.ChangeListener listener, ViewGroup parent) {
    }

    @Override
    public void hideAdvancedSetting() {
    }

    @Override
    public RectF getStrokeRect(PointF[] points, float[] pressures, int[] pointType, float size, boolean isCurvable, String stString) {
        return Native_getStrokeRect(this.nativeCrayon2, points, pressures, pointType, size, isCurvable, stString);
    }

    @Override
    public boolean getPenAttribute(int type) {
        return Native_getPenAttribute(this.nativeCrayon2, type);
    }

    /**
     * The int result of native_init is widened to long here, which is what makes the later (int)
     * casts lossless.
     */
    private long Native_init() {
        if (this.mIs64) {
            return native_init_64();
        }
        return native_init();
    }

    /**
     * Each Native_ helper below follows one pattern: the long overload when mIs64 is true,
     * otherwise the int overload with the handle narrowed back.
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

    private boolean Native_setProperty(long nativePen, Bundle data) {
        if (this.mIs64) {
            return native_setProperty(nativePen, data);
        }
        return native_setProperty((int) nativePen, data);
    }

    private boolean Native_getProperty(long nativePen, Bundle data) {
        if (this.mIs64) {
            return native_getProperty(nativePen, data);
        }
        return native_getProperty((int) nativePen, data);
    }

    private boolean Native_draw(long nativePen, MotionEvent e, RectF dirtyRect, int toolType) {
        if (this.mIs64) {
            return native_draw(nativePen, e, dirtyRect, toolType);
        }
        return native_draw((int) nativePen, e, dirtyRect, toolType);
    }

    private boolean Native_redraw(long nativePen, MotionEvent allEvent, RectF dirtyRect, int toolType) {
        if (this.mIs64) {
            return native_redraw(nativePen, allEvent, dirtyRect, toolType);
        }
        return native_redraw((int) nativePen, allEvent, dirtyRect, toolType);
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

    private boolean Native_setCurveEnabled(long nativePen, boolean enable) {
        if (this.mIs64) {
            return native_setCurveEnabled(nativePen, enable);
        }
        return native_setCurveEnabled((int) nativePen, enable);
    }

    private boolean Native_isCurveEnabled(long nativePen) {
        if (this.mIs64) {
            return native_isCurveEnabled(nativePen);
        }
        return native_isCurveEnabled((int) nativePen);
    }

    private boolean Native_setEraserEnabled(long nativePen, boolean enable) {
        if (this.mIs64) {
            return native_setEraserEnabled(nativePen, enable);
        }
        return native_setEraserEnabled((int) nativePen, enable);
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

    private boolean Native_setAdvancedSetting(long nativePen, String stringSetting) {
        if (this.mIs64) {
            return native_setAdvancedSetting(nativePen, stringSetting);
        }
        return native_setAdvancedSetting((int) nativePen, stringSetting);
    }

    private String Native_getAdvancedSetting(long nativePen) {
        if (this.mIs64) {
            return native_getAdvancedSetting(nativePen);
        }
        return native_getAdvancedSetting((int) nativePen);
    }

    private RectF Native_getStrokeRect(long nativePen, PointF[] points, float[] pressures, int[] pointType, float size, boolean isCurvable, String stString) {
        if (this.mIs64) {
            return native_getStrokeRect(nativePen, points, pressures, pointType, size, isCurvable, stString);
        }
        return native_getStrokeRect((int) nativePen, points, pressures, pointType, size, isCurvable, stString);
    }

    private boolean Native_getPenAttribute(long nativePen, int type) {
        if (this.mIs64) {
            return native_getPenAttribute(nativePen, type);
        }
        return native_getPenAttribute((int) nativePen, type);
    }

    /**
     * The int-handle natives are used when mIs64 is false. They match one for one the long-handle
     * set that starts at native_init_64.
     */
    private static native int native_init();

    private static native void native_finalize(int nativePen);

    private static native boolean native_construct(int nativePen);

    private static native void native_onLoad(int nativePen);

    private static native void native_onUnload(int nativePen);

    private static native boolean native_setProperty(int nativePen, Bundle bundle);

    private static native boolean native_getProperty(int nativePen, Bundle bundle);

    private static native boolean native_draw(int nativePen, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_start(int nativePen, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_move(int nativePen, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_end(int nativePen, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_redraw(int nativePen, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_setBitmap(int nativePen, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(int nativePen, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(int nativePen, Bitmap bitmap);

    private static native boolean native_setSize(int nativePen, float size);

    private static native float native_getSize(int nativePen);

    private static native float native_getMinSettingValue(int nativePen);

    private static native float native_getMaxSettingValue(int nativePen);

    private static native boolean native_setColor(int nativePen, int color);

    private static native int native_getColor(int nativePen);

    private static native boolean native_setCurveEnabled(int nativePen, boolean enable);

    private static native boolean native_isCurveEnabled(int nativePen);

    private static native boolean native_setEraserEnabled(int nativePen, boolean enable);

    private static native boolean native_isEraserEnabled(int nativePen);

    private static native boolean native_setScreenResolution(int nativePen, int width, int height);

    private static native boolean native_setAdvancedSetting(int nativePen, String setting);

    private static native String native_getAdvancedSetting(int nativePen);

    private static native RectF native_getStrokeRect(int nativePen, PointF[] points, float[] pressures, int[] pointType, float size, boolean isCurvable, String setting);

    private static native boolean native_getPenAttribute(int nativePen, int type);

    private static native ArrayList<Object> native_command(int nativePen, int command, ArrayList<Object> arrayList);

    /**
     * The long-handle natives are used when mIs64 is true. They take the full 64-bit handle
     * without narrowing.
     */
    private static native long native_init_64();

    private static native void native_finalize(long nativePen);

    private static native boolean native_construct(long nativePen);

    private static native void native_onLoad(long nativePen);

    private static native void native_onUnload(long nativePen);

    private static native boolean native_setProperty(long nativePen, Bundle bundle);

    private static native boolean native_getProperty(long nativePen, Bundle bundle);

    private static native boolean native_draw(long nativePen, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_start(long nativePen, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_move(long nativePen, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_end(long nativePen, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_redraw(long nativePen, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_setBitmap(long nativePen, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(long nativePen, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(long nativePen, Bitmap bitmap);

    private static native boolean native_setSize(long nativePen, float size);

    private static native float native_getSize(long nativePen);

    private static native float native_getMinSettingValue(long nativePen);

    private static native float native_getMaxSettingValue(long nativePen);

    private static native boolean native_setColor(long nativePen, int color);

    private static native int native_getColor(long nativePen);

    private static native boolean native_setCurveEnabled(long nativePen, boolean enable);

    private static native boolean native_isCurveEnabled(long nativePen);

    private static native boolean native_setEraserEnabled(long nativePen, boolean enable);

    private static native boolean native_isEraserEnabled(long nativePen);

    private static native boolean native_setScreenResolution(long nativePen, int width, int height);

    private static native boolean native_setAdvancedSetting(long nativePen, String setting);

    private static native String native_getAdvancedSetting(long nativePen);

    private static native RectF native_getStrokeRect(long nativePen, PointF[] points, float[] pressures, int[] pointType, float size, boolean isCurvable, String setting);

    private static native boolean native_getPenAttribute(long nativePen, int type);

    private static native ArrayList<Object> native_command(long nativePen, int command, ArrayList<Object> arrayList);
}
