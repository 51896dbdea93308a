/*
 * Declares vendor keys for reading extra camera characteristics, plus two static helpers that read
 * metadata without throwing. get returns null for a null argument, a missing value or a failed
 * lookup, logging each case, so callers must null-check and cannot tell these apart.
 * getAvailableSessionKeys asks HiddenApi.call to run a key-list method on the characteristics,
 * passing REQUEST_AVAILABLE_SESSION_KEYS, and returns null when that fails. Each key pairs a
 * metadata name with a value type; keys whose value type is generic use TypeReference subclasses
 * because a plain class literal cannot carry type arguments.
 */
package com.samsung.android.camera.core2.vendorkey;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.PublicKey;
import android.hardware.camera2.utils.TypeReference;
import android.util.Log;
import android.util.Range;
import android.util.Size;

import com.samsung.android.hidden.HiddenApi;

import java.util.List;

public final class SemCameraCharacteristics extends SemCameraMetadata {

    /**
     * Takes any CameraCharacteristics.Key, the platform's own as well as those declared here.
     */
    public static <T> T get(CameraCharacteristics cameraCharacteristics, CameraCharacteristics.Key<T> key) {
        T value = null;
        // Null arguments are logged and return null instead of throwing.
        if (cameraCharacteristics == null){
            Log.e(TAG, "IllegalArgumentException - cameraCharacteristics must not be null");
            return null;
        }
        if (key == null) {
            Log.e(TAG, "IllegalArgumentException - key must not be null");
            return null;
        }
        // CameraCharacteristics.get itself returns null when the device does not report the key.
        try{
            value = cameraCharacteristics.get(key);
        } catch(Exception e) {
            Log.e(TAG, "UnsupportedOperationException - " + key + " is not supported");
        }
        return value;
    }

    /**
     * Each key below is matched by its name string when looked up, so the name must equal the one
     * the camera reports; the Class or TypeReference sets how the raw value is turned into T.
     */
    @PublicKey
    @SamsungVendorKey
    // Available AE modes
    public static final CameraCharacteristics.Key<int[]> CONTROL_AE_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.aeAvailableModes", int[].class);

    @PublicKey
    @SamsungVendorKey
    // Available AF modes
    public static final CameraCharacteristics.Key<int[]> CONTROL_AF_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.afAvailableModes", int[].class);

    @PublicKey
    @SamsungVendorKey
    // This key contains information in list of available frame-per-second(FPS) for BURST mode
    public static final CameraCharacteristics.Key<int[]> CONTROL_AVAILABLE_BURST_SHOT_FPS =
            new CameraCharacteristics.Key<>("samsung.android.control.availableBurstShotFps", int[].class);


    @PublicKey
    @SamsungVendorKey
    // This key specify postprocessor effects supported by samsung camera
    public static final CameraCharacteristics.Key<int[]> CONTROL_AVAILABLE_EFFECTS =
            new CameraCharacteristics.Key<>("samsung.android.control.availableEffects", int[].class);

    @PublicKey
    @SamsungVendorKey
    // This key specify features supported by samsung camera
    public static final CameraCharacteristics.Key<int[]> CONTROL_AVAILABLE_FEATURES =
            new CameraCharacteristics.Key<>("samsung.android.control.availableFeatures", int[].class);

    @PublicKey
    @SamsungVendorKey
    // Available AWB modes
    public static final CameraCharacteristics.Key<int[]> CONTROL_AWB_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.awbAvailableModes", int[].class);

    /**
     * An anonymous TypeReference subclass keeps Range<Integer> as the value type, which
     * Range.class alone would lose to erasure.
     */
    @PublicKey
    @SamsungVendorKey
    // This key defines the supported color temperature range on this device.
    public static final CameraCharacteristics.Key<Range<Integer>> CONTROL_COLOR_TEMPERATURE_RANGE =
            new CameraCharacteristics.Key<>("samsung.android.control.colorTemperatureRange",
                    new TypeReference<Range<Integer>>() {});

    /**
     * Array of ranges, so the TypeReference carries both the array type and the Integer argument.
     */
    @PublicKey
    @SamsungVendorKey
    // Available AE target FPS ranges when effects are applied
    public static final CameraCharacteristics.Key<Range<Integer>[]> CONTROL_EFFECT_AE_AVAILABLE_TARGET_FPS_RANGES =
            new CameraCharacteristics.Key<>("samsung.android.control.effectAeAvailableTargetFpsRanges",
                    new TypeReference<Range<Integer>[]>() {});

    @PublicKey
    @SamsungVendorKey
    // live hdr modes supported by samsung camera
    public static final CameraCharacteristics.Key<int[]> CONTROL_LIVE_HDR_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.liveHdrAvailableModes", int[].class);

    @PublicKey
    @SamsungVendorKey
    // live hdr level range supported by samsung camera
    public static final CameraCharacteristics.Key<Range<Integer>> CONTROL_LIVE_HDR_LEVEL_RANGE =
            new CameraCharacteristics.Key<>("samsung.android.control.liveHdrLevelRange",
                    new TypeReference<Range<Integer>>() {});

    @PublicKey
    @SamsungVendorKey
    // This key specify metering modes supported by samsung camera
    public static final CameraCharacteristics.Key<int[]> CONTROL_METERING_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.meteringAvailableMode", int[].class);

    @PublicKey
    @SamsungVendorKey
    // This key specify multi af modes supported by samsung camera
    public static final CameraCharacteristics.Key<int[]> CONTROL_MULTI_AF_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.multiAfAvailableModes", int[].class);

    /**
     * The primitive boolean.class describes the stored value while the key type stays Boolean, so
     * get returns a boxed value or null.
     */
    @PublicKey
    @SamsungVendorKey
    // This key specify paf mode supported by samsung camera
    public static final CameraCharacteristics.Key<Boolean> CONTROL_PAF_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.control.pafAvailableMode", boolean.class);

    @PublicKey
    @SamsungVendorKey
    // This key defines the supported WB level range on this device.
    public static final CameraCharacteristics.Key<Range<Integer>> CONTROL_WB_LEVEL_RANGE =
            new CameraCharacteristics.Key<>("samsung.android.control.wbLevelRange",
                    new TypeReference<Range<Integer>>() {});

    @PublicKey
    @SamsungVendorKey
    // This key contains information of AVAILABLE_DEPTH_STREAM_CONFIGURATIONS
    public static final CameraCharacteristics.Key<int[]> DEPTH_AVAILABLE_DEPTH_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.depth.availableDepthStreamConfigurations", int[].class);

    /**
     * Size[] has no type arguments, so a plain class literal is enough here.
     */
    @PublicKey
    @SamsungVendorKey
    // list of sizes supported for thumbnail
    public static final CameraCharacteristics.Key<Size[]> JPEG_AVAILABLE_THUMBNAIL_SIZES =
            new CameraCharacteristics.Key<>("samsung.android.jpeg.availableThumbnailSizes", Size[].class);

    @PublicKey
    @SamsungVendorKey
    // min and max range for LED current
    public static final CameraCharacteristics.Key<Range<Integer>> LED_CURRENT_RANGE =
            new CameraCharacteristics.Key<>("samsung.android.led.currentRange",
                    new TypeReference<Range<Integer>>() {});

    @PublicKey
    @SamsungVendorKey
    // Range of the maximum LED on-time
    public static final CameraCharacteristics.Key<Range<Integer>> LED_MAX_TIME_RANGE =
            new CameraCharacteristics.Key<>("samsung.android.led.maxTimeRange",
                    new TypeReference<Range<Integer>>() {});

    /**
     * Long ranges, unlike the Integer ranges above; reading with the wrong element type would not
     * match this key's declared type.
     */
    @PublicKey
    @SamsungVendorKey
    // This key represents the pulse delay range for LED
    public static final CameraCharacteristics.Key<Range<Long>> LED_PULSE_DELAY_RANGE =
            new CameraCharacteristics.Key<>("samsung.android.led.pulseDelayRange",
                    new TypeReference<Range<Long>>() {});

    @PublicKey
    @SamsungVendorKey
    // This key represents LED pulse width range
    public static final CameraCharacteristics.Key<Range<Long>> LED_PULSE_WIDTH_RANGE =
            new CameraCharacteristics.Key<>("samsung.android.led.pulseWidthRange",
                    new TypeReference<Range<Long>>() {});

    @PublicKey
    @SamsungVendorKey
    // Available optical stabilization operation modes
    public static final CameraCharacteristics.Key<int[]> LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION_OPERATION_MODES =
            new CameraCharacteristics.Key<>("samsung.android.lens.info.availableOpticalStabilizationOperationMode", int[].class);

    /**
     * Array form of view angles, while LENS_INFO_VERTICAL_VIEW_ANGLE below holds a single float.
     */
    @PublicKey
    @SamsungVendorKey
    // horizontal view angles
    public static final CameraCharacteristics.Key<float[]> LENS_INFO_HORIZONTAL_VIEW_ANGLES =
            new CameraCharacteristics.Key<>("samsung.android.lens.info.horizontalViewAngles", float[].class);

    @PublicKey
    @SamsungVendorKey
    // vertical view angle
    public static final CameraCharacteristics.Key<Float> LENS_INFO_VERTICAL_VIEW_ANGLE =
            new CameraCharacteristics.Key<>("samsung.android.lens.info.verticalViewAngle", float.class);

    /**
     * Passed by getAvailableSessionKeys as the source of the session key list.
     */
    @PublicKey
    @SamsungVendorKey
    // Samsung session keys supported by the device, see getAvailableSessionKeys
    public static final CameraCharacteristics.Key<int[]> REQUEST_AVAILABLE_SESSION_KEYS =
            new CameraCharacteristics.Key<>("samsung.android.request.availableSessionKeys", int[].class);

    @PublicKey
    @SamsungVendorKey
    // list of high Speed Video Configurations
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_HIGH_SPEED_VIDEO_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableHighSpeedVideoConfigurations", int[].class);

    @PublicKey
    @SamsungVendorKey
    // list of AVAILABLE_IRIS_STREAM_CONFIGURATIONS
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_IRIS_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableIrisStreamConfigurations",
                    int[].class);

    @PublicKey
    @SamsungVendorKey
    // list of AVAILABLE_PICTURE_STREAM_CONFIGURATIONS
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_PICTURE_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availablePictureStreamConfigurations", int[].class);

    @PublicKey
    @SamsungVendorKey
    // list of AVAILABLE_PREVIEW_STREAM_CONFIGURATIONS
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_PREVIEW_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availablePreviewStreamConfigurations", int[].class);

    @PublicKey
    @SamsungVendorKey
    // list of AVAILABLE_THUMBNAIL_STREAM_CONFIGURATIONS
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_THUMBNAIL_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableThumbnailStreamConfigurations", int[].class);

    @PublicKey
    @SamsungVendorKey
    // list of AVAILABLE_VIDEO_CONFIGURATIONS
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_VIDEO_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableVideoConfigurations", int[].class);

    @PublicKey
    @SamsungVendorKey
    // list of SCALER_FLIP available modes
    public static final CameraCharacteristics.Key<int[]> SCALER_FLIP_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.scaler.flipAvailableModes", int[].class);

    @PublicKey
    @SamsungVendorKey
    // This key contains the min max range for sensor gains
    public static final CameraCharacteristics.Key<Range<Integer>> SENSOR_GAIN_RANGE =
            new CameraCharacteristics.Key<>("samsung.android.sensor.gainRange",
                    new TypeReference<Range<Integer>>() {});

    /**
     * Declared after the keys but used only inside the static methods, so the order of static
     * initialization does not affect it.
     */
    private static final String TAG = "SemCameraCharacteristics";

    /**
     * Returns capture request keys built from the session key list, or null when the call fails.
     */
    public static List<CaptureRequest.Key<?>> getAvailableSessionKeys(CameraCharacteristics cameraCharacteristics) {

        List<CaptureRequest.Key<?>> availableSamsungSessionKeys = null;
        // The raw Class cast is needed because a class literal cannot name CaptureRequest.Key<?>;
        // it only changes the compile-time type.
        Class<CaptureRequest.Key<?>> crKeyTyped = (Class)  CaptureRequest.Key.class;
        try {
            // Passes CaptureRequest.class and the key class along with the session keys key, and
            // casts the returned Object to the list type without checking its elements.
            availableSamsungSessionKeys = (List<CaptureRequest.Key<?>>)
                    HiddenApi.call(cameraCharacteristics, "getAvailableSamsungKeyList", null, CaptureRequest.class,
                                                 crKeyTyped,
                                                 SemCameraCharacteristics.REQUEST_AVAILABLE_SESSION_KEYS);
        } catch (Exception | Error operationException) {
            Log.e(TAG, "UnsupportedOperationException");
        }
        // Null means the call failed; callers must check before iterating.
        return availableSamsungSessionKeys;
    }
}
