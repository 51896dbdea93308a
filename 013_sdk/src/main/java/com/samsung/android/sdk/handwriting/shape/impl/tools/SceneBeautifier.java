package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneBeautifier {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SceneBeautifier(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneBeautifier obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_SceneBeautifier(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The settings are passed by address when the beautifier is built. A null settings object
   * becomes address 0.
   */
  public SceneBeautifier(SceneBeautifierSettings settings) {
    this(RecognitionEngineJNI.new_SceneBeautifier__SWIG_0(SceneBeautifierSettings.getCPtr(settings), settings), true);
  }

  public SceneBeautifier() {
    this(RecognitionEngineJNI.new_SceneBeautifier__SWIG_1(), true);
  }

  /**
   * Each constant's value is read from native code when the enum class loads, so values need not
   * equal ordinals.
   */
  public enum ProcessFlags {
    PROCESS_SHAPE_AXIS_ADJUSTING(RecognitionEngineJNI.SceneBeautifier_PROCESS_SHAPE_AXIS_ADJUSTING_get()),
    PROCESS_CONNECTOR_AXIS_ADJUSTING(RecognitionEngineJNI.SceneBeautifier_PROCESS_CONNECTOR_AXIS_ADJUSTING_get()),
    PROCESS_ADJUSTING(RecognitionEngineJNI.SceneBeautifier_PROCESS_ADJUSTING_get()),
    PROCESS_STANDARTIZE(RecognitionEngineJNI.SceneBeautifier_PROCESS_STANDARTIZE_get()),
    PROCESS_CIRCUMSCRIBING(RecognitionEngineJNI.SceneBeautifier_PROCESS_CIRCUMSCRIBING_get()),
    PROCESS_LINKING(RecognitionEngineJNI.SceneBeautifier_PROCESS_LINKING_get()),
    PROCESS_ALL(RecognitionEngineJNI.SceneBeautifier_PROCESS_ALL_get());

    public final int swigValue() {
      return swigValue;
    }

    /**
     * This first tries the constant whose ordinal equals the value and takes it only if its native
     * value matches. For example, value 3 returns index 3 only if that constant holds 3. Otherwise
     * it scans all constants, and an unknown value throws IllegalArgumentException.
     */
    public static ProcessFlags swigToEnum(int swigValue) {
      ProcessFlags[] swigValues = ProcessFlags.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + ProcessFlags.class + " with value " + swigValue);
    }

    ProcessFlags(int swigValue) {
      this.swigValue = swigValue;
    }

    ProcessFlags(ProcessFlags swigEnum) {
      this.swigValue = swigEnum.swigValue;
    }

    private final int swigValue;
  }

  /**
   * processFlags is passed to native code unchanged as a long. Build it from
   * ProcessFlags.swigValue() results. The boolean result comes straight from native code.
   */
  public boolean process(Scene scene, long processFlags) {
    return RecognitionEngineJNI.SceneBeautifier_process__SWIG_0(swigCPtr, this, Scene.getCPtr(scene), scene, processFlags);
  }

  /**
   * With no flags given, native code decides which passes run.
   */
  public boolean process(Scene scene) {
    return RecognitionEngineJNI.SceneBeautifier_process__SWIG_1(swigCPtr, this, Scene.getCPtr(scene), scene);
  }

  public boolean processShapeLinking(Scene scene) {
    return RecognitionEngineJNI.SceneBeautifier_processShapeLinking(swigCPtr, this, Scene.getCPtr(scene), scene);
  }

  public boolean processShapeAdjustingToAxis(Scene scene) {
    return RecognitionEngineJNI.SceneBeautifier_processShapeAdjustingToAxis(swigCPtr, this, Scene.getCPtr(scene), scene);
  }

  public boolean processShapeAligning(Scene scene) {
    return RecognitionEngineJNI.SceneBeautifier_processShapeAligning(swigCPtr, this, Scene.getCPtr(scene), scene);
  }

  public boolean processShapeStandardize(Scene scene) {
    return RecognitionEngineJNI.SceneBeautifier_processShapeStandardize(swigCPtr, this, Scene.getCPtr(scene), scene);
  }

  public boolean processShapeCircumscribing(Scene scene) {
    return RecognitionEngineJNI.SceneBeautifier_processShapeCircumscribing(swigCPtr, this, Scene.getCPtr(scene), scene);
  }

}
