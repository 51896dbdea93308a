/*
 * Receives binding callbacks for HealthTrackingConnector. On connect it picks the service object:
 * the local ClientEventListener when the binder lives in the same process, otherwise a
 * ServiceProxy. It stores that object in owner.service and reports success. A disconnect only
 * clears service, while a dead binding or a null binding is reported as a failure through the
 * connector's static listener.
 */
package app.health.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.samsung.android.service.health.tracking.HealthTrackerException;

public final class TrackerServiceConnection implements ServiceConnection {
    public final HealthTrackingConnector owner;

    public TrackerServiceConnection(HealthTrackingConnector connector) {
        owner = connector;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        Log.i("HealthTrackingConnector", "Tracker Service Connected with appID: " + owner.appId);
        // Reading the static field makes sure the stub class is initialized.
        int version = ClientEventListenerStub.interfaceVersion;
        ClientEventListener clientListener;
        if (service == null) {
            clientListener = null;
        } else {
            // queryLocalInterface returns non-null only for a binder in this process that attached
            // an interface under this descriptor.
            IInterface localInterface = service.queryLocalInterface("com.samsung.android.service.health.tracking.IClientEventListener");
            if (localInterface != null && localInterface instanceof ClientEventListener) {
                clientListener = (ClientEventListener) localInterface;
            } else {
                clientListener = new ServiceProxy(service);
            }
        }
        owner.service = clientListener;
        HealthTrackingConnector.listener.onConnectionSuccess();
    }

    public final void onServiceDisconnected(ComponentName name) {
        Log.i("HealthTrackingConnector", "Tracker Service Disconnected");
        // The listener is not notified here; the binding stays in place, and the framework calls
        // onServiceConnected again if the service comes back.
        owner.service = null;
    }

    public final void onBindingDied(ComponentName name) {
        Log.i("HealthTrackingConnector", "Tracker Service onBindingDied");
        // After onBindingDied the framework does not reconnect on its own; only an unbind followed
        // by a new bind restores the connection.
        HealthTrackingConnector.listener.onConnectionFailed(new HealthTrackerException("Service Binding is dead"));
    }

    public final void onNullBinding(ComponentName name) {
        Log.i("HealthTrackingConnector", "Tracker Service onNullBinding");
        HealthTrackingConnector.listener.onConnectionFailed(new HealthTrackerException("Service Binding has returned null"));
    }
}
