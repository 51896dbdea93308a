/*
 * Stand-in for the device platform's DeviceRootKeyService.Tlv, which this machine lacks: the
 * tag-value pairs handed to the device root key service.
 */
package com.samsung.android.service.DeviceRootKeyService;

import java.util.TreeMap;

public class Tlv {
    private final TreeMap<Integer, byte[]> mValues = new TreeMap<>();

    public void setTlv(int tag, byte[] value) {
        mValues.put(tag, value);
    }
}
