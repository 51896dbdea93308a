package com.samsung.android.remotesensor;

/**
 * Implement this interface to receive callback on remote sensor data
 * updated event and remote sensor manager's lifecycle events.
 * The interface also allows to get callback notifications for remote
 * device connect/disconnect events.
 *
 * Passing this interface as parameter to the Remote sensor manager requires
 * to obtain a Looper from the calling thread. The callbacks will be delivered
 * through the message loop of the passed in Looper.
 *
 * If there is no thread looper avaialble for your use, then pass in the
 * looper corresponding to the UI thread:
 * {@link android.app.Application#getMainLooper() getMainLooper()}
 */
public interface RemoteSensorCallback {

    /**
     * This is called once the Sensor manager is stop() is called by the user
     * or Just prior to un-expected stoppage due to some unrecoverable error.
     */
    void onSensorManagerStopped();

    /**
     * Called by the Remote sensor manager to notify the Application of a new Sensor
     * device that supports remote sensors.
     *
     * @param node the new remote sensor device.
     */
    void onSensorNodeFound(RemoteSensorNode node);

    /**
     * Called by the Remote sensor manager when a device is lost or disconnected.
     *
     * @param node the sensor device that has disconnected.
     */
    void onSensorNodeLost(RemoteSensorNode node);

    /**
     * Called by the Remote sensor manager when a activated sensor state gets updated.
     *
     * @param sensorEvent the sensor event.
     */
    void onRemoteSensorChanged(RemoteSensorEvent sensorEvent);
}
