/*
 * Owning or borrowed handle to a native vector of LineF. size reports the count, and get and set
 * reach an element by int index.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * A native vector of line segments.
 */
public class LinesFVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected LinesFVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(LinesFVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_LinesFVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public long size() {
    // Returns a long while get and set take an int, so indexes above Integer.MAX_VALUE cannot be
    // reached through this class.
    return RecognitionEngineJNI.LinesFVector_size(swigCPtr, this);
  }

  // The returned wrapper does not own the element; it stays owned by this vector.
  public LineF get(int i) {
    return new LineF(RecognitionEngineJNI.LinesFVector_get(swigCPtr, this, i), false);
  }

  public void set(int i, LineF val) {
    // Passes val's address into native code; a null val is sent as address 0.
    RecognitionEngineJNI.LinesFVector_set(swigCPtr, this, i, LineF.getCPtr(val), val);
  }
}
