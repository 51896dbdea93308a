/*
 * Declares the cast service's binder methods, plus a Stub base that registers itself under
 * DESCRIPTOR so that asInterface can find it in the same process.
 */
package com.samsung.android.bluetooth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the Bluetooth cast service, as SemBluetoothCastAdapter calls it.
 * The service and its callers share this process: asInterface hands back the local object.
 */
public interface IBluetoothCast extends IInterface {

    public static abstract class Stub extends Binder implements IBluetoothCast {
        private static final String DESCRIPTOR = "com.samsung.android.bluetooth.IBluetoothCast";

        public Stub() {
            // attachInterface ties this object to DESCRIPTOR, which queryLocalInterface later
            // looks up.
            attachInterface(this, DESCRIPTOR);
        }

        public static IBluetoothCast asInterface(IBinder obj) {
            // queryLocalInterface returns null for a binder from another process or with another
            // descriptor, and asInterface then yields null too; there is no remote proxy.
            return obj == null ? null : (IBluetoothCast) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }

    void updateClientDeathRecipient(IBinder token, boolean register, String packageName) throws RemoteException;

    void startDiscovery() throws RemoteException;

    void cancelDiscovery() throws RemoteException;

    void suspendDiscovery() throws RemoteException;

    SemBluetoothCastDevice getBluetoothCastDevice(String macAddress, String deviceName) throws RemoteException;

    long getLastConnectedTime(SemBluetoothCastDevice device) throws RemoteException;
}
