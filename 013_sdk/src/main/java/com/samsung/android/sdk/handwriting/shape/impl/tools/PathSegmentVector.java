/*
 * Handle to a native vector with release only. The constructor flag sets ownership, and only
 * delete changes it, by clearing it.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * A native vector, handled by address.
 */
public class PathSegmentVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PathSegmentVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PathSegmentVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // An owned vector is freed once, and the address is 0 for every later call.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_PathSegmentVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
