/*
 * Wraps a pen plugin whose stroke engine lives in native code, holding the opaque handle that
 * native initialisation returns and passing it to every native call. Each interface method goes
 * through a private Native_ helper that picks the long or int overload of the native method from a
 * flag set once at construction, narrowing the handle to int on the 32-bit path. Most setters and
 * both draw paths treat a false native result as failure and raise an unchecked exception built
 * from SpenError's current error code. Drawing happens only while a bitmap is attached and not
 * recycled: setBitmap hands it to the native side, and draw and redrawPen check it first. The
 * native object is released in finalize, so the handle stays valid for the whole life of the Java
 * object.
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

public class MagicPen implements SpenPenInterface {
    /**
     * Handle to the native pen object, obtained from native_init or native_init_64 in the
     * constructor; being final, it never changes, and getNativeHandle exposes the same value to
     * callers.
     */
    public final long nativeMagicPen;
    /**
     * Current drawing target; null makes draw and redrawPen return without touching native code,
     * and it is reset to null when found recycled and in onUnload.
     */
    private Bitmap mBitmap;
    /**
     * True unless Spen.osType() reports 32, and then every native call uses the long-handle
     * overload; otherwise the handle is cast to int.
     */
    private boolean mIs64;

    public MagicPen() {
        mIs64 = false;
        // Must be assigned before the next line, because Native_init reads mIs64 to choose between
        // native_init_64 and native_init.
        mIs64 = Spen.osType() != 32;
        nativeMagicPen = Native_init();
    }

    /**
     * Frees the native object with the overload matching the handle width chosen at construction;
     * super.finalize still runs if the native call throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (mIs64) {
                native_finalize(nativeMagicPen);
            } else {
                native_finalize((int) nativeMagicPen);
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * The boolean from Native_construct is dropped, so a native construction failure is not
     * reported to the caller.
     */
    public void construct() {
        Native_construct(nativeMagicPen);
    }

    @Override
    public void onLoad(Context context) {
        // The Context argument is not forwarded; the native side only receives the handle.
        Native_onLoad(nativeMagicPen);
    }

    @Override
    public String getPrivateKeyHint() {
        // No key hint is offered, and unlock below accepts any key, null included, by always
        // returning true.
        return null;
    }

    @Override
    public boolean unlock(String key) {
        return true;
    }

    @Override
    public void onUnload() {
        // Dropping the Java reference first means any later draw or redrawPen is a no-op until
        // setBitmap attaches a new bitmap.
        mBitmap = null;
        Native_onUnload(nativeMagicPen);
    }

    @Override
    public void setProperty(Bundle bundle) {
        // Unlike the other setters, a false result from native setProperty is ignored and no
        // exception is thrown; getProperty below behaves the same way.
        Native_setProperty(nativeMagicPen, bundle);
    }

    @Override
    public void getProperty(Bundle bundle) {
        Native_getProperty(nativeMagicPen, bundle);
    }

    @Override
    public long getNativeHandle() {
        return nativeMagicPen;
    }

    @Override
    public void draw(MotionEvent motionEvent, RectF rectF) {
        // Without an attached bitmap the event is silently ignored rather than reported as an
        // error.
        if (mBitmap != null) {
            // A recycled bitmap is detached, so this call and later ones draw nothing, and no
            // exception is raised for it.
            if (mBitmap.isRecycled()) {
                mBitmap = null;
                return;
            }
            // Pixel (0,0) is rewritten unchanged on every call before the native draw. This throws
            // if the bitmap is immutable.
            mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
            // The tool type of pointer index 0 is passed as the native mode, so the event must
            // carry at least one pointer; on failure the exception carries SpenError.getError()
            // and this object's toString().
            if (!Native_draw(nativeMagicPen, motionEvent, rectF, motionEvent.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    @Override
    public void redrawPen(MotionEvent motionEvent, RectF rectF) {
        // Same guard, pixel touch and error handling as draw, but it calls the native redraw entry
        // point instead of native_draw.
        if (mBitmap != null) {
            if (mBitmap.isRecycled()) {
                mBitmap = null;
                return;
            }
            mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
            if (!Native_redraw(nativeMagicPen, motionEvent, rectF, motionEvent.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The field is assigned before the native call, so if native_setBitmap fails and an
        // exception is thrown, getBitmap still returns the rejected bitmap.
        mBitmap = bitmap;
        // A null bitmap only clears the Java field and is never passed to native code.
        if (mBitmap == null) {
            return;
        }
        if (!Native_setBitmap(nativeMagicPen, mBitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public void setReferenceBitmap(Bitmap bitmap) {
        // Calls the native method directly instead of through a helper; its boolean result is
        // discarded, and null is passed through unchecked.
        if (mIs64) {
            native_setReferenceBitmap(nativeMagicPen, bitmap);
        } else {
            native_setReferenceBitmap((int) nativeMagicPen, bitmap);
        }
    }

    @Override
    public void setDepthMapBitmap(Bitmap bitmap) {
    }

    @Override
    public void setSize(float size) {
        // A size the native side rejects turns into an unchecked exception; getMinSettingValue and
        // getMaxSettingValue report the range the native side uses.
        if (!Native_setSize(nativeMagicPen, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public float getSize() {
        return Native_getSize(nativeMagicPen);
    }

    @Override
    public float getMinSettingValue() {
        return Native_getMinSettingValue(nativeMagicPen);
    }

    @Override
    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(nativeMagicPen);
    }

    @Override
    public void setColor(int color) {
        // The colour is passed as a packed int unchanged; a false native result throws like the
        // other setters.
        if (!Native_setColor(nativeMagicPen, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public int getColor() {
        return Native_getColor(nativeMagicPen);
    }

    @Override
    public void setCurveEnabled(boolean curve) {
        // Native failure raises the same unchecked exception as setSize.
        if (!Native_setCurveEnabled(nativeMagicPen, curve)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(nativeMagicPen);
    }

    @Override
    public void setEraserEnabled(boolean enable) {
        // Native failure raises the same unchecked exception as setSize.
        if (!Native_setEraserEnabled(nativeMagicPen, enable)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(nativeMagicPen);
    }

    @Override
    public void setScreenResolution(int screenWidth, int screenHeight) {
        // Width and height go to native code as given, with no check on the Java side for zero or
        // negative values.
        if (!Native_setScreenResolution(nativeMagicPen, screenWidth, screenHeight)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public void setAdvancedSetting(String setting) {
        // The setting string is forwarded unparsed; getAdvancedSetting returns whatever string the
        // native side holds.
        if (!Native_setAdvancedSetting(nativeMagicPen, setting)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public String getAdvancedSetting() {
        return Native_getAdvancedSetting(nativeMagicPen);
    }

    @Override
    public void showAdvancedSetting(Context context, ChangeListener changeListener, ViewGroup viewGroup) {
    }

    @Override
    public void hideAdvancedSetting() {
    }

    @Override
    public RectF getStrokeRect(PointF[] pointFs, float[] pressures, int[] timestamps, float size, boolean curvable, String setting) {
        // The bounds are computed entirely by native code from the supplied arrays and parameters;
        // the attached bitmap plays no part in this.
        return Native_getStrokeRect(nativeMagicPen, pointFs, pressures, timestamps, size, curvable, setting);
    }

    @Override
    public boolean getPenAttribute(int attrID) {
        // The attribute ID is forwarded unchecked and the native boolean is returned as is.
        return Native_getPenAttribute(nativeMagicPen, attrID);
    }

    /**
     * On the 32-bit path the int result is widened to long; for example an int handle of -5 is
     * stored as the long -5 by sign extension.
     */
    private long Native_init() {
        if (mIs64) {
            return native_init_64();
        }
        return native_init();
    }

    /**
     * Every helper below follows this pattern; narrowing with (int) on the 32-bit path gives back
     * the exact int that native_init returned, because that value was only ever widened, so -5
     * stored as a long casts back to -5.
     */
    private boolean Native_construct(long handle) {
        if (mIs64) {
            return native_construct(handle);
        }
        return native_construct((int) handle);
    }

    private void Native_onLoad(long handle) {
        if (mIs64) {
            native_onLoad(handle);
        } else {
            native_onLoad((int) handle);
        }
    }

    private void Native_onUnload(long handle) {
        if (mIs64) {
            native_onUnload(handle);
        } else {
            native_onUnload((int) handle);
        }
    }

    private boolean Native_setProperty(long handle, Bundle bundle) {
        if (mIs64) {
            return native_setProperty(handle, bundle);
        }
        return native_setProperty((int) handle, bundle);
    }

    private boolean Native_getProperty(long handle, Bundle bundle) {
        if (mIs64) {
            return native_getProperty(handle, bundle);
        }
        return native_getProperty((int) handle, bundle);
    }

    /**
     * Receives the tool type as its mode argument and returns the native success flag for draw to
     * check.
     */
    private boolean Native_draw(long handle, MotionEvent motionEvent, RectF rectF, int toolType) {
        if (mIs64) {
            return native_draw(handle, motionEvent, rectF, toolType);
        }
        return native_draw((int) handle, motionEvent, rectF, toolType);
    }

    private boolean Native_redraw(long handle, MotionEvent motionEvent, RectF rectF, int toolType) {
        if (mIs64) {
            return native_redraw(handle, motionEvent, rectF, toolType);
        }
        return native_redraw((int) handle, motionEvent, rectF, toolType);
    }

    /**
     * Returns the native success flag, which setBitmap turns into an exception when it is false.
     */
    private boolean Native_setBitmap(long handle, Bitmap bitmap) {
        if (mIs64) {
            return native_setBitmap(handle, bitmap);
        }
        return native_setBitmap((int) handle, bitmap);
    }

    private boolean Native_setSize(long handle, float size) {
        if (mIs64) {
            return native_setSize(handle, size);
        }
        return native_setSize((int) handle, size);
    }

    private float Native_getSize(long handle) {
        if (mIs64) {
            return native_getSize(handle);
        }
        return native_getSize((int) handle);
    }

    private float Native_getMinSettingValue(long handle) {
        if (mIs64) {
            return native_getMinSettingValue(handle);
        }
        return native_getMinSettingValue((int) handle);
    }

    private float Native_getMaxSettingValue(long handle) {
        if (mIs64) {
            return native_getMaxSettingValue(handle);
        }
        return native_getMaxSettingValue((int) handle);
    }

    private boolean Native_setColor(long handle, int color) {
        if (mIs64) {
            return native_setColor(handle, color);
        }
        return native_setColor((int) handle, color);
    }

    private int Native_getColor(long handle) {
        if (mIs64) {
            return native_getColor(handle);
        }
        return native_getColor((int) handle);
    }

    private boolean Native_setCurveEnabled(long handle, boolean curve) {
        if (mIs64) {
            return native_setCurveEnabled(handle, curve);
        }
        return native_setCurveEnabled((int) handle, curve);
    }

    private boolean Native_isCurveEnabled(long handle) {
        if (mIs64) {
            return native_isCurveEnabled(handle);
        }
        return native_isCurveEnabled((int) handle);
    }

    private boolean Native_setEraserEnabled(long handle, boolean enable) {
        if (mIs64) {
            return native_setEraserEnabled(handle, enable);
        }
        return native_setEraserEnabled((int) handle, enable);
    }

    private boolean Native_isEraserEnabled(long handle) {
        if (mIs64) {
            return native_isEraserEnabled(handle);
        }
        return native_isEraserEnabled((int) handle);
    }

    private boolean Native_setScreenResolution(long handle, int screenWidth, int screenHeight) {
        if (mIs64) {
            return native_setScreenResolution(handle, screenWidth, screenHeight);
        }
        return native_setScreenResolution((int) handle, screenWidth, screenHeight);
    }

    /**
     * The setting string is handed to native code unchanged.
     */
    private boolean Native_setAdvancedSetting(long handle, String setting) {
        if (mIs64) {
            return native_setAdvancedSetting(handle, setting);
        }
        return native_setAdvancedSetting((int) handle, setting);
    }

    private String Native_getAdvancedSetting(long handle) {
        if (mIs64) {
            return native_getAdvancedSetting(handle);
        }
        return native_getAdvancedSetting((int) handle);
    }

    /**
     * Both overloads return the RectF that native code builds; no default is substituted on the
     * Java side.
     */
    private RectF Native_getStrokeRect(long handle, PointF[] pointFs, float[] pressures, int[] timestamps, float size, boolean curvable, String setting) {
        if (mIs64) {
            return native_getStrokeRect(handle, pointFs, pressures, timestamps, size, curvable, setting);
        }
        return native_getStrokeRect((int) handle, pointFs, pressures, timestamps, size, curvable, setting);
    }

    private boolean Native_getPenAttribute(long handle, int attrID) {
        if (mIs64) {
            return native_getPenAttribute(handle, attrID);
        }
        return native_getPenAttribute((int) handle, attrID);
    }

    /**
     * Each native entry point is declared twice, once taking an int handle and once a long handle,
     * and JNI binds each overload to its own native symbol by parameter signature.
     */
    private native static boolean native_construct(int handle);

    private native static boolean native_construct(long handle);

    private native static void native_finalize(int handle);

    private native static void native_finalize(long handle);

    private native static ArrayList<Object> native_command(int handle, int eCommand, ArrayList<Object> list);

    private native static ArrayList<Object> native_command(long handle, int eCommand, ArrayList<Object> list);

    private native static boolean native_draw(int handle, MotionEvent motionEvent, RectF rectF, int mode);

    private native static boolean native_draw(long handle, MotionEvent motionEvent, RectF rectF, int mode);

    private native static boolean native_start(int handle, MotionEvent motionEvent, RectF rectF, int mode);

    private native static boolean native_start(long handle, MotionEvent motionEvent, RectF rectF, int mode);

    private native static boolean native_move(int handle, MotionEvent motionEvent, RectF rectF, int mode);

    private native static boolean native_move(long handle, MotionEvent motionEvent, RectF rectF, int mode);

    private native static boolean native_end(int handle, MotionEvent motionEvent, RectF rectF, int mode);

    private native static boolean native_end(long handle, MotionEvent motionEvent, RectF rectF, int mode);

    private native static boolean native_getPenAttribute(int handle, int attrID);

    private native static boolean native_getPenAttribute(long handle, int attrID);

    private native static int native_getColor(int handle);

    private native static int native_getColor(long handle);

    private native static RectF native_getStrokeRect(int handle, PointF[] pointFs, float[] pressures, int[] timestamps, float size, boolean curvable, String setting);

    private native static RectF native_getStrokeRect(long handle, PointF[] pointFs, float[] pressures, int[] timestamps, float size, boolean curvable, String setting);

    private native static boolean native_isCurveEnabled(int handle);

    private native static boolean native_isCurveEnabled(long handle);

    private native static boolean native_isEraserEnabled(int handle);

    private native static boolean native_isEraserEnabled(long handle);

    private native static boolean native_setAdvancedSetting(int handle, String str);

    private native static boolean native_setAdvancedSetting(long handle, String str);

    private native static boolean native_setBitmap(int handle, Bitmap bitmap);

    private native static boolean native_setBitmap(long handle, Bitmap bitmap);

    private native static boolean native_setReferenceBitmap(int handle, Bitmap bitmap);

    private native static boolean native_setReferenceBitmap(long handle, Bitmap bitmap);

    private native static boolean native_setDepthMapBitmap(int handle, Bitmap bitmap);

    private native static boolean native_setDepthMapBitmap(long handle, Bitmap bitmap);

    private native static boolean native_setColor(int handle, int color);

    private native static boolean native_setColor(long handle, int color);

    private native static boolean native_setCurveEnabled(int handle, boolean curve);

    private native static boolean native_setCurveEnabled(long handle, boolean curve);

    private native static boolean native_setEraserEnabled(int handle, boolean enable);

    private native static boolean native_setEraserEnabled(long handle, boolean enable);

    private native static boolean native_setProperty(int handle, Bundle bundle);

    private native static boolean native_setProperty(long handle, Bundle bundle);

    private native static boolean native_setScreenResolution(int handle, int screenwidth, int screenheight);

    private native static boolean native_setScreenResolution(long handle, int screenwidth, int screenheight);

    private native static boolean native_setSize(int handle, float size);

    private native static boolean native_setSize(long handle, float size);

    private native static float native_getSize(int handle);

    private native static float native_getSize(long handle);

    private native static float native_getMinSettingValue(int handle);

    private native static float native_getMinSettingValue(long handle);

    private native static String native_getAdvancedSetting(int handle);

    private native static String native_getAdvancedSetting(long handle);

    private native static float native_getMaxSettingValue(int handle);

    private native static float native_getMaxSettingValue(long handle);

    private native static boolean native_getProperty(int handle, Bundle bundle);

    private native static boolean native_getProperty(long handle, Bundle bundle);

    private native static boolean native_redraw(int handle, MotionEvent motionEvent, RectF rectF, int mode);

    private native static boolean native_redraw(long handle, MotionEvent motionEvent, RectF rectF, int mode);

    /**
     * Initialisation uses two names rather than overloads because the two variants take no
     * parameters and differ only in return type, which Java cannot overload on.
     */
    private native static int native_init();

    private native static long native_init_64();

    private native static void native_onLoad(int handle);

    private native static void native_onLoad(long handle);

    private native static void native_onUnload(int handle);

    private native static void native_onUnload(long handle);
}
