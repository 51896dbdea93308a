/*
 * Wraps a native verifier through RecognitionEngineJNI; it is built from a UserModel and then
 * asked whether signatures are authentic. Strictness and whether extra signatures are added are
 * set on the same native object that isAuthentic uses, and getModel reads the model back as the
 * native side holds it. Every call passes the stored pointer, which delete frees once and zeroes.
 */
package com.samsung.recognitionengine;

/**
 * Checks signatures against a UserModel.
 */
public class Verifier {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Verifier(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Verifier obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_Verifier(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * How close a signature must be to the model. Values cross the native boundary as ints, counting from 0 in this order.
   */
  public enum StrictnessLevel {
    StrictnessLevel_Low,
    StrictnessLevel_Medium,
    StrictnessLevel_High;

    public final int swigValue() {
      return swigValue;
    }

    /**
     * Tries the value as an index first, since values run 0, 1, 2 in declaration order, so 2
     * returns StrictnessLevel_High at once. Any other value falls to a linear search and then
     * throws IllegalArgumentException, as 3 or -1 would.
     */
    public static StrictnessLevel swigToEnum(int swigValue) {
      StrictnessLevel[] swigValues = StrictnessLevel.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + StrictnessLevel.class + " with value " + swigValue);
    }

    /**
     * Enum constructors may not read the enum's own non-constant static fields, so the running
     * counter lives in a nested holder class.
     */
    StrictnessLevel() {
      this.swigValue = SwigNext.next++;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  public Verifier(UserModel model) {
    // A null model passes a 0 pointer.
    this(RecognitionEngineJNI.new_Verifier(UserModel.getCPtr(model), model), true);
  }

  /**
   * The model as the verifier holds it, including signatures it added.
   */
  public UserModel getModel() {
    long cPtr = RecognitionEngineJNI.Verifier_getModel(swigCPtr, this);
    // A 0 pointer from the native side gives null; otherwise the new wrapper is marked as owning
    // the native object.
    return (cPtr == 0) ? null : new UserModel(cPtr, true);
  }

  public void setStrictnessLevel(StrictnessLevel level) {
    // A null level throws NullPointerException before any native call.
    RecognitionEngineJNI.Verifier_setStrictnessLevel(swigCPtr, this, level.swigValue());
  }

  public void setAddExtraSignatures(boolean add) {
    RecognitionEngineJNI.Verifier_setAddExtraSignatures(swigCPtr, this, add);
  }

  public boolean isAuthentic(Signature signature) {
    return RecognitionEngineJNI.Verifier_isAuthentic(swigCPtr, this, Signature.getCPtr(signature), signature);
  }
}
