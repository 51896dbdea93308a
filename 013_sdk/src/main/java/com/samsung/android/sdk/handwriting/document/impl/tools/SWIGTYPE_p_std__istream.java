/*
 * Holds a raw native address with no ownership and no release. getCPtr maps a null wrapper to
 * address 0, and the no-argument constructor also stores 0.
 */
package com.samsung.android.sdk.handwriting.document.impl.tools;

/**
 * Opaque address of a native std::istream, passed through to DLAClassifier.init.
 */
public class SWIGTYPE_p_std__istream {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__istream(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__istream() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__istream obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
