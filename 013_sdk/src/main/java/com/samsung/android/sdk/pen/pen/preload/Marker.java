/*
 * Forwards every SpenPenInterface call to a native marker object identified by a handle. The
 * constructor picks a 32-bit or 64-bit set of native entry points from Spen.osType() and stores
 * the handle as a long. Every later call goes through a private Native_ dispatcher, which narrows
 * the handle to int when the 32-bit set is in use. Drawing depends on a target bitmap given
 * through setBitmap: until one is set, and after onUnload or after it is found recycled, draw and
 * redrawPen do nothing. Setters that get false back from the native side throw the error reported
 * by SpenError, while getters return the native value directly.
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
 * Holds one native marker object for its whole lifetime: it is created in the constructor and
 * released only in finalize.
 */
public class Marker implements SpenPenInterface {
    /**
     * Handle returned by Native_init. In 32-bit mode it is the int result widened to long, so the
     * (int) casts in the dispatchers give back the exact value; for example, -5 widens to -5L and
     * narrows back to -5.
     */
    public final long nativeMarker;
    /**
     * Target bitmap shared by setBitmap, draw, redrawPen, getBitmap and onUnload; null means draw
     * and redrawPen return without reaching the native side.
     */
    private Bitmap mBitmap;

    /**
     * Selects which overload set every dispatcher calls; it is fixed in the constructor before the
     * handle is created.
     */
    private boolean mIs64;

    /**
     * Entry points taking an int handle, used when Spen.osType() reports 32. JNI tells them apart
     * from the long versions below by parameter type, so both sets can share names.
     */
    private native static int native_init();

    private native static void native_finalize(int nativeMarkerStyle);

    private native static boolean native_construct(int nativeMarker);

    private native static void native_onLoad(int nativeMarker);

    private native static void native_onUnload(int nativeMarker);

    private native static boolean native_setProperty(int nativeMarker, Bundle bundle);

    private native static boolean native_getProperty(int nativeMarker, Bundle bundle);

    private native static boolean native_draw(int nativeMarker, MotionEvent event, RectF dirty, int pointerType);

    private native static boolean native_start(int nativeMarker, MotionEvent motionEvent, RectF rectF, int pointerType);

    private native static boolean native_move(int nativeMarker, MotionEvent motionEvent, RectF rectF, int pointerType);

    private native static boolean native_end(int nativeMarker, MotionEvent motionEvent, RectF rectF, int pointerType);

    private native static boolean native_redraw(int nativeMarker, MotionEvent event, RectF rectF, int pointerType);

    private native static boolean native_setBitmap(int nativeMarker, Bitmap bitmap);

    private native static boolean native_setReferenceBitmap(int nativeMarker, Bitmap bitmap);

    private native static boolean native_setDepthMapBitmap(int nativeMarker, Bitmap bitmap);

    private native static boolean native_setSize(int nativeMarker, float size);

    private native static float native_getSize(int nativeMarker);

    private native static float native_getMinSettingValue(int nativeMarker);

    private native static float native_getMaxSettingValue(int nativeMarker);

    private native static boolean native_setColor(int nativeMarker, int color);

    private native static int native_getColor(int nativeMarker);

    private native static boolean native_setCurveEnabled(int nativeMarker, boolean enable);

    private native static boolean native_isCurveEnabled(int nativeMarker);

    private native static boolean native_setEraserEnabled(int nativeMarker, boolean enable);

    private native static boolean native_isEraserEnabled(int nativeMarker);

    private native static boolean native_setScreenResolution(int nativeMarker, int width, int height);

    private native static boolean native_setAdvancedSetting(int nativeMarker, String advanced);

    private native static String native_getAdvancedSetting(int nativeMarker);

    private native static RectF native_getStrokeRect(int nativeMarker, PointF[] pointfs, float[] pressuresArray, int[] timestampArray, float size, boolean available, String advanced);

    private native static boolean native_getPenAttribute(int nativeMarker, int type);

    private native static ArrayList<Object> native_command(int nativeMarker, int command, ArrayList<Object> arrayList);

    /**
     * Entry points taking a long handle, used whenever osType is anything but 32. native_init_64
     * needs its own name because it takes no arguments, and Java overloads cannot differ only by
     * return type.
     */
    private native static long native_init_64();

    private native static void native_finalize(long nativeMarkerStyle);

    private native static boolean native_construct(long nativeMarker);

    private native static void native_onLoad(long nativeMarker);

    private native static void native_onUnload(long nativeMarker);

    private native static boolean native_setProperty(long nativeMarker, Bundle bundle);

    private native static boolean native_getProperty(long nativeMarker, Bundle bundle);

    private native static boolean native_draw(long nativeMarker, MotionEvent event, RectF dirty, int pointerType);

    private native static boolean native_start(long nativeMarker, MotionEvent motionEvent, RectF rectF, int pointerType);

    private native static boolean native_move(long nativeMarker, MotionEvent motionEvent, RectF rectF, int pointerType);

    private native static boolean native_end(long nativeMarker, MotionEvent motionEvent, RectF rectF, int pointerType);

    private native static boolean native_redraw(long nativeMarker, MotionEvent event, RectF rectF, int pointerType);

    private native static boolean native_setBitmap(long nativeMarker, Bitmap bitmap);

    private native static boolean native_setReferenceBitmap(long nativeMarker, Bitmap bitmap);

    private native static boolean native_setDepthMapBitmap(long nativeMarker, Bitmap bitmap);

    private native static boolean native_setSize(long nativeMarker, float size);

    private native static float native_getSize(long nativeMarker);

    private native static float native_getMinSettingValue(long nativeMarker);

    private native static float native_getMaxSettingValue(long nativeMarker);

    private native static boolean native_setColor(long nativeMarker, int color);

    private native static int native_getColor(long nativeMarker);

    private native static boolean native_setCurveEnabled(long nativeMarker, boolean enable);

    private native static boolean native_isCurveEnabled(long nativeMarker);

    private native static boolean native_setEraserEnabled(long nativeMarker, boolean enable);

    private native static boolean native_isEraserEnabled(long nativeMarker);

    private native static boolean native_setScreenResolution(long nativeMarker, int width, int height);

    private native static boolean native_setAdvancedSetting(long nativeMarker, String advanced);

    private native static String native_getAdvancedSetting(long nativeMarker);

    private native static RectF native_getStrokeRect(long nativeMarker, PointF[] pointfs, float[] pressuresArray, int[] timestampArray, float size, boolean available, String advanced);

    private native static boolean native_getPenAttribute(long nativeMarker, int type);

    private native static ArrayList<Object> native_command(long nativeMarker, int command, ArrayList<Object> arrayList);

    public Marker() {
        mIs64 = false;
        // Any value other than exactly 32 picks the long set; for example, 64 gives true. This
        // must run before Native_init, which reads mIs64 to choose its entry point.
        mIs64 = Spen.osType() != 32;
        // The field is final, so it is assigned once here and the native object is never replaced
        // afterwards.
        nativeMarker = Native_init();
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the native object with the same width that was used to create it.
        try {
            if (mIs64) {
                native_finalize(nativeMarker);
            } else {
                native_finalize((int) nativeMarker);
            }
        } finally {
            // Sits in finally so the superclass finalizer still runs if the native release throws.
            super.finalize();
        }
    }

    /**
     * Second step after the constructor; the boolean from the native side is dropped, so nothing
     * is raised here on failure.
     */
    public void construct() {
        Native_construct(nativeMarker);
    }

    @Override
    public void onLoad(Context context) {
        // Only the handle reaches the native side; the Context is not passed on.
        Native_onLoad(nativeMarker);
    }

    @Override
    public String getPrivateKeyHint() {
        // No hint is offered; together with unlock returning true, no key is needed to use this
        // pen.
        return null;
    }

    @Override
    public boolean unlock(String key) {
        // Returns true for every key, null included.
        return true;
    }

    @Override
    public void onUnload() {
        // Cleared before the native unload, so draw and redrawPen become no-ops until setBitmap is
        // called again.
        mBitmap = null;
        Native_onUnload(nativeMarker);
    }

    @Override
    public void setProperty(Bundle property) {
        // The native result is discarded here, unlike in the setters below, so a rejected Bundle
        // does not throw.
        Native_setProperty(nativeMarker, property);
    }

    @Override
    public void getProperty(Bundle property) {
        // The caller's Bundle is handed to the native side as is, and the boolean result is
        // ignored.
        Native_getProperty(nativeMarker, property);
    }

    @Override
    public long getNativeHandle() {
        // In 32-bit mode this is the int handle widened to long, with its sign kept.
        return nativeMarker;
    }

    @Override
    public void draw(MotionEvent event, RectF dirtyRect) {
        // Without a target bitmap nothing is drawn and no error is raised.
        if (mBitmap != null) {
            if (mBitmap.isRecycled()) {
                // A recycled bitmap is dropped and this draw is skipped; later draws also do
                // nothing until setBitmap supplies a new bitmap.
                mBitmap = null;
            } else {
                // Rewrites pixel (0, 0) with its own value on every draw. Bitmap.setPixel throws
                // IllegalStateException on an immutable or recycled bitmap, so the bitmap passed
                // to setBitmap must be mutable.
                mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
                // The tool type of pointer index 0 is passed as the pointer type, so a multi-touch
                // event is classed by its first pointer only. On false, the last error from
                // SpenError is thrown, with this object's string as the detail.
                if (!Native_draw(nativeMarker, event, dirtyRect, event.getToolType(0))) {
                    SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
                }
            }
        }
    }

    @Override
    public void redrawPen(MotionEvent allEvent, RectF dirtyRect) {
        // Same guards as draw: a null bitmap skips the call, and a recycled one is cleared and
        // skipped.
        if (mBitmap != null) {
            if (mBitmap.isRecycled()) {
                mBitmap = null;
            } else {
                // Same pixel rewrite as in draw, so the same need for a mutable bitmap applies.
                mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
                // As in draw, only the first pointer's tool type is used.
                int pointerType = allEvent.getToolType(0);
                // allEvent is handed whole to the native redraw, and a false result throws through
                // SpenError.
                if (!Native_redraw(nativeMarker, allEvent, dirtyRect, pointerType)) {
                    SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
                }
            }
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // Stored before the null check, so passing null clears the target and disables drawing
        // without calling the native side.
        mBitmap = bitmap;
        if (mBitmap == null) {
            return;
        }
        // mBitmap is already assigned when this throws, so a bitmap the native side rejected is
        // still returned by getBitmap and used by draw.
        if (!Native_setBitmap(nativeMarker, mBitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public Bitmap getBitmap() {
        // Returns the stored reference: null after onUnload, after setBitmap(null), or once draw
        // or redrawPen has found it recycled.
        return mBitmap;
    }

    @Override
    public void setReferenceBitmap(Bitmap mBitmap) {

    }

    @Override
    public void setDepthMapBitmap(Bitmap mDepthMapBitmap) {

    }

    @Override
    public void setSize(float size) {
        // No bounds check is done in Java; a size the native side rejects surfaces as an unchecked
        // exception from SpenError.
        if (!Native_setSize(nativeMarker, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public float getSize() {
        // Getters such as this one have no error path; whatever the native side returns is passed
        // back unchanged.
        return Native_getSize(nativeMarker);
    }

    @Override
    public float getMinSettingValue() {
        return Native_getMinSettingValue(nativeMarker);
    }

    @Override
    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(nativeMarker);
    }

    @Override
    public void setColor(int color) {
        // The color int is passed through unchanged; a false result throws.
        if (!Native_setColor(nativeMarker, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public int getColor() {
        return Native_getColor(nativeMarker);
    }

    @Override
    public void setCurveEnabled(boolean curve) {
        // The flag goes to the native side as is; a false result throws.
        if (!Native_setCurveEnabled(nativeMarker, curve)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(nativeMarker);
    }

    @Override
    public void setEraserEnabled(boolean eraser) {
        // Same pattern as setCurveEnabled: the flag is forwarded, and a false result throws.
        if (!Native_setEraserEnabled(nativeMarker, eraser)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(nativeMarker);
    }

    @Override
    public void setScreenResolution(int xPixels, int yPixels) {
        // Width and height are passed through in that order with no validation in Java.
        if (!Native_setScreenResolution(nativeMarker, xPixels, yPixels)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public void setAdvancedSetting(String text) {
        // Whether the text is acceptable, null included, is left to the native side; a rejection
        // throws.
        if (!Native_setAdvancedSetting(nativeMarker, text)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public String getAdvancedSetting() {
        return Native_getAdvancedSetting(nativeMarker);
    }

    @Override
    public void showAdvancedSetting(Context context, SpenPenInterface.ChangeListener changeListener, ViewGroup container) {
        // do nothing
    }

    @Override
    public void hideAdvancedSetting() {
        // do nothing
    }

    @Override
    public RectF getStrokeRect(PointF[] pointfs, float[] pressureArray, int[] timeStamps, float thickness, boolean curve, String strokeStyle){
        // A pure pass-through with no error check and no bitmap requirement, so it works before
        // setBitmap is ever called.
        return Native_getStrokeRect(nativeMarker, pointfs, pressureArray, timeStamps, thickness, curve, strokeStyle);
    }

    @Override
    public boolean getPenAttribute(int attribute){
        // The attribute code is forwarded unchanged, and the native boolean is returned directly.
        return Native_getPenAttribute(nativeMarker, attribute);
    }

    /**
     * The 32-bit result is widened to long, so one field serves both modes.
     */
    private long Native_init(){
        return mIs64 ? native_init_64() : native_init();
    }

    /**
     * Every dispatcher below has this shape: the long handle goes straight to the 64-bit overload,
     * or is narrowed with (int) for the 32-bit one. The narrowing loses nothing, because in that
     * mode the value began as an int.
     */
    private boolean Native_construct(long nativeMarker){
        return mIs64 ? native_construct(nativeMarker) : native_construct((int)nativeMarker);
    }

    private void Native_onLoad(long nativeMarker) {
        if(mIs64)native_onLoad(nativeMarker);
        else native_onLoad((int)nativeMarker);
    }

    private void Native_onUnload(long nativeMarker) {
        if(mIs64)native_onUnload(nativeMarker);
        else native_onUnload((int)nativeMarker);
    }

    private boolean Native_setProperty(long nativeMarker, Bundle property){
        return mIs64 ? native_setProperty(nativeMarker, property) : native_setProperty((int)nativeMarker, property);
    }

    private boolean Native_getProperty(long nativeMarker, Bundle property) {
        return mIs64 ? native_getProperty(nativeMarker, property) : native_getProperty((int)nativeMarker, property);
    }

    /**
     * Reached from draw only after the bitmap has passed both the null and the recycled checks.
     */
    private boolean Native_draw(long nativeMarker, MotionEvent event, RectF dirty, int pointerType){
        return mIs64 ? native_draw(nativeMarker, event, dirty, pointerType) : native_draw((int) nativeMarker, event, dirty, pointerType);
    }

    /**
     * Reached from redrawPen under the same bitmap checks as Native_draw.
     */
    private boolean Native_redraw(long nativeMarker, MotionEvent event, RectF rectF, int pointerType){
        return mIs64 ? native_redraw(nativeMarker, event, rectF, pointerType) : native_redraw((int) nativeMarker, event, rectF, pointerType);
    }
    /**
     * Its only caller is setBitmap, after the null check, so bitmap is never null here.
     */
    private boolean Native_setBitmap(long nativeMarker, Bitmap bitmap){
        return mIs64 ? native_setBitmap(nativeMarker, bitmap) : native_setBitmap((int) nativeMarker, bitmap);
    }

    /**
     * Size travels as a float on both paths; only the handle width differs.
     */
    private boolean Native_setSize(long nativeMarker, float size){
        return mIs64 ? native_setSize(nativeMarker, size) : native_setSize((int)nativeMarker, size);
    }

    private float Native_getSize(long nativeMarker){
        return mIs64 ? native_getSize(nativeMarker) : native_getSize((int) nativeMarker);
    }

    private float Native_getMinSettingValue(long nativeMarker){
        return mIs64 ? native_getMinSettingValue(nativeMarker) : native_getMinSettingValue((int) nativeMarker);
    }

    private float Native_getMaxSettingValue(long nativeMarker){
        return mIs64 ? native_getMaxSettingValue(nativeMarker) : native_getMaxSettingValue((int) nativeMarker);
    }

    private boolean Native_setColor(long nativeMarker, int color){
        return mIs64 ? native_setColor(nativeMarker, color) : native_setColor((int) nativeMarker, color);
    }

    private int Native_getColor(long nativeMarker){
        return mIs64 ? native_getColor(nativeMarker) : native_getColor((int) nativeMarker);
    }

    private boolean Native_setCurveEnabled(long nativeMarker, boolean enable){
        return mIs64 ? native_setCurveEnabled(nativeMarker, enable) : native_setCurveEnabled((int) nativeMarker, enable);
    }

    private boolean Native_isCurveEnabled(long nativeMarker){
        return mIs64 ? native_isCurveEnabled(nativeMarker) : native_isCurveEnabled((int) nativeMarker);
    }

    private boolean Native_setEraserEnabled(long nativeMarker, boolean enable){
        return mIs64 ? native_setEraserEnabled(nativeMarker, enable) : native_setEraserEnabled((int) nativeMarker, enable);
    }

    private boolean Native_isEraserEnabled(long nativeMarker){
        return mIs64 ? native_isEraserEnabled(nativeMarker) : native_isEraserEnabled((int) nativeMarker);
    }

    private boolean Native_setScreenResolution(long nativeMarker, int width, int height){
        return mIs64 ? native_setScreenResolution(nativeMarker, width, height) : native_setScreenResolution((int) nativeMarker, width, height);
    }

    private boolean Native_setAdvancedSetting(long nativeMarker, String advanced){
        return mIs64 ? native_setAdvancedSetting(nativeMarker, advanced) : native_setAdvancedSetting((int) nativeMarker, advanced);
    }

    private String Native_getAdvancedSetting(long nativeMarker){
        return mIs64 ? native_getAdvancedSetting(nativeMarker) : native_getAdvancedSetting((int) nativeMarker);
    }

    /**
     * Argument order matches getStrokeRect, and the curve flag fills the parameter that the native
     * declaration calls available.
     */
    private RectF Native_getStrokeRect(long nativeMarker, PointF[] pointfs, float[] pressure, int[] time, float thickness, boolean curve, String advanced){
        return mIs64 ? native_getStrokeRect(nativeMarker, pointfs, pressure, time, thickness, curve, advanced) :
                native_getStrokeRect((int) nativeMarker, pointfs, pressure, time, thickness, curve, advanced);
    }

    /**
     * The type code passes through untouched on both paths.
     */
    private boolean Native_getPenAttribute(long nativeMarker, int type){
        return mIs64 ? native_getPenAttribute(nativeMarker, type) : native_getPenAttribute((int) nativeMarker, type);
    }


}
