/*
 * Lets the page offload service report a device's page state through a binder callback, one call
 * per report.
 */
package com.samsung.android.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback through which the page offload service reports a device's page state
 * (BluetoothPageOffload.STATE_*).
 * The service and its callers share this process: asInterface hands back the local object.
 */
public interface IBluetoothPageOffloadCallback extends IInterface {

    public static abstract class Stub extends Binder implements IBluetoothPageOffloadCallback {
        private static final String DESCRIPTOR = "com.samsung.android.bluetooth.IBluetoothPageOffloadCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBluetoothPageOffloadCallback asInterface(IBinder obj) {
            // For a binder from another process queryLocalInterface gives null, so this method
            // returns null.
            return obj == null ? null : (IBluetoothPageOffloadCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * The device is passed along, so one callback can serve several devices.
     */
    void onPageOffloadCallback(BluetoothDevice device, int pageState) throws RemoteException;
}
