/*
 * Builds a hexagram as two closed triangles from the shape's six recognized points. Points 0, 1
 * and 2 form one triangle and points 3, 4 and 5 the other. Each side is a separate line stroke
 * from the base class's createLineStroke, and all six go into one container. Any other shape type
 * or point count throws IllegalArgumentException.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import com.samsung.android.sdk.handwriting.shape.impl.tools.PointFVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfo;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeType;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;

/**
 * A class that generates strokes from raw shape data
 */
class NRRHexagramShapeStrokesBuilder extends NRRShapeStrokesBuilderBase {

    /**
     * Constructs a {@link NRRHexagramShapeStrokesBuilder} instance.
     */
    public NRRHexagramShapeStrokesBuilder(
            NRRPenSettings penSettings,
            ShapeInfo shapeInfo) {
        super(
                penSettings,
                shapeInfo
        );
    }

    public SpenObjectBase buildLayoutObject() {
        PointFVector recognizedPoints = mShapeInfo.getRecognizedPoints();
        // This is checked before any stroke is built, so indexes 0 to 5 below are always in range.
        if (mShapeInfo.getShapeType() != ShapeType.ShapeType_Hexagram
                || recognizedPoints.size() != 6) {
            throw new IllegalArgumentException();
        }

        SpenObjectContainer container = new SpenObjectContainer();

        // First triangle: 0 to 1, then 1 to 2, then back from 2 to 0 to close it.
        container.appendObject(createLineStroke(
                recognizedPoints.get(0),
                recognizedPoints.get(1))
        );

        container.appendObject(createLineStroke(
                recognizedPoints.get(1),
                recognizedPoints.get(2))
        );

        container.appendObject(createLineStroke(
                recognizedPoints.get(2),
                recognizedPoints.get(0))
        );

        // The second triangle closes the same way: 3 to 4, 4 to 5, then 5 to 3.
        container.appendObject(createLineStroke(
                recognizedPoints.get(3),
                recognizedPoints.get(4))
        );

        container.appendObject(createLineStroke(
                recognizedPoints.get(4),
                recognizedPoints.get(5))
        );

        container.appendObject(createLineStroke(
                recognizedPoints.get(5),
                recognizedPoints.get(3))
        );

        return container;
    }
}
