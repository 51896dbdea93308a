/*
 * Declares the native functions behind every wrapper in this package, one per constructor,
 * destructor and method. Constructors return the new object's address, which the wrapper keeps.
 * Where a wrapper checks it, 0 stands for no object. Destructors take only the address. Methods
 * take the target's address first, then each object argument as both an address and its wrapper.
 */
package com.samsung.recognitionengine;

/**
 * JNI entry points of the signature recognition library SPenRecognitionNRRSignature, which its
 * callers load. Native objects are handled as addresses carried in a long; instance calls take the
 * address and the Java object holding it, so the object stays reachable during the call.
 */
public class RecognitionEngineJNI {
  public final static native void delete_PointF(long jarg1);
  public final static native long new_PointF__SWIG_0();
  public final static native long new_PointF__SWIG_1(float jarg1, float jarg2);
  public final static native float PointF_getX(long jarg1, PointF jarg1_);
  public final static native float PointF_getY(long jarg1, PointF jarg1_);
  public final static native void delete_TouchPoint(long jarg1);
  public final static native long new_TouchPoint();
  /**
   * The point is passed as its address together with its PointF wrapper, which keeps it reachable
   * while the native side reads it.
   */
  public final static native void TouchPoint_setPoint(long jarg1, TouchPoint jarg1_, long jarg2, PointF jarg2_);
  public final static native void TouchPoint_setPressure(long jarg1, TouchPoint jarg1_, float jarg2);
  public final static native void TouchPoint_setOrientation(long jarg1, TouchPoint jarg1_, float jarg2);
  public final static native void TouchPoint_setTilt(long jarg1, TouchPoint jarg1_, float jarg2);
  /**
   * The timestamp is a double, unlike the float pen values.
   */
  public final static native void TouchPoint_setTimestamp(long jarg1, TouchPoint jarg1_, double jarg2);
  public final static native void delete_Stroke(long jarg1);
  public final static native long new_Stroke();
  public final static native void Stroke_add(long jarg1, Stroke jarg1_, long jarg2, TouchPoint jarg2_);
  public final static native void delete_Signature(long jarg1);
  public final static native long new_Signature();
  public final static native void Signature_add(long jarg1, Signature jarg1_, long jarg2, Stroke jarg2_);
  public final static native void delete_UserModelStringReader(long jarg1);
  /**
   * Builds a reader from a model string. UserModel_readModel then reads a model from the reader
   * and returns 0 when it cannot.
   */
  public final static native long new_UserModelStringReader(String jarg1);
  public final static native void delete_UserModelStringWriter(long jarg1);
  public final static native long new_UserModelStringWriter();
  /**
   * Returns the text the writer holds.
   */
  public final static native String UserModelStringWriter_getString(long jarg1, UserModelStringWriter jarg1_);
  public final static native void delete_UserModel(long jarg1);
  /**
   * Takes no model object, only the reader. A non-zero result becomes a UserModel owned by the
   * caller.
   */
  public final static native long UserModel_readModel(long jarg1, UserModelStringReader jarg1_);
  public final static native boolean UserModel_isValid(long jarg1, UserModel jarg1_);
  public final static native boolean UserModel_writeModel(long jarg1, UserModel jarg1_, long jarg2, UserModelStringWriter jarg2_);
  /**
   * Counts come back as long, and the wrappers return them unchanged.
   */
  public final static native long UserModel_getSignaturesNumber(long jarg1, UserModel jarg1_);
  public final static native void delete_Trainer(long jarg1);
  public final static native long new_Trainer();
  public final static native void Trainer_setValidateNextSignature(long jarg1, Trainer jarg1_, boolean jarg2);
  public final static native void Trainer_setSimplicityChecking(long jarg1, Trainer jarg1_, boolean jarg2);
  /**
   * The level arrives as SimplicityLevel.swigValue().
   */
  public final static native void Trainer_setSimplicityLevel(long jarg1, Trainer jarg1_, int jarg2);
  /**
   * Returns an int that Trainer maps to EResult, throwing for any value outside it.
   */
  public final static native int Trainer_addSignature(long jarg1, Trainer jarg1_, long jarg2, Signature jarg2_);
  public final static native long Trainer_getSignaturesNumber(long jarg1, Trainer jarg1_);
  /**
   * Returns a model address or 0. Trainer wraps a non-zero result as an owned UserModel.
   */
  public final static native long Trainer_trainModel(long jarg1, Trainer jarg1_);
  public final static native void delete_Verifier(long jarg1);
  /**
   * A verifier is created from a model's address and its wrapper.
   */
  public final static native long new_Verifier(long jarg1, UserModel jarg1_);
  public final static native long Verifier_getModel(long jarg1, Verifier jarg1_);
  public final static native void Verifier_setStrictnessLevel(long jarg1, Verifier jarg1_, int jarg2);
  public final static native void Verifier_setAddExtraSignatures(long jarg1, Verifier jarg1_, boolean jarg2);
  public final static native boolean Verifier_isAuthentic(long jarg1, Verifier jarg1_, long jarg2, Signature jarg2_);
  public final static native void delete_SignatureEngine(long jarg1);
  public final static native long new_SignatureEngine();
  public final static native void SignatureEngine_initRegister(long jarg1, SignatureEngine jarg1_);
  public final static native int SignatureEngine_getRegisteredCount(long jarg1, SignatureEngine jarg1_);
  public final static native boolean SignatureEngine_signatureRegister(long jarg1, SignatureEngine jarg1_, long jarg2, Signature jarg2_);
  /**
   * The engine's model comes back as a String, the same type that SignatureEngine_verify takes as
   * its model argument.
   */
  public final static native String SignatureEngine_getModel(long jarg1, SignatureEngine jarg1_);
  public final static native boolean SignatureEngine_verify(long jarg1, SignatureEngine jarg1_, String jarg2, long jarg3, Signature jarg3_);
}
