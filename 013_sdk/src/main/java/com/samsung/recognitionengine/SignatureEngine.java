/*
 * Passes each call to the native engine with its own address. Registration builds a model whose
 * serialized form getModel returns as a String. verify checks a signature against such a string.
 * The engine owns its native object, which delete or finalization frees.
 */
package com.samsung.recognitionengine;

/**
 * Registers signatures into a model and verifies a signature against a serialized model.
 */
public class SignatureEngine {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SignatureEngine(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SignatureEngine obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_SignatureEngine(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SignatureEngine() {
    this(RecognitionEngineJNI.new_SignatureEngine(), true);
  }

  public void initRegister() {
    RecognitionEngineJNI.SignatureEngine_initRegister(swigCPtr, this);
  }

  public int getRegisteredCount() {
    return RecognitionEngineJNI.SignatureEngine_getRegisteredCount(swigCPtr, this);
  }

  /**
   * Returns the native result unchanged. The signature wrapper goes along so it stays reachable
   * during the call, and a null signature passes 0.
   */
  public boolean signatureRegister(Signature signature) {
    return RecognitionEngineJNI.SignatureEngine_signatureRegister(swigCPtr, this, Signature.getCPtr(signature), signature);
  }

  public String getModel() {
    return RecognitionEngineJNI.SignatureEngine_getModel(swigCPtr, this);
  }

  public boolean verify(String model, Signature signature) {
    return RecognitionEngineJNI.SignatureEngine_verify(swigCPtr, this, model, Signature.getCPtr(signature), signature);
  }
}
