/*
 * Supplies the host app's side of the health tracking SDK. It builds a connection listener that
 * prints each outcome with the 001 prefix. Two routines each get a tracker, attach a listener that
 * collects into a list, have the device object produce one measurement, and return the list.
 * heartRate also flushes before unsetting the listener, so a flush completion shows as "flushed";
 * ppgGreenRed does not flush. Each list holds whatever the callbacks added by the time the
 * listener is unset; nothing is waited for.
 */
package app;

import com.samsung.android.service.health.tracking.ConnectionListener;
import com.samsung.android.service.health.tracking.HealthTracker;
import com.samsung.android.service.health.tracking.HealthTrackerException;
import com.samsung.android.service.health.tracking.HealthTrackingService;
import com.samsung.android.service.health.tracking.data.DataPoint;
import com.samsung.android.service.health.tracking.data.HealthTrackerType;
import com.samsung.android.service.health.tracking.data.PpgType;
import com.samsung.android.service.health.tracking.data.ValueKey;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import stubs.health.HealthTrackingServiceStandIn;

/** The host app's side of 001: its connection and tracker listeners. */
final class StartHealth {
    static ConnectionListener connectionListener() {
        return new ConnectionListener() {
            public void onConnectionSuccess() { System.out.println("001 onConnectionSuccess"); }
            public void onConnectionEnded() { System.out.println("001 onConnectionEnded"); }
            // Prints only the error code taken from the exception.
            public void onConnectionFailed(HealthTrackerException e) { System.out.println("001 onConnectionFailed " + e.getErrorCode()); }
        };
    }

    static Object heartRate(HealthTrackingService service, HealthTrackingServiceStandIn device) throws Exception {
        List<Object> received = new ArrayList<>();
        HealthTracker tracker = service.getHealthTracker(HealthTrackerType.HEART_RATE);
        tracker.setEventListener(new HealthTracker.TrackerEventListener() {
            public void onDataReceived(List<DataPoint> points) {
                // Only the HEART_RATE key is read from each point, so other values in a point do
                // not appear.
                for (DataPoint point : points) received.add(point.getValue(ValueKey.HeartRateSet.HEART_RATE));
            }
            public void onFlushCompleted() { received.add("flushed"); }
            // Errors are stored as the TrackerError object itself, so the list can mix values,
            // "flushed" and errors.
            public void onError(HealthTracker.TrackerError error) { received.add(error); }
        });
        // The type is passed by name, "HEART_RATE", matching the tracker type requested above.
        device.measure("HEART_RATE", System.currentTimeMillis(), 72, 0, 1, 0);
        tracker.flush();
        // Unset before returning; the list is returned as the callbacks left it by then.
        tracker.unsetEventListener();
        return received;
    }

    /** An on-demand PPG tracker asking for GREEN and RED; the LEDs read green, red and IR, each with status 0. */
    static Object ppgGreenRed(HealthTrackingService service, HealthTrackingServiceStandIn device) throws Exception {
        List<Object> received = new ArrayList<>();
        // Only GREEN and RED are requested in the EnumSet.
        HealthTracker tracker = service.getHealthTracker(HealthTrackerType.PPG_ON_DEMAND, EnumSet.of(PpgType.GREEN, PpgType.RED));
        tracker.setEventListener(new HealthTracker.TrackerEventListener() {
            public void onDataReceived(List<DataPoint> points) {
                for (DataPoint point : points) {
                    // IR is read too although it was not requested, so each entry shows whatever
                    // getValue gives for a type outside the request.
                    received.add("green " + point.getValue(ValueKey.PpgSet.PPG_GREEN) + ", red " + point.getValue(ValueKey.PpgSet.PPG_RED)
                            + ", IR " + point.getValue(ValueKey.PpgSet.PPG_IR));
                }
            }
            public void onFlushCompleted() { received.add("flushed"); }
            public void onError(HealthTracker.TrackerError error) { received.add(error); }
        });
        device.measure("PPG_ON_DEMAND", System.currentTimeMillis(), 1800, 0, 2400, 0, 3100, 0);
        // Unlike heartRate, no flush is called before the listener is unset.
        tracker.unsetEventListener();
        return received;
    }
}
