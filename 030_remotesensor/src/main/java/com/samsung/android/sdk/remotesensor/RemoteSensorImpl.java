/*
 * Holds the description of one remote sensor as plain mutable fields: identity values (sensor ID,
 * type, device type, device ID, version) and capability values (maximum range, resolution, power,
 * minimum delay, FIFO event count). The constructor is package-private, so instances come from
 * inside the package and are filled one field at a time through the setters. No setter checks or
 * derives a value.
 */
package com.samsung.android.sdk.remotesensor;

public final class RemoteSensorImpl implements SrsRemoteSensor {
    private int version;
    private int sensorID;
    private int type;
    private int deviceType;
    /**
     * The device ID is the only identifier held as a long; the sensor ID, type, device type and
     * version are ints.
     */
    private long deviceID;
    private float maximumRange;
    private float resolution;
    private float power;
    private int minDelay;
    private int fifoMaxEventCount;

    /**
     * Every field starts at zero until a setter runs. RemoteSensorServiceAdapter.getSensor2 is one
     * place that creates a descriptor and fills it this way.
     */
    RemoteSensorImpl() {
    }

    public final int getSensorID() {
        return this.sensorID;
    }

    public final void setSensorID( int sensorHandle ) {
        this.sensorID = sensorHandle;
    }

    public final int getType() {
        return this.type;
    }

    public final void setType( int sensorType ) {
        this.type = sensorType;
    }

    public final int getDeviceType() {
        return this.deviceType;
    }

    public final void setDeviceType( int devicetype ) {
        this.deviceType = devicetype;
    }

    public final long getDeviceID() {
        return this.deviceID;
    }

    public final void setDeviceID( long deviceid ) {
        this.deviceID = deviceid;
    }

    public final int getVersion() {
        return this.version;
    }

    public final void setVersion( int sensorVersion ) {
        this.version = sensorVersion;
    }

    public final float getMaximumRange() {
        return this.maximumRange;
    }

    public final void setMaximumRange( float sensorMaxRange ) {
        this.maximumRange = sensorMaxRange;
    }

    public final float getResolution() {
        return this.resolution;
    }

    public final void setResolution( float sensorResulution ) {
        this.resolution = sensorResulution;
    }

    public final float getPower() {
        return this.power;
    }

    public final void setPower( float sensorPower ) {
        this.power = sensorPower;
    }

    public final int getMinDelay() {
        return this.minDelay;
    }

    public final void setMinDelay( int sensorMinDelay ) {
        this.minDelay = sensorMinDelay;
    }

    public final int getFifoMaxEventCount() {
        return this.fifoMaxEventCount;
    }

    public final void setFifoMaxEventCount( int maxReservedEventCount ) {
        this.fifoMaxEventCount = maxReservedEventCount;
    }

    /**
     * Builds a newline-separated report of seven fields, with a trailing newline; sensor ID,
     * device type and device ID are not included. Example: version 1 and type 5 produce lines
     * reading "Version = 1" and "Type = 5".
     */
    public final String toString() {
        return (new StringBuilder())
      	      .append("Version = ").append(this.version)
      	      .append("\nType = ").append(this.type)
      	      .append("\nMaxRange = ").append(this.maximumRange)
      	      .append("\nResolution = ").append(this.resolution)
      	      .append("\nPower = ").append(this.power)
      	      .append("\nMinDelay = ").append(this.minDelay)
      	      .append("\nFIFO Max Count = ").append(this.fifoMaxEventCount)
      	      .append("\n").toString();
    }
}
