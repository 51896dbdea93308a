/*
 * Wraps a native ConnectorInfo by address. When swigCMemOwn is set, delete or the finalizer frees
 * it through RecognitionEngineJNI.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * Java handle for a native ConnectorInfo.
 */
public class ConnectorInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ConnectorInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ConnectorInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Address 0 marks a handle that is already released, so a second delete returns at once. A
    // non-owning handle is only detached.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_ConnectorInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
