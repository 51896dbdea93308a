/*
 * Holds the description of one remote sensor in plain mutable fields. RemoteSensorServiceAdapter
 * creates it through the package-private constructor and fills all nine fields with the setters.
 * Callers then read it back through the SrsRemoteSensor getters. Nothing is checked or converted:
 * each setter stores its argument and each getter returns it.
 */
package com.samsung.android.sdk.remotesensor;

public final class RemoteSensorImpl implements SrsRemoteSensor {
	/**
     * @see #getSensorID()
     */
	private int sensorHandle;
	/**
     * @see #getType()
     */
	private int type;
	/**
     * @see #getDeviceType()
     */
	private int deviceType;
	/**
     * @see #getVersion()
     */
	private int sensorID;
	/**
     * @see #getMaximumRange()
     */
	private float maximumRange;
	/**
     * @see #getMinDelay()
     */
	private int minDelay;
	/**
     * @see #getPower()
     */
	private float power;
	/**
     * @see #getResolution()
     */
	private float resolution;
	/**
     * @see #getFifoMaxEventCount()
     */
	private int fifoMaxEventCount;
	
	/**
	 * Only code in this package can call this constructor. A fresh object has every number at zero
	 * until the setters run.
	 */
	RemoteSensorImpl() {

    }
	
	@Override
	public final int getSensorID() {
		// The ID is kept in the sensorHandle field, which setSensorID fills.
		return sensorHandle;
	}

	public final void setSensorID(int sensorHandle) {
		this.sensorHandle = sensorHandle;
	}
	
	@Override
	public final int getType() {
		return type;
	}

	public final void setType(int sensorType) {
		this.type = sensorType;
	}

	@Override
	public final int getDeviceType() {
		return deviceType;
	}

	public final void setDeviceType(int devicetype) {
		this.deviceType = devicetype;
	}

	@Override
	public final int getVersion() {
		// The version lives in the field named sensorID, so getSensorID and getVersion read
		// different fields.
		return sensorID;
	}

	public final void setVersion(int sensorVersion) {
		this.sensorID = sensorVersion;
	}

	@Override
	public final float getMaximumRange() {
		return maximumRange;
	}

	public final void setMaximumRange(float sensorMaxRange) {
		this.maximumRange = sensorMaxRange;
	}

	@Override
	public final float getResolution() {
		return resolution;
	}

	public final void setResolution(float sensorResulution) {
		this.resolution = sensorResulution;
	}

	@Override
	public final float getPower() {
		return power;
	}

	public final void setPower(float sensorPower) {
		this.power = sensorPower;
	}

	@Override
	public final int getMinDelay() {
		return minDelay;
	}

	public final void setMinDelay(int sensorMinDelay) {
		this.minDelay = sensorMinDelay;
	}

	@Override
	public final int getFifoMaxEventCount() {
		return fifoMaxEventCount;
	}

	public final void setFifoMaxEventCount(int maxReservedEventCount) {
		this.fifoMaxEventCount = maxReservedEventCount;
	}
	
	@Override
    public final String toString() {
        // Prints version, type, range, resolution, power, min delay and FIFO count, each on its
        // own line ending in a newline. The sensor ID and device type are not included.
        return "Version = " + sensorID + "\nType = " + type + "\nMaxRange = " + maximumRange + "\nResolution = " + resolution
        		+ "\nPower = "+ power + "\nMinDelay = "+ minDelay +"\nFIFO Max Count = "+ fifoMaxEventCount +"\n";
    }
}
