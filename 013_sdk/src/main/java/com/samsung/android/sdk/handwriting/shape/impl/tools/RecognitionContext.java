/*
 * Owning wrapper built from a screen density in ppi and a ShapeTypeVector of allowed shape types.
 * Apart from release it has no methods here.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * What the recognizer works with: the screen density and the shape types it may report.
 */
public class RecognitionContext {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected RecognitionContext(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RecognitionContext obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_RecognitionContext(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public RecognitionContext(float ppi, ShapeTypeVector allowedShapes) {
    // allowedShapes is passed as both address and object so it stays reachable during the call; a
    // null vector is sent as address 0.
    this(RecognitionEngineJNI.new_RecognitionContext__SWIG_2(ppi, ShapeTypeVector.getCPtr(allowedShapes), allowedShapes), true);
  }
}
