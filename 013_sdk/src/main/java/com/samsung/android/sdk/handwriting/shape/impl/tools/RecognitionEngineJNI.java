/*
 * Declares the Java entry points into a native shape-recognition engine. It covers geometry values
 * (points, lines, rectangles), growable containers, shape and connector descriptions, several
 * recognizers, and a scene model with beautifying settings and processing steps. Native objects
 * are referred to by long addresses, which constructors and object-returning calls hand back. Most
 * methods that act on an object take its address first, paired with its Java proxy. Class
 * initialization runs swig_module_init before any other member can execute. Strokes go in as point
 * vectors or scene strokes and results come back as addresses or booleans, while the four static
 * SwigDirector methods pass visitor callbacks on to Java SceneObjectVisitor instances.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * Has no fields and every member is static, so the class acts only as a table of entry points; all
 * object state lives behind the long addresses that pass through it.
 */
public class RecognitionEngineJNI {
    static {
        // Runs once when the JVM first initializes the class, which happens before any other
        // static method here can execute. swig_module_init is itself native, so the library that
        // implements it must already be loaded at this point. If this call throws an
        // UnsatisfiedLinkError, the error propagates out of initialization and every later use of
        // the class fails with NoClassDefFoundError.
        swig_module_init();
    }

    /**
     * The __SWIG_n suffixes tell apart overloads of one native function: __SWIG_0 takes nothing,
     * and __SWIG_1 takes two points, each as an address followed by its PointF proxy.
     */
    public final static native long new_LineF__SWIG_0();

    public final static native long new_LineF__SWIG_1(long arg1, PointF arg2, long arg3, PointF arg4);

    /**
     * Every LineF_ method below starts with the pair (jarg1, jarg1_), the address and proxy of the
     * line being queried. A second pair, when present, is the other point or line. Float and
     * boolean results come back as values, while long results are addresses of native objects the
     * caller then holds.
     */
    public final static native float LineF_getModuleAB(long jarg1, LineF jarg1_);

    public final static native float LineF_squareDistanceToLine(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_);

    public final static native float LineF_getSignedDistanceToPoint(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_);

    /**
     * Unlike the point-distance queries around it, this returns a long rather than a float, so its
     * result is a native object address, not a plain number.
     */
    public final static native long LineF_getDistanceFromSegment(long jarg1, LineF jarg1_, long jarg2, LineF jarg2_);

    public final static native float LineF_getSquareDistanceToSegment(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_);

    public final static native float LineF_getDistanceToSegment(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_);

    /**
     * Returns an address, not coordinates; reading the crossing point needs the PointF accessors
     * further down.
     */
    public final static native long LineF_getCrossPoint(long jarg1, LineF jarg1_, long jarg2, LineF jarg2_);

    public final static native long LineF_getPerpendicularLine(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_);

    public final static native long LineF_getParallelLine(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_);

    public final static native long LineF_getPointProjection(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_);

    public final static native boolean LineF_hasIntersection(long jarg1, LineF jarg1_, long jarg2, LineF jarg2_);

    public final static native boolean LineF_containsPoint(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_);

    /**
     * Returns nothing and takes no input but the line itself, so any effect lands on the line
     * behind jarg1. getRevertLine below instead returns a long address.
     */
    public final static native void LineF_revert(long jarg1, LineF jarg1_);

    public final static native long LineF_getRevertLine(long jarg1, LineF jarg1_);

    public final static native long LineF_directLineFromPoint(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_);

    /**
     * Both overloads take the line and a float; __SWIG_0 adds a trailing int, and __SWIG_1 leaves
     * it out, so the native side alone decides what stands in for it.
     */
    public final static native long LineF_extendLine__SWIG_0(long jarg1, LineF jarg1_, float jarg2, int jarg3);

    public final static native long LineF_extendLine__SWIG_1(long jarg1, LineF jarg1_, float jarg2);

    /**
     * These four predicates share one shape: the line, a second point or line, and a trailing
     * float that is their only numeric input.
     */
    public final static native boolean LineF_isPointOnEnd(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_, float jarg3);

    public final static native boolean LineF_isLineContinueLine(long jarg1, LineF jarg1_, long jarg2, LineF jarg2_, float jarg3);

    public final static native boolean LineF_isPointLocalToLine(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_, float jarg3);

    public final static native boolean LineF_isPointLocalToSegment(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_, float jarg3);

    /**
     * getLength and getSquareLength both return float; for a segment of length 5.0 the squared
     * form would be 25.0, which avoids a square root when only comparing lengths.
     */
    public final static native float LineF_getLength(long jarg1, LineF jarg1_);

    public final static native float LineF_getSquareLength(long jarg1, LineF jarg1_);

    public final static native long LineF_getStartPoint(long jarg1, LineF jarg1_);

    public final static native long LineF_getEndPoint(long jarg1, LineF jarg1_);

    public final static native long LineF_getMiddlePoint(long jarg1, LineF jarg1_);

    public final static native boolean LineF_compare(long jarg1, LineF jarg1_, long jarg2, LineF jarg2_);

    public final static native boolean LineF_isValid(long jarg1, LineF jarg1_);

    /**
     * Returns an int rather than a boolean, so callers must not treat it as a two-valued result
     * without checking what values the native side produces.
     */
    public final static native int LineF_getHalfPlaneIndex(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_);

    public final static native long LineF_getOverlappedLineSegment(long jarg1, LineF jarg1_, long jarg2, LineF jarg2_);

    /**
     * getA, getB and getC each return one float coefficient of the line, read natively on every
     * call rather than cached in Java.
     */
    public final static native float LineF_getA(long jarg1, LineF jarg1_);

    public final static native float LineF_getB(long jarg1, LineF jarg1_);

    public final static native float LineF_getC(long jarg1, LineF jarg1_);

    /**
     * The spelling "Relfection" must stay as written, because the method name is what the JVM
     * looks up on the native side. The plural form below takes a whole PointFVector and returns
     * one address.
     */
    public final static native long LineF_getPointRelfection(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_);

    public final static native long LineF_getPointsRelfection(long jarg1, LineF jarg1_, long jarg2, PointFVector jarg2_);

    /**
     * Besides the line and a PointFVector, this takes two trailing longs with no proxy beside
     * them, so they are plain numbers rather than object addresses. PointF_getFarthestPointIndex
     * below has the same shape.
     */
    public final static native long LineF_getFarthestPointIndex(long jarg1, LineF jarg1_, long jarg2, PointFVector jarg2_, long jarg3, long jarg4);

    public final static native long LineF_getBoundingBox(long jarg1, LineF jarg1_);

    public final static native float LineF_cos(long jarg1, LineF jarg1_, long jarg2, LineF jarg2_);

    /**
     * Takes only the address, with no proxy, so it can be called after the Java side has dropped
     * its reference. It pairs with the new_LineF overloads above.
     */
    public final static native void delete_LineF(long jarg1);

    /**
     * Container protocol, shared by every *Vector type below. __SWIG_0 creates an empty container
     * and __SWIG_1 takes a single long. size and capacity return long while get and set index with
     * int, so a size must be narrowed before use as an index. Narrowing 2147483648L with (int)
     * gives -2147483648, a negative index.
     */
    public final static native long new_LinesFVector__SWIG_0();

    public final static native long new_LinesFVector__SWIG_1(long jarg1);

    public final static native long LinesFVector_size(long jarg1, LinesFVector jarg1_);

    public final static native long LinesFVector_capacity(long jarg1, LinesFVector jarg1_);

    public final static native void LinesFVector_reserve(long jarg1, LinesFVector jarg1_, long jarg2);

    public final static native boolean LinesFVector_isEmpty(long jarg1, LinesFVector jarg1_);

    public final static native void LinesFVector_clear(long jarg1, LinesFVector jarg1_);

    /**
     * The element goes in as its address and LineF proxy. Object vectors below (PointF, ShapeInfo,
     * PathSegment and so on) follow the same pattern.
     */
    public final static native void LinesFVector_add(long jarg1, LinesFVector jarg1_, long jarg2, LineF jarg2_);

    /**
     * Returns the element as an address, not a Java LineF; the index is an int as described above.
     */
    public final static native long LinesFVector_get(long jarg1, LinesFVector jarg1_, int jarg2);

    public final static native void LinesFVector_set(long jarg1, LinesFVector jarg1_, int jarg2, long jarg3, LineF jarg3_);

    public final static native void delete_LinesFVector(long jarg1);

    /**
     * Three constructors: empty, from two floats, and a copy from another FloatPair given as
     * address and proxy. The two fields are then read and written one at a time through the get
     * and set calls.
     */
    public final static native long new_FloatPair__SWIG_0();

    public final static native long new_FloatPair__SWIG_1(float jarg1, float jarg2);

    public final static native long new_FloatPair__SWIG_2(long jarg1, FloatPair jarg1_);

    public final static native void FloatPair_first_set(long jarg1, FloatPair jarg1_, float jarg2);

    public final static native float FloatPair_first_get(long jarg1, FloatPair jarg1_);

    public final static native void FloatPair_second_set(long jarg1, FloatPair jarg1_, float jarg2);

    public final static native float FloatPair_second_get(long jarg1, FloatPair jarg1_);

    public final static native void delete_FloatPair(long jarg1);

    /**
     * Same container protocol as LinesFVector. Here add and set take the element as a single long
     * with no proxy beside it, so the elements are numbers, not object addresses. This type is
     * what ConnectorRecognitionResult and RecognitionResult take next to their result lists.
     */
    public final static native long new_SizeTVector__SWIG_0();

    public final static native long new_SizeTVector__SWIG_1(long jarg1);

    public final static native long SizeTVector_size(long jarg1, SizeTVector jarg1_);

    public final static native long SizeTVector_capacity(long jarg1, SizeTVector jarg1_);

    public final static native void SizeTVector_reserve(long jarg1, SizeTVector jarg1_, long jarg2);

    public final static native boolean SizeTVector_isEmpty(long jarg1, SizeTVector jarg1_);

    public final static native void SizeTVector_clear(long jarg1, SizeTVector jarg1_);

    public final static native void SizeTVector_add(long jarg1, SizeTVector jarg1_, long jarg2);

    public final static native long SizeTVector_get(long jarg1, SizeTVector jarg1_, int jarg2);

    public final static native void SizeTVector_set(long jarg1, SizeTVector jarg1_, int jarg2, long jarg3);

    public final static native void delete_SizeTVector(long jarg1);

    /**
     * A vector whose elements are PointFVector objects, one per stroke. It is the input type of
     * ShapeRecognizerExternal_recognize, ConnectorRecognizer_recognize and
     * ShapeRecognizerV2_recognize, so strokes are built here before any of those calls.
     */
    public final static native long new_VectorPointFVectors__SWIG_0();

    public final static native long new_VectorPointFVectors__SWIG_1(long jarg1);

    public final static native long VectorPointFVectors_size(long jarg1, VectorPointFVectors jarg1_);

    public final static native long VectorPointFVectors_capacity(long jarg1, VectorPointFVectors jarg1_);

    public final static native void VectorPointFVectors_reserve(long jarg1, VectorPointFVectors jarg1_, long jarg2);

    public final static native boolean VectorPointFVectors_isEmpty(long jarg1, VectorPointFVectors jarg1_);

    public final static native void VectorPointFVectors_clear(long jarg1, VectorPointFVectors jarg1_);

    /**
     * Adds one whole PointFVector by address and proxy.
     */
    public final static native void VectorPointFVectors_add(long jarg1, VectorPointFVectors jarg1_, long jarg2, PointFVector jarg2_);

    public final static native long VectorPointFVectors_get(long jarg1, VectorPointFVectors jarg1_, int jarg2);

    public final static native void VectorPointFVectors_set(long jarg1, VectorPointFVectors jarg1_, int jarg2, long jarg3, PointFVector jarg3_);

    public final static native void delete_VectorPointFVectors(long jarg1);

    /**
     * Same protocol as the other vectors, holding PointF elements. It is the point-list type taken
     * by ShapeInfo, SceneStroke, the Scene polyline and polygon adders, and PolylineSmoother.
     */
    public final static native long new_PointFVector__SWIG_0();

    public final static native long new_PointFVector__SWIG_1(long jarg1);

    public final static native long PointFVector_size(long jarg1, PointFVector jarg1_);

    public final static native long PointFVector_capacity(long jarg1, PointFVector jarg1_);

    public final static native void PointFVector_reserve(long jarg1, PointFVector jarg1_, long jarg2);

    public final static native boolean PointFVector_isEmpty(long jarg1, PointFVector jarg1_);

    public final static native void PointFVector_clear(long jarg1, PointFVector jarg1_);

    public final static native void PointFVector_add(long jarg1, PointFVector jarg1_, long jarg2, PointF jarg2_);

    public final static native long PointFVector_get(long jarg1, PointFVector jarg1_, int jarg2);

    public final static native void PointFVector_set(long jarg1, PointFVector jarg1_, int jarg2, long jarg3, PointF jarg3_);

    public final static native void delete_PointFVector(long jarg1);

    /**
     * Static factory with no receiver and no arguments; it returns the address of a native point.
     */
    public final static native long PointF_infinitePoint();

    public final static native long new_PointF__SWIG_0();

    /**
     * __SWIG_1 takes two floats. getX, getY, setX and setY then read and write the coordinates
     * through the native object, not through Java fields.
     */
    public final static native long new_PointF__SWIG_1(float jarg1, float jarg2);

    public final static native float PointF_getX(long jarg1, PointF jarg1_);

    public final static native float PointF_getY(long jarg1, PointF jarg1_);

    public final static native void PointF_setX(long jarg1, PointF jarg1_, float jarg2);

    public final static native void PointF_setY(long jarg1, PointF jarg1_, float jarg2);

    /**
     * compare and isValid return booleans. isPointClose adds a trailing float as its only numeric
     * input besides the two points.
     */
    public final static native boolean PointF_compare(long jarg1, PointF jarg1_, long jarg2, PointF jarg2_);

    public final static native boolean PointF_isValid(long jarg1, PointF jarg1_);

    public final static native boolean PointF_isPointClose(long jarg1, PointF jarg1_, long jarg2, PointF jarg2_, float jarg3);

    public final static native long PointF_getFarthestPointIndex(long jarg1, PointF jarg1_, long jarg2, PointFVector jarg2_, long jarg3, long jarg4);

    public final static native void delete_PointF(long jarg1);

    /**
     * Static factories with no receiver, matching the argument shapes of new_RectF__SWIG_1 and
     * __SWIG_2: two points as address-proxy pairs, or four floats.
     */
    public final static native long RectF_makeRect__SWIG_0(long jarg1, PointF jarg1_, long jarg2, PointF jarg2_);

    public final static native long RectF_makeRect__SWIG_1(float jarg1, float jarg2, float jarg3, float jarg4);

    /**
     * Three constructors: empty, from two points, or from four floats.
     */
    public final static native long new_RectF__SWIG_0();

    public final static native long new_RectF__SWIG_1(long jarg1, PointF jarg1_, long jarg2, PointF jarg2_);

    public final static native long new_RectF__SWIG_2(float jarg1, float jarg2, float jarg3, float jarg4);

    /**
     * Width and height come back as floats. The two corner getters return point addresses instead.
     */
    public final static native float RectF_getWidth(long jarg1, RectF jarg1_);

    public final static native float RectF_getHeight(long jarg1, RectF jarg1_);

    public final static native long RectF_getLeftTop(long jarg1, RectF jarg1_);

    public final static native long RectF_getRightBottom(long jarg1, RectF jarg1_);

    public final static native boolean RectF_containsPoint(long jarg1, RectF jarg1_, long jarg2, PointF jarg2_);

    public final static native boolean RectF_isValid(long jarg1, RectF jarg1_);

    public final static native boolean RectF_compare(long jarg1, RectF jarg1_, long jarg2, RectF jarg2_);

    /**
     * extendBounds and mergeBounds return longs, so their results are new addresses the caller
     * receives, separate from the jarg1 rectangle handle passed in.
     */
    public final static native long RectF_extendBounds(long jarg1, RectF jarg1_, float jarg2);

    public final static native long RectF_mergeBounds(long jarg1, RectF jarg1_, long jarg2, RectF jarg2_);

    public final static native boolean RectF_areOverlap(long jarg1, RectF jarg1_, long jarg2, RectF jarg2_);

    public final static native void delete_RectF(long jarg1);

    /**
     * Four constructors: a float alone; a float with a ShapeTypeVector and an int; a float with a
     * ShapeTypeVector; and a copy of another context. The ShapeTypeVector is passed as address and
     * proxy, so it must be built first.
     */
    public final static native long new_RecognitionContext__SWIG_0(float jarg1);

    public final static native long new_RecognitionContext__SWIG_1(float jarg1, long jarg2, ShapeTypeVector jarg2_, int jarg3);

    public final static native long new_RecognitionContext__SWIG_2(float jarg1, long jarg2, ShapeTypeVector jarg2_);

    public final static native long new_RecognitionContext__SWIG_3(long jarg1, RecognitionContext jarg1_);

    /**
     * Takes only the address. It pairs with the four new_RecognitionContext overloads.
     */
    public final static native void delete_RecognitionContext(long jarg1);

    public final static native float RecognitionContext_getPPI(long jarg1, RecognitionContext jarg1_);

    public final static native int RecognitionContext_getRecognitionMode(long jarg1, RecognitionContext jarg1_);

    /**
     * Both queries take a plain int argument, so callers must use the same numbering as the native
     * side; nothing in Java checks the range.
     */
    public final static native boolean RecognitionContext_isShapeAvailable(long jarg1, RecognitionContext jarg1_, int jarg2);

    public final static native boolean RecognitionContext_shouldRecognize(long jarg1, RecognitionContext jarg1_, int jarg2);

    /**
     * Reads a float from the native side each call. It is not a Java compile-time constant, so it
     * cannot be inlined, and it is only reachable after class initialization.
     */
    public final static native float ShapeInfo_DefaultRelevance_get();

    /**
     * Seven constructors. __SWIG_0 is empty. __SWIG_1, __SWIG_2 and __SWIG_3 take an int and a
     * PointFVector, with one, none or two trailing floats. __SWIG_4 and __SWIG_5 take an int and a
     * RectF, with or without a float. __SWIG_6 copies another ShapeInfo.
     */
    public final static native long new_ShapeInfo__SWIG_0();

    public final static native long new_ShapeInfo__SWIG_1(int jarg1, long jarg2, PointFVector jarg2_, float jarg3);

    public final static native long new_ShapeInfo__SWIG_2(int jarg1, long jarg2, PointFVector jarg2_);

    public final static native long new_ShapeInfo__SWIG_3(int jarg1, long jarg2, PointFVector jarg2_, float jarg3, float jarg4);

    public final static native long new_ShapeInfo__SWIG_4(int jarg1, long jarg2, RectF jarg2_, float jarg3);

    public final static native long new_ShapeInfo__SWIG_5(int jarg1, long jarg2, RectF jarg2_);

    public final static native long new_ShapeInfo__SWIG_6(long jarg1, ShapeInfo jarg1_);

    public final static native void delete_ShapeInfo(long jarg1);

    /**
     * isValid and clone act on one ShapeInfo; clone returns a long address rather than a Java
     * ShapeInfo.
     */
    public final static native boolean ShapeInfo_isValid(long jarg1, ShapeInfo jarg1_);

    public final static native long ShapeInfo_clone(long jarg1, ShapeInfo jarg1_);

    public final static native int ShapeInfo_getShapeType(long jarg1, ShapeInfo jarg1_);

    public final static native long ShapeInfo_getBounds(long jarg1, ShapeInfo jarg1_);

    /**
     * Both getRecognizedPoints variants take the same ShapeInfo and return a PointFVector address.
     * The setter below takes a PointFVector by address and proxy.
     */
    public final static native long ShapeInfo_getRecognizedPointsByRef(long jarg1, ShapeInfo jarg1_);

    public final static native long ShapeInfo_getRecognizedPoints(long jarg1, ShapeInfo jarg1_);

    public final static native void ShapeInfo_setRecognizedPoints(long jarg1, ShapeInfo jarg1_, long jarg2, PointFVector jarg2_);

    public final static native void ShapeInfo_setRelevance(long jarg1, ShapeInfo jarg1_, float jarg2);

    public final static native float ShapeInfo_getRelevance(long jarg1, ShapeInfo jarg1_);

    /**
     * Returns a Java String built on the native side. nameByType below does the same from a bare
     * int, with no ShapeInfo needed.
     */
    public final static native String ShapeInfo_shapeTypeToString(long jarg1, ShapeInfo jarg1_);

    public final static native boolean ShapeInfo_isComplexShape(long jarg1, ShapeInfo jarg1_);

    public final static native boolean ShapeInfo_isClosedShape(long jarg1, ShapeInfo jarg1_);

    public final static native float ShapeInfo_angle(long jarg1, ShapeInfo jarg1_);

    /**
     * Takes a float and a PointF pair; angle above reads back a single float.
     */
    public final static native void ShapeInfo_setAngle(long jarg1, ShapeInfo jarg1_, float jarg2, long jarg3, PointF jarg3_);

    /**
     * __SWIG_0 takes a float and __SWIG_1 omits it. Both report a boolean.
     */
    public final static native boolean ShapeInfo_adjustToAxis__SWIG_0(long jarg1, ShapeInfo jarg1_, float jarg2);

    public final static native boolean ShapeInfo_adjustToAxis__SWIG_1(long jarg1, ShapeInfo jarg1_);

    /**
     * Takes a plain long with no proxy, so it is a number, and returns the address of the produced
     * result.
     */
    public final static native long ShapeInfo_generatePoints(long jarg1, ShapeInfo jarg1_, long jarg2);

    public final static native boolean ShapeInfo_compare(long jarg1, ShapeInfo jarg1_, long jarg2, ShapeInfo jarg2_);

    /**
     * setTrace and getTrace pass Java Strings straight across the boundary, with no address or
     * proxy.
     */
    public final static native void ShapeInfo_setTrace(long jarg1, ShapeInfo jarg1_, String jarg2);

    public final static native String ShapeInfo_getTrace(long jarg1, ShapeInfo jarg1_);

    /**
     * Static: it needs no ShapeInfo, only the int type value.
     */
    public final static native String ShapeInfo_nameByType(int jarg1);

    /**
     * The six TYPE_ values are fetched from the native side through getters rather than declared
     * as Java constants, so they are only available once the class has initialized.
     */
    public final static native int PathSegment_TYPE_MOVETO_get();

    public final static native int PathSegment_TYPE_LINETO_get();

    public final static native int PathSegment_TYPE_QUADTO_get();

    public final static native int PathSegment_TYPE_CUBICTO_get();

    public final static native int PathSegment_TYPE_ARCTO_get();

    public final static native int PathSegment_TYPE_CLOSE_get();

    /**
     * Two constructors: empty, or a copy of another PathSegment.
     */
    public final static native long new_PathSegment__SWIG_0();

    public final static native long new_PathSegment__SWIG_1(long jarg1, PathSegment jarg1_);

    public final static native boolean PathSegment_compare(long jarg1, PathSegment jarg1_, long jarg2, PathSegment jarg2_);

    /**
     * Each field (type, x, y, x1, y1, x2, y2) has its own native set and get pair, so every read
     * or write is one native call. type is an int and the coordinates are floats.
     */
    public final static native void PathSegment_type_set(long jarg1, PathSegment jarg1_, int jarg2);

    public final static native int PathSegment_type_get(long jarg1, PathSegment jarg1_);

    public final static native void PathSegment_x_set(long jarg1, PathSegment jarg1_, float jarg2);

    public final static native float PathSegment_x_get(long jarg1, PathSegment jarg1_);

    public final static native void PathSegment_y_set(long jarg1, PathSegment jarg1_, float jarg2);

    public final static native float PathSegment_y_get(long jarg1, PathSegment jarg1_);

    public final static native void PathSegment_x1_set(long jarg1, PathSegment jarg1_, float jarg2);

    public final static native float PathSegment_x1_get(long jarg1, PathSegment jarg1_);

    public final static native void PathSegment_y1_set(long jarg1, PathSegment jarg1_, float jarg2);

    public final static native float PathSegment_y1_get(long jarg1, PathSegment jarg1_);

    public final static native void PathSegment_x2_set(long jarg1, PathSegment jarg1_, float jarg2);

    public final static native float PathSegment_x2_get(long jarg1, PathSegment jarg1_);

    public final static native void PathSegment_y2_set(long jarg1, PathSegment jarg1_, float jarg2);

    public final static native float PathSegment_y2_get(long jarg1, PathSegment jarg1_);

    public final static native void delete_PathSegment(long jarg1);

    /**
     * Four constructors: empty; an int, a PathSegmentVector and a float; an int, a
     * PathSegmentVector and two ints; or a copy. Segments must be gathered in a PathSegmentVector
     * first.
     */
    public final static native long new_ShapePath__SWIG_0();

    public final static native long new_ShapePath__SWIG_1(int jarg1, long jarg2, PathSegmentVector jarg2_, float jarg3);

    public final static native long new_ShapePath__SWIG_2(int jarg1, long jarg2, PathSegmentVector jarg2_, int jarg3, int jarg4);

    public final static native long new_ShapePath__SWIG_3(long jarg1, ShapePath jarg1_);

    public final static native void delete_ShapePath(long jarg1);

    /**
     * Takes two ShapePath pairs and returns nothing, so any effect lands on the two paths passed
     * in.
     */
    public final static native void ShapePath_swap(long jarg1, ShapePath jarg1_, long jarg2, ShapePath jarg2_);

    public final static native boolean ShapePath_compare(long jarg1, ShapePath jarg1_, long jarg2, ShapePath jarg2_);

    public final static native int ShapePath_getType(long jarg1, ShapePath jarg1_);

    public final static native String ShapePath_getTypeString(long jarg1, ShapePath jarg1_);

    /**
     * getPathSegments and getBounds return addresses. getAngleOfShape returns a float, and the two
     * point-type getters return ints.
     */
    public final static native long ShapePath_getPathSegments(long jarg1, ShapePath jarg1_);

    public final static native long ShapePath_getBounds(long jarg1, ShapePath jarg1_);

    public final static native float ShapePath_getAngleOfShape(long jarg1, ShapePath jarg1_);

    public final static native int ShapePath_getBeginPointType(long jarg1, ShapePath jarg1_);

    public final static native int ShapePath_getEndPointType(long jarg1, ShapePath jarg1_);

    /**
     * Recognizer held as an address. setPPI and getPPI move a float in and out. recognize takes a
     * VectorPointFVectors and returns a result address. getIndexesOfStrokesForShapePath takes a
     * ShapePath pair.
     */
    public final static native long new_ShapeRecognizerExternal();

    public final static native void delete_ShapeRecognizerExternal(long jarg1);

    public final static native void ShapeRecognizerExternal_setPPI(long jarg1, ShapeRecognizerExternal jarg1_, float jarg2);

    public final static native float ShapeRecognizerExternal_getPPI(long jarg1, ShapeRecognizerExternal jarg1_);

    public final static native long ShapeRecognizerExternal_recognize(long jarg1, ShapeRecognizerExternal jarg1_, long jarg2, VectorPointFVectors jarg2_);

    public final static native long ShapeRecognizerExternal_getIndexesOfStrokesForShapePath(long jarg1, ShapeRecognizerExternal jarg1_, long jarg2, ShapePath jarg2_);

    /**
     * Same container protocol as LinesFVector, with int elements passed and returned directly. It
     * is the list type taken by the RecognitionContext constructors.
     */
    public final static native long new_ShapeTypeVector__SWIG_0();

    public final static native long new_ShapeTypeVector__SWIG_1(long jarg1);

    public final static native long ShapeTypeVector_size(long jarg1, ShapeTypeVector jarg1_);

    public final static native long ShapeTypeVector_capacity(long jarg1, ShapeTypeVector jarg1_);

    public final static native void ShapeTypeVector_reserve(long jarg1, ShapeTypeVector jarg1_, long jarg2);

    public final static native boolean ShapeTypeVector_isEmpty(long jarg1, ShapeTypeVector jarg1_);

    public final static native void ShapeTypeVector_clear(long jarg1, ShapeTypeVector jarg1_);

    public final static native void ShapeTypeVector_add(long jarg1, ShapeTypeVector jarg1_, int jarg2);

    public final static native int ShapeTypeVector_get(long jarg1, ShapeTypeVector jarg1_, int jarg2);

    public final static native void ShapeTypeVector_set(long jarg1, ShapeTypeVector jarg1_, int jarg2, int jarg3);

    public final static native void delete_ShapeTypeVector(long jarg1);

    /**
     * Vector of ShapeInfo elements by address and proxy. It is the first argument of
     * new_RecognitionResult__SWIG_1.
     */
    public final static native long new_ShapeInfoVector__SWIG_0();

    public final static native long new_ShapeInfoVector__SWIG_1(long jarg1);

    public final static native long ShapeInfoVector_size(long jarg1, ShapeInfoVector jarg1_);

    public final static native long ShapeInfoVector_capacity(long jarg1, ShapeInfoVector jarg1_);

    public final static native void ShapeInfoVector_reserve(long jarg1, ShapeInfoVector jarg1_, long jarg2);

    public final static native boolean ShapeInfoVector_isEmpty(long jarg1, ShapeInfoVector jarg1_);

    public final static native void ShapeInfoVector_clear(long jarg1, ShapeInfoVector jarg1_);

    public final static native void ShapeInfoVector_add(long jarg1, ShapeInfoVector jarg1_, long jarg2, ShapeInfo jarg2_);

    public final static native long ShapeInfoVector_get(long jarg1, ShapeInfoVector jarg1_, int jarg2);

    public final static native void ShapeInfoVector_set(long jarg1, ShapeInfoVector jarg1_, int jarg2, long jarg3, ShapeInfo jarg3_);

    public final static native void delete_ShapeInfoVector(long jarg1);

    /**
     * Vector whose elements are whole ShapeInfoVector objects.
     */
    public final static native long new_VectorShapeInfoVectors__SWIG_0();

    public final static native long new_VectorShapeInfoVectors__SWIG_1(long jarg1);

    public final static native long VectorShapeInfoVectors_size(long jarg1, VectorShapeInfoVectors jarg1_);

    public final static native long VectorShapeInfoVectors_capacity(long jarg1, VectorShapeInfoVectors jarg1_);

    public final static native void VectorShapeInfoVectors_reserve(long jarg1, VectorShapeInfoVectors jarg1_, long jarg2);

    public final static native boolean VectorShapeInfoVectors_isEmpty(long jarg1, VectorShapeInfoVectors jarg1_);

    public final static native void VectorShapeInfoVectors_clear(long jarg1, VectorShapeInfoVectors jarg1_);

    public final static native void VectorShapeInfoVectors_add(long jarg1, VectorShapeInfoVectors jarg1_, long jarg2, ShapeInfoVector jarg2_);

    public final static native long VectorShapeInfoVectors_get(long jarg1, VectorShapeInfoVectors jarg1_, int jarg2);

    public final static native void VectorShapeInfoVectors_set(long jarg1, VectorShapeInfoVectors jarg1_, int jarg2, long jarg3, ShapeInfoVector jarg3_);

    public final static native void delete_VectorShapeInfoVectors(long jarg1);

    /**
     * Vector of RecognitionResult elements.
     */
    public final static native long new_RecognitionResultVector__SWIG_0();

    public final static native long new_RecognitionResultVector__SWIG_1(long jarg1);

    public final static native long RecognitionResultVector_size(long jarg1, RecognitionResultVector jarg1_);

    public final static native long RecognitionResultVector_capacity(long jarg1, RecognitionResultVector jarg1_);

    public final static native void RecognitionResultVector_reserve(long jarg1, RecognitionResultVector jarg1_, long jarg2);

    public final static native boolean RecognitionResultVector_isEmpty(long jarg1, RecognitionResultVector jarg1_);

    public final static native void RecognitionResultVector_clear(long jarg1, RecognitionResultVector jarg1_);

    public final static native void RecognitionResultVector_add(long jarg1, RecognitionResultVector jarg1_, long jarg2, RecognitionResult jarg2_);

    public final static native long RecognitionResultVector_get(long jarg1, RecognitionResultVector jarg1_, int jarg2);

    public final static native void RecognitionResultVector_set(long jarg1, RecognitionResultVector jarg1_, int jarg2, long jarg3, RecognitionResult jarg3_);

    public final static native void delete_RecognitionResultVector(long jarg1);

    /**
     * Vector of ConnectorInfo elements.
     */
    public final static native long new_ConnectorInfoVector__SWIG_0();

    public final static native long new_ConnectorInfoVector__SWIG_1(long jarg1);

    public final static native long ConnectorInfoVector_size(long jarg1, ConnectorInfoVector jarg1_);

    public final static native long ConnectorInfoVector_capacity(long jarg1, ConnectorInfoVector jarg1_);

    public final static native void ConnectorInfoVector_reserve(long jarg1, ConnectorInfoVector jarg1_, long jarg2);

    public final static native boolean ConnectorInfoVector_isEmpty(long jarg1, ConnectorInfoVector jarg1_);

    public final static native void ConnectorInfoVector_clear(long jarg1, ConnectorInfoVector jarg1_);

    public final static native void ConnectorInfoVector_add(long jarg1, ConnectorInfoVector jarg1_, long jarg2, ConnectorInfo jarg2_);

    public final static native long ConnectorInfoVector_get(long jarg1, ConnectorInfoVector jarg1_, int jarg2);

    public final static native void ConnectorInfoVector_set(long jarg1, ConnectorInfoVector jarg1_, int jarg2, long jarg3, ConnectorInfo jarg3_);

    public final static native void delete_ConnectorInfoVector(long jarg1);

    /**
     * Vector of ConnectorRecognitionResult elements.
     */
    public final static native long new_ConnectorRecognitionResultVector__SWIG_0();

    public final static native long new_ConnectorRecognitionResultVector__SWIG_1(long jarg1);

    public final static native long ConnectorRecognitionResultVector_size(long jarg1, ConnectorRecognitionResultVector jarg1_);

    public final static native long ConnectorRecognitionResultVector_capacity(long jarg1, ConnectorRecognitionResultVector jarg1_);

    public final static native void ConnectorRecognitionResultVector_reserve(long jarg1, ConnectorRecognitionResultVector jarg1_, long jarg2);

    public final static native boolean ConnectorRecognitionResultVector_isEmpty(long jarg1, ConnectorRecognitionResultVector jarg1_);

    public final static native void ConnectorRecognitionResultVector_clear(long jarg1, ConnectorRecognitionResultVector jarg1_);

    public final static native void ConnectorRecognitionResultVector_add(long jarg1, ConnectorRecognitionResultVector jarg1_, long jarg2, ConnectorRecognitionResult jarg2_);

    public final static native long ConnectorRecognitionResultVector_get(long jarg1, ConnectorRecognitionResultVector jarg1_, int jarg2);

    public final static native void ConnectorRecognitionResultVector_set(long jarg1, ConnectorRecognitionResultVector jarg1_, int jarg2, long jarg3, ConnectorRecognitionResult jarg3_);

    public final static native void delete_ConnectorRecognitionResultVector(long jarg1);

    /**
     * Vector of PathSegment elements. It is the segment list the ShapePath constructors take.
     */
    public final static native long new_PathSegmentVector__SWIG_0();

    public final static native long new_PathSegmentVector__SWIG_1(long jarg1);

    public final static native long PathSegmentVector_size(long jarg1, PathSegmentVector jarg1_);

    public final static native long PathSegmentVector_capacity(long jarg1, PathSegmentVector jarg1_);

    public final static native void PathSegmentVector_reserve(long jarg1, PathSegmentVector jarg1_, long jarg2);

    public final static native boolean PathSegmentVector_isEmpty(long jarg1, PathSegmentVector jarg1_);

    public final static native void PathSegmentVector_clear(long jarg1, PathSegmentVector jarg1_);

    public final static native void PathSegmentVector_add(long jarg1, PathSegmentVector jarg1_, long jarg2, PathSegment jarg2_);

    public final static native long PathSegmentVector_get(long jarg1, PathSegmentVector jarg1_, int jarg2);

    public final static native void PathSegmentVector_set(long jarg1, PathSegmentVector jarg1_, int jarg2, long jarg3, PathSegment jarg3_);

    public final static native void delete_PathSegmentVector(long jarg1);

    /**
     * Vector of ShapePath elements.
     */
    public final static native long new_ShapePathVector__SWIG_0();

    public final static native long new_ShapePathVector__SWIG_1(long jarg1);

    public final static native long ShapePathVector_size(long jarg1, ShapePathVector jarg1_);

    public final static native long ShapePathVector_capacity(long jarg1, ShapePathVector jarg1_);

    public final static native void ShapePathVector_reserve(long jarg1, ShapePathVector jarg1_, long jarg2);

    public final static native boolean ShapePathVector_isEmpty(long jarg1, ShapePathVector jarg1_);

    public final static native void ShapePathVector_clear(long jarg1, ShapePathVector jarg1_);

    public final static native void ShapePathVector_add(long jarg1, ShapePathVector jarg1_, long jarg2, ShapePath jarg2_);

    public final static native long ShapePathVector_get(long jarg1, ShapePathVector jarg1_, int jarg2);

    public final static native void ShapePathVector_set(long jarg1, ShapePathVector jarg1_, int jarg2, long jarg3, ShapePath jarg3_);

    public final static native void delete_ShapePathVector(long jarg1);

    /**
     * Int-element vector with the same Java shape as ShapeTypeVector. It is a separate proxy type,
     * so the compiler rejects passing one where the other is expected.
     */
    public final static native long new_TypeVector__SWIG_0();

    public final static native long new_TypeVector__SWIG_1(long jarg1);

    public final static native long TypeVector_size(long jarg1, TypeVector jarg1_);

    public final static native long TypeVector_capacity(long jarg1, TypeVector jarg1_);

    public final static native void TypeVector_reserve(long jarg1, TypeVector jarg1_, long jarg2);

    public final static native boolean TypeVector_isEmpty(long jarg1, TypeVector jarg1_);

    public final static native void TypeVector_clear(long jarg1, TypeVector jarg1_);

    public final static native void TypeVector_add(long jarg1, TypeVector jarg1_, int jarg2);

    public final static native int TypeVector_get(long jarg1, TypeVector jarg1_, int jarg2);

    public final static native void TypeVector_set(long jarg1, TypeVector jarg1_, int jarg2, int jarg3);

    public final static native void delete_TypeVector(long jarg1);

    /**
     * String-element vector. Unlike the object vectors, add, get and set move Java Strings
     * directly with no addresses.
     */
    public final static native long new_StringVector__SWIG_0();

    public final static native long new_StringVector__SWIG_1(long jarg1);

    public final static native long StringVector_size(long jarg1, StringVector jarg1_);

    public final static native long StringVector_capacity(long jarg1, StringVector jarg1_);

    public final static native void StringVector_reserve(long jarg1, StringVector jarg1_, long jarg2);

    public final static native boolean StringVector_isEmpty(long jarg1, StringVector jarg1_);

    public final static native void StringVector_clear(long jarg1, StringVector jarg1_);

    /**
     * Takes the String itself; nothing in Java checks it for null.
     */
    public final static native void StringVector_add(long jarg1, StringVector jarg1_, String jarg2);

    public final static native String StringVector_get(long jarg1, StringVector jarg1_, int jarg2);

    public final static native void StringVector_set(long jarg1, StringVector jarg1_, int jarg2, String jarg3);

    public final static native void delete_StringVector(long jarg1);

    /**
     * Neither smoothPolyline nor linearize takes a PolylineSmoother receiver, only a PointFVector
     * (and three floats for linearize). They are called without an instance, even though new and
     * delete exist below.
     */
    public final static native long PolylineSmoother_smoothPolyline(long jarg1, PointFVector jarg1_);

    public final static native long PolylineSmoother_linearize(long jarg1, PointFVector jarg1_, float jarg2, float jarg3, float jarg4);

    public final static native long new_PolylineSmoother();

    public final static native void delete_PolylineSmoother(long jarg1);

    /**
     * Five constructors: empty; two points; two points and two ints; an int, two points, two ints
     * and a PointFVector; or a copy.
     */
    public final static native long new_ConnectorInfo__SWIG_0();

    public final static native long new_ConnectorInfo__SWIG_1(long jarg1, PointF jarg1_, long jarg2, PointF jarg2_);

    public final static native long new_ConnectorInfo__SWIG_2(long jarg1, PointF jarg1_, long jarg2, PointF jarg2_, int jarg3, int jarg4);

    public final static native long new_ConnectorInfo__SWIG_3(int jarg1, long jarg2, PointF jarg2_, long jarg3, PointF jarg3_, int jarg4, int jarg5, long jarg6, PointFVector jarg6_);

    public final static native long new_ConnectorInfo__SWIG_4(long jarg1, ConnectorInfo jarg1_);

    public final static native void delete_ConnectorInfo(long jarg1);

    /**
     * The connector type and the two point types are ints. The begin, end and bend points move as
     * PointF or PointFVector pairs, and each getter returns an address.
     */
    public final static native int ConnectorInfo_getConnectorType(long jarg1, ConnectorInfo jarg1_);

    public final static native long ConnectorInfo_getBeginPoint(long jarg1, ConnectorInfo jarg1_);

    public final static native void ConnectorInfo_setBeginPoint(long jarg1, ConnectorInfo jarg1_, long jarg2, PointF jarg2_);

    public final static native long ConnectorInfo_getEndPoint(long jarg1, ConnectorInfo jarg1_);

    public final static native void ConnectorInfo_setEndPoint(long jarg1, ConnectorInfo jarg1_, long jarg2, PointF jarg2_);

    public final static native int ConnectorInfo_getBeginPointType(long jarg1, ConnectorInfo jarg1_);

    public final static native void ConnectorInfo_setBeginPointType(long jarg1, ConnectorInfo jarg1_, int jarg2);

    public final static native int ConnectorInfo_getEndPointType(long jarg1, ConnectorInfo jarg1_);

    public final static native void ConnectorInfo_setEndPointType(long jarg1, ConnectorInfo jarg1_, int jarg2);

    public final static native long ConnectorInfo_getBendPoints(long jarg1, ConnectorInfo jarg1_);

    public final static native void ConnectorInfo_setBendPoints(long jarg1, ConnectorInfo jarg1_, long jarg2, PointFVector jarg2_);

    /**
     * Takes a plain long with no proxy, so the bend point is named by number, not by object.
     */
    public final static native void ConnectorInfo_removeBendPoint(long jarg1, ConnectorInfo jarg1_, long jarg2);

    /**
     * Three constructors: empty; a ConnectorInfo with a SizeTVector; or a copy. The getters return
     * the two parts as addresses.
     */
    public final static native long new_ConnectorRecognitionResult__SWIG_0();

    public final static native long new_ConnectorRecognitionResult__SWIG_1(long jarg1, ConnectorInfo jarg1_, long jarg2, SizeTVector jarg2_);

    public final static native long new_ConnectorRecognitionResult__SWIG_2(long jarg1, ConnectorRecognitionResult jarg1_);

    public final static native long ConnectorRecognitionResult_getConnectorInfo__SWIG_0(long jarg1, ConnectorRecognitionResult jarg1_);

    public final static native long ConnectorRecognitionResult_getIndexesOfGestures__SWIG_0(long jarg1, ConnectorRecognitionResult jarg1_);

    public final static native void delete_ConnectorRecognitionResult(long jarg1);

    /**
     * Recognizer held as an address. recognize takes the strokes as a VectorPointFVectors plus one
     * float and returns a result address.
     */
    public final static native long new_ConnectorRecognizer();

    public final static native void delete_ConnectorRecognizer(long jarg1);

    public final static native long ConnectorRecognizer_recognize(long jarg1, ConnectorRecognizer jarg1_, long jarg2, VectorPointFVectors jarg2_, float jarg3);

    /**
     * Mirrors ConnectorRecognitionResult, pairing a ShapeInfoVector with a SizeTVector; __SWIG_2
     * copies another result.
     */
    public final static native long new_RecognitionResult__SWIG_0();

    public final static native long new_RecognitionResult__SWIG_1(long jarg1, ShapeInfoVector jarg1_, long jarg2, SizeTVector jarg2_);

    public final static native long new_RecognitionResult__SWIG_2(long jarg1, RecognitionResult jarg1_);

    public final static native long RecognitionResult_getShapeInfos__SWIG_0(long jarg1, RecognitionResult jarg1_);

    public final static native long RecognitionResult_getIndexesOfGestures(long jarg1, RecognitionResult jarg1_);

    public final static native void delete_RecognitionResult(long jarg1);

    /**
     * recognize needs both the strokes and a RecognitionContext, so a context must be built before
     * the call.
     */
    public final static native long new_ShapeRecognizerV2();

    public final static native void delete_ShapeRecognizerV2(long jarg1);

    public final static native long ShapeRecognizerV2_recognize(long jarg1, ShapeRecognizerV2 jarg1_, long jarg2, VectorPointFVectors jarg2_, long jarg3, RecognitionContext jarg3_);

    /**
     * Two constructors: empty, or a copy. Width is a float, while color and pen are ints with no
     * range check in Java.
     */
    public final static native long new_SceneStrokeStyle__SWIG_0();

    public final static native long new_SceneStrokeStyle__SWIG_1(long jarg1, SceneStrokeStyle jarg1_);

    public final static native void delete_SceneStrokeStyle(long jarg1);

    public final static native void SceneStrokeStyle_setWidth(long jarg1, SceneStrokeStyle jarg1_, float jarg2);

    public final static native float SceneStrokeStyle_getWidth(long jarg1, SceneStrokeStyle jarg1_);

    public final static native void SceneStrokeStyle_setColor(long jarg1, SceneStrokeStyle jarg1_, int jarg2);

    public final static native int SceneStrokeStyle_getColor(long jarg1, SceneStrokeStyle jarg1_);

    public final static native void SceneStrokeStyle_setPen(long jarg1, SceneStrokeStyle jarg1_, int jarg2);

    public final static native int SceneStrokeStyle_getPen(long jarg1, SceneStrokeStyle jarg1_);

    /**
     * Three constructors: empty; a PointFVector; or a PointFVector with a SceneStrokeStyle. The
     * points and style fields each have their own native set and get.
     */
    public final static native long new_SceneStroke__SWIG_0();

    public final static native long new_SceneStroke__SWIG_1(long jarg1, PointFVector jarg1_);

    public final static native long new_SceneStroke__SWIG_2(long jarg1, PointFVector jarg1_, long jarg2, SceneStrokeStyle jarg2_);

    public final static native void SceneStroke_points_set(long jarg1, SceneStroke jarg1_, long jarg2, PointFVector jarg2_);

    public final static native long SceneStroke_points_get(long jarg1, SceneStroke jarg1_);

    public final static native void SceneStroke_style_set(long jarg1, SceneStroke jarg1_, long jarg2, SceneStrokeStyle jarg2_);

    public final static native long SceneStroke_style_get(long jarg1, SceneStroke jarg1_);

    public final static native void delete_SceneStroke(long jarg1);

    /**
     * Scene container. getChildCount returns a long, and getChildAtIndex takes a long index,
     * unlike the int index of the vector get methods.
     */
    public final static native long new_Scene();

    public final static native void delete_Scene(long jarg1);

    public final static native long Scene_getChildCount(long jarg1, Scene jarg1_);

    public final static native long Scene_getChildAtIndex(long jarg1, Scene jarg1_, long jarg2);

    /**
     * Each add*Object comes in two forms: __SWIG_0 with an explicit SceneStrokeStyle, and __SWIG_1
     * without one. Every form returns a long address for the added object.
     */
    public final static native long Scene_addShapeObject__SWIG_0(long jarg1, Scene jarg1_, long jarg2, ShapeInfo jarg2_, long jarg3, SceneStrokeStyle jarg3_);

    public final static native long Scene_addShapeObject__SWIG_1(long jarg1, Scene jarg1_, long jarg2, ShapeInfo jarg2_);

    public final static native long Scene_addPolylineObject__SWIG_0(long jarg1, Scene jarg1_, long jarg2, PointFVector jarg2_, long jarg3, SceneStrokeStyle jarg3_);

    public final static native long Scene_addPolylineObject__SWIG_1(long jarg1, Scene jarg1_, long jarg2, PointFVector jarg2_);

    public final static native long Scene_addPolygonObject__SWIG_0(long jarg1, Scene jarg1_, long jarg2, PointFVector jarg2_, long jarg3, SceneStrokeStyle jarg3_);

    public final static native long Scene_addPolygonObject__SWIG_1(long jarg1, Scene jarg1_, long jarg2, PointFVector jarg2_);

    public final static native long Scene_addConnectorObject__SWIG_0(long jarg1, Scene jarg1_, long jarg2, ConnectorInfo jarg2_, long jarg3, SceneStrokeStyle jarg3_);

    public final static native long Scene_addConnectorObject__SWIG_1(long jarg1, Scene jarg1_, long jarg2, ConnectorInfo jarg2_);

    /**
     * Three float fields, each with its own native set and get.
     */
    public final static native long new_SceneLinkerSettings();

    public final static native void SceneLinkerSettings_maxConnectionDistance_VertexPoint_set(long jarg1, SceneLinkerSettings jarg1_, float jarg2);

    public final static native float SceneLinkerSettings_maxConnectionDistance_VertexPoint_get(long jarg1, SceneLinkerSettings jarg1_);

    public final static native void SceneLinkerSettings_maxConnectionDistance_MiddlePoint_set(long jarg1, SceneLinkerSettings jarg1_, float jarg2);

    public final static native float SceneLinkerSettings_maxConnectionDistance_MiddlePoint_get(long jarg1, SceneLinkerSettings jarg1_);

    public final static native void SceneLinkerSettings_maxConnectionDistance_LinePoint_set(long jarg1, SceneLinkerSettings jarg1_, float jarg2);

    public final static native float SceneLinkerSettings_maxConnectionDistance_LinePoint_get(long jarg1, SceneLinkerSettings jarg1_);

    public final static native void delete_SceneLinkerSettings(long jarg1);

    /**
     * One float field, arrowSize.
     */
    public final static native long new_SceneConnectorSettings();

    public final static native void SceneConnectorSettings_arrowSize_set(long jarg1, SceneConnectorSettings jarg1_, float jarg2);

    public final static native float SceneConnectorSettings_arrowSize_get(long jarg1, SceneConnectorSettings jarg1_);

    public final static native void delete_SceneConnectorSettings(long jarg1);

    /**
     * Four float fields: snapDelta and three angle values.
     */
    public final static native long new_SceneAlignSettings();

    public final static native void SceneAlignSettings_snapDelta_set(long jarg1, SceneAlignSettings jarg1_, float jarg2);

    public final static native float SceneAlignSettings_snapDelta_get(long jarg1, SceneAlignSettings jarg1_);

    public final static native void SceneAlignSettings_polygonAngle_set(long jarg1, SceneAlignSettings jarg1_, float jarg2);

    public final static native float SceneAlignSettings_polygonAngle_get(long jarg1, SceneAlignSettings jarg1_);

    public final static native void SceneAlignSettings_polylineAngle_set(long jarg1, SceneAlignSettings jarg1_, float jarg2);

    public final static native float SceneAlignSettings_polylineAngle_get(long jarg1, SceneAlignSettings jarg1_);

    public final static native void SceneAlignSettings_shapeAngle_set(long jarg1, SceneAlignSettings jarg1_, float jarg2);

    public final static native float SceneAlignSettings_shapeAngle_get(long jarg1, SceneAlignSettings jarg1_);

    public final static native void delete_SceneAlignSettings(long jarg1);

    /**
     * Six float fields, each read and written through its own native call.
     */
    public final static native long new_SceneCircumscriberSettings();

    public final static native void SceneCircumscriberSettings_maxCentroidsDistance_set(long jarg1, SceneCircumscriberSettings jarg1_, float jarg2);

    public final static native float SceneCircumscriberSettings_maxCentroidsDistance_get(long jarg1, SceneCircumscriberSettings jarg1_);

    public final static native void SceneCircumscriberSettings_maxRelativeCenterDistance_set(long jarg1, SceneCircumscriberSettings jarg1_, float jarg2);

    public final static native float SceneCircumscriberSettings_maxRelativeCenterDistance_get(long jarg1, SceneCircumscriberSettings jarg1_);

    public final static native void SceneCircumscriberSettings_maxAxesAngle_set(long jarg1, SceneCircumscriberSettings jarg1_, float jarg2);

    public final static native float SceneCircumscriberSettings_maxAxesAngle_get(long jarg1, SceneCircumscriberSettings jarg1_);

    public final static native void SceneCircumscriberSettings_maxLengthsDiffEllipseAndShape_set(long jarg1, SceneCircumscriberSettings jarg1_, float jarg2);

    public final static native float SceneCircumscriberSettings_maxLengthsDiffEllipseAndShape_get(long jarg1, SceneCircumscriberSettings jarg1_);

    public final static native void SceneCircumscriberSettings_minRadiusRatio_set(long jarg1, SceneCircumscriberSettings jarg1_, float jarg2);

    public final static native float SceneCircumscriberSettings_minRadiusRatio_get(long jarg1, SceneCircumscriberSettings jarg1_);

    public final static native void SceneCircumscriberSettings_maxRadiusRatio_set(long jarg1, SceneCircumscriberSettings jarg1_, float jarg2);

    public final static native float SceneCircumscriberSettings_maxRadiusRatio_get(long jarg1, SceneCircumscriberSettings jarg1_);

    public final static native void delete_SceneCircumscriberSettings(long jarg1);

    /**
     * Each nested settings object moves in by address and proxy and comes out as an address. The
     * settings objects above must exist before they are set here.
     */
    public final static native void SceneBeautifierSettings_linkerSettings_set(long jarg1, SceneBeautifierSettings jarg1_, long jarg2, SceneLinkerSettings jarg2_);

    public final static native long SceneBeautifierSettings_linkerSettings_get(long jarg1, SceneBeautifierSettings jarg1_);

    public final static native void SceneBeautifierSettings_connectorSettings_set(long jarg1, SceneBeautifierSettings jarg1_, long jarg2, SceneConnectorSettings jarg2_);

    public final static native long SceneBeautifierSettings_connectorSettings_get(long jarg1, SceneBeautifierSettings jarg1_);

    public final static native void SceneBeautifierSettings_alignSettings_set(long jarg1, SceneBeautifierSettings jarg1_, long jarg2, SceneAlignSettings jarg2_);

    public final static native long SceneBeautifierSettings_alignSettings_get(long jarg1, SceneBeautifierSettings jarg1_);

    public final static native void SceneBeautifierSettings_circumscriberSettings_set(long jarg1, SceneBeautifierSettings jarg1_, long jarg2,
                                                                                     SceneCircumscriberSettings jarg2_);

    public final static native long SceneBeautifierSettings_circumscriberSettings_get(long jarg1, SceneBeautifierSettings jarg1_);

    public final static native long new_SceneBeautifierSettings();

    public final static native void delete_SceneBeautifierSettings(long jarg1);

    /**
     * The seven PROCESS_ values are read from the native side, like the other constants in this
     * class, and are available only after initialization.
     */
    public final static native int SceneBeautifier_PROCESS_SHAPE_AXIS_ADJUSTING_get();

    public final static native int SceneBeautifier_PROCESS_CONNECTOR_AXIS_ADJUSTING_get();

    public final static native int SceneBeautifier_PROCESS_ADJUSTING_get();

    public final static native int SceneBeautifier_PROCESS_STANDARTIZE_get();

    public final static native int SceneBeautifier_PROCESS_CIRCUMSCRIBING_get();

    public final static native int SceneBeautifier_PROCESS_LINKING_get();

    public final static native int SceneBeautifier_PROCESS_ALL_get();

    /**
     * Two constructors: one from a SceneBeautifierSettings, one without.
     */
    public final static native long new_SceneBeautifier__SWIG_0(long jarg1, SceneBeautifierSettings jarg1_);

    public final static native long new_SceneBeautifier__SWIG_1();

    public final static native void delete_SceneBeautifier(long jarg1);

    /**
     * __SWIG_0 takes a trailing plain long and __SWIG_1 leaves it out. An int such as a PROCESS_
     * value widens automatically to that long. Both return a boolean.
     */
    public final static native boolean SceneBeautifier_process__SWIG_0(long jarg1, SceneBeautifier jarg1_, long jarg2, Scene jarg2_, long jarg3);

    public final static native boolean SceneBeautifier_process__SWIG_1(long jarg1, SceneBeautifier jarg1_, long jarg2, Scene jarg2_);

    /**
     * Each single-step method takes the beautifier and a Scene and reports a boolean.
     */
    public final static native boolean SceneBeautifier_processShapeLinking(long jarg1, SceneBeautifier jarg1_, long jarg2, Scene jarg2_);

    public final static native boolean SceneBeautifier_processShapeAdjustingToAxis(long jarg1, SceneBeautifier jarg1_, long jarg2, Scene jarg2_);

    public final static native boolean SceneBeautifier_processShapeAligning(long jarg1, SceneBeautifier jarg1_, long jarg2, Scene jarg2_);

    public final static native boolean SceneBeautifier_processShapeStandardize(long jarg1, SceneBeautifier jarg1_, long jarg2, Scene jarg2_);

    public final static native boolean SceneBeautifier_processShapeCircumscribing(long jarg1, SceneBeautifier jarg1_, long jarg2, Scene jarg2_);

    /**
     * SceneObject methods. accept takes a SceneObjectVisitor by address and proxy, and
     * getStrokeStyle returns an address.
     */
    public final static native void delete_SceneObject(long jarg1);

    public final static native void SceneObject_accept(long jarg1, SceneObject jarg1_, long jarg2, SceneObjectVisitor jarg2_);

    public final static native long SceneObject_getStrokeStyle(long jarg1, SceneObject jarg1_);

    /**
     * The four subtypes (polygon, polyline, shape, connector) have no new_ here. Their addresses
     * come from native returns such as Scene_addPolygonObject and Scene_getChildAtIndex, or from
     * the director callbacks below.
     */
    public final static native void delete_SceneObjectPolygon(long jarg1);

    public final static native long SceneObjectPolygon_getPoints(long jarg1, SceneObjectPolygon jarg1_);

    public final static native void delete_SceneObjectPolyline(long jarg1);

    public final static native long SceneObjectPolyline_getPoints(long jarg1, SceneObjectPolyline jarg1_);

    public final static native void delete_SceneObjectShape(long jarg1);

    public final static native long SceneObjectShape_getShapeInfo(long jarg1, SceneObjectShape jarg1_);

    public final static native void delete_SceneObjectConnector(long jarg1);

    public final static native long SceneObjectConnector_getConnectorInfo(long jarg1, SceneObjectConnector jarg1_);

    /**
     * The four visit overloads are numbered __SWIG_0 for shape, __SWIG_1 for polyline, __SWIG_2
     * for polygon and __SWIG_3 for connector. The SwigDirector_ methods further down use the same
     * numbering, so any renumbering must change both together.
     */
    public final static native void delete_SceneObjectVisitor(long jarg1);

    public final static native void SceneObjectVisitor_visit__SWIG_0(long jarg1, SceneObjectVisitor jarg1_, long jarg2, SceneObjectShape jarg2_);

    public final static native void SceneObjectVisitor_visit__SWIG_1(long jarg1, SceneObjectVisitor jarg1_, long jarg2, SceneObjectPolyline jarg2_);

    public final static native void SceneObjectVisitor_visit__SWIG_2(long jarg1, SceneObjectVisitor jarg1_, long jarg2, SceneObjectPolygon jarg2_);

    public final static native void SceneObjectVisitor_visit__SWIG_3(long jarg1, SceneObjectVisitor jarg1_, long jarg2, SceneObjectConnector jarg2_);

    /**
     * Creates a native visitor. director_connect and change_ownership below take the Java proxy
     * first, then the raw address, then boolean flags.
     */
    public final static native long new_SceneObjectVisitor();

    public final static native void SceneObjectVisitor_director_connect(
            SceneObjectVisitor obj,
            long cptr,
            boolean mem_own,
            boolean weak_global);

    public final static native void SceneObjectVisitor_change_ownership(
            SceneObjectVisitor obj,
            long cptr,
            boolean take_or_release);

    /**
     * The four SceneRecognitionMode values are read from the native side and come back as plain
     * ints.
     */
    public final static native int SceneRecognizer_SceneRecognitionMode_None_get();

    public final static native int SceneRecognizer_SceneRecognitionMode_Shapes_get();

    public final static native int SceneRecognizer_SceneRecognitionMode_Connectors_get();

    public final static native int SceneRecognizer_SceneRecognitionMode_ShapesAndConnectors_get();

    /**
     * recognize fills the Scene from a SceneStrokeVector under a RecognitionContext. __SWIG_0 adds
     * a trailing long, and __SWIG_1 omits it.
     */
    public final static native long new_SceneRecognizer();

    public final static native boolean SceneRecognizer_recognize__SWIG_0(long jarg1, SceneRecognizer jarg1_, long jarg2, Scene jarg2_, long jarg3, SceneStrokeVector jarg3_,
                                                                         long jarg4, RecognitionContext jarg4_, long jarg5);

    public final static native boolean SceneRecognizer_recognize__SWIG_1(long jarg1, SceneRecognizer jarg1_, long jarg2, Scene jarg2_, long jarg3, SceneStrokeVector jarg3_,
                                                                         long jarg4, RecognitionContext jarg4_);

    public final static native void delete_SceneRecognizer(long jarg1);

    /**
     * __SWIG_0 takes only the Scene, and __SWIG_1 adds a plain long. Both return an address.
     */
    public final static native long SceneConverter_convert2Strokes__SWIG_0(long jarg1, Scene jarg1_);

    public final static native long SceneConverter_convert2Strokes__SWIG_1(long jarg1, Scene jarg1_, long jarg2);

    public final static native long new_SceneConverter();

    public final static native void delete_SceneConverter(long jarg1);

    /**
     * Vector of SceneStroke elements. It is the stroke input of SceneRecognizer_recognize.
     */
    public final static native long new_SceneStrokeVector__SWIG_0();

    public final static native long new_SceneStrokeVector__SWIG_1(long jarg1);

    public final static native long SceneStrokeVector_size(long jarg1, SceneStrokeVector jarg1_);

    public final static native long SceneStrokeVector_capacity(long jarg1, SceneStrokeVector jarg1_);

    public final static native void SceneStrokeVector_reserve(long jarg1, SceneStrokeVector jarg1_, long jarg2);

    public final static native boolean SceneStrokeVector_isEmpty(long jarg1, SceneStrokeVector jarg1_);

    public final static native void SceneStrokeVector_clear(long jarg1, SceneStrokeVector jarg1_);

    public final static native void SceneStrokeVector_add(long jarg1, SceneStrokeVector jarg1_, long jarg2, SceneStroke jarg2_);

    public final static native long SceneStrokeVector_get(long jarg1, SceneStrokeVector jarg1_, int jarg2);

    public final static native void SceneStrokeVector_set(long jarg1, SceneStrokeVector jarg1_, int jarg2, long jarg3, SceneStroke jarg3_);

    public final static native void delete_SceneStrokeVector(long jarg1);

    /**
     * Vector whose elements are whole SceneStrokeVector objects.
     */
    public final static native long new_VectorSceneStrokeVector__SWIG_0();

    public final static native long new_VectorSceneStrokeVector__SWIG_1(long jarg1);

    public final static native long VectorSceneStrokeVector_size(long jarg1, VectorSceneStrokeVector jarg1_);

    public final static native long VectorSceneStrokeVector_capacity(long jarg1, VectorSceneStrokeVector jarg1_);

    public final static native void VectorSceneStrokeVector_reserve(long jarg1, VectorSceneStrokeVector jarg1_, long jarg2);

    public final static native boolean VectorSceneStrokeVector_isEmpty(long jarg1, VectorSceneStrokeVector jarg1_);

    public final static native void VectorSceneStrokeVector_clear(long jarg1, VectorSceneStrokeVector jarg1_);

    public final static native void VectorSceneStrokeVector_add(long jarg1, VectorSceneStrokeVector jarg1_, long jarg2, SceneStrokeVector jarg2_);

    public final static native long VectorSceneStrokeVector_get(long jarg1, VectorSceneStrokeVector jarg1_, int jarg2);

    public final static native void VectorSceneStrokeVector_set(long jarg1, VectorSceneStrokeVector jarg1_, int jarg2, long jarg3, SceneStrokeVector jarg3_);

    public final static native void delete_VectorSceneStrokeVector(long jarg1);

    /**
     * Each SWIGUpcast takes only a subtype address, with no proxy, and returns a long.
     */
    public final static native long SceneObjectPolygon_SWIGUpcast(long jarg1);

    public final static native long SceneObjectPolyline_SWIGUpcast(long jarg1);

    public final static native long SceneObjectShape_SWIGUpcast(long jarg1);

    public final static native long SceneObjectConnector_SWIGUpcast(long jarg1);

    /**
     * Visitor callback for shape objects. It wraps the raw address in a SceneObjectShape proxy
     * built with false as its flag, and Java overload resolution then selects
     * visit(SceneObjectShape) on the visitor. It runs on whatever thread makes the callback.
     */
    public static void SwigDirector_SceneObjectVisitor_visit__SWIG_0(SceneObjectVisitor jself, long object) {
        jself.visit(new SceneObjectShape(object, false));
    }

    /**
     * Same as above for polylines: the address becomes a SceneObjectPolyline, so
     * visit(SceneObjectPolyline) is selected.
     */
    public static void SwigDirector_SceneObjectVisitor_visit__SWIG_1(SceneObjectVisitor jself, long object) {
        jself.visit(new SceneObjectPolyline(object, false));
    }

    /**
     * Same as above for polygons, selecting visit(SceneObjectPolygon).
     */
    public static void SwigDirector_SceneObjectVisitor_visit__SWIG_2(SceneObjectVisitor jself, long object) {
        jself.visit(new SceneObjectPolygon(object, false));
    }

    /**
     * Same as above for connectors, selecting visit(SceneObjectConnector).
     */
    public static void SwigDirector_SceneObjectVisitor_visit__SWIG_3(SceneObjectVisitor jself, long object) {
        jself.visit(new SceneObjectConnector(object, false));
    }

    /**
     * Private, so it is reachable only from the static initializer, which guarantees a single call
     * per class initialization.
     */
    private final static native void swig_module_init();
}
