/*
 * Bridges visiting in both directions: Java calls to visit forward to the native visitor, and the
 * native side calls visit back on a Java subclass. The public constructor creates and owns the
 * native object, and delete frees it.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * Visits the objects of a scene (SceneObject.accept). It is a director: a Java subclass overrides
 * visit, and native code calls those overrides back through RecognitionEngineJNI.
 */
public class SceneObjectVisitor {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SceneObjectVisitor(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneObjectVisitor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Frees only when owned; a wrapper made with cMemoryOwn false just forgets the address.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_SceneObjectVisitor(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Binds the new native director to this object with a weak reference, so the native side does
   * not keep the visitor alive.
   */
  public SceneObjectVisitor() {
    this(RecognitionEngineJNI.new_SceneObjectVisitor(), true);
    // Runs after this(...) because connecting needs the native address that call stored in
    // swigCPtr.
    RecognitionEngineJNI.SceneObjectVisitor_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void visit(SceneObjectShape object) {
    // Each overload passes the object's derived address rather than its SceneObject address, so
    // the native overload receives the matching type.
    RecognitionEngineJNI.SceneObjectVisitor_visit__SWIG_0(swigCPtr, this, SceneObjectShape.getCPtr(object), object);
  }

  public void visit(SceneObjectPolyline object) {
    RecognitionEngineJNI.SceneObjectVisitor_visit__SWIG_1(swigCPtr, this, SceneObjectPolyline.getCPtr(object), object);
  }

  public void visit(SceneObjectPolygon object) {
    RecognitionEngineJNI.SceneObjectVisitor_visit__SWIG_2(swigCPtr, this, SceneObjectPolygon.getCPtr(object), object);
  }

  public void visit(SceneObjectConnector object) {
    RecognitionEngineJNI.SceneObjectVisitor_visit__SWIG_3(swigCPtr, this, SceneObjectConnector.getCPtr(object), object);
  }
}
