/*
 * Declares the XR activity callback as a Binder interface with three events. Two of them carry a
 * metadata Bundle and one carries only a display id. The Stub has no transaction handling, so only
 * an object in the same process comes back from asInterface.
 */
package com.samsung.android.vr;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback for XR activity events: an intercepted start, a resume change, a focused display.
 * The service and its callers share this process: asInterface hands back the local object.
 */
public interface IXrStateCallbacks extends IInterface {

    public static abstract class Stub extends Binder implements IXrStateCallbacks {
        private static final String DESCRIPTOR = "com.samsung.android.vr.IXrStateCallbacks";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IXrStateCallbacks asInterface(IBinder obj) {
            // Returns null for a null binder, or for one without this descriptor attached.
            return obj == null ? null : (IXrStateCallbacks) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }

    void onActivityIntercepted(int flags, int uri, Bundle metaData) throws RemoteException;

    void onActivityResumeChanged(int state, Bundle metaData) throws RemoteException;

    /**
     * Only the new display id is passed here, with no metadata Bundle.
     */
    void onFocusedDisplayChanged(int displayId) throws RemoteException;
}
