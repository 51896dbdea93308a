/*
 * Declares every call the VR manager exposes over Binder: string system options, the connect,
 * dock, mount and persistent VR mode flags, listener registration for XR, VR, AR and task stack
 * events, and clock and thread scheduling requests. The Stub only attaches its descriptor and
 * returns itself as the binder. With no proxy or onTransact, asInterface yields an object only
 * when the service lives in the caller's process, and each call is then a direct Java call.
 */
package com.samsung.android.vr;

import android.app.ITaskStackListener;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the VR manager service, as GearVrManager calls it.
 * The service and its callers share this process: asInterface hands back the local object.
 */
public interface IGearVrManagerService extends IInterface {

    public static abstract class Stub extends Binder implements IGearVrManagerService {
        private static final String DESCRIPTOR = "com.samsung.android.vr.IGearVrManagerService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGearVrManagerService asInterface(IBinder obj) {
            // A null binder gives null, and so does a binder that never attached this descriptor.
            return obj == null ? null : (IGearVrManagerService) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }

    void setSystemOption(String param, String value) throws RemoteException;

    String getSystemOption(String param) throws RemoteException;

    void setConnect(boolean enable) throws RemoteException;

    boolean isConnect() throws RemoteException;

    void setArDeveloperMode(boolean enable) throws RemoteException;

    boolean isDock() throws RemoteException;

    boolean isPersistentVrMode() throws RemoteException;

    void setPersistentVrMode(boolean enabled) throws RemoteException;

    /**
     * isMount and isMounted are two separate queries; setMount is the only mount setter here.
     */
    boolean isMount() throws RemoteException;

    boolean isMounted() throws RemoteException;

    void setMount(boolean enabled) throws RemoteException;

    void notifyHmtEventChanged(int event, int arg) throws RemoteException;

    /**
     * Listener calls come in register and unregister pairs, each pair taking the same callback
     * type.
     */
    void registerXrStateListener(IXrStateCallbacks callback) throws RemoteException;

    void unregisterXrStateListener(IXrStateCallbacks callback) throws RemoteException;

    void registerVrStateListener(IGearVrStateCallbacks callback) throws RemoteException;

    void unregisterVrStateListener(IGearVrStateCallbacks callback) throws RemoteException;

    void registerARStateListener(IARStateCallbacks callback) throws RemoteException;

    void unregisterARStateListener(IARStateCallbacks callback) throws RemoteException;

    void registerTaskStackListener(ITaskStackListener listener) throws RemoteException;

    void unregisterTaskStackListener(ITaskStackListener listener) throws RemoteException;

    /**
     * The clock request is keyed by token and package name; releaseVrClocks takes the same pair.
     */
    int[] acquireVrClocks(IBinder token, String packageName, int gpu, int cpu) throws RemoteException;

    boolean releaseVrClocks(IBinder token, String packageName) throws RemoteException;

    int setThreadAffinity(int tid, int[] cpus) throws RemoteException;

    boolean setThreadGroup(int tid, int group) throws RemoteException;

    boolean setThreadScheduler(int tid, int schedClass, int prio) throws RemoteException;

    boolean setThreadSchedFifo(String caller, int pid, int tid, int tgid) throws RemoteException;
}
