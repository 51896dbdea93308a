package com.samsung.android.sdk.camera.impl.internal;

/**
 * Stand-in for the key maker of the vendor's system jar scamera_sdk_util.jar (part of the device
 * firmware, absent here), which SDKUtil loads by name on vendor devices. It makes the platform's
 * metadata keys as the SDK's embedded maker does: createKey(code, {name, type, kind}) with kind 0
 * characteristics, 1 request, 2 result; isKeyExist(code, {key}).
 */
public final class KeyMaker {
    private KeyMaker() {
    }

    public static Object createKey(int code, Object[] args) {
        return KeyMakerEmbed.createKey(code, args);
    }

    public static boolean isKeyExist(int code, Object[] args) {
        return KeyMakerEmbed.isKeyExist(code, args);
    }
}
