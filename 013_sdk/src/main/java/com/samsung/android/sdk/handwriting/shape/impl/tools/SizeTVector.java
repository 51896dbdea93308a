/*
 * Gives read access to a native list of sizes. With only a protected constructor, instances come
 * from native results, and get returns each value as a Java long for an int index.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * A native vector of size_t values, such as gesture indexes.
 */
public class SizeTVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SizeTVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SizeTVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_SizeTVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public long get(int i) {
    return RecognitionEngineJNI.SizeTVector_get(swigCPtr, this, i);
  }
}
