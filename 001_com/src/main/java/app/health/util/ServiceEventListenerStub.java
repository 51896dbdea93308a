/*
 * Receives one tracker's callbacks from the tracking service over binder and forwards them to the
 * listener of the TrackerEventStub it must be. Code 1 unmarshals data points, converts them with
 * DataPointConverter using the stub's key, and delivers them. Code 2 maps an error number to a
 * TrackerError. Code 3 signals that a flush has completed. INTERFACE_TRANSACTION answers with the
 * descriptor. Every handled code writes an empty reply.
 */
package app.health.util;

import android.os.Binder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.service.health.tracking.HealthTracker;
import com.samsung.android.service.health.tracking.TrackerEventStub;
import com.samsung.android.service.health.tracking.data.ServiceDataPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Every handled transaction casts this to TrackerEventStub, so a subclass of any other type throws
 * ClassCastException.
 */
public abstract class ServiceEventListenerStub extends Binder implements IInterface {
    public ServiceEventListenerStub() {

        // Registers the descriptor so that queryLocalInterface with this name returns this object
        // in the same process; it matches the token checked by enforceInterface below.
        attachInterface(this, "com.samsung.android.service.health.tracking.IServiceEventListener");
    }
    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1) {
            // enforceInterface throws SecurityException when the caller's interface token differs
            // from this descriptor.
            data.enforceInterface("com.samsung.android.service.health.tracking.IServiceEventListener");
            ArrayList<ServiceDataPoint> dataPoints = data.createTypedArrayList(ServiceDataPoint.CREATOR);
            TrackerEventStub stub = (TrackerEventStub) this;
            Log.i("ServiceListener", "Data received from Tracker Service and sending data " + dataPoints + " to client");
            // For example, a key of "PPG_RED" maps each point through convertPpgRedToDataPoint. A
            // key the converter does not match yields null, and that null is what the listener
            // receives.
            List convertedPoints = DataPointConverter.convertDataPoints(dataPoints, stub.key);
            if (stub.listener != null) {
                stub.listener.onDataReceived(convertedPoints);
            }
            // The reply is written even when the listener is null, so the caller always gets a normal result.
            reply.writeNoException();
            return true;
        } else if (code == 2) {
            data.enforceInterface("com.samsung.android.service.health.tracking.IServiceEventListener");
            int errorCode = data.readInt();
            TrackerEventStub stub = (TrackerEventStub) this;
            Log.i("ServiceListener", "Exception occurred: " + errorCode);
            if (stub.listener != null) {
                // Only the PERMISSION_ERROR ordinal keeps its meaning; any other number the
                // service sends is reported as SDK_POLICY_ERROR.
                if (errorCode == HealthTracker.TrackerError.PERMISSION_ERROR.ordinal()) {
                    stub.listener.onError(HealthTracker.TrackerError.PERMISSION_ERROR);
                } else {
                    stub.listener.onError(HealthTracker.TrackerError.SDK_POLICY_ERROR);
                }
            }
            reply.writeNoException();
            return true;
        } else if (code == 3) {
            data.enforceInterface("com.samsung.android.service.health.tracking.IServiceEventListener");
            TrackerEventStub stub = (TrackerEventStub) this;
            Log.i("ServiceListener", "onFlushCompleted mListener  " + stub.listener);
            if (stub.listener != null) {
                stub.listener.onFlushCompleted();
            }
            reply.writeNoException();
            return true;
        } else if (code != INTERFACE_TRANSACTION) {
            // Codes other than 1–3 fall to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        } else {
            // Answers interface queries with the descriptor string, so callers can check which
            // interface this binder implements.
            reply.writeString("com.samsung.android.service.health.tracking.IServiceEventListener");
            return true;
        }
    }
}
