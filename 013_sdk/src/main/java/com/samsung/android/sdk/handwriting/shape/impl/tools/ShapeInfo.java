/*
 * Wraps a native shape record. Every getter passes swigCPtr and this to RecognitionEngineJNI, and
 * list results come back as new wrappers the caller owns. The public constructor builds an owned
 * record from a type, a point list and a relevance, so delete or finalize frees it. After delete
 * the getters pass a zero address.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * A recognized shape: its type, its recognized points and its relevance.
 */
public class ShapeInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ShapeInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ShapeInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_ShapeInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ShapeInfo(ShapeType type, PointFVector points, float relevance) {
    // The type crosses as its int from swigValue and the points go by address, with the points
    // object passed too so it stays reachable during the native call.
    this(RecognitionEngineJNI.new_ShapeInfo__SWIG_1(type.swigValue(), PointFVector.getCPtr(points), points, relevance), true);
  }

  public ShapeType getShapeType() {
    // The native int is turned back into a constant by swigToEnum, which throws
    // IllegalArgumentException for a value no constant carries.
    return ShapeType.swigToEnum(RecognitionEngineJNI.ShapeInfo_getShapeType(swigCPtr, this));
  }

  // A copy owned by the caller; changing it leaves this shape as it is.
  public PointFVector getRecognizedPoints() {
    return new PointFVector(RecognitionEngineJNI.ShapeInfo_getRecognizedPoints(swigCPtr, this), true);
  }

  public float getRelevance() {
    return RecognitionEngineJNI.ShapeInfo_getRelevance(swigCPtr, this);
  }

  public String shapeTypeToString() {
    return RecognitionEngineJNI.ShapeInfo_shapeTypeToString(swigCPtr, this);
  }

  public boolean isClosedShape() {
    return RecognitionEngineJNI.ShapeInfo_isClosedShape(swigCPtr, this);
  }

  public boolean adjustToAxis(float maxAngle) {
    return RecognitionEngineJNI.ShapeInfo_adjustToAxis__SWIG_0(swigCPtr, this, maxAngle);
  }

  public VectorPointFVectors generatePoints(long pointCount) {
    // Wrapped as owning, so the returned strokes are freed by their own delete or finalizer, apart
    // from this shape.
    return new VectorPointFVectors(RecognitionEngineJNI.ShapeInfo_generatePoints(swigCPtr, this, pointCount), true);
  }
}
