/*
 * Stores the derived polygon address locally and gives SceneObject the upcast address together
 * with the ownership flag.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * A scene object holding a polygon. Its own address and its SceneObject address can differ, so
 * the base is built from the upcast address.
 */
public class SceneObjectPolygon extends SceneObject {
  private transient long swigCPtr;

  protected SceneObjectPolygon(long cPtr, boolean cMemoryOwn) {
    super(RecognitionEngineJNI.SceneObjectPolygon_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneObjectPolygon obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // The native delete uses the polygon address. The flag is cleared first, so the base delete
    // that follows sees an unowned object.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_SceneObjectPolygon(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
}
