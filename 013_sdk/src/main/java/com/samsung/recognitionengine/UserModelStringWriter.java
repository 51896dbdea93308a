/*
 * Wraps a native writer that gathers a user model's serialized text through RecognitionEngineJNI.
 * The no-argument constructor makes a wrapper that owns the native object, getString reads the
 * collected text through the stored pointer, and delete or finalize frees that object once.
 */
package com.samsung.recognitionengine;

/**
 * Collects the serialized text of a user model.
 */
public class UserModelStringWriter {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected UserModelStringWriter(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UserModelStringWriter obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so an explicit call and the finalizer cannot both pass the check and free the
   * object twice; once the pointer is zeroed, later calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_UserModelStringWriter(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public UserModelStringWriter() {
    this(RecognitionEngineJNI.new_UserModelStringWriter(), true);
  }

  public String getString() {
    return RecognitionEngineJNI.UserModelStringWriter_getString(swigCPtr, this);
  }
}
