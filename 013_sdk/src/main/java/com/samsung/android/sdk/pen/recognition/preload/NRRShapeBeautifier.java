/*
 * Adjusts a recognized shape; only moon shapes are changed, and all others are returned as given.
 * A four-point moon gets point 1 moved to the midpoint between point 3 and the middle of points 0
 * and 2. A six-point moon gets one arc point pulled halfway toward the middle of the two eye
 * points. One entry is then replaced by the center of the circle through both eye points and an
 * arc point. Each result is a new ShapeInfo with the same relevance, built from the edited point
 * vector.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import com.samsung.android.sdk.handwriting.shape.impl.tools.PointF;
import com.samsung.android.sdk.handwriting.shape.impl.tools.PointFVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfo;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeType;

/**
 * A class that applies minor adjustments to recognized shape
 */
class NRRShapeBeautifier {

    /**
     * Modify incoming shape in accordance with its shape type.
     *
     * @param shape Incoming ShapeInfo which should be modified by class method rules.
     * @return ShapeInfo which is a result of ShapeInfo parameter modification.
     */
    public static ShapeInfo beautifyShape(ShapeInfo shape) {
        switch (shape.getShapeType()) {
            case ShapeType_Moon:
                return beautifyMoon(shape);

            default:
                return shape;
        }
    }

    /**
     * Dispatches on the point count. A moon with any count other than 4 or 6 throws
     * IllegalArgumentException.
     */
    private static ShapeInfo beautifyMoon(ShapeInfo shape) {
        if (shape.getShapeType() != ShapeType.ShapeType_Moon) {
            throw new IllegalArgumentException();
        }

        PointFVector points = shape.getRecognizedPoints();

        if (points.size() == 4) {
            return beautifyMoonFourPoint(shape);
        } else if (points.size() == 6) {
            return beautifyMoonSixPoint(shape);
        }

        throw new IllegalArgumentException();
    }

    private static ShapeInfo beautifyMoonFourPoint(ShapeInfo shape) {
        PointFVector points = shape.getRecognizedPoints();
        float relevance = shape.getRelevance();

        PointF arcEdgePoint = points.get(0);
        PointF arcFlexPoint = points.get(3);
        PointF concaveArcPoint = points.get(2);

        // Example: edge (0,0) and concave (4,0) give the pivot (2,0). With flex (2,4), the new
        // point is (2,2), and it is written at index 1.
        float straightX = arcEdgePoint.getX() + concaveArcPoint.getX();
        straightX /= 2.0f;
        float straightY = concaveArcPoint.getY() + arcEdgePoint.getY();
        straightY /= 2.0f;
        PointF straightPivot = new PointF(straightX, straightY);

        float newX = straightPivot.getX() + arcFlexPoint.getX();
        newX /= 2.0f;
        float newY = straightPivot.getY() + arcFlexPoint.getY();
        newY /= 2.0f;
        PointF convexPoint = new PointF(newX, newY);

        int convexPointIndex = 1;
        points.set(convexPointIndex, convexPoint);

        return new ShapeInfo(
                ShapeType.ShapeType_Moon,
                points,
                relevance
        );
    }

    private static ShapeInfo beautifyMoonSixPoint(ShapeInfo shape) {
        PointFVector points = shape.getRecognizedPoints();
        // Repeats the type and count checks, so this method enforces its own precondition.
        if (shape.getShapeType() != ShapeType.ShapeType_Moon
                || points.size() != 6) {
            throw new IllegalArgumentException();
        }
        float relevance = shape.getRelevance();

        PointF eye1Point = points.get(0);
        PointF eye1ArcPoint = points.get(1);
        PointF eye2Point = points.get(2);
        PointF eye2ArcPoint = points.get(3);

        float lineCenterX = eye1Point.getX() + eye2Point.getX();
        lineCenterX /= 2.0f;
        float lineCenterY = eye1Point.getY() + eye2Point.getY();
        lineCenterY /= 2.0f;
        PointF lineCenter = new PointF(lineCenterX, lineCenterY);
        // Squared distances are enough because only their order is compared, so no square root is
        // taken.
        float lineCenterToArc1DistX = eye1ArcPoint.getX() - lineCenter.getX();
        float lineCenterToArc1DistY = eye1ArcPoint.getY() - lineCenter.getY();
        float lineCenterToArc1Dist =
                lineCenterToArc1DistX * lineCenterToArc1DistX
                        + lineCenterToArc1DistY * lineCenterToArc1DistY;
        float lineCenterToArc2DistX = eye2ArcPoint.getX() - lineCenter.getX();
        float lineCenterToArc2DistY = eye2ArcPoint.getY() - lineCenter.getY();
        float lineCenterToArc2Dist =
                lineCenterToArc2DistX * lineCenterToArc2DistX
                        + lineCenterToArc2DistY * lineCenterToArc2DistY;

        // The arc point closer to the line center belongs to the inner arc
        PointF convexPoint;
        PointF convexPointCircleCenter;
        int convexPointIndex;
        int convexPointCircleCenterIndex;

        // If arc point 1 is nearer, the midpoint toward point 3 goes to index 1, and index 4 gets
        // the circle through the eyes and point 1. Otherwise the midpoint toward point 1 goes to
        // index 3, and index 5 gets the circle through the eyes and point 3. Equal distances take
        // the second branch.
        if (lineCenterToArc1Dist < lineCenterToArc2Dist) {
            convexPoint = eye2ArcPoint;
            convexPointCircleCenter = eye1ArcPoint;
            convexPointIndex = 1;
            convexPointCircleCenterIndex = 4;
        } else {
            convexPoint = eye1ArcPoint;
            convexPointCircleCenter = eye2ArcPoint;
            convexPointIndex = 3;
            convexPointCircleCenterIndex = 5;
        }

        float newX = lineCenter.getX() + convexPoint.getX();
        newX /= 2.0f;
        float newY = lineCenter.getY() + convexPoint.getY();
        newY /= 2.0f;
        PointF convexPointNew = new PointF(newX, newY);

        // Both edits are made on the vector read from the shape, before it is wrapped in the new
        // ShapeInfo.
        points.set(convexPointIndex, convexPointNew);
        points.set(
                convexPointCircleCenterIndex,
                getCircleCenter(eye1Point, eye2Point, convexPointCircleCenter)
        );

        return new ShapeInfo(
                ShapeType.ShapeType_Moon,
                points,
                relevance
        );
    }

    /**
     * Finds the circumcenter of three points using the determinant form. Example: (0,0), (2,0) and
     * (0,2) give a=-2, c=0, d=0 and f=2, so div=-4, x=-8/(2*-4)=1 and y=-8/(2*-4)=1, for a center
     * of (1,1). Collinear points make div zero, and the float division then yields an infinite or
     * NaN coordinate instead of throwing.
     */
    private static PointF getCircleCenter(PointF p1, PointF p2, PointF p3) {
        float a = p1.getX() - p2.getX();
        float b = p2.getX() - p3.getX();
        float c = p3.getX() - p1.getX();
        float d = p1.getY() - p2.getY();
        float e = p2.getY() - p3.getY();
        float f = p3.getY() - p1.getY();
        float g = p1.getX() * p1.getX() + p1.getY() * p1.getY();
        float h = p2.getX() * p2.getX() + p2.getY() * p2.getY();
        float k = p3.getX() * p3.getX() + p3.getY() * p3.getY();

        float x = d * k + e * g + f * h;
        float y = (a * k + b * g + c * h);

        float div = (a * f - d * c);

        x = -x / (2 * div);
        y = y / (2 * div);
        return new PointF(x, y);
    }
}
