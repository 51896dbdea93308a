/*
 * Collects camera parameter values in an insertion-ordered map, flattens them into one
 * "key=value;" string and hands that string to a CameraDevice. createBuilder returns a Builder
 * that already holds a default for each of the nine keys; setParameter overrides values and build
 * writes the string. applyToCameraDevice passes the built string through HiddenApi.get under the
 * name setParameters. Because defaults are inserted first and the map keeps insertion order, the
 * default order fixes the order of entries in every built string.
 */
package com.samsung.android.camera.core2.parameter;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.util.Pair;

import com.samsung.android.hidden.HiddenApi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class SemCameraParameter {

    /**
     * Key has no equals or hashCode of its own, so map lookups match by instance; the private
     * constructor means only the constants below exist.
     */
    public static class Key<T> {
        private String mKey;

        private Key(String key) {
            mKey = key;
        }

        /**
         * Returns the name used for this key in the parameter string.
         *
         * @return String key
         */

        public String getKey() {
            return mKey;
        }
    }

    public static final Key<Boolean> INFO_SAMSUNG_CAMERA = new Key<Boolean>("samsungcamera");
    public static final Key<Boolean> INFO_FACTORY_TEST = new Key<Boolean>("factorytest");
    public static final Key<Integer> CONTROL_SHOOTING_MODE = new Key<Integer>("shootingmode");
    public static final Key<Integer> CONTROL_RECORDING_MAX_FPS = new Key<Integer>("recording-fps");
    public static final Key<Boolean> CONTROL_SW_VDIS = new Key<Boolean>("sw-vdis");
    public static final Key<Boolean> CONTROL_VIDEO_BEAUTY_FACE = new Key<Boolean>("video-beautyface");
    public static final Key<Pair<Integer, Integer>> CONTROL_DEVICE_SWITCHING =
            new Key<Pair<Integer, Integer>>("device-switching");
    public static final Key<Integer> CONTROL_VT_MODE = new Key<Integer>("vtmode");
    /**
     * Values meant for CONTROL_OPERATION_MODE.
     */
    public static final String OPERATION_MODE_NONE = "none";
    public static final String OPERATION_MODE_SMART_STAY = "smartstay";
    public static final String OPERATION_MODE_DRAMTEST = "dramtest";
    public static final Key<String> CONTROL_OPERATION_MODE = new Key<String>("operation_mode");

    private String mParameters;

    /**
     * Private constructor taking the flattened parameter string.
     *
     */

    private SemCameraParameter(String parameters) {
        mParameters = parameters;
    }

    /*
     * Creates a builder preloaded with the default parameter values.
     *
     * @return {@link Builder}
     */

    public static Builder createBuilder() {
        return createDefaultBuilder();
    }

    /*
     * Apply SemCameraParameter into camera device.
     *
     * @throws IllegalArgumentException if device or parameters is null
     */

    public static void applyToCameraDevice(CameraDevice device, SemCameraParameter parameters)
            throws IllegalAccessException, CameraAccessException {
        if (null == device)
            throw new IllegalArgumentException("device must not be null");
        if (null == parameters)
            throw new IllegalArgumentException("parameters must not be null");

        // The flattened string from toString is what gets passed, not the object.
        HiddenApi.get(device, "setParameters", null, parameters.toString());
    }

    /*
     * Create default builder
     *
     * @return: {@link Builder}
     */

    private static Builder createDefaultBuilder() {
        Builder builder = new Builder();
        builder.setParameter(INFO_SAMSUNG_CAMERA, false);
        builder.setParameter(INFO_FACTORY_TEST, false);
        builder.setParameter(CONTROL_SHOOTING_MODE, 0);
        builder.setParameter(CONTROL_RECORDING_MAX_FPS, 0);
        builder.setParameter(CONTROL_SW_VDIS, false);
        builder.setParameter(CONTROL_VIDEO_BEAUTY_FACE, false);
        // A null default keeps this key's place in the order while build leaves it out until a
        // value is set.
        builder.setParameter(CONTROL_DEVICE_SWITCHING, null);
        builder.setParameter(CONTROL_VT_MODE, 0);
        builder.setParameter(CONTROL_OPERATION_MODE, OPERATION_MODE_NONE);
        return builder;
    }

    /**
     * toString
     *
     * @return String mParameters
     */

    @Override
    public String toString() {
        return mParameters;
    }

    public static class Builder {

        /**
         * Map for samsung camera parameters
         *
         */

        private final Map<Key<?>, Object> mParametersMap;


        /**
         * constructor for Builder.
         *
         */

        private Builder() {
            mParametersMap = new LinkedHashMap<>();
        }

        /**
         * Builds the "key=value;" parameter string, skipping null values.
         *
         * @return SemCameraParameter
         */

        public synchronized SemCameraParameter build() {
            StringBuilder parameterBuilder = new StringBuilder();

            // Iterates in insertion order, which is the default order from createDefaultBuilder.
            for (Key<?> key : mParametersMap.keySet()) {
                Object value = mParametersMap.get(key);

                if (null != value) {
                    // A Pair is written as two numbers, e.g. Pair(1, 2) gives
                    // "device-switching=1,2;".
                    if (value instanceof Pair) {
                        parameterBuilder.append(String.format("%s=%d,%d;", key.getKey(), ((Pair<Integer, Integer>) value).first,
                                ((Pair<Integer, Integer>) value).second));
                    } else {
                        // With only defaults the result is
                        // "samsungcamera=false;factorytest=false;shootingmode=0;recording-fps=0;sw-vdis=false;video-beautyface=false;vtmode=0;operation_mode=none;".
                        parameterBuilder.append(String.format("%s=%s;", key.getKey(), Objects.toString(value)));
                    }
                }
            }

            return new SemCameraParameter(parameterBuilder.toString());
        }

        /**
         * getParameter
         *
         * @return T
         */

        public synchronized <T> T getParameter(Key<T> key) {
            // Unchecked cast; null both when the key was never set and when it was set to null.
            return (T) mParametersMap.get(key);
        }

        /**
         * setParameter
         */

        public synchronized <T> void setParameter(Key<T> key, T value) {
            // Replacing a value keeps the key's position; putting null keeps the key but drops it
            // from the built string.
            mParametersMap.put(key, value);
        }
    }
}
