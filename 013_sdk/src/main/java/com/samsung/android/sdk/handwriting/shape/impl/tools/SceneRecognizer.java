/*
 * Handle to a native SceneRecognizer with only release shown. When owning, delete or the finalizer
 * frees it once.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * Java handle for a native SceneRecognizer.
 */
public class SceneRecognizer {
  /**
   * Address of the native SceneRecognizer; zeroed on delete.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SceneRecognizer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneRecognizer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Repeated deletes return at once because the address is zeroed after the first one.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_SceneRecognizer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
