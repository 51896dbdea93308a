/*
 * Builds a device under Robolectric for the sensor extension SDK and exercises the SDK on it. The
 * device has a UV sensor, pressure and rotation sensors and an HRM IR LED, granted location and
 * body-sensor permissions, GPS enabled and an SLocationManager registered as the "sec_location"
 * service. Readings are pushed through Robolectric's shadow SensorManager, so they reach whatever
 * the SDK registered with the platform sensor manager. One list, seen, collects listener output
 * across steps and is cleared before each UV step. The first UV step needs the GPS fix and timed
 * readings; the last requests and cancels a trigger before any reading is sent.
 */
package app;

import static app.Start.step;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.samsung.android.sdk.sensorextension.Ssensor;
import com.samsung.android.sdk.sensorextension.SsensorEventListener;
import com.samsung.android.sdk.sensorextension.SsensorExtension;
import com.samsung.android.sdk.sensorextension.SsensorManager;
import com.samsung.android.sdk.sensorextension.StriggerEventListener;
import com.samsung.location.SLocationManager;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** 035_sensorextension in the start: a Samsung device with a UV sensor and HRM LEDs, its location service, the SDK's jobs. */
public class Start035 {
    /**
     * 65536 is Sensor.TYPE_DEVICE_PRIVATE_BASE, where Android's device-private sensor types begin,
     * so this constant is 65565 and the IR LED type below is 65571.
     */
    public static final int TYPE_UV = 65536 + 29;
    public static final int TYPE_HRM_LED_IR = 65536 + 35;

    /** Adds a sensor to the device's sensor manager, as the device reports it. */
    public static Sensor addSensor(Context context, int type, String vendor) {
        Sensor sensor = ShadowSensor.newInstance(type);
        // Sensor has no public vendor setter, so the private mVendor field is set by reflection;
        // getVendor then returns this string.
        ReflectionHelpers.setField(sensor, "mVendor", vendor);
        // After this, getSensorList and getDefaultSensor on the platform SensorManager include the
        // sensor.
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    /** The device: UV, pressure and rotation sensors, the HRM IR LED, a GPS and its "sec_location" service. */
    public static Sensor uvDevice(Context context) {
        // Runs before any sensor is added, so the device setup in Start026 comes first.
        Start026.asSamsungDevice();
        Sensor uv = addSensor(context, TYPE_UV, "Maxim");
        addSensor(context, Sensor.TYPE_PRESSURE, "device");
        addSensor(context, Sensor.TYPE_GAME_ROTATION_VECTOR, "device");
        addSensor(context, TYPE_HRM_LED_IR, "device");
        Application application = (Application) context.getApplicationContext();
        // Granted on the application, so permission checks for fine location and body sensors
        // report granted for this app.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BODY_SENSORS);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // getSystemService is resolved against the base context, so looking up "sec_location"
        // returns this SLocationManager.
        ShadowContextImpl contextImpl = Shadow.extract(application.getBaseContext());
        contextImpl.setSystemService("sec_location", new SLocationManager(context));
        return uv;
    }

    /** The GPS gets a fix. */
    public static void gpsFix(Context context, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // simulateLocation feeds the fix to the shadow LocationManager. Idling the main looper
        // then lets any listener callbacks queued there run before this method returns.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The UV sensor reports a raw reading with its temperature code, at a time in ms from the start. */
    public static void uvReading(Context context, Sensor uv, float raw, long ms) {
        // values[1] is always 400 here; only values[0] varies. The timestamp is in nanoseconds: ms
        // times 1,000,000, so 6000 ms gives 6,000,000,000 ns. The product is computed as a long
        // because ms is a long.
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(uv).setValues(new float[] {raw, 400}).setTimestamp(ms * 1000000).build(), uv);
    }

    static void run(Context context) {
        Sensor uv = uvDevice(context);
        SsensorExtension extension = new SsensorExtension();
        step("035 SsensorExtension.initialize (the UV native libraries are absent)", () -> { extension.initialize(context); return "returned, JNI loaded " + extension.getJNIloaded(); });
        step("035 SsensorExtension.isFeatureEnabled(UV, HRM IR)", () -> extension.isFeatureEnabled(SsensorExtension.TYPE_ULTRA_VIOLET) + ", " + extension.isFeatureEnabled(2));
        SsensorManager manager = new SsensorManager(context, extension);
        List<String> seen = new ArrayList<>();
        step("035 SsensorManager.getSensorList(TYPE_ALL)", () -> {
            List<String> types = new ArrayList<>();
            // Elements are cast to Ssensor one by one, so an element of another type would throw
            // ClassCastException. Each entry reads type, then vendor.
            for (Object sensor : manager.getSensorList(Ssensor.TYPE_ALL)) {
                types.add(((Ssensor) sensor).getType() + " " + ((Ssensor) sensor).getVendor());
            }
            return types;
        });
        step("035 HRM IR registerListener, the LED reports, unregisterListener", () -> {
            Ssensor ir = manager.getDefaultSensor(Ssensor.TYPE_HRM_LED_IR);
            SsensorEventListener listener = e -> seen.add("IR " + e.values[0]);
            boolean registered = manager.registerListener(listener, ir, 0);
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // This is the platform LED sensor added in uvDevice. The event goes to platform
            // listeners on it, so it reaches the SDK listener only through what registerListener
            // registered there.
            Sensor led = sensorManager.getDefaultSensor(TYPE_HRM_LED_IR);
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(led).setValues(new float[] {1234f}).setTimestamp(1).build(), led);
            // Unregistered before returning, so later LED events add nothing to seen. A delivered
            // event adds "IR 1234.0".
            manager.unregisterListener(listener, ir);
            return registered + " " + seen;
        });
        step("035 UV requestTriggerSensor, GPS fix, readings over 6 s -> one trigger", () -> {
            seen.clear();
            Ssensor uvSensor = manager.getDefaultSensor(Ssensor.TYPE_ULTRA_VIOLET);
            StriggerEventListener listener = e -> seen.add("UV index " + e.values[0] + " accuracy " + e.accuracy);
            boolean requested = manager.requestTriggerSensor(listener, uvSensor);
            // The fix arrives after requestTriggerSensor, so anything the request set up for
            // location is already in place.
            gpsFix(context, 37.5, 127.0);
            // Eight readings, one per second from 0 to 7000 ms, all with raw value 1000. They span
            // 7 s of sensor time, past the 6 s named in the step.
            for (int second = 0; second <= 7; second++) {
                uvReading(context, uv, 1000, second * 1000L);
            }
            return requested + " " + seen;
        });
        step("035 UV requestTriggerSensor then cancelTriggerSensor -> no trigger", () -> {
            seen.clear();
            Ssensor uvSensor = manager.getDefaultSensor(Ssensor.TYPE_ULTRA_VIOLET);
            StriggerEventListener listener = e -> seen.add("UV index " + e.values[0]);
            manager.requestTriggerSensor(listener, uvSensor);
            // Cancelled before the two readings 6 s apart are sent; seen then holds any trigger
            // that still fired.
            manager.cancelTriggerSensor(listener, uvSensor);
            uvReading(context, uv, 1000, 0);
            uvReading(context, uv, 1000, 6000);
            return seen;
        });
    }
}
