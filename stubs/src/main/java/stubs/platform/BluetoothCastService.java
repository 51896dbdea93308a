/*
 * Stand-in for the device's Bluetooth cast service (bound with the action
 * com.samsung.android.bluetooth.IBluetoothCast), which this machine lacks. It keeps its clients'
 * tokens and whether discovery runs or is suspended. This machine has no radio, so it knows no
 * cast device and none was ever connected.
 */
package stubs.platform;

import android.os.IBinder;

import com.samsung.android.bluetooth.IBluetoothCast;
import com.samsung.android.bluetooth.SemBluetoothCastDevice;

import java.util.HashMap;
import java.util.Map;

public class BluetoothCastService extends IBluetoothCast.Stub {
    private final Map<IBinder, String> mClients = new HashMap<>();
    private boolean mDiscovering;
    private boolean mSuspended;

    public synchronized void updateClientDeathRecipient(IBinder token, boolean register, String packageName) {
        if (register) {
            mClients.put(token, packageName);
        } else {
            mClients.remove(token);
        }
    }

    public synchronized void startDiscovery() {
        mDiscovering = true;
        mSuspended = false;
    }

    public synchronized void cancelDiscovery() {
        mDiscovering = false;
        mSuspended = false;
    }

    public synchronized void suspendDiscovery() {
        mSuspended = mDiscovering;
    }

    public synchronized boolean isDiscovering() {
        return mDiscovering && !mSuspended;
    }

    public SemBluetoothCastDevice getBluetoothCastDevice(String macAddress, String deviceName) {
        return null;
    }

    public long getLastConnectedTime(SemBluetoothCastDevice device) {
        return 0;
    }
}
