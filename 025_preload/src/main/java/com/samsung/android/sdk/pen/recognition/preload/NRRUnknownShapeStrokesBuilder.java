/*
 * Redraws an unrecognized shape as one smoothed curve stroke. PolylineSmoother splits the
 * recognized points into segments, and each segment generates lists of points. All those points
 * are appended in order to a single stroke, which is styled, switched to curve mode and returned
 * inside a container.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.recognitionengine.PointFVector;
import com.samsung.recognitionengine.PolylineSmoother;
import com.samsung.recognitionengine.ShapeInfo;
import com.samsung.recognitionengine.ShapeInfoVector;
import com.samsung.recognitionengine.VectorPointFVectors;

class NRRUnknownShapeStrokesBuilder extends NRRShapeStrokesBuilderBase {

    public NRRUnknownShapeStrokesBuilder(NRRPenSettings penSettings, ShapeInfo shapeInfo) {
        super(penSettings, shapeInfo);
    }

    public SpenObjectBase buildLayoutObject() {
        final PointFVector recognizedPoints = mShapeInfo.getRecognizedPoints();

        final PolylineSmoother smoother = new PolylineSmoother();

        final ShapeInfoVector smoothedSegments = smoother.smoothPolyline(recognizedPoints);

        final int segmentsCount = (int)smoothedSegments.size();
        // Returns null when smoothing yields no segments, so the caller gets no container at all.
        if (segmentsCount == 0) {
            return null;
        }

        final SpenObjectContainer container = new SpenObjectContainer();
        final com.samsung.android.sdk.pen.document.SpenObjectStroke smoothedStroke = new SpenObjectStroke();

        // The same value is passed to every segment's generatePoints call.
        final long approximationFactor = 50L;

        for (int i = 0; i < segmentsCount; i++) {
            final ShapeInfo shapeSegment = smoothedSegments.get(i);
            final VectorPointFVectors pointVector = shapeSegment.generatePoints(approximationFactor);
            final int pointVectorSize = (int)pointVector.size();

            // Points from every segment and every one of its lists go into the same stroke, so
            // segment boundaries do not appear as separate strokes, unlike the one-stroke-per-edge
            // output for simple shapes.
            for (int j = 0; j < pointVectorSize; j++) {
                final PointFVector points = pointVector.get(j);
                final int pointsCount = (int)points.size();

                for (int l = 0; l < pointsCount; l++) {
                    addPointToStroke(smoothedStroke, points.get(l));
                }
            }
        }
        // The style and curve mode are applied once, after all the points are in place, to the
        // single stroke.
        setStrokeStyle(smoothedStroke);
        // enable curve mode:
        smoothedStroke.setCurveEnabled(true);

        container.appendObject(smoothedStroke);
        return container;
    }
}
