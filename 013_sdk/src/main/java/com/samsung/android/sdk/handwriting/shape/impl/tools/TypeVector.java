/*
 * Wraps a native list known only by its address; instances come from the protected constructor,
 * and delete releases the native side once, and only when this wrapper is the owner.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * A native vector, handled by address.
 */
public class TypeVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected TypeVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(TypeVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_TypeVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
