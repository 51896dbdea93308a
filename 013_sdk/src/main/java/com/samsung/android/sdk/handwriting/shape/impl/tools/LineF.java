/*
 * Segment handle built from two PointF handles. Its endpoints come back as new owning PointF
 * wrappers.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * A native line segment from a start point to an end point.
 */
public class LineF {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected LineF(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(LineF obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_LineF(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public LineF(PointF start, PointF end) {
    // Both PointF objects are passed along with their addresses so they stay reachable during the
    // native call. The new segment is owned by this wrapper.
    this(RecognitionEngineJNI.new_LineF__SWIG_1(PointF.getCPtr(start), start, PointF.getCPtr(end), end), true);
  }

  public PointF getStartPoint() {
    // The PointF wrapper is marked as owning, so deleting it frees the returned native point.
    return new PointF(RecognitionEngineJNI.LineF_getStartPoint(swigCPtr, this), true);
  }

  public PointF getEndPoint() {
    return new PointF(RecognitionEngineJNI.LineF_getEndPoint(swigCPtr, this), true);
  }
}
