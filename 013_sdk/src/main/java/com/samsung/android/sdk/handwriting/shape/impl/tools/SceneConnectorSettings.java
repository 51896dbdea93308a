package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * Owning wrapper for a single native float, the arrow size. It is passed to the beautifier through
 * SceneBeautifierSettings.setConnectorSettings.
 */
public class SceneConnectorSettings {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SceneConnectorSettings(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneConnectorSettings obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_SceneConnectorSettings(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SceneConnectorSettings() {
    this(RecognitionEngineJNI.new_SceneConnectorSettings(), true);
  }

  /**
   * The value is stored exactly as given, with no check on the Java side.
   */
  public void setArrowSize(float value) {
    RecognitionEngineJNI.SceneConnectorSettings_arrowSize_set(swigCPtr, this, value);
  }

  public float getArrowSize() {
    return RecognitionEngineJNI.SceneConnectorSettings_arrowSize_get(swigCPtr, this);
  }

}
