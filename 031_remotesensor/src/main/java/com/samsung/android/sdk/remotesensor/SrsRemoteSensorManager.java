/*
 * Keeps the sensor list, per-sensor listener lists and a per-type lookup cache, and forwards
 * start, stop and one-shot requests to a RemoteSensorServiceAdapter by sensor ID. The constructor
 * wires the adapter to a callback object and allocates the collections. Without a usable Srs
 * context nothing is allocated, and every public method takes its not-initialized branch.
 * Registration adds a listener to the sensor's list and asks the adapter to activate the sensor;
 * unregistration stops the sensor once its list is empty. terminate drops all collections and
 * returns the manager to the not-initialized state.
 */
package com.samsung.android.sdk.remotesensor;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SrsRemoteSensorManager
{
  /**
   * Sampling rates in order of increasing delay; registerListener accepts only values from FASTEST
   * (0) through SLOW (3).
   */
  public static final int SENSOR_DELAY_FASTEST = 0;
  public static final int SENSOR_DELAY_FAST = 1;
  public static final int SENSOR_DELAY_NORMAL = 2;
  public static final int SENSOR_DELAY_SLOW = 3;  
  boolean initialized = false;
  RemoteSensorServiceAdapter mConManager = null;
  private SrsRemoteSensorManagerCallback mCallback = null;
  /**
   * Sensors the manager knows about; registration, trigger requests and unregistration by sensor
   * reject any sensor not in this list.
   */
  ArrayList<SrsRemoteSensor> mSensorList = null;
  /**
   * Continuous listeners per sensor, which drive activate and stop requests; unregistration looks
   * only at this map, never at the trigger map below.
   */
  HashMap<SrsRemoteSensor, ArrayList<EventListener>> mListenersBySensor = null;
  HashMap<SrsRemoteSensor, ArrayList<EventListener>> mTriggerListenersBySensor = null;
  /**
   * Static, so all manager instances share both locks; sensorLock guards the type cache and
   * listenerLock the membership checks on mSensorList.
   */
  private static Object sensorLock = null;
  static Object listenerLock = null;
  /**
   * Per-type cache of unmodifiable lists built by getSensorList; key -1 holds the whole list.
   */
  SparseArray<List<SrsRemoteSensor>> mSensorsByType = null;
    
  /**
   * Leaves the manager uninitialized when srs or its context is null, which is the case after a
   * failed Srs.initialize.
   */
  public SrsRemoteSensorManager(Srs srs)
  {
    this.initialized = false;
    if ((srs == null) || (srs.mContext == null))
    {
      Log.e("SrsRemoteSensorManager", "[SrsRemoteSensorManager] Srs instance or Context is null");
      return;
    }
    this.mConManager = new RemoteSensorServiceAdapter(srs.mContext);
    this.mCallback = new SrsRemoteSensorManagerCallback(this);
    if (this.mConManager != null) {
      this.mConManager.setListener(this.mCallback);
    }
    initialize();
  }
  
  /**
   * Allocates the locks and collections only on the first call; later calls change nothing and
   * still return true.
   */
  final boolean initialize()
  {
    Log.d("SrsRemoteSensorManager", "[SrsRemoteSensorManager] initialization called");
    if (!this.initialized)
    {
      listenerLock = new Object();
      sensorLock = new Object();
      this.mSensorsByType = new SparseArray<List<SrsRemoteSensor>>();
      this.mSensorList = new ArrayList<SrsRemoteSensor>();
      this.mListenersBySensor = new HashMap<SrsRemoteSensor, ArrayList<EventListener>>();
      this.mTriggerListenersBySensor = new HashMap<SrsRemoteSensor, ArrayList<EventListener>>();
      this.initialized = true;
    }
    return true;
  }
  
  /**
   * Returns the cached result when present. Otherwise type -1 takes the whole list and any other
   * type filters by getType(). A non-empty result is wrapped unmodifiable and cached; an empty one
   * returns null uncached and is rescanned on the next call. Example: two sensors of type 5 give a
   * two-element list on the first call, and later calls for 5 return that same object. Only
   * terminate clears this cache.
   */
  public List<SrsRemoteSensor> getSensorList(int type)
  {
    if (!this.initialized)
    {
      Log.e("SrsRemoteSensorManager", "[getSensorList] SrsRemoteSensorManager is not initialized");
      return null;
    }
    ArrayList<SrsRemoteSensor> sensorList = this.mSensorList;
    if (sensorList == null) {
      return null;
    }
    synchronized (sensorLock)
    {
      if (this.mSensorsByType == null) {
        this.mSensorsByType = new SparseArray<List<SrsRemoteSensor>>();
      }
      List<SrsRemoteSensor> cachedList = this.mSensorsByType.get(type);
      if (cachedList != null) {
        return cachedList;
      }
      List<SrsRemoteSensor> list = cachedList;
      if (type == -1)
      {
        list = sensorList;
      }
      else if (sensorList != null)
      {
        list = new ArrayList<SrsRemoteSensor>();
        for (SrsRemoteSensor sensor : sensorList) {
          if (sensor.getType() == type) {
            list.add(sensor);
          }
        }
      }
      if ((list == null) || (list.size() <= 0)) {
        return null;
      }
      cachedList = Collections.unmodifiableList(list);
      this.mSensorsByType.append(type, cachedList);
      return cachedList;
    }
  }
  
  /**
   * The delay must be 0 to 3 (SENSOR_DELAY_FASTEST to SENSOR_DELAY_SLOW) and
   * maxBatchReportLatency must be non-negative, or the call returns false.
   */
  public boolean registerListener(EventListener listener, SrsRemoteSensor sensor, int rate, int maxBatchReportLatency)
  {
    if (!this.initialized)
    {
      Log.e("SrsRemoteSensorManager", "[registerListener] SrsRemoteSensorManager is not initialized");
      return false;
    }
    if ((listener == null) || (sensor == null) || (rate < SENSOR_DELAY_FASTEST) || (rate > SENSOR_DELAY_SLOW) || (maxBatchReportLatency < 0))
    {
      Log.e("SrsRemoteSensorManager", "[registerListener] Invalid input");
      return false;
    }
    // rate and maxBatchReportLatency are validated above but not passed on; only the listener and
    // the sensor reach the implementation.
    return registerListenerImpl(listener, sensor);
  }
  
  public void unregisterListener(EventListener listener, SrsRemoteSensor sensor)
  {
    if (!this.initialized)
    {
      Log.e("SrsRemoteSensorManager", "[unregisterListener] SrsRemoteSensorManager is not initialized");
      return;
    }
    if ((listener == null) || (sensor == null))
    {
      Log.e("SrsRemoteSensorManager", "[unregisterListener] Invalid input");
      return;
    }
    unregisterListenerImpl(listener, sensor);
  }
  
  /**
   * Removes the listener from every sensor's list in one pass. A stop request goes to the adapter
   * for each sensor left with no listener.
   */
  public void unregisterListener(EventListener listener)
  {
    if (!this.initialized)
    {
      Log.e("SrsRemoteSensorManager", "[unregisterListener] SrsRemoteSensorManager is not initialized");
      return;
    }
    if (listener == null)
    {
      Log.e("SrsRemoteSensorManager", "[unregisterListener] Invalid input");
      return;
    }
    unregisterListenerImpl(listener, null);
  }
  
  public boolean requestTriggerSensor(EventListener listener, SrsRemoteSensor sensor)
  {
    Log.i("SrsRemoteSensorManager", "requestTriggerSensor ()");
    if (!this.initialized)
    {
      Log.e("SrsRemoteSensorManager", "[requestTriggerSensor] SrsRemoteSensorManager is not initialized");
      return false;
    }
    if ((listener == null) || (sensor == null))
    {
      Log.e("SrsRemoteSensorManager", "[requestTriggerSensor] Invalid input");
      return false;
    }
    if ((sensor.getType() == 65) || (sensor.getType() == 66))
    {
      Log.e("SrsRemoteSensorManager", "[requestTriggerSensor] will not support for TYPE_USER_ACTIVITY and TYPE_PEDOMETER sensors");
      return false;
    }
    synchronized (listenerLock)
    {
      if (!this.mSensorList.contains(sensor))
      {
        Log.e("SrsRemoteSensorManager", "[requestTriggerSensor] No sensor to register listener into");
        return false;
      }
    }
    // Trigger listeners go to their own map. The adapter is asked for a passive event by sensor ID
    // even when the listener was already present. terminate is the only method here that clears
    // this map.
    if (this.mTriggerListenersBySensor.containsKey(sensor))
    {
      ArrayList<EventListener> list = this.mTriggerListenersBySensor.get(sensor);
      if (list == null) {
        new ArrayList<EventListener>().add(listener);
      } else if (!list.contains(listener)) {
        list.add(listener);
      } else {
        Log.e("SrsRemoteSensorManager", "[requestTriggerSensor] duplicatied listener registeration");
      }
    }
    else
    {
      ArrayList<EventListener> list = new ArrayList<EventListener>();
      list.add(listener);
      this.mTriggerListenersBySensor.put(sensor, list);
    }
    Log.d("SrsRemoteSensorManager", "[requestTriggerSensor] sensor ID: " + sensor.getSensorID());
    if (this.mConManager != null) {
      this.mConManager.getPassiveSensorEvent(sensor.getSensorID());
    }
    return true;
  }
  
  /**
   * Checks sensor membership under listenerLock before touching the map. A duplicate listener is
   * logged and not added again, yet the method still returns true and resends the activation
   * request.
   */
  private boolean registerListenerImpl(EventListener listener, SrsRemoteSensor sensor)
  {
    Log.i("SrsRemoteSensorManager", "registerListenerImpl()");
    synchronized (listenerLock)
    {
      if (!this.mSensorList.contains(sensor))
      {
        Log.e("SrsRemoteSensorManager", "No sensor to register listener into");
        return false;
      }
    }
    if (this.mListenersBySensor.containsKey(sensor))
    {
      ArrayList<EventListener> list = this.mListenersBySensor.get(sensor);
      if (list == null) {
        new ArrayList<EventListener>().add(listener);
      } else if (!list.contains(listener)) {
        list.add(listener);
      } else {
        Log.e("SrsRemoteSensorManager", "duplicatied listener registeration");
      }
    }
    else
    {
      ArrayList<EventListener> list = new ArrayList<EventListener>();
      list.add(listener);
      this.mListenersBySensor.put(sensor, list);
    }
    Log.d("SrsRemoteSensorManager", "[registerListenerImpl] sensor ID: " + sensor.getSensorID());
    if (this.mConManager != null) {
      this.mConManager.activateSensorEvent(sensor.getSensorID());
    }
    return true;
  }
  
  private void unregisterListenerImpl(EventListener listener, SrsRemoteSensor sensor)
  {
    Log.i("SrsRemoteSensorManager", "unregisterListenerImpl()");
    // With a sensor, only that sensor's list is touched; a null sensor means the listener is
    // removed from every sensor.
    if (sensor != null)
    {
      synchronized (listenerLock)
      {
        if (!this.mSensorList.contains(sensor))
        {
          Log.e("SrsRemoteSensorManager", "No sensor to unregister listener into");
          return;
        }
      }
      if (!this.mListenersBySensor.containsKey(sensor))
      {
        Log.e("SrsRemoteSensorManager", "No sensor listener to be unregistered into sensor");
        return;
      }
      // The stop request is keyed by sensor ID only and goes out once no listener is left on the
      // sensor.
      ArrayList<EventListener> list = this.mListenersBySensor.get(sensor);
      list.remove(listener);
      if ((this.mConManager != null) && (list.isEmpty())) {
        this.mConManager.stopActiveSensorEvent(sensor.getSensorID());
      }
      return;
    }
    synchronized (listenerLock)
    {
      // Walks mSensorList by index under listenerLock. A stop goes out only when this call removed
      // the listener and left the list empty, so sensors whose lists were already empty get no
      // repeat stop. Example: with a listener on sensors A and B, and B also held by another
      // listener, only A is stopped.
      int i = this.mSensorList.size();
      for (int j = 0;; j++)
      {
        if (j >= i) {
          return;
        }
        SrsRemoteSensor sensorInList = this.mSensorList.get(j);
        ArrayList<EventListener> list = this.mListenersBySensor.get(sensorInList);
        if (list != null)
        {
          if ((list.remove(listener)) && (list.isEmpty()) && (this.mConManager != null)) {
            this.mConManager.stopActiveSensorEvent(sensorInList.getSensorID());
          }
          Log.e("SrsRemoteSensorManager", "try to unregister listener");
        }
      }
    }
  }
  
  // Clears the cached sensors and listeners and marks the manager as uninitialized
  static void terminate(SrsRemoteSensorManager manager)
  {
    // Only local state is cleared and no request goes to the adapter. Afterwards each public
    // method takes its not-initialized branch until initialize allocates fresh collections.
    Log.d("SrsRemoteSensorManager", "[SrsRemoteSensorManager] terminate called");
    if (manager.initialized)
    {
      if (manager.mSensorsByType != null)
      {
        manager.mSensorsByType.clear();
        manager.mSensorsByType = null;
      }
      if (manager.mSensorList != null)
      {
        manager.mSensorList.clear();
        manager.mSensorList = null;
      }
      if (manager.mListenersBySensor != null)
      {
        manager.mListenersBySensor.clear();
        manager.mListenersBySensor = null;
      }
      if (manager.mTriggerListenersBySensor != null)
      {
        manager.mTriggerListenersBySensor.clear();
        manager.mTriggerListenersBySensor = null;
      }
      manager.initialized = false;
      Log.d("SrsRemoteSensorManager", "SrsRemoteSensorManager is terminated");
      return;
    }
    Log.d("SrsRemoteSensorManager", "SrsRemoteSensorManager is not initialized");
  }
  
  /**
   * Looks up sensor details through the adapter by ID. Returns null when the manager has no
   * adapter, which is the case when construction found no context.
   */
  static RemoteSensorInfo findSensorInfo(SrsRemoteSensorManager manager, int sensorId)
  {
    if (manager.mConManager != null) {
      return manager.mConManager.getSensorInfo(sensorId);
    }
    return null;
  }
  
  /**
   * Callbacks an application implements and passes to registerListener, requestTriggerSensor and
   * unregisterListener.
   */
  public static abstract interface EventListener
  {
    public abstract void onAccuracyChanged(SrsRemoteSensor sensor, int accuracy);
    
    public abstract void onSensorDisabled(SrsRemoteSensor sensor);
    
    public abstract void onSensorValueChanged(SrsRemoteSensorEvent event);
  }
}
