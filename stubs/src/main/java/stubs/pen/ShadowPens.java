/*
 * Gives all the shadowed pen classes one shared registry, guarded by synchronized access. init
 * hands out handles from a counter that starts at 1, never reuses them and never removes an entry,
 * so handles stay distinct across pen types. Each shadow looks up the pen's state by that handle,
 * where setters only store a value and report true. Both draw and redraw stamp dots and ignore the
 * rectangle and int arguments, while the curve and eraser flags are stored but have no effect on
 * what is drawn.
 */
package stubs.pen;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.pen.preload.*;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;

/**
 * Stand-in for the native pen objects of the pen engine library (each pen plugin's long-handle
 * natives): native_init_64 makes a pen object, which keeps the size, colour, advanced setting,
 * curve and eraser flags and bitmap set on it and gives them back; drawing puts a dot of the
 * pen's colour and size at each point of the event on the bitmap. One shadow per pen class, each
 * handing its natives to the same host below. Every pen's size range is 1 to 72.
 */
public class ShadowPens {
    static final class PenObject {
        float size;
        int color;
        String advancedSetting = "";
        boolean curve;
        boolean eraser;
        Bitmap bitmap;

        boolean draw(MotionEvent event) {
            if (bitmap == null) {
                return true;
            }
            for (int i = 0; i < event.getHistorySize(); i++) {
                dot(event.getHistoricalX(i), event.getHistoricalY(i));
            }
            dot(event.getX(), event.getY());
            return true;
        }

        /**
         * Sets the pixels themselves, so the dot shows in every graphics mode.
         */
        private void dot(float x, float y) {
            float radius = Math.max(0.5f, size / 2);
            for (int py = Math.max(0, (int) (y - radius)); py < Math.min(bitmap.getHeight(), (int) Math.ceil(y + radius)); py++) {
                for (int px = Math.max(0, (int) (x - radius)); px < Math.min(bitmap.getWidth(), (int) Math.ceil(x + radius)); px++) {
                    if (Math.hypot(px + 0.5f - x, py + 0.5f - y) <= radius) {
                        bitmap.setPixel(px, py, color);
                    }
                }
            }
        }
    }

    /** The size range every pen reports. */
    static final float MIN_SETTING = 1f;
    static final float MAX_SETTING = 72f;

    private static final HashMap<Long, PenObject> sPens = new HashMap<Long, PenObject>();
    private static long sNextHandle = 1;

    static synchronized long init() {
        long handle = sNextHandle++;
        sPens.put(handle, new PenObject());
        return handle;
    }

    static synchronized PenObject pen(long handle) {
        return sPens.get(handle);
    }

    @Implements(AirBrushPen.class)
    public static class ShadowAirBrushPen {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }

    @Implements(Brush.class)
    public static class ShadowBrush {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }

    @Implements(BrushPen.class)
    public static class ShadowBrushPen {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }

    @Implements(ChineseBrush.class)
    public static class ShadowChineseBrush {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }

    @Implements(ChineseBrushBig.class)
    public static class ShadowChineseBrushBig {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }

    @Implements(Crayon.class)
    public static class ShadowCrayon {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }

    @Implements(Crayon2.class)
    public static class ShadowCrayon2 {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }

    @Implements(Eraser.class)
    public static class ShadowEraser {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }

    @Implements(FountainPen.class)
    public static class ShadowFountainPen {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }

    @Implements(InkPen.class)
    public static class ShadowInkPen {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }

    @Implements(MagicPen.class)
    public static class ShadowMagicPen {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }

    @Implements(Marker.class)
    public static class ShadowMarker {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }

    @Implements(Marker2.class)
    public static class ShadowMarker2 {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }

    @Implements(MontblancCalligraphyPen.class)
    public static class ShadowMontblancCalligraphyPen {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }

    @Implements(MontblancFountainPen.class)
    public static class ShadowMontblancFountainPen {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }

    @Implements(ObliquePen.class)
    public static class ShadowObliquePen {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }

    @Implements(OilBrush.class)
    public static class ShadowOilBrush {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }

    @Implements(OilBrush2.class)
    public static class ShadowOilBrush2 {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }

    @Implements(OilBrush3.class)
    public static class ShadowOilBrush3 {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }

    @Implements(PaletteBrush.class)
    public static class ShadowPaletteBrush {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }

    @Implements(PatternPen.class)
    public static class ShadowPatternPen {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }

    @Implements(Pencil2.class)
    public static class ShadowPencil2 {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }

    @Implements(Pencil3.class)
    public static class ShadowPencil3 {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }

    @Implements(Smudge.class)
    public static class ShadowSmudge {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
    }

    @Implements(WaterColorBrush.class)
    public static class ShadowWaterColorBrush {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v1) { pen(h).size = v1; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v1) { pen(h).color = v1; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v1) { pen(h).advancedSetting = v1; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v1) { pen(h).curve = v1; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v1) { pen(h).eraser = v1; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v1) { pen(h).bitmap = v1; return true; }
        @Implementation protected static boolean native_setScreenResolution(long h, int v1, int v2) { return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent v1, RectF v2, int v3) { return pen(h).draw(v1); }
        @Implementation protected static float native_getMinSettingValue(long h) { return MIN_SETTING; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return MAX_SETTING; }
    }
}
