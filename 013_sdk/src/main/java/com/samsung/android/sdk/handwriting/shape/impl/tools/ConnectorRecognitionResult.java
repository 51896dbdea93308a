/*
 * Handle to a native ConnectorRecognitionResult that exposes nothing but its release. getCPtr
 * yields 0 for null, so native calls can take an absent value.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * Java handle for a native ConnectorRecognitionResult.
 */
public class ConnectorRecognitionResult {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ConnectorRecognitionResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ConnectorRecognitionResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, so two threads calling delete at the same time free the native object at most
   * once. The ownership flag is dropped before the native call.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_ConnectorRecognitionResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
