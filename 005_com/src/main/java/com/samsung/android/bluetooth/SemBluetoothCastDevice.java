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

    public String getAddress() {
        return mAddress;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return mName + " (" + mAddress + ")";
    }
}
