/*
 * A caller creates an owned empty list, may call reserve, adds PointFVector strokes with add and
 * passes the list to ShapeRecognizerV2.recognize. ShapeInfo.generatePoints returns the same type,
 * which is read back with size and get. Lists built with the public constructor are freed by
 * delete or the finalizer.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * A native vector of point vectors: the gestures of one request, or the strokes of a generated shape.
 */
public class VectorPointFVectors {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VectorPointFVectors(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VectorPointFVectors obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_VectorPointFVectors(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public VectorPointFVectors() {
    this(RecognitionEngineJNI.new_VectorPointFVectors__SWIG_0(), true);
  }

  /**
   * Valid indexes for get run from 0 to size() - 1.
   */
  public long size() {
    return RecognitionEngineJNI.VectorPointFVectors_size(swigCPtr, this);
  }

  public void reserve(long n) {
    RecognitionEngineJNI.VectorPointFVectors_reserve(swigCPtr, this, n);
  }

  public void add(PointFVector x) {
    // The stroke goes by address together with the object itself, so it stays reachable during the
    // call; a null stroke is sent as address 0.
    RecognitionEngineJNI.VectorPointFVectors_add(swigCPtr, this, PointFVector.getCPtr(x), x);
  }

  // The returned wrapper does not own the element; it stays owned by this vector.
  public PointFVector get(int i) {
    // Since the element belongs to this list, keep the list alive while the returned view is used.
    return new PointFVector(RecognitionEngineJNI.VectorPointFVectors_get(swigCPtr, this, i), false);
  }
}
