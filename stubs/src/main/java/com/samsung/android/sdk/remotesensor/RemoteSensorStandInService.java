/*
 * Stand-in for the device's remote sensor service app (package com.samsung.android.sdk.remotesensor),
 * which the SDK binds with the action "com.samsung.android.sdk.remotesensor.IRemoteSensorService".
 * A wearable attaches its sensors through attachSensor and reports what they measure through
 * sendSensorValues; the service hands both on to the clients registered through IRemoteSensorService:
 * continuously to those that asked for active events, once to those that asked for a passive one.
 */
package com.samsung.android.sdk.remotesensor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RemoteSensorStandInService extends Service {
    private final Map<Integer, IRemoteSensorServiceListener> clients = new HashMap<>();
    private final Map<Integer, IAttachedSensor> sensors = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> activeClients = new HashMap<>();
    private final Map<Integer, Set<Integer>> passiveClients = new HashMap<>();

    private final IRemoteSensorService.Stub binder = new IRemoteSensorService.Stub() {
        @Override
        public void registerListener(int id, IRemoteSensorServiceListener listener) throws RemoteException {
            clients.put(id, listener);
            Set<Long> devices = new HashSet<>();
            for (IAttachedSensor sensor : sensors.values()) {
                if (devices.add(sensor.getDeviceID())) {
                    listener.onPeerSensorServiceConnected(sensor.getDeviceID());
                }
                listener.onSensorAdded(sensor.getSensorID());
            }
        }

        @Override
        public void unregisterListener(int id, IRemoteSensorServiceListener listener) {
            clients.remove(id);
            for (Set<Integer> ids : activeClients.values()) {
                ids.remove(id);
            }
            for (Set<Integer> ids : passiveClients.values()) {
                ids.remove(id);
            }
        }

        @Override
        public boolean getActiveSensorEvent(int id, int sensorID) {
            if (!sensors.containsKey(sensorID)) {
                return false;
            }
            activeClients.get(sensorID).add(id);
            return true;
        }

        @Override
        public boolean stopActiveSensorEvent(int id, int sensorID) {
            return sensors.containsKey(sensorID) && activeClients.get(sensorID).remove(id);
        }

        @Override
        public boolean getPassiveSensorEvent(int id, int sensorID) {
            if (!sensors.containsKey(sensorID)) {
                return false;
            }
            passiveClients.get(sensorID).add(id);
            return true;
        }

        @Override
        public IAttachedSensor getSensor(int id, int sensorID) {
            return sensors.get(sensorID);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** A wearable attaches a sensor of the given type; the registered clients hear of it. Returns its sensor ID. */
    public int attachSensor(long deviceID, int type) throws RemoteException {
        boolean newDevice = true;
        for (IAttachedSensor sensor : sensors.values()) {
            newDevice &= sensor.getDeviceID() != deviceID;
        }
        IAttachedSensor sensor = new IAttachedSensor();
        sensor.setSensorType(type);
        sensor.setDeviceID(deviceID);
        sensors.put(sensor.getSensorID(), sensor);
        activeClients.put(sensor.getSensorID(), new HashSet<Integer>());
        passiveClients.put(sensor.getSensorID(), new HashSet<Integer>());
        for (IRemoteSensorServiceListener client : clients.values()) {
            if (newDevice) {
                client.onPeerSensorServiceConnected(deviceID);
            }
            client.onSensorAdded(sensor.getSensorID());
        }
        return sensor.getSensorID();
    }

    /** The wearable reports values of its sensor: they go to the clients that asked for them. */
    public void sendSensorValues(int sensorID, float... values) throws RemoteException {
        IRemoteSensorEvent event = new IRemoteSensorEvent(values.length);
        event.setSensorID(sensorID);
        System.arraycopy(values, 0, event.values, 0, values.length);
        event.timestamp = System.nanoTime();
        event.accuracy = 3;
        Set<Integer> targets = new HashSet<>(activeClients.get(sensorID));
        targets.addAll(passiveClients.get(sensorID));
        passiveClients.get(sensorID).clear();
        for (Integer id : targets) {
            clients.get(id).onSensorChanged(event);
        }
    }
}
