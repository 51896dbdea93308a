/*
 * Every callback names the IVSScreen it concerns, so one callback object can serve several
 * screens. Besides ready, closed and lost it reports visible content, bounds, orientation, app
 * orientation, IME target and top task changes.
 */
package com.samsung.android.virtualspace;

import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback through which a virtual space screen reports its state and events.
 * The service and its callers share this process: asInterface hands back the local object.
 */
public interface IVSScreenCallback extends IInterface {

    public static abstract class Stub extends Binder implements IVSScreenCallback {
        private static final String DESCRIPTOR = "com.samsung.android.virtualspace.IVSScreenCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVSScreenCallback asInterface(IBinder obj) {
            // For a binder from another process queryLocalInterface gives null, so this method
            // returns null.
            return obj == null ? null : (IVSScreenCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }

    void onReady(IVSScreen screen) throws RemoteException;

    void onClosed(IVSScreen screen) throws RemoteException;

    void onLost(IVSScreen screen) throws RemoteException;

    /**
     * hasVisibleContent reports whether the screen now shows anything.
     */
    void onContentChanged(IVSScreen screen, boolean hasVisibleContent) throws RemoteException;

    void onBoundsChanged(IVSScreen screen, Rect bounds) throws RemoteException;

    void onOrientationChanged(IVSScreen screen, int orientation) throws RemoteException;

    void onAppOrientationChanged(IVSScreen screen, int orientation) throws RemoteException;

    void onIMETargetChanged(IVSScreen screen, boolean isTarget) throws RemoteException;

    void onTopTaskUpdated(IVSScreen screen, int taskId) throws RemoteException;
}
