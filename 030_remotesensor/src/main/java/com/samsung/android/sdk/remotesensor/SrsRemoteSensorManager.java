/*
 * Keeps the remote sensors known to the app and, for each sensor, the listeners registered for
 * continuous events and for trigger events, and passes start, stop and trigger requests to a
 * RemoteSensorServiceAdapter by sensor ID. The constructor takes the context from an initialized
 * Srs, builds the adapter, hooks a SensorServiceCallback to it and creates the collections. That
 * callback later adds sensors, removes a disconnected device's sensors and can reset the manager.
 * Public methods check initialized and their arguments first, then work on the shared collections,
 * and the static lock guards sensorList.
 */
package com.samsung.android.sdk.remotesensor;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SrsRemoteSensorManager {
    public static final int SENSOR_DELAY_FASTEST = 0;
    public static final int SENSOR_DELAY_FAST = 1;
    public static final int SENSOR_DELAY_NORMAL = 2;
    public static final int SENSOR_DELAY_SLOW = 3;
    /**
     * IDs of connected peer devices; SensorServiceCallback removes entries on disconnect and
     * resets the manager when the list becomes empty. Stays null if the constructor returns early.
     */
    ArrayList<Long> connectedDevices = null;
    ArrayList<SrsRemoteSensor> sensorList = null;
    /**
     * Static, so shared by all instances; initialize() assigns a new object each time it runs its
     * set-up, and each synchronized block reads the field when it is entered.
     */
    static Object lock = null;
    /**
     * Listeners for continuous events, keyed by sensor through its equals and hashCode; a key can
     * remain with an empty list after its sensor has been removed.
     */
    HashMap<SrsRemoteSensor, ArrayList<EventListener>> sensorListeners = null;
    /**
     * Filled only by requestTriggerSensor and never changed by either unregisterListener method.
     */
    HashMap<SrsRemoteSensor, ArrayList<EventListener>> triggerListeners = null;
    RemoteSensorServiceAdapter connector = null;
    private SensorServiceCallback callback = null;
    /**
     * Set by initialize() and cleared by SensorServiceCallback after the last device disconnects;
     * each public method returns early while it is false.
     */
    boolean initialized = false;

    public SrsRemoteSensorManager(Srs srs) {
        this.initialized = false;
        // A null Srs or context (Srs.initialize not called, or it failed) leaves everything null
        // and initialized false, so each public method returns early.
        if (srs == null || srs.mContext == null) {
            Log.e("SrsRemoteSensorManager", "[SrsRemoteSensorManager] Srs instance or Context is null");
            return;
        }
        this.connectedDevices = new ArrayList();
        this.connector = new RemoteSensorServiceAdapter(srs.mContext);
        this.callback = new SensorServiceCallback(this);
        if (this.connector != null) {
            this.connector.setListener(this.callback);
        }
        this.initialize();
    }

    /**
     * A call while already initialized returns true without replacing anything; both paths return
     * true.
     */
    final boolean initialize() {
        Log.d("SrsRemoteSensorManager", "[SrsRemoteSensorManager] initialization called");
        if (!this.initialized) {
            lock = new Object();
            this.sensorList = new ArrayList();
            this.sensorListeners = new HashMap();
            this.triggerListeners = new HashMap();
            this.initialized = true;
            return true;
        }
        return true;
    }

    /**
     * Type -1 returns the internal list itself, so callers see later additions and removals and
     * their own edits change the manager's list; any other type gets a new filtered list. Returns
     * null, not an empty list, when uninitialized, when no sensors are known or when none match.
     * Example: sensors of types 1, 1 and 4 queried with type 1 give a new list of two.
     */
    public List<SrsRemoteSensor> getSensorList(int type) {
        Log.d("SrsRemoteSensorManager", "[SrsRemoteSensorManager] getSensorList is called");
        if (!this.initialized) {
            Log.e("SrsRemoteSensorManager", "[getSensorList] SrsRemoteSensorManager is not initialized");
            return null;
        }
        if (this.sensorList == null || this.sensorList.size() <= 0) {
            Log.e("SrsRemoteSensorManager", "[getSensorList] mSensorsList is null or empty");
            return null;
        }
        if (-1 == type) {
            Log.d("SrsRemoteSensorManager", "[getSensorList] No Of Sensors : " + this.sensorList.size() + " Sensor Type : " + type);
            return this.sensorList;
        }
        ArrayList<SrsRemoteSensor> sensorsList = new ArrayList<SrsRemoteSensor>();
        for (SrsRemoteSensor srsRemoteSensor : this.sensorList) {
            if (srsRemoteSensor == null) {
                Log.e("SrsRemoteSensorManager", "[getSensorList] sensor is null");
                continue;
            }
            if (srsRemoteSensor.getType() != type) continue;
            sensorsList.add(srsRemoteSensor);
        }
        if (sensorsList.size() > 0) {
            Log.d("SrsRemoteSensorManager", "[getSensorList] No Of Sensors : " + sensorsList.size() + " Sensor Type : " + type);
        } else {
            Log.e("SrsRemoteSensorManager", "[getSensorList] Sensor is not available for type : " + type);
            return null;
        }
        return sensorsList;
    }

    /**
     * rate must be 0..3 (the SENSOR_DELAY values) and maxBatchReportLatency must not be negative,
     * but only the listener and the sensor are passed on to registerListenerImpl.
     */
    public boolean registerListener(EventListener eventListener, SrsRemoteSensor srsRemoteSensor, int rate, int maxBatchReportLatency) {
        if (!this.initialized) {
            Log.e("SrsRemoteSensorManager", "[registerListener] SrsRemoteSensorManager is not initialized");
            return false;
        }
        if (eventListener == null || srsRemoteSensor == null || rate < 0 || rate > 3 || maxBatchReportLatency < 0) {
            Log.e("SrsRemoteSensorManager", "[registerListener] Invalid input");
            return false;
        }
        return this.registerListenerImpl(eventListener, srsRemoteSensor);
    }

    public void unregisterListener(EventListener eventListener, SrsRemoteSensor srsRemoteSensor) {
        if (!this.initialized) {
            Log.e("SrsRemoteSensorManager", "[unregisterListener] SrsRemoteSensorManager is not initialized");
            return;
        }
        if (eventListener == null || srsRemoteSensor == null) {
            Log.e("SrsRemoteSensorManager", "[unregisterListener] Invalid input");
            return;
        }
        this.unregisterListenerImpl(eventListener, srsRemoteSensor);
    }

    /**
     * Passes a null sensor so that unregisterListenerImpl removes the listener from every sensor's
     * continuous list.
     */
    public void unregisterListener(EventListener eventListener) {
        if (!this.initialized) {
            Log.e("SrsRemoteSensorManager", "[unregisterListener] SrsRemoteSensorManager is not initialized");
            return;
        }
        if (eventListener == null) {
            Log.e("SrsRemoteSensorManager", "[unregisterListener] Invalid input");
            return;
        }
        this.unregisterListenerImpl(eventListener, null);
    }

    public boolean requestTriggerSensor(EventListener eventListener, SrsRemoteSensor srsRemoteSensor) {
        Log.i("SrsRemoteSensorManager", "requestTriggerSensor ()");
        if (!this.initialized) {
            Log.e("SrsRemoteSensorManager", "[requestTriggerSensor] SrsRemoteSensorManager is not initialized");
            return false;
        }
        if (eventListener == null || srsRemoteSensor == null) {
            Log.e("SrsRemoteSensorManager", "[requestTriggerSensor] Invalid input");
            return false;
        }
        // Types 65 and 66 are refused, as the log states, before any state is touched.
        if (srsRemoteSensor.getType() == 65 || srsRemoteSensor.getType() == 66) {
            Log.e("SrsRemoteSensorManager", "[requestTriggerSensor] will not support for TYPE_USER_ACTIVITY and TYPE_PEDOMETER sensors");
            return false;
        }
        // Only the membership check runs under the lock; the map update below runs without it.
        Object monitor = lock;
        synchronized (monitor) {
            if (!this.sensorList.contains(srsRemoteSensor)) {
                Log.e("SrsRemoteSensorManager", "[requestTriggerSensor] No sensor to register listener into");
                return false;
            }
        }
        ArrayList<EventListener> listenerList = null;
        if (this.triggerListeners.containsKey(srsRemoteSensor)) {
            listenerList = this.triggerListeners.get(srsRemoteSensor);
            if (listenerList == null) {
                listenerList = new ArrayList();
                listenerList.add(eventListener);
            } else if (!listenerList.contains(eventListener)) {
                listenerList.add(eventListener);
            } else {
                // A listener already present is not added again, yet the request below is still
                // sent and true is returned.
                Log.e("SrsRemoteSensorManager", "[requestTriggerSensor] duplicatied listener registeration");
            }
        } else {
            listenerList = new ArrayList();
            listenerList.add(eventListener);
            this.triggerListeners.put(srsRemoteSensor, listenerList);
        }
        Log.d("SrsRemoteSensorManager", "[requestTriggerSensor] sensor ID: " + srsRemoteSensor.getSensorID());
        if (this.connector != null) {
            // A trigger request goes to the adapter on every call that reaches this point,
            // including for a duplicate listener.
            this.connector.requestTriggerSensor(srsRemoteSensor.getSensorID());
        }
        return true;
    }

    /**
     * The sensor must be present in sensorList by equals. activateSensorEvent is sent on every
     * successful call, so adding a second listener to the same sensor sends it again.
     */
    private boolean registerListenerImpl(EventListener eventListener, SrsRemoteSensor srsRemoteSensor) {
        Log.i("SrsRemoteSensorManager", "registerListenerImpl()");
        Object monitor = lock;
        synchronized (monitor) {
            if (!this.sensorList.contains(srsRemoteSensor)) {
                Log.e("SrsRemoteSensorManager", "No sensor to register listener - Sensor ID : " + srsRemoteSensor.getSensorID() + " Device ID : " + ((RemoteSensorImpl)srsRemoteSensor).getDeviceID());
                return false;
            }
        }
        ArrayList<EventListener> listenerList = null;
        if (this.sensorListeners.containsKey(srsRemoteSensor)) {
            listenerList = this.sensorListeners.get(srsRemoteSensor);
            if (listenerList == null) {
                listenerList = new ArrayList();
                listenerList.add(eventListener);
            } else if (!listenerList.contains(eventListener)) {
                listenerList.add(eventListener);
            } else {
                Log.e("SrsRemoteSensorManager", "duplicatied listener registeration");
            }
        } else {
            listenerList = new ArrayList();
            listenerList.add(eventListener);
            this.sensorListeners.put(srsRemoteSensor, listenerList);
        }
        Log.d("SrsRemoteSensorManager", "[registerListenerImpl] sensor ID: " + srsRemoteSensor.getSensorID());
        if (this.connector != null) {
            this.connector.activateSensorEvent(srsRemoteSensor.getSensorID());
        }
        return true;
    }

    private void unregisterListenerImpl(EventListener eventListener, SrsRemoteSensor srsRemoteSensor) {
        Log.i("SrsRemoteSensorManager", "unregisterListenerImpl()");
        if (srsRemoteSensor != null) {
            Object monitor = lock;
            synchronized (monitor) {
                if (!this.sensorList.contains(srsRemoteSensor)) {
                    Log.e("SrsRemoteSensorManager", "No sensor to unregister listener into");
                    return;
                }
            }
            if (!this.sensorListeners.containsKey(srsRemoteSensor)) {
                Log.e("SrsRemoteSensorManager", "No sensor listener to be unregistered into sensor");
                return;
            }
            // The connector is told to stop the sensor once no listener is left on it.
            ArrayList<EventListener> listenerList = this.sensorListeners.get(srsRemoteSensor);
            // The result of remove is not used: a stop goes out whenever the list ends empty,
            // including when this listener was absent and the list was already empty, as after a
            // disconnect cleared it.
            listenerList.remove(eventListener);
            if (this.connector != null && listenerList.isEmpty()) {
                this.connector.stopActiveSensorEvent(srsRemoteSensor.getSensorID());
            }
            return;
        } else {
            // With no sensor given, the listener is removed from every sensor's list. A stop
            // request is sent for each sensor left with no listener, and trigger listeners are kept.
            Object monitor = lock;
            synchronized (monitor) {
                // size is read once; the loop changes only listener lists, not sensorList, and
                // holding the lock keeps the callback's removals out until the loop ends.
                int size = this.sensorList.size();
                for (int i = 0; i < size; ++i) {
                    SrsRemoteSensor sensorInList = this.sensorList.get(i);
                    ArrayList<EventListener> listenerList = this.sensorListeners.get(sensorInList);
                    if (listenerList == null) continue;
                    // The && order means a stop is sent only when this listener was actually
                    // removed and that emptied the list. Example: sensor A has listeners L and M
                    // and sensor B has only L; removing L stops B but not A.
                    if (listenerList.remove(eventListener) && listenerList.isEmpty() && this.connector != null) {
                        this.connector.stopActiveSensorEvent(sensorInList.getSensorID());
                    }
                    Log.e("SrsRemoteSensorManager", "try to unregister listener");
                }
                return;
            }
        }
    }

    /**
     * Implemented by callers. SensorServiceCallback calls onSensorDisabled on each continuous and
     * trigger listener of a sensor whose device disconnects.
     */
    public static interface EventListener {
        public void onAccuracyChanged(SrsRemoteSensor sensor, int accuracy);

        public void onSensorValueChanged(SrsRemoteSensorEvent event);

        public void onSensorDisabled(SrsRemoteSensor sensor);
    }

}
