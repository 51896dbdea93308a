/*
 * A handle to a native recognizer object, built only through the protected constructor from an
 * address and an ownership flag; this class wraps no recognition calls of its own.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * Java handle for a native ShapeRecognizerExternal.
 */
public class ShapeRecognizerExternal {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ShapeRecognizerExternal(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ShapeRecognizerExternal obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // delete is synchronized so a direct call and the finalizer cannot both free the same address.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_ShapeRecognizerExternal(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
