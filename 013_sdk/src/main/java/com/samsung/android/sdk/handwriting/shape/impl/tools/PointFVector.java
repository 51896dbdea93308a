/*
 * Native point list built from Java: create it empty, optionally reserve room, then add points one
 * at a time. get and set reach elements by index, and the vector is handed to PolylineSmoother by
 * its address.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * A native vector of points, one gesture or one shape outline.
 */
public class PointFVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PointFVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PointFVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_PointFVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PointFVector() {
    this(RecognitionEngineJNI.new_PointFVector__SWIG_0(), true);
  }

  public long size() {
    return RecognitionEngineJNI.PointFVector_size(swigCPtr, this);
  }

  public void reserve(long n) {
    // Reserve the final count first, for example reserve(200) before adding 200 points, so native
    // storage need not grow during the adds.
    RecognitionEngineJNI.PointFVector_reserve(swigCPtr, this, n);
  }

  public void add(PointF x) {
    RecognitionEngineJNI.PointFVector_add(swigCPtr, this, PointF.getCPtr(x), x);
  }

  // The returned wrapper does not own the element; it stays owned by this vector.
  public PointF get(int i) {
    return new PointF(RecognitionEngineJNI.PointFVector_get(swigCPtr, this, i), false);
  }

  public void set(int i, PointF val) {
    // Replaces the element at index i, which must be below size().
    RecognitionEngineJNI.PointFVector_set(swigCPtr, this, i, PointF.getCPtr(val), val);
  }
}
