package com.samsung.android.sdk.remotesensor;

/**SrsRemoteSensor indicates a Health or Environment or device event sensor according to a predefined specification.
 *  <p>
 *  A SrsRemoteSensor represents a real sensor, either hardware or software.
 *
 * @see        SrsRemoteSensorEvent
 * @see        SrsRemoteSensorManager
 */
public interface SrsRemoteSensor {
	/**
	 * A constant describing all sensor types.
	 */
	static final int TYPE_ALL                        = -1;
	
	/**
	 * User activity health sensor type.
	 */
	public static final int TYPE_USER_ACTIVITY           = 65;
	
	/**
	 * Pedometer health sensor type.
	 */
	public static final int TYPE_PEDOMETER               = 66;
	
	/**
	 * Wearing state health sensor type.
	 */
	public static final int TYPE_WEARING_STATE           = 68;
	
	/**
	* This health sensor is used to Get sensor ID.
	* @return SensorID     Sensor porovider ID
	*/
	int getSensorID();
	
	/**
	* This health sensor is used to Get sensor type.
	* @return SensorType     Sensor porovider Type
	* 				<ul>
	*				<li> SrsRemoteSensor.TYPE_USER_ACTIVITY
	*				<li> SrsRemoteSensor.TYPE_PEDOMETER
	* 			        </ul>
	*/
	int getType();
	
	/**
	* Get the device type of the sensor
	* @return the device type of the sensor, or 0 if the type is not valid
	*/
	int getDeviceType();
	
	/**
	* Get the version of the sensor's module.
	* @return the version of the sensor's module, or 0 if there is no version number, or -1 if the version cannot be determined
	*/
	int getVersion();
	
	/**
	* Get the maximum detection range of this sensor in the sensor's unit.
	* @return the maximum detection range of this sensor in the sensor's unit, or 0 if this type of sensor hasn't a maximum range
	*/
	float getMaximumRange();
	
	/**
	* Get the resolution of this sensor in the sensor's unit.
	* @return the resolution of this sensor in the sensor's unit
	*/
	float getResolution();
	
	/**
	* Get the power of this sensor in mA.
	* @return the power of this sensor in mA, or 0 if this type of sensor hasn't a power parameter
	*/
	float getPower();
	
	/**
	* Get the minimum delay allowed between two events in microsecond or zero if the sensor is not a streaming one.
	* @return the minimum delay allowed between two events in microsecond or zero if the sensor is not a streaming one
	*/
	int getMinDelay();
	
	/**
	* Get the reserved maximum number of sensor event that can be cached in the sensor event FIFO.
	* @return the reserved maximum number of sensor event that can be cached in the sensor event FIFO, or zero if a FIFO is not reserved for this sensor 
	*/
	int getFifoMaxEventCount();
} /*end of SrsRemoteSensor */
