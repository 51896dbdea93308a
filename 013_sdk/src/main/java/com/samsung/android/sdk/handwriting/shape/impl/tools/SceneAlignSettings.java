package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * Owning wrapper for native align settings. Every getter and setter reads or writes the native
 * field directly, and nothing is cached in Java.
 */
public class SceneAlignSettings {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SceneAlignSettings(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneAlignSettings obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the native free and the address is zeroed after it, so repeat
   * calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_SceneAlignSettings(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SceneAlignSettings() {
    this(RecognitionEngineJNI.new_SceneAlignSettings(), true);
  }

  /**
   * Nothing checks the range here. The value reaches native code exactly as given.
   */
  public void setSnapDelta(float value) {
    RecognitionEngineJNI.SceneAlignSettings_snapDelta_set(swigCPtr, this, value);
  }

  public float getSnapDelta() {
    return RecognitionEngineJNI.SceneAlignSettings_snapDelta_get(swigCPtr, this);
  }

  public void setPolygonAngle(float value) {
    RecognitionEngineJNI.SceneAlignSettings_polygonAngle_set(swigCPtr, this, value);
  }

  public float getPolygonAngle() {
    return RecognitionEngineJNI.SceneAlignSettings_polygonAngle_get(swigCPtr, this);
  }

  public void setPolylineAngle(float value) {
    RecognitionEngineJNI.SceneAlignSettings_polylineAngle_set(swigCPtr, this, value);
  }

  public float getPolylineAngle() {
    return RecognitionEngineJNI.SceneAlignSettings_polylineAngle_get(swigCPtr, this);
  }

  public void setShapeAngle(float value) {
    RecognitionEngineJNI.SceneAlignSettings_shapeAngle_set(swigCPtr, this, value);
  }

  public float getShapeAngle() {
    return RecognitionEngineJNI.SceneAlignSettings_shapeAngle_get(swigCPtr, this);
  }

}
