/*
 * Subclasses keep the pen settings and shape info passed to the constructor and produce the layout
 * object from them. createLineStroke and setStrokeStyle give them ready-styled straight strokes.
 * Every stroke made this way takes the same pen name, size and colour, so a recognized shape
 * matches the pen of the input stroke.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.os.SystemClock;

import com.samsung.android.sdk.handwriting.shape.impl.tools.PointF;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;

/**
 * Base of the builders that turn a recognized shape into strokes drawn with the input stroke's
 * pen settings.
 */
abstract class NRRShapeStrokesBuilderBase {
    protected final NRRPenSettings mPenSettings;
    protected final ShapeInfo mShapeInfo;

    protected NRRShapeStrokesBuilderBase(NRRPenSettings penSettings, ShapeInfo shapeInfo) {
        mPenSettings = penSettings;
        mShapeInfo = shapeInfo;
    }

    public abstract SpenObjectBase buildLayoutObject();

    /**
     * Builders that draw the recognized points themselves have no point count or curve to apply,
     * so they build as buildLayoutObject() does.
     */
    public SpenObjectBase buildLayoutObject(int strokePointCount, boolean curveEnabled) {
        return buildLayoutObject();
    }

    protected void setStrokeStyle(SpenObjectStroke stroke) {
        stroke.setPenName(mPenSettings.getPenName());
        stroke.setPenSize(mPenSettings.getPenSize());
        stroke.setColor(mPenSettings.getColor());
    }

    /**
     * A straight stroke from start to end at full pressure.
     */
    protected SpenObjectStroke createLineStroke(PointF start, PointF end) {
        // Converts from the recognizer's PointF type to Android's, which is the type the
        // SpenObjectStroke constructor takes.
        android.graphics.PointF[] points = {
                new android.graphics.PointF(start.getX(), start.getY()),
                new android.graphics.PointF(end.getX(), end.getY())};
        // Both points share one timestamp; uptimeMillis is a long, and the int cast keeps only its
        // low 32 bits.
        int time = (int) SystemClock.uptimeMillis();
        SpenObjectStroke stroke = new SpenObjectStroke(null, points, new float[] {1.0f, 1.0f}, new int[] {time, time});
        setStrokeStyle(stroke);
        stroke.setToolType(0);
        // Curve smoothing is off, so the stroke stays a straight segment between its two points.
        stroke.setCurveEnabled(false);
        return stroke;
    }
}
