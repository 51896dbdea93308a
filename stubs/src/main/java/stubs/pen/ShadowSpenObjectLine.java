/*
 * Every method that reads or moves the points first calls sync, so a rect set on the line from
 * outside is applied before the points are used. Every change then calls updateRect, which stores
 * the new bounds as pointsRect and sets them as the line's rect. For example, with pointsRect
 * (0,0,10,10) and a caller's rect (0,0,20,10), sync gives sx 2 and sy 1, so the point (5,5) moves
 * to (10,5). Connector index 0 is the begin end and index 1 the end end. Properties are read and
 * written by reflection on the field names, and a name that does not exist throws
 * IllegalStateException. ObjectLine_makePathWithRotation is static, so it rotates around the
 * bounds of the points in the properties rather than around the line's rect. For a curve from
 * (0,0) to (10,0) through (5,5), the quadratic's control point is (5,10), and at its halfway point
 * the curve is at (5,5).
 */
package stubs.pen;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShapeBase;
import com.samsung.android.sdk.pen.document.SpenPath;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;

/**
 * Stand-in for the native line object of the pen document library (SpenObjectLine's natives).
 * Each line keeps its type (0 straight, 1 elbow, 2 curve), its begin and end connectors, its
 * control points (one for an elbow, the x of its middle segment; one for a curve, the point it
 * passes through halfway; none for a straight line, set at the midpoint when the type is set)
 * and the shapes its ends are connected to. The line object's rect is the bounds of those
 * points; when a caller sets another rect, the points are scaled into it. Paths are built from
 * the points, turned by a degree around the rect's centre.
 */
@Implements(className = "com.samsung.android.sdk.pen.document.SpenObjectLine", isInAndroidSdk = false)
public class ShadowSpenObjectLine {
    @RealObject private SpenObjectLine line;

    private int type;
    private final PointF[] ends = {new PointF(), new PointF()};
    private PointF control;
    private final SpenObjectShapeBase[] connected = new SpenObjectShapeBase[2];
    private RectF pointsRect;

    @Implementation protected boolean ObjectLine_init2(int type, PointF start, PointF end) {
        ends[0].set(start);
        ends[1].set(end);
        return ObjectLine_setLineType(type);
    }

    @Implementation protected boolean ObjectLine_init3(int type, PointF start, PointF end, boolean isTemplateObject) {
        return ObjectLine_init2(type, start, end);
    }

    @Implementation protected boolean ObjectLine_setLineType(int type) {
        sync();
        this.type = type;
        control = type == 0 ? null : new PointF((ends[0].x + ends[1].x) / 2, (ends[0].y + ends[1].y) / 2);
        updateRect();
        return true;
    }

    @Implementation protected int ObjectLine_getLineType() {
        return type;
    }

    @Implementation protected int ObjectLine_getControlPointCount() {
        return control == null ? 0 : 1;
    }

    @Implementation protected boolean ObjectLine_moveControlPoint(int index, PointF point) {
        sync();
        control.set(point);
        updateRect();
        return true;
    }

    @Implementation protected PointF ObjectLine_getControlPoint(int index) {
        sync();
        return new PointF(control.x, control.y);
    }

    @Implementation protected PointF ObjectLine_getControlPointWithRotation(int index, float degree) {
        return rotate(ObjectLine_getControlPoint(index), degree);
    }

    @Implementation protected boolean ObjectLine_setConnectorPosition(int connector, PointF point) {
        sync();
        ends[connector].set(point);
        updateRect();
        return true;
    }

    @Implementation protected PointF ObjectLine_getConnectorPosition(int connector) {
        sync();
        return new PointF(ends[connector].x, ends[connector].y);
    }

    @Implementation protected PointF ObjectLine_getConnectorPositionWithRotation(int connector, float degree) {
        return rotate(ObjectLine_getConnectorPosition(connector), degree);
    }

    @Implementation protected SpenObjectShapeBase ObjectLine_getConnectedObject(int connector) {
        return connected[connector];
    }

    @Implementation protected boolean ObjectLine_connect3(int connector, SpenObjectShapeBase target, int index) {
        connected[connector] = target;
        return ObjectLine_setConnectorPosition(connector, target.getMagneticConnectionPoint(index));
    }

    @Implementation protected boolean ObjectLine_disconnect(int connector) {
        connected[connector] = null;
        return true;
    }

    @Implementation protected boolean ObjectLine_copy(SpenObjectBase source) {
        if (!(source instanceof SpenObjectLine)) {
            return false;
        }
        ShadowSpenObjectLine other = Shadow.extract(source);
        other.sync();
        type = other.type;
        ends[0].set(other.ends[0]);
        ends[1].set(other.ends[1]);
        control = other.control == null ? null : new PointF(other.control.x, other.control.y);
        connected[0] = other.connected[0];
        connected[1] = other.connected[1];
        line.setRotation(source.getRotation());
        updateRect();
        return true;
    }

    @Implementation protected SpenPath ObjectLine_getPath() {
        return ObjectLine_getPathWithRotation(0);
    }

    @Implementation protected SpenPath ObjectLine_getPathWithRotation(float degree) {
        sync();
        return path(type, ends[0], ends[1], control, degree, line.getRect());
    }

    @Implementation protected SpenObjectLine.Properties ObjectLine_getProperties(SpenObjectLine.Properties properties) {
        sync();
        PointF[] controls = new PointF[3];
        for (int i = 0; i < controls.length; i++) {
            controls[i] = control == null ? new PointF() : new PointF(control.x, control.y);
        }
        set(properties, "type", type);
        set(properties, "degree", line.getRotation());
        set(properties, "beginConnector", new PointF(ends[0].x, ends[0].y));
        set(properties, "endConnector", new PointF(ends[1].x, ends[1].y));
        set(properties, "beginShapeRect", connected[0] == null ? null : connected[0].getRect());
        set(properties, "endShapeRect", connected[1] == null ? null : connected[1].getRect());
        set(properties, "beginShapeDegree", connected[0] == null ? 0f : connected[0].getRotation());
        set(properties, "endShapeDegree", connected[1] == null ? 0f : connected[1].getRotation());
        set(properties, "controlPointCount", ObjectLine_getControlPointCount());
        set(properties, "controlPoints", controls);
        set(properties, "changedControlPointIndex", -1);
        return properties;
    }

    @Implementation protected static SpenPath ObjectLine_makePath(SpenObjectLine.Properties properties) {
        return ObjectLine_makePathWithRotation(properties, 0);
    }

    /**
     * The path of the properties as a caller changed them: the connectors, and the control point
     * set by setControlPoint in place of the line's own.
     */
    @Implementation protected static SpenPath ObjectLine_makePathWithRotation(SpenObjectLine.Properties properties, float degree) {
        PointF begin = get(properties, "beginConnector");
        PointF end = get(properties, "endConnector");
        int count = get(properties, "controlPointCount");
        PointF control = null;
        if (count > 0) {
            int changed = get(properties, "changedControlPointIndex");
            control = changed == 0 ? get(properties, "changedControlPoint") : ((PointF[]) get(properties, "controlPoints"))[0];
        }
        RectF rect = bounds(begin, end, control);
        return path(get(properties, "type"), begin, end, control, degree, rect);
    }

    private static SpenPath path(int type, PointF begin, PointF end, PointF control, float degree, RectF rect) {
        float[] xy;
        if (type == 1) {
            xy = new float[] {begin.x, begin.y, control.x, begin.y, control.x, end.y, end.x, end.y};
        } else if (type == 2) {
            // A quadratic through the control point at its middle.
            xy = new float[] {begin.x, begin.y, 2 * control.x - (begin.x + end.x) / 2,
                    2 * control.y - (begin.y + end.y) / 2, end.x, end.y};
        } else {
            xy = new float[] {begin.x, begin.y, end.x, end.y};
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, rect.centerX(), rect.centerY());
        matrix.mapPoints(xy);
        SpenPath path = new SpenPath();
        path.moveTo(xy[0], xy[1]);
        if (type == 2) {
            path.quadTo(xy[2], xy[3], xy[4], xy[5]);
        } else {
            for (int i = 2; i < xy.length; i += 2) {
                path.lineTo(xy[i], xy[i + 1]);
            }
        }
        return path;
    }

    private PointF rotate(PointF point, float degree) {
        RectF rect = line.getRect();
        float[] xy = {point.x, point.y};
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, rect.centerX(), rect.centerY());
        matrix.mapPoints(xy);
        return new PointF(xy[0], xy[1]);
    }

    private static RectF bounds(PointF begin, PointF end, PointF control) {
        RectF rect = new RectF(begin.x, begin.y, begin.x, begin.y);
        rect.union(end.x, end.y);
        if (control != null) {
            rect.union(control.x, control.y);
        }
        return rect;
    }

    private void updateRect() {
        pointsRect = bounds(ends[0], ends[1], control);
        line.setRect(pointsRect, false);
    }

    /**
     * After a caller set the line's rect, moves and scales the points from their rect into it.
     */
    private void sync() {
        RectF rect = line.getRect();
        if (pointsRect == null || rect.equals(pointsRect)) {
            return;
        }
        float sx = pointsRect.width() != 0 ? rect.width() / pointsRect.width() : 1;
        float sy = pointsRect.height() != 0 ? rect.height() / pointsRect.height() : 1;
        for (PointF point : control == null ? ends : new PointF[] {ends[0], ends[1], control}) {
            point.set(rect.left + (point.x - pointsRect.left) * sx, rect.top + (point.y - pointsRect.top) * sy);
        }
        pointsRect = rect;
    }

    private static void set(SpenObjectLine.Properties properties, String name, Object value) {
        try {
            Field field = SpenObjectLine.Properties.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(properties, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(SpenObjectLine.Properties properties, String name) {
        try {
            Field field = SpenObjectLine.Properties.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(properties);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
