/*
 * Groups objects so they move and scale as one. appendObject and removeObject recompute the group
 * rect as the union of the children's rects. setRect maps each child from the old group rect into
 * the new one. Storage nests each child, with its own type header, through writeObject before the
 * group's own base fields; read reverses this recursively, so containers may nest.
 */
package com.samsung.android.sdk.pen.document;

import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A group of objects. Its rect is the union of its objects' rects; moving or scaling the
 * container moves and scales them.
 */
public class SpenObjectContainer extends SpenObjectBase {
    /**
     * Children are kept in append order, which is also the order in which they are stored and read
     * back.
     */
    private final ArrayList<SpenObjectBase> mObjects = new ArrayList<SpenObjectBase>();

    public SpenObjectContainer() {
        super(4);
    }

    public SpenObjectContainer(ArrayList<SpenObjectBase> objectList) {
        super(4);
        if (objectList != null) {
            for (SpenObjectBase object : objectList) {
                // Each element goes through appendObject, so a null element throws partway through
                // and the rect is recomputed after every add.
                appendObject(object);
            }
        }
    }

    public SpenObjectContainer(boolean isTemplateObject) {
        super(4, isTemplateObject);
    }

    public void appendObject(SpenObjectBase object) {
        if (object == null) {
            throw new IllegalArgumentException("object is null.");
        }
        mObjects.add(object);
        updateRect();
    }

    public void removeObject(SpenObjectBase object) {
        // Removing an object that is not in the list leaves the list as it is but still recomputes
        // the rect.
        mObjects.remove(object);
        updateRect();
    }

    public SpenObjectBase getObject(int index) {
        return mObjects.get(index);
    }

    public int getObjectCount() {
        return mObjects.size();
    }

    public ArrayList<SpenObjectBase> getObjectList() {
        return new ArrayList<SpenObjectBase>(mObjects);
    }

    @Override
    public void setRect(RectF rect, boolean regionOnly) {
        // The old rect has to be taken before super.setRect replaces mRect, because the scaling
        // below measures against it.
        RectF old = getRect();
        super.setRect(rect, regionOnly);
        if (regionOnly) {
            return;
        }
        // A zero-sized old side gives a factor of 1, which avoids dividing by zero. Example: old
        // (0,0,100,100) and new (50,50,250,150) give sx 2 and sy 1, so a child at (10,20,30,40)
        // moves to (70,70,110,90).
        float sx = old.width() != 0 ? rect.width() / old.width() : 1;
        float sy = old.height() != 0 ? rect.height() / old.height() : 1;
        for (SpenObjectBase object : mObjects) {
            RectF r = object.getRect();
            // Passing false makes nested containers and shapes rescale their own contents as well.
            // The group rect becomes rect as given, not a new union.
            object.setRect(new RectF(rect.left + (r.left - old.left) * sx, rect.top + (r.top - old.top) * sy,
                    rect.left + (r.right - old.left) * sx, rect.top + (r.bottom - old.top) * sy), false);
        }
    }

    private void updateRect() {
        // Starting from null lets the first child's rect seed the union, instead of a zero rect at
        // the origin.
        RectF rect = null;
        for (SpenObjectBase object : mObjects) {
            if (rect == null) {
                rect = object.getRect();
            } else {
                rect.union(object.getRect());
            }
        }
        // With no children the rect becomes an empty rect at the origin.
        mRect = rect == null ? new RectF() : rect;
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        out.writeInt(mObjects.size());
        for (SpenObjectBase object : mObjects) {
            writeObject(out, object);
        }
        super.write(out);
    }

    @Override
    void read(DataInputStream in) throws IOException {
        for (int n = in.readInt(); n > 0; n--) {
            // Children are added directly, so updateRect does not run; the group rect is taken
            // from the stored base fields read next.
            mObjects.add(readObject(in));
        }
        super.read(in);
    }
}
