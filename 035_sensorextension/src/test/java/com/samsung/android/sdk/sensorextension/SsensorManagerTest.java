/*
 * Drives SsensorExtension and SsensorManager under Robolectric, with sensors and readings prepared
 * by Start035 and Start026, and records what listeners receive as strings in one list. It covers
 * refusal on a device without the extension sensors, HRM LED events stopping at unregister, the
 * results of the one-shot UV trigger, and an orientation round trip through OrientationConverter.
 */
package com.samsung.android.sdk.sensorextension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.samsung.android.sdk.SsdkUnsupportedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;

import app.Start026;
import app.Start035;

@RunWith(RobolectricTestRunner.class)
public class SsensorManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> seen = new ArrayList<>();

    /**
     * The extension must be initialized before the manager is built on it; on an unsupported
     * device initialize throws before any manager exists.
     */
    private SsensorManager manager() throws SsdkUnsupportedException {
        SsensorExtension extension = new SsensorExtension();
        extension.initialize(context);
        return new SsensorManager(context, extension);
    }

    /**
     * Sends seconds + 1 readings of the same raw value, one per second starting at 0 ms; for
     * example, seconds 7 sends 8 readings at 0, 1000, …, 7000 ms.
     */
    private void uvOverSeconds(Sensor uv, float raw, int seconds) {
        for (int second = 0; second <= seconds; second++) {
            Start035.uvReading(context, uv, raw, second * 1000L);
        }
    }

    /**
     * A Samsung device lacking the extension sensors makes initialize throw with type 1.
     */
    @Test
    public void initializeRefusesADeviceWithoutExtensionSensors() throws Exception {
        Start026.asSamsungDevice();
        try {
            new SsensorExtension().initialize(context);
            fail();
        } catch (SsdkUnsupportedException e) {
            assertEquals(1, e.getType());
        }
    }

    /**
     * The UV feature reports as enabled even though the native libraries did not load, and
     * initialize returns without throwing.
     */
    @Test
    public void initializeReturnsOnAUvDeviceWhoseLibrariesCantLoad() throws Exception {
        Start035.uvDevice(context);
        SsensorExtension extension = new SsensorExtension();
        extension.initialize(context);
        assertTrue(extension.isFeatureEnabled(SsensorExtension.TYPE_ULTRA_VIOLET));
        assertFalse(extension.getJNIloaded());
    }

    /**
     * Only the value 7 arrives, recorded as type:value; the value 8 sent after unregisterListener
     * never reaches the listener.
     */
    @Test
    public void hrmLedValuesReachTheListenerUntilUnregistered() throws Exception {
        Start035.uvDevice(context);
        SsensorManager manager = manager();
        Ssensor ir = manager.getDefaultSensor(Ssensor.TYPE_HRM_LED_IR);
        SsensorEventListener listener = e -> seen.add(e.sensor.getType() + ":" + e.values[0]);
        assertTrue(manager.registerListener(listener, ir, 0));
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor led = sensorManager.getDefaultSensor(Start035.TYPE_HRM_LED_IR);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(led).setValues(new float[] {7f}).setTimestamp(1).build(), led);
        manager.unregisterListener(listener, ir);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(led).setValues(new float[] {8f}).setTimestamp(2).build(), led);
        assertEquals(List.of(Ssensor.TYPE_HRM_LED_IR + ":7.0"), seen);
    }

    /**
     * With a GPS fix, eight seconds of raw 900 give exactly one event; the expected expression
     * works out to the float 3.0 with accuracy 3.
     */
    @Test
    public void uvTriggerFiresOnceWithTheAlgorithmsIndexAfterAFix() throws Exception {
        Sensor uv = Start035.uvDevice(context);
        SsensorManager manager = manager();
        Ssensor uvSensor = manager.getDefaultSensor(Ssensor.TYPE_ULTRA_VIOLET);
        assertTrue(manager.requestTriggerSensor(e -> seen.add(e.values[0] + "/" + e.accuracy), uvSensor));
        Start035.gpsFix(context, 48.0, 11.0);
        uvOverSeconds(uv, 900, 7);
        assertEquals(List.of(900 * 2 * 0.5f / 300 + "/3"), seen);
    }

    /**
     * The trigger is cancelled after it fires, so it is requested a second time. Without a fix,
     * seven seconds of raw 60 give the scaled low-light value with accuracy 3; then twelve seconds
     * of raw 900 end in -1 with accuracy 0, the timeout.
     */
    @Test
    public void uvTriggerReportsLowLightScaledAndTimeoutAsUnreliable() throws Exception {
        Sensor uv = Start035.uvDevice(context);
        SsensorManager manager = manager();
        Ssensor uvSensor = manager.getDefaultSensor(Ssensor.TYPE_ULTRA_VIOLET);
        StriggerEventListener listener = e -> seen.add(e.values[0] + "/" + e.accuracy);
        manager.requestTriggerSensor(listener, uvSensor);
        uvOverSeconds(uv, 60, 6);
        manager.requestTriggerSensor(listener, uvSensor);
        uvOverSeconds(uv, 900, 11);
        assertEquals(List.of(0.5f / 300 * 120 + "/3", "-1.0/0"), seen);
    }

    /**
     * Euler angles (120, 30, 40) go to a quaternion, then a matrix, then back to Euler angles, and
     * must match within 0.01 even though 120 is past 90.
     */
    @Test
    public void orientationRoundTripKeepsARollPastNinetyDegrees() {
        OrientationConverter converter = new OrientationConverter();
        float[] quaternion = new float[4];
        converter.toQuaternion(quaternion, new float[] {120f, 30f, 40f});
        float[][] matrix = new float[3][3];
        converter.toRotationMatrix(matrix, quaternion);
        float[] euler = new float[3];
        converter.toEulerAngles(euler, matrix);
        assertArrayEquals(new float[] {120f, 30f, 40f}, euler, 0.01f);
    }
}
