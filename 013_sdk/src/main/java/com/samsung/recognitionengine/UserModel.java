/*
 * Wraps a native user model. The wrapper that trainModel or readModel creates owns it, and delete
 * or finalization frees it. writeModel serializes the model into a UserModelStringWriter.
 */
package com.samsung.recognitionengine;

/**
 * A user's trained signature model. readModel returns null when nothing could be read.
 */
public class UserModel {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected UserModel(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UserModel obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_UserModel(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Static: only the reader's address and its wrapper are passed, and a null reader gives 0. A
   * result of 0 means no model was read.
   */
  public static UserModel readModel(UserModelStringReader reader) {
    long cPtr = RecognitionEngineJNI.UserModel_readModel(UserModelStringReader.getCPtr(reader), reader);
    return (cPtr == 0) ? null : new UserModel(cPtr, true);
  }

  public boolean isValid() {
    return RecognitionEngineJNI.UserModel_isValid(swigCPtr, this);
  }

  /**
   * Returns the native result unchanged; a null writer passes address 0.
   */
  public boolean writeModel(UserModelStringWriter writer) {
    return RecognitionEngineJNI.UserModel_writeModel(swigCPtr, this, UserModelStringWriter.getCPtr(writer), writer);
  }

  public long getSignaturesNumber() {
    return RecognitionEngineJNI.UserModel_getSignaturesNumber(swigCPtr, this);
  }
}
