/*
 * Declares the static native methods that Java wrapper classes call to reach native workflows,
 * groups, integer vectors and a classifier. Instance calls pass the native object's address as a
 * long, usually followed by the Java wrapper itself. Constructor and init calls return a new
 * address, and delete_ calls free one; vectori forwards its stored pointer and this to each
 * vectori_ call.
 */
package com.samsung.android.sdk.handwriting.document.impl.tools;

public class DLAJNI {
   /**
    * Frees the native workflow at this address, so the address must not be passed to any later
    * call.
    */
   public final static native void delete_Workflow(long jarg1);
   public final static native boolean Workflow_canContinue(long jarg1, Workflow jarg1_);
   /**
    * Methods ending in _get return native constant values: a group type here, and below the
    * classifier's success and failure codes.
    */
   public final static native int Group_GT_TEXT_get();
   public final static native int Group_getChildCount(long jarg1, Group jarg1_);
   public final static native long Group_getChild(long jarg1, Group jarg1_, int jarg2);
   public final static native int Group_getStrokeCount(long jarg1, Group jarg1_);
   public final static native int Group_getStroke(long jarg1, Group jarg1_, int jarg2);
   public final static native int Group_getLabel(long jarg1, Group jarg1_);
   /**
    * Both vector constructors return the address of a new native vector; the second also takes one
    * long argument.
    */
   public final static native long new_vectori__SWIG_0();
   public final static native long new_vectori__SWIG_1(long jarg1);
   public final static native long vectori_size(long jarg1, vectori jarg1_);
   public final static native long vectori_capacity(long jarg1, vectori jarg1_);
   public final static native void vectori_reserve(long jarg1, vectori jarg1_, long jarg2);
   public final static native boolean vectori_isEmpty(long jarg1, vectori jarg1_);
   public final static native void vectori_clear(long jarg1, vectori jarg1_);
   public final static native void vectori_add(long jarg1, vectori jarg1_, int jarg2);
   public final static native int vectori_get(long jarg1, vectori jarg1_, int jarg2);
   public final static native void vectori_set(long jarg1, vectori jarg1_, int jarg2, int jarg3);
   public final static native void delete_vectori(long jarg1);
   public final static native int DLAClassifier_EC_SUCCESS_get();
   public final static native int DLAClassifier_EC_FAIL_get();
   /**
    * Three init overloads create a native classifier from a String, a byte array or an existing
    * native address, and return the new object's address.
    */
   public final static native long DLAClassifier_init__SWIG_0(String jarg1);
   public final static native long DLAClassifier_init__SWIG_1(byte[] jarg1);
   public final static native long DLAClassifier_init__SWIG_2(long jarg1);
   public final static native void delete_DLAClassifier(long jarg1);
   public final static native int DLAClassifier_addStroke(long jarg1, DLAClassifier jarg1_, Stroke jarg2);
   public final static native int DLAClassifier_removeStroke(long jarg1, DLAClassifier jarg1_, int jarg2);
   /**
    * analyze and classify take a boolean flag and a workflow (address plus wrapper), and report
    * their outcome as an int.
    */
   public final static native int DLAClassifier_analyze(long jarg1, DLAClassifier jarg1_, boolean jarg2, long jarg3, Workflow jarg3_);
   public final static native int DLAClassifier_classify(long jarg1, DLAClassifier jarg1_, boolean jarg2, long jarg3, Workflow jarg3_);
   /**
    * Takes a vectori (address plus wrapper) before the workflow; the All variant takes only the
    * workflow.
    */
   public final static native int DLAClassifier_splitToTextLines(long jarg1, DLAClassifier jarg1_, long jarg2, vectori jarg2_, long jarg3, Workflow jarg3_);
   public final static native int DLAClassifier_splitAllToTextLines(long jarg1, DLAClassifier jarg1_, long jarg2, Workflow jarg2_);
   /**
    * Returns a bare native address, not a Java object, so the caller has to wrap it.
    */
   public final static native long DLAClassifier_getResult(long jarg1, DLAClassifier jarg1_);
   public final static native String DLAClassifier_getModelsDescription(long jarg1, DLAClassifier jarg1_);
   public final static native void DLAClassifier_reset(long jarg1, DLAClassifier jarg1_, boolean jarg2);
}
