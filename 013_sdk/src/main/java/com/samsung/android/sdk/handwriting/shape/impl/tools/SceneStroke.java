/*
 * Handle to a native SceneStroke that exposes only release. The constructor flag decides whether
 * this wrapper frees it.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * Java handle for a native SceneStroke.
 */
public class SceneStroke {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SceneStroke(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneStroke obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // A non-owning handle is only detached, and an owning one is freed once.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_SceneStroke(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
