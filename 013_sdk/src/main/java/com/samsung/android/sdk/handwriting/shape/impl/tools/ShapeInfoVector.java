/*
 * Gives read access to a native list of shape records: size reports the count and get wraps one
 * element in place without taking ownership. The list itself is freed by delete only when this
 * wrapper owns it.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * A native vector of recognized shapes.
 */
public class ShapeInfoVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ShapeInfoVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ShapeInfoVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_ShapeInfoVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Valid indexes for get run from 0 to size() - 1; get takes an int, so the caller narrows the
   * long count.
   */
  public long size() {
    return RecognitionEngineJNI.ShapeInfoVector_size(swigCPtr, this);
  }

  // The returned wrapper does not own the element; it stays owned by this vector.
  public ShapeInfo get(int i) {
    return new ShapeInfo(RecognitionEngineJNI.ShapeInfoVector_get(swigCPtr, this, i), false);
  }
}
