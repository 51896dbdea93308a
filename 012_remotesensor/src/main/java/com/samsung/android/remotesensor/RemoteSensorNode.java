package com.samsung.android.remotesensor;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The RemoteSensorNode class represents a single remote device having a set of sensors
 * Every RemoteSensorNode has human readable name and list of RemoteSensor devices.
 */
public class RemoteSensorNode {

    private String name;
    private String chordName;
    private List<RemoteSensor> supportedSensors;

    /**
     * The Remote Sensor Device name.
     *
     * @return the sensor Node's name
     */
    public String getName() {
        return this.name;
    }

    /**
     * The List of Sensors which are supported on the remote device. As soon as the device is connected, this list
     * is inited and filled.
     */
    public List<RemoteSensor> getSupportedSensors() {
        return this.supportedSensors;
    }

    final String getChordName() {
        return this.chordName;
    }

    RemoteSensorNode(final String devName, final byte[] data) {
        // Chord node name; the manager keys its node map by it, while name comes from the payload.
        this.chordName = devName;
        this.parseData(data);
    }

    /**
     * Layout, big-endian: int name length, UTF-8 name bytes, int sensor count, then that many
     * sensor entries read in sequence from the same buffer.
     */
    private void parseData(final byte[] data) {
        final ByteBuffer bb = ByteBuffer.wrap(data);

        final int nameSize = bb.getInt();
        if (nameSize < 0 || nameSize > bb.remaining()) {
            throw new BufferUnderflowException();
        }
        final byte[] nameBuf = new byte[nameSize];
        bb.get(nameBuf);
        try {
            this.name = new String(nameBuf, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            Log.e("RemoteSensorNode", "UTF-8 encoding not found!!!");
        }

        final int count = bb.getInt();
        // each sensor entry holds at least its type and its name length
        if (count < 0 || count > bb.remaining() / 8) {
            throw new BufferUnderflowException();
        }
        // The bound above keeps this capacity at most remaining / 8; e.g. 40 bytes left allows at
        // most 5 entries.
        this.supportedSensors = new ArrayList<RemoteSensor>(count);
        for (int i = 0; i < count; i++) {
            this.supportedSensors.add(new RemoteSensor(bb));
        }
    }
}
