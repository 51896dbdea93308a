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
 * screen resolution and eraser and curve flags set on it and gives them back; its size range is
 * 1 to 72. It draws a stroke on the bitmap set on it as round dots of its size and colour. One shadow per pen class, each handing its natives to the same
 * host below.
 */
public class ShadowPens {
    static final class PenObject {
        float size;
        int color;
        String advancedSetting = "";
        int width;
        int height;
        float minSetting = 1f;
        float maxSetting = 72f;
        boolean eraser;
        boolean curve;
        Bitmap bitmap;
        float lastX;
        float lastY;
    }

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

    /**
     * Draws the stroke from the previous point to the event's point on the pen's bitmap, as dots
     * of the pen's size and colour set pixel by pixel, and widens dirty by what it drew.
     */
    static boolean draw(PenObject pen, MotionEvent event, RectF dirty) {
        if (pen.bitmap == null || pen.bitmap.isRecycled()) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pen.lastX = x;
            pen.lastY = y;
        }
        float radius = Math.max(0.5f, pen.size / 2f);
        int steps = (int) Math.ceil(Math.hypot(x - pen.lastX, y - pen.lastY)) + 1;
        for (int i = 0; i <= steps; i++) {
            float cx = pen.lastX + (x - pen.lastX) * i / steps;
            float cy = pen.lastY + (y - pen.lastY) * i / steps;
            for (int py = (int) Math.floor(cy - radius); py <= Math.ceil(cy + radius); py++) {
                for (int px = (int) Math.floor(cx - radius); px <= Math.ceil(cx + radius); px++) {
                    if (px >= 0 && py >= 0 && px < pen.bitmap.getWidth() && py < pen.bitmap.getHeight()
                            && Math.hypot(px + 0.5f - cx, py + 0.5f - cy) <= radius) {
                        pen.bitmap.setPixel(px, py, pen.color);
                    }
                }
            }
        }
        if (dirty != null) {
            dirty.union(Math.min(x, pen.lastX) - radius, Math.min(y, pen.lastY) - radius,
                    Math.max(x, pen.lastX) + radius, Math.max(y, pen.lastY) + radius);
        }
        pen.lastX = x;
        pen.lastY = y;
        return true;
    }

    @Implements(AirBrushPen.class)
    public static class ShadowAirBrushPen {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(Brush.class)
    public static class ShadowBrush {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(BrushPen.class)
    public static class ShadowBrushPen {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(ChineseBrush.class)
    public static class ShadowChineseBrush {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(ChineseBrushBig.class)
    public static class ShadowChineseBrushBig {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(Crayon.class)
    public static class ShadowCrayon {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(Crayon2.class)
    public static class ShadowCrayon2 {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(Eraser.class)
    public static class ShadowEraser {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(FountainPen.class)
    public static class ShadowFountainPen {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(InkPen.class)
    public static class ShadowInkPen {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(MagicPen.class)
    public static class ShadowMagicPen {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(Marker.class)
    public static class ShadowMarker {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(Marker2.class)
    public static class ShadowMarker2 {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(MontblancCalligraphyPen.class)
    public static class ShadowMontblancCalligraphyPen {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(MontblancFountainPen.class)
    public static class ShadowMontblancFountainPen {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(ObliquePen.class)
    public static class ShadowObliquePen {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(OilBrush.class)
    public static class ShadowOilBrush {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(OilBrush2.class)
    public static class ShadowOilBrush2 {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(OilBrush3.class)
    public static class ShadowOilBrush3 {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(PaletteBrush.class)
    public static class ShadowPaletteBrush {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(PatternPen.class)
    public static class ShadowPatternPen {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(Pencil2.class)
    public static class ShadowPencil2 {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(Pencil3.class)
    public static class ShadowPencil3 {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(Smudge.class)
    public static class ShadowSmudge {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }

    @Implements(WaterColorBrush.class)
    public static class ShadowWaterColorBrush {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
        @Implementation protected static boolean native_setScreenResolution(long h, int w, int ht) { pen(h).width = w; pen(h).height = ht; return true; }
        @Implementation protected static float native_getMinSettingValue(long h) { return pen(h).minSetting; }
        @Implementation protected static float native_getMaxSettingValue(long h) { return pen(h).maxSetting; }
        @Implementation protected static boolean native_setEraserEnabled(long h, boolean v) { pen(h).eraser = v; return true; }
        @Implementation protected static boolean native_isEraserEnabled(long h) { return pen(h).eraser; }
        @Implementation protected static boolean native_setCurveEnabled(long h, boolean v) { pen(h).curve = v; return true; }
        @Implementation protected static boolean native_isCurveEnabled(long h) { return pen(h).curve; }
        @Implementation protected static boolean native_setBitmap(long h, Bitmap v) { pen(h).bitmap = v; return true; }
        @Implementation protected static boolean native_draw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
        @Implementation protected static boolean native_redraw(long h, MotionEvent e, RectF dirty, int toolType) { return draw(pen(h), e, dirty); }
    }
}
