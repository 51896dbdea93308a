/*
 * Draws a recognized shape as straight line strokes between its recognized points, grouped in a
 * single container object that the shape plugin returns as one result.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import com.samsung.android.sdk.handwriting.shape.impl.tools.PointFVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;

class NRRSimpleShapeStrokesBuilder extends NRRShapeStrokesBuilderBase {

    public NRRSimpleShapeStrokesBuilder(NRRPenSettings penSettings, ShapeInfo shapeInfo) {
        super(penSettings, shapeInfo);
    }

    /**
     * For n points it adds n - 1 segments joining consecutive points, plus one from the last back
     * to the first for a closed shape; a closed triangle of 3 points gives 3 strokes. With no
     * points it returns null; a single closed point gives one segment from the point to itself.
     */
    public SpenObjectBase buildLayoutObject() {
        PointFVector points = mShapeInfo.getRecognizedPoints();
        int pointsSize = (int) points.size();
        if (pointsSize == 0) return null;

        SpenObjectContainer container = new SpenObjectContainer();
        for (int i = 0; i < pointsSize - 1; i++) {
            container.appendObject(createLineStroke(points.get(i), points.get(i + 1)));
        }

        if (mShapeInfo.isClosedShape()) {
            container.appendObject(createLineStroke(points.get(pointsSize - 1), points.get(0)));
        }
        return container;
    }
}
