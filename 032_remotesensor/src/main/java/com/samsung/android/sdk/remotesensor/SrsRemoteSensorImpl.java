package com.samsung.android.sdk.remotesensor;

/**
 * This is a plain value holder filled field by field in RemoteSensorServiceAdapter.getSensor. The
 * package-private constructor keeps creation inside this package, though the setters are public.
 */
public final class SrsRemoteSensorImpl implements SrsRemoteSensor {
	private int sensorID;
	private int type;
	private int deviceType;
	private int version;
	private float maxRange;
	private float resolution;
	private float power;
	private int minDelay;
	private int fifoMaxEventCount;
	/**
	 * This is not declared by SrsRemoteSensor, so callers holding only the interface type cannot
	 * read it.
	 */
	private long deviceID;

	/** Construction */
	SrsRemoteSensorImpl() {}/*end of SrsRemoteSensorImpl*/

	/**
	* This health sensor is used to Get sensor ID.
	* @return SensorID     Sensor porovider ID
	*/
	public int getSensorID() {
		return sensorID;
	}/*end of getSensorID*/

	/**
	 * Setters store values unchecked. Zero and -1 pass through unchanged, matching the meanings
	 * documented on the getters.
	 */
	public void setSensorID(int sensorHandle) {
		sensorID = sensorHandle;
	}
	/**
	* This health sensor is used to Get sensor type.
	* @return SensorType     Sensor porovider Type
	* 				<ul>
	*				<li> SrsRemoteSensor.TYPE_USER_ACTIVITY
	*				<li> SrsRemoteSensor.TYPE_PEDOMETER
	* 			        </ul>
	*/
	public int getType() {
		return type;
	}/*end of getType*/

	public void setType(int sensorType) {
		type = sensorType;
	}  

	/**
	* Get the device type of the sensor
	* @return the device type of the sensor, or 0 if the type is not valid
	*/
	public int getDeviceType() {
		return deviceType;
	}/*end of getDeviceType*/

	public void setDeviceType(int devicetype) {
		deviceType = devicetype;
	}

	public long getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(long deviceid) {
		deviceID = deviceid;
	}

	/**
	* Get the version of the sensor's module.
	* @return the version of the sensor's module, or 0 if there is no version number, or -1 if the version cannot be determined
	*/
	public int getVersion() {
		return version;
	}/*end of getVersion*/

	public void setVersion(int sensorVersion) {
		version = sensorVersion;
	}

	/**
	* Get the maximum detection range of this sensor in the sensor's unit.
	* @return the maximum detection range of this sensor in the sensor's unit, or 0 if this type of sensor hasn't a maximum range
	*/
	public float getMaximumRange() {
		return maxRange;
	}/*end of getMaximumRange*/

	public void setMaximumRange(float sensorMaxRange) {
		maxRange = sensorMaxRange; 
	}

	/**
	* Get the resolution of this sensor in the sensor's unit.
	* @return the resolution of this sensor in the sensor's unit
	*/
	public float getResolution() {
		return resolution;
	}/*end of getResolution*/

	public void setResolution(float sensorResulution) {
		resolution = sensorResulution;
	}

	/**
	* Get the power of this sensor in mA.
	* @return the power of this sensor in mA, or 0 if this type of sensor hasn't a power parameter
	*/
	public float getPower() {
		return power;
	}/*end of getPower*/

	public void setPower(float sensorPower) {
		power = sensorPower;
	}

	/**
	* Get the minimum delay allowed between two events in microsecond or zero if the sensor is not a streaming one.
	* @return the minimum delay allowed between two events in microsecond or zero if the sensor is not a streaming one
	*/
	public int getMinDelay() {
		return minDelay;
	}/*end of getMinDelay*/

	public void setMinDelay(int sensorMinDelay) {
		minDelay = sensorMinDelay; 
	}

	/**
	* Get the reserved maximum number of sensor event that can be cached in the sensor event FIFO.
	* @return the reserved maximum number of sensor event that can be cached in the sensor event FIFO, or zero if a FIFO is not reserved for this sensor 
	*/
	public int getFifoMaxEventCount() {
		return fifoMaxEventCount;
	}/*end of getFifoMaxEventCount*/
	public void setFifoMaxEventCount(int maxReservedEventCount) {
		fifoMaxEventCount = maxReservedEventCount;
	}

	/**
	 * The output omits sensorID, deviceType and deviceID, and every line, including the last, ends
	 * with a newline.
	 */
	public String toString() {
		String sensorDetailInfo =  "Version = " +  version + "\n" +
			"Type = " + type + "\n" +
			"MaxRange = " + maxRange + "\n" +
			"Resolution = " + resolution + "\n" +
			"Power = " + power + "\n" +
			"MinDelay = " + minDelay + "\n" +
			"FIFO Max Count = " + fifoMaxEventCount + "\n";

		return sensorDetailInfo;
	}/*end of toString*/

}/*end of SrsRemoteSensorImpl*/
