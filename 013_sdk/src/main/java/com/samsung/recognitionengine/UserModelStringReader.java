/*
 * Wraps a native user-model reader built from serialized text through RecognitionEngineJNI. The
 * public constructor gives a wrapper that owns the native object; delete frees it at most once and
 * zeroes the pointer, and finalize calls delete if no one did.
 */
package com.samsung.recognitionengine;

/**
 * Reads a user model from its serialized text.
 */
public class UserModelStringReader {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected UserModelStringReader(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UserModelStringReader obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_UserModelStringReader(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public UserModelStringReader(String content) {
    this(RecognitionEngineJNI.new_UserModelStringReader(content), true);
  }
}
