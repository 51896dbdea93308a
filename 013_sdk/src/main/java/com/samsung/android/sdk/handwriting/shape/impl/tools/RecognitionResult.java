/*
 * View onto a native result that hands out its shape list and its gesture index list as borrowed
 * wrappers.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * One result: the shapes found and the indexes of the gestures they were found in.
 */
public class RecognitionResult {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected RecognitionResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RecognitionResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_RecognitionResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ShapeInfoVector getShapeInfos() {
    // The vector wrapper does not own the data, so deleting it leaves the data inside this result.
    // Read it while the result still exists.
    return new ShapeInfoVector(RecognitionEngineJNI.RecognitionResult_getShapeInfos__SWIG_0(swigCPtr, this), false);
  }

  public SizeTVector getIndexesOfGestures() {
    // Borrowed in the same way as getShapeInfos.
    return new SizeTVector(RecognitionEngineJNI.RecognitionResult_getIndexesOfGestures(swigCPtr, this), false);
  }
}
