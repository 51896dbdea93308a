/*
 * Answers the SWIG-generated JNI natives of RecognitionEngineJNI under Robolectric in plain Java,
 * where the library would run native code. Each object the library would allocate in native memory
 * is a Java object in the two maps below. The long handed back to a SWIG wrapper is a key into
 * those maps, not a native pointer. Wrappers build points, strokes and a context, call recognize,
 * walk the result vectors by handle, and then call the delete natives, which drop the handles.
 */
package stubs.handwriting;

import com.samsung.android.sdk.handwriting.shape.impl.tools.PointF;
import com.samsung.android.sdk.handwriting.shape.impl.tools.PointFVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.RecognitionContext;
import com.samsung.android.sdk.handwriting.shape.impl.tools.RecognitionEngineJNI;
import com.samsung.android.sdk.handwriting.shape.impl.tools.RecognitionResult;
import com.samsung.android.sdk.handwriting.shape.impl.tools.RecognitionResultVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfo;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfoVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeRecognizerV2;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeType;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeTypeVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.SizeTVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.VectorPointFVectors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shape-recognition engine SPenRecognizerShape (natives of RecognitionEngineJNI, a
 * native host that can't be had), for the members the shape plugin calls. Its objects (points,
 * vectors, shapes, results) live in a handle table; a vector's get hands out its element itself, as
 * the engine's references do. A request is answered with at most one shape, computed from all the
 * gestures' points in order: a straight stroke is a line, a closed one the polygon of its corners
 * (3 to 7), if the context allows that type; anything else is no shape.
 */
@Implements(value = RecognitionEngineJNI.class, isInAndroidSdk = false)
public class ShadowRecognitionEngineJNI {
    /** Corners lie further than this share of the strokes' diagonal from the line of their neighbours. */
    private static final float CORNER_TOLERANCE = 0.08f;
    /** A stroke whose ends are closer than this share of its diagonal is closed. */
    private static final float CLOSED_TOLERANCE = 0.2f;
    private static final ShapeType[] POLYGONS = {ShapeType.ShapeType_Triangle, ShapeType.ShapeType_Quadrilateral,
            ShapeType.ShapeType_Pentagon, ShapeType.ShapeType_Hexagon, ShapeType.ShapeType_Heptagon};

    private static final class Points extends ArrayList<float[]> {
    }

    private static final class Gestures extends ArrayList<Points> {
    }

    private static final class Types extends ArrayList<Integer> {
    }

    private static final class Sizes extends ArrayList<Long> {
    }

    private static final class Shapes extends ArrayList<Shape> {
    }

    private static final class Results extends ArrayList<Result> {
    }

    private static final class Shape {
        final int type;
        final Points points;
        final float relevance;

        Shape(int type, Points points, float relevance) {
            this.type = type;
            this.points = points;
            this.relevance = relevance;
        }
    }

    private static final class Result {
        final Shapes shapes = new Shapes();
        final Sizes gestures = new Sizes();
    }

    private static final class Context {
        final Types allowed;

        Context(Types allowed) {
            this.allowed = allowed;
        }
    }

    private static final class Recognizer {
    }

    /**
     * Handles start at 1 and only grow, so none is 0, the value SWIG wrappers read as a null
     * pointer. A freed handle is never handed out again, unlike a native address, which can be
     * reused.
     */
    private static long nextHandle = 1;
    private static final Map<Long, Object> objects = new HashMap<>();
    /**
     * Keyed by identity, so asking twice for the same element gives the same handle, and two
     * points with equal coordinates still get distinct handles.
     */
    private static final Map<Object, Long> handles = new IdentityHashMap<>();

    private static long handle(Object object) {
        Long handle = handles.get(object);
        if (handle == null) {
            handle = nextHandle++;
            handles.put(object, handle);
            objects.put(handle, object);
        }
        return handle;
    }

    private static <T> T object(long handle, Class<T> type) {
        Object object = objects.get(handle);
        if (!type.isInstance(object)) {
            throw new IllegalStateException("no " + type.getSimpleName() + " at handle " + handle);
        }
        return type.cast(object);
    }

    /** Frees an object and the handles handed out for its parts. */
    private static synchronized void release(long handle) {
        release(objects.get(handle));
    }

    /**
     * Freeing a vector here also drops the handles given out for its elements. A wrapper still
     * holding one of them afterwards fails in object with IllegalStateException; with the native
     * library, that element's memory would already be freed.
     */
    private static void release(Object object) {
        Long handle = handles.remove(object);
        if (handle != null) {
            objects.remove(handle);
        }
        if (object instanceof List) {
            for (Object element : (List<?>) object) {
                release(element);
            }
        } else if (object instanceof Shape) {
            release(((Shape) object).points);
        } else if (object instanceof Result) {
            release(((Result) object).shapes);
            release(((Result) object).gestures);
        }
    }

    private static Points copy(Points points) {
        Points copy = new Points();
        for (float[] point : points) {
            copy.add(point.clone());
        }
        return copy;
    }

    // PointF

    @Implementation
    protected static synchronized long new_PointF__SWIG_0() {
        return handle(new float[2]);
    }

    @Implementation
    protected static synchronized long new_PointF__SWIG_1(float x, float y) {
        return handle(new float[] {x, y});
    }

    @Implementation
    protected static synchronized float PointF_getX(long handle, PointF self) {
        return object(handle, float[].class)[0];
    }

    @Implementation
    protected static synchronized float PointF_getY(long handle, PointF self) {
        return object(handle, float[].class)[1];
    }

    @Implementation
    protected static void delete_PointF(long handle) {
        release(handle);
    }

    // PointFVector

    @Implementation
    protected static synchronized long new_PointFVector__SWIG_0() {
        return handle(new Points());
    }

    @Implementation
    protected static synchronized long PointFVector_size(long handle, PointFVector self) {
        return object(handle, Points.class).size();
    }

    @Implementation
    protected static synchronized void PointFVector_reserve(long handle, PointFVector self, long n) {
        object(handle, Points.class).ensureCapacity((int) n);
    }

    @Implementation
    protected static synchronized void PointFVector_add(long handle, PointFVector self, long point, PointF value) {
        object(handle, Points.class).add(object(point, float[].class).clone());
    }

    @Implementation
    protected static synchronized long PointFVector_get(long handle, PointFVector self, int i) {
        return handle(object(handle, Points.class).get(i));
    }

    @Implementation
    protected static synchronized void PointFVector_set(long handle, PointFVector self, int i, long point, PointF value) {
        float[] element = object(handle, Points.class).get(i);
        float[] source = object(point, float[].class);
        element[0] = source[0];
        element[1] = source[1];
    }

    @Implementation
    protected static void delete_PointFVector(long handle) {
        release(handle);
    }

    // VectorPointFVectors

    @Implementation
    protected static synchronized long new_VectorPointFVectors__SWIG_0() {
        return handle(new Gestures());
    }

    @Implementation
    protected static synchronized long VectorPointFVectors_size(long handle, VectorPointFVectors self) {
        return object(handle, Gestures.class).size();
    }

    @Implementation
    protected static synchronized void VectorPointFVectors_reserve(long handle, VectorPointFVectors self, long n) {
        object(handle, Gestures.class).ensureCapacity((int) n);
    }

    @Implementation
    protected static synchronized void VectorPointFVectors_add(long handle, VectorPointFVectors self, long points,
            PointFVector value) {
        object(handle, Gestures.class).add(copy(object(points, Points.class)));
    }

    @Implementation
    protected static synchronized long VectorPointFVectors_get(long handle, VectorPointFVectors self, int i) {
        return handle(object(handle, Gestures.class).get(i));
    }

    @Implementation
    protected static void delete_VectorPointFVectors(long handle) {
        release(handle);
    }

    // ShapeTypeVector, RecognitionContext

    @Implementation
    protected static synchronized long new_ShapeTypeVector__SWIG_0() {
        return handle(new Types());
    }

    @Implementation
    protected static synchronized void ShapeTypeVector_reserve(long handle, ShapeTypeVector self, long n) {
        object(handle, Types.class).ensureCapacity((int) n);
    }

    @Implementation
    protected static synchronized void ShapeTypeVector_add(long handle, ShapeTypeVector self, int type) {
        object(handle, Types.class).add(type);
    }

    @Implementation
    protected static void delete_ShapeTypeVector(long handle) {
        release(handle);
    }

    @Implementation
    protected static synchronized long new_RecognitionContext__SWIG_2(float ppi, long allowed, ShapeTypeVector value) {
        Types types = new Types();
        types.addAll(object(allowed, Types.class));
        return handle(new Context(types));
    }

    @Implementation
    protected static void delete_RecognitionContext(long handle) {
        release(handle);
    }

    // ShapeRecognizerV2 and its results

    @Implementation
    protected static synchronized long new_ShapeRecognizerV2() {
        return handle(new Recognizer());
    }

    @Implementation
    protected static void delete_ShapeRecognizerV2(long handle) {
        release(handle);
    }

    @Implementation
    protected static synchronized long ShapeRecognizerV2_recognize(long handle, ShapeRecognizerV2 self, long gestures,
            VectorPointFVectors gesturesValue, long context, RecognitionContext contextValue) {
        object(handle, Recognizer.class);
        Gestures input = object(gestures, Gestures.class);
        Points all = new Points();
        for (Points gesture : input) {
            all.addAll(copy(gesture));
        }
        Results results = new Results();
        Shape shape = recognize(all, object(context, Context.class));
        if (shape != null) {
            Result result = new Result();
            result.shapes.add(shape);
            for (long i = 0; i < input.size(); i++) {
                result.gestures.add(i);
            }
            results.add(result);
        }
        return handle(results);
    }

    @Implementation
    protected static synchronized long RecognitionResultVector_size(long handle, RecognitionResultVector self) {
        return object(handle, Results.class).size();
    }

    @Implementation
    protected static synchronized long RecognitionResultVector_get(long handle, RecognitionResultVector self, int i) {
        return handle(object(handle, Results.class).get(i));
    }

    @Implementation
    protected static void delete_RecognitionResultVector(long handle) {
        release(handle);
    }

    @Implementation
    protected static synchronized long RecognitionResult_getShapeInfos__SWIG_0(long handle, RecognitionResult self) {
        return handle(object(handle, Result.class).shapes);
    }

    @Implementation
    protected static synchronized long RecognitionResult_getIndexesOfGestures(long handle, RecognitionResult self) {
        return handle(object(handle, Result.class).gestures);
    }

    @Implementation
    protected static void delete_RecognitionResult(long handle) {
        release(handle);
    }

    @Implementation
    protected static synchronized long ShapeInfoVector_size(long handle, ShapeInfoVector self) {
        return object(handle, Shapes.class).size();
    }

    @Implementation
    protected static synchronized long ShapeInfoVector_get(long handle, ShapeInfoVector self, int i) {
        return handle(object(handle, Shapes.class).get(i));
    }

    @Implementation
    protected static void delete_ShapeInfoVector(long handle) {
        release(handle);
    }

    @Implementation
    protected static synchronized long SizeTVector_get(long handle, SizeTVector self, int i) {
        return object(handle, Sizes.class).get(i);
    }

    @Implementation
    protected static void delete_SizeTVector(long handle) {
        release(handle);
    }

    // ShapeInfo

    @Implementation
    protected static synchronized long new_ShapeInfo__SWIG_1(int type, long points, PointFVector value, float relevance) {
        return handle(new Shape(type, copy(object(points, Points.class)), relevance));
    }

    @Implementation
    protected static synchronized int ShapeInfo_getShapeType(long handle, ShapeInfo self) {
        return object(handle, Shape.class).type;
    }

    @Implementation
    protected static synchronized long ShapeInfo_getRecognizedPoints(long handle, ShapeInfo self) {
        return handle(copy(object(handle, Shape.class).points));
    }

    @Implementation
    protected static synchronized float ShapeInfo_getRelevance(long handle, ShapeInfo self) {
        return object(handle, Shape.class).relevance;
    }

    @Implementation
    protected static synchronized String ShapeInfo_shapeTypeToString(long handle, ShapeInfo self) {
        return ShapeType.swigToEnum(object(handle, Shape.class).type).name().substring("ShapeType_".length());
    }

    @Implementation
    protected static synchronized boolean ShapeInfo_isClosedShape(long handle, ShapeInfo self) {
        return isClosed(object(handle, Shape.class).type);
    }

    /**
     * Turns the shape about the mean of its points so that its first side lies on the nearest axis,
     * if that takes no more than maxAngle (radians).
     */
    @Implementation
    protected static synchronized boolean ShapeInfo_adjustToAxis__SWIG_0(long handle, ShapeInfo self, float maxAngle) {
        Points points = object(handle, Shape.class).points;
        if (points.size() < 2) {
            return false;
        }
        float[] a = points.get(0);
        float[] b = points.get(1);
        double angle = Math.atan2(b[1] - a[1], b[0] - a[0]);
        double turn = Math.round(angle / (Math.PI / 2)) * (Math.PI / 2) - angle;
        if (Math.abs(turn) > maxAngle) {
            return false;
        }
        float cx = 0;
        float cy = 0;
        for (float[] p : points) {
            cx += p[0] / points.size();
            cy += p[1] / points.size();
        }
        double cos = Math.cos(turn);
        double sin = Math.sin(turn);
        for (float[] p : points) {
            double dx = p[0] - cx;
            double dy = p[1] - cy;
            p[0] = (float) (cx + dx * cos - dy * sin);
            p[1] = (float) (cy + dx * sin + dy * cos);
        }
        return true;
    }

    /** One stroke of pointCount points spread evenly along the shape's outline. */
    @Implementation
    protected static synchronized long ShapeInfo_generatePoints(long handle, ShapeInfo self, long pointCount) {
        Shape shape = object(handle, Shape.class);
        Gestures strokes = new Gestures();
        if (pointCount > 0 && !shape.points.isEmpty()) {
            Points path = copy(shape.points);
            if (isClosed(shape.type) && path.size() > 1) {
                path.add(path.get(0).clone());
            }
            float[] at = new float[path.size()];
            for (int i = 1; i < path.size(); i++) {
                at[i] = at[i - 1] + distance(path.get(i - 1), path.get(i));
            }
            float length = at[at.length - 1];
            Points stroke = new Points();
            int segment = 1;
            for (long k = 0; k < pointCount; k++) {
                float target = pointCount == 1 ? 0 : length * k / (pointCount - 1);
                while (segment < path.size() - 1 && at[segment] < target) {
                    segment++;
                }
                if (path.size() == 1) {
                    stroke.add(path.get(0).clone());
                    continue;
                }
                float[] from = path.get(segment - 1);
                float[] to = path.get(segment);
                float span = at[segment] - at[segment - 1];
                float t = span == 0 ? 0 : Math.min(1, (target - at[segment - 1]) / span);
                stroke.add(new float[] {from[0] + (to[0] - from[0]) * t, from[1] + (to[1] - from[1]) * t});
            }
            strokes.add(stroke);
        }
        return handle(strokes);
    }

    @Implementation
    protected static void delete_ShapeInfo(long handle) {
        release(handle);
    }

    // The recognition

    private static boolean isClosed(int type) {
        switch (ShapeType.swigToEnum(type)) {
            case ShapeType_Unknown:
            case ShapeType_Line:
            case ShapeType_Arc:
            case ShapeType_Angle:
            case ShapeType_LeftSquareBracket:
            case ShapeType_RightSquareBracket:
                return false;
            default:
                return true;
        }
    }

    private static Shape recognize(Points points, Context context) {
        if (points.size() < 2) {
            return null;
        }
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        for (float[] p : points) {
            minX = Math.min(minX, p[0]);
            minY = Math.min(minY, p[1]);
            maxX = Math.max(maxX, p[0]);
            maxY = Math.max(maxY, p[1]);
        }
        float diagonal = (float) Math.hypot(maxX - minX, maxY - minY);
        if (diagonal == 0) {
            return null;
        }
        float tolerance = diagonal * CORNER_TOLERANCE;
        boolean[] keep = new boolean[points.size()];
        keep[0] = true;
        keep[points.size() - 1] = true;
        corners(points, 0, points.size() - 1, tolerance, keep);
        Points corners = new Points();
        for (int i = 0; i < keep.length; i++) {
            if (keep[i]) {
                corners.add(points.get(i).clone());
            }
        }
        boolean closed = points.size() > 2
                && distance(points.get(0), points.get(points.size() - 1)) <= diagonal * CLOSED_TOLERANCE;
        ShapeType type;
        if (!closed && corners.size() == 2) {
            type = ShapeType.ShapeType_Line;
        } else if (closed) {
            // The end meets the start; a start in the middle of a side is no corner.
            corners.remove(corners.size() - 1);
            if (corners.size() > 3
                    && segmentDistance(corners.get(0), corners.get(corners.size() - 1), corners.get(1)) <= tolerance) {
                corners.remove(0);
            }
            if (corners.size() < 3 || corners.size() > 2 + POLYGONS.length) {
                return null;
            }
            type = POLYGONS[corners.size() - 3];
        } else {
            return null;
        }
        if (!context.allowed.contains(type.swigValue())) {
            return null;
        }
        float deviation = 0;
        for (float[] p : points) {
            float nearest = Float.MAX_VALUE;
            int sides = closed ? corners.size() : corners.size() - 1;
            for (int i = 0; i < sides; i++) {
                nearest = Math.min(nearest, segmentDistance(p, corners.get(i), corners.get((i + 1) % corners.size())));
            }
            deviation = Math.max(deviation, nearest);
        }
        return new Shape(type.swigValue(), corners, Math.max(0, 1 - deviation / diagonal));
    }

    /** Marks the points between from and to that lie further than tolerance from the line between them. */
    private static void corners(Points points, int from, int to, float tolerance, boolean[] keep) {
        int farthest = -1;
        float max = tolerance;
        for (int i = from + 1; i < to; i++) {
            float d = segmentDistance(points.get(i), points.get(from), points.get(to));
            if (d > max) {
                max = d;
                farthest = i;
            }
        }
        if (farthest >= 0) {
            keep[farthest] = true;
            corners(points, from, farthest, tolerance, keep);
            corners(points, farthest, to, tolerance, keep);
        }
    }

    private static float distance(float[] a, float[] b) {
        return (float) Math.hypot(b[0] - a[0], b[1] - a[1]);
    }

    private static float segmentDistance(float[] p, float[] a, float[] b) {
        float dx = b[0] - a[0];
        float dy = b[1] - a[1];
        float squared = dx * dx + dy * dy;
        float t = squared == 0 ? 0 : Math.max(0, Math.min(1, ((p[0] - a[0]) * dx + (p[1] - a[1]) * dy) / squared));
        return distance(p, new float[] {a[0] + t * dx, a[1] + t * dy});
    }
}
