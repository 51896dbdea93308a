/*
 * Turns the recognised points of an unrecognised shape, taken from the inherited shape info, into
 * a single pen stroke wrapped in a container. buildLayoutObject first tries the linearised form: a
 * chain of straight segments, each sampled at sixteen points and drawn with curve smoothing off.
 * If that path throws, it falls back to smoothed segments sampled by the shape engine and drawn
 * with curves on. Both paths give every point pressure 1 and the current uptime as its timestamp,
 * then apply the inherited stroke style.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.graphics.PointF;
import android.os.SystemClock;

import com.samsung.android.sdk.handwriting.shape.impl.tools.LineF;
import com.samsung.android.sdk.handwriting.shape.impl.tools.LinesFVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.PointFVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.PolylineSmoother;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfo;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfoVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.VectorPointFVectors;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class NRRUnknownShapeStrokesBuilder extends NRRShapeStrokesBuilderBase
{
  /**
   * Number of end points each segment adds in the linearised stroke (start and end); the array
   * sizes use the literal 2.
   */
  private static final int CANVAS_DRAW_POINT_COUNT = 2;
  private static final int LINEARIZE_ANGLE_CONSTANT = 30;
  /**
   * Interior samples per straight segment; together with the two end points this gives 16 points
   * per segment.
   */
  private static final int LINEARIZE_MIDDLE_POINT_COUNT = 14;
  private static final float MIN_RECOGNITION_DISTANCE = 10.0F;
  private static final float SMALL_LINE_COEF = 0.25F;
  
  public NRRUnknownShapeStrokesBuilder(NRRPenSettings penSettings, ShapeInfo shapeInfo)
  {
    super(penSettings, shapeInfo);
  }
  
  /**
   * Returns null when linearisation yields no segments; buildLayoutObject passes that null on,
   * since only an exception triggers the fallback.
   */
  private SpenObjectBase getLinearizedObject()
  {
    PointFVector recognizedPoints = this.mShapeInfo.getRecognizedPoints();
    // The literals here are the same values as LINEARIZE_ANGLE_CONSTANT (in degrees, converted to
    // radians), MIN_RECOGNITION_DISTANCE and SMALL_LINE_COEF.
    LinesFVector lineSegments = PolylineSmoother.linearize(recognizedPoints, (float)Math.toRadians(30.0D), 10.0F, 0.25F);
    int segmentsCount = (int)lineSegments.size();
    if (segmentsCount == 0) {
      return null;
    }
    SpenObjectContainer container = new SpenObjectContainer();
    SpenObjectStroke stroke = new SpenObjectStroke();
    // Each segment writes exactly 16 entries (start, 14 interior, end), so 3 segments need 48
    // slots and the arrays are filled to the end.
    PointF[] pointsToAdd = new PointF[segmentsCount * 2 + 14 * segmentsCount];
    float[] pressures = new float[segmentsCount * 2 + 14 * segmentsCount];
    int[] timestamps = new int[segmentsCount * 2 + 14 * segmentsCount];
    Arrays.fill(pressures, 1.0F);
    int pointIndex = 0;
    for (int i = 0; i < segmentsCount; i++)
    {
      LineF lineSegment = lineSegments.get(i);
      if (i + 1 < segmentsCount)
      {
        LineF nextLineSegment = lineSegments.get(i + 1);
        // Join disconnected neighbouring segments at the midpoint of the gap
        if ((lineSegment.getEndPoint().getX() != nextLineSegment.getStartPoint().getX()) || (lineSegment.getEndPoint().getY() != nextLineSegment.getStartPoint().getY()))
        {
          // Only the stored vector entries change; the local lineSegment keeps its old end point,
          // and the next iteration reads the rewritten following segment, which starts at this
          // midpoint.
          float x = (nextLineSegment.getStartPoint().getX() + lineSegment.getEndPoint().getX()) / 2.0F;
          float y = (nextLineSegment.getStartPoint().getY() + lineSegment.getEndPoint().getY()) / 2.0F;
          com.samsung.android.sdk.handwriting.shape.impl.tools.PointF anglePoint = new com.samsung.android.sdk.handwriting.shape.impl.tools.PointF(x, y);
          lineSegments.set(i, new LineF(lineSegment.getStartPoint(), anglePoint));
          lineSegments.set(i + 1, new LineF(anglePoint, nextLineSegment.getEndPoint()));
        }
      }
      float startX = lineSegment.getStartPoint().getX();
      float startY = lineSegment.getStartPoint().getY();
      pointsToAdd[pointIndex] = new PointF(startX, startY);
      timestamps[pointIndex] = ((int)SystemClock.uptimeMillis());
      pointIndex++;
      // Dividing by 15 and taking j = 1 to 14 places the interior points strictly between the
      // ends; a segment from (0,0) to (30,0) gets x = 2, 4, ..., 28.
      float stepX = (lineSegment.getEndPoint().getX() - lineSegment.getStartPoint().getX()) / 15.0F;
      float stepY = (lineSegment.getEndPoint().getY() - lineSegment.getStartPoint().getY()) / 15.0F;
      for (int j = 1; j <= 14; j++)
      {
        float middleX = lineSegment.getStartPoint().getX() + stepX * j;
        float middleY = lineSegment.getStartPoint().getY() + stepY * j;
        pointsToAdd[pointIndex] = new PointF(middleX, middleY);
        timestamps[pointIndex] = ((int)SystemClock.uptimeMillis());
        pointIndex++;
      }
      float endX = lineSegment.getEndPoint().getX();
      float endY = lineSegment.getEndPoint().getY();
      pointsToAdd[pointIndex] = new PointF(endX, endY);
      timestamps[pointIndex] = ((int)SystemClock.uptimeMillis());
      pointIndex++;
    }
    stroke.setPoints(pointsToAdd, pressures, timestamps);
    setStrokeStyle(stroke);
    stroke.setToolType(0);
    // Curve smoothing stays off so the dense straight samples render as sharp-cornered lines.
    stroke.setCurveEnabled(false);
    container.appendObject(stroke);
    return container;
  }
  
  /**
   * Returns null when smoothing gives no segments; otherwise builds one curved stroke from every
   * segment's generated points in order.
   */
  private SpenObjectBase getSmothedObject()
  {
    PointFVector recognizedPoints = this.mShapeInfo.getRecognizedPoints();
    new PolylineSmoother();
    ShapeInfoVector smoothedSegments = PolylineSmoother.smoothPolyline(recognizedPoints);
    int segmentsCount = (int)smoothedSegments.size();
    if (segmentsCount == 0) {
      return null;
    }
    SpenObjectContainer container = new SpenObjectContainer();
    SpenObjectStroke stroke = new SpenObjectStroke();
    List<VectorPointFVectors> segments = new ArrayList<VectorPointFVectors>(segmentsCount);
    for (int i = 0; i < segmentsCount; i++)
    {
      ShapeInfo shapeSegment = smoothedSegments.get(i);
      // Each smoothed segment is sampled with 25 as the generation parameter; the result is a
      // vector of point vectors that is flattened below.
      segments.add(shapeSegment.generatePoints(25));
    }
    // A first pass counts all points so the arrays can be sized exactly before the second pass
    // fills them in the same order.
    int pointsCount = 0;
    for (VectorPointFVectors pointVector : segments)
    {
      int pointVectorSize = (int)pointVector.size();
      for (int j = 0; j < pointVectorSize; j++)
      {
        PointFVector points = pointVector.get(j);
        int size = (int)points.size();
        pointsCount += size;
      }
    }
    PointF[] pointsToAdd = new PointF[pointsCount];
    float[] pressures = new float[pointsCount];
    int[] timestamps = new int[pointsCount];
    Arrays.fill(pressures, 1.0F);
    int pointIndex = 0;
    for (VectorPointFVectors pointVector : segments)
    {
      int pointVectorSize = (int)pointVector.size();
      for (int j = 0; j < pointVectorSize; j++)
      {
        PointFVector points = pointVector.get(j);
        int size = (int)points.size();
        for (int l = 0; l < size; l++)
        {
          com.samsung.android.sdk.handwriting.shape.impl.tools.PointF point = points.get(l);
          float x = point.getX();
          float y = point.getY();
          pointsToAdd[pointIndex] = new PointF(x, y);
          timestamps[pointIndex] = ((int)SystemClock.uptimeMillis());
          pointIndex++;
        }
      }
    }
    stroke.setPoints(pointsToAdd, pressures, timestamps);
    setStrokeStyle(stroke);
    stroke.setToolType(0);
    stroke.setCurveEnabled(true);
    container.appendObject(stroke);
    return container;
  }
  
  /**
   * Any exception from the linearised path, including from the native shape tools, is answered
   * with the smoothed path; an exception there propagates to the caller.
   */
  public SpenObjectBase buildLayoutObject()
  {
    SpenObjectBase container;
    try
    {
      container = getLinearizedObject();
    }
    catch (Exception e)
    {
      container = getSmothedObject();
    }
    return container;
  }
}
