package stubs.pen;

import com.samsung.android.sdk.pen.pen.preload.*;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;

/**
 * Stand-in for the native pen objects of the pen engine library (each pen plugin's long-handle
 * natives): native_init_64 makes a pen object, which keeps the size, colour and advanced setting
 * set on it and gives them back. One shadow per pen class, each handing its natives to the same
 * host below.
 */
public class ShadowPens {
    static final class PenObject {
        float size;
        int color;
        String advancedSetting = "";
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

    @Implements(AirBrushPen.class)
    public static class ShadowAirBrushPen {
        @Implementation protected static long native_init_64() { return init(); }
        @Implementation protected static boolean native_setSize(long h, float v) { pen(h).size = v; return true; }
        @Implementation protected static float native_getSize(long h) { return pen(h).size; }
        @Implementation protected static boolean native_setColor(long h, int v) { pen(h).color = v; return true; }
        @Implementation protected static int native_getColor(long h) { return pen(h).color; }
        @Implementation protected static boolean native_setAdvancedSetting(long h, String v) { pen(h).advancedSetting = v; return true; }
        @Implementation protected static String native_getAdvancedSetting(long h) { return pen(h).advancedSetting; }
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
    }
}
