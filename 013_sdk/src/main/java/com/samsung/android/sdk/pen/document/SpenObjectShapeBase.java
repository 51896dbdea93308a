/*
 * Holds the line style and connection mode shared by shapes and lines, and derives four snap
 * points from the object's current rect. The style is one owned SpenLineStyleEffect that callers
 * copy values into and out of, so no caller ever holds a reference to it. write and read handle
 * the style fields and the mode before the base class's data, in the same order, so the two
 * methods must change together.
 */
package com.samsung.android.sdk.pen.document;

import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineStyleEffect;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of shapes and lines: the line style and the magnetic connection points that lines snap
 * to, the midpoints of the four sides of the rect (top, right, bottom, left).
 */
public class SpenObjectShapeBase extends SpenObjectBase {
    /**
     * Never replaced: the setter and getter copy through it, so copy() and write() always see a
     * non-null effect.
     */
    private final SpenLineStyleEffect mLineStyleEffect = new SpenLineStyleEffect();
    /**
     * Stored and written as given, with no range check.
     */
    private int mConnectionMode = 0;

    SpenObjectShapeBase(int type) {
        super(type);
    }

    SpenObjectShapeBase(int type, boolean isTemplate) {
        super(type, isTemplate);
    }

    public void setLineStyleEffect(SpenLineStyleEffect effect) {
        if (effect == null) {
            throw new IllegalArgumentException("effect is null.");
        }
        mLineStyleEffect.copy(effect);
    }

    public void getLineStyleEffect(SpenLineStyleEffect effect) {
        if (effect == null) {
            throw new IllegalArgumentException("effect is null.");
        }
        effect.copy(mLineStyleEffect);
    }

    /**
     * How lines connect to this shape: 0 loosely, 1 tightly.
     */
    public void setConnectionMode(int mode) {
        mConnectionMode = mode;
    }

    public int getConnectionMode() {
        return mConnectionMode;
    }

    public int getMagneticConnectionPointCount() {
        return 4;
    }

    /**
     * Recomputed from getRect() on every call, so the points follow moves and resizes. For rect
     * (0,0,100,50): index 0 is (50,0), 1 is (100,25), 2 is (50,50) and 3 is (0,25).
     */
    public PointF getMagneticConnectionPoint(int index) {
        if (index < 0 || index >= getMagneticConnectionPointCount()) {
            throw new IndexOutOfBoundsException("index(" + index + ") is out of range.");
        }
        RectF rect = getRect();
        switch (index) {
            case 0: return new PointF(rect.centerX(), rect.top);
            case 1: return new PointF(rect.right, rect.centerY());
            case 2: return new PointF(rect.centerX(), rect.bottom);
            default: return new PointF(rect.left, rect.centerY());
        }
    }

    /**
     * Compares squared distances, which keeps the ordering and skips sqrt. For (90,20) on the rect
     * above, point 1 is 100+25=125 away and point 0 is 1600+400=2000, so 1 wins. The strict <
     * keeps the lower index on a tie.
     */
    public int getNearestMagneticConnectionPointIndex(float x, float y) {
        int nearest = -1;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < getMagneticConnectionPointCount(); i++) {
            PointF point = getMagneticConnectionPoint(i);
            float d = (point.x - x) * (point.x - x) + (point.y - y) * (point.y - y);
            if (d < best) {
                best = d;
                nearest = i;
            }
        }
        return nearest;
    }

    @Override
    public void copy(SpenObjectBase source) {
        super.copy(source);
        // Only the line style comes from another shape base; for any other source, only the base
        // data is copied.
        if (source instanceof SpenObjectShapeBase) {
            mLineStyleEffect.copy(((SpenObjectShapeBase) source).mLineStyleEffect);
        }
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        // This field order is the stored format, and read consumes exactly the same sequence.
        out.writeFloat(mLineStyleEffect.getWidth());
        out.writeInt(mLineStyleEffect.getColor());
        out.writeInt(mLineStyleEffect.getStyle());
        out.writeInt(mLineStyleEffect.getBeginArrowType());
        out.writeInt(mLineStyleEffect.getEndArrowType());
        out.writeInt(mConnectionMode);
        super.write(out);
    }

    @Override
    void read(DataInputStream in) throws IOException {
        mLineStyleEffect.setWidth(in.readFloat());
        mLineStyleEffect.setColor(in.readInt());
        mLineStyleEffect.setStyle(in.readInt());
        mLineStyleEffect.setBeginArrowType(in.readInt());
        mLineStyleEffect.setEndArrowType(in.readInt());
        mConnectionMode = in.readInt();
        // Base data comes last, as in write.
        super.read(in);
    }
}
