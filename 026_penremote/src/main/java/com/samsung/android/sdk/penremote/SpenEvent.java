/*
 * Carries a timestamp and a float array between processes as a Parcelable, and the event classes
 * read their fields out of it by index. The write and read sides must keep the same order: long
 * timestamp, int length, then the floats.
 */
package com.samsung.android.sdk.penremote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @hide
 */
public class SpenEvent implements Parcelable {
    public static final int TYPE_BUTTON = 0;
    public static final int TYPE_AIR_MOTION = 1;

    private long mTimeStamp;
    private float[] mValues;

    public SpenEvent(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        mTimeStamp = in.readLong();
        // The array is sized from the length written just before the floats, so readFloatArray
        // finds exactly that many values.
        mValues = new float[in.readInt()];
        in.readFloatArray(mValues);
    }

    /**
     * The timestamp stays 0 and every value stays 0 until setTimeStamp and setValue fill them.
     */
    public SpenEvent(int valueSize) {
        mValues = new float[valueSize];
    }

    public static final Creator<SpenEvent> CREATOR = new Creator<SpenEvent>() {
        @Override
        public SpenEvent createFromParcel(final Parcel in) {
            return new SpenEvent(in);
        }

        @Override
        public SpenEvent[] newArray(final int size) {
            return new SpenEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(mTimeStamp);
        dest.writeInt(mValues.length);
        dest.writeFloatArray(mValues);
    }

    public void setValue(final int index, final float value) {
        mValues[index] = value;
    }


    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    float getValue(final int index) {
        // For a one-value event, index 1 takes this branch instead of throwing.
        if(mValues.length <= index) {
            // Sentinel value for an index outside the stored values
            return -9.8765434E08F;
        }
        return mValues[index];
    }
}
