/*
 * Drives the remote sensor SDK end to end under Robolectric. It reports the accessory and remote
 * sensor packages installed, maps the SDK's service bind to an in-process service, initializes Srs
 * and builds the manager on it. The main looper is idled before any sensor is attached, so the
 * bind has completed by then. The service object then plays the wearable: it attaches sensors and
 * pushes values, and the listener turns each delivered value into a string in a bounded queue that
 * the steps poll. Steps depend on their order: the sensor lookups need the attach step, and the
 * last step needs the listener registered earlier.
 */
package app;

import static app.Start.step;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.samsung.android.sdk.remotesensor.RemoteSensorStandInService;
import com.samsung.android.sdk.remotesensor.Srs;
import com.samsung.android.sdk.remotesensor.SrsRemoteSensor;
import com.samsung.android.sdk.remotesensor.SrsRemoteSensorEvent;
import com.samsung.android.sdk.remotesensor.SrsRemoteSensorManager;

import org.robolectric.Robolectric;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** 032_remotesensor in the start: the device's Gear and remote sensor apps, a wearable, the SDK's jobs. */
public class Start032 {
    /** Reports the package installed, as the device's package manager would. */
    public static void installPackage(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Robolectric's shadow package manager then answers getPackageInfo for this name, so an
        // SDK check for the package finds it installed.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Binds the remote sensor service action to the stand-in service, as the device's service app would answer it. */
    public static RemoteSensorStandInService bindStandIn(Context context) {
        // setupService creates the service and runs its onCreate, so it is ready before its binder
        // is taken.
        RemoteSensorStandInService service = Robolectric.setupService(RemoteSensorStandInService.class);
        // A bindService whose intent matches this action and package is connected, under this
        // component name, to the binder returned by onBind(null).
        shadowOf((android.app.Application) context.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.samsung.android.sdk.remotesensor.IRemoteSensorService").setPackage("com.samsung.android.sdk.remotesensor"),
                new ComponentName("com.samsung.android.sdk.remotesensor", RemoteSensorStandInService.class.getName()),
                service.onBind(null));
        return service;
    }

    static void run(Context context) throws Exception {
        installPackage(context, "com.samsung.accessory");
        installPackage(context, "com.samsung.android.sdk.remotesensor");
        RemoteSensorStandInService service = bindStandIn(context);
        Srs srs = new Srs();
        step("032 Srs.initialize", () -> { srs.initialize(context); return srs.isFeatureEnabled(Srs.TYPE_REMOTE_SENSOR_SERVICE); });
        SrsRemoteSensorManager manager = new SrsRemoteSensorManager(srs);
        // Robolectric delivers service connections through the main looper. Idling here runs the
        // onServiceConnected calls for any binds made by initialize or the manager constructor
        // before a sensor is attached.
        shadowOf(Looper.getMainLooper()).idle();
        step("032 wearable attaches a pedometer and a wearing-state sensor", () -> service.attachSensor(7L, SrsRemoteSensor.TYPE_PEDOMETER) + ", " + service.attachSensor(7L, SrsRemoteSensor.TYPE_WEARING_STATE));
        step("032 SrsRemoteSensorManager.getSensorList(-1)", () -> manager.getSensorList(-1).size());
        // Capacity 8: add throws IllegalStateException once eight undrained events are held, so
        // each step polls out the event it caused.
        BlockingQueue<String> events = new ArrayBlockingQueue<>(8);
        SrsRemoteSensorManager.EventListener listener = new SrsRemoteSensorManager.EventListener() {
            public void onSensorValueChanged(SrsRemoteSensorEvent event) {
                // For example, a pedometer value sent as 42f arrives as "type <pedometer type>
                // value 42.0".
                events.add("type " + event.sensor.getType() + " value " + event.values[0]);
            }
            public void onAccuracyChanged(SrsRemoteSensor sensor, int accuracy) {}
            public void onSensorDisabled(SrsRemoteSensor sensor) {}
        };
        // get(0) throws IndexOutOfBoundsException if no sensor of that type is listed, so these
        // lookups need the attach step above.
        SrsRemoteSensor pedometer = manager.getSensorList(SrsRemoteSensor.TYPE_PEDOMETER).get(0);
        SrsRemoteSensor wearing = manager.getSensorList(SrsRemoteSensor.TYPE_WEARING_STATE).get(0);
        step("032 registerListener(pedometer)", () -> manager.registerListener(listener, pedometer, SrsRemoteSensorManager.SENSOR_DELAY_NORMAL, 0));
        // poll gives null after 5 s without an event, so a lost delivery shows up as null instead
        // of blocking the run.
        step("032 wearable counts 42 steps -> listener", () -> { service.sendSensorValues(pedometer.getSensorID(), 42f); return events.poll(5, TimeUnit.SECONDS); });
        step("032 requestTriggerSensor(wearing state)", () -> manager.requestTriggerSensor(listener, wearing));
        step("032 wearable is worn -> trigger listener", () -> { service.sendSensorValues(wearing.getSensorID(), 1f); return events.poll(5, TimeUnit.SECONDS); });
        // The value 43f is still sent after unregistering. The 1 s poll gives null when nothing
        // arrives and the event string when the listener still got it.
        step("032 unregisterListener(pedometer)", () -> { manager.unregisterListener(listener, pedometer); service.sendSensorValues(pedometer.getSensorID(), 43f); return events.poll(1, TimeUnit.SECONDS); });
    }
}
