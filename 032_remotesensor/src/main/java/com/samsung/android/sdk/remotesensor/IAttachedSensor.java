/*
 * Describes one attached sensor: its type, range, resolution, power, minimum delay, FIFO capacity,
 * identifiers and owning device. It can travel across Binder as a Parcelable. writeToParcel and
 * readFromParcel handle the same eleven values in the same order, and CREATOR rebuilds instances
 * through the private Parcel constructor. Only the no-argument constructor draws a new sensor ID
 * from a static counter shared by every instance in the process.
 */
package com.samsung.android.sdk.remotesensor;

import android.hardware.Sensor;
import android.os.Parcel;
import android.os.Parcelable;

/** @hide */
public class IAttachedSensor implements Parcelable
{
	private int mVersion;
	private int mSensorType;
	private float mMaxRange;
	private float mResolution;
	private float mPower;
	private int mMinDelay;
	private int mFifoMaxEventCount;
	private int mSensorID;
	private int mActualSensorID;
	private long mDeviceID;
	private int mDeviceType;
	
	/**
	 * Advanced only by the no-argument constructor. Its sequence 1..127, 0 repeats every 128
	 * constructions, so IDs are distinct only within such a window.
	 */
	private static int mGlobalSensorID = 0;
	
	/**
	 * Copies every field, including mSensorID, so the copy carries the source's ID and the shared
	 * counter does not move.
	 */
	IAttachedSensor(IAttachedSensor sensor)	{
		mVersion			= sensor.mVersion;
		mSensorType			= sensor.mSensorType;
		mMaxRange 			= sensor.mMaxRange;
		mResolution 		= sensor.mResolution;
		mPower				= sensor.mPower;	
		mMinDelay			= sensor.mMinDelay;
		mFifoMaxEventCount  = sensor.mFifoMaxEventCount;
		mSensorID			= sensor.mSensorID;
		mActualSensorID		= sensor.mActualSensorID;
		mDeviceID			= sensor.mDeviceID;
		mDeviceType			= sensor.mDeviceType;
	}
	
	/**
	 * mDeviceType is not assigned here, so it keeps the Java default of 0 until setDeviceType is
	 * called.
	 */
	IAttachedSensor()	{
		mVersion			= 0;
 		mSensorType			= Sensor.TYPE_ACCELEROMETER;
 		mMaxRange 			= 0;
 		mResolution 		= 0;
 		mPower				= 0;
 		mMinDelay			= 0;
 		mFifoMaxEventCount  = 0;
 		mDeviceID			= 0;
 		mActualSensorID		= 0;
 		
 		// Sensor IDs cycle through 1..127, wrapping back to 0
 		if(mGlobalSensorID >= 127)
 		{
 			mGlobalSensorID = 0;
 		}
 		else
 		{
 			++mGlobalSensorID;
 		}
 		mSensorID			= mGlobalSensorID;
	}

	public int getVersion() {
		return mVersion;
	}

	public int getSensorType() {
		return mSensorType;
	}
	
	public float getMaxRange() {
		return mMaxRange;
	}

	public float getResolution() {
		return mResolution;
	}

	public float getPower() {
		return mPower;
	}

	public int getMinDelay() {
		return mMinDelay;
	}

	public int getFifoMaxEventCount() {
		return mFifoMaxEventCount;
	}
	
	public int getSensorID() {
		return mSensorID;
	}
	
	public long getDeviceID() {
		return mDeviceID;
	}
	
	public int getActualSensorID() {
		return mActualSensorID;
	}
	
	public int getDeviceType() {
		return mDeviceType;
	}
		
	public void setVersion(int version) {
		mVersion = version;
	}
	
	public void setSensorType(int sensorType) {
		mSensorType = sensorType;
	}
	
	public void setMaxRange(float maxRange) {
		mMaxRange = maxRange;
	}
	public void setResolution(float resolution) {
		mResolution = resolution;
	}

	public void setPower(float power)	{
		mPower = power;
	}

	public void setMinDelay(int minDelay) {
		mMinDelay = minDelay;
	}

	public void setFifoMaxEventCount(int fifoMaxEventCount) {
		mFifoMaxEventCount = fifoMaxEventCount;
	}
	
	public void setActualSensorID(int actualSensorID) {
		mActualSensorID = actualSensorID;
	}
	
	public void setDeviceID(long deviceID) {
		mDeviceID = deviceID;
	}
	
	public void setDeviceType(int deviceType) {
		mDeviceType = deviceType;
	}

	/**
	 * Returns 0 because the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The write order must match readFromParcel exactly; reordering or adding a field on only one
	 * side shifts every later value.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mVersion);
		dest.writeInt(mSensorType);
		dest.writeFloat(mMaxRange);
		dest.writeFloat(mResolution);
		dest.writeFloat(mPower);
		dest.writeInt(mMinDelay);
		dest.writeInt(mFifoMaxEventCount);
		dest.writeInt(mSensorID);
		dest.writeInt(mActualSensorID);
		dest.writeLong(mDeviceID);
		dest.writeInt(mDeviceType);
	}

	/**
	 * Overwrites every field, including mSensorID, with values from the parcel, and never touches
	 * the shared counter.
	 */
	public void readFromParcel(Parcel src) {
		mVersion			= src.readInt();
		mSensorType			= src.readInt();
		mMaxRange			= src.readFloat();
		mResolution			= src.readFloat();
		mPower				= src.readFloat();
		mMinDelay			= src.readInt();
		mFifoMaxEventCount 	= src.readInt();
		mSensorID			= src.readInt();
		mActualSensorID		= src.readInt();
		mDeviceID			= src.readLong();	
		mDeviceType			= src.readInt();
	}

	public static final Parcelable.Creator<IAttachedSensor> CREATOR = new Parcelable.Creator<IAttachedSensor>() {
		@Override
		public IAttachedSensor createFromParcel(Parcel src) {
			return new IAttachedSensor(src);
		}

		@Override
		public IAttachedSensor[] newArray(int size) {
			return new IAttachedSensor[size];
		}
	};
	
	/**
	 * Does not chain to the no-argument constructor, so unparcelling neither consumes nor advances
	 * a counter ID.
	 */
	private IAttachedSensor(Parcel src){
		readFromParcel(src);
	}
}
