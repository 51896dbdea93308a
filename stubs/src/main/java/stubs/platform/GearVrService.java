/*
 * Stand-in for the device's VR manager service, which this machine lacks (it has no headset). It
 * keeps the connect, dock, mount and persistent-VR states and the system options, and passes each
 * headset event given to notifyHmtEventChanged on to the registered VR state callbacks. Clock and
 * thread requests are refused: this machine has no VR clocks or schedulers to grant.
 */
package stubs.platform;

import android.app.ITaskStackListener;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.vr.GearVrManager;
import com.samsung.android.vr.IARStateCallbacks;
import com.samsung.android.vr.IGearVrManagerService;
import com.samsung.android.vr.IGearVrStateCallbacks;
import com.samsung.android.vr.IXrStateCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GearVrService extends IGearVrManagerService.Stub {
    private final Map<String, String> mOptions = new HashMap<>();
    private final List<IGearVrStateCallbacks> mVrCallbacks = new ArrayList<>();
    private final List<IXrStateCallbacks> mXrCallbacks = new ArrayList<>();
    private final List<IARStateCallbacks> mArCallbacks = new ArrayList<>();
    private final List<ITaskStackListener> mTaskListeners = new ArrayList<>();
    private boolean mConnect, mDock, mMount, mPersistentVr, mArDeveloper;

    public synchronized void setSystemOption(String param, String value) {
        mOptions.put(param, value);
    }

    public synchronized String getSystemOption(String param) {
        return mOptions.get(param);
    }

    public synchronized void setConnect(boolean enable) {
        mConnect = enable;
    }

    public synchronized boolean isConnect() {
        return mConnect;
    }

    public synchronized void setArDeveloperMode(boolean enable) {
        mArDeveloper = enable;
    }

    public synchronized boolean isDock() {
        return mDock;
    }

    public synchronized boolean isPersistentVrMode() {
        return mPersistentVr;
    }

    public synchronized void setPersistentVrMode(boolean enabled) {
        mPersistentVr = enabled;
    }

    public synchronized boolean isMount() {
        return mMount;
    }

    public synchronized boolean isMounted() {
        return mDock && mMount;
    }

    public synchronized void setMount(boolean enabled) {
        mMount = enabled;
    }

    public void notifyHmtEventChanged(int event, int arg) throws RemoteException {
        List<IGearVrStateCallbacks> callbacks;
        synchronized (this) {
            if (event == GearVrManager.HMT_EVENT_DOCK || event == GearVrManager.HMT_EVENT_UNDOCK) {
                mDock = event == GearVrManager.HMT_EVENT_DOCK;
            } else if (event == GearVrManager.HMT_EVENT_MOUNT || event == GearVrManager.HMT_EVENT_UNMOUNT) {
                mMount = event == GearVrManager.HMT_EVENT_MOUNT;
            } else if (event == GearVrManager.HMT_EVENT_CONNECT || event == GearVrManager.HMT_EVENT_DISCONNECT) {
                mConnect = event == GearVrManager.HMT_EVENT_CONNECT;
            }
            callbacks = new ArrayList<>(mVrCallbacks);
        }
        for (IGearVrStateCallbacks callback : callbacks) {
            callback.onGearVrStateChanged(event, arg);
        }
    }

    public synchronized void registerXrStateListener(IXrStateCallbacks callback) {
        mXrCallbacks.add(callback);
    }

    public synchronized void unregisterXrStateListener(IXrStateCallbacks callback) {
        mXrCallbacks.remove(callback);
    }

    public synchronized void registerVrStateListener(IGearVrStateCallbacks callback) {
        mVrCallbacks.add(callback);
    }

    public synchronized void unregisterVrStateListener(IGearVrStateCallbacks callback) {
        mVrCallbacks.remove(callback);
    }

    public synchronized void registerARStateListener(IARStateCallbacks callback) {
        mArCallbacks.add(callback);
    }

    public synchronized void unregisterARStateListener(IARStateCallbacks callback) {
        mArCallbacks.remove(callback);
    }

    public synchronized void registerTaskStackListener(ITaskStackListener listener) {
        mTaskListeners.add(listener);
    }

    public synchronized void unregisterTaskStackListener(ITaskStackListener listener) {
        mTaskListeners.remove(listener);
    }

    public int[] acquireVrClocks(IBinder token, String packageName, int gpu, int cpu) {
        return null;
    }

    public boolean releaseVrClocks(IBinder token, String packageName) {
        return false;
    }

    public int setThreadAffinity(int tid, int[] cpus) {
        return -1;
    }

    public boolean setThreadGroup(int tid, int group) {
        return false;
    }

    public boolean setThreadScheduler(int tid, int schedClass, int prio) {
        return false;
    }

    public boolean setThreadSchedFifo(String caller, int pid, int tid, int tgid) {
        return false;
    }
}
