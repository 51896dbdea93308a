/*
 * Builds camera2 metadata keys from a name and a value type, and reports whether a key's name is
 * known to the framework's native metadata tag table. Both methods take untyped argument arrays
 * and cast each slot, so a wrong slot type fails with ClassCastException. They depend on the
 * hidden framework classes CameraMetadataNative and TypeReference, which must be present at
 * runtime.
 */
package com.samsung.android.sdk.camera.impl.internal;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.hardware.camera2.utils.TypeReference;

import java.lang.reflect.Type;

/**
 * Embedded key maker, called as SDKUtil calls the system jar's one: createKey(code, {name, type,
 * kind}) with kind 0 characteristics, 1 request, 2 result; isKeyExist(code, {key}).
 */
public final class KeyMakerEmbed {
    private KeyMakerEmbed() {
    }

    public static Object createKey(int code, Object[] args) {
        String name = (String) args[0];
        // The value type arrives as a java.lang.reflect.Type, which may be parameterized such as
        // Range<Integer>. createSpecializedTypeReference wraps it into the TypeReference that the
        // key constructors take.
        TypeReference<?> type = TypeReference.createSpecializedTypeReference((Type) args[1]);
        // args[2] is unboxed from Integer, so a null kind throws NullPointerException before the
        // switch; a kind outside 0 to 2 throws IllegalArgumentException.
        switch ((Integer) args[2]) {
            case 0:
                return new CameraCharacteristics.Key(name, type);
            case 1:
                return new CaptureRequest.Key(name, type);
            case 2:
                return new CaptureResult.Key(name, type);
            default:
                throw new IllegalArgumentException("Unknown key kind " + args[2]);
        }
    }

    public static boolean isKeyExist(int code, Object[] args) {
        Object key = args[0];
        String name;
        // The three key classes share no common type that exposes getName, so each is tested in
        // turn; any other object, including null, yields false.
        if (key instanceof CameraCharacteristics.Key) {
            name = ((CameraCharacteristics.Key<?>) key).getName();
        } else if (key instanceof CaptureRequest.Key) {
            name = ((CaptureRequest.Key<?>) key).getName();
        } else if (key instanceof CaptureResult.Key) {
            name = ((CaptureResult.Key<?>) key).getName();
        } else {
            return false;
        }
        try {
            // getTag throws IllegalArgumentException for a name with no tag, which becomes false;
            // the returned tag value itself is not used.
            CameraMetadataNative.getTag(name);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
