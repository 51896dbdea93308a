/*
 * Carries one sensor reading (type, accuracy, three float values, status, device ID, sequence,
 * timestamp and a value count) and copies it to and from a Parcel. writeToParcel and the private
 * Parcel constructor handle the same ten fields in the same order, and CREATOR rebuilds instances
 * through that constructor. The package-private no-argument constructor fills in defaults and
 * stamps each new object with the next number from a counter shared by the whole class.
 */
package com.samsung.android.sdk.remotesensor;

import android.os.Parcel;
import android.os.Parcelable;

public final class SensorEventData implements Parcelable {
    private int deviceId;
    private int sensorType;
    private int sequence;
    private int accuracy;
    private float valueX;
    private float valueY;
    private float valueZ;
    private long timestamp;
    private int status;
    private int valueCount;
    /**
     * Advanced only by the no-argument constructor; an instance rebuilt from a Parcel keeps the
     * sequence it was written with and leaves this counter as it was.
     */
    private static int sequenceCounter;
    public static final Parcelable.Creator<SensorEventData> CREATOR;

    static {
        SensorEventData.sequenceCounter = 0;
        CREATOR = new Parcelable.Creator<SensorEventData>() {
 
            @Override
            public final SensorEventData createFromParcel(Parcel parcel) {
                return new SensorEventData(parcel, (byte)0);
            }


            public final SensorEventData[] newArray(int size) {
                return new SensorEventData[size];
            }
        };
    }

    /**
     * accuracy starts at 1 and the other numeric fields at 0; valueCount is not assigned here and
     * so keeps Java's default of 0.
     */
    SensorEventData() {
        this.sensorType = 0;
        this.accuracy = 1;
        this.valueX = 0.0f;
        this.valueY = 0.0f;
        this.valueZ = 0.0f;
        this.status = 0;
        this.deviceId = 0;
        this.timestamp = 0;
        // Sequence numbers wrap around after 127
        if (sequenceCounter >= 127) {
            // Starting from 0, the first object gets 1 and the 127th gets 127; the 128th finds
            // 127, resets to 0 and gets 0, so numbers run 1..127, 0, 1, and so on.
            sequenceCounter = 0;
        } else {
            ++sequenceCounter;
        }
        this.sequence = sequenceCounter;
    }

    public final int getSensorType() {
        return this.sensorType;
    }

    public final int getAccuracy() {
        return this.accuracy;
    }

    public final float getValueX() {
        return this.valueX;
    }

    public final float getValueY() {
        return this.valueY;
    }

    public final float getValueZ() {
        return this.valueZ;
    }

    public final int getStatus() {
        return this.status;
    }

    public final int getDeviceId() {
        return this.deviceId;
    }

    public final int getSequence() {
        return this.sequence;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final int getValueCount() {
        return this.valueCount;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // A Parcel holds values by position only, so this write order must match the read order in
        // the Parcel constructor; reordering either side shifts every later field.
        parcel.writeInt(this.sensorType);
        parcel.writeInt(this.accuracy);
        parcel.writeFloat(this.valueX);
        parcel.writeFloat(this.valueY);
        parcel.writeFloat(this.valueZ);
        parcel.writeInt(this.status);
        parcel.writeInt(this.deviceId);
        parcel.writeInt(this.sequence);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(this.valueCount);
    }

	private SensorEventData(Parcel parcel) {
        this.sensorType = parcel.readInt();
        this.accuracy = parcel.readInt();
        this.valueX = parcel.readFloat();
        this.valueY = parcel.readFloat();
        this.valueZ = parcel.readFloat();
        this.status = parcel.readInt();
        this.deviceId = parcel.readInt();
        this.sequence = parcel.readInt();
        this.timestamp = parcel.readLong();
        this.valueCount = parcel.readInt();
    }

    /**
     * The byte argument is ignored; this constructor exists only so CREATOR can reach the private
     * one.
     */
    SensorEventData(Parcel parcel, byte marker) {
        this(parcel);
    }
}
