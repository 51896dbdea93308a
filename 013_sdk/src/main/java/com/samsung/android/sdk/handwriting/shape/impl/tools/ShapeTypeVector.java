/*
 * Builds a native list of shape types: the public constructor allocates an owned empty list,
 * reserve takes a requested count, and add appends one type as its int from swigValue.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * A native vector of shape types; the types travel as their native int values.
 */
public class ShapeTypeVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ShapeTypeVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ShapeTypeVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_ShapeTypeVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ShapeTypeVector() {
    this(RecognitionEngineJNI.new_ShapeTypeVector__SWIG_0(), true);
  }

  public void reserve(long n) {
    RecognitionEngineJNI.ShapeTypeVector_reserve(swigCPtr, this, n);
  }

  public void add(ShapeType x) {
    // x must not be null, since swigValue is called on it before the native call.
    RecognitionEngineJNI.ShapeTypeVector_add(swigCPtr, this, x.swigValue());
  }
}
