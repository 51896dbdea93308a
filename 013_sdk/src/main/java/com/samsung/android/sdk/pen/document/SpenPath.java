/*
 * Records a path as a list of typed segments and can replay them into an android.graphics.Path.
 * Each builder call appends one Segment with its type code. quadTo puts the control point in x, y
 * and the end in x2, y2, leaving x1, y1 at zero, while cubicTo fills all six slots.
 * copyToAndroidPath walks the list in insertion order, so the order of builder calls is the
 * drawing order.
 */
package com.samsung.android.sdk.pen.document;

import android.graphics.Path;

import java.util.ArrayList;

/**
 * The outline of a shape or line as segments: 1 move to (x, y), 2 line to (x, y), 3 quad to
 * control (x, y) and end (x2, y2), 4 cubic to controls (x, y), (x1, y1) and end (x2, y2),
 * 5 arc to, 6 close.
 */
public class SpenPath {
    public static class Segment {
        public int type;
        public float x, y, x1, y1, x2, y2;

        public Segment(int type, float x, float y, float x1, float y1, float x2, float y2) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }

    private final ArrayList<Segment> mSegments = new ArrayList<Segment>();

    public void moveTo(float x, float y) {
        mSegments.add(new Segment(1, x, y, 0, 0, 0, 0));
    }

    public void lineTo(float x, float y) {
        mSegments.add(new Segment(2, x, y, 0, 0, 0, 0));
    }

    public void quadTo(float cx, float cy, float x, float y) {
        mSegments.add(new Segment(3, cx, cy, 0, 0, x, y));
    }

    public void cubicTo(float cx0, float cy0, float cx1, float cy1, float x, float y) {
        mSegments.add(new Segment(4, cx0, cy0, cx1, cy1, x, y));
    }

    public void close() {
        mSegments.add(new Segment(6, 0, 0, 0, 0, 0, 0));
    }

    public void reset() {
        mSegments.clear();
    }

    /**
     * The array is new, but it holds the same Segment objects, so changing a returned segment's
     * public fields changes this path.
     */
    public Segment[] getSegment() {
        return mSegments.toArray(new Segment[0]);
    }

    public Path copyToAndroidPath() {
        // Builds a new Path on every call. Segments whose type is not 1, 2, 3, 4 or 6 add nothing
        // to it.
        Path path = new Path();
        for (Segment seg : mSegments) {
            switch (seg.type) {
                case 1: path.moveTo(seg.x, seg.y); break;
                case 2: path.lineTo(seg.x, seg.y); break;
                case 3: path.quadTo(seg.x, seg.y, seg.x2, seg.y2); break;
                case 4: path.cubicTo(seg.x, seg.y, seg.x1, seg.y1, seg.x2, seg.y2); break;
                case 6: path.close(); break;
                default: break;
            }
        }
        return path;
    }
}
