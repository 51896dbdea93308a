package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * Scene hands these out with ownership false, so delete() on them only zeroes the handle.
 */
public class SceneObject {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SceneObject(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneObject obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_SceneObject(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The visitor is passed by address, and a null visitor becomes 0.
   */
  public void accept(SceneObjectVisitor visitor) {
    RecognitionEngineJNI.SceneObject_accept(swigCPtr, this, SceneObjectVisitor.getCPtr(visitor), visitor);
  }

  /**
   * The style wrapper is built non-owning, so deleting it frees nothing.
   */
  public SceneStrokeStyle getStrokeStyle() {
    return new SceneStrokeStyle(RecognitionEngineJNI.SceneObject_getStrokeStyle(swigCPtr, this), false);
  }

}
