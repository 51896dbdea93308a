/*
 * Keeps a list of remote sensors that a RemoteSensorServiceAdapter reports, plus two maps from
 * each sensor to its listeners: regular listeners get every event, and trigger listeners get one
 * event and are then dropped. The adapter calls back into the inner listener class. A peer
 * connection may rebuild state, a disconnection notifies and removes that device's sensors and
 * tears everything down when no device is left, an added sensor is appended to the list, and an
 * incoming event is copied and handed to each listener on a new thread. The public register and
 * request methods add a listener to a map and ask the adapter to start active or passive events
 * for the sensor. Unregistering asks the adapter to stop once a sensor has no listener left. Every
 * public method refuses to act while the manager is not initialized, which is the case after a
 * failed construction and after the last peer disconnects, until a peer connects again.
 */
package com.samsung.android.sdk.remotesensor;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * SrsRemoteSensorManager class provides APIs for managing the remote sensors
 *
 */
public class SrsRemoteSensorManager {
    
    /**
     * Fastest speed sensor delay (set to 0 microseconds)
     * 
     */
    public static final int SENSOR_DELAY_FASTEST = 0;

    /**
     * Game rate sensor delay (set to 20000 microseconds)
     * 
     */
    public static final int SENSOR_DELAY_FAST = 1;

    /**
     * Normal sensor delay (set to 66667 microseconds) <br/>
     * update speed of 15 Hz
     * 
     */
    public static final int SENSOR_DELAY_NORMAL = 2;

    /**
     * UI sensor delay (set to 200000 microseconds) <br/>
     * update speed of 5 Hz
     * 
     */
    public static final int SENSOR_DELAY_SLOW = 3;

    private static final String LOG_TAG = "SrsRemoteSensorManager";

    /**
     * Device IDs of connected peers, each held at most once. The first ID added after the list is
     * empty runs initialization, and removing the last one runs terminate.
     */
    private ArrayList<Long> mConnectionList = null;    

    /**
     * Sensors whose type equals this value are never put into the sensor list by onSensorAdded.
     */
    private static final int TYPE_HEART_RATE = 67;
    private ArrayList<SrsRemoteSensor> mSensorsList = null;
    /**
     * Static, so one lock is shared by every manager instance. initialization replaces it with a
     * new object each time it runs from the uninitialized state, and terminate leaves it in place.
     */
    private static Object sSensorListLock = null;

    /**
     * Regular listeners per sensor, each listener at most once per list. A disconnect clears a
     * sensor's list but keeps the map entry.
     */
    private HashMap<SrsRemoteSensor, ArrayList<EventListener>> mSensorListeners = null;
    /**
     * One-shot listeners per sensor. The whole entry is removed from the map after the first event
     * for that sensor is delivered.
     */
    private HashMap<SrsRemoteSensor, ArrayList<EventListener>> mSensorTriggerListeners = null;

    private RemoteSensorServiceAdapter mServiceAdapter = null;
    private RemoteSensorServiceAdapterListener mServiceAdapterListener = null;

    /**
     * Set by initialization and cleared by terminate. While false, the public methods return false
     * or null, or simply return, without touching the lists or maps.
     */
    private boolean mIsManagerInit = false;

    /**
     * EventListener class notifies sensor data value and accuracy changed
     * 
     */
    public interface EventListener {

        /**
         * Listener function implemented by the client to receive the changed sensor data for the
         * registered sensor. <br/>
         * Please check SrsRemoteSensorEvent class for detailed information on the structure of the
         * remote sensor event data.
         * 
         * @param event
         *            : remote sensor data.
         */
        public void onSensorValueChanged(SrsRemoteSensorEvent event);

        /**
         * Listener function implemented by the client to receive the changed accuracy of the
         * sensor.
         * 
         * @param sensor
         *            : Changed sensor
         * @param accuracy
         *            : Changed accuracy of the sensor
         */
        public void onAccuracyChanged(SrsRemoteSensor sensor, int accuracy);

        /**
         * Called synchronously, under the list lock, for every regular and trigger listener of a
         * sensor whose device disconnects. The listener lists are cleared afterwards, so no
         * further events reach these listeners.
         */
        public void onSensorDisabled(SrsRemoteSensor sensor);
    }

    /**
     * Receives the adapter's callbacks and is the only path by which sensors enter or leave
     * mSensorsList once the manager is built.
     */
    class RemoteSensorServiceAdapterListener implements IRemoteSensorServiceAdapterListener {

        /**
         * If the connection list was empty, state is rebuilt before the ID is recorded.
         * initialization does nothing while mIsManagerInit is still true, so the first peer after
         * construction keeps the existing state, while a peer that arrives after a terminate
         * brings back an empty sensor list and empty maps.
         */
        public void onPeerSensorServiceConnected (long deviceID) {
            Log.d(LOG_TAG, "onPeerSensorServiceConnected() deviceID : " + deviceID);

            if (mConnectionList == null) {
                mConnectionList = new ArrayList<Long>();
            }

            Log.d(LOG_TAG, "[onPeerSensorServiceConnected] Before initialize mConnectionList.size : "
                + mConnectionList.size());
            if ( mConnectionList.size() <= 0) {
                initialization();
            }

            // A repeated connect for the same device adds no second entry, so one disconnect is
            // enough to remove it.
            if (!mConnectionList.contains(deviceID)) {
                mConnectionList.add(deviceID);
            }

            Log.d(LOG_TAG, "[onPeerSensorServiceConnected] After add mConnectionList.size : "
                    + mConnectionList.size());
        }

        public void onPeerSensorServiceDisconnected (long deviceID) {
            Log.d(LOG_TAG, "onPeerSensorServiceDisconnected () deviceID : " + deviceID);

            synchronized (sSensorListLock) {
                // fullList is the same object as mSensorsList, so it.remove below removes sensors
                // from the manager's own list.
                ArrayList<SrsRemoteSensor> fullList = mSensorsList;
                Log.d(LOG_TAG, "[onPeerSensorServiceDisconnected] Before remove mConnectionList.size : " + mConnectionList.size());
                // Boxing to Long selects remove(Object), so the entry equal to deviceID is removed
                // rather than an entry at an index.
                mConnectionList.remove(Long.valueOf(deviceID));
                Log.d(LOG_TAG, "[onPeerSensorServiceDisconnected] After remove mConnectionList.size : " + mConnectionList.size());

                if (fullList != null) {
                    ArrayList<EventListener> list = null;
                    ArrayList<EventListener> triggerList = null;
                    Iterator <SrsRemoteSensor> it = null;
                    SrsRemoteSensor sensor = null;
                    it = fullList.iterator();
                    
                    while (it.hasNext()) {
                        sensor = it.next();
                        list = mSensorListeners.get(sensor);
                        triggerList = mSensorTriggerListeners.get(sensor);

                        // Only sensors owned by the disconnecting device are affected. Their
                        // regular listeners are told first, then the list is emptied while its map
                        // entry stays.
                        if ((((SrsRemoteSensorImpl)sensor).getDeviceID() == deviceID) && (list != null)) {
                            Log.d(LOG_TAG, "[onPeerSensorServiceDisconnected] check event listener list of sensor");
                            for (EventListener e : list) {
                                Log.d(LOG_TAG, "[onPeerSensorServiceDisconnected] onSensorDisabled()");
                                e.onSensorDisabled(sensor);
                            }
                            Log.d(LOG_TAG, "[onPeerSensorServiceDisconnected] clear sensor event list");
                            list.clear();
                        }

                        if ((((SrsRemoteSensorImpl)sensor).getDeviceID() == deviceID) && (triggerList != null)) {
                            Log.d(LOG_TAG, "[onPeerSensorServiceDisconnected] check trigger event listener list of sensor");
                            for (EventListener e : triggerList) {
                                Log.d(LOG_TAG, "[onPeerSensorServiceDisconnected] trigger onSensorDisabled()");
                                e.onSensorDisabled(sensor);
                            }
                            Log.d(LOG_TAG, "[onPeerSensorServiceDisconnected] clear trigger sensor event list");
                            triggerList.clear();
                        }

                        // Removing the sensor makes later register, unregister and trigger
                        // requests for it fail their contains check until the adapter adds it
                        // again.
                        if (((SrsRemoteSensorImpl)sensor).getDeviceID() == deviceID) {
                            Log.d(LOG_TAG, "[onPeerSensorServiceDisconnected] Removed Sensor ID : " + sensor.getSensorID()
                                + " Device ID : " + ((SrsRemoteSensorImpl)sensor).getDeviceID() + " deviceID : " + deviceID);
                            it.remove();
                        }
                    }
                    Log.d(LOG_TAG, "[onPeerSensorServiceDisconnected] mSensorsList.size () : " + mSensorsList.size());
                } else {
                    Log.e(LOG_TAG, "[onPeerSensorServiceDisconnected] No Sensor List");
                }
            }
            // Runs outside the lock. With no device left, terminate nulls the sensor list and both
            // maps.
            if (mConnectionList.size() <= 0) {
                terminate();
            }
        }

        /**
         * Only logs the new state; nothing in the manager changes.
         */
        public void onSensorStateChanged (long sensorId, boolean bSensorState) {
            Log.d(LOG_TAG, "[onSensorStateChanged] Sensor ID : " + sensorId + " State : " + bSensorState);
        }

        /**
         * Wraps one listener call so that each delivery can run on its own thread. Every runner
         * created for the same incoming event shares one SrsRemoteSensorEvent object.
         */
        public class ListenerRunner implements Runnable {

            private EventListener mEventListener = null;
            private SrsRemoteSensorEvent mEvent = null;

            ListenerRunner(EventListener listener, SrsRemoteSensorEvent event) {
                mEventListener = listener;
                mEvent = event;
            }
            
            public void run() {
                if (mEventListener != null) {
                    Log.i(LOG_TAG, "onSensorChanged()");
                    mEventListener.onSensorValueChanged(mEvent);
                }
            }
        };

        /**
         * Converts the service event, finds the sensor with the matching ID and dispatches to its
         * trigger listeners and then its regular listeners, each listener on a new thread. A null
         * event or null values array is only logged.
         */
        public void onSensorChanged(IRemoteSensorEvent event) {

            ArrayList<EventListener> list = null;
            ArrayList<EventListener> triggerList = null;
            SrsRemoteSensorEvent convertedEvent = null;

            if ((event != null) && (event.values != null)) {

                // The copy has the same length as the incoming values. For example, three values
                // give a three-element array, filled element by element.
                convertedEvent = new SrsRemoteSensorEvent(event.values.length);
                convertedEvent.accuracy = event.accuracy;
                convertedEvent.timestamp = event.timestamp;
                for (int i=0 ; i< event.values.length ; i++) {
                    convertedEvent.values[i] = event.values[i];
                }

                int size = 0;
                // First pass: sets convertedEvent.sensor to the first list entry with the same ID.
                // If no entry matches, no listener is called either, because the second pass
                // matches on the same ID.
                synchronized (sSensorListLock) {
                    SrsRemoteSensor sensorObject = null;
                    size = (mSensorsList != null) ? mSensorsList.size() : 0;
                    for (int i = 0; i < size; i++) {
                        sensorObject = mSensorsList.get(i);
                        if (sensorObject.getSensorID() == event.getSensorID()) {
                            convertedEvent.sensor = sensorObject;
                            break;
                        }
                    }
                }

                // Second pass: walks the list without holding the lock and takes the lock only
                // while it reads and updates the listener maps.
                if (mSensorsList != null) {
                    Iterator <SrsRemoteSensor> it = null;
                    SrsRemoteSensor sensor = null;
                    it = mSensorsList.iterator();
                    while (it.hasNext()) {
    
                        sensor = it.next();
    
                        if (sensor.getSensorID() == event.getSensorID()) {
                            Log.d(LOG_TAG, "[SrsRemoteSensorManager.onSensorChanged] valid sensorID: " + event.getSensorID());
                            synchronized (sSensorListLock) {
                                Log.d(LOG_TAG, "[SrsRemoteSensorManager.onSensorChanged] get event listener");
                                list = mSensorListeners.get(sensor);
                                triggerList = mSensorTriggerListeners.get(sensor);
                                // Each trigger listener gets its own thread, and then the map
                                // entry is dropped. Another event therefore needs a new
                                // requestTriggerSensor call before trigger listeners hear from
                                // this sensor again.
                                if (triggerList != null) {
                                    Log.d(LOG_TAG, "[SrsRemoteSensorManager.onSensorChanged] Trigger Event called");
                                    for (EventListener e : triggerList) {
                                        ListenerRunner listenerRunner = new ListenerRunner (e, convertedEvent);
                                        Thread thread = new Thread(listenerRunner);
                                        thread.start();
                                    }
                                    mSensorTriggerListeners.remove(sensor);
                                    Log.d(LOG_TAG, "[SrsRemoteSensorManager.onSensorChanged] Trigger List Size : " + mSensorTriggerListeners.size());
                                } else {
                                    Log.d(LOG_TAG, "[SrsRemoteSensorManager.onSensorChanged] No Trigger Event");
                                }
                            }

                            // Regular listeners stay registered after delivery, except for the
                            // wearing-state type handled just below.
                            if (list != null) {
                                for (EventListener e : list) {
                                    ListenerRunner listenerRunner = new ListenerRunner (e, convertedEvent);
                                    Thread thread = new Thread(listenerRunner);
                                    thread.start();
                                }
    
                                // passive event sensors deliver once, then their listeners are dropped
                                if (sensor.getType() == SrsRemoteSensor.TYPE_WEARING_STATE) {
                                    Log.d(LOG_TAG, "[SrsRemoteSensorManager.onSensorChanged] Passive event sensor listerner is removed : " + sensor.getType());
                                    mSensorListeners.remove(sensor);
                                }
                            } else {
                                Log.e(LOG_TAG, "[SrsRemoteSensorManager.onSensorChanged] Event Listener is null !!!!!!!");
                            }
                            // Stops after the first sensor with a matching ID, so at most one
                            // sensor's listeners are called per event.
                            break;
                        }
                    }
                }
            } else {
                Log.e(LOG_TAG, "[SrsRemoteSensorManager.onSensorChanged] event or event.values is null !!!!!!!");
            }
        }

        /**
         * Fetches the sensor object for the ID from the adapter and appends it to the list. It is
         * skipped if the adapter returns null, if its type is the excluded value, or if a sensor
         * with the same ID is already listed. While the list is null after a terminate, nothing is
         * added.
         */
        public void onSensorAdded(int sensorId) {
            SrsRemoteSensorImpl sensor = null;

            sensor = getSensor(sensorId);
            
            if (sensor == null) {
                Log.e(LOG_TAG, "[onSensorAdded] called. but no matched sensor");
                return;
            }

            if (sensor.getType() == TYPE_HEART_RATE) {
                Log.e(LOG_TAG, "[onSensorAdded] Skip HRM Sensor.");
                return;
            }

            synchronized (sSensorListLock) {           
                ArrayList<SrsRemoteSensor> fullList = mSensorsList;
                if (fullList != null) {
                    Iterator <SrsRemoteSensor> it = null;
                    SrsRemoteSensor tmpsensor = null;
                    it = fullList.iterator();
                    
                    while (it.hasNext()) {
                        tmpsensor = it.next();
    
                        if (tmpsensor.getSensorID() == sensor.getSensorID()) {
                            Log.e(LOG_TAG, "[onSensorAdded] Sensor aleary added!");
                            return;
                        }
                    }
    
                    fullList.add(sensor);
                } else {
                    Log.e(LOG_TAG, "[onSensorAdded] Sensor List is not valid");
                }
            }

            Log.d(LOG_TAG, "[onSensorAdded] sensor added");
        }
    }

    /**
     * With a null Srs or a null context, the constructor returns before creating the adapter and
     * leaves mIsManagerInit false, so every public method refuses from then on. Otherwise it wires
     * the adapter to the inner listener and builds the empty state.
     */
    public SrsRemoteSensorManager(Srs srs) {
        mIsManagerInit = false;
        if (srs == null || srs.mContext == null) {
            Log.e(LOG_TAG, "[SrsRemoteSensorManager] Srs instance or Context is null");
            return;
        }
        mConnectionList = new ArrayList<Long>();
        mServiceAdapter = new RemoteSensorServiceAdapter(srs.mContext);
        mServiceAdapterListener = new RemoteSensorServiceAdapterListener();

        if (mServiceAdapter != null) {
            mServiceAdapter.setEventListener(mServiceAdapterListener);
        }

        initialization();
    }

    /**
     * Creates a new lock, an empty sensor list and empty listener maps, but only when the manager
     * is not initialized. It always returns true.
     */
    private boolean initialization() {
        Log.d(LOG_TAG, "[SrsRemoteSensorManager] initialization called");

        if (!mIsManagerInit) {
            sSensorListLock = new Object();
            mSensorsList = new ArrayList<SrsRemoteSensor>();
            mSensorListeners = new HashMap<SrsRemoteSensor, ArrayList<EventListener>>();
            mSensorTriggerListeners = new HashMap<SrsRemoteSensor, ArrayList<EventListener>>();
            mIsManagerInit = true;
        }
        return true;
    }

    /**
     * Clears and nulls the sensor list and both maps and marks the manager uninitialized. The
     * connection list and the lock are kept.
     */
    private void terminate() {
        Log.d(LOG_TAG, "[SrsRemoteSensorManager] terminate called");

        if (mIsManagerInit) {
            if (mSensorsList != null) {
                mSensorsList.clear();
                mSensorsList = null;
            }
    
            if (mSensorListeners != null) {
                mSensorListeners.clear();
                mSensorListeners = null;
            }

            if (mSensorTriggerListeners != null) {
                mSensorTriggerListeners.clear();
                mSensorTriggerListeners = null;
            }


            mIsManagerInit = false;
            Log.d(LOG_TAG, "SrsRemoteSensorManager is terminated");
        } else {
            Log.d(LOG_TAG, "SrsRemoteSensorManager is not initialized");
        }
    }

    /**
     * Get list of connected remote sensor.
     * Returns: <ul> <li>List of installed sensors that matches the requested sensor type. <li/>
     * <li>null if no such sensor exists. <li/> <ul/>
     * 
     * @param type
     *            of sensor requested, or -1 for all sensors
     *
     * @see SrsRemoteSensor Interface to check the supported sensor type.
     */
    public List<SrsRemoteSensor> getSensorList(int type) {
        // For TYPE_ALL the internal list itself is returned, so sensors that the callbacks later
        // add or remove show up in the caller's list. For any other type, a new list holding only
        // the matching sensors is returned. Both paths return null when nothing is available.
        Log.d(LOG_TAG, "[SrsRemoteSensorManager] getSensorList is called");

        if (!mIsManagerInit) {
            Log.e(LOG_TAG, "[getSensorList] SrsRemoteSensorManager is not initialized");
            return null;
        }

        if (mSensorsList == null || mSensorsList.size() <= 0) {
            Log.e(LOG_TAG, "[getSensorList] mSensorsList is null or empty");
            return null;
        }

        // -1 requests all sensors
        if (type == SrsRemoteSensor.TYPE_ALL) {
            Log.d(LOG_TAG, "[getSensorList] No Of Sensors : " + mSensorsList.size() + " Sensor Type : " + type);
            return mSensorsList;
        } else {
            SrsRemoteSensor sensor = null;
            ArrayList<SrsRemoteSensor> specificSensorList = new ArrayList<SrsRemoteSensor>();

            Iterator <SrsRemoteSensor> it = mSensorsList.iterator();
            while (it.hasNext()) {
                sensor = it.next();
                if (sensor == null) {
                    Log.e(LOG_TAG, "[getSensorList] sensor is null");
                    continue;
                }

               if (sensor.getType() == type) {
                   specificSensorList.add(sensor);
                }
            }

            if (specificSensorList.size() > 0) {
                Log.d(LOG_TAG, "[getSensorList] No Of Sensors : " + specificSensorList.size() + " Sensor Type : " + type);
                return specificSensorList;
            }
            else {
                 Log.e(LOG_TAG, "[getSensorList] Sensor is not available for type : " + type);
                return null;
            }
        }
    }

    /**
     * Maps the public delay constants to microseconds: 0 gives 0, 1 gives 1000000/50 = 20000, 2
     * gives 66667 and 3 gives 1000000/5 = 200000. Any other value passes through unchanged; for
     * example, 5000 stays 5000.
     */
    private static int getDelay(int sensorDelay) {
        int delay = -1;
        switch (sensorDelay) {
            case SENSOR_DELAY_FASTEST:
                delay = 0;
                break;
            case SENSOR_DELAY_FAST:
                delay = 1000000/50;
                break;
            case SENSOR_DELAY_NORMAL:
                delay = 66667;
                break;
            case SENSOR_DELAY_SLOW:
                delay = 1000000/5;
                break;
             default:
                 delay = sensorDelay;
                 break;
        };

        return delay;
    }

    /**
     * Register a EventListener for a remote sensor.
     * 
     */
    public boolean registerListener(EventListener listener, SrsRemoteSensor sensor, int rate, int maxBatchReportLatency) {
        if (!mIsManagerInit) {
            Log.e(LOG_TAG, "[registerListener] SrsRemoteSensorManager is not initialized");
            return false;
        }
        // The delay is worked out before the input check. Because rate must lie between 0 and 3
        // below, the pass-through branch of getDelay is never reached from here.
        int delay = getDelay(rate);

        // Accepts only a non-null listener and sensor, one of the four delay constants and a
        // latency of zero or more. Any other input returns false without registering.
        if (listener != null && sensor != null && rate >= SENSOR_DELAY_FASTEST && rate <= SENSOR_DELAY_SLOW && maxBatchReportLatency >= 0)
        {
            return registerListenerImpl(listener, sensor, delay, null, maxBatchReportLatency, 0);
        } else {
            Log.e(LOG_TAG, "[registerListener] Invalid input");
        }

        return false;
    }

    /**
     * Unregister a sensor EventListener for the sensor.
     * 
     */
    public void unregisterListener(EventListener listener, SrsRemoteSensor sensor) {
        if (!mIsManagerInit) {
            Log.e(LOG_TAG, "[unregisterListener] SrsRemoteSensorManager is not initialized");
            return;
        }

        if (listener != null && sensor != null) {
            unregisterListenerImpl(listener, sensor);
        } else {
            Log.e(LOG_TAG, "[unregisterListener] Invalid input");
        }
    }

    /**
     * Unregister a sensor EventListener from all sensors.
     * 
     */
    public void unregisterListener(EventListener listener) {
        if (!mIsManagerInit) {
            Log.e(LOG_TAG, "[unregisterListener] SrsRemoteSensorManager is not initialized");
            return;
        }

       if (listener != null) {
            unregisterListenerImpl(listener, null);
        } else {
            Log.e(LOG_TAG, "[unregisterListener] Invalid input");
        }
    }

    /**
     * Registers a one-shot listener and asks the adapter for a passive event from the sensor.
     * User-activity and pedometer sensors are rejected with false, as is any sensor not in the
     * current list. A repeated listener is not added again, but the call still returns true and
     * the request is sent again.
     */
    public boolean requestTriggerSensor(EventListener listener, SrsRemoteSensor sensor) 
    {
        Log.i(LOG_TAG, "requestTriggerSensor ()");

        if (!mIsManagerInit) {
            Log.e(LOG_TAG, "[requestTriggerSensor] SrsRemoteSensorManager is not initialized");
            return false;
        }


        if (listener != null && sensor != null) {

            if (sensor.getType() == SrsRemoteSensor.TYPE_USER_ACTIVITY || sensor.getType() == SrsRemoteSensor.TYPE_PEDOMETER ){

                Log.e(LOG_TAG, "[requestTriggerSensor] will not support for TYPE_USER_ACTIVITY and TYPE_PEDOMETER sensors"); 
            } else {

                // Only the membership check is made under the lock; the trigger map is read and
                // updated outside it.
                synchronized (sSensorListLock) {
                    if (!mSensorsList.contains(sensor)) {
                        Log.e(LOG_TAG, "[requestTriggerSensor] No sensor to register listener into");
                        return false;
                    }
                }

                ArrayList<EventListener> list = null;
                if (mSensorTriggerListeners.containsKey(sensor)) {

                    list = mSensorTriggerListeners.get(sensor);

                    if (list == null) {
                        list = new ArrayList<EventListener>();
                        list.add(listener);
                    } else {
                        if (!list.contains(listener)) {
                            list.add(listener);
                        } else {
                            Log.e(LOG_TAG, "[requestTriggerSensor] duplicatied listener registeration");
                        }
                    }
                } else {
                    list = new ArrayList<EventListener>();
                    list.add(listener);
                    mSensorTriggerListeners.put(sensor, list);
                }

                Log.d(LOG_TAG, "[requestTriggerSensor] sensor ID: " + sensor.getSensorID());
                
                if (mServiceAdapter != null) {
                    mServiceAdapter.getPassiveSensorEvent(sensor.getSensorID());
                }

                return true;
            }
 
        } else {
            Log.e(LOG_TAG, "[requestTriggerSensor] Invalid input");
        }

        return false;
    }

    /**
     * The sensor must be in the current list, or false is returned. A listener already in the
     * sensor's list is not added twice, but activeSensorEvent is still sent on every successful
     * call, duplicates included.
     */
    private boolean registerListenerImpl(EventListener listener, SrsRemoteSensor sensor, int samplingPeriodUs, Handler handler, int maxReportLatencyUs, int reservedFlags) {
        Log.i(LOG_TAG, "registerListenerImpl()");

        synchronized (sSensorListLock) {
            if (!mSensorsList.contains(sensor)) {
                Log.e(LOG_TAG, "No sensor to register listener - Sensor ID : " + sensor.getSensorID()
                        + " Device ID : " + ((SrsRemoteSensorImpl)sensor).getDeviceID());
                return false;
            }
        }

        ArrayList<EventListener> list = null;
        if (mSensorListeners.containsKey(sensor)) {

            list = mSensorListeners.get(sensor);

            if (list == null) {
                list = new ArrayList<EventListener>();
                list.add(listener);
            } else {
                if (!list.contains(listener)) {
                    list.add(listener);
                } else {
                    Log.e(LOG_TAG, "duplicatied listener registeration");
                }
            }
        } else {
            list = new ArrayList<EventListener>();
            list.add(listener);
            mSensorListeners.put(sensor, list);
        }

        Log.d(LOG_TAG, "[registerListenerImpl] sensor ID: " + sensor.getSensorID());
        if (mServiceAdapter != null) {
            mServiceAdapter.activeSensorEvent(sensor.getSensorID());
        }

        return true;
    }

    private void unregisterListenerImpl(EventListener listener, SrsRemoteSensor sensor) {
        Log.i(LOG_TAG, "unregisterListenerImpl()");

        // With a sensor given, the listener is taken out of its list and the service is asked to
        // stop active events for that sensor once no listener is left on it.
        if (sensor != null) {
            synchronized (sSensorListLock) {
                if (!mSensorsList.contains(sensor)) {
                    Log.e(LOG_TAG, "No sensor to unregister listener into");
                    return;
                }
            }

            // Returns early when the sensor never had a regular listener, so no stop request is
            // sent in that case.
            if (mSensorListeners.containsKey(sensor) == false) {
                Log.e(LOG_TAG, "No sensor listener to be unregistered into sensor");
                return;
            }

            ArrayList<EventListener> list = mSensorListeners.get(sensor);
            
            // Removing a listener that is not in the list changes nothing. The stop below is still
            // sent if the list is empty, for example after a disconnect has cleared it.
            list.remove(listener);

            if (mServiceAdapter != null && list.isEmpty()) {
                mServiceAdapter.stopActiveSenorEvent(sensor.getSensorID());
            }

        } else {
            // With no sensor given, the listener is taken out of every sensor's regular list. A
            // stop request goes to the service for each sensor left with no listener, and trigger
            // listeners are left as they are.
            synchronized (sSensorListLock) {
                SrsRemoteSensor sensorInList = null;
                ArrayList<EventListener> listener_list = null;
                int size = mSensorsList.size();
                for (int i = 0; i < size; i++) {
                    sensorInList = mSensorsList.get(i);
                    listener_list = mSensorListeners.get(sensorInList);
                    if ( listener_list != null ){
                        // remove returns true only if the listener was present, so a stop goes
                        // only to sensors whose last listener was this one. Sensors that were
                        // already empty get none.
                        if (listener_list.remove(listener) && listener_list.isEmpty() && mServiceAdapter != null) {
                            mServiceAdapter.stopActiveSenorEvent(sensorInList.getSensorID());
                        }
                        Log.e(LOG_TAG, "try to unregister listener");
                    }

                }
            }
        }
    }

    /**
     * Asks the adapter for the sensor object with this ID and returns null when there is no
     * adapter. onSensorAdded relies on this lookup to turn an ID into a sensor object.
     */
    private SrsRemoteSensorImpl getSensor(int nSensorID)
    {
        if (mServiceAdapter != null) {
            return mServiceAdapter.getSensor(nSensorID);
        } else {
            return null;
        }
    }
}
