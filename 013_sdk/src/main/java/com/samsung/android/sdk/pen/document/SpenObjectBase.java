/*
 * Holds the state shared by all page objects, namely the type code, runtime handle, template flag,
 * rect, rotation, interaction flags, resize limits and three extra-data maps, and serialises it in
 * a fixed field order. writeObject puts the type and template flag before the body, so readObject
 * can have SpenObjectFactory build the matching subclass and then let that subclass's read consume
 * the rest. Subclasses override write, read, setRect and copy and call back into this class for
 * the shared fields. Handles come from one process-wide counter and are never written to the
 * stream, so a reloaded object gets a new one.
 */
package com.samsung.android.sdk.pen.document;

import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of every object on a page. Type codes: 1 stroke, 2 text box, 3 image, 4 container,
 * 7 shape, 8 line. Each object gets a runtime handle, unique while the process runs, by which the
 * engine and a page find it again. What callers set (rect, rotation, flags, extra data) is kept
 * here and reads back as set.
 */
public class SpenObjectBase {
    public static final int RESIZE_OPTION_FREE = 0;
    public static final int RESIZE_OPTION_KEEP_RATIO = 1;
    public static final int RESIZE_OPTION_DISABLE = 2;

    /**
     * Starts at 1 and is advanced atomically, so objects built on different threads still get
     * distinct handles.
     */
    private static final AtomicInteger sNextHandle = new AtomicInteger(1);

    private final int mType;
    private final int mRuntimeHandle;
    private final boolean mIsTemplate;
    /**
     * Package-visible so subclasses in this package can replace it, as the stroke does when its
     * points change.
     */
    RectF mRect = new RectF();
    private float mRotation = 0;
    private boolean mVisible = true;
    private boolean mMovable = true;
    private boolean mRotatable = true;
    private boolean mSelectable = true;
    private boolean mOutOfViewEnabled = false;
    private int mResizeOption = RESIZE_OPTION_FREE;
    private float mMinWidth = 0, mMinHeight = 0;
    /**
     * Float.MAX_VALUE means no upper limit until setMaxSize is called.
     */
    private float mMaxWidth = Float.MAX_VALUE, mMaxHeight = Float.MAX_VALUE;
    private final HashMap<String, Integer> mExtraInt = new HashMap<String, Integer>();
    private final HashMap<String, String> mExtraString = new HashMap<String, String>();
    private final HashMap<String, byte[]> mExtraBytes = new HashMap<String, byte[]>();

    protected SpenObjectBase(int type) {
        this(type, false);
    }

    SpenObjectBase(int type, boolean isTemplate) {
        mType = type;
        mIsTemplate = isTemplate;
        // Each construction, including one made by readObject, takes the next counter value.
        mRuntimeHandle = sNextHandle.getAndIncrement();
    }

    public int getType() {
        return mType;
    }

    public int getRuntimeHandle() {
        return mRuntimeHandle;
    }

    public boolean isTemplateObject() {
        return mIsTemplate;
    }

    public RectF getRect() {
        // Returns a copy, so changing the result does not move the object.
        return new RectF(mRect);
    }

    /**
     * Moves and scales the object into rect. With regionOnly the content stays where it is and
     * only the bounding rect changes.
     */
    public void setRect(RectF rect, boolean regionOnly) {
        if (rect == null) {
            throw new IllegalArgumentException("rect is null.");
        }
        // Stores a copy of rect; regionOnly has no effect here and is handled by subclasses such
        // as the stroke.
        mRect = new RectF(rect);
    }

    /**
     * The rect as drawn: the object's rect turned by its rotation around the rect's centre.
     */
    public RectF getDrawnRect() {
        RectF rect = getRect();
        // Any whole multiple of 360, including 0 and negatives such as -360, returns the plain
        // rect without building a matrix.
        if (mRotation % 360 == 0) {
            return rect;
        }
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setRotate(mRotation, rect.centerX(), rect.centerY());
        // mapRect replaces rect with the axis-aligned bounds of its turned corners; for example
        // 0,0,100,50 turned 90 degrees about 50,25 becomes 25,-25,75,75.
        matrix.mapRect(rect);
        return rect;
    }

    public float getRotation() {
        return mRotation;
    }

    public void setRotation(float degree) {
        mRotation = degree;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisibility(boolean visible) {
        mVisible = visible;
    }

    public boolean isMovable() {
        return mMovable;
    }

    public void setMovable(boolean movable) {
        mMovable = movable;
    }

    public boolean isRotatable() {
        return mRotatable;
    }

    public void setRotatable(boolean rotatable) {
        mRotatable = rotatable;
    }

    public boolean isSelectable() {
        return mSelectable;
    }

    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
    }

    public boolean isOutOfViewEnabled() {
        return mOutOfViewEnabled;
    }

    public void setOutOfViewEnabled(boolean enabled) {
        mOutOfViewEnabled = enabled;
    }

    public int getResizeOption() {
        return mResizeOption;
    }

    public void setResizeOption(int option) {
        mResizeOption = option;
    }

    public float getMinWidth() {
        return mMinWidth;
    }

    public float getMinHeight() {
        return mMinHeight;
    }

    public void setMinSize(float width, float height) {
        mMinWidth = width;
        mMinHeight = height;
    }

    public float getMaxWidth() {
        return mMaxWidth;
    }

    public float getMaxHeight() {
        return mMaxHeight;
    }

    public void setMaxSize(float width, float height) {
        mMaxWidth = width;
        mMaxHeight = height;
    }

    public void setExtraDataInt(String key, int value) {
        mExtraInt.put(key, value);
    }

    public int getExtraDataInt(String key) {
        Integer value = mExtraInt.get(key);
        // A missing key reads as 0; hasExtraDataInt tells it apart from a stored 0.
        return value == null ? 0 : value;
    }

    public void setExtraDataString(String key, String value) {
        mExtraString.put(key, value);
    }

    public String getExtraDataString(String key) {
        // Returns null for a missing key.
        return mExtraString.get(key);
    }

    public void setExtraDataByteArray(String key, byte[] value) {
        // The array is stored as passed, so later changes the caller makes to it show through
        // here.
        mExtraBytes.put(key, value);
    }

    public byte[] getExtraDataByteArray(String key) {
        return mExtraBytes.get(key);
    }

    public boolean hasExtraDataInt(String key) {
        return mExtraInt.containsKey(key);
    }

    public void removeExtraDataInt(String key) {
        mExtraInt.remove(key);
    }

    /**
     * Takes over the rect, rotation, flags and extra data of source.
     */
    public void copy(SpenObjectBase source) {
        if (source == null) {
            throw new IllegalArgumentException("source is null.");
        }
        mRect = new RectF(source.mRect);
        mRotation = source.mRotation;
        mVisible = source.mVisible;
        mMovable = source.mMovable;
        mRotatable = source.mRotatable;
        mSelectable = source.mSelectable;
        mResizeOption = source.mResizeOption;
        mMinWidth = source.mMinWidth;
        mMinHeight = source.mMinHeight;
        mMaxWidth = source.mMaxWidth;
        mMaxHeight = source.mMaxHeight;
        // Extra data is merged rather than replaced: keys only this object has stay, and keys
        // present in source overwrite. Type, handle and template flag are left as they were.
        mExtraInt.putAll(source.mExtraInt);
        mExtraString.putAll(source.mExtraString);
        mExtraBytes.putAll(source.mExtraBytes);
    }

    /*
     * Storage in a note file: the fields above, then what the subclass keeps.
     */
    void write(DataOutputStream out) throws IOException {
        // read must consume these fields in exactly this order and width.
        writeRect(out, mRect);
        out.writeFloat(mRotation);
        out.writeBoolean(mVisible);
        out.writeBoolean(mMovable);
        out.writeBoolean(mRotatable);
        out.writeBoolean(mSelectable);
        out.writeBoolean(mOutOfViewEnabled);
        out.writeInt(mResizeOption);
        out.writeFloat(mMinWidth);
        out.writeFloat(mMinHeight);
        out.writeFloat(mMaxWidth);
        out.writeFloat(mMaxHeight);
        // Each map is written as a count followed by its entries, which lets read loop without an
        // end marker.
        out.writeInt(mExtraInt.size());
        for (Map.Entry<String, Integer> e : mExtraInt.entrySet()) {
            out.writeUTF(e.getKey());
            out.writeInt(e.getValue());
        }
        out.writeInt(mExtraString.size());
        for (Map.Entry<String, String> e : mExtraString.entrySet()) {
            out.writeUTF(e.getKey());
            // A null string value is written as empty, so it reads back as "" rather than null.
            out.writeUTF(e.getValue() == null ? "" : e.getValue());
        }
        out.writeInt(mExtraBytes.size());
        for (Map.Entry<String, byte[]> e : mExtraBytes.entrySet()) {
            out.writeUTF(e.getKey());
            // A null array is written with length 0 and reads back as an empty array.
            byte[] value = e.getValue() == null ? new byte[0] : e.getValue();
            out.writeInt(value.length);
            out.write(value);
        }
    }

    void read(DataInputStream in) throws IOException {
        // Replaces the rect; extra entries are added with put, so keys already in the maps that
        // the stream lacks remain.
        mRect = readRect(in);
        mRotation = in.readFloat();
        mVisible = in.readBoolean();
        mMovable = in.readBoolean();
        mRotatable = in.readBoolean();
        mSelectable = in.readBoolean();
        mOutOfViewEnabled = in.readBoolean();
        mResizeOption = in.readInt();
        mMinWidth = in.readFloat();
        mMinHeight = in.readFloat();
        mMaxWidth = in.readFloat();
        mMaxHeight = in.readFloat();
        for (int n = in.readInt(); n > 0; n--) {
            mExtraInt.put(in.readUTF(), in.readInt());
        }
        for (int n = in.readInt(); n > 0; n--) {
            mExtraString.put(in.readUTF(), in.readUTF());
        }
        for (int n = in.readInt(); n > 0; n--) {
            String key = in.readUTF();
            // The length read first sizes the buffer, and readFully either fills it completely or
            // throws EOFException.
            byte[] value = new byte[in.readInt()];
            in.readFully(value);
            mExtraBytes.put(key, value);
        }
    }

    static void writeRect(DataOutputStream out, RectF rect) throws IOException {
        out.writeFloat(rect.left);
        out.writeFloat(rect.top);
        out.writeFloat(rect.right);
        out.writeFloat(rect.bottom);
    }

    static RectF readRect(DataInputStream in) throws IOException {
        // Java evaluates the arguments left to right, so the floats arrive as left, top, right,
        // bottom, matching writeRect.
        return new RectF(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
    }

    static void writeObject(DataOutputStream out, SpenObjectBase object) throws IOException {
        // Type and template flag lead so readObject can create the right subclass before any body
        // bytes are read.
        out.writeInt(object.getType());
        out.writeBoolean(object.mIsTemplate);
        object.write(out);
    }

    static SpenObjectBase readObject(DataInputStream in) throws IOException {
        int type = in.readInt();
        SpenObjectBase object = SpenObjectFactory.createObject(type, in.readBoolean());
        // A null from the factory, as for a type it does not build, becomes an IOException, which
        // backupObjectList's counterpart restoreObjectList turns into IllegalStateException.
        if (object == null) {
            throw new IOException("unknown object type " + type);
        }
        object.read(in);
        return object;
    }
}
