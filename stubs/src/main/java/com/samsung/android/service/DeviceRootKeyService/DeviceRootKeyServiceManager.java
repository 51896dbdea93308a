/*
 * Stand-in for the device platform's DeviceRootKeyServiceManager (the client of the device root
 * key service in the secure world), which this machine lacks; only the members 005 calls. This
 * machine has no device root key service: it is never alive and holds no key, UID, certificate or
 * device info.
 */
package com.samsung.android.service.DeviceRootKeyService;

import android.content.Context;

public class DeviceRootKeyServiceManager {
    public DeviceRootKeyServiceManager(Context context) {
    }

    public boolean isAliveDeviceRootKeyService() {
        return false;
    }

    public boolean isExistDeviceRootKey(int keyType) {
        return false;
    }

    public String getDeviceRootKeyUID(int keyType) {
        return null;
    }

    public byte[] getDeviceRootKeyCertificate(int keyType) {
        return null;
    }

    public byte[] getDeviceInfo(int infoType) {
        return null;
    }

    public byte[] doSelfTestProvService(int keyType, Tlv tlv) {
        return null;
    }
}
