/*
 * Wraps a native trainer. Signatures go in through addSignature and settings through the three
 * setters. trainModel returns a new UserModel that the caller owns. The two nested enums carry
 * native ints, with each constant numbered from 0 in declaration order by a counter.
 */
package com.samsung.recognitionengine;

/**
 * Collects signatures of one user and trains a UserModel from them.
 */
public class Trainer {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Trainer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Trainer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_Trainer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * How simple a signature may be before the trainer refuses it. Values cross the native boundary as ints, counting from 0 in this order.
   */
  public enum SimplicityLevel {
    SimplicityLevel_Low,
    SimplicityLevel_Medium,
    SimplicityLevel_High;

    public final int swigValue() {
      return swigValue;
    }

    public static SimplicityLevel swigToEnum(int swigValue) {
      SimplicityLevel[] swigValues = SimplicityLevel.class.getEnumConstants();
      // Takes a fast path when the value equals the index, and otherwise searches linearly. For
      // example, 1 gives SimplicityLevel_Medium and 5 throws IllegalArgumentException.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + SimplicityLevel.class + " with value " + swigValue);
    }

    SimplicityLevel() {
      // The counter sits in a nested holder class because an enum constructor may not read the
      // enum's own static fields. The holder starts at 0 when the first constant is built, so Low,
      // Medium and High get 0, 1 and 2.
      this.swigValue = SwigNext.next++;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  /**
   * Outcome of adding a signature. Values cross the native boundary as ints, counting from 0 in this order.
   */
  public enum EResult {
    RES_OK,
    RES_FAIL;

    public final int swigValue() {
      return swigValue;
    }

    public static EResult swigToEnum(int swigValue) {
      EResult[] swigValues = EResult.class.getEnumConstants();
      // Uses the same lookup: 0 gives RES_OK and 1 gives RES_FAIL. Any other native result throws
      // IllegalArgumentException, which addSignature passes on to its caller.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + EResult.class + " with value " + swigValue);
    }

    EResult() {
      this.swigValue = SwigNext.next++;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  public Trainer() {
    this(RecognitionEngineJNI.new_Trainer(), true);
  }

  public void setValidateNextSignature(boolean validate) {
    RecognitionEngineJNI.Trainer_setValidateNextSignature(swigCPtr, this, validate);
  }

  public void setSimplicityChecking(boolean check) {
    RecognitionEngineJNI.Trainer_setSimplicityChecking(swigCPtr, this, check);
  }

  public void setSimplicityLevel(SimplicityLevel level) {
    RecognitionEngineJNI.Trainer_setSimplicityLevel(swigCPtr, this, level.swigValue());
  }

  public EResult addSignature(Signature signature) {
    // A null signature passes address 0.
    return EResult.swigToEnum(RecognitionEngineJNI.Trainer_addSignature(swigCPtr, this, Signature.getCPtr(signature), signature));
  }

  public long getSignaturesNumber() {
    return RecognitionEngineJNI.Trainer_getSignaturesNumber(swigCPtr, this);
  }

  /**
   * Returns null when no model could be trained.
   */
  public UserModel trainModel() {
    long cPtr = RecognitionEngineJNI.Trainer_trainModel(swigCPtr, this);
    // A non-zero address is wrapped with ownership, so the returned model frees it in delete or on
    // finalization.
    return (cPtr == 0) ? null : new UserModel(cPtr, true);
  }
}
