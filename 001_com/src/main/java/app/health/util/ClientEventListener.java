/*
 * Declares the binder calls the app makes into the health tracking service: create a tracker for
 * an app id and tracker type, register or remove event listeners, push exercise data and state,
 * flush buffered data, and list the available trackers. ServiceProxy implements it over a remote
 * binder, and HealthTrackingConnector holds one instance in its service field.
 */
package app.health.util;

import android.os.IInterface;
import android.os.RemoteException;

import com.samsung.android.service.health.tracking.data.TrackerUserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Type stored as the connector's service, either the local interface or a proxy.
 * Binder interface "com.samsung.android.service.health.tracking.IClientEventListener"; the
 * transaction codes are the methods' positions here, from 1.
 */
public interface ClientEventListener extends IInterface {
    String DESCRIPTOR = "com.samsung.android.service.health.tracking.IClientEventListener";

    void createTracker(String appId, String trackerType, TrackerUserProfile userProfile, String exerciseType) throws RemoteException;

    void setEventListener(String appId, String trackerType, List trackerTypes) throws RemoteException;

    /**
     * This overload is a separate transaction from the list overload above; it hands the service
     * the callback binder that later delivers data points, errors and flush completion.
     */
    void setEventListener(String appId, String trackerType, ServiceEventListenerStub listener) throws RemoteException;

    void setExerciseData(String appId, String trackerType, String dataType, float[] values, long[] timeStamps) throws RemoteException;

    void setExerciseState(String appId, String trackerType, String state) throws RemoteException;

    void unsetEventListener(String appId, String trackerType) throws RemoteException;

    void flush(String appId, String trackerType) throws RemoteException;

    ArrayList getTrackers() throws RemoteException;
}
