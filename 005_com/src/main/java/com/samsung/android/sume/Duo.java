/*
 * A pair of values that can cross a Parcel when each element is null, a boxed Boolean, Integer,
 * Long, Float, Double or Byte, a String, or a Parcelable. Each element is written as its runtime
 * class name followed by its value, and reading resolves that name to a class and picks the
 * matching Parcel read. writeItemToParcel and readItemFromParcel must therefore cover the same
 * types with the same encodings; any other type throws UnsupportedOperationException on either
 * side.
 */
package com.samsung.android.sume;

import android.os.Parcel;
import android.os.Parcelable;

public class Duo<T1, T2> implements Parcelable {
    public static final String TAG = Duo.class.getSimpleName();
    public T1 first;
    public T2 second;

    public Duo(T1 first, T2 second) {
        this.first = first;
        this.second = second;
    }

    protected Duo(Parcel in) {
        SumeLog.beg(TAG, "Duo parcel: " + in.dataSize());
        try {
            // A null class name stands for a null element, with no value after it.
            String name = in.readString();
            // The class is looked up without being initialized, using the loader that loaded Duo.
            first = name == null ? null : (T1) readItemFromParcel(
                    Class.forName(name, false, Duo.class.getClassLoader()), in);
            name = in.readString();
            second = name == null ? null : (T2) readItemFromParcel(
                    Class.forName(name, false, Duo.class.getClassLoader()), in);
        } catch (ClassNotFoundException e) {
            // If either class name cannot be resolved, both elements end up null, including one
            // that was already read.
            e.printStackTrace();
            first = null;
            second = null;
        }
    }

    public static final Creator<Duo> CREATOR = new Creator<Duo>() {
        @Override
        public Duo createFromParcel(Parcel in) {
            return new Duo(in);
        }

        @Override
        public Duo[] newArray(int size) {
            return new Duo[size];
        }
    };

    /**
     * The class read from the Parcel selects the decoding; a "java.lang.Integer" name leads to
     * readInt, and a Parcelable is read with the class's own loader.
     */
    private Object readItemFromParcel(Class cls, Parcel in) {
        Object obj = null;
        if (Boolean.class.isAssignableFrom(cls)) {
            obj = in.readBoolean();
        } else if (Integer.class.isAssignableFrom(cls)) {
            obj = in.readInt();
        } else if (Long.class.isAssignableFrom(cls)) {
            obj = in.readLong();
        } else if (Float.class.isAssignableFrom(cls)) {
            obj = in.readFloat();
        } else if (Double.class.isAssignableFrom(cls)) {
            obj = in.readDouble();
        } else if (Byte.class.isAssignableFrom(cls)) {
            obj = in.readByte();
        } else if (String.class.isAssignableFrom(cls)) {
            obj = in.readString();
        } else if (Parcelable.class.isAssignableFrom(cls)) {
            obj = in.readParcelable(cls.getClassLoader());
        } else {
            throw new UnsupportedOperationException("not supported type: " + cls);
        }
        return obj;
    }


    private void writeItemToParcel(Object obj, Parcel out, int flags) {
        if (obj instanceof Boolean) {
            out.writeBoolean((Boolean) obj);
        } else if (obj instanceof Integer) {
            out.writeInt((Integer) obj);
        } else if (obj instanceof Long) {
            out.writeLong((Long) obj);
        } else if (obj instanceof Float) {
            out.writeFloat((Float) obj);
        } else if (obj instanceof Double) {
            out.writeDouble((Double) obj);
        } else if (obj instanceof Byte) {
            out.writeByte((Byte) obj);
        } else if (obj instanceof String) {
            out.writeString((String) obj);
        } else if (obj instanceof Parcelable) {
            // writeParcelable writes the Parcelable's class name again ahead of its contents, and
            // the reader's readParcelable consumes it.
            out.writeParcelable((Parcelable) obj, flags);
        } else {
            throw new UnsupportedOperationException("not supported type: " + obj);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null element is written as a null class name alone.
        dest.writeString(first == null ? null : first.getClass().getName());
        if (first != null) {
            writeItemToParcel(first, dest, flags);
        }
        dest.writeString(second == null ? null : second.getClass().getName());
        if (second != null) {
            writeItemToParcel(second, dest, flags);
        }
    }
}
