package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * Java handle for a native scene. swigCPtr holds the native address, and swigCMemOwn says whether
 * delete() must free it.
 */
public class Scene {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Scene(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Turns a null scene into address 0 so it can be passed to native calls without a dereference.
   */
  protected static long getCPtr(Scene obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, and safe to call more than once. Ownership is cleared before the native free and
   * the address is zeroed after it, so the finalizer frees nothing twice after an explicit
   * delete().
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_Scene(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Scene() {
    this(RecognitionEngineJNI.new_Scene(), true);
  }

  public long getChildCount() {
    return RecognitionEngineJNI.Scene_getChildCount(swigCPtr, this);
  }

  /**
   * The wrapper is built with ownership false, so deleting it only zeroes its handle. A native
   * result of 0 becomes null.
   */
  public SceneObject getChildAtIndex(long index) {
    long cPtr = RecognitionEngineJNI.Scene_getChildAtIndex(swigCPtr, this, index);
    return (cPtr == 0) ? null : new SceneObject(cPtr, false);
  }

  /**
   * Each add overload returns a non-owning SceneObject, or null when the native call returns 0.
   * The overloads without a style leave the style to native code.
   */
  public SceneObject addShapeObject(ShapeInfo shape, SceneStrokeStyle style) {
    long cPtr = RecognitionEngineJNI.Scene_addShapeObject__SWIG_0(swigCPtr, this, ShapeInfo.getCPtr(shape), shape, SceneStrokeStyle.getCPtr(style), style);
    return (cPtr == 0) ? null : new SceneObject(cPtr, false);
  }

  public SceneObject addShapeObject(ShapeInfo shape) {
    long cPtr = RecognitionEngineJNI.Scene_addShapeObject__SWIG_1(swigCPtr, this, ShapeInfo.getCPtr(shape), shape);
    return (cPtr == 0) ? null : new SceneObject(cPtr, false);
  }

  public SceneObject addPolylineObject(PointFVector points, SceneStrokeStyle style) {
    long cPtr = RecognitionEngineJNI.Scene_addPolylineObject__SWIG_0(swigCPtr, this, PointFVector.getCPtr(points), points, SceneStrokeStyle.getCPtr(style), style);
    return (cPtr == 0) ? null : new SceneObject(cPtr, false);
  }

  public SceneObject addPolylineObject(PointFVector points) {
    long cPtr = RecognitionEngineJNI.Scene_addPolylineObject__SWIG_1(swigCPtr, this, PointFVector.getCPtr(points), points);
    return (cPtr == 0) ? null : new SceneObject(cPtr, false);
  }

  public SceneObject addPolygonObject(PointFVector points, SceneStrokeStyle style) {
    long cPtr = RecognitionEngineJNI.Scene_addPolygonObject__SWIG_0(swigCPtr, this, PointFVector.getCPtr(points), points, SceneStrokeStyle.getCPtr(style), style);
    return (cPtr == 0) ? null : new SceneObject(cPtr, false);
  }

  public SceneObject addPolygonObject(PointFVector points) {
    long cPtr = RecognitionEngineJNI.Scene_addPolygonObject__SWIG_1(swigCPtr, this, PointFVector.getCPtr(points), points);
    return (cPtr == 0) ? null : new SceneObject(cPtr, false);
  }

  public SceneObject addConnectorObject(ConnectorInfo connector, SceneStrokeStyle style) {
    long cPtr = RecognitionEngineJNI.Scene_addConnectorObject__SWIG_0(swigCPtr, this, ConnectorInfo.getCPtr(connector), connector, SceneStrokeStyle.getCPtr(style), style);
    return (cPtr == 0) ? null : new SceneObject(cPtr, false);
  }

  public SceneObject addConnectorObject(ConnectorInfo connector) {
    long cPtr = RecognitionEngineJNI.Scene_addConnectorObject__SWIG_1(swigCPtr, this, ConnectorInfo.getCPtr(connector), connector);
    return (cPtr == 0) ? null : new SceneObject(cPtr, false);
  }

}
