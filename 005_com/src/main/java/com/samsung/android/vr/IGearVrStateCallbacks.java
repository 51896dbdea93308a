/*
 * Declares the headset state callback as a Binder interface. Its Stub attaches the descriptor and
 * returns itself as the binder, with no transaction handling, so delivery works only when the
 * callback and the service share one process.
 */
package com.samsung.android.vr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback for VR headset state events (GearVrManager.HMT_EVENT_* and its argument).
 * The service and its callers share this process: asInterface hands back the local object.
 */
public interface IGearVrStateCallbacks extends IInterface {

    public static abstract class Stub extends Binder implements IGearVrStateCallbacks {
        private static final String DESCRIPTOR = "com.samsung.android.vr.IGearVrStateCallbacks";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGearVrStateCallbacks asInterface(IBinder obj) {
            // Returns null when obj is null or holds no local interface under this descriptor.
            return obj == null ? null : (IGearVrStateCallbacks) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * Both values are passed through as plain ints; this interface does not check or interpret
     * them.
     */
    void onGearVrStateChanged(int event, int arg) throws RemoteException;
}
