/*
 * Holds an array of float readings with their sensor type, accuracy and timestamp, and copies them
 * to and from a Parcel. writeToParcel puts valueCount first so the Parcel constructor can size the
 * array before reading the floats into it, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.samsung.android.sdk.remotesensor;

import android.os.Parcel;
import android.os.Parcelable;

public final class SensorValues implements Parcelable {
    private int valueCount;
    private int sensorType;
    public float[] values;
    public int accuracy;
    public long timestamp;
    public static final Parcelable.Creator<SensorValues> CREATOR;

    static {
        CREATOR = new Parcelable.Creator<SensorValues>() {

            @Override
            public final SensorValues createFromParcel(Parcel parcel) {
                return new SensorValues(parcel, (byte)0);
            }

    
            public final SensorValues[] newArray(int size) {
                return new SensorValues[size];
            }
        };
    }

    public final int getSensorType() {
        return this.sensorType;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.valueCount);
        parcel.writeInt(this.sensorType);
        parcel.writeFloatArray(this.values);
        parcel.writeInt(this.accuracy);
        parcel.writeLong(this.timestamp);
    }

	private SensorValues(Parcel parcel) {
        this.valueCount = parcel.readInt();
        this.sensorType = parcel.readInt();
        // readFloatArray fills an existing array and throws when its length differs from the
        // length stored in the Parcel, so the valueCount written must equal values.length.
        this.values = new float[this.valueCount];
        parcel.readFloatArray(this.values);
        this.accuracy = parcel.readInt();
        this.timestamp = parcel.readLong();
    }

    /**
     * The byte argument is ignored; it only gives CREATOR a non-private path to the Parcel
     * constructor.
     */
    SensorValues(Parcel parcel, byte marker) {
        this(parcel);
    }
}
