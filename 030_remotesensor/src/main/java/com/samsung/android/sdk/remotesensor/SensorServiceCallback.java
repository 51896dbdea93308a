/*
 * Receives connection and sensor-discovery events and applies them directly to one
 * SrsRemoteSensorManager's package-private lists and maps. A peer disconnect drops the device ID,
 * tells each listener of that device's sensors that its sensor is disabled, empties those listener
 * lists and removes the sensors; once no device is left it resets the manager's collections. A
 * sensor-added event looks the sensor up through the manager's connector and appends it at most
 * once per sensor ID. Both paths change sensorList only while holding the manager's static lock.
 */
package com.samsung.android.sdk.remotesensor;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public final class SensorServiceCallback {
    /**
     * The manager whose collections this callback edits; assigned once in the constructor.
     */
    final SrsRemoteSensorManager manager;

    SensorServiceCallback(SrsRemoteSensorManager srsRemoteSensorManager) {
        this.manager = srsRemoteSensorManager;
    }

    public final void onPeerSensorServiceDisconnected(long deviceID) {
        Log.d("SrsRemoteSensorManager", "onPeerSensorServiceDisconnected () deviceID : " + deviceID);

		// The static field is read on each call, so this is whatever object the manager's most
		// recent set-up in initialize() created.
		Object monitor = SrsRemoteSensorManager.lock;
        synchronized (monitor) {
            ArrayList<SrsRemoteSensor> fullList = this.manager.sensorList;
            Log.d("SrsRemoteSensorManager", "[onPeerSensorServiceDisconnected] Before remove mConnectionList.size : " + this.manager.connectedDevices.size());
            // Removes the entry equal to this ID as an object, not by index; if the ID appears
            // twice, only the first match is removed.
            this.manager.connectedDevices.remove(Long.valueOf(deviceID));
            Log.d("SrsRemoteSensorManager", "[onPeerSensorServiceDisconnected] After remove mConnectionList.size : " + this.manager.connectedDevices.size());
            if (fullList != null) {
                Iterator<SrsRemoteSensor> iterator = fullList.iterator();
                while (iterator.hasNext()) {
                    SrsRemoteSensor sensor = iterator.next();
                    ArrayList<SrsRemoteSensorManager.EventListener> listenerList = this.manager.sensorListeners.get(sensor);
                    ArrayList<SrsRemoteSensorManager.EventListener> triggerList = this.manager.triggerListeners.get(sensor);
                    Iterator<SrsRemoteSensorManager.EventListener> listenerIterator = null;
                    SrsRemoteSensorManager.EventListener eventListener = null;
                    // Sensors are tied to a device through the ID held by RemoteSensorImpl, so
                    // each entry in sensorList must be that class or the cast throws
                    // ClassCastException.
                    if (((RemoteSensorImpl)sensor).getDeviceID() == deviceID && listenerList != null) {
                        Log.d("SrsRemoteSensorManager", "[onPeerSensorServiceDisconnected] check event listener list of sensor");
                        listenerIterator = listenerList.iterator();
                        while (listenerIterator.hasNext()) {
                            eventListener = listenerIterator.next();
                            Log.d("SrsRemoteSensorManager", "[onPeerSensorServiceDisconnected] onSensorDisabled()");
                            eventListener.onSensorDisabled(sensor);
                        }
                        Log.d("SrsRemoteSensorManager", "[onPeerSensorServiceDisconnected] clear sensor event list");
                        // The list is emptied but stays in sensorListeners under this sensor key,
                        // so the map entry outlives the sensor removed below.
                        listenerList.clear();
                    }
                    if (((RemoteSensorImpl)sensor).getDeviceID() == deviceID && triggerList != null) {
                        Log.d("SrsRemoteSensorManager", "[onPeerSensorServiceDisconnected] check trigger event listener list of sensor");
                        listenerIterator = triggerList.iterator();
                        while (listenerIterator.hasNext()) {
                            eventListener = listenerIterator.next();
                            Log.d("SrsRemoteSensorManager", "[onPeerSensorServiceDisconnected] trigger onSensorDisabled()");
                            eventListener.onSensorDisabled(sensor);
                        }
                        Log.d("SrsRemoteSensorManager", "[onPeerSensorServiceDisconnected] clear trigger sensor event list");
                        triggerList.clear();
                    }
                    if (((RemoteSensorImpl)sensor).getDeviceID() != deviceID) continue;
                    Log.d("SrsRemoteSensorManager", "[onPeerSensorServiceDisconnected] Removed Sensor ID : " + sensor.getSensorID() + " Device ID : " + ((RemoteSensorImpl)sensor).getDeviceID() + " deviceID : " + deviceID);
                    // Removing through the iterator lets the loop continue; calling
                    // fullList.remove here would make the next iterator.next() throw
                    // ConcurrentModificationException.
                    iterator.remove();
                }
                Log.d("SrsRemoteSensorManager", "[onPeerSensorServiceDisconnected] mSensorsList.size () : " + this.manager.sensorList.size());
            } else {
                Log.e("SrsRemoteSensorManager", "[onPeerSensorServiceDisconnected] No Sensor List");
            }
        }
        // Terminate the manager once no device is connected anymore
        if (this.manager.connectedDevices.size() <= 0) {
            Log.d("SrsRemoteSensorManager", "[SrsRemoteSensorManager] terminate called");
            if (this.manager.initialized) {
                if (this.manager.sensorList != null) {
                    this.manager.sensorList.clear();
                    // With these set to null and initialized cleared, the manager's public methods
                    // return early and onSensorAdded logs that the list is not valid; initialize()
                    // would build fresh collections because initialized is false.
                    this.manager.sensorList = null;
                }
                if (this.manager.sensorListeners != null) {
                    this.manager.sensorListeners.clear();
                    this.manager.sensorListeners = null;
                }
                if (this.manager.triggerListeners != null) {
                    this.manager.triggerListeners.clear();
                    this.manager.triggerListeners = null;
                }
                this.manager.initialized = false;
                Log.d("SrsRemoteSensorManager", "SrsRemoteSensorManager is terminated");
            } else {
                Log.d("SrsRemoteSensorManager", "SrsRemoteSensorManager is not initialized");
            }
        }
    }

    public final void onSensorAdded(int sensorID) {
		RemoteSensorImpl remoteSensor;
        // A missing connector and an unknown sensor ID both end the call before the lock is taken.
        if ((remoteSensor = this.manager.connector != null ? this.manager.connector.getSensor2(sensorID) : null) == null) {
            Log.e("SrsRemoteSensorManager", "[onSensorAdded] called. but no matched sensor");
            return;
        }
        // Type 67 is never added, as the log states, so getSensorList can never return such a
        // sensor.
        if (remoteSensor.getType() == 67) {
            Log.e("SrsRemoteSensorManager", "[onSensorAdded] Skip HRM Sensor.");
            return;
        }

        synchronized(SrsRemoteSensorManager.lock) {
            ArrayList<SrsRemoteSensor> list;
            if ((list = this.manager.sensorList) != null) {

                // Duplicates are judged by sensor ID alone, so a second object with an ID already
                // listed is dropped even if its other fields differ.
                for (SrsRemoteSensor srsRemoteSensor : list) {
                    if (srsRemoteSensor.getSensorID() == remoteSensor.getSensorID()) {
                        Log.e("SrsRemoteSensorManager", "[onSensorAdded] Sensor aleary added!");
                        return;
                    }
                }

                list.add(remoteSensor);

            } else {
                Log.e("SrsRemoteSensorManager", "[onSensorAdded] Sensor List is not valid");
            }
        }

        Log.d("SrsRemoteSensorManager", "[onSensorAdded] sensor added");

    }
}
