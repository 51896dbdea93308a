/*
 * Wraps a native vector of ShapeInfoVector elements, forwarding every operation to
 * RecognitionEngineJNI with the stored native pointer and this wrapper. Wrappers from the public
 * constructors own the native vector and free it at most once, in delete or on finalization, after
 * which the pointer is zero.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class VectorShapeInfoVectors {
    /**
     * Address of the native vector; zero once delete has run.
     */
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected VectorShapeInfoVectors(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    /**
     * Maps a null wrapper to a zero pointer, so callers can pass null through to native code.
     */
    protected static long getCPtr(VectorShapeInfoVectors obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    /**
     * Ownership is cleared before the native free, so calling this again, or finalization after an
     * explicit call, frees nothing twice; non-owning wrappers only drop the pointer.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_VectorShapeInfoVectors(this.swigCPtr);
            }
            this.swigCPtr = 0L;
        }

    }

    public VectorShapeInfoVectors() {
        this(RecognitionEngineJNI.new_VectorShapeInfoVectors__SWIG_0(), true);
    }

    public VectorShapeInfoVectors(long n) {
        this(RecognitionEngineJNI.new_VectorShapeInfoVectors__SWIG_1(n), true);
    }

    public long size() {
        return RecognitionEngineJNI.VectorShapeInfoVectors_size(this.swigCPtr, this);
    }

    public long capacity() {
        return RecognitionEngineJNI.VectorShapeInfoVectors_capacity(this.swigCPtr, this);
    }

    public void reserve(long n) {
        RecognitionEngineJNI.VectorShapeInfoVectors_reserve(this.swigCPtr, this, n);
    }

    public boolean isEmpty() {
        return RecognitionEngineJNI.VectorShapeInfoVectors_isEmpty(this.swigCPtr, this);
    }

    public void clear() {
        RecognitionEngineJNI.VectorShapeInfoVectors_clear(this.swigCPtr, this);
    }

    public void add(ShapeInfoVector x) {
        RecognitionEngineJNI.VectorShapeInfoVectors_add(this.swigCPtr, this, ShapeInfoVector.getCPtr(x), x);
    }

    // The returned wrapper does not own the native element; it stays owned by this vector.
    public ShapeInfoVector get(int i) {
        return new ShapeInfoVector(RecognitionEngineJNI.VectorShapeInfoVectors_get(this.swigCPtr, this, i), false);
    }

    public void set(int i, ShapeInfoVector val) {
        RecognitionEngineJNI.VectorShapeInfoVectors_set(this.swigCPtr, this, i, ShapeInfoVector.getCPtr(val), val);
    }
}
