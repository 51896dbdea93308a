/*
 * Immutable width and height pair that travels in a Parcel as two ints, cols then rows.
 */
package com.samsung.android.sume;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Dimensions of an image: columns (width) and rows (height).
 */
public final class Shape implements Parcelable {
    private final int cols;
    private final int rows;

    public static final Parcelable.Creator<Shape> CREATOR = new Parcelable.Creator<>() {
        @Override
        public Shape createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first int read becomes cols and the
            // second rows, matching writeToParcel's order.
            return new Shape(in.readInt(), in.readInt());
        }

        @Override
        public Shape[] newArray(int size) {
            return new Shape[size];
        }
    };

    public Shape(int cols, int rows) {
        this.cols = cols;
        this.rows = rows;
    }

    public int getCols() {
        return cols;
    }

    public int getRows() {
        return rows;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: swapping these two writes would swap width and height on the reading
        // side.
        dest.writeInt(cols);
        dest.writeInt(rows);
    }
}
