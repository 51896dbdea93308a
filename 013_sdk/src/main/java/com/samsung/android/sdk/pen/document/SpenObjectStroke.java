/*
 * Keeps a stroke's pen settings and five parallel lists in which index i holds one touch point's
 * position, pressure, time stamp, tilt and orientation; addPoint and setPoints fill all five
 * together so their lengths stay equal. After changes to the points or pen size, updateRect
 * recomputes the object rect from the points, while setRect works the other way and moves the
 * points into a given rect. copy and the stream read rebuild the lists through setPoints and
 * addPoint. write stores the stroke's own fields before the base fields, and read takes them back
 * in that same order.
 */
package com.samsung.android.sdk.pen.document;

import android.graphics.PointF;
import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A handwritten stroke: the pen that drew it, its colour and size, and the touch points with their
 * pressure, time stamp, tilt and orientation. Its rect is the bounds of the points grown by half
 * the pen size.
 */
public class SpenObjectStroke extends SpenObjectBase {
    public static final int TOOL_TYPE_FINGER = 1;
    public static final int TOOL_TYPE_SPEN = 2;

    private String mPenName;
    /**
     * Colour as an Android ARGB int; the default is opaque black.
     */
    private int mColor = 0xff000000;
    private float mPenSize = 10;
    private int mToolType = TOOL_TYPE_SPEN;
    private boolean mCurveEnabled = true;
    private String mAdvancedSetting = "";
    /**
     * Holds private PointF copies, so changes to a caller's PointF do not move the stroke.
     */
    private final ArrayList<PointF> mPoints = new ArrayList<PointF>();
    private final ArrayList<Float> mPressures = new ArrayList<Float>();
    private final ArrayList<Integer> mTimeStamps = new ArrayList<Integer>();
    private final ArrayList<Float> mTilts = new ArrayList<Float>();
    private final ArrayList<Float> mOrientations = new ArrayList<Float>();

    public SpenObjectStroke() {
        this("");
    }

    public SpenObjectStroke(String penName) {
        // Type code 1 marks a stroke for writeObject and the factory.
        super(1);
        mPenName = penName;
    }

    public SpenObjectStroke(boolean isTemplateObject) {
        super(1, isTemplateObject);
        mPenName = "";
    }

    public SpenObjectStroke(String penName, PointF[] points, float[] pressures, int[] timestamps) {
        this(penName, points, pressures, timestamps, null, null);
    }

    public SpenObjectStroke(String penName, PointF[] points, float[] pressures, int[] timestamps,
            float[] tilts, float[] orientations) {
        super(1);
        mPenName = penName;
        setPoints(points, pressures, timestamps, tilts, orientations);
    }

    public String getPenName() {
        return mPenName;
    }

    public void setPenName(String penName) {
        mPenName = penName;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public float getPenSize() {
        return mPenSize;
    }

    public void setPenSize(float size) {
        mPenSize = size;
        updateRect();
    }

    public int getToolType() {
        return mToolType;
    }

    public void setToolType(int toolType) {
        mToolType = toolType;
    }

    public boolean isCurveEnabled() {
        return mCurveEnabled;
    }

    public void setCurveEnabled(boolean curve) {
        mCurveEnabled = curve;
    }

    public String getAdvancedPenSetting() {
        return mAdvancedSetting;
    }

    public void setAdvancedPenSetting(String advancedSetting) {
        mAdvancedSetting = advancedSetting;
    }

    public void addPoint(PointF point, float pressure, int timestamp) {
        addPoint(point, pressure, timestamp, 0, 0);
    }

    public void addPoint(PointF point, float pressure, int timestamp, float tilt, float orientation) {
        if (point == null) {
            throw new IllegalArgumentException("point is null.");
        }
        // Copies the point; the four other lists get one entry each so all five keep the same
        // length.
        mPoints.add(new PointF(point.x, point.y));
        mPressures.add(pressure);
        mTimeStamps.add(timestamp);
        mTilts.add(tilt);
        mOrientations.add(orientation);
        // The rect is recomputed over all points on each add, so it grows as the stroke is drawn.
        updateRect();
    }

    public void setPoints(PointF[] points, float[] pressures, int[] timestamps) {
        setPoints(points, pressures, timestamps, null, null);
    }

    public void setPoints(PointF[] points, float[] pressures, int[] timestamps, float[] tilts, float[] orientations) {
        // Longer pressure or time stamp arrays are allowed and their extra entries ignored; the
        // check runs before clearing, so rejected input leaves the old points in place.
        if (points == null || pressures == null || timestamps == null
                || pressures.length < points.length || timestamps.length < points.length) {
            throw new IllegalArgumentException("points, pressures and timestamps must have the same length.");
        }
        mPoints.clear();
        mPressures.clear();
        mTimeStamps.clear();
        mTilts.clear();
        mOrientations.clear();
        for (int i = 0; i < points.length; i++) {
            mPoints.add(new PointF(points[i].x, points[i].y));
            mPressures.add(pressures[i]);
            mTimeStamps.add(timestamps[i]);
            // Missing or short tilt and orientation arrays are padded with 0: for 3 points and
            // tilts of length 1 the stored tilts are t0, 0, 0.
            mTilts.add(tilts != null && i < tilts.length ? tilts[i] : 0f);
            mOrientations.add(orientations != null && i < orientations.length ? orientations[i] : 0f);
        }
        updateRect();
    }

    public PointF[] getPoints() {
        // Returns fresh PointF copies so callers cannot change the stored points.
        PointF[] points = new PointF[mPoints.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(mPoints.get(i).x, mPoints.get(i).y);
        }
        return points;
    }

    public float[] getXPoints() {
        float[] values = new float[mPoints.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = mPoints.get(i).x;
        }
        return values;
    }

    public float[] getYPoints() {
        float[] values = new float[mPoints.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = mPoints.get(i).y;
        }
        return values;
    }

    public float[] getPressures() {
        return toArray(mPressures);
    }

    public int[] getTimeStamps() {
        int[] values = new int[mTimeStamps.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = mTimeStamps.get(i);
        }
        return values;
    }

    public float[] getTilts() {
        return toArray(mTilts);
    }

    public float[] getOrientations() {
        return toArray(mOrientations);
    }

    /**
     * Without regionOnly the points are scaled from the old rect into the new one.
     */
    @Override
    public void setRect(RectF rect, boolean regionOnly) {
        // Taken before super.setRect replaces the rect, since the scaling needs the old bounds.
        RectF old = getRect();
        super.setRect(rect, regionOnly);
        // With regionOnly, or with no points, only the rect changes and the points stay where they
        // are.
        if (regionOnly || mPoints.isEmpty()) {
            return;
        }
        float half = mPenSize / 2;
        // Scaling works on the area inside the half-pen margin; a zero or negative old inner size,
        // as when all points share one x, keeps scale 1 on that axis so the points only shift.
        float ow = old.width() - mPenSize, oh = old.height() - mPenSize;
        float sx = ow > 0 ? (rect.width() - mPenSize) / ow : 1;
        float sy = oh > 0 ? (rect.height() - mPenSize) / oh : 1;
        for (PointF point : mPoints) {
            // Example with pen 10: old rect 0,0,110,60 has inner width 100; new rect 0,0,210,60
            // gives sx 2, so x 55 becomes 0 + 5 + 50 * 2 = 105, while sy stays 1. The rect keeps
            // the value given rather than being recomputed from the moved points.
            point.x = rect.left + half + (point.x - old.left - half) * sx;
            point.y = rect.top + half + (point.y - old.top - half) * sy;
        }
    }

    @Override
    public void copy(SpenObjectBase source) {
        super.copy(source);
        // Stroke fields are copied only when source is a stroke; for any other type only the base
        // state is taken.
        if (source instanceof SpenObjectStroke) {
            SpenObjectStroke stroke = (SpenObjectStroke) source;
            mPenName = stroke.mPenName;
            mColor = stroke.mColor;
            // Pen size is set before setPoints, so the rect that setPoints recomputes uses the
            // source's size and replaces the rect super.copy took over.
            mPenSize = stroke.mPenSize;
            mToolType = stroke.mToolType;
            mCurveEnabled = stroke.mCurveEnabled;
            mAdvancedSetting = stroke.mAdvancedSetting;
            // The getters hand over copies, so the two strokes share no point or value lists.
            setPoints(stroke.getPoints(), stroke.getPressures(), stroke.getTimeStamps(), stroke.getTilts(),
                    stroke.getOrientations());
        }
    }

    private void updateRect() {
        // With no points the current rect is kept, so setPenSize on an empty stroke changes only
        // the size.
        if (mPoints.isEmpty()) {
            return;
        }
        float half = mPenSize / 2;
        RectF rect = new RectF(mPoints.get(0).x, mPoints.get(0).y, mPoints.get(0).x, mPoints.get(0).y);
        for (PointF point : mPoints) {
            rect.union(point.x, point.y);
        }
        // Grows the bounds by half the pen size on each side: points 10,20 and 30,5 with pen 10
        // give 10,5,30,20 and then 5,0,35,25.
        rect.inset(-half, -half);
        mRect = rect;
    }

    private static float[] toArray(ArrayList<Float> list) {
        float[] values = new float[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i);
        }
        return values;
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        // A null pen name or setting is written as empty and reads back as an empty string.
        out.writeUTF(mPenName == null ? "" : mPenName);
        out.writeInt(mColor);
        out.writeFloat(mPenSize);
        out.writeInt(mToolType);
        out.writeBoolean(mCurveEnabled);
        out.writeUTF(mAdvancedSetting == null ? "" : mAdvancedSetting);
        // Point count first, then each point's six values together, so read can restore them with
        // one addPoint per point.
        out.writeInt(mPoints.size());
        for (int i = 0; i < mPoints.size(); i++) {
            out.writeFloat(mPoints.get(i).x);
            out.writeFloat(mPoints.get(i).y);
            out.writeFloat(mPressures.get(i));
            out.writeInt(mTimeStamps.get(i));
            out.writeFloat(mTilts.get(i));
            out.writeFloat(mOrientations.get(i));
        }
        // Base fields follow the stroke's own, so read must call super.read last as well.
        super.write(out);
    }

    @Override
    void read(DataInputStream in) throws IOException {
        mPenName = in.readUTF();
        mColor = in.readInt();
        mPenSize = in.readFloat();
        mToolType = in.readInt();
        mCurveEnabled = in.readBoolean();
        mAdvancedSetting = in.readUTF();
        // Java evaluates the addPoint arguments left to right, giving x, y, pressure, time stamp,
        // tilt and orientation in write order; each addPoint also recomputes the rect.
        for (int n = in.readInt(); n > 0; n--) {
            addPoint(new PointF(in.readFloat(), in.readFloat()), in.readFloat(), in.readInt(), in.readFloat(),
                    in.readFloat());
        }
        // Runs after the points, so the saved rect read here replaces the one addPoint computed,
        // and a rect set with regionOnly survives a save and reload.
        super.read(in);
    }
}
