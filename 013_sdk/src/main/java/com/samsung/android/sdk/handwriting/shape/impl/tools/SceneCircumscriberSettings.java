package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * Owning wrapper for the thresholds used by the circumscribing pass. Each accessor reads or writes
 * one native float directly.
 */
public class SceneCircumscriberSettings {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SceneCircumscriberSettings(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneCircumscriberSettings obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the free and the address is zeroed after it, so repeat calls do
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_SceneCircumscriberSettings(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SceneCircumscriberSettings() {
    this(RecognitionEngineJNI.new_SceneCircumscriberSettings(), true);
  }

  /**
   * Nothing on the Java side checks this value for range or NaN.
   */
  public void setMaxCentroidsDistance(float value) {
    RecognitionEngineJNI.SceneCircumscriberSettings_maxCentroidsDistance_set(swigCPtr, this, value);
  }

  public float getMaxCentroidsDistance() {
    return RecognitionEngineJNI.SceneCircumscriberSettings_maxCentroidsDistance_get(swigCPtr, this);
  }

  public void setMaxRelativeCenterDistance(float value) {
    RecognitionEngineJNI.SceneCircumscriberSettings_maxRelativeCenterDistance_set(swigCPtr, this, value);
  }

  public float getMaxRelativeCenterDistance() {
    return RecognitionEngineJNI.SceneCircumscriberSettings_maxRelativeCenterDistance_get(swigCPtr, this);
  }

  public void setMaxAxesAngle(float value) {
    RecognitionEngineJNI.SceneCircumscriberSettings_maxAxesAngle_set(swigCPtr, this, value);
  }

  public float getMaxAxesAngle() {
    return RecognitionEngineJNI.SceneCircumscriberSettings_maxAxesAngle_get(swigCPtr, this);
  }

  public void setMaxLengthsDiffEllipseAndShape(float value) {
    RecognitionEngineJNI.SceneCircumscriberSettings_maxLengthsDiffEllipseAndShape_set(swigCPtr, this, value);
  }

  public float getMaxLengthsDiffEllipseAndShape() {
    return RecognitionEngineJNI.SceneCircumscriberSettings_maxLengthsDiffEllipseAndShape_get(swigCPtr, this);
  }

  /**
   * The minimum and maximum radius ratios are set separately, and nothing here keeps the minimum
   * at or below the maximum.
   */
  public void setMinRadiusRatio(float value) {
    RecognitionEngineJNI.SceneCircumscriberSettings_minRadiusRatio_set(swigCPtr, this, value);
  }

  public float getMinRadiusRatio() {
    return RecognitionEngineJNI.SceneCircumscriberSettings_minRadiusRatio_get(swigCPtr, this);
  }

  public void setMaxRadiusRatio(float value) {
    RecognitionEngineJNI.SceneCircumscriberSettings_maxRadiusRatio_set(swigCPtr, this, value);
  }

  public float getMaxRadiusRatio() {
    return RecognitionEngineJNI.SceneCircumscriberSettings_maxRadiusRatio_get(swigCPtr, this);
  }

}
