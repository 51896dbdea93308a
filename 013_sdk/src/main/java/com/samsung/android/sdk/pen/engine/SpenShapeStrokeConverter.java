/*
 * Turns a line object (type 8) or shape object (type 7) into pen strokes by sampling its path into
 * point lists. Convert fetches the SpenPath. In the segment mode that the constructor selects,
 * renderPath walks each segment in order, sampling lines every mLineStep units and Bézier curves
 * every mCurveStep units of estimated length, and it splits point lists at move-to and close
 * segments. Each list becomes one SpenObjectStroke carrying the static default pen, size, pressure
 * and timestamp. The distance mode instead measures an android.graphics.Path contour by contour.
 * Step sizes and stroke defaults are static, so every converter instance shares them.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.util.Log;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPath;

import java.util.ArrayList;

class SpenShapeStrokeConverter {
    private static final String TAG = "SpenShapeStrokeConverter";
    private static final float DEFALUT_LINE_STEP = 10.0F;
    private static final float DEFALUT_CURVE_STEP = 10.0F;
    /**
     * Number of chords used by the Bézier length estimates; those loops write the same 10 as a
     * literal.
     */
    private static final int mIterForLength = 10;
    /**
     * Static, so a setter call on any instance changes sampling for all instances; the starting
     * values match the DEFALUT_ constants.
     */
    private static float mLineStep = 10.0F;
    private static float mCurveStep = 10.0F;
    private SpenShapeStrokeConverter.SamplingMode mMode;
    private static String mDefaultPen;
    private static float mDefaultPenSize;
    private static float mPressure;
    private static int mTimeStamp;

    /**
     * Estimates curve length by summing the 10 chords between points at t = 0, 0.1, ..., 1. A
     * chord is never longer than the arc it spans, so the result does not exceed the true length.
     * Coincident endpoints and control point give 0, which the render method treats as nothing to
     * draw.
     */
    private static float getQuadBezierLength(PointF p0, PointF c0, PointF p1) {
        PointF curPt = new PointF();
        PointF prevPt = new PointF();
        float length = 0.0F;

        for(int i = 0; i <= 10; ++i) {
            float t = (float)i / (float)10;
            curPt.x = quadBezierPoint(p0.x, c0.x, p1.x, t);
            curPt.y = quadBezierPoint(p0.y, c0.y, p1.y, t);
            if(i > 0) {
                float diffX = curPt.x - prevPt.x;
                float diffY = curPt.y - prevPt.y;
                length = (float)((double)length + Math.sqrt((double)(diffX * diffX + diffY * diffY)));
            }

            prevPt.set(curPt);
        }

        return length;
    }

    /**
     * Same 10-chord estimate as the quadratic case; the sum accumulates in float and is widened to
     * double only on return.
     */
    private static double getCubicBezierLength(PointF p0, PointF c0, PointF c1, PointF p1) {
        PointF curPt = new PointF();
        PointF prevPt = new PointF();
        float length = 0.0F;

        for(int i = 0; i <= 10; ++i) {
            float t = (float)i / (float)10;
            curPt.x = cubicBezierPoint(p0.x, c0.x, c1.x, p1.x, t);
            curPt.y = cubicBezierPoint(p0.y, c0.y, c1.y, p1.y, t);
            if(i > 0) {
                float diffX = curPt.x - prevPt.x;
                float diffY = curPt.y - prevPt.y;
                length = (float)((double)length + Math.sqrt((double)(diffX * diffX + diffY * diffY)));
            }

            prevPt.set(curPt);
        }

        return (double)length;
    }

    /**
     * Quadratic Bernstein form for one coordinate: t = 0 yields p0 and t = 1 yields p1; for p0 =
     * 0, c0 = 10, p1 = 0 at t = 0.5 the result is 2 * 0.5 * 0.5 * 10 = 5.
     */
    private static float quadBezierPoint(float p0, float c0, float p1, float t) {
        return (1.0F - t) * (1.0F - t) * p0 + 2.0F * (1.0F - t) * t * c0 + t * t * p1;
    }

    /**
     * Cubic Bernstein form for one coordinate; at t = 0.5 the four inputs are weighted 1/8, 3/8,
     * 3/8 and 1/8.
     */
    private static float cubicBezierPoint(float p0, float c0, float c1, float p1, float t) {
        return (1.0F - t) * (1.0F - t) * (1.0F - t) * p0 + 3.0F * (1.0F - t) * (1.0F - t) * t * c0 + 3.0F * (1.0F - t) * t * t * c1 + t * t * t * p1;
    }

    /**
     * Appends samples + 1 evenly spaced points from p0 to p1, both ends included, where samples =
     * ceil(length / step). For length 25 and step 10, samples is 3 and points land at t = 0, 1/3,
     * 2/3 and 1. A zero-length segment adds nothing, which also keeps the division by samples away
     * from 0/0.
     */
    private static void renderLineSegment(ArrayList<PointF> points, PointF p0, PointF p1, float step) {
        float length = getLineLength(p0, p1);
        if(length != 0.0F) {
            int samples = (int)Math.ceil((double)(length / step));

            for(int i = 0; i <= samples; ++i) {
                float t = (float)i / (float)samples;
                float x = p0.x + t * (p1.x - p0.x);
                float y = p0.y + t * (p1.y - p0.y);
                points.add(new PointF(x, y));
            }

        }
    }

    /**
     * Samples at equal steps of t rather than equal arc length, so points crowd where the curve
     * moves slowly. The count is ceil(estimated length / step): length 34 with step 10 gives 4
     * steps and 5 points, t = 0 and t = 1 included.
     */
    private static void renderQuadBezierSegment(ArrayList<PointF> points, PointF p0, PointF c0, PointF p1, float step) {
        double length = getQuadBezierLength(p0, c0, p1);
        if(length == 0.0D) {
            return;
        }
        int samples = (int)Math.ceil(length / (double)step);
        int i = 0;

        for(int sample = samples; i <= sample; ++i) {
            float t = (float)i / (float)sample;
            float x = quadBezierPoint(p0.x, c0.x, p1.x, t);
            float y = quadBezierPoint(p0.y, c0.y, p1.y, t);
            points.add(new PointF(x, y));
        }

    }

    /**
     * Same sampling as the quadratic case, using the four-point cubic form and its 10-chord length
     * estimate.
     */
    private static void renderCubicBezierSegment(ArrayList<PointF> points, PointF p0, PointF c0, PointF c1, PointF p1, float step) {
        double length = getCubicBezierLength(p0, c0, c1, p1);
        if(length == 0.0D) {
            return;
        }
        int samples = (int)Math.ceil(length / (double)step);
        int i = 0;

        for(int sample = samples; i <= sample; ++i) {
            float t = (float)i / (float)sample;
            float x = cubicBezierPoint(p0.x, c0.x, c1.x, p1.x, t);
            float y = cubicBezierPoint(p0.y, c0.y, c1.y, p1.y, t);
            points.add(new PointF(x, y));
        }

    }

    private static float getLineLength(PointF p0, PointF p1) {
        return (float)Math.sqrt((double)((p1.x - p0.x) * (p1.x - p0.x) + (p1.y - p0.y) * (p1.y - p0.y)));
    }

    /**
     * Segment sampling is the mode Convert uses for instances built here.
     */
    public SpenShapeStrokeConverter() {
        this.mMode = SpenShapeStrokeConverter.SamplingMode.SampleBySegmets;
    }

    /**
     * Returns null when the object is neither type 7 nor type 8. Otherwise it returns one new
     * stroke per subpath that produced more than one point.
     */
    public ArrayList<SpenObjectStroke> Convert(SpenObjectBase object) {
        SpenPath path = this.getPath(object);
        if(path == null) {
            return null;
        } else {
            ArrayList<SpenObjectStroke> strokeList = null;
            switch(this.mMode) {
            case SampleByDistance:
                // PathMeasure works only on android.graphics.Path, so the distance mode converts
                // the SpenPath first.
                android.graphics.Path AndroidPath = path.copyToAndroidPath();
                strokeList = this.convertPath2StrokeByDistance(AndroidPath);
                break;
            case SampleBySegmets:
                strokeList = this.convertPath2StrokeBySegment(path);
                break;
            default:
                break;
            }

            return strokeList;
        }
    }

    /**
     * Values below 1 fall back to 10 so that ceil(length / step) stays bounded; the stored value
     * is static and applies to later conversions by any instance.
     */
    public void setLineStrokeStep(float step) {
        mLineStep = step;
        if(mLineStep < 1.0F) {
            mLineStep = 10.0F;
        }

    }

    /**
     * Same fallback rule as the line step, applied to the step used for quadratic and cubic
     * curves.
     */
    public void setCurveStrokeStep(float step) {
        mCurveStep = step;
        if(mCurveStep < 1.0F) {
            mCurveStep = 10.0F;
        }

    }

    /**
     * Type 8 reuses the path the line object returns, while type 7 has the shape fill a fresh
     * SpenPath. Any other type yields null.
     */
    private SpenPath getPath(SpenObjectBase obj) {
        SpenPath path = null;
        if(obj.getType() == 8) {
            SpenObjectLine line = (SpenObjectLine)obj;
            path = line.getPath();
        } else if(obj.getType() == 7) {
            SpenObjectShape shape = (SpenObjectShape)obj;
            path = new SpenPath();
            shape.getPath(path);
        }

        return path;
    }

    private ArrayList<SpenObjectStroke> convertPath2StrokeByDistance(android.graphics.Path shapePath) {
        ArrayList<SpenObjectStroke> strokeList = new ArrayList<>();
        PathMeasure pm = new PathMeasure(shapePath, false);

        // The first pass handles the contour PathMeasure starts on. A continue still runs
        // nextContour in the update clause, so zero-length contours are skipped without stalling
        // the loop.
        for(boolean bCont = true; bCont; bCont = pm.nextContour()) {
            float curLen = pm.getLength();
            if(curLen <= 0.0F) {
                continue;
            }

            float step = 5.0F;
            // One point every 5 units plus an exact end point: length 12 gives arraySize 3, with
            // points at 0, 5 and 12. Length 3 gives arraySize 1, so the loop is skipped and only
            // the end point is stored.
            int arraySize = (int)Math.ceil((double)(curLen / step));
            float[] Xstrokes = new float[arraySize];
            float[] Ystrokes = new float[arraySize];
            float[] pos = new float[2];
            float[] tan = new float[2];
            float distance = 0.0F;

            for(int i = 0; i < arraySize - 1; ++i) {
                pm.getPosTan(distance, pos, tan);
                Xstrokes[i] = pos[0];
                Ystrokes[i] = pos[1];
                distance += step;
            }

            // The last slot always takes the point at the full length, so the stroke reaches the
            // contour's end even when the length is not a multiple of the step.
            pm.getPosTan(curLen, pos, tan);
            Xstrokes[arraySize - 1] = pos[0];
            Ystrokes[arraySize - 1] = pos[1];
            SpenObjectStroke stroke = this.makeObjectStroke(Xstrokes, Ystrokes, arraySize);
            strokeList.add(stroke);
        }

        return strokeList;
    }

    /**
     * Every point gets the same static pressure and timestamp; only the position varies.
     */
    private static SpenObjectStroke makeObjectStroke(ArrayList<PointF> points) {
        SpenObjectStroke stroke = new SpenObjectStroke(mDefaultPen);
        stroke.setPenSize(mDefaultPenSize);

        for(PointF p : points) {
            stroke.addPoint(p, mPressure, mTimeStamp);
        }

        return stroke;
    }

    private SpenObjectStroke makeObjectStroke(float[] Xstrokes, float[] Ystrokes, int size) {
        SpenObjectStroke stroke = new SpenObjectStroke(mDefaultPen);
        stroke.setPenSize(mDefaultPenSize);

        for(int i = 0; i < size; ++i) {
            PointF point = new PointF(Xstrokes[i], Ystrokes[i]);
            stroke.addPoint(point, mPressure, mTimeStamp);
        }

        return stroke;
    }

    private ArrayList<SpenObjectStroke> convertPath2StrokeBySegment(SpenPath shapePath) {
        ArrayList<ArrayList<PointF>> pointsList = new ArrayList<>();
        boolean ret = renderPath(shapePath, pointsList);
        if(!ret) {
            return null;
        } else {
            ArrayList<SpenObjectStroke> strokeList = new ArrayList<>();

            for(ArrayList<PointF> points : pointsList) {
                SpenObjectStroke stroke = makeObjectStroke(points);
                strokeList.add(stroke);
            }

            return strokeList;
        }
    }

    /**
     * Walks segments in order, keeping a current point list whose first entry is a (0, 0)
     * placeholder. p0 is always that list's last point, so each segment continues from where the
     * previous one ended. Only lists holding more than one point are emitted, and the method
     * returns true on every path.
     */
    private static boolean renderPath(SpenPath shapePath, ArrayList<ArrayList<PointF>> pointsList) {
        SpenPath.Segment[] segList = shapePath.getSegment();
        // Scratch points reused for every segment. The render methods copy coordinates into new
        // PointF objects, so this reuse never alters points already stored.
        PointF c0 = new PointF();
        PointF c1 = new PointF();
        PointF p1 = new PointF();
        ArrayList<PointF> curPoints = new ArrayList<>();
        curPoints.add(new PointF(0.0F, 0.0F));

        for(SpenPath.Segment seg : segList) {
            PointF p0 = curPoints.get(curPoints.size() - 1);
            switch(seg.type) {
            // Move-to: flushes the current list if it already holds drawn points. It then
            // overwrites the placeholder in place, because p0 is the list's own element, and that
            // point becomes the new start.
            case 1:
                if(curPoints != null && curPoints.size() > 1) {
                    pointsList.add(curPoints);
                    curPoints = new ArrayList<>();
                    curPoints.add(new PointF(0.0F, 0.0F));
                    p0 = curPoints.get(curPoints.size() - 1);
                }
                p0.set(seg.x, seg.y);
                break;
            case 2:
                p1.set(seg.x, seg.y);
                renderLineSegment(curPoints, p0, p1, mLineStep);
                break;
            case 3:
                c0.set(seg.x, seg.y);
                p1.set(seg.x2, seg.y2);
                renderQuadBezierSegment(curPoints, p0, c0, p1, mCurveStep);
                break;
            case 4:
                c0.set(seg.x, seg.y);
                c1.set(seg.x1, seg.y1);
                p1.set(seg.x2, seg.y2);
                renderCubicBezierSegment(curPoints, p0, c0, c1, p1, mCurveStep);
                break;
            // Arc and oval segments add no points and are only logged.
            case 5:
                Log.d("SpenShapeStrokeConverter", "TYPE_ARCTO should not be shown!!");
                break;
            // Close: draws a line from the last point back to the first point and emits the list.
            // A fresh placeholder always follows, so a segment after a close that has no move-to
            // starts from (0, 0).
            case 6:
                if(curPoints != null && curPoints.size() > 1) {
                    PointF start = curPoints.get(curPoints.size() - 1);
                    PointF end = curPoints.get(0);
                    renderLineSegment(curPoints, start, end, mLineStep);
                    pointsList.add(curPoints);
                }

                curPoints = new ArrayList<>();
                curPoints.add(new PointF(0.0F, 0.0F));
                break;
            case 7:
                Log.d("SpenShapeStrokeConverter", "TYPE_ADDOVAL should not be shown!!");
            }
        }

        // Emits a trailing subpath that was never closed.
        if(curPoints != null && curPoints.size() > 1) {
            pointsList.add(curPoints);
        }

        return true;
    }

    static {
        // Defaults stamped on every generated stroke: this pen class name, size 10, full pressure
        // and timestamp 0 for all points.
        mDefaultPen = "com.samsung.android.sdk.pen.pen.preload.FountainPen";
        mDefaultPenSize = 10.0F;
        mPressure = 1.0F;
        mTimeStamp = 0;
    }

    /**
     * The two ways Convert can sample a path: at fixed distances along each contour, or segment by
     * segment.
     */
    private static enum SamplingMode {
        SampleByDistance,
        SampleBySegmets;

        private SamplingMode() {
        }
    }
}
