/*
 * Keeps each canvas's state in a Java map under handles counted up from 1, and the touch,
 * selection, remover and capture paths work by plain geometry on page points instead of the Pen
 * SDK's native engine. A stroke gets one point per touch sample, with no smoothing. A capture
 * paints only strokes and rect outlines, so text, images and shape fills never appear in the
 * bitmap, unlike the engine's rendering.
 */
package stubs.pen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.textspan.SpenHyperTextSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the pen engine's native canvas, shared by the shadows of the canvas classes
 * (SpenHwuiInView, SpenSimpleSurfaceView, SpenSimpleHwuiInView, SpenInDirectView). A canvas object
 * per handle keeps the page set on it, the tool type actions, the pen (name, colour, size), pan
 * and zoom. A touch with the stroke action (2) draws a stroke: the points from down to up, turned
 * from view to page coordinates, become a SpenObjectStroke appended to the page. A tap with the
 * selection action (6) selects the topmost object under it, a drag the objects it encloses, and
 * calls the view's onSelectObject back, as the engine does. A touch with the remover action (4)
 * removes the strokes its path crosses; the remover, eraser and selection settings are kept.
 * With hyper text view on, a tap on a link calls the view's onHyperText.
 * A capture paints the page: background colour, strokes as lines,
 * other objects as their rect outlines; a view that hands over its frame buffer has the page
 * painted into it at each update.
 */
public final class NativeCanvasHost {
    static final class NativeCanvas {
        Object view;
        SpenPageDoc page;
        final HashMap<Integer, Integer> toolTypeActions = new HashMap<Integer, Integer>();
        String penName = "com.samsung.android.sdk.pen.pen.preload.InkPen";
        int penColor = 0xff000000;
        float penSize = 10;
        float zoom = 1;
        final PointF pan = new PointF();
        SpenObjectStroke stroke;
        boolean hyperText;
        Bitmap frameBuffer;
        int removerType;
        float removerSize;
        int eraserType;
        float eraserSize;
        int selectionType;
        /** The page points of the remover or selection touch under way. */
        final ArrayList<PointF> path = new ArrayList<PointF>();
    }

    private static final HashMap<Long, NativeCanvas> sCanvases = new HashMap<Long, NativeCanvas>();
    private static long sNextHandle = 1;

    private NativeCanvasHost() {
    }

    static synchronized NativeCanvas canvas(long handle) {
        return sCanvases.get(handle);
    }

    static synchronized long init() {
        long handle = sNextHandle++;
        sCanvases.put(handle, new NativeCanvas());
        return handle;
    }

    static boolean construct(long handle, Object view) {
        NativeCanvas c = canvas(handle);
        if (c == null) {
            return false;
        }
        c.view = view;
        return true;
    }

    static boolean setPageDoc(long handle, SpenPageDoc page) {
        canvas(handle).page = page;
        update(handle);
        return true;
    }

    /**
     * The view's frame buffer, which the canvas paints the page into at each update.
     */
    static void setBitmap(long handle, Bitmap bitmap) {
        canvas(handle).frameBuffer = bitmap;
        update(handle);
    }

    static boolean update(long handle) {
        NativeCanvas c = canvas(handle);
        if (c.frameBuffer != null && !c.frameBuffer.isRecycled() && c.page != null) {
            c.frameBuffer.eraseColor(0);
            capture(handle, c.frameBuffer, true);
        }
        return true;
    }

    static void setToolTypeAction(long handle, int toolType, int action) {
        canvas(handle).toolTypeActions.put(toolType, action);
    }

    static int getToolTypeAction(long handle, int toolType) {
        Integer action = canvas(handle).toolTypeActions.get(toolType);
        return action == null ? 0 : action;
    }

    static void setZoom(long handle, float zoom) {
        if (zoom > 0) {
            canvas(handle).zoom = zoom;
        }
    }

    static boolean onTouch(long handle, MotionEvent event, int toolType) {
        NativeCanvas c = canvas(handle);
        int action = getToolTypeAction(handle, toolType);
        if (c.page == null) {
            return false;
        }
        if (c.hyperText && event.getActionMasked() == MotionEvent.ACTION_UP && hyperText(c, event)) {
            return true;
        }
        if (action == 4) {
            return remove(handle, c, event);
        }
        if (action == 6) {
            return select(c, event, toolType);
        }
        if (action != 2) {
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
                update(handle);
                return true;
            case MotionEvent.ACTION_CANCEL:
                c.stroke = null;
                return true;
            default:
                return false;
        }
    }

    private static PointF toPage(NativeCanvas c, float x, float y) {
        return new PointF(x / c.zoom + c.pan.x, y / c.zoom + c.pan.y);
    }

    private static void addPoint(NativeCanvas c, float x, float y, float pressure, long time) {
        c.stroke.addPoint(toPage(c, x, y), pressure, (int) time);
    }

    /**
     * Adds the event's points, turned to page coordinates, to the touch's path; a down starts it.
     */
    private static void trace(NativeCanvas c, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            c.path.clear();
        }
        for (int i = 0; i < event.getHistorySize(); i++) {
            c.path.add(toPage(c, event.getHistoricalX(i), event.getHistoricalY(i)));
        }
        c.path.add(toPage(c, event.getX(), event.getY()));
    }

    /**
     * A remover touch removes each stroke that its path crosses: by line (type 1) the strokes
     * its line touches, by touched area (type 0) those within half the remover size of it.
     */
    private static boolean remove(long handle, NativeCanvas c, MotionEvent event) {
        int from = Math.max(0, c.path.size() - 1);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            from = 0;
        }
        trace(c, event);
        boolean removed = false;
        for (SpenObjectBase object : c.page.getObjectList()) {
            if (!(object instanceof SpenObjectStroke)) {
                continue;
            }
            SpenObjectStroke stroke = (SpenObjectStroke) object;
            float reach = stroke.getPenSize() / 2 + (c.removerType == 0 ? c.removerSize / 2 : 0);
            PointF[] points = stroke.getPoints();
            boolean hit = false;
            for (int i = from; i < c.path.size() && !hit; i++) {
                PointF a = c.path.get(Math.max(from, i - 1)), b = c.path.get(i);
                for (int j = 0; j < points.length && !hit; j++) {
                    hit = distance(a, b, points[Math.max(0, j - 1)], points[j]) <= reach;
                }
            }
            if (hit) {
                c.page.removeObject(stroke);
                removed = true;
            }
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            c.path.clear();
        }
        if (removed) {
            update(handle);
        }
        return true;
    }

    /** The distance between the segments ab and cd: 0 where they cross. */
    private static float distance(PointF a, PointF b, PointF c, PointF d) {
        if (side(a, b, c) * side(a, b, d) < 0 && side(c, d, a) * side(c, d, b) < 0) {
            return 0;
        }
        return Math.min(Math.min(distance(a, c, d), distance(b, c, d)), Math.min(distance(c, a, b), distance(d, a, b)));
    }

    private static float side(PointF a, PointF b, PointF p) {
        return Math.signum((b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x));
    }

    private static float distance(PointF p, PointF a, PointF b) {
        float dx = b.x - a.x, dy = b.y - a.y;
        float length2 = dx * dx + dy * dy;
        float t = length2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / length2));
        return (float) Math.hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy));
    }

    /**
     * A selection tap selects the topmost object under it; a selection drag selects the objects
     * it encloses, in a rectangle from its first to its last point (type 1) or in its lasso
     * (type 0). Either calls the view's onSelectObject back, as the engine does.
     */
    private static boolean select(NativeCanvas c, MotionEvent event, int toolType) {
        trace(c, event);
        if (event.getActionMasked() != MotionEvent.ACTION_UP || c.view == null) {
            return true;
        }
        PointF point = toPage(c, event.getX(), event.getY());
        ArrayList<SpenObjectBase> list = new ArrayList<SpenObjectBase>();
        RectF drag = new RectF(c.path.get(0).x, c.path.get(0).y, c.path.get(0).x, c.path.get(0).y);
        for (PointF p : c.path) {
            drag.union(p.x, p.y);
        }
        if (drag.width() * c.zoom < 10 && drag.height() * c.zoom < 10) {
            SpenObjectBase object = c.page.findTopObjectAtPosition(0xff, point.x, point.y);
            if (object != null) {
                list.add(object);
            }
        } else {
            PointF first = c.path.get(0);
            RectF rect = new RectF(Math.min(first.x, point.x), Math.min(first.y, point.y), Math.max(first.x, point.x),
                    Math.max(first.y, point.y));
            for (SpenObjectBase object : c.page.getObjectList()) {
                RectF r = object.getRect();
                if (object.isVisible() && (c.selectionType == 1 ? rect.contains(r) : inLasso(c.path, r.left, r.top)
                        && inLasso(c.path, r.right, r.top) && inLasso(c.path, r.right, r.bottom)
                        && inLasso(c.path, r.left, r.bottom))) {
                    list.add(object);
                }
            }
        }
        c.path.clear();
        if (list.isEmpty()) {
            return true;
        }
        callback(c.view, "onSelectObject", new Class<?>[] {ArrayList.class, int.class, int.class, float.class,
                float.class, int.class}, list, toolType, 1, point.x, point.y, 0);
        return true;
    }

    /** Whether (x, y) lies inside the closed path, by counting the edges a ray to its right crosses. */
    private static boolean inLasso(ArrayList<PointF> path, float x, float y) {
        boolean inside = false;
        for (int i = 0, j = path.size() - 1; i < path.size(); j = i++) {
            PointF a = path.get(i), b = path.get(j);
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * A tap on a hyper text span of a text box or shape: the span's text, its type and the
     * object's runtime handle go to the view's onHyperText. The character under the tap is found
     * by laying the text out to the object's width at the default size (36).
     */
    private static boolean hyperText(NativeCanvas c, MotionEvent event) {
        PointF point = toPage(c, event.getX(), event.getY());
        SpenObjectBase found = c.page.findTopObjectAtPosition(2 | 64, point.x, point.y);
        if (!(found instanceof SpenObjectShape) || ((SpenObjectShape) found).getText() == null) {
            return false;
        }
        SpenObjectShape object = (SpenObjectShape) found;
        String text = object.getText();
        RectF rect = object.getRect();
        TextPaint paint = new TextPaint();
        paint.setTextSize(36);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint,
                Math.max(1, (int) rect.width())).build();
        int line = layout.getLineForVertical((int) (point.y - rect.top));
        int index = layout.getLineStart(line);
        int end = layout.getLineEnd(line);
        while (index < end && Layout.getDesiredWidth(text, layout.getLineStart(line), index + 1, paint)
                <= point.x - rect.left) {
            index++;
        }
        for (SpenTextSpanBase span : object.getTextSpan()) {
            if (span instanceof SpenHyperTextSpan && span.getStart() <= index && index < span.getEnd()) {
                callback(c.view, "onHyperText", new Class<?>[] {String.class, int.class, int.class},
                        text.substring(span.getStart(), span.getEnd()), ((SpenHyperTextSpan) span).getHyperTextType(),
                        object.getRuntimeHandle());
                return true;
            }
        }
        return false;
    }

    /**
     * Calls the view's callback, declared on its class or on one of its superclasses, as the
     * engine calls back into the Java view.
     */
    private static void callback(Object view, String name, Class<?>[] types, Object... args) {
        for (Class<?> type = view.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(name, types);
                method.setAccessible(true);
                method.invoke(view, args);
                return;
            } catch (NoSuchMethodException e) {
                // Not declared here: look in the superclass.
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException(view.getClass().getName() + " has no " + name);
    }

    /**
     * Paints the page into bitmap, with the background colour when background is set.
     */
    static boolean capture(long handle, Bitmap bitmap, boolean background) {
        NativeCanvas c = canvas(handle);
        if (c.page == null || bitmap == null) {
            return false;
        }
        Canvas drawing = new Canvas(bitmap);
        if (background) {
            bitmap.eraseColor(c.page.getBackgroundColor());
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        for (SpenObjectBase object : c.page.getObjectList()) {
            if (!object.isVisible()) {
                continue;
            }
            if (object instanceof SpenObjectStroke) {
                SpenObjectStroke stroke = (SpenObjectStroke) object;
                PointF[] points = stroke.getPoints();
                for (int i = 1; i < points.length; i++) {
                    // Every stroke is painted as a solid line of its colour and half its pen size,
                    // whatever its pen name, so an ink pen, pencil and marker all look alike here,
                    // unlike the engine, which gives each pen type its own look.
                    line(bitmap, points[i - 1], points[i], stroke.getPenSize() / 2, stroke.getColor());
                }
            } else {
                paint.setColor(0xff000000);
                paint.setStrokeWidth(1);
                RectF rect = object.getRect();
                drawing.drawRect(rect, paint);
            }
        }
        return true;
    }

    /**
     * Sets the pixels within radius of the segment from a to b themselves, so the line shows in
     * every graphics mode.
     */
    private static void line(Bitmap bitmap, PointF a, PointF b, float radius, int color) {
        radius = Math.max(0.5f, radius);
        float dx = b.x - a.x, dy = b.y - a.y;
        float length2 = dx * dx + dy * dy;
        int left = Math.max(0, (int) (Math.min(a.x, b.x) - radius));
        int right = Math.min(bitmap.getWidth(), (int) Math.ceil(Math.max(a.x, b.x) + radius));
        int top = Math.max(0, (int) (Math.min(a.y, b.y) - radius));
        int bottom = Math.min(bitmap.getHeight(), (int) Math.ceil(Math.max(a.y, b.y) + radius));
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                float t = length2 == 0 ? 0 : Math.max(0, Math.min(1, ((x + 0.5f - a.x) * dx + (y + 0.5f - a.y) * dy) / length2));
                if (Math.hypot(x + 0.5f - (a.x + t * dx), y + 0.5f - (a.y + t * dy)) <= radius) {
                    bitmap.setPixel(x, y, color);
                }
            }
        }
    }
}
