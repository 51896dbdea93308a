/*
 * Turns a recognized shape into a container of pen strokes. The shape generates lists of points,
 * and each non-empty list becomes one stroke at full pressure, with the base class's style, tool
 * type 0 and the chosen curve flag. The no-argument and one-argument overloads fill in 100 points
 * and curves on. Null is returned instead of an empty container.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.graphics.PointF;
import android.os.SystemClock;

import com.samsung.android.sdk.handwriting.shape.impl.tools.PointFVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfo;
import com.samsung.android.sdk.handwriting.shape.impl.tools.VectorPointFVectors;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;

import java.util.Arrays;

/**
 * A class that generates strokes from raw shape data
 */
class NRRDefaultShapeStrokesBuilder extends NRRShapeStrokesBuilderBase {

    /**
     * Constructs a {@link NRRDefaultShapeStrokesBuilder} instance.
     */
    public NRRDefaultShapeStrokesBuilder(
            NRRPenSettings penSettings,
            ShapeInfo shapeInfo) {
        super(
                penSettings,
                shapeInfo
        );
    }

    public SpenObjectBase buildLayoutObject() {
        return buildLayoutObject(100, true);
    }

    public SpenObjectBase buildLayoutObject(int strokePointCount) {
        return buildLayoutObject(strokePointCount, true);
    }

    @Override
    public SpenObjectBase buildLayoutObject(int strokePointCount, boolean curveEnabled) {
        // Each list in the result becomes a separate stroke. The count argument is passed straight
        // to the shape's generator.
        VectorPointFVectors newShapePoints = mShapeInfo.generatePoints(strokePointCount);
        int strokeCount = (int) newShapePoints.size();
        if (strokeCount == 0) {
            return null;
        }

        SpenObjectContainer container = new SpenObjectContainer();

        for (int i = 0; i < strokeCount; i++) {

            PointFVector strokePoints = newShapePoints.get(i);
            int strokePointsNum = (int) strokePoints.size();
            // Empty lists are skipped, so no zero-point stroke is ever built, and the loop moves
            // on to the next list.
            if (strokePointsNum == 0) {
                continue;
            }

            PointF[] pointArray = new PointF[strokePointsNum];
            float[] pressureArray = new float[strokePointsNum];
            int[] tsArray = new int[strokePointsNum];
            // Generated points carry no real pressure, so every point gets 1.0.
            Arrays.fill(pressureArray, 1.0f);

            int index = 0;
            for (int j = 0; j < strokePointsNum; j++) {
                com.samsung.android.sdk.handwriting.shape.impl.tools.PointF strokePoint = strokePoints.get(j);
                float x = strokePoint.getX();
                float y = strokePoint.getY();
                pointArray[index] = new PointF(x, y);
                // Each timestamp is the uptime at build time cast to int, so the points of one
                // stroke get equal or nearly equal times.
                tsArray[index] = (int) SystemClock.uptimeMillis();
                index++;
            }
            SpenObjectStroke stroke = new SpenObjectStroke(
                    null,
                    pointArray,
                    pressureArray,
                    tsArray
            );

            setStrokeStyle(stroke);
            stroke.setToolType(0);
            stroke.setCurveEnabled(curveEnabled);
            container.appendObject(stroke);
        }

        // An empty container reaches this line when every list was empty. Callers then get null,
        // the same as when no lists were generated at all.
        if (container.getObjectList().isEmpty()) {
            return null;
        }
        return container;
    }
}
