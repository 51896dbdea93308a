/*
 * Read-only access to native recognition results: size gives the count, and get(i) returns a
 * borrowed RecognitionResult for indexes 0 to size()-1.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * A native vector of recognition results.
 */
public class RecognitionResultVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected RecognitionResultVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RecognitionResultVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_RecognitionResultVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public long size() {
    return RecognitionEngineJNI.RecognitionResultVector_size(swigCPtr, this);
  }

  // The returned wrapper does not own the element; it stays owned by this vector.
  public RecognitionResult get(int i) {
    // Because the element is borrowed, deleting the vector leaves wrappers from earlier get calls
    // pointing at freed memory, so finish with them first.
    return new RecognitionResult(RecognitionEngineJNI.RecognitionResultVector_get(swigCPtr, this, i), false);
  }
}
