/*
 * Carries the address of a native list of stroke lists between native calls. It offers no element
 * access, is made through the protected constructor and is released with delete, which frees it
 * only if owned.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * A native vector, handled by address.
 */
public class VectorSceneStrokeVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VectorSceneStrokeVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VectorSceneStrokeVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_VectorSceneStrokeVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
