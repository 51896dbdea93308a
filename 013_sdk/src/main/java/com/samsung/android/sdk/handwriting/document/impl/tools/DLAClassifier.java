/*
 * Wraps a native document-layout classifier behind a long handle: an init factory builds the
 * native object and returns an owning wrapper, or null when the native side returns 0. Strokes go
 * in through addStroke and removeStroke. analyze, classify or the text-line splitters then run
 * against a Workflow, and getResult exposes the Group tree the native side holds. Every instance
 * method forwards swigCPtr to DLAJNI, so calls made after dispose pass 0.
 */
package com.samsung.android.sdk.handwriting.document.impl.tools;

public class DLAClassifier {
  private transient long swigCPtr;
  /**
   * True when this wrapper must delete the native object; it is cleared before deletion so a
   * second dispose cannot free it twice.
   */
  protected transient boolean swigCMemOwn;
  
  protected DLAClassifier(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  
  protected static long getCPtr(DLAClassifier obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  
  @Override
  protected void finalize() {
    dispose();
  }

  
  /**
   * synchronized so that a direct call and finalize cannot both see the owned flag set; a
   * non-owned handle is only forgotten, never deleted.
   */
  public synchronized void dispose() {
    if(swigCPtr != 0 && swigCMemOwn){
      swigCMemOwn = false;
      DLAJNI.delete_DLAClassifier((long)swigCPtr);
    }
    swigCPtr = 0;
  }
  
  
    public enum ErrorCode {
        EC_SUCCESS(DLAJNI.DLAClassifier_EC_SUCCESS_get()),
        EC_FAIL(DLAJNI.DLAClassifier_EC_FAIL_get());

        public final int swigValue() {
            return this.swigValue;
        }
        
        
        /**
         * Tries the value as an array index first, for example 1 returns the second constant if
         * that constant holds 1, then scans all constants, and throws IllegalArgumentException
         * when none matches.
         */
        public static ErrorCode swigToEnum(int swigValue) {
            ErrorCode[] swigValues = (ErrorCode[]) ErrorCode.class.getEnumConstants();
            // Fast path: the value usually matches the ordinal
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (ErrorCode errorCode : swigValues) {
                if (errorCode.swigValue == swigValue) {
                    return errorCode;
                }
            }
            throw new IllegalArgumentException("No enum " + ErrorCode.class + " with value " + swigValue);
        }

        
        private ErrorCode() {
            this.swigValue = SwigNext.next++;
        }

        
        private ErrorCode(int swigValue) {
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }


        private ErrorCode(ErrorCode swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private final int swigValue;

    
    
        private static class SwigNext {
            private static int next = 0;
        }
    }

      

  public static DLAClassifier init(String model_path) {
    long cPtr = DLAJNI.DLAClassifier_init__SWIG_0(model_path);
    return (cPtr == 0) ? null : new DLAClassifier(cPtr, true);
  }

  
  public static DLAClassifier init(byte[] data) {
    long cPtr = DLAJNI.DLAClassifier_init__SWIG_1(data);
    return (cPtr == 0) ? null : new DLAClassifier(cPtr, true);
  }

  
  public static DLAClassifier init(SWIGTYPE_p_std__istream modelstream) {
    long cPtr = DLAJNI.DLAClassifier_init__SWIG_2(SWIGTYPE_p_std__istream.getCPtr(modelstream));
    return (cPtr == 0) ? null : new DLAClassifier(cPtr, true);
  }

  
  public int addStroke(Stroke stroke) {
    // Passing this along with the handle keeps the wrapper reachable during the native call, so
    // finalize cannot free the object while the call runs.
    return DLAJNI.DLAClassifier_addStroke(swigCPtr, this, stroke);
  }

  
  public int removeStroke(int stroke_id) {
    return DLAJNI.DLAClassifier_removeStroke(swigCPtr, this, stroke_id);
  }

  
  public int analyze(boolean isSimple, Workflow workflow) {
    return DLAJNI.DLAClassifier_analyze(swigCPtr, this, isSimple, Workflow.getCPtr(workflow), workflow);
  }

  
  public int classify(boolean isSimple, Workflow workflow) {
    return DLAJNI.DLAClassifier_classify(swigCPtr, this, isSimple, Workflow.getCPtr(workflow), workflow);
  }

  
  public int splitToTextLines(vectori strokes, Workflow workflow) {
    return DLAJNI.DLAClassifier_splitToTextLines(swigCPtr, this, vectori.getCPtr(strokes), strokes, Workflow.getCPtr(workflow), workflow);
  }

  
  public int splitAllToTextLines(Workflow workflow) {
    return DLAJNI.DLAClassifier_splitAllToTextLines(swigCPtr, this, Workflow.getCPtr(workflow), workflow);
  }

  
  /**
   * The Group is created with ownership false, so disposing or deleting it never frees the native
   * result; a 0 handle gives null.
   */
  public Group getResult() {
      long cPtr = DLAJNI.DLAClassifier_getResult(swigCPtr, this);
      return (cPtr == 0) ? null : new Group(cPtr, false);
  }

  
  public String getModelsDescription() {
    return DLAJNI.DLAClassifier_getModelsDescription(swigCPtr, this);
  }

  
  public void reset(boolean isBatch) {
    DLAJNI.DLAClassifier_reset(swigCPtr, this, isBatch);
  }

}
