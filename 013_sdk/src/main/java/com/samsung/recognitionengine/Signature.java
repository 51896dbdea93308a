/*
 * Wraps a native signature by an address it owns. Strokes are appended through add, and delete or
 * finalization frees the native memory once.
 */
package com.samsung.recognitionengine;

/**
 * A handwritten signature: its strokes, in order.
 */
public class Signature {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Signature(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Signature obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_Signature(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Signature() {
    this(RecognitionEngineJNI.new_Signature(), true);
  }

  /**
   * A null stroke passes address 0. Passing the wrapper as well keeps the stroke reachable during
   * the native call.
   */
  public void add(Stroke stroke) {
    RecognitionEngineJNI.Signature_add(swigCPtr, this, Stroke.getCPtr(stroke), stroke);
  }
}
