/*
 * Lists the calls made on one virtual space screen: launching activities, routing input, focus,
 * surface and priority, and reading its size, bounds and orientation. registerCallback connects
 * the IVSScreenCallback that receives this screen's events.
 */
package com.samsung.android.virtualspace;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.InputEvent;
import android.view.Surface;

/**
 * Binder interface of one virtual space screen, as SemVirtualSpaceScreen calls it.
 * The service and its callers share this process: asInterface hands back the local object.
 */
public interface IVSScreen extends IInterface {

    public static abstract class Stub extends Binder implements IVSScreen {
        private static final String DESCRIPTOR = "com.samsung.android.virtualspace.IVSScreen";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVSScreen asInterface(IBinder obj) {
            // For a binder from another process queryLocalInterface gives null, so this method
            // returns null.
            return obj == null ? null : (IVSScreen) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }

    void registerCallback(IVSScreenCallback callback) throws RemoteException;

    boolean launchActivity(Intent intent) throws RemoteException;

    void close() throws RemoteException;

    void clear() throws RemoteException;

    /**
     * getSize and getBounds fill the object passed in; in this local call the caller's own Point
     * or Rect is changed.
     */
    void getSize(Point outSize) throws RemoteException;

    boolean dispatchInputEvent(InputEvent event) throws RemoteException;

    void takeFocus() throws RemoteException;

    void releaseFocus() throws RemoteException;

    /**
     * Rotation and priority come as getter and setter pairs, while orientation and app orientation
     * can only be read here.
     */
    int getRotation() throws RemoteException;

    void setRotation(int rotation) throws RemoteException;

    void resendState() throws RemoteException;

    void setSurface(Surface surface) throws RemoteException;

    void setPriority(int value) throws RemoteException;

    int getPriority() throws RemoteException;

    void getBounds(Rect outBounds) throws RemoteException;

    int getOrientation() throws RemoteException;

    int getAppOrientation() throws RemoteException;

    void redirectSystemWindows(int windowTypes, boolean set) throws RemoteException;
}
