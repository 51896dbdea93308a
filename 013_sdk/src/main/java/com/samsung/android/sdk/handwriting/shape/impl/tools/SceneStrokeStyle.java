/*
 * Handle to a native SceneStrokeStyle with only release shown. Ownership is set by the constructor
 * flag and cleared by delete.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * Pen, width and colour of a scene object.
 */
public class SceneStrokeStyle {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SceneStrokeStyle(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneStrokeStyle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // After the first delete the address is 0, so later calls, including the finalizer's, do
    // nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_SceneStrokeStyle(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
