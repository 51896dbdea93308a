/*
 * Lists the page offload calls on the service. Every call but SetPageOffloadConfig and
 * getPageOffloadDevices names a device, so start, pause, resume, cancel and status apply to one
 * device at a time. PageOffloadStart also takes the callback that receives that device's page
 * state.
 */
package com.samsung.android.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

/**
 * Binder interface of the Bluetooth page offload service, as BluetoothPageOffload calls it.
 * The service and its callers share this process: asInterface hands back the local object.
 */
public interface IBluetoothPageOffload extends IInterface {

    public static abstract class Stub extends Binder implements IBluetoothPageOffload {
        private static final String DESCRIPTOR = "com.samsung.android.bluetooth.IBluetoothPageOffload";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBluetoothPageOffload asInterface(IBinder obj) {
            // Only a binder in this process yields an object; for any other, queryLocalInterface
            // gives null and so does this method.
            return obj == null ? null : (IBluetoothPageOffload) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * window, interval and repeatCount are set for the service as a whole, not per device.
     */
    boolean SetPageOffloadConfig(int window, int interval, int repeatCount) throws RemoteException;

    boolean PageOffloadStart(BluetoothDevice device, IBluetoothPageOffloadCallback callback) throws RemoteException;

    boolean PageOffloadCancel(BluetoothDevice device) throws RemoteException;

    boolean PageOffloadResume(BluetoothDevice device) throws RemoteException;

    boolean PageOffloadPause(BluetoothDevice device) throws RemoteException;

    boolean isPageOffloadRunning(BluetoothDevice device) throws RemoteException;

    /**
     * Lists every device the service holds, as opposed to the per-device isPageOffloadRunning.
     */
    List<BluetoothDevice> getPageOffloadDevices() throws RemoteException;

    int getPageOffloadPriority(BluetoothDevice device) throws RemoteException;
}
