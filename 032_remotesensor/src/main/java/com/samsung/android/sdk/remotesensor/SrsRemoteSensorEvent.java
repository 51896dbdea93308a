package com.samsung.android.sdk.remotesensor;

/**
* SrsRemoteSensorEvent is captured when SrsRemoteSensorListener's onSensorChanged method is called.
*
* There are two types of Remote Sensor Event
*
* Health Sensor event(TYPE_USER_ACTIVITY),
*
* 	  values[0] = State **( ManagerConstants.ACTIVITY_REST, ManagerConstants.ACTIVITY_STABLE ...)**
*
*
* Health Sensor event(TYPE_PEDOMETER),
*
*    values[0] = steps per meter **(int)**
*
*    values[1] = speed per (meter/sec) **(float)**
*
*    values[2] = distance in (meter) **(float)**
*    
* Health Sensor event(TYPE_WEARING_STATE),
*
*    values[0] = Wearing state **(int)**
*    
*    
* @see        SrsRemoteSensor
* @see        SrsRemoteSensorListener
* @see        SrsRemoteSensorManager
*/
public class SrsRemoteSensorEvent {

	/**
	* the array clients may change. For SensorEvent of type ACTIVITY,
	* PEDOMETER, the index 0 is step count, the index 1 is speed, and the index 2 is distance
	 */
	public float[] values;
	
	/**
	* the accuracy of this event
	*/
	public int     accuracy;
	/**
	* the timestamp of this event
	 */	
	public long    timestamp;
	/**
	* the sensor that generated the event
	 */	
	public SrsRemoteSensor sensor;

	/**
	 * Only this package can create events. The caller fixes the length of values, which starts as
	 * all zeros; the class comment lists three values for a pedometer event.
	 */
	SrsRemoteSensorEvent(int eventValuesSize) {
		values = new float[eventValuesSize];
	}
}
