/*
 * Builds the two binary payload formats the remote sensor channel carries and drives
 * RemoteSensorManager through them on the main looper. Every simulated peer event is followed by
 * idle, so that the manager's main-looper work runs before its state is read. The node found after
 * NODE_INFO is kept across the startSensor, stopSensor and leave steps. The static Build brand is
 * swapped for the whole session and restored in finally, even if a step throws.
 */
package app;

import static app.Start.step;
import static app.Start018.idle;
import static app.Start018.printing;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.samsung.android.remotesensor.RemoteSensorCallback;
import com.samsung.android.remotesensor.RemoteSensorManager;
import com.samsung.android.remotesensor.RemoteSensorNode;
import com.samsung.android.sdk.chord.ShadowChordAgent;

import org.robolectric.shadows.ShadowBuild;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * 012_remotesensor from the start, over 018 as in Start018: a remote sensor node "Sensor" joins
 * the "Remote Sensor" channel, answers NODE_INFO with one accelerometer (type 1) and then sends
 * one SENSOR_DATA reading, then leaves.
 */
class Start012 {
    /**
     * Big-endian layout: name length, name bytes, a sensor count fixed at 1, sensor type, sensor
     * name length, sensor name bytes. The 16 covers the four ints, so "Phone" and "Accelerometer"
     * give 16 + 5 + 13 = 34 bytes.
     */
    static byte[] nodeInfo(String name, int type, String sensorName) {
        byte[] n = name.getBytes(StandardCharsets.UTF_8), s = sensorName.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(16 + n.length + s.length)
                .putInt(n.length).put(n).putInt(1).putInt(type).putInt(s.length).put(s).array();
    }

    /**
     * Layout: sensor type, value count, each value as a 4-byte float, then the 8-byte timestamp;
     * the 16 covers two ints and the long, so three values give 16 + 12 = 28 bytes.
     */
    static byte[] sensorData(int type, long timestamp, float... values) {
        ByteBuffer bb = ByteBuffer.allocate(16 + 4 * values.length).putInt(type).putInt(values.length);
        for (float v : values) bb.putFloat(v);
        return bb.putLong(timestamp).array();
    }

    static void run(Context context) throws Exception {
        // Build.BRAND is global static state, so the old value is kept for the finally block.
        String brand = Build.BRAND;
        ShadowBuild.setBrand("generic");
        try {
            RemoteSensorManager manager = RemoteSensorManager.getInstance();
            step("012 start", () -> {
                manager.start(context, printing(RemoteSensorCallback.class), Looper.getMainLooper());
                idle();
                return manager.isRunning();
            });
            step("012 node Sensor joins and sends NODE_INFO", () -> {
                ShadowChordAgent.peerJoined("Sensor", "Remote Sensor");
                idle();
                ShadowChordAgent.peerSent("Sensor", "Remote Sensor", "NODE_INFO", nodeInfo("Phone", 1, "Accelerometer"));
                idle();
                // get(0) throws if the NODE_INFO payload did not produce a node, so the step fails
                // there rather than later.
                return manager.getSensorNodes().get(0).getName();
            });
            // A one-element array lets the lambdas, which may only capture effectively final
            // locals, store the node for later steps.
            RemoteSensorNode[] node = new RemoteSensorNode[1];
            step("012 startSensor", () -> {
                node[0] = manager.getSensorNodes().get(0);
                // Sensor type 1 matches the single accelerometer announced in the NODE_INFO
                // payload.
                manager.startSensor(node[0], 1, 3);
                return manager.hasSensorStarted(node[0], 1);
            });
            step("012 SENSOR_DATA", () -> {
                // Type 1 again, timestamp 42 and three float values, as read by the sensorData
                // layout.
                ShadowChordAgent.peerSent("Sensor", "Remote Sensor", "SENSOR_DATA", sensorData(1, 42L, 0.5f, 9.8f, 0f));
                idle();
                return "delivered";
            });
            step("012 stopSensor", () -> { manager.stopSensor(node[0], 1); return manager.hasSensorStarted(node[0], 1); });
            step("012 watch Sensor leaves", () -> {
                ShadowChordAgent.peerLeft("Sensor", "Remote Sensor");
                idle();
                return manager.getSensorNodes();
            });
            step("012 stop", () -> { manager.stop(); idle(); return manager.isRunning(); });
        } finally {
            // Restored even when a step throws, so later code sees the original brand.
            ShadowBuild.setBrand(brand);
        }
    }
}
