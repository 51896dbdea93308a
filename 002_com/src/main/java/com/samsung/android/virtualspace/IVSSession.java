/*
 * Declares the calls a virtual space session answers: closing, making screens by default or by
 * size and density, passing key events, and setting keyboard mode and cursor visibility. Stub
 * registers itself under one descriptor, and asInterface turns a binder back into that same object
 * rather than building a proxy.
 */
package com.samsung.android.virtualspace;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.KeyEvent;

/**
 * Binder interface of a virtual space session, as SemVirtualSpaceSession calls it.
 * The service and its callers share this process: asInterface hands back the local object.
 */
public interface IVSSession extends IInterface {

    public static abstract class Stub extends Binder implements IVSSession {
        private static final String DESCRIPTOR = "com.samsung.android.virtualspace.IVSSession";

        public Stub() {
            // attachInterface ties this object to DESCRIPTOR; without it queryLocalInterface in
            // asInterface would find nothing and return null.
            attachInterface(this, DESCRIPTOR);
        }

        public static IVSSession asInterface(IBinder obj) {
            // A null binder gives null, and so does a binder of another process or with another
            // descriptor, because Stub has no proxy to fall back on.
            return obj == null ? null : (IVSSession) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }

    void close() throws RemoteException;

    IVSScreen createScreenDefault(int flags) throws RemoteException;

    IVSScreen createScreen(int width, int height, int densityDpi, int flags) throws RemoteException;

    boolean dispatchKeyEvent(KeyEvent event) throws RemoteException;

    void setVirtualKeyboardMode(int mode) throws RemoteException;

    void setMouseCursorVisibility(boolean enable) throws RemoteException;
}
