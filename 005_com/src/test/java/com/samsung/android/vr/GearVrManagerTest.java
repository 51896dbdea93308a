/*
 * Checks that headset events sent through GearVrManager, backed by a stub service, reach a
 * registered listener on its handler until the listener is unregistered.
 */
package com.samsung.android.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubs.platform.GearVrService;

@RunWith(RobolectricTestRunner.class)
public class GearVrManagerTest {

    @Test
    public void headsetEventsReachTheListenerUntilItIsUnregistered() {
        GearVrManager manager = new GearVrManager(RuntimeEnvironment.getApplication(), new GearVrService());
        List<String> events = new ArrayList<>();
        GearVrManager.GearVrListener listener = (event, arg) -> events.add(event + ":" + arg);
        // Events are posted to this handler, so the listener runs only when the main looper is
        // idled.
        manager.registerGearVrListener(listener, new Handler(Looper.getMainLooper()));
        manager.notifyHmtEventChanged(GearVrManager.HMT_EVENT_DOCK, 7);
        ShadowLooper.idleMainLooper();
        // Unregistered before UNDOCK is sent, so that event must not reach the list.
        manager.unregisterGearVrListener(listener);
        manager.notifyHmtEventChanged(GearVrManager.HMT_EVENT_UNDOCK, 0);
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(GearVrManager.HMT_EVENT_DOCK + ":7"), events);
        // The stub service reports not docked even after a DOCK event has passed through.
        assertTrue(!manager.isDock());
    }
}
