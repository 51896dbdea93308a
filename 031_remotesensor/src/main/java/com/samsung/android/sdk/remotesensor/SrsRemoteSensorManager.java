package com.samsung.android.sdk.remotesensor;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the sensor list and the per-sensor listener lists, and forwards activation requests to
 * RemoteSensorServiceAdapter. If it is built from an Srs with a null context, initialized stays
 * false and every public call logs and returns false or null.
 */
public class SrsRemoteSensorManager
{
  public static final int SENSOR_DELAY_FASTEST = 0;
  public static final int SENSOR_DELAY_FAST = 1;
  public static final int SENSOR_DELAY_NORMAL = 2;
  public static final int SENSOR_DELAY_SLOW = 3;  
  boolean initialized = false;
  RemoteSensorServiceAdapter mConManager = null;
  private SrsRemoteSensorManagerCallback mCallback = null;
  ArrayList<SrsRemoteSensor> mSensorList = null;
  HashMap<SrsRemoteSensor, ArrayList<EventListener>> mListenersBySensor = null;
  HashMap<SrsRemoteSensor, ArrayList<EventListener>> mTriggerListenersBySensor = null;
  /**
   * Both locks are static, so all instances share them, and they are replaced each time any
   * instance runs initialize.
   */
  private static Object sensorLock = null;
  static Object listenerLock = null;
  SparseArray<List<SrsRemoteSensor>> mSensorsByType = null;
    
  public SrsRemoteSensorManager(Srs paramSrs)
  {
    this.initialized = false;
    // Srs.initialize leaves mContext null on failure, so this also rejects an Srs whose initialize
    // threw.
    if ((paramSrs == null) || (paramSrs.mContext == null))
    {
      Log.e("SrsRemoteSensorManager", "[SrsRemoteSensorManager] Srs instance or Context is null");
      return;
    }
    this.mConManager = new RemoteSensorServiceAdapter(paramSrs.mContext);
    this.mCallback = new SrsRemoteSensorManagerCallback(this);
    if (this.mConManager != null) {
      this.mConManager.setListener(this.mCallback);
    }
    initialize();
  }
  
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
   * A type of -1 returns every sensor; any other value filters by getType(). Non-empty results are
   * cached per type. An empty result returns null and is not cached. Example: with sensors of
   * types 1, 1 and 4, getSensorList(1) caches and returns two entries, and getSensorList(5)
   * returns null.
   */
  public List<SrsRemoteSensor> getSensorList(int paramInt)
  {
    if (!this.initialized)
    {
      Log.e("SrsRemoteSensorManager", "[getSensorList] SrsRemoteSensorManager is not initialized");
      return null;
    }
    ArrayList<SrsRemoteSensor> localArrayList = this.mSensorList;
    if (localArrayList == null) {
      return null;
    }
    synchronized (sensorLock)
    {
      if (this.mSensorsByType == null) {
        this.mSensorsByType = new SparseArray<List<SrsRemoteSensor>>();
      }
      List<SrsRemoteSensor> localList1 = this.mSensorsByType.get(paramInt);
      if (localList1 != null) {
        return localList1;
      }
      List<SrsRemoteSensor> localList2 = localList1;
      // For -1 the cached list is a read-only view of mSensorList itself, so it shows later
      // changes. Filtered lists are copies taken at first request.
      if (paramInt == -1)
      {
        localList2 = localArrayList;
      }
      else if (localArrayList != null)
      {
        localList2 = new ArrayList<SrsRemoteSensor>();
        for (SrsRemoteSensor localRemoteSensor : localArrayList) {
          if (localRemoteSensor.getType() == paramInt) {
            localList2.add(localRemoteSensor);
          }
        }
      }
      if ((localList2 == null) || (localList2.size() <= 0)) {
        return null;
      }
      localList1 = Collections.unmodifiableList(localList2);
      // The get check above means a key is appended only when absent. SparseArray.append is
      // correct in any key order and is only faster for increasing keys.
      this.mSensorsByType.append(paramInt, localList1);
      return localList1;
    }
  }
  
  /**
   * The delay must be 0 to 3 (SENSOR_DELAY_FASTEST to SENSOR_DELAY_SLOW) and paramInt2 must be
   * non-negative, or the call returns false.
   */
  public boolean registerListener(EventListener paramEventListener, SrsRemoteSensor paramRemoteSensor, int paramInt1, int paramInt2)
  {
    if (!this.initialized)
    {
      Log.e("SrsRemoteSensorManager", "[registerListener] SrsRemoteSensorManager is not initialized");
      return false;
    }
    if ((paramEventListener == null) || (paramRemoteSensor == null) || (paramInt1 < 0) || (paramInt1 > 3) || (paramInt2 < 0))
    {
      Log.e("SrsRemoteSensorManager", "[registerListener] Invalid input");
      return false;
    }
    return registerListenerImpl2(paramEventListener, paramRemoteSensor);
  }
  
  public void unregisterListener(EventListener paramEventListener, SrsRemoteSensor paramRemoteSensor)
  {
    if (!this.initialized)
    {
      Log.e("SrsRemoteSensorManager", "[unregisterListener] SrsRemoteSensorManager is not initialized");
      return;
    }
    if ((paramEventListener == null) || (paramRemoteSensor == null))
    {
      Log.e("SrsRemoteSensorManager", "[unregisterListener] Invalid input");
      return;
    }
    unregisterListenerImpl2(paramEventListener, paramRemoteSensor);
  }
  
  /**
   * Removes the listener from every sensor's list in one pass. A stop request goes to the adapter
   * for each sensor left with no listener.
   */
  public void unregisterListener(EventListener paramEventListener)
  {
    if (!this.initialized)
    {
      Log.e("SrsRemoteSensorManager", "[unregisterListener] SrsRemoteSensorManager is not initialized");
      return;
    }
    if (paramEventListener == null)
    {
      Log.e("SrsRemoteSensorManager", "[unregisterListener] Invalid input");
      return;
    }
    unregisterListenerImpl2(paramEventListener, null);
  }
  
  public boolean requestTriggerSensor(EventListener paramEventListener, SrsRemoteSensor paramRemoteSensor)
  {
    Log.i("SrsRemoteSensorManager", "requestTriggerSensor ()");
    if (!this.initialized)
    {
      Log.e("SrsRemoteSensorManager", "[requestTriggerSensor] SrsRemoteSensorManager is not initialized");
      return false;
    }
    if ((paramEventListener == null) || (paramRemoteSensor == null))
    {
      Log.e("SrsRemoteSensorManager", "[requestTriggerSensor] Invalid input");
      return false;
    }
    // Sensor types 65 and 66 are refused before the sensor is looked up.
    if ((paramRemoteSensor.getType() == 65) || (paramRemoteSensor.getType() == 66))
    {
      Log.e("SrsRemoteSensorManager", "[requestTriggerSensor] will not support for TYPE_USER_ACTIVITY and TYPE_PEDOMETER sensors");
      return false;
    }
    // The lock covers only the membership check. The trigger map is updated outside it.
    synchronized (listenerLock)
    {
      if (!this.mSensorList.contains(paramRemoteSensor))
      {
        Log.e("SrsRemoteSensorManager", "[requestTriggerSensor] No sensor to register listener into");
        return false;
      }
    }
    // A listener is stored at most once per sensor. A repeat is logged, but the request is still
    // sent and true is returned.
    if (this.mTriggerListenersBySensor.containsKey(paramRemoteSensor))
    {
      ArrayList<EventListener> localArrayList = this.mTriggerListenersBySensor.get(paramRemoteSensor);
      if (localArrayList == null) {
        new ArrayList<EventListener>().add(paramEventListener);
      } else if (!localArrayList.contains(paramEventListener)) {
        localArrayList.add(paramEventListener);
      } else {
        Log.e("SrsRemoteSensorManager", "[requestTriggerSensor] duplicatied listener registeration");
      }
    }
    else
    {
      ArrayList<EventListener> localArrayList = new ArrayList<EventListener>();
      localArrayList.add(paramEventListener);
      this.mTriggerListenersBySensor.put(paramRemoteSensor, localArrayList);
    }
    Log.d("SrsRemoteSensorManager", "[requestTriggerSensor] sensor ID: " + paramRemoteSensor.getSensorID());
    if (this.mConManager != null) {
      // Trigger requests use getPassiveSensorEvent, while registerListener uses
      // activateSensorEvent.
      this.mConManager.getPassiveSensorEvent(paramRemoteSensor.getSensorID());
    }
    return true;
  }
  
  /**
   * The sensor must already be in mSensorList, matched by equals, or false is returned and nothing
   * is sent. Every successful call, including a duplicate, sends activateSensorEvent again.
   */
  private boolean registerListenerImpl2(EventListener paramEventListener, SrsRemoteSensor paramRemoteSensor)
  {
    Log.i("SrsRemoteSensorManager", "registerListenerImpl()");
    synchronized (listenerLock)
    {
      if (!this.mSensorList.contains(paramRemoteSensor))
      {
        Log.e("SrsRemoteSensorManager", "No sensor to register listener into");
        boolean bool2 = false;
        return bool2;
      }
    }
    if (this.mListenersBySensor.containsKey(paramRemoteSensor))
    {
      ArrayList<EventListener> localArrayList = this.mListenersBySensor.get(paramRemoteSensor);
      if (localArrayList == null) {
        new ArrayList<EventListener>().add(paramEventListener);
      } else if (!localArrayList.contains(paramEventListener)) {
        localArrayList.add(paramEventListener);
      } else {
        Log.e("SrsRemoteSensorManager", "duplicatied listener registeration");
      }
    }
    else
    {
      ArrayList<EventListener> localArrayList = new ArrayList<EventListener>();
      localArrayList.add(paramEventListener);
      this.mListenersBySensor.put(paramRemoteSensor, localArrayList);
    }
    Log.d("SrsRemoteSensorManager", "[registerListenerImpl] sensor ID: " + paramRemoteSensor.getSensorID());
    if (this.mConManager != null) {
      this.mConManager.activateSensorEvent(paramRemoteSensor.getSensorID());
    }
    return true;
  }
  
  private void unregisterListenerImpl2(EventListener paramEventListener, SrsRemoteSensor paramRemoteSensor)
  {
    Log.i("SrsRemoteSensorManager", "unregisterListenerImpl()");
    if (paramRemoteSensor != null)
    {
      synchronized (listenerLock)
      {
        if (!this.mSensorList.contains(paramRemoteSensor))
        {
          Log.e("SrsRemoteSensorManager", "No sensor to unregister listener into");
          return;
        }
      }
      if (!this.mListenersBySensor.containsKey(paramRemoteSensor))
      {
        Log.e("SrsRemoteSensorManager", "No sensor listener to be unregistered into sensor");
        return;
      }
      // The stop request is keyed by sensor ID only and goes out once no listener is left on the
      // sensor.
      ArrayList<EventListener> localArrayList1 = this.mListenersBySensor.get(paramRemoteSensor);
      localArrayList1.remove(paramEventListener);
      if ((this.mConManager != null) && (localArrayList1.isEmpty())) {
        this.mConManager.stopActiveSensorEvent(paramRemoteSensor.getSensorID());
      }
      return;
    }
    // With a null sensor, drops the listener from every known sensor that has a list.
    synchronized (listenerLock)
    {
      int i = this.mSensorList.size();
      // The loop ends only through the return once j reaches the size captured before the loop.
      for (int j = 0;; j++)
      {
        if (j >= i) {
          return;
        }
        SrsRemoteSensor localRemoteSensor = this.mSensorList.get(j);
        ArrayList<EventListener> localArrayList2 = this.mListenersBySensor.get(localRemoteSensor);
        if (localArrayList2 != null)
        {
          if ((localArrayList2.remove(paramEventListener)) && (localArrayList2.isEmpty()) && (this.mConManager != null)) {
            this.mConManager.stopActiveSensorEvent(localRemoteSensor.getSensorID());
          }
          Log.e("SrsRemoteSensorManager", "try to unregister listener");
        }
      }
    }
  }
  
  // Clears the cached sensors and listeners and marks the manager as uninitialized
  static void terminate(SrsRemoteSensorManager paramSrsRemoteSensorManager)
  {
    Log.d("SrsRemoteSensorManager", "[SrsRemoteSensorManager] terminate called");
    // Afterwards, public calls fail their initialized check. initialize() builds all these fields
    // again.
    if (paramSrsRemoteSensorManager.initialized)
    {
      if (paramSrsRemoteSensorManager.mSensorsByType != null)
      {
        paramSrsRemoteSensorManager.mSensorsByType.clear();
        paramSrsRemoteSensorManager.mSensorsByType = null;
      }
      if (paramSrsRemoteSensorManager.mSensorList != null)
      {
        paramSrsRemoteSensorManager.mSensorList.clear();
        paramSrsRemoteSensorManager.mSensorList = null;
      }
      if (paramSrsRemoteSensorManager.mListenersBySensor != null)
      {
        paramSrsRemoteSensorManager.mListenersBySensor.clear();
        paramSrsRemoteSensorManager.mListenersBySensor = null;
      }
      if (paramSrsRemoteSensorManager.mTriggerListenersBySensor != null)
      {
        paramSrsRemoteSensorManager.mTriggerListenersBySensor.clear();
        paramSrsRemoteSensorManager.mTriggerListenersBySensor = null;
      }
      paramSrsRemoteSensorManager.initialized = false;
      Log.d("SrsRemoteSensorManager", "SrsRemoteSensorManager is terminated");
      return;
    }
    Log.d("SrsRemoteSensorManager", "SrsRemoteSensorManager is not initialized");
  }
  
  /**
   * Returns null when there is no adapter, which happens when the context was null at
   * construction.
   */
  static RemoteSensorInfo findSensorInfo(SrsRemoteSensorManager paramSrsRemoteSensorManager, int paramInt)
  {
    if (paramSrsRemoteSensorManager.mConManager != null) {
      return paramSrsRemoteSensorManager.mConManager.getSensorInfo(paramInt);
    }
    return null;
  }
  
  /**
   * Callbacks an app implements. One instance may be registered on several sensors and is kept in
   * each sensor's list.
   */
  public static abstract interface EventListener
  {
    public abstract void onAccuracyChanged(SrsRemoteSensor paramRemoteSensor, int paramInt);
    
    public abstract void onSensorDisabled(SrsRemoteSensor paramRemoteSensor);
    
    public abstract void onSensorValueChanged(SrsRemoteSensorEvent paramSrsRemoteSensorEvent);
  }
}
