/*
 * Wraps a native integer vector held at the address in swigCPtr, and forwards each operation to
 * DLAJNI with that address and this. swigCMemOwn records whether this wrapper must free the
 * vector; both public constructors set it.
 */
package com.samsung.android.sdk.handwriting.document.impl.tools;

public class vectori {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected vectori(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(vectori obj) {
    // A null wrapper maps to address 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clears ownership before freeing and zeroes the pointer, so repeated calls or a later finalize
   * free the vector at most once. A non-owning wrapper only drops its pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DLAJNI.delete_vectori(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public vectori() {
    this(DLAJNI.new_vectori__SWIG_0(), true);
  }

  public vectori(long n) {
    this(DLAJNI.new_vectori__SWIG_1(n), true);
  }

  public long size() {
    return DLAJNI.vectori_size(swigCPtr, this);
  }

  public long capacity() {
    return DLAJNI.vectori_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    DLAJNI.vectori_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return DLAJNI.vectori_isEmpty(swigCPtr, this);
  }

  public void clear() {
    DLAJNI.vectori_clear(swigCPtr, this);
  }

  public void add(int x) {
    DLAJNI.vectori_add(swigCPtr, this, x);
  }

  public int get(int i) {
    return DLAJNI.vectori_get(swigCPtr, this, i);
  }

  public void set(int i, int val) {
    DLAJNI.vectori_set(swigCPtr, this, i, val);
  }

}
