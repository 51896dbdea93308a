/*
 * Tests Srs initialization and SrsRemoteSensorManager against packages installed by Start032 and a
 * service bound with Start032.bindStandIn, which attaches sensors and pushes values to them. The
 * order is: install the packages, bind the service, initialize Srs, build the manager, idle the
 * main looper, then attach sensors and query the manager or register listeners. Delivered values
 * are collected in blocking queues and polled with timeouts, where a null from a short poll shows
 * that nothing was delivered. The last test checks that IAttachedSensor keeps its ids through a
 * Parcel round trip.
 */
package com.samsung.android.sdk.remotesensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Parcel;

import com.samsung.android.sdk.SsdkUnsupportedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.Start032;

@RunWith(RobolectricTestRunner.class)
public class SrsRemoteSensorManagerTest {
    /**
     * The Robolectric application, used both to install packages and as the Srs context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void initializeRefusesWithoutTheRemoteSensorApp() {
        Start032.installPackage(context, "com.samsung.android.wms");
        Srs srs = new Srs();
        try {
            // With only this package installed, initialize throws type 2. The feature checks
            // afterwards still report TYPE_GEAR_FIT_MANAGER as enabled and
            // TYPE_REMOTE_SENSOR_SERVICE as not, so the Srs keeps its feature results even when
            // initialize fails.
            srs.initialize(context);
            // Reached only if initialize returns normally, which this test forbids.
            fail();
        } catch (SsdkUnsupportedException e) {
            assertEquals(2, e.getType());
        }
        assertTrue(srs.isFeatureEnabled(Srs.TYPE_GEAR_FIT_MANAGER));
        assertFalse(srs.isFeatureEnabled(Srs.TYPE_REMOTE_SENSOR_SERVICE));
    }

    @Test
    public void wearableValuesReachRegisteredAndTriggerListeners() throws Exception {
        Start032.installPackage(context, "com.samsung.accessory");
        Start032.installPackage(context, "com.samsung.android.sdk.remotesensor");
        // The bound service is the test's handle for attaching sensors and pushing their values
        // later.
        RemoteSensorStandInService service = Start032.bindStandIn(context);
        Srs srs = new Srs();
        srs.initialize(context);
        SrsRemoteSensorManager manager = new SrsRemoteSensorManager(srs);
        // The main looper is idled before any sensor is attached or listed, so queued connection
        // work has run first.
        shadowOf(Looper.getMainLooper()).idle();
        // Both sensors attach to device 3; the ids returned are what sendSensorValues takes to
        // address each sensor.
        int pedometerId = service.attachSensor(3L, SrsRemoteSensor.TYPE_PEDOMETER);
        int wearingId = service.attachSensor(3L, SrsRemoteSensor.TYPE_WEARING_STATE);
        // Type -1 lists sensors of every type, here the two just attached, while a specific type
        // gives only its own match.
        assertEquals(2, manager.getSensorList(-1).size());
        SrsRemoteSensor pedometer = manager.getSensorList(SrsRemoteSensor.TYPE_PEDOMETER).get(0);
        SrsRemoteSensor wearing = manager.getSensorList(SrsRemoteSensor.TYPE_WEARING_STATE).get(0);

        // Capacity 8 leaves room, since each step expects at most one event.
        BlockingQueue<SrsRemoteSensorEvent> events = new ArrayBlockingQueue<>(8);
        SrsRemoteSensorManager.EventListener listener = new SrsRemoteSensorManager.EventListener() {
            public void onSensorValueChanged(SrsRemoteSensorEvent event) { events.add(event); }
            public void onAccuracyChanged(SrsRemoteSensor sensor, int accuracy) {}
            public void onSensorDisabled(SrsRemoteSensor sensor) {}
        };
        assertTrue(manager.registerListener(listener, pedometer, SrsRemoteSensorManager.SENSOR_DELAY_NORMAL, 0));
        service.sendSensorValues(pedometerId, 42f);
        // poll returns null after 5 seconds if nothing arrives, which would make the next line
        // fail on event.sensor.
        SrsRemoteSensorEvent event = events.poll(5, TimeUnit.SECONDS);
        assertEquals(pedometer, event.sensor);
        assertEquals(42f, event.values[0], 0f);

        // A pedometer takes no trigger; the wearing state fires its trigger listener once.
        assertFalse(manager.requestTriggerSensor(listener, pedometer));
        assertTrue(manager.requestTriggerSensor(listener, wearing));
        service.sendSensorValues(wearingId, 1f);
        assertEquals(wearing, events.poll(5, TimeUnit.SECONDS).sensor);
        // This second wearing value comes after the trigger has fired once. The null poll at the
        // end would also catch any event it produced, so it checks that the trigger fires only
        // once.
        service.sendSensorValues(wearingId, 0f);

        manager.unregisterListener(listener, pedometer);
        service.sendSensorValues(pedometerId, 43f);
        // After unregistering, a pedometer value must produce nothing within 500 ms.
        assertNull(events.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void unregisteringOneOfTwoListenersKeepsTheOtherReceiving() throws Exception {
        Start032.installPackage(context, "com.samsung.accessory");
        Start032.installPackage(context, "com.samsung.android.sdk.remotesensor");
        RemoteSensorStandInService service = Start032.bindStandIn(context);
        Srs srs = new Srs();
        srs.initialize(context);
        SrsRemoteSensorManager manager = new SrsRemoteSensorManager(srs);
        shadowOf(Looper.getMainLooper()).idle();
        int pedometerId = service.attachSensor(3L, SrsRemoteSensor.TYPE_PEDOMETER);
        SrsRemoteSensor pedometer = manager.getSensorList(SrsRemoteSensor.TYPE_PEDOMETER).get(0);

        BlockingQueue<String> events = new ArrayBlockingQueue<>(8);
        SrsRemoteSensorManager.EventListener first = new SrsRemoteSensorManager.EventListener() {
            public void onSensorValueChanged(SrsRemoteSensorEvent event) { events.add("first " + event.values[0]); }
            public void onAccuracyChanged(SrsRemoteSensor sensor, int accuracy) {}
            public void onSensorDisabled(SrsRemoteSensor sensor) {}
        };
        SrsRemoteSensorManager.EventListener second = new SrsRemoteSensorManager.EventListener() {
            public void onSensorValueChanged(SrsRemoteSensorEvent event) { events.add("second " + event.values[0]); }
            public void onAccuracyChanged(SrsRemoteSensor sensor, int accuracy) {}
            public void onSensorDisabled(SrsRemoteSensor sensor) {}
        };
        assertTrue(manager.registerListener(first, pedometer, SrsRemoteSensorManager.SENSOR_DELAY_NORMAL, 0));
        assertTrue(manager.registerListener(second, pedometer, SrsRemoteSensorManager.SENSOR_DELAY_NORMAL, 0));
        // Both listeners are registered on the same sensor, so removing first must remove only
        // that listener and leave second receiving.
        manager.unregisterListener(first, pedometer);
        service.sendSensorValues(pedometerId, 42f);
        // The float 42f is appended to the string as "42.0".
        assertEquals("second 42.0", events.poll(5, TimeUnit.SECONDS));
        // A further empty poll shows that first received nothing.
        assertNull(events.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void attachedSensorKeepsItsActualSensorIdAcrossAParcel() {
        IAttachedSensor sensor = new IAttachedSensor();
        // 7 and 3 are distinct, so a swapped field in the parcel order shows up as a failed
        // assert.
        sensor.setActualSensorID(7);
        sensor.setDeviceID(3L);
        Parcel parcel = Parcel.obtain();
        sensor.writeToParcel(parcel, 0);
        // The read must start from offset 0, where writeToParcel began.
        parcel.setDataPosition(0);
        IAttachedSensor read = IAttachedSensor.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(7, read.getActualSensorID());
        assertEquals(3L, read.getDeviceID());
    }
}
