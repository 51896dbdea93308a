package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * Owning holder for the linker, connector, align and circumscriber sub-settings used by
 * SceneBeautifier.
 */
public class SceneBeautifierSettings {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SceneBeautifierSettings(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneBeautifierSettings obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the native free and the address is zeroed after it, so a later
   * finalizer call does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_SceneBeautifierSettings(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The sub-settings are passed by address only. The caller's wrapper keeps its ownership flag, so
   * it still frees its own native object on delete().
   */
  public void setLinkerSettings(SceneLinkerSettings value) {
    RecognitionEngineJNI.SceneBeautifierSettings_linkerSettings_set(swigCPtr, this, SceneLinkerSettings.getCPtr(value), value);
  }

  /**
   * Each getter builds a non-owning wrapper around the address native code returns, so deleting
   * the result frees nothing. A native 0 becomes null.
   */
  public SceneLinkerSettings getLinkerSettings() {
    long cPtr = RecognitionEngineJNI.SceneBeautifierSettings_linkerSettings_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SceneLinkerSettings(cPtr, false);
  }

  public void setConnectorSettings(SceneConnectorSettings value) {
    RecognitionEngineJNI.SceneBeautifierSettings_connectorSettings_set(swigCPtr, this, SceneConnectorSettings.getCPtr(value), value);
  }

  public SceneConnectorSettings getConnectorSettings() {
    long cPtr = RecognitionEngineJNI.SceneBeautifierSettings_connectorSettings_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SceneConnectorSettings(cPtr, false);
  }

  public void setAlignSettings(SceneAlignSettings value) {
    RecognitionEngineJNI.SceneBeautifierSettings_alignSettings_set(swigCPtr, this, SceneAlignSettings.getCPtr(value), value);
  }

  public SceneAlignSettings getAlignSettings() {
    long cPtr = RecognitionEngineJNI.SceneBeautifierSettings_alignSettings_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SceneAlignSettings(cPtr, false);
  }

  public void setCircumscriberSettings(SceneCircumscriberSettings value) {
    RecognitionEngineJNI.SceneBeautifierSettings_circumscriberSettings_set(swigCPtr, this, SceneCircumscriberSettings.getCPtr(value), value);
  }

  public SceneCircumscriberSettings getCircumscriberSettings() {
    long cPtr = RecognitionEngineJNI.SceneBeautifierSettings_circumscriberSettings_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SceneCircumscriberSettings(cPtr, false);
  }

  public SceneBeautifierSettings() {
    this(RecognitionEngineJNI.new_SceneBeautifierSettings(), true);
  }

}
