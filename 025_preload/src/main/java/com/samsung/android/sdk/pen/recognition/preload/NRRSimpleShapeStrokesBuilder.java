/*
 * Turns a recognized shape's corner points into a container of straight line strokes, one per
 * consecutive pair, plus a closing edge for closed shapes.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.recognitionengine.PointFVector;
import com.samsung.recognitionengine.ShapeInfo;

/**
 * Creates SpenObjectContainer object and fill it with line strokes
 */
class NRRSimpleShapeStrokesBuilder extends NRRShapeStrokesBuilderBase {

    public NRRSimpleShapeStrokesBuilder(NRRPenSettings penSettings, ShapeInfo shapeInfo) {
        super(penSettings, shapeInfo);
    }

    public SpenObjectBase buildLayoutObject() {
        final PointFVector points = mShapeInfo.getRecognizedPoints();
        final int pointCount = (int)points.size();

        // No points yields null rather than an empty container.
        if (pointCount == 0) {
            return null;
        }

        final SpenObjectContainer container = new SpenObjectContainer();

        // Make line strokes
        for (int i = 0; i < pointCount - 1; i++) {
            container.appendObject(createLineStroke(points.get(i), points.get(i + 1)));
        }

        // Example: a closed triangle A, B, C gets A-B and B-C from the loop and C-A here, three
        // strokes in all; a single closed point gets one stroke from the point to itself.
        if (mShapeInfo.isClosedShape()) {
            container.appendObject(createLineStroke(points.get(pointCount - 1), points.get(0)));
        }

        return container;
    }
}
