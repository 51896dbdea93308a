/*
 * The derived shape address stays in this class, and the upcast address and ownership flag go to
 * SceneObject.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * A scene object holding a shape. Its own address and its SceneObject address can differ, so
 * the base is built from the upcast address.
 */
public class SceneObjectShape extends SceneObject {
  private transient long swigCPtr;

  protected SceneObjectShape(long cPtr, boolean cMemoryOwn) {
    super(RecognitionEngineJNI.SceneObjectShape_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneObjectShape obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // The native delete goes through the shape address with the flag cleared beforehand, so
    // super.delete() sees the object as not owned.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_SceneObjectShape(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
}
