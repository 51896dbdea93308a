/*
 * Each native call takes the handle h that Native_init returns from NativeCanvasHost and passes it
 * back to that host, which keys all canvas state on it. The pen, remover, eraser, selection,
 * hyper-text, zoom and pan setters store their values in fields of canvas(h), and the getters read
 * those fields back. Native_command acts only when id is 6 or 9 and its first argument is a
 * Bitmap: it passes that bitmap to NativeCanvasHost.capture together with whether id was 6, and it
 * always returns null.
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
 * Stand-in for the natives of SpenHwuiInView: they go to the shared native canvas host.
 */
@Implements(className = "com.samsung.android.sdk.pen.engine.SpenHwuiInView", isInAndroidSdk = false)
public class ShadowSpenHwuiInView {
    @Implementation protected static long Native_init() { return NativeCanvasHost.init(); }
    @Implementation protected static long Native_createHwuiFunctor(long h) { return h; }
    @Implementation protected static boolean Native_construct(long h, Context context,
            @ClassName("com.samsung.android.sdk.pen.engine.SpenHwuiInView") Object view,
            @ClassName("com.samsung.android.sdk.pen.util.SpenHwuiHandler") Object handler) { return NativeCanvasHost.construct(h, view); }
    @Implementation protected static boolean Native_setPageDoc(long h, SpenPageDoc page, boolean update) { return NativeCanvasHost.setPageDoc(h, page); }
    @Implementation protected static void Native_setToolTypeAction(long h, int toolType, int action) { NativeCanvasHost.setToolTypeAction(h, toolType, action); }
    @Implementation protected static int Native_getToolTypeAction(long h, int toolType) { return NativeCanvasHost.getToolTypeAction(h, toolType); }
    @Implementation protected static boolean Native_onTouch(long h, MotionEvent event, int toolType) { return NativeCanvasHost.onTouch(h, event, toolType); }
    @Implementation protected static boolean Native_setPenStyle(long h, String name) { NativeCanvasHost.canvas(h).penName = name; return true; }
    @Implementation protected static String Native_getPenStyle(long h) { return NativeCanvasHost.canvas(h).penName; }
    @Implementation protected static void Native_setPenColor(long h, int color) { NativeCanvasHost.canvas(h).penColor = color; }
    @Implementation protected static int Native_getPenColor(long h) { return NativeCanvasHost.canvas(h).penColor; }
    @Implementation protected static void Native_setPenSize(long h, float size) { NativeCanvasHost.canvas(h).penSize = size; }
    @Implementation protected static float Native_getPenSize(long h) { return NativeCanvasHost.canvas(h).penSize; }
    @Implementation protected static void Native_setRemoverType(long h, int type) { NativeCanvasHost.canvas(h).removerType = type; }
    @Implementation protected static int Native_getRemoverType(long h) { return NativeCanvasHost.canvas(h).removerType; }
    @Implementation protected static void Native_setRemoverSize(long h, float size) { NativeCanvasHost.canvas(h).removerSize = size; }
    @Implementation protected static float Native_getRemoverSize(long h) { return NativeCanvasHost.canvas(h).removerSize; }
    @Implementation protected static void Native_setEraserType(long h, int type) { NativeCanvasHost.canvas(h).eraserType = type; }
    @Implementation protected static int Native_getEraserType(long h) { return NativeCanvasHost.canvas(h).eraserType; }
    @Implementation protected static void Native_setEraserSize(long h, float size) { NativeCanvasHost.canvas(h).eraserSize = size; }
    @Implementation protected static float Native_getEraserSize(long h) { return NativeCanvasHost.canvas(h).eraserSize; }
    @Implementation protected static void Native_setSelectionType(long h, int type) { NativeCanvasHost.canvas(h).selectionType = type; }
    @Implementation protected static int Native_getSelectionType(long h) { return NativeCanvasHost.canvas(h).selectionType; }
    @Implementation protected static void Native_setHyperTextViewEnabled(long h, boolean enable) { NativeCanvasHost.canvas(h).hyperText = enable; }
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
