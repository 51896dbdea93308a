/*
 * Once install has registered the package and tied the ACTION intent to this binder, the SDK's
 * bind reaches onTransact. There, trackers are stored under "appId/trackerType" keys from two
 * strings read off each call. Code 1 creates a tracker, code 2 sets its PPG types and code 3
 * attaches its listener; codes 4 to 7 act only once a listener is attached. Code 4 echoes the
 * values it was sent as data points, or sends an error unless the exercise state is "START". The
 * measure method pushes readings to every listening tracker whose key ends in that type. Replies
 * are built with message and writePoint, and send delivers them synchronously and recycles both
 * parcels.
 */
package stubs.health;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.service.health.tracking.data.ServiceValue;
import com.samsung.android.service.health.tracking.data.TrackerUserProfile;

import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the health app's tracking service (package com.samsung.android.service.health),
 * which this machine lacks. It answers IClientEventListener's transactions (codes 1 to 8, in the
 * order app.health.util.ClientEventListener declares them), keeps the trackers created, and reports
 * to each tracker's IServiceEventListener: 1 data points, 2 error, 3 flush completed. A listener is
 * kept only from an app holding BODY_SENSORS; any other gets the permission error. A PPG tracker
 * gets only the PPG types it asked for.
 */
public class HealthTrackingServiceStandIn extends Service {
    public static final String PACKAGE = "com.samsung.android.service.health";
    public static final String ACTION = "com.samsung.android.service.health.wear.sts.ACTION_SERVICE";
    static final String CLIENT = "com.samsung.android.service.health.tracking.IClientEventListener";
    static final String LISTENER = "com.samsung.android.service.health.tracking.IServiceEventListener";
    static final int PERMISSION_ERROR = 0;
    static final int SDK_POLICY_ERROR = 1;

    static final class Tracker {
        TrackerUserProfile profile;
        String exerciseType;
        String exerciseState = "STOP";
        IBinder listener;
        /** The PPG type names asked for, or null for a tracker that asked none. */
        List<String> ppgTypes;
    }

    /** The PPG_ON_DEMAND/PPG_CONTINUOUS value-and-status pairs, in the order of a data point. */
    private static final String[] PPG_LAYOUT = {"GREEN", "RED", "IR"};

    /** The device's sensors, by the names the service reports. */
    private final List<String> sensors;
    /** Trackers by app id and tracker type. */
    public final Map<String, Tracker> trackers = new HashMap<>();
    /** Checks the calling app's permissions. */
    private Context context;

    public HealthTrackingServiceStandIn(String... sensors) {
        this.sensors = Arrays.asList(sensors);
    }

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < 1 || code > 8) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(CLIENT);
            if (code == 8) {
                reply.writeNoException();
                reply.writeStringList(new ArrayList<>(sensors));
                return true;
            }
            String key = data.readString() + "/" + data.readString();
            Tracker tracker = trackers.get(key);
            if (code == 1) {
                tracker = new Tracker();
                tracker.profile = data.readTypedObject(TrackerUserProfile.CREATOR);
                tracker.exerciseType = data.readString();
                trackers.put(key, tracker);
            } else if (code == 2) {
                if (tracker != null) {
                    tracker.ppgTypes = new ArrayList<>();
                    data.readList(tracker.ppgTypes, null);
                }
            } else if (code == 3) {
                IBinder listener = data.readStrongBinder();
                if (tracker == null) {
                    send(listener, 2, message(SDK_POLICY_ERROR));
                } else if (context.checkPermission(Manifest.permission.BODY_SENSORS, Binder.getCallingPid(), Binder.getCallingUid())
                        != PackageManager.PERMISSION_GRANTED) {
                    send(listener, 2, message(PERMISSION_ERROR));
                } else {
                    tracker.listener = listener;
                }
            } else if (tracker != null && tracker.listener != null) {
                if (code == 4) {
                    data.readString();
                    float[] values = data.createFloatArray();
                    long[] timeStamps = data.createLongArray();
                    if ("START".equals(tracker.exerciseState)) {
                        Parcel points = message(timeStamps.length);
                        for (int i = 0; i < timeStamps.length; i++) {
                            writePoint(points, timeStamps[i], values[i], 0);
                        }
                        send(tracker.listener, 1, points);
                    } else {
                        send(tracker.listener, 2, message(SDK_POLICY_ERROR));
                    }
                } else if (code == 5) {
                    tracker.exerciseState = data.readString();
                } else if (code == 6) {
                    tracker.listener = null;
                } else if (code == 7) {
                    send(tracker.listener, 3, message(-1));
                }
            }
            reply.writeNoException();
            return true;
        }
    };

    /**
     * A sensor reading: one data point of the given values to every tracker of that type. A PPG
     * type the tracker did not ask for goes out as an empty (zero) value-and-status pair.
     */
    public void measure(String trackerType, long timeStamp, float... values) throws RemoteException {
        for (Map.Entry<String, Tracker> entry : trackers.entrySet()) {
            Tracker tracker = entry.getValue();
            if (entry.getKey().endsWith("/" + trackerType) && tracker.listener != null) {
                float[] sent = values.clone();
                for (int i = 0; tracker.ppgTypes != null && i < PPG_LAYOUT.length; i++) {
                    if (!tracker.ppgTypes.contains(PPG_LAYOUT[i])) {
                        sent[2 * i] = 0;
                        sent[2 * i + 1] = 0;
                    }
                }
                Parcel points = message(1);
                writePoint(points, timeStamp, sent);
                send(tracker.listener, 1, points);
            }
        }
    }

    private static Parcel message(int value) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(LISTENER);
        if (value >= 0) {
            data.writeInt(value);
        }
        return data;
    }

    private static void writePoint(Parcel points, long timeStamp, float... values) {
        List<ServiceValue> list = new ArrayList<>();
        for (float value : values) {
            Parcel slot = Parcel.obtain();
            slot.writeInt(Math.round(value));
            slot.writeFloat(value);
            slot.writeLong(timeStamp);
            slot.setDataPosition(0);
            list.add(ServiceValue.CREATOR.createFromParcel(slot));
            slot.recycle();
        }
        points.writeInt(1);
        points.writeLong(timeStamp);
        points.writeList(list);
    }

    private static void send(IBinder listener, int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            listener.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Reports the health app installed at the given version, as the device would, and hands this
     * service to the SDK's bind under Robolectric.
     */
    public static HealthTrackingServiceStandIn install(Application application, int versionCode, String... sensors) {
        HealthTrackingServiceStandIn service = new HealthTrackingServiceStandIn(sensors);
        service.context = application;
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        Shadows.shadowOf(application.getPackageManager()).installPackage(info);
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setPackage(PACKAGE), new ComponentName(PACKAGE, "TrackingService"), service.onBind(null));
        return service;
    }
}
