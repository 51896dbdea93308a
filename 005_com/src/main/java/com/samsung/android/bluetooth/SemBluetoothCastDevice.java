/*
 * Immutable value holding a cast peer's address and name. The package-private constructor keeps
 * creation inside this package, and toString prints the name, then the address in parentheses.
 */
package com.samsung.android.bluetooth;

/**
 * A Bluetooth cast peer: its MAC address and its name.
 */
public class SemBluetoothCastDevice {
    private final String mAddress;
    private final String mName;

    SemBluetoothCastDevice(String macAddress, String deviceName) {
        mAddress = macAddress;
        mName = deviceName;
    }

    @Override
    public String toString() {
        return mName + " (" + mAddress + ")";
    }
}
