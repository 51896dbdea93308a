/*
 * Stand-in for the device's Bluetooth page offload service (bound with the action
 * com.samsung.android.bluetooth.IBluetoothPageOffload), which this machine lacks. It keeps the
 * devices being paged, in the order they were started, and reports each start and cancel to the
 * device's callback. This machine has no radio, so no page is ever found or times out.
 */
package stubs.platform;

import android.bluetooth.BluetoothDevice;
import android.os.RemoteException;

import com.samsung.android.bluetooth.BluetoothPageOffload;
import com.samsung.android.bluetooth.IBluetoothPageOffload;
import com.samsung.android.bluetooth.IBluetoothPageOffloadCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class PageOffloadService extends IBluetoothPageOffload.Stub {
    private final LinkedHashMap<BluetoothDevice, IBluetoothPageOffloadCallback> mPaging = new LinkedHashMap<>();
    private final Set<BluetoothDevice> mPaused = new HashSet<>();
    private int[] mConfig;

    public synchronized boolean SetPageOffloadConfig(int window, int interval, int repeatCount) {
        mConfig = new int[] {window, interval, repeatCount};
        return true;
    }

    public boolean PageOffloadStart(BluetoothDevice device, IBluetoothPageOffloadCallback callback)
            throws RemoteException {
        synchronized (this) {
            if (mPaging.containsKey(device)) {
                return false;
            }
            mPaging.put(device, callback);
        }
        callback.onPageOffloadCallback(device, BluetoothPageOffload.STATE_ADDED);
        return true;
    }

    public boolean PageOffloadCancel(BluetoothDevice device) throws RemoteException {
        IBluetoothPageOffloadCallback callback;
        synchronized (this) {
            callback = mPaging.remove(device);
            mPaused.remove(device);
        }
        if (callback == null) {
            return false;
        }
        callback.onPageOffloadCallback(device, BluetoothPageOffload.STATE_CANCELED);
        return true;
    }

    public synchronized boolean PageOffloadResume(BluetoothDevice device) {
        return mPaging.containsKey(device) && mPaused.remove(device);
    }

    public synchronized boolean PageOffloadPause(BluetoothDevice device) {
        return mPaging.containsKey(device) && mPaused.add(device);
    }

    public synchronized boolean isPageOffloadRunning(BluetoothDevice device) {
        return mPaging.containsKey(device) && !mPaused.contains(device);
    }

    public synchronized List<BluetoothDevice> getPageOffloadDevices() {
        return new ArrayList<>(mPaging.keySet());
    }

    public synchronized int getPageOffloadPriority(BluetoothDevice device) {
        return new ArrayList<>(mPaging.keySet()).indexOf(device);
    }
}
