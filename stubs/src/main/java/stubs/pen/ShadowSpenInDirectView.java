/*
 * The handle from Native_init keys every call to NativeCanvasHost, as in the Hwui view, and
 * Native_setBitmap and Native_update reach the host directly. Native_setToolTypeAction always
 * reports true. Native_command only hands a leading Bitmap to capture for ids 6 and 9 and always
 * returns null.
 */
package stubs.pen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/**
 * Stand-in for the natives of SpenInDirectView: they go to the shared native canvas host.
 */
@Implements(className = "com.samsung.android.sdk.pen.engine.SpenInDirectView", isInAndroidSdk = false)
public class ShadowSpenInDirectView {
    @Implementation protected static long Native_init() { return NativeCanvasHost.init(); }
    @Implementation protected static boolean Native_construct(long h, Context context,
            @ClassName("com.samsung.android.sdk.pen.engine.SpenInDirectView") Object view, android.graphics.RectF rect) { return NativeCanvasHost.construct(h, view); }
    @Implementation protected static boolean Native_setPageDoc(long h, SpenPageDoc page, boolean update) { return NativeCanvasHost.setPageDoc(h, page); }
    @Implementation protected static void Native_setBitmap(long h, Bitmap bitmap) { NativeCanvasHost.setBitmap(h, bitmap); }
    @Implementation protected static boolean Native_update(long h) { return NativeCanvasHost.update(h); }
    @Implementation protected static boolean Native_setToolTypeAction(long h, int toolType, int action) { NativeCanvasHost.setToolTypeAction(h, toolType, action); return true; }
    @Implementation protected static int Native_getToolTypeAction(long h, int toolType) { return NativeCanvasHost.getToolTypeAction(h, toolType); }
    @Implementation protected static boolean Native_onTouch(long h, MotionEvent event, int toolType) { return NativeCanvasHost.onTouch(h, event, toolType); }
    @Implementation protected static boolean Native_setPenStyle(long h, String name) { NativeCanvasHost.canvas(h).penName = name; return true; }
    @Implementation protected static String Native_getPenStyle(long h) { return NativeCanvasHost.canvas(h).penName; }
    @Implementation protected static void Native_setPenColor(long h, int color) { NativeCanvasHost.canvas(h).penColor = color; }
    @Implementation protected static int Native_getPenColor(long h) { return NativeCanvasHost.canvas(h).penColor; }
    @Implementation protected static void Native_setPenSize(long h, float size) { NativeCanvasHost.canvas(h).penSize = size; }
    @Implementation protected static float Native_getPenSize(long h) { return NativeCanvasHost.canvas(h).penSize; }
    @Implementation protected static float Native_getZoomRatio(long h) { return NativeCanvasHost.canvas(h).zoom; }
    @Implementation protected static void Native_setPan(long h, float x, float y, boolean flag) { NativeCanvasHost.canvas(h).pan.set(x, y); }
    @Implementation protected static void Native_getPan(long h, PointF point) { point.set(NativeCanvasHost.canvas(h).pan); }
    @Implementation protected static void Native_setZoom(long h, float x, float y, float zoom) { NativeCanvasHost.setZoom(h, zoom); }
    @Implementation protected static ArrayList<Object> Native_command(long h, int id, ArrayList<Object> args, int count) {
        if ((id == 6 || id == 9) && !args.isEmpty() && args.get(0) instanceof Bitmap) {
            NativeCanvasHost.capture(h, (Bitmap) args.get(0), id == 6);
        }
        return null;
    }
}
