/*
 * Wraps a native stroke by an address it owns. Touch points go in through add, and delete or
 * finalization frees the native memory once.
 */
package com.samsung.recognitionengine;

/**
 * The touch points of one pen-down to pen-up, in order.
 */
public class Stroke {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Stroke(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Stroke obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_Stroke(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Stroke() {
    this(RecognitionEngineJNI.new_Stroke(), true);
  }

  /**
   * A null point passes address 0 to the native call.
   */
  public void add(TouchPoint point) {
    RecognitionEngineJNI.Stroke_add(swigCPtr, this, TouchPoint.getCPtr(point), point);
  }
}
