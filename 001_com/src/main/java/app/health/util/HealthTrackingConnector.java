/*
 * Manages the app's single binding to the health tracking service. connect runs bind on a worker
 * thread and waits up to 20 seconds; on failure it unbinds and reports through the static
 * ConnectionListener. On success the framework calls TrackerServiceConnection, which stores the
 * ClientEventListener in service and reports success. disconnect clears service again. listener
 * must be set before connect or disconnect runs, since every path calls it without a null check.
 */
package app.health.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.service.health.tracking.ConnectionListener;
import com.samsung.android.service.health.tracking.HealthTrackerException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class HealthTrackingConnector {
    public ClientEventListener service;
    public static HealthTrackingConnector instance = null;
    /**
     * Lazily created; synchronized so that two threads making the first call concurrently get the
     * same instance.
     */
    public static synchronized HealthTrackingConnector getInstance() {
        if (instance == null) {
            instance = new HealthTrackingConnector();
        }
        return instance;
    }
    public final TrackerServiceConnection serviceConnection = new TrackerServiceConnection(this);
    public static ConnectionListener listener;
    public String appId;

    public HealthTrackingConnector() {
    }

    /**
     * unbindService throws IllegalArgumentException when this connection is not bound. That
     * exception, and any thrown by the listener, is caught and logged, so disconnect can follow a
     * failed bind without throwing.
     */
    public final void disconnect(Context context) {
        Log.i("HealthTrackingConnector", "unbind Tracker Service called");
        try {
            context.unbindService(serviceConnection);
            this.service =null;
            listener.onConnectionEnded();
        } catch (Exception e) {
            Log.i("HealthTrackingConnector", e.getMessage());
        }
    }


    public final void connect(Context context) {
        String message = "message :: ";
        boolean result = true;
        Log.i("HealthTrackingConnector", "Connecting to Service");

        // bindService returns false when the service cannot be found or bound, and that value
        // becomes the future's result.
        final Future<Boolean> future = Executors.newCachedThreadPool().
                submit(()->(Boolean) bind(context));
        try {
            // Blocks the calling thread for at most 20 seconds; a timeout sets result to false and
            // cancels the bind task.
            result = future.get(20, TimeUnit.SECONDS);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            Log.i("HealthTrackingConnector", message + e.getMessage());
            result = false;
            future.cancel(true);
            // Restores the interrupt flag that catching InterruptedException cleared, so code
            // further up the stack still sees the interruption.
            if (e.getClass() == InterruptedException.class) {
                Thread.currentThread().interrupt();
            }
        } finally {
            Log.i("HealthTrackingConnector", "finally :: callback resultval : " + result);
                // A true result only means the bind request was accepted; success is reported
                // later through onServiceConnected.
                if(!result) {
                    disconnect(context);
                    listener.onConnectionFailed(new HealthTrackerException("Connection failed to SHS."));
                }


        }
    }

    public final Object bind(Context context) {
            Log.i("HealthTrackingConnector", "Binding Service");
            return context.bindService(new Intent("com.samsung.android.service.health.wear.sts.ACTION_SERVICE")
                    .setPackage("com.samsung.android.service.health"), this.serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
