/*
 * Carries one sensor reading across Binder: the value array, accuracy, timestamp, value count and
 * sensor ID. writeToParcel and readFromParcel keep the same field order.
 */
package com.samsung.android.sdk.remotesensor;

import android.os.Parcel;
import android.os.Parcelable;

/** @hide */
public class IRemoteSensorEvent implements Parcelable 
{
	public long timestamp;
	public float[] values;
	public int accuracy; 
	public int mNoOfData;
	public int mSensorID;

	/**
	 * Allocates a zero-filled array of no_of_data floats and records that count in mNoOfData.
	 */
	IRemoteSensorEvent(int no_of_data) {
		values = new float[no_of_data];
		mNoOfData = no_of_data;
	}
	
	public int getSensorID() {
		return mSensorID;
	}
	
	public void setSensorID(int sensorHandle) {
		mSensorID = sensorHandle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order (count, ID, array, accuracy, timestamp) must match readFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mNoOfData);
		dest.writeInt(mSensorID);
		dest.writeFloatArray(values);
		dest.writeInt(accuracy);
		dest.writeLong(timestamp);
	}

	public void readFromParcel(Parcel src) {
		mNoOfData   = src.readInt();
		mSensorID	= src.readInt();

		// createFloatArray takes the array length from the parcel's own length prefix, not from
		// mNoOfData. A length of -1, written for a null array, yields null.
		values 		= src.createFloatArray();
		
		accuracy = src.readInt();
		timestamp = src.readLong();
	}

	public static final Parcelable.Creator<IRemoteSensorEvent> CREATOR = new Parcelable.Creator<IRemoteSensorEvent>() {
		@Override
		public IRemoteSensorEvent createFromParcel(Parcel src) {
			return new IRemoteSensorEvent(src);
		}

		@Override
		public IRemoteSensorEvent[] newArray(int size) {
			return new IRemoteSensorEvent[size];
		}
	};

	private IRemoteSensorEvent(Parcel src){
		readFromParcel(src);
	}
}
