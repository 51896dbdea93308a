/*
 * Declares the AR state callback as a Binder interface. Its Stub only attaches its descriptor and
 * has no onTransact, so only callers in the same process reach it.
 */
package com.samsung.android.vr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback for AR state events.
 * The service and its callers share this process: asInterface hands back the local object.
 */
public interface IARStateCallbacks extends IInterface {

    public static abstract class Stub extends Binder implements IARStateCallbacks {
        private static final String DESCRIPTOR = "com.samsung.android.vr.IARStateCallbacks";

        public Stub() {
            // Attaching the descriptor is what lets queryLocalInterface return this object.
            attachInterface(this, DESCRIPTOR);
        }

        public static IARStateCallbacks asInterface(IBinder obj) {
            // queryLocalInterface gives null for a binder from another process, so the result is
            // null there as well as for a null argument.
            return obj == null ? null : (IARStateCallbacks) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }

    void onARStateChanged(int event, int arg) throws RemoteException;
}
