/*
 * Callback contract with one method taking the adapter's new on/off state.
 */
package com.samsung.android.bluetooth;

/**
 * Told when the Bluetooth adapter turns on or off.
 */
public interface BluetoothStateChangedCallback {
    void onBluetoothStateChange(boolean on);
}
