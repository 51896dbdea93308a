/*
 * Holds the derived polyline address, while the SceneObject base is built from the upcast address
 * and receives the ownership flag.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * A scene object holding a polyline. Its own address and its SceneObject address can differ, so
 * the base is built from the upcast address.
 */
public class SceneObjectPolyline extends SceneObject {
  private transient long swigCPtr;

  protected SceneObjectPolyline(long cPtr, boolean cMemoryOwn) {
    super(RecognitionEngineJNI.SceneObjectPolyline_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneObjectPolyline obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Frees through the polyline address and zeroes it, then calls super.delete(), which runs
    // after the shared flag was already cleared.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_SceneObjectPolyline(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
}
