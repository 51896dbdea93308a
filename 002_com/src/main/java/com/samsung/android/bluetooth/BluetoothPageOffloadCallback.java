/*
 * Plain-Java counterpart of IBluetoothPageOffloadCallback: the same single method, with no binder
 * and no RemoteException.
 */
package com.samsung.android.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * The caller's callback for BluetoothPageOffload.PageOffloadStart: the page state
 * (BluetoothPageOffload.STATE_*) of the device.
 */
public interface BluetoothPageOffloadCallback {
    void onPageOffloadCallback(BluetoothDevice device, int pageState);
}
