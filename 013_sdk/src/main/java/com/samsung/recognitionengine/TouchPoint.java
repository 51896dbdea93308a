/*
 * Wraps a native touch point by an address it owns. Each setter writes one value straight into the
 * native object and keeps nothing on the Java side.
 */
package com.samsung.recognitionengine;

/**
 * One sampled pen point of a signature: position, pressure, orientation, tilt and time.
 */
public class TouchPoint {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected TouchPoint(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(TouchPoint obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native point only when this wrapper owns it. Afterwards the address is 0, so further
   * deletes do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_TouchPoint(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public TouchPoint() {
    this(RecognitionEngineJNI.new_TouchPoint(), true);
  }

  /**
   * Passes the PointF's address together with its wrapper; a null point passes 0.
   */
  public void setPoint(PointF point) {
    RecognitionEngineJNI.TouchPoint_setPoint(swigCPtr, this, PointF.getCPtr(point), point);
  }

  public void setPressure(float pressure) {
    RecognitionEngineJNI.TouchPoint_setPressure(swigCPtr, this, pressure);
  }

  public void setOrientation(float orientation) {
    RecognitionEngineJNI.TouchPoint_setOrientation(swigCPtr, this, orientation);
  }

  public void setTilt(float tilt) {
    RecognitionEngineJNI.TouchPoint_setTilt(swigCPtr, this, tilt);
  }

  /**
   * The timestamp is a double, while the other values are floats.
   */
  public void setTimestamp(double timestamp) {
    RecognitionEngineJNI.TouchPoint_setTimestamp(swigCPtr, this, timestamp);
  }
}
