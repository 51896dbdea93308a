/*
 * Keeps one process-wide manager that joins a Chord channel named "Remote Sensor", learns about
 * peer devices and their sensors from node-info replies, and forwards their sensor readings to an
 * application callback. start() checks its arguments and starts Chord on interface type 0 with a
 * status listener; that listener's onStarted joins the channel and its onStopped tears the session
 * down. The ChannelListener fills and empties the shared node map, keyed by Chord node name, as
 * peers answer or leave, and the query and start/stop-sensor methods read that map. Sensor
 * requests go out as small big-endian byte payloads, and each sensor's started flag is flipped
 * locally after sending. Every public method except getInstance, start and isRunning first calls
 * checkRunning, which throws IOException until a start has gone through.
 */
package com.samsung.android.remotesensor;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.chord.InvalidInterfaceException;
import com.samsung.android.sdk.chord.Schord;
import com.samsung.android.sdk.chord.SchordChannel;
import com.samsung.android.sdk.chord.SchordManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the central class that provides APIs to manage remote sensors.
 * Users can use this class to query :
 * i) Remote devices that has remote sensor capability and it's capabilities
 * ii) Un-affiliated remote devices that has just joined the network
 * iii) Get sensor updates from a given sensor device
 */
public class RemoteSensorManager {

    /**
     * Created lazily by getInstance under the class lock and never reset, so the same manager
     * object is reused across every start/stop cycle.
     */
    private static RemoteSensorManager instance = null;

    /**
     * These strings travel in Chord's type argument. NODE_INFO is both the body of the request
     * sent to each joining peer and the type of its reply. Incoming types are matched
     * case-sensitively for SENSOR_DATA but case-insensitively for NODE_INFO.
     */
    private static final String PAYLOAD_NODE_INFO = "NODE_INFO";
    private static final String PAYLOAD_SENSOR_DATA = "SENSOR_DATA";
    private static final String PAYLOAD_STOP_SENSORS = "STOP_SENSORS";
    private static final String PAYLOAD_START_SENSORS = "START_SENSORS";
    private static final String LOG_TAG = "RemoteSensorManager";

    /**
     * Replaced on each successful pass through start; the onStopped handler compares against it to
     * tell whether a stop event belongs to the current session.
     */
    private SchordManager chordManager;
    private RemoteSensorCallback callback;
    /**
     * Set asynchronously in onStarted after Chord reports it is up; while it is null, sendPayload
     * only logs a warning and drops the message.
     */
    private SchordChannel channel = null;
    /**
     * Becomes true as soon as Chord start has been requested, before onStarted has joined the
     * channel, so running does not by itself mean messages can be sent yet.
     */
    private boolean running = false;
    /**
     * Written from listener callbacks on the event looper and read from caller threads, hence the
     * synchronized wrapper. Keys are Chord node names, the same value the sensor methods look up
     * through getChordName.
     */
    private Map<String, RemoteSensorNode> nodes;

    private RemoteSensorManager() {
        this.nodes = Collections.synchronizedMap(new HashMap<String, RemoteSensorNode>());
    }

    /**
     * Get the current instance of this singleton class
     */
    public static synchronized RemoteSensorManager getInstance() {
        // The null check runs inside a static synchronized method, so concurrent first calls still
        // create exactly one manager.
        if (instance == null) {
            instance = new RemoteSensorManager();
        }

        return instance;
    }

    /**
     * This method is to start the remote sensor stack.
     * <p>
     * This is an asynchronous call. Access to the Remote sensor device and it's corresponding states
     * will be notified to the user thru the
     * corresponding device discovered {@link RemoteSensorCallback}, once the device is connected
     * and the corresponding Chord network layer is fully functional.
     * Once start is called successfully, user must not attempt to start until SensorManager has
     * been explicitly stopped via the
     * {@link #stop()}.
     *
     * @param ctx       application context in which the sensor manager is initialized.
     * @param cb        Listener to all notifications.
     * @param eventLooper The android looper on which to get call the callbacks.
     * @throws SsdkUnsupportedException if Device don't have chord api.
     * @throws IllegalArgumentException if any of the input parameters are null
     */
    public synchronized void start(final Context ctx, final RemoteSensorCallback cb,
                                   final Looper eventLooper) throws SsdkUnsupportedException, IOException {
        Log.d(LOG_TAG, "start invoked");

        if (ctx == null) {
            throw new IllegalArgumentException("Invalid context:" + ctx);
        }
        if (cb == null) {
            throw new IllegalArgumentException("Invalid Remote Sensor callback:" + cb);
        }
        if (eventLooper == null) {
            throw new IllegalArgumentException("Invalid Looper:" + eventLooper);
        }
        // A second start while running returns without touching the stored callback or Chord
        // manager, so the new callback and looper passed here are ignored.
        if (this.running) {
            Log.w(LOG_TAG, "Ignoring start call as Remote sensor manager has already started.");
            return;
        }

        // No field has been changed before this point, so if Chord setup fails here the manager
        // keeps whatever state it had.
        final Schord chord = new Schord();
        chord.initialize(ctx);
        Log.i(LOG_TAG, "Chord version Name:" + chord.getVersionName() + " chord version code:" + chord.getVersionCode());

        // Stored before Chord starts so stop notifications from this session can reach it. If the
        // interface check below throws, the callback stays set while running remains false.
        this.callback = cb;
        try {
            // Held in a local as well as the field so the anonymous listener can recognise its own
            // session even after a later start has swapped chordManager.
            final SchordManager sessionManager = new SchordManager(ctx);
            this.chordManager = sessionManager;
            final List<Integer> availableInterfaces = this.chordManager.getAvailableInterfaceTypes();

            //Check if Wi-Fi Network (interface type 0) is ready.
            if (availableInterfaces.contains(0)) {
                // Chord callbacks, and therefore every RemoteSensorCallback call made from them,
                // are delivered on this looper.
                this.chordManager.setLooper(eventLooper);
                this.chordManager.start(0, new SchordManager.StatusListener() {
                    @Override
                    public void onStopped(final int reason) {
                        // Runs on the event looper when Chord stops, including unexpected stops;
                        // clears the same state stop() clears and also closes the Chord manager.
                        // A callback from an earlier session only closes that session's manager.
                        Log.d(LOG_TAG, "onStop reason : " + reason);
                        final RemoteSensorCallback stoppedCallback;
                        synchronized (RemoteSensorManager.this) {
                            // A late stop from an earlier session only closes that session's
                            // manager; clearing nodes and notifying would wrongly affect the newer
                            // session.
                            if (RemoteSensorManager.this.chordManager != sessionManager) {
                                sessionManager.close();
                                return;
                            }
                            RemoteSensorManager.this.nodes.clear();
                            RemoteSensorManager.this.chordManager.close();
                            RemoteSensorManager.this.running = false;
                            // The callback is read inside the lock but invoked after leaving it,
                            // so application code does not run while holding the manager's
                            // monitor.
                            stoppedCallback = RemoteSensorManager.this.callback;
                        }
                        if (stoppedCallback != null) {
                            stoppedCallback.onSensorManagerStopped();
                        }
                    }

                    @Override
                    public void onStarted(final String nodeName, final int reason) {
                        Log.d(LOG_TAG, "onStarted nodeName : " + nodeName + ", reason : " + reason);
                        // The channel is joined only once Chord reports it has started; a fresh
                        // ChannelListener is created for each join.
                        RemoteSensorManager.this.channel = RemoteSensorManager.this.chordManager
                                .joinChannel("Remote Sensor", new ChannelListener());
                        if (RemoteSensorManager.this.channel != null) {
                            Log.i(LOG_TAG, "Start complete");
                        } else {
                            Log.e(LOG_TAG, "onStarted joinChannel failed ");
                        }
                    }
                });

                // Set whether or not onStarted has fired yet; sends made before the join are
                // dropped by sendPayload.
                this.running = true;
            } else {
                // Thrown inside the try but not an InvalidInterfaceException, so it propagates
                // unchanged; chordManager stays assigned to the unstarted manager.
                throw new IOException("WiFi network interface is unavailable");
            }

        } catch (final InvalidInterfaceException e) {
            // An InvalidInterfaceException from the Chord calls above is rethrown as an
            // IOException with the same message as the missing-interface case, so callers see one
            // failure type.
            Log.e(LOG_TAG, e.getMessage(), e);
            throw new IOException("WiFi network interface is unavailable");
        }
    }

    /**
     * Stops all remote sensors and disconnects all devices.
     * Application can choose to start the manager again after STOP operation is successfully executed.
     */
    public synchronized void stop() throws IOException {
        // Throws IOException when no start has gone through, so stop cannot be called twice in a
        // row.
        this.checkRunning();

        if (this.chordManager != null) {
            Log.d(LOG_TAG, "stop done");
            // Only requests the stop; the listener's onStopped may later run too, closing the
            // manager and clearing state again if chordManager still refers to this session.
            this.chordManager.stop();
            this.nodes.clear();
            this.running = false;
            // With the callback cleared, node and sensor events that arrive afterwards are logged
            // instead of delivered.
            this.callback = null;
        } else {
            Log.w(LOG_TAG, "Stop() Chord manager is null");
        }
    }

    /**
     * Returns the Connected remote sensor nodes
     */
    public List<RemoteSensorNode> getSensorNodes() throws IOException {
        this.checkRunning();
        // Returns a copy, so later joins and departures do not change the list the caller holds.
        return new ArrayList<RemoteSensorNode>(this.nodes.values());
    }

    /**
     * Request a Sensor device to start sensing data for a given sensor. At the provide rate.
     *
     * @param node         the remote sensor device node
     * @param sensorType   the value attribute to identify the specified Sensor.
     * @param samplingRate The desired delay between two consecutive events.
     */
    public void startSensor(final RemoteSensorNode node, final int sensorType, final int samplingRate)
            throws IOException {

        if (node == null) {
            throw new IllegalArgumentException("Invalid Remote Sensor node:" + node);
        }
        this.checkRunning();

        // The caller's node is used only for its Chord name; the map's current instance is the one
        // whose sensors are checked and flagged. A repeated node-info reply replaces that instance
        // with fresh sensors whose started flags are false.
        final RemoteSensorNode dev = this.nodes.get(node.getChordName());
        if (dev == null) {
            throw new IOException("Remote node:" + node.getName() + " not found");
        }

        // Checks run in a fixed order: null node, running, node known, type, rate, then sensor
        // supported. A negative type and an unsupported type both produce
        // IllegalArgumentException.
        if (sensorType < 0) {
            throw new IllegalArgumentException("Invalid sensor type:" + sensorType);
        }

        if (samplingRate < 0) {
            throw new IllegalArgumentException("Invalid sensor polling rate rate:" + samplingRate);
        }

        final RemoteSensor sensor = findSensor(dev, sensorType);
        if (sensor == null) {
            throw new IllegalArgumentException("Invalid sensor type:" + sensorType);
        }

        // An already-started sensor is left as is and the new rate is not sent: after
        // startSensor(node, 1, 60000), a call startSensor(node, 1, 20000) keeps the first rate.
        if (sensor.hasStarted()) {
            //Silently ignore
            Log.i(LOG_TAG, "Sensor :" + sensorType + " on node:" + node.getName() + " has already started");
            return;
        }

        final String chordName = dev.getChordName();
        // Eight bytes: sensor type then sampling rate, each a big-endian int. For type 1 and rate
        // 20000 the bytes are 00 00 00 01 00 00 4E 20.
        final ByteBuffer bb = ByteBuffer.wrap(new byte[8]);
        bb.putInt(sensorType);
        bb.putInt(samplingRate);
        this.sendPayload(chordName, PAYLOAD_START_SENSORS, bb.array());
        // sendPayload gives no result back, so this flag records that the request was made rather
        // than a confirmed start on the peer.
        sensor.setStarted(true);
    }

    /**
     * Request a NIS device to stop sending sensor state information
     *
     * @param node       the remote sensor device node
     * @param sensorType the type of sensor to stop
     */
    public void stopSensor(final RemoteSensorNode node, final int sensorType) throws IOException {

        if (node == null) {
            throw new IllegalArgumentException("Invalid Remote Sensor node:" + node);
        }
        this.checkRunning();

        final RemoteSensorNode dev = this.nodes.get(node.getChordName());
        if (dev == null) {
            throw new IOException("Remote node:" + node.getName() + " not found");
        }

        if (sensorType < 0) {
            throw new IllegalArgumentException("Invalid sensor type:" + sensorType);
        }

        final RemoteSensor sensor = findSensor(dev, sensorType);
        if (sensor == null) {
            throw new IllegalArgumentException("Invalid sensor type:" + sensorType);
        }

        if (!sensor.hasStarted()) {
            //Silently ignore
            Log.i(LOG_TAG, "Sensor :" + sensorType + " on node:" + node.getName()
                    + " has is not running. Ignoring stop request");
            return;
        }

        final String chordName = dev.getChordName();
        // Four bytes holding only the sensor type as a big-endian int; type 1 becomes 00 00 00 01.
        final ByteBuffer bb = ByteBuffer.wrap(new byte[4]);
        bb.putInt(sensorType);
        this.sendPayload(chordName, PAYLOAD_STOP_SENSORS, bb.array());
        // Same local bookkeeping as in startSensor: cleared once the request has been handed to
        // sendPayload.
        sensor.setStarted(false);
    }

    /**
     * Returns <code>true</code> if a particular sensor type on a given sensor device has started
     * sending updated value events.
     *
     * @param node       the remote sensor device node
     * @param sensorType the sensor type
     */
    public boolean hasSensorStarted(final RemoteSensorNode node, final int sensorType) throws IOException {

        if (node == null) {
            throw new IllegalArgumentException("Invalid Remote Sensor node:" + node);
        }
        this.checkRunning();

        final RemoteSensorNode dev = this.nodes.get(node.getChordName());
        if (dev == null) {
            throw new IOException("Remote node:" + node.getName() + " not found");
        }

        if (sensorType < 0) {
            throw new IllegalArgumentException("Invalid sensor type:" + sensorType);
        }

        final RemoteSensor sensor = findSensor(dev, sensorType);
        if (sensor == null) {
            throw new IllegalArgumentException("Invalid sensor type:" + sensorType);
        }
        // Reports the local flag maintained by startSensor and stopSensor, not a state reported by
        // the peer.
        return sensor.hasStarted();
    }

    /**
     * Returns <code>true</code> if remote sensors functionality is up and running
     */
    public boolean isRunning() {
        // Unlike the other queries this skips checkRunning, so it can be called before start or
        // after stop.
        return this.running;
    }

    /**
     * Linear scan returning the first sensor with a matching type, or null when none matches; if a
     * node lists a type twice, only the first entry is ever used.
     */
    private static RemoteSensor findSensor(final RemoteSensorNode device, final int type) {
        final List<RemoteSensor> values = device.getSupportedSensors();
        for (final RemoteSensor rs : values) {
            if (rs.getType() == type) {
                return rs;
            }
        }
        return null;
    }

    /**
     * Called first in stop and getSensorNodes, and right after the node null check in the
     * per-sensor methods.
     */
    private void checkRunning() throws IOException {
        if (!this.running) {
            throw new IOException("Remote sensor manager is not running!!");
        }
    }

    /**
     * Sends to a single peer by Chord name; the payload is wrapped as a one-element array,
     * matching the receiver, which reads only payload[0].
     */
    private void sendPayload(final String chordName, final String type, final byte[] payload) {
        if (this.channel != null) {
            this.channel.sendData(chordName, type, new byte[][]{payload});
        } else {
            Log.w(LOG_TAG, "Send failed: chnnel is null");
        }
    }

    /**
     * Instantiated once per joinChannel call in onStarted; its callbacks arrive on the looper
     * given to start.
     */
    final class ChannelListener implements SchordChannel.StatusListener {

        /**
         * Same object as RemoteSensorManager.this.
         */
        private RemoteSensorManager manager;

        private ChannelListener() {
            this.manager = RemoteSensorManager.this;
        }

        @Override
        public final void onDataReceived(final String chordName, final String channelName,
                                         final String type, final byte[][] payload) {
            if (PAYLOAD_SENSOR_DATA.equals(type)) {
                // Readings from a peer that has not yet sent a valid node-info reply are dropped.
                final RemoteSensorNode dev = this.manager.nodes.get(chordName);
                if (dev == null) {
                    Log.wtf(LOG_TAG, "Chord name:" + chordName + " Not found in map!!");
                    return;
                }

                final RemoteSensorEvent sevent;
                try {
                    // A short or inconsistent payload makes the parser throw
                    // BufferUnderflowException; catching it here drops only that message and
                    // returns from the Chord callback normally.
                    sevent = new RemoteSensorEvent(dev, payload[0]);
                } catch (final BufferUnderflowException e) {
                    Log.e(LOG_TAG, "Malformed sensor data from node:" + chordName);
                    return;
                }
                // The callback is read without the manager's lock; after stop() it is null and the
                // event is only logged.
                if (this.manager.callback != null) {
                    this.manager.callback.onRemoteSensorChanged(sevent);
                } else {
                    Log.w(LOG_TAG, "onDataReceived: sensorCallback is null");
                }
            } else if (PAYLOAD_NODE_INFO.equalsIgnoreCase(type)) {
                final RemoteSensorNode dev;
                try {
                    // Parsed before the map is touched, so a malformed reply leaves any earlier
                    // entry for this peer in place.
                    dev = new RemoteSensorNode(chordName, payload[0]);
                } catch (final BufferUnderflowException e) {
                    Log.e(LOG_TAG, "Malformed node info from node:" + chordName);
                    return;
                }
                // A repeat reply from the same peer replaces its entry and reports the node as
                // found again.
                this.manager.nodes.put(chordName, dev);
                if (this.manager.callback != null) {
                    this.manager.callback.onSensorNodeFound(dev);
                } else {
                    Log.w(LOG_TAG, "onDataReceived: sensorCallback is null");
                }
            } else {
                Log.e(LOG_TAG, "Invalid Payload type:" + type + " from node:" + chordName);
            }
        }

        @Override
        public final void onNodeJoined(final String chordName, final String channelName) {
            Log.d(LOG_TAG, "onNodeJoined" + chordName + " Channel:" + channelName);
            try {
                // Each peer joining the channel is asked for its node info by sending the
                // NODE_INFO string's UTF-8 bytes; its reply comes back through onDataReceived.
                this.manager.sendPayload(chordName, PAYLOAD_NODE_INFO, PAYLOAD_NODE_INFO.getBytes("UTF-8"));
            } catch (final UnsupportedEncodingException e) {
                Log.e(LOG_TAG, "UTF-8 encoding not found!!!");
            }
        }

        @Override
        public final void onNodeLeft(final String chordName, final String channelName) {
            // remove both drops the peer and returns it; a peer that never sent a valid node-info
            // reply was never added, so it reaches the wtf log.
            final RemoteSensorNode dev = this.manager.nodes.remove(chordName);
            if (dev == null) {
                Log.wtf(LOG_TAG, "onNodeLeft - Node:" + chordName + " not found in node map ");
                return;
            }

            if (this.manager.callback != null) {
                this.manager.callback.onSensorNodeLost(dev);
            } else {
                Log.w(LOG_TAG, "onNodeLeft: sensorCallback is null");
            }
        }

        /**
         * The file, multi-file and UDP callbacks below have empty bodies; the manager uses only
         * data messages and node join/leave events.
         */
        @Override
        public void onFileChunkReceived(final String chordName, final String channelName, final String filePath,
                                        final String hash, final String fileName, final String tag, final long fileIndex,
                                        final long totalFileSize) {
        }

        @Override
        public void onFileChunkSent(final String chordName, final String channelName, final String filePath,
                                    final String hash, final String fileName, final String tag, final long fileIndex,
                                    final long chunkSize, final long totalFileSize) {
        }

        @Override
        public void onFileFailed(final String chordName, final String channelName, final String filePath,
                                 final String hash, final String fileName, final int error) {
        }

        @Override
        public void onFileReceived(final String chordName, final String channelName, final String filePath,
                                   final String tag, final String fileName, final String hash, final long fileSize,
                                   final String type) {
        }

        @Override
        public void onFileSent(final String chordName, final String channelName, final String filePath,
                               final String hash, final String fileName, final String tag) {
        }

        @Override
        public void onFileWillReceive(final String chordName, final String channelName, final String filePath,
                                      final String hash, final String fileName, final String tag, final long fileSize) {
        }

        public void onUdpDataDelivered(final String chordName, final String channelName, final String requestId) {
        }

        public void onUdpDataReceived(final String chordName, final String channelName, final String type,
                                      final byte[][] payload, final String serviceChannel) {
        }

        @Override
        public void onMultiFilesChunkSent(final String chordName, final String channelName, final String filePath,
                                          final String hash, final int fileCount, final String fileName, final long fileIndex,
                                          final long chunkSize, final long totalFileSize) {
        }

        @Override
        public void onMultiFilesChunkReceived(final String chordName, final String channelName, final String filePath,
                                              final String hash, final int fileCount, final String fileName, final long fileIndex,
                                              final long totalFileSize) {
        }

        @Override
        public void onMultiFilesFailed(final String chordName, final String channelName, final String filePath,
                                       final String hash, final int fileCount, final int error) {
        }

        @Override
        public void onMultiFilesFinished(final String chordName, final String channelName, final String filePath,
                                         final int error) {
        }

        @Override
        public void onMultiFilesSent(final String chordName, final String channelName, final String filePath,
                                     final String hash, final int fileCount, final String tag) {
        }

        @Override
        public void onMultiFilesReceived(final String chordName, final String channelName, final String filePath,
                                         final String tag, final int fileCount, final String fileName, final long fileSize,
                                         final String type) {
        }

        @Override
        public void onMultiFilesWillReceive(final String chordName, final String channelName, final String filePath,
                                            final String hash, final int fileCount, final String fileName, final long totalSize) {
        }
    }
}
