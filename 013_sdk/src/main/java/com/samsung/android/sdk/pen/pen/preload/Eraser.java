/*
 * Wraps a native eraser object behind the pen plugin interface and forwards most calls to it
 * through a numeric handle. The constructor picks the 32-bit or 64-bit native entry points once,
 * from Spen.osType(), and creates the native object. Each private Native_ wrapper then routes a
 * call to the matching overload, casting the handle to int on 32-bit systems. The target bitmap is
 * also held on the Java side, and draw and redraw do nothing until a live bitmap has been set.
 * When a native setter or drawing call returns false, the error is raised as an unchecked
 * exception through SpenError, while getters return the native value unchecked.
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

public class Eraser implements SpenPenInterface{
    /**
     * Handle of the native eraser, set once in the constructor and passed to every native call. On
     * 32-bit systems it holds the int returned by native_init, widened to long.
     */
    public final long nativeEraser;//long type
    /**
     * Target bitmap given to setBitmap. It is cleared by onUnload and when draw or redraw finds it
     * recycled. While it is null, draw and redraw return at once.
     */
    private Bitmap mBitmap;
    /**
     * Chooses between the long-handle and int-handle native overloads. Every Native_ wrapper reads
     * it, so it must be set before any of them runs.
     */
    private boolean mIs64 = false;

    public Eraser() {
        // Must run before Native_init, which reads mIs64. If the two lines were swapped, the field
        // would still be false and a 64-bit system would be given the int-handle native_init.
        mIs64 = Spen.osType() != 32;
        // Assigned here and nowhere else, because the field is final.
        nativeEraser = Native_init();
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs when the garbage collector reclaims the object and releases the native eraser. It
        // chooses the overload directly instead of going through a wrapper. The call sits in
        // try/finally so that super.finalize still runs if the native call throws.
        try {
            if (mIs64) {
                native_finalize(nativeEraser);
            } else {
                native_finalize((int) nativeEraser);
            }
        } finally {
            super.finalize();
        }
    }

    public void construct() {
        // A second setup step kept apart from the constructor, which only creates the native
        // object.
        Native_construct(nativeEraser);
    }


    @Override
    public void onLoad(Context context) {
        // The Context is not used; only the handle is passed to native code.
        Native_onLoad(nativeEraser);
    }

    @Override
    public String getPrivateKeyHint() {
        // No key scheme is used: the hint is null, and unlock returns true for any argument,
        // including null.
        return null;
    }

    @Override
    public boolean unlock(String privateKey) {
        return true;
    }

    @Override
    public void onUnload() {
        // The Java reference is dropped before the native unload, so a later draw or redraw
        // returns early instead of touching the bitmap.
        mBitmap = null;
        Native_onUnload(nativeEraser);
    }

    @Override
    public void setProperty(Bundle bundle) {
        // The caller's Bundle is handed to native code unchanged, and getProperty passes its
        // Bundle the same way. Failures are not turned into exceptions here, unlike in the setters
        // below.
        Native_setProperty(nativeEraser, bundle);
    }

    @Override
    public void getProperty(Bundle bundle) {
        Native_getProperty(nativeEraser, bundle);
    }

    @Override
    public long getNativeHandle() {
        // Returns the raw handle. On 32-bit systems this is the int handle widened to long.
        return nativeEraser;
    }

    @Override
    public void draw(MotionEvent event, RectF dirtyRectF) {
        // With no bitmap there is nothing to draw into, so the stroke event is dropped without an
        // error.
        if(mBitmap == null) {
            return;
        } else if(mBitmap.isRecycled()) {
            // Clearing the recycled bitmap here means later calls stop at the null check until
            // setBitmap supplies a new one.
            mBitmap = null;
            return;
        }
        // Rewrites the pixel at the origin unchanged before the native call. This must come
        // after the recycled check, because Bitmap.setPixel throws on a recycled bitmap and also
        // throws if the bitmap is immutable.
        mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
        // The tool type is read from pointer index 0, so the first pointer decides it. A false
        // result is handed to SpenError.ThrowUncheckedException along with the last
        // SpenError.getError() code.
        if(!Native_draw(nativeEraser, event, dirtyRectF, event.getToolType(0))) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public void redrawPen(MotionEvent allEvent, RectF viewRectF) {
        // Uses the same guards as draw, but replays the whole event within the view rectangle
        // through the native redraw.
        if(mBitmap == null) {
            return;
        } else if(mBitmap.isRecycled()) {
            mBitmap = null;
            return;
        }
        // Repeats the same-pixel write from draw, also placed after the recycled check.
        mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
        if(!Native_redraw(nativeEraser, allEvent, viewRectF, allEvent.getToolType(0))) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The field is assigned before the null test, so setBitmap(null) clears the Java reference
        // without making a native call.
        mBitmap = bitmap;
        if(mBitmap == null) {
            return;
        }
        // If the native side rejects the bitmap, the exception is thrown after mBitmap already
        // holds the new bitmap.
        if(!Native_setBitmap(nativeEraser,mBitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * The body is empty, so a reference bitmap has no effect on this eraser. setDepthMapBitmap
     * below is empty in the same way.
     */
    @Override
    public void setReferenceBitmap(Bitmap bitmap) {
    }

    @Override
    public void setDepthMapBitmap(Bitmap bitmap) {
    }

    @Override
    public void setSize(float size) {
        // Whether a size is accepted is decided by native code, and a false result becomes an
        // unchecked exception. getMinSettingValue and getMaxSettingValue report the native range.
        if(!Native_setSize(nativeEraser,size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public float getSize() {
        // Getters return whatever native code reports, and no error check is made.
        return Native_getSize(nativeEraser);
    }

    @Override
    public float getMinSettingValue() {
        return Native_getMinSettingValue(nativeEraser);
    }

    @Override
    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(nativeEraser);
    }

    @Override
    public void setColor(int color) {
        // The color int is passed through unchanged, and a false result throws as in the other
        // setters.
        if(!Native_setColor(nativeEraser, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public int getColor() {
        return Native_getColor(nativeEraser);
    }

    @Override
    public void setCurveEnabled(boolean set) {
        // Curve smoothing is toggled in native code, and the result is checked in the same way as
        // setColor.
        if(!Native_setCurveEnabled(nativeEraser, set)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(nativeEraser);
    }

    @Override
    public void setEraserEnabled(boolean set) {
        // The eraser flag lives in native state, and isEraserEnabled reads it back.
        if(!Native_setEraserEnabled(nativeEraser, set)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(nativeEraser);
    }

    @Override
    public void setScreenResolution(int width, int height) {
        // Width and height are forwarded as given, and any check on their range is left to native
        // code.
        if(!Native_setScreenResolution(nativeEraser, width, height)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public void setAdvancedSetting(String info) {
        if(!Native_setAdvancedSetting(nativeEraser, info)) {
            // Calling toString() without a receiver is the same as this.toString() in the other
            // setters.
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public String getAdvancedSetting() {
        return Native_getAdvancedSetting(nativeEraser);
    }

    @Override
    public void showAdvancedSetting(Context context, SpenPenInterface.ChangeListener listener, ViewGroup root) {
        // No settings UI is shown, and the listener is never called. hideAdvancedSetting is
        // likewise a no-op.
        return;
    }

    @Override
    public void hideAdvancedSetting() {
        return;
    }

    @Override
    public RectF getStrokeRect(PointF[] pointF, float[] pressure,
                               int[] timeStamp, float scaleX, boolean applyCurve, String infoDetail) {
        // The bounds are computed in native code from the parallel point, pressure and timestamp
        // arrays together with scaleX, and the RectF is returned as native code gives it.
        return Native_getStrokeRect(nativeEraser, pointF, pressure, timeStamp, scaleX, applyCurve, infoDetail);
    }

    @Override
    public boolean getPenAttribute(int attributes) {
        // Answers in native code whether the eraser has the requested attribute.
        return Native_getPenAttribute(nativeEraser, attributes);
    }

    /** Native calling **/
    private long Native_init() {
        // On 64-bit systems native_init_64 returns a long. Otherwise the int from native_init is
        // widened, so an int handle of -5 becomes -5L.
        if(mIs64) return native_init_64();
        return native_init();
    }
    private boolean Native_construct(long native_Pen) {
        // Every wrapper below follows the same pattern. On 32-bit systems the (int) cast undoes
        // the widening done in Native_init, so -5L becomes -5 again. On 64-bit systems the long is
        // passed whole, because the cast would drop its upper 32 bits.
        if(mIs64) return native_construct(native_Pen);
        return native_construct((int) native_Pen);
    }
    private void Native_onLoad(long native_Pen) {
        if(mIs64) native_onLoad(native_Pen);
        else native_onLoad((int) native_Pen);
    }

    private void Native_onUnload(long native_Pen) {
        if(mIs64) native_onUnload(native_Pen);
        else native_onUnload((int) native_Pen);
    }

    private boolean Native_setProperty(long native_Pen, Bundle bundle) {
        if(mIs64) return native_setProperty(native_Pen,bundle);
        return native_setProperty((int)native_Pen, bundle);
    }

    private boolean Native_getProperty(long native_Pen, Bundle bundle) {
        if(mIs64) return native_getProperty(native_Pen,bundle);
        return native_getProperty((int)native_Pen, bundle);
    }
    private boolean Native_draw(long native_Pen, MotionEvent event, RectF dirtyRectF, int toolType) {
        if(mIs64) return native_draw(native_Pen,event,dirtyRectF,toolType);
        return native_draw((int)native_Pen, event, dirtyRectF, toolType);
    }

    private boolean Native_redraw(long native_Pen, MotionEvent event, RectF dirtyRectF, int toolType) {
        if(mIs64) return native_redraw(native_Pen,event,dirtyRectF,toolType);
        return native_redraw((int)native_Pen, event, dirtyRectF, toolType);
    }

    private boolean Native_setBitmap(long native_Pen, Bitmap bitmap) {
        if(mIs64) return native_setBitmap(native_Pen,bitmap);
        return native_setBitmap((int)native_Pen, bitmap);
    }

    private boolean Native_setSize(long native_Pen, float size) {
        if(mIs64) return native_setSize(native_Pen,size);
        return native_setSize((int)native_Pen, size);
    }

    private float Native_getSize(long native_Pen) {
        if(mIs64) return native_getSize(native_Pen);
        return native_getSize((int)native_Pen);
    }

    private float Native_getMinSettingValue(long native_Pen) {
        if(mIs64) return native_getMinSettingValue(native_Pen);
        return native_getMinSettingValue((int)native_Pen);
    }

    private float Native_getMaxSettingValue(long native_Pen) {
        if(mIs64) return native_getMaxSettingValue(native_Pen);
        return native_getMaxSettingValue((int)native_Pen);
    }

    private boolean Native_setColor(long native_Pen, int color) {
        if(mIs64) return native_setColor(native_Pen,color);
        return native_setColor((int)native_Pen, color);
    }

    private int Native_getColor(long native_Pen) {
        if(mIs64) return native_getColor(native_Pen);
        return native_getColor((int)native_Pen);
    }

    private boolean Native_setCurveEnabled(long native_Pen, boolean set) {
        if(mIs64) return native_setCurveEnabled(native_Pen,set);
        return native_setCurveEnabled((int)native_Pen, set);
    }

    private boolean Native_isCurveEnabled(long native_Pen) {
        if(mIs64) return native_isCurveEnabled(native_Pen);
        return native_isCurveEnabled((int)native_Pen);
    }

    private boolean Native_setEraserEnabled(long native_Pen, boolean set) {
        if(mIs64) return native_setEraserEnabled(native_Pen,set);
        return native_setEraserEnabled((int)native_Pen, set);
    }

    private boolean Native_isEraserEnabled(long native_Pen) {
        if(mIs64) return native_isEraserEnabled(native_Pen);
        return native_isEraserEnabled((int)native_Pen);
    }

    private boolean Native_setScreenResolution(long native_Pen, int width, int height) {
        if(mIs64) return native_setScreenResolution(native_Pen,width,height);
        return native_setScreenResolution((int)native_Pen, width, height);
    }

    private boolean Native_setAdvancedSetting(long native_Pen, String info) {
        if (mIs64) return native_setAdvancedSetting(native_Pen, info);
        return native_setAdvancedSetting((int)native_Pen, info);
    }

    private String Native_getAdvancedSetting(long native_Pen) {
        if (mIs64) return native_getAdvancedSetting(native_Pen);
        return native_getAdvancedSetting((int)native_Pen);
    }

    private RectF Native_getStrokeRect(long native_Pen, PointF[] pointF, float[] pressure,
                                       int[] timeStamp, float scaleX, boolean applyCurve, String infoDetail) {
        if(mIs64) return native_getStrokeRect(native_Pen,pointF,pressure,timeStamp,scaleX,applyCurve,infoDetail);
        return native_getStrokeRect((int)native_Pen, pointF, pressure, timeStamp, scaleX, applyCurve, infoDetail);
    }

    private boolean Native_getPenAttribute(long native_Pen, int attributes) {
        if(mIs64) return native_getPenAttribute(native_Pen,attributes);
        return native_getPenAttribute((int)native_Pen, attributes);
    }

    //32 bit call
    private static native int native_init();
    /**
     * The int-handle entry points are called when mIs64 is false. finalize calls native_finalize
     * directly rather than through a wrapper.
     */
    private static native void native_finalize(int native_Pen);
    private static native boolean native_construct(int native_Pen);
    private static native void native_onLoad(int native_Pen);
    private static native void native_onUnload(int native_Pen);
    private static native boolean native_setProperty(int native_Pen, Bundle bundle);
    private static native boolean native_getProperty(int native_Pen, Bundle bundle);
    private static native boolean native_draw(int native_Pen, MotionEvent event, RectF dirtyRect, int toolType);
    private static native boolean native_start(int native_Pen, MotionEvent event, RectF viewRect, int toolType);
    private static native boolean native_move(int native_Pen, MotionEvent event, RectF viewRect, int toolType);
    private static native boolean native_end(int native_Pen, MotionEvent event, RectF viewRect, int toolType);
    private static native boolean native_redraw(int native_Pen, MotionEvent event, RectF viewRect, int toolType);
    private static native boolean native_setBitmap(int native_Pen, Bitmap bitmap);
    private static native boolean native_setReferenceBitmap(int native_Pen, Bitmap bitmap);
    private static native boolean native_setDepthMapBitmap(int native_Pen, Bitmap bitmap);
    private static native boolean native_setSize(int native_Pen, float size);
    private static native float native_getSize(int native_Pen);
    private static native float native_getMinSettingValue(int native_Pen);
    private static native float native_getMaxSettingValue(int native_Pen);
    private static native boolean native_setColor(int native_Pen, int color);
    private static native int native_getColor(int native_Pen);
    private static native boolean native_setCurveEnabled(int native_Pen, boolean set);
    private static native boolean native_isCurveEnabled(int native_Pen);
    private static native boolean native_setEraserEnabled(int native_Pen, boolean set);
    private static native boolean native_isEraserEnabled(int native_Pen);
    private static native boolean native_setScreenResolution(int native_Pen, int width, int height);
    private static native boolean native_setAdvancedSetting(int native_Pen, String info);
    private static native String native_getAdvancedSetting(int native_Pen);
    private static native RectF native_getStrokeRect(int native_Pen, PointF[] pointF, float[] pressure,
                                       int[] timeStamp, float scaleX, boolean applyCurve, String infoDetail);
    private static native boolean native_getPenAttribute(int native_Pen, int attributes);
    private static native ArrayList<Object> native_command(int native_Pen, int command, ArrayList<Object> data);

    //64 bit call
    private static native long native_init_64();
    /**
     * Each long-handle overload shares its name with an int-handle one, and the Java compiler
     * picks the overload from the handle's static type, int or long.
     */
    private static native void native_finalize(long native_Pen);
    private static native boolean native_construct(long native_Pen);
    private static native void native_onLoad(long native_Pen);
    private static native void native_onUnload(long native_Pen);
    private static native boolean native_setProperty(long native_Pen, Bundle bundle);
    private static native boolean native_getProperty(long native_Pen, Bundle bundle);
    private static native boolean native_draw(long native_Pen, MotionEvent event, RectF dirtyRect, int toolType);
    private static native boolean native_start(long native_Pen, MotionEvent event, RectF viewRect, int toolType);
    private static native boolean native_move(long native_Pen, MotionEvent event, RectF viewRect, int toolType);
    private static native boolean native_end(long native_Pen, MotionEvent event, RectF viewRect, int toolType);
    private static native boolean native_redraw(long native_Pen, MotionEvent event, RectF viewRect, int toolType);
    private static native boolean native_setBitmap(long native_Pen, Bitmap bitmap);
    private static native boolean native_setReferenceBitmap(long native_Pen, Bitmap bitmap);
    private static native boolean native_setDepthMapBitmap(long native_Pen, Bitmap bitmap);
    private static native boolean native_setSize(long native_Pen, float size);
    private static native float native_getSize(long native_Pen);
    private static native float native_getMinSettingValue(long native_Pen);
    private static native float native_getMaxSettingValue(long native_Pen);
    private static native boolean native_setColor(long native_Pen, int color);
    private static native int native_getColor(long native_Pen);
    private static native boolean native_setCurveEnabled(long native_Pen, boolean set);
    private static native boolean native_isCurveEnabled(long native_Pen);
    private static native boolean native_setEraserEnabled(long native_Pen, boolean set);
    private static native boolean native_isEraserEnabled(long native_Pen);
    private static native boolean native_setScreenResolution(long native_Pen, int width, int height);
    private static native boolean native_setAdvancedSetting(long native_Pen, String info);
    private static native String native_getAdvancedSetting(long native_Pen);
    private static native RectF native_getStrokeRect(long native_Pen, PointF[] pointF, float[] pressure,
                                                     int[] timeStamp, float scaleX, boolean applyCurve, String infoDetail);
    private static native boolean native_getPenAttribute(long native_Pen, int attributes);
    private static native ArrayList<Object> native_command(long native_Pen, int command, ArrayList<Object> data);
}
