/*
 * Parcelable pairing of a Shape and a ColorFormat. It writes the shape as a nested parcelable and
 * the color format as its integer code, and CREATOR reads them back in that same order.
 */
package com.samsung.android.sume;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Format of the media in a MediaBuffer: its shape and color format, and so its size in bytes.
 */
public final class MediaFormat implements Parcelable, Cloneable {
    private Shape shape;
    private ColorFormat colorFormat;

    public static final Parcelable.Creator<MediaFormat> CREATOR = new Parcelable.Creator<>() {
        @Override
        public MediaFormat createFromParcel(Parcel in) {
            Shape shape = in.readParcelable(Shape.class.getClassLoader());
            // The code is mapped back through ValuedEnum, so both ends must agree on ColorFormat's
            // codes.
            return new MediaFormat(shape, ValuedEnum.fromValue(ColorFormat.class, in.readInt()));
        }

        @Override
        public MediaFormat[] newArray(int size) {
            return new MediaFormat[size];
        }
    };

    public MediaFormat(Shape shape, ColorFormat colorFormat) {
        this.shape = shape;
        this.colorFormat = colorFormat;
    }

    public Shape getShape() {
        return shape;
    }

    public ColorFormat getColorFormat() {
        return colorFormat;
    }

    /** Bytes the media takes: cols x rows x bytes per pixel. */
    public long size() {
        // Casting to long before multiplying keeps large sizes from overflowing int: 30000 x 30000
        // RGBA is 3,600,000,000 bytes, past int's range.
        return (long) shape.getCols() * shape.getRows() * colorFormat.getBytesPerPixel();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone is shallow, so the copy shares the same Shape, whose fields are final.
        return super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(shape, flags);
        dest.writeInt(colorFormat.getValue());
    }
}
