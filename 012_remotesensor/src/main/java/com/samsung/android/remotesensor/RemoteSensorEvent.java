package com.samsung.android.remotesensor;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Represents the remote sensor device event.
 * The event class is similar to the Android {@link android.hardware.Sensor Sensor} Class
 * Instances of this event class are constructed and used internally by the sensor
 * manager to inform applications on remote sensor changes.
 */
public final class RemoteSensorEvent {

    private RemoteSensorNode node;
    private int sensorType;
    private long timestamp;
    private float[] values;

    /**
     * Throws BufferUnderflowException on short or malformed data.
     */
    RemoteSensorEvent(final RemoteSensorNode node, final byte[] data) {
        this.node = node;
        parseData(data);
    }

    /**
     * Returns the type of sensor that triggered this event.
     */
    public final int getSensorType() {
        return this.sensorType;
    }

    /**
     * Returns the timestamp of this sensor event, as sent by the remote node.
     */
    public final long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Returns the sensor remote sensor state values.
     *
     * The length and contents of the values array depends on the specific sensor
     * that generates this event.
     * See Android {@link android.hardware.SensorEvent SensorEvent}
     * for a description of valid values.
     */
    public final float[] getValues() {
        return this.values;
    }

    /**
     * Returns the source node of this event
     */
    public final RemoteSensorNode getNode() {
        return this.node;
    }

    /**
     * Layout, big-endian: int sensor type, int value count, that many floats, then a long
     * timestamp.
     */
    private final void parseData(final byte[] data) {
        final ByteBuffer bb = ByteBuffer.wrap(data);
        this.sensorType = bb.getInt();
        final int valuesLen = bb.getInt();
        // Comparing against remaining / 4 avoids overflow in valuesLen * 4; e.g. 20 bytes left
        // allows at most 5 values. The timestamp isn't counted, so a missing timestamp fails at
        // getLong instead.
        if (valuesLen < 0 || valuesLen > bb.remaining() / 4) {
            throw new BufferUnderflowException();
        }
        this.values = new float[valuesLen];

        for (int i = 0; i < valuesLen; i++) {
            this.values[i] = bb.getFloat();
        }
        this.timestamp = bb.getLong();
    }
}
