/*
 * Handle to a native FloatPair that exposes only release. The ownership flag decides whether
 * delete frees native memory or just drops the address.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * Java handle for a native FloatPair.
 */
public class FloatPair {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected FloatPair(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FloatPair obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // The check on address 0 turns a repeated delete into a no-op.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_FloatPair(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
