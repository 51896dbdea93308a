/*
 * Client side of the ClientEventListener binder protocol. request writes the interface token,
 * appId and trackerType; each method appends its own arguments and sends them with call, using
 * transaction codes 1 to 8. The write order must match the order in which the service reads. call
 * surfaces remote exceptions and recycles the request parcel, and each method recycles the reply
 * once it is done with it.
 */
package app.health.util;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.service.health.tracking.data.TrackerUserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a remote binder; each ClientEventListener call is one transaction on it.
 */
public final class ServiceProxy implements ClientEventListener {
    public final IBinder binder;

    public ServiceProxy(IBinder binder) {
        this.binder = binder;
    }

    public final IBinder asBinder() {
        return this.binder;
    }

    /**
     * Owns both parcels. data is recycled on every path. reply is recycled if the call fails;
     * otherwise it is returned, and the caller must recycle it. Flags 0 makes this a synchronous
     * two-way call that blocks until the service replies. readException rethrows any exception the
     * service wrote into the reply.
     */
    private Parcel call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

    private static Parcel request(String appId, String trackerType) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(appId);
        data.writeString(trackerType);
        return data;
    }

    public void createTracker(String appId, String trackerType, TrackerUserProfile userProfile, String exerciseType) throws RemoteException {
        Parcel data = request(appId, trackerType);
        // writeTypedObject writes a presence marker before the profile, so a null profile is sent
        // as absent instead of throwing.
        data.writeTypedObject(userProfile, 0);
        data.writeString(exerciseType);
        call(1, data).recycle();
    }

    public void setEventListener(String appId, String trackerType, List trackerTypes) throws RemoteException {
        Parcel data = request(appId, trackerType);
        data.writeList(trackerTypes);
        call(2, data).recycle();
    }

    public void setEventListener(String appId, String trackerType, ServiceEventListenerStub listener) throws RemoteException {
        Parcel data = request(appId, trackerType);
        // The service calls back on this binder with codes 1–3, which ServiceEventListenerStub
        // handles.
        data.writeStrongBinder(listener);
        call(3, data).recycle();
    }

    public void setExerciseData(String appId, String trackerType, String dataType, float[] values, long[] timeStamps) throws RemoteException {
        Parcel data = request(appId, trackerType);
        data.writeString(dataType);
        data.writeFloatArray(values);
        data.writeLongArray(timeStamps);
        call(4, data).recycle();
    }

    public void setExerciseState(String appId, String trackerType, String state) throws RemoteException {
        Parcel data = request(appId, trackerType);
        data.writeString(state);
        call(5, data).recycle();
    }

    public void unsetEventListener(String appId, String trackerType) throws RemoteException {
        call(6, request(appId, trackerType)).recycle();
    }

    public void flush(String appId, String trackerType) throws RemoteException {
        call(7, request(appId, trackerType)).recycle();
    }

    public ArrayList getTrackers() throws RemoteException {
        // Unlike the other calls, this one sends only the interface token, with no app id or
        // tracker type.
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        Parcel reply = call(8, data);
        // createStringArrayList returns null if the service wrote a null list.
        ArrayList trackers = reply.createStringArrayList();
        reply.recycle();
        return trackers;
    }
}
