package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * Owning wrapper for three native distance thresholds, one each for vertex, middle and line
 * points.
 */
public class SceneLinkerSettings {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SceneLinkerSettings(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneLinkerSettings obj) {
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
        RecognitionEngineJNI.delete_SceneLinkerSettings(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SceneLinkerSettings() {
    this(RecognitionEngineJNI.new_SceneLinkerSettings(), true);
  }

  /**
   * Each threshold is stored on its own. Nothing here orders them or checks their range.
   */
  public void setMaxConnectionDistance_VertexPoint(float value) {
    RecognitionEngineJNI.SceneLinkerSettings_maxConnectionDistance_VertexPoint_set(swigCPtr, this, value);
  }

  public float getMaxConnectionDistance_VertexPoint() {
    return RecognitionEngineJNI.SceneLinkerSettings_maxConnectionDistance_VertexPoint_get(swigCPtr, this);
  }

  public void setMaxConnectionDistance_MiddlePoint(float value) {
    RecognitionEngineJNI.SceneLinkerSettings_maxConnectionDistance_MiddlePoint_set(swigCPtr, this, value);
  }

  public float getMaxConnectionDistance_MiddlePoint() {
    return RecognitionEngineJNI.SceneLinkerSettings_maxConnectionDistance_MiddlePoint_get(swigCPtr, this);
  }

  public void setMaxConnectionDistance_LinePoint(float value) {
    RecognitionEngineJNI.SceneLinkerSettings_maxConnectionDistance_LinePoint_set(swigCPtr, this, value);
  }

  public float getMaxConnectionDistance_LinePoint() {
    return RecognitionEngineJNI.SceneLinkerSettings_maxConnectionDistance_LinePoint_get(swigCPtr, this);
  }

}
