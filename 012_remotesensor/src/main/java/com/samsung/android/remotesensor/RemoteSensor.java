package com.samsung.android.remotesensor;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * The RemoteSensor class represents a single remote sensor.
 * Every Remote sensor has a type , a string representation of the sensor and an internal state used by the sensor manager.
 * Sensor types are identified by the same values as the Android {@link android.hardware.Sensor Sensor} class.
 */
public class RemoteSensor {

    private int type;
    private String name;
    private boolean started;

    /**
     * Reads one sensor entry from the buffer's current position: int type, int name length, then
     * that many UTF-8 bytes. The position ends just past the entry, so the next entry follows
     * directly.
     */
    RemoteSensor(final ByteBuffer bb) {
        this.type = bb.getInt();
        final int nameSize = bb.getInt();
        // A negative or oversized length raises the same exception as a short read, which callers
        // catch.
        if (nameSize < 0 || nameSize > bb.remaining()) {
            throw new BufferUnderflowException();
        }
        final byte[] nameBuf = new byte[nameSize];
        bb.get(nameBuf);
        try {
            this.name = new String(nameBuf, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        this.started = false;
    }

    /**
     * The Remote Sensor type. As this Remote Sensor module is based on Android Sensorframework,
     * this value is identical to the Android Sensor values.
     */
    public int getType() {
        return this.type;
    }

    /**
     * The remote sensor's string representation
     *
     * @return the sensor's name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Tells whether this sensor has started updating it's state.
     * If <code> true </code> this sensor is currently calling sending events on value change.
     */
    public boolean hasStarted() {
        return this.started;
    }

    final void setStarted(final boolean started) {
        this.started = started;
    }
}
