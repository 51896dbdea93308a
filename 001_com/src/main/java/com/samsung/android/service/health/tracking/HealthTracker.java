/*
 * Wraps one tracker of the remote health service for a client app: each constructor except the one
 * taking `reserved` turns the tracker type into its name and asks the shared connector's bound
 * service to create that tracker. `setEventListener` then registers a callback stub, plus any PPG
 * type names, and sets `listenersRegistered`; `unsetEventListener` clears it. `setExerciseState`
 * and `flush` need that flag, and `setExerciseData` also needs `exerciseStarted`, which a START
 * state sets. Starting an exercise stamps `TrackerUtil.lastSeenTime`, the earliest timestamp
 * `setExerciseData` accepts. `RemoteException` failures are printed and not rethrown.
 */
package com.samsung.android.service.health.tracking;

import app.health.util.HealthTrackingConnector;
import app.health.util.TrackerUtil;

import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;

import com.samsung.android.service.health.tracking.data.DataPoint;
import com.samsung.android.service.health.tracking.data.DataType;
import com.samsung.android.service.health.tracking.data.ExerciseState;
import com.samsung.android.service.health.tracking.data.ExerciseType;
import com.samsung.android.service.health.tracking.data.HealthTrackerType;
import com.samsung.android.service.health.tracking.data.PpgType;
import com.samsung.android.service.health.tracking.data.TrackerUserProfile;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class HealthTracker {
    private final String trackerType;
    private TrackerEventStub serviceListener;
    private HealthTrackingConnector clientConnection;
    private boolean exerciseStarted = false;
    private TrackerUserProfile userProfile;
    private String exerciseType = null;
    private List trackerTypes = null;
    private boolean listenersRegistered;

    /**
     * Only this constructor passes an exercise type name to `createTracker`; the others leave it
     * null.
     */
    HealthTracker(HealthTrackerType trackerType1, TrackerUserProfile trackerUserProfile, ExerciseType exerciseType) {
        trackerType = TrackerUtil.getTrackerTypeName(trackerType1);
        this.exerciseType = TrackerUtil.getExerciseTypeName(exerciseType);
        clientConnection = HealthTrackingConnector.getInstance();
        userProfile = trackerUserProfile;
        createHealthTracker();
    }

    /**
     * Only records the type name: no connector is fetched and no tracker is created on the
     * service.
     */
    HealthTracker(HealthTrackerType trackerType1, int reserved) {
        trackerType = TrackerUtil.getTrackerTypeName(trackerType1);
    }

    HealthTracker(HealthTrackerType trackerType1, TrackerUserProfile trackerUserProfile) {
        trackerType = TrackerUtil.getTrackerTypeName(trackerType1);
        clientConnection = HealthTrackingConnector.getInstance();
        userProfile = trackerUserProfile;
        createHealthTracker();
    }

    HealthTracker(HealthTrackerType trackerType1) {
        trackerType = TrackerUtil.getTrackerTypeName(trackerType1);
        clientConnection = HealthTrackingConnector.getInstance();
        userProfile = null;
        createHealthTracker();
    }

    /**
     * The PPG types are sent as their names. userProfile and
     * exerciseType stay null here.
     */
    HealthTracker(HealthTrackerType trackerType1, Set<PpgType> trackerTypeSet) {
        trackerType = TrackerUtil.getTrackerTypeName(trackerType1);
        trackerTypes = (List) trackerTypeSet.stream().map(TrackerUtil::getPpgTypeName).collect(Collectors.toList());
        clientConnection = HealthTrackingConnector.getInstance();
        createHealthTracker();
    }

    /**
     * The `IllegalStateException` for a missing binder is not a `RemoteException`, so it escapes
     * the catch and fails the constructor that called this.
     */
    private void createHealthTracker() {
        try {
            if (clientConnection.service == null) {
                throw new IllegalStateException("Client binder is null");
            }
            Log.i("HealthTracker", "createHealthTracker of trackerType " + trackerType + " of appID " + clientConnection.appId + " called");
            clientConnection.service.createTracker(clientConnection.appId, trackerType, userProfile, exerciseType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setEventListener(TrackerEventListener eventListener) {

        Log.i("HealthTracker", "setEventListener ");
        // An existing stub is reused, so a second call with a different listener keeps the first
        // listener until `unsetEventListener` clears the stub.
        if (serviceListener == null) {
            Log.i("HealthTracker", "serviceListner is null");
            serviceListener = new TrackerEventStub(eventListener, trackerType);
        }
        try {
            if (clientConnection.service != null) {
                Log.i("HealthTracker", " of appID " + clientConnection.appId + " called  serviceListener:" + serviceListener.toString());
                // The PPG type names are sent through a separate overload before the stub itself
                // is registered.
                if (trackerTypes != null && !trackerTypes.isEmpty()) {
                    clientConnection.service.setEventListener(clientConnection.appId, trackerType, trackerTypes);
                }
                clientConnection.service.setEventListener(clientConnection.appId, trackerType, serviceListener);
                // Set only when a binder exists; with no binder nothing is registered and the flag
                // keeps its old value.
                listenersRegistered = true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setExerciseData(DataType dataType, float[] values, long[] timeStamp) {

        // At most 200 values are accepted; 201 throws.
        if (values.length <= 200) {
            long curTime = System.currentTimeMillis();
            // `epoch_diff` is the time since `lastSeenTime`, so the check below rejects any
            // timestamp earlier than `lastSeenTime`. Example: START at 10,000 ms sets
            // `lastSeenTime` to 9,800; at now = 15,000 `epoch_diff` is 5,200; a timestamp of 9,700
            // gives 5,300 and throws, while 9,800 gives 5,200 and passes.
            long epoch_diff = curTime - TrackerUtil.lastSeenTime;
            // The loop runs over `timeStamp` and reads `values` at the same index, so `values`
            // needs at least as many entries as `timeStamp`.
            for (int i = 0; i < timeStamp.length; i++) {
                // Equal neighbouring timestamps pass; only a strict decrease throws.
                if ((i != 0) && (timeStamp[i - 1] > timeStamp[i])) {
                    throw new IllegalArgumentException("TimeStamp array is not sorted");
                }

                if ((curTime - timeStamp[i]) > epoch_diff) {
                    throw new IllegalArgumentException("Timestamp value is before exercise start time or timestamp is not a valid epoch value");
                }

                if (values[i] < 0.0f) {
                    throw new IllegalArgumentException("Step per minute value is negative");
                }
            }

            try {
                if (clientConnection.service != null) {
                    if (exerciseStarted) {
                        String spmType;
                        // Only STEP_PER_MINUTE maps to "SPM"; every other type is sent as an empty
                        // string.
                        switch (dataType) {
                            case STEP_PER_MINUTE:
                                spmType = "SPM";
                                break;
                            default:
                                spmType = "";
                        }
                        Log.i("HealthTracker", "setExerciseData of Type:" + spmType + " of trackerType " + trackerType + " of appID " + clientConnection.appId + " called");
                        clientConnection.service.setExerciseData(clientConnection.appId, trackerType, spmType, values, timeStamp);
                    } else {
                        // Reached only when a binder exists; with no binder the call does nothing,
                        // even if no exercise is started.
                        throw new IllegalStateException("Exercise is not started yet");
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            throw new IllegalArgumentException("Out of bound Step per minute array size, Max Size can be 200");
        }
    }

    public void setExerciseState(ExerciseState exerciseState) {

        if (listenersRegistered) {
            try {
                if (clientConnection.service != null) {
                    // Validation happens only inside the binder check, so with no binder an
                    // invalid state change is ignored silently.
                    if ((exerciseState == ExerciseState.STOP) && (exerciseStarted == false)) {
                        throw new IllegalStateException("Exercise is not started yet");
                    }
                    // A repeated START returns early, without resending the state or moving
                    // `lastSeenTime`.
                    if ((exerciseState == ExerciseState.START) && (exerciseStarted == true)) {
                        return;
                    }
                    if (exerciseState == ExerciseState.START) {
                        // Backdating by 200 ms lets samples stamped just before START pass the
                        // check in `setExerciseData`.
                        TrackerUtil.lastSeenTime = System.currentTimeMillis() - 200L;
                        exerciseStarted = true;
                    } else {
                        // The flag is cleared before the remote call, so it stays cleared even if
                        // that call throws.
                        exerciseStarted = false;
                    }

                    String state = "";
                    switch (exerciseState) {
                        case START:
                            state = "START";
                            break;
                        case STOP:
                            state = "STOP";
                            break;
                    }
                    Log.i("HealthTracker", "setExerciseState :" + state + " of trackerType " + trackerType + " of appID " + clientConnection.appId + " called");
                    clientConnection.service.setExerciseState(clientConnection.appId, trackerType, state);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            throw new IllegalStateException("Listeners are not registered");
        }
    }

    public void unsetEventListener() {
        try {
            if (clientConnection.service != null) {
                Log.i("HealthTracker", "unsetListener of trackerType " + trackerType + " of appID " + clientConnection.appId + " called");
                clientConnection.service.unsetEventListener(clientConnection.appId, trackerType);
                //do exercise stop when unregistering for sweat loss sensor
                List<HealthTrackerType> list = TrackerUtil.getTrackerTypesByName(trackerType);

                if (list.contains(HealthTrackerType.SWEAT_LOSS)) {
                    exerciseStarted = false;
                }
                listenersRegistered = false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Cleared even when there is no binder or the remote call failed, so the next
        // `setEventListener` builds a new stub around its own listener.
        serviceListener = null;
    }

    /**
     * Returns true only when the remote flush was issued: it needs registered listeners, one of
     * five supported type names and a live binder.
     */
    public boolean flush() {
        if (!listenersRegistered) {
            Log.i("HealthTracker", "Listener not set");
            return false;
        }
        if (trackerType != null && (trackerType.equals("ACCELEROMETER") || trackerType.equals("PPG_GREEN") || trackerType.equals("HEART_RATE") ||
                trackerType.equals("SKIN_TEMPERATURE_CONTINUOUS") || trackerType.equals("PPG_CONTINUOUS"))) {
            try {
                if (clientConnection.service != null) {
                    Log.i("HealthTracker", "flush of trackerType " + trackerType + " of appID " + clientConnection.appId + " called");
                    clientConnection.service.flush(clientConnection.appId, trackerType);
                    return true;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
            return false;
        } else {
            Log.i("HealthTracker", "Flush Not supported for " + trackerType);
        }
        return false;
    }


    /**
     * The callbacks the client supplies to `setEventListener`, which wraps them in a
     * `TrackerEventStub`.
     */
    public interface TrackerEventListener {

        void onDataReceived(@NonNull List<DataPoint> dataPoints);

        void onFlushCompleted();

        void onError(TrackerError error);
    }

    public enum TrackerError {
        PERMISSION_ERROR,
        SDK_POLICY_ERROR
    }

}
