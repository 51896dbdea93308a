/*
 * Drives RemoteSensorManager under Robolectric through a shadowed Chord agent. A peer "N1" joins
 * the "Remote Sensor" channel and sends node info and sensor data as byte buffers. The tests then
 * check the requests the manager sends back, its node list, and what reaches the callback. Work
 * the manager posts to the main looper runs only when idle() drains it, so every simulated message
 * is followed by idle() before asserting.
 */
package com.samsung.android.remotesensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.samsung.android.sdk.chord.ShadowChordAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteSensorManagerTest {
    /**
     * Started in setUp and stopped in tearDown around every test.
     */
    private final RemoteSensorManager manager = RemoteSensorManager.getInstance();
    /**
     * Records callback deliveries in arrival order: nodes when found (removed again when lost) and
     * events as they come. Tests index into it, so node info must arrive before sensor data.
     */
    private final List<Object> found = new ArrayList<Object>();

    private final RemoteSensorCallback callback = new RemoteSensorCallback() {
        @Override
        public void onSensorNodeFound(RemoteSensorNode node) {
            found.add(node);
        }

        @Override
        public void onSensorNodeLost(RemoteSensorNode node) {
            found.remove(node);
        }

        @Override
        public void onRemoteSensorChanged(RemoteSensorEvent event) {
            found.add(event);
        }

        @Override
        public void onSensorManagerStopped() {
        }
    };

    private static void idle() {
        // Runs every task queued on the paused main looper, the same looper handed to start().
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] nodeInfo() {
        // Layout the manager parses: int 5 and "Phone", two ints of 1 (one comes back as the
        // sensor type), then int 13 and "Accelerometer". That is 4+5+4+4+4+13 = 34 bytes, so the
        // buffer is exactly full.
        return ByteBuffer.allocate(34).putInt(5).put("Phone".getBytes()).putInt(1)
                .putInt(1).putInt(13).put("Accelerometer".getBytes()).array();
    }

    @Before
    public void setUp() throws Exception {
        // Clears what the shadow agent recorded, so sent.get(0) in each test is the request made
        // for this test's peer.
        ShadowChordAgent.reset();
        ShadowBuild.setBrand("generic");
        manager.start(RuntimeEnvironment.getApplication(), callback, Looper.getMainLooper());
        idle();
        // The peer joining makes the manager send a NODE_INFO request, which becomes sent entry 0.
        ShadowChordAgent.peerJoined("N1", "Remote Sensor");
        idle();
    }

    @After
    public void tearDown() throws Exception {
        // Also runs after stopEndsTheManager has restarted the manager, so every test ends with it
        // stopped.
        manager.stop();
        idle();
    }

    @Test
    public void joiningNodeIsAskedForItsInfoAndParsed() throws Exception {
        assertEquals("NODE_INFO", ShadowChordAgent.sent.get(0)[0]);
        ShadowChordAgent.peerSent("N1", "Remote Sensor", "NODE_INFO", nodeInfo());
        idle();
        // The node appears only after idle() lets the manager handle the reply, and it is the same
        // object passed to onSensorNodeFound.
        RemoteSensorNode node = manager.getSensorNodes().get(0);
        assertEquals("Phone", node.getName());
        assertEquals("Accelerometer", node.getSupportedSensors().get(0).getName());
        assertEquals(1, node.getSupportedSensors().get(0).getType());
        assertEquals(found.get(0), node);
    }

    @Test
    public void nodeLeavingIsLost() throws Exception {
        ShadowChordAgent.peerSent("N1", "Remote Sensor", "NODE_INFO", nodeInfo());
        idle();
        // Leaving removes the node both from the manager's list and, through onSensorNodeLost,
        // from found.
        ShadowChordAgent.peerLeft("N1", "Remote Sensor");
        idle();
        assertTrue(found.isEmpty());
        assertTrue(manager.getSensorNodes().isEmpty());
    }

    @Test
    public void malformedNodeInfoIsDropped() throws Exception {
        // Claims a 100-byte name but only four zero bytes follow, so parsing fails and neither the
        // node list nor the callback sees a node.
        ShadowChordAgent.peerSent("N1", "Remote Sensor", "NODE_INFO", ByteBuffer.allocate(8).putInt(100).array());
        idle();
        assertTrue(manager.getSensorNodes().isEmpty());
        assertTrue(found.isEmpty());
    }

    @Test
    public void startAndStopSensorSendRequestsAndKeepState() throws Exception {
        ShadowChordAgent.peerSent("N1", "Remote Sensor", "NODE_INFO", nodeInfo());
        idle();
        RemoteSensorNode node = manager.getSensorNodes().get(0);
        manager.startSensor(node, 1, 3);
        // Entry 1, because entry 0 is the NODE_INFO request from setUp; element 3 carries the
        // payloads.
        Object[] start = ShadowChordAgent.sent.get(1);
        assertEquals("START_SENSORS", start[0]);
        // Big-endian ints 1 and 3: the sensor type and the third startSensor argument.
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0, 0, 0, 3}, ((byte[][]) start[3])[0]);
        assertTrue(manager.hasSensorStarted(node, 1));
        // The node lists only sensor type 1, and asking to start type 2 throws.
        assertThrows(IllegalArgumentException.class, () -> manager.startSensor(node, 2, 3));
        manager.stopSensor(node, 1);
        assertEquals("STOP_SENSORS", ShadowChordAgent.sent.get(2)[0]);
        assertFalse(manager.hasSensorStarted(node, 1));
    }

    @Test
    public void sensorDataReachesTheCallback() throws Exception {
        ShadowChordAgent.peerSent("N1", "Remote Sensor", "NODE_INFO", nodeInfo());
        // 20 bytes: two ints of 1, float 9.5 and long 42. Both messages are queued before one
        // idle() and handled in order, so found holds the node and then the event.
        ShadowChordAgent.peerSent("N1", "Remote Sensor", "SENSOR_DATA",
                ByteBuffer.allocate(20).putInt(1).putInt(1).putFloat(9.5f).putLong(42L).array());
        idle();
        RemoteSensorEvent event = (RemoteSensorEvent) found.get(1);
        assertEquals(1, event.getSensorType());
        assertArrayEquals(new float[] {9.5f}, event.getValues(), 0f);
        assertEquals(42L, event.getTimestamp());
        assertEquals(found.get(0), event.getNode());
    }

    @Test
    public void stopEndsTheManager() throws Exception {
        manager.stop();
        idle();
        assertFalse(manager.isRunning());
        // After stop, the manager answers queries with IOException; start() then makes it run
        // again at once, without idle().
        assertThrows(IOException.class, manager::getSensorNodes);
        manager.start(RuntimeEnvironment.getApplication(), callback, Looper.getMainLooper());
        assertTrue(manager.isRunning());
    }
}
