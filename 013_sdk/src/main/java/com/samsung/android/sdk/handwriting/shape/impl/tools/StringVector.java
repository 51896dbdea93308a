/*
 * Wraps a native string list by address alone. With no element access here it serves only as a
 * handle passed to or returned from native calls, and delete frees it when swigCMemOwn is set.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * A native vector, handled by address.
 */
public class StringVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected StringVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_StringVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
