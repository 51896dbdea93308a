/*
 * Owns or borrows a native vector address; delete frees it once through RecognitionEngineJNI when
 * owned, and finalize makes the same call as a fallback.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * A native vector, handled by address.
 */
public class ShapePathVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ShapePathVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ShapePathVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // The address is cleared for a borrowed object as well, so the wrapper stops referring to it.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_ShapePathVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
