/*
 * The static entry points take a PointFVector and return a new owning vector: smoothPolyline
 * returns a ShapeInfoVector and linearize returns a LinesFVector. No instance is needed for them,
 * though the no-argument constructor builds an owned native one.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * Turns a polyline into straight segments or smoothed curve segments.
 */
public class PolylineSmoother {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PolylineSmoother(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PolylineSmoother obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_PolylineSmoother(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PolylineSmoother() {
    this(RecognitionEngineJNI.new_PolylineSmoother(), true);
  }

  public static ShapeInfoVector smoothPolyline(PointFVector points) {
    return new ShapeInfoVector(RecognitionEngineJNI.PolylineSmoother_smoothPolyline(PointFVector.getCPtr(points), points), true);
  }

  public static LinesFVector linearize(PointFVector points, float maxAngle, float minDistance, float smallLineCoef) {
    // maxAngle, minDistance and smallLineCoef reach native code unchanged, and their units and
    // ranges are set there. The caller frees the result by calling delete or leaves it to the
    // finalizer.
    return new LinesFVector(RecognitionEngineJNI.PolylineSmoother_linearize(PointFVector.getCPtr(points), points, maxAngle, minDistance, smallLineCoef), true);
  }
}
