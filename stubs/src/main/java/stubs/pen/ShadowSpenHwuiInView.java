package stubs.pen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the pen engine's native canvas behind SpenHwuiInView (the hardware-drawn canvas of
 * SpenView): a canvas object per handle keeps the page set on it, the tool type actions, the pen
 * (name, colour, size), pan and zoom. A touch with the stroke action (2) draws a stroke: the points
 * from down to up, turned from view to page coordinates, become a SpenObjectStroke appended to the
 * page. Command 6 (capture with background) paints the page: background colour, strokes as lines,
 * other objects as their rect outlines.
 */
@Implements(className = "com.samsung.android.sdk.pen.engine.SpenHwuiInView", isInAndroidSdk = false)
public class ShadowSpenHwuiInView {
    static final class NativeCanvas {
        SpenPageDoc page;
        final HashMap<Integer, Integer> toolTypeActions = new HashMap<Integer, Integer>();
        String penName = "com.samsung.android.sdk.pen.pen.preload.InkPen";
        int penColor = 0xff000000;
        float penSize = 10;
        float zoom = 1;
        final PointF pan = new PointF();
        SpenObjectStroke stroke;
    }

    private static final HashMap<Long, NativeCanvas> sCanvases = new HashMap<Long, NativeCanvas>();
    private static long sNextHandle = 1;

    private static synchronized NativeCanvas canvas(long handle) {
        return sCanvases.get(handle);
    }

    @Implementation
    protected static synchronized long Native_init() {
        long handle = sNextHandle++;
        sCanvases.put(handle, new NativeCanvas());
        return handle;
    }

    @Implementation
    protected static boolean Native_construct(long handle, Context context,
            @ClassName("com.samsung.android.sdk.pen.engine.SpenHwuiInView") Object hwui,
            @ClassName("com.samsung.android.sdk.pen.util.SpenHwuiHandler") Object handler) {
        return canvas(handle) != null;
    }

    @Implementation
    protected static long Native_createHwuiFunctor(long handle) {
        return handle;
    }

    @Implementation
    protected static boolean Native_setPageDoc(long handle, SpenPageDoc page, boolean keepSelect) {
        canvas(handle).page = page;
        return true;
    }

    @Implementation
    protected static void Native_setToolTypeAction(long handle, int toolType, int action) {
        canvas(handle).toolTypeActions.put(toolType, action);
    }

    @Implementation
    protected static int Native_getToolTypeAction(long handle, int toolType) {
        Integer action = canvas(handle).toolTypeActions.get(toolType);
        return action == null ? 0 : action;
    }

    @Implementation
    protected static boolean Native_setPenStyle(long handle, String name) {
        canvas(handle).penName = name;
        return true;
    }

    @Implementation
    protected static String Native_getPenStyle(long handle) {
        return canvas(handle).penName;
    }

    @Implementation
    protected static void Native_setPenColor(long handle, int color) {
        canvas(handle).penColor = color;
    }

    @Implementation
    protected static int Native_getPenColor(long handle) {
        return canvas(handle).penColor;
    }

    @Implementation
    protected static void Native_setPenSize(long handle, float size) {
        canvas(handle).penSize = size;
    }

    @Implementation
    protected static float Native_getPenSize(long handle) {
        return canvas(handle).penSize;
    }

    @Implementation
    protected static void Native_setZoom(long handle, float zoom, float x, float y) {
        if (zoom > 0) {
            canvas(handle).zoom = zoom;
        }
    }

    @Implementation
    protected static float Native_getZoomRatio(long handle) {
        return canvas(handle).zoom;
    }

    @Implementation
    protected static void Native_setPan(long handle, float x, float y, boolean deferred) {
        canvas(handle).pan.set(x, y);
    }

    @Implementation
    protected static void Native_getPan(long handle, PointF point) {
        point.set(canvas(handle).pan);
    }

    @Implementation
    protected static boolean Native_onTouch(long handle, MotionEvent event, int toolType) {
        NativeCanvas c = canvas(handle);
        Integer action = c.toolTypeActions.get(toolType);
        if (c.page == null || action == null || action != 2) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                c.stroke = new SpenObjectStroke(c.penName);
                c.stroke.setColor(c.penColor);
                c.stroke.setPenSize(c.penSize);
                c.stroke.setToolType(toolType);
                addPoint(c, event.getX(), event.getY(), event.getPressure(), event.getEventTime());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (c.stroke == null) {
                    return false;
                }
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addPoint(c, event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalPressure(i),
                            event.getHistoricalEventTime(i));
                }
                addPoint(c, event.getX(), event.getY(), event.getPressure(), event.getEventTime());
                return true;
            case MotionEvent.ACTION_UP:
                if (c.stroke == null) {
                    return false;
                }
                addPoint(c, event.getX(), event.getY(), event.getPressure(), event.getEventTime());
                c.page.appendObject(c.stroke);
                c.stroke = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                c.stroke = null;
                return true;
            default:
                return false;
        }
    }

    private static void addPoint(NativeCanvas c, float x, float y, float pressure, long time) {
        c.stroke.addPoint(new PointF(x / c.zoom + c.pan.x, y / c.zoom + c.pan.y), pressure, (int) time);
    }

    @Implementation
    protected static ArrayList<Object> Native_command(long handle, int id, ArrayList<Object> parameter, int count) {
        NativeCanvas c = canvas(handle);
        if ((id == 6 || id == 9) && c.page != null && !parameter.isEmpty() && parameter.get(0) instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) parameter.get(0);
            Canvas drawing = new Canvas(bitmap);
            if (id == 6) {
                drawing.drawColor(c.page.getBackgroundColor());
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            for (SpenObjectBase object : c.page.getObjectList()) {
                if (!object.isVisible()) {
                    continue;
                }
                if (object instanceof SpenObjectStroke) {
                    SpenObjectStroke stroke = (SpenObjectStroke) object;
                    paint.setColor(stroke.getColor());
                    paint.setStrokeWidth(stroke.getPenSize());
                    PointF[] points = stroke.getPoints();
                    for (int i = 1; i < points.length; i++) {
                        drawing.drawLine(points[i - 1].x, points[i - 1].y, points[i].x, points[i].y, paint);
                    }
                } else {
                    paint.setColor(0xff000000);
                    paint.setStrokeWidth(1);
                    RectF rect = object.getRect();
                    drawing.drawRect(rect, paint);
                }
            }
        }
        return null;
    }
}
