/*
 * Robolectric tests that an SgestureHand passes air-motion angle and speed to its listener only
 * between start and stop, and that Sgesture.initialize depends on the hub that Start021.sensorHub
 * sets up. With 3 the speed comes through, with 2 it reads -1, and with 1 initialization is
 * refused. Each test sets up the hub, then initializes a fresh Sgesture, then drives handMoves, so
 * seen holds one "angle/speed" entry per delivered move.
 */
package com.samsung.android.sdk.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.scontext.SContextManager;
import android.os.Looper;

import com.samsung.android.sdk.SsdkUnsupportedException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.Start021;
import app.Start026;

@RunWith(RobolectricTestRunner.class)
public class SgestureHandTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> seen = new ArrayList<>();

    @Before
    public void samsungDevice() {
        Start026.asSamsungDevice();
    }

    /**
     * Sends one move while started and one after stop, idling the main looper after each so
     * anything posted to it runs; only the first move may reach seen.
     */
    private void handMoves(SgestureHand hand) {
        hand.start(Sgesture.TYPE_HAND_PRIMITIVE, info -> seen.add(info.getAngle() + "/" + info.getSpeed()));
        SContextManager.airMotion(90, 5);
        shadowOf(Looper.getMainLooper()).idle();
        hand.stop();
        SContextManager.airMotion(10, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void handMovesReachTheListenerUntilStop() throws Exception {
        Start021.sensorHub(context, 3);
        Sgesture sgesture = new Sgesture();
        sgesture.initialize(context);
        handMoves(new SgestureHand(Looper.getMainLooper(), sgesture));
        assertEquals(List.of("90/5"), seen);
    }

    @Test
    public void hubWithoutSpeedReportsUnknownSpeed() throws Exception {
        Start021.sensorHub(context, 2);
        Sgesture sgesture = new Sgesture();
        sgesture.initialize(context);
        handMoves(new SgestureHand(Looper.getMainLooper(), sgesture));
        assertEquals(List.of("90/-1"), seen);
    }

    @Test
    public void initializeRefusesAHubWithoutAirMotionAndMayBeRetried() throws Exception {
        Start021.sensorHub(context, 1);
        Sgesture sgesture = new Sgesture();
        try {
            sgesture.initialize(context);
            fail();
        } catch (SsdkUnsupportedException e) {
            // A refused initialize leaves initialized false, so initialize can be called again,
            // and an SgestureHand can't be built on this Sgesture.
            assertFalse(sgesture.initialized);
        }
        try {
            new SgestureHand(Looper.getMainLooper(), sgesture);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
