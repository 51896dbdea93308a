/*
 * Owns its native workflow only when built with cMemoryOwn true; dispose, which finalize also
 * calls, frees it at most once.
 */
package com.samsung.android.sdk.handwriting.document.impl.tools;

/**
 * Java handle for a native workflow, which an analysis step asks whether it may go on. Steps take
 * null for none.
 */
public class Workflow {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Workflow(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Workflow obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    dispose();
  }

  public synchronized void dispose() {
    // The flag is cleared before the native delete, and the address is zeroed afterwards on every
    // path, so repeated dispose calls do nothing.
    if (swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      DLAJNI.delete_Workflow(swigCPtr);
    }
    swigCPtr = 0;
  }

  public boolean canContinue() {
    return DLAJNI.Workflow_canContinue(swigCPtr, this);
  }
}
