/*
 * Creates an owned native recognizer and runs it on point lists: recognize passes both arguments'
 * addresses to RecognitionEngineJNI and wraps the returned result list as owned by the caller.
 * After delete the address is zero, and recognize passes that zero on.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * Recognizes shapes in a set of gestures.
 */
public class ShapeRecognizerV2 {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ShapeRecognizerV2(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ShapeRecognizerV2 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_ShapeRecognizerV2(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ShapeRecognizerV2() {
    this(RecognitionEngineJNI.new_ShapeRecognizerV2(), true);
  }

  public RecognitionResultVector recognize(VectorPointFVectors gestures, RecognitionContext context) {
    // Each argument object goes along with its address, so it stays reachable and its finalizer
    // cannot free it during the native call; a null context is sent as address 0.
    return new RecognitionResultVector(RecognitionEngineJNI.ShapeRecognizerV2_recognize(swigCPtr, this, VectorPointFVectors.getCPtr(gestures), gestures, RecognitionContext.getCPtr(context), context), true);
  }
}
