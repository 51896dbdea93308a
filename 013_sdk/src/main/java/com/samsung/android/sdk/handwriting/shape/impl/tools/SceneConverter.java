package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneConverter {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SceneConverter(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneConverter obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_SceneConverter(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Returns an owning vector because ownership is true. The caller's delete() or the finalizer
   * frees the native result.
   */
  public static VectorSceneStrokeVector convert2Strokes(Scene scene) {
    return new VectorSceneStrokeVector(RecognitionEngineJNI.SceneConverter_convert2Strokes__SWIG_0(Scene.getCPtr(scene), scene), true);
  }

  /**
   * Converts a single child only. childIndex goes to native code with no bounds check here.
   */
  public static SceneStrokeVector convert2Strokes(Scene scene, long childIndex) {
    return new SceneStrokeVector(RecognitionEngineJNI.SceneConverter_convert2Strokes__SWIG_1(Scene.getCPtr(scene), scene, childIndex), true);
  }

  /**
   * The static convert methods never use an instance.
   */
  public SceneConverter() {
    this(RecognitionEngineJNI.new_SceneConverter(), true);
  }

}
