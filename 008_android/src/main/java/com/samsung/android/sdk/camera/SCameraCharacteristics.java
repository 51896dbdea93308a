/*
 * Wraps a platform CameraCharacteristics and reads its values through typed Key objects, each
 * carrying a platform key or null. The static key constants are built in four ways: wrapping an
 * existing platform constant, looking up a platform field by name through SDKUtil, or creating a
 * new platform key from a name plus either a Class or a TypeReferenceForSDK. get and getProtected
 * both read through the key's platform key but treat a null one differently. getKeys and the lists
 * of available request and result keys are each built on first call through collectKeys, cached,
 * and returned as unmodifiable lists.
 */
package com.samsung.android.sdk.camera;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.BlackLevelPattern;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.util.SizeF;

import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.impl.internal.TypeReferenceForSDK;
import com.samsung.android.sdk.camera.internal.PublicKey;
import com.samsung.android.sdk.camera.internal.SDKUtil;
import com.samsung.android.sdk.camera.internal.SamsungVendorKey;
import com.samsung.android.sdk.camera.internal.SyntheticKey;

import java.util.Collections;
import java.util.List;

@Deprecated
public final class SCameraCharacteristics extends SCameraMetadata<SCameraCharacteristics.Key<?>> {
    /**
     * Holds the single source for every value lookup; the constructor also gives the same object
     * to SCameraMetadata as a CameraMetadata.
     */
    final CameraCharacteristics characteristics;
    /**
     * Built by getKeys on first call; null means it has not been built yet.
     */
    private List<SCameraCharacteristics.Key<?>> keys;
    /**
     * Filled by getAvailableCaptureRequestKeys on first call and reused afterwards.
     */
    private List<SCaptureRequest.Key<?>> availableCaptureRequestKeys;
    /**
     * Filled by getAvailableCaptureResultKeys on first call and reused afterwards.
     */
    private List<SCaptureResult.Key<?>> availableCaptureResultKeys;

    /**
     * Package-private, so package code builds instances around a platform object. The cast lets
     * the superclass see the object as generic CameraMetadata while this class keeps the typed
     * reference for get calls.
     */
    SCameraCharacteristics(CameraCharacteristics characteristics) {
        super((CameraMetadata) characteristics);
        this.characteristics = characteristics;
    }

    /**
     * Typed handle for one characteristic. The type argument T fixes the type that get returns for
     * it, and platformKey is what the platform object is actually queried with.
     */
    @Deprecated
    public static final class Key<T> {
        /**
         * Can be null, since get and getProtected both test for it: get throws for such a key and
         * getProtected returns null.
         */
        final CameraCharacteristics.Key<T> platformKey;
        private final String name;

        /**
         * Keeps the given name as is and asks SDKUtil for a platform key by field name. getName
         * therefore reports the given name whatever the lookup returns.
         */
        private Key(String name, String fieldName) {
            this.name = name;
            this.platformKey = SDKUtil.acquireCameraCharacteristicsKey(fieldName);
        }

        /**
         * Wraps an existing platform constant and copies its name, so getName and the platform key
         * always agree.
         */
        private Key(CameraCharacteristics.Key<T> platformKey) {
            this.name = platformKey.getName();
            this.platformKey = platformKey;
        }

        /**
         * Creates a new platform key from a name and a plain Class, turned into a type reference
         * first. The constants pass int[].class, float[].class or Boolean.TYPE here.
         */
        private Key(String name, Class<T> type) {
            this.name = name;
            this.platformKey = SDKUtil.createCameraCharacteristicsKey(name, TypeReferenceForSDK.createSpecializedTypeReference(type));
        }

        /**
         * Used for generic value types such as Range<Integer>, whose type argument a Class literal
         * cannot carry; the caller passes a TypeReferenceForSDK instead.
         */
        private Key(String name, TypeReferenceForSDK<T> typeReference) {
            this.name = name;
            this.platformKey = SDKUtil.createCameraCharacteristicsKey(name, typeReference);
        }

        public String getName() {
            return this.name;
        }

        /**
         * Hashes only the name, so the hash does not depend on whether platformKey is set.
         */
        @Override // java.lang.Object
        public final int hashCode() {
            return this.name.hashCode();
        }

        /**
         * With a platform key, two keys are equal when the other's platform key is non-null and
         * equal to this one. Two keys both wrapping CameraCharacteristics.LENS_FACING therefore
         * match. Without a platform key, the comparison falls back to the two name references.
         */
        @Override // java.lang.Object
        public final boolean equals(Object o) {
            if (this.platformKey == null) {
                return (o instanceof Key) && ((Key) o).name == this.name;
            }
            return (o instanceof Key) && ((Key) o).platformKey != null && ((Key) o).platformKey.equals(this.platformKey);
        }

        /**
         * Prints the platform key's name, not the stored name. LENS_FACING gives
         * "SCameraCharacteristics.Key(android.lens.facing)".
         */
        @Override // java.lang.Object
        public String toString() {
            return String.format("SCameraCharacteristics.Key(%s)", this.platformKey.getName());
        }
    }

    /**
     * Precondition.checkNotNull rejects a null key, and a key without a platform key raises
     * IllegalArgumentException. Otherwise the platform object's answer is returned, which is null
     * when the device does not report that characteristic.
     */
    public <T> T get(Key<T> key) {
        Precondition.checkNotNull(key, "key must not be null");
        if (key.platformKey == null) {
            throw new IllegalArgumentException("Invalid key");
        }
        return this.characteristics.get(key.platformKey);
    }

    /**
     * Overrides the SCameraMetadata hook. Unlike get, it quietly returns null for a key that has
     * no platform key, and it casts the value unchecked to the caller's T.
     */
    @Override // com.samsung.android.sdk.camera.SCameraMetadata
    protected <T> T getProtected(Key<?> key) {
        if (key.platformKey == null) {
            return null;
        }
        return (T) this.characteristics.get(key.platformKey);
    }

    /**
     * A Class literal cannot name Key<?>, so the raw Key.class is cast to the generic form
     * SCameraMetadata expects.
     */
    @Override // com.samsung.android.sdk.camera.SCameraMetadata
    protected Class<Key<?>> getKeyClass() {
        return (Class) Key.class;
    }

    /**
     * On the first call, collectKeys gets this class, the Key class, this instance and the
     * platform's own key list. The result is wrapped unmodifiable and cached, so later calls
     * return the same list object.
     */
    @Override // com.samsung.android.sdk.camera.SCameraMetadata
    public List<Key<?>> getKeys() {
        if (this.keys == null) {
            this.keys = Collections.unmodifiableList(collectKeys(getClass(), getKeyClass(), this, this.characteristics.getKeys()));
        }
        return this.keys;
    }

    /**
     * Same caching pattern as getKeys, but it builds SCaptureRequest keys from the platform's
     * request-key list through createKeyList.
     */
    public List<SCaptureRequest.Key<?>> getAvailableCaptureRequestKeys() {
        if (this.availableCaptureRequestKeys == null) {
            this.availableCaptureRequestKeys = createKeyList(SCaptureRequest.class, (Class) SCaptureRequest.Key.class, this.characteristics.getAvailableCaptureRequestKeys());
        }
        return this.availableCaptureRequestKeys;
    }

    /**
     * Mirrors getAvailableCaptureRequestKeys, using SCaptureResult and the platform's result-key
     * list.
     */
    public List<SCaptureResult.Key<?>> getAvailableCaptureResultKeys() {
        if (this.availableCaptureResultKeys == null) {
            this.availableCaptureResultKeys = createKeyList(SCaptureResult.class, (Class) SCaptureResult.Key.class, this.characteristics.getAvailableCaptureResultKeys());
        }
        return this.availableCaptureResultKeys;
    }

    /**
     * Shared builder for the request and result key lists. It passes a null instance to
     * collectKeys, because these keys belong to other metadata classes and not to this object.
     */
    private <TKey> List<TKey> createKeyList(Class<?> metadataClass, Class<TKey> keyClass, List<?> keyList) {
        // Tested before isAssignableFrom, because SCameraMetadata.class itself also passes that
        // check; this order gives the base class its own message.
        if (metadataClass.equals(SCameraMetadata.class)) {
            throw new AssertionError("metadataClass must be a strict subclass of SCameraMetadata");
        }
        if (!SCameraMetadata.class.isAssignableFrom(metadataClass)) {
            throw new AssertionError("metadataClass must be a subclass of SCameraMetadata");
        }
        // The returned list is unmodifiable, so callers cannot change the cached list.
        return Collections.unmodifiableList(collectKeys(metadataClass, keyClass, null, keyList));
    }

    /**
     * When a constant wraps a platform constant, T is inferred from that platform key, so the
     * declared type must match it or the line will not compile. For example,
     * SENSOR_REFERENCE_ILLUMINANT2 is Key<Byte> while ILLUMINANT1 is Key<Integer>.
     */
    @PublicKey
    public static final Key<int[]> COLOR_CORRECTION_AVAILABLE_ABERRATION_MODES = new Key<>(CameraCharacteristics.COLOR_CORRECTION_AVAILABLE_ABERRATION_MODES);
    @PublicKey
    public static final Key<int[]> CONTROL_AE_AVAILABLE_ANTIBANDING_MODES = new Key<>(CameraCharacteristics.CONTROL_AE_AVAILABLE_ANTIBANDING_MODES);
    @PublicKey
    public static final Key<int[]> CONTROL_AE_AVAILABLE_MODES = new Key<>(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
    @PublicKey
    public static final Key<Range<Integer>[]> CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES = new Key<>(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
    @PublicKey
    public static final Key<Range<Integer>> CONTROL_AE_COMPENSATION_RANGE = new Key<>(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
    @PublicKey
    public static final Key<Rational> CONTROL_AE_COMPENSATION_STEP = new Key<>(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
    @PublicKey
    public static final Key<int[]> CONTROL_AF_AVAILABLE_MODES = new Key<>(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
    @PublicKey
    public static final Key<int[]> CONTROL_AVAILABLE_EFFECTS = new Key<>(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS);
    @PublicKey
    public static final Key<int[]> CONTROL_AVAILABLE_SCENE_MODES = new Key<>(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);
    @PublicKey
    public static final Key<int[]> CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES = new Key<>(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
    @PublicKey
    public static final Key<int[]> CONTROL_AWB_AVAILABLE_MODES = new Key<>(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);

    @SyntheticKey
    @PublicKey
    public static final Key<Integer> CONTROL_MAX_REGIONS_AE = new Key<>(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);

    @SyntheticKey
    @PublicKey
    public static final Key<Integer> CONTROL_MAX_REGIONS_AWB = new Key<>(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB);

    @SyntheticKey
    @PublicKey
    public static final Key<Integer> CONTROL_MAX_REGIONS_AF = new Key<>(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
    /**
     * Built by field-name lookup rather than a direct platform reference. Whether get works for it
     * depends on SDKUtil finding a platform key, and equality falls back to the name when it does
     * not.
     */
    @PublicKey
    public static final Key<Boolean> CONTROL_AE_LOCK_AVAILABLE = new Key<>("android.control.aeLockAvailable", "CONTROL_AE_LOCK_AVAILABLE");
    @PublicKey
    public static final Key<Boolean> CONTROL_AWB_LOCK_AVAILABLE = new Key<>("android.control.awbLockAvailable", "CONTROL_AWB_LOCK_AVAILABLE");
    @PublicKey
    public static final Key<int[]> CONTROL_AVAILABLE_MODES = new Key<>("android.control.availableModes", "CONTROL_AVAILABLE_MODES");
    @PublicKey
    public static final Key<int[]> EDGE_AVAILABLE_EDGE_MODES = new Key<>(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES);
    @PublicKey
    public static final Key<Boolean> FLASH_INFO_AVAILABLE = new Key<>(CameraCharacteristics.FLASH_INFO_AVAILABLE);
    @PublicKey
    public static final Key<int[]> HOT_PIXEL_AVAILABLE_HOT_PIXEL_MODES = new Key<>(CameraCharacteristics.HOT_PIXEL_AVAILABLE_HOT_PIXEL_MODES);
    @PublicKey
    public static final Key<Size[]> JPEG_AVAILABLE_THUMBNAIL_SIZES = new Key<>(CameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES);
    @PublicKey
    public static final Key<float[]> LENS_INFO_AVAILABLE_APERTURES = new Key<>(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
    @PublicKey
    public static final Key<float[]> LENS_INFO_AVAILABLE_FILTER_DENSITIES = new Key<>(CameraCharacteristics.LENS_INFO_AVAILABLE_FILTER_DENSITIES);
    @PublicKey
    public static final Key<float[]> LENS_INFO_AVAILABLE_FOCAL_LENGTHS = new Key<>(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
    @PublicKey
    public static final Key<int[]> LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION = new Key<>(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
    @PublicKey
    public static final Key<Float> LENS_INFO_HYPERFOCAL_DISTANCE = new Key<>(CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE);
    @PublicKey
    public static final Key<Float> LENS_INFO_MINIMUM_FOCUS_DISTANCE = new Key<>(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
    @PublicKey
    public static final Key<Integer> LENS_INFO_FOCUS_DISTANCE_CALIBRATION = new Key<>(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION);
    @PublicKey
    public static final Key<Integer> LENS_FACING = new Key<>(CameraCharacteristics.LENS_FACING);
    /**
     * Looked up by field name, like LENS_POSE_TRANSLATION and LENS_RADIAL_DISTORTION below.
     */
    @PublicKey
    public static final Key<float[]> LENS_POSE_ROTATION = new Key<>("android.lens.poseRotation", "LENS_POSE_ROTATION");
    @PublicKey
    public static final Key<float[]> LENS_POSE_TRANSLATION = new Key<>("android.lens.poseTranslation", "LENS_POSE_TRANSLATION");
    /**
     * Unlike its neighbours, this one is created from its name and float[].class instead of being
     * looked up by field name.
     */
    @PublicKey
    public static final Key<float[]> LENS_INTRINSIC_CALIBRATION = new Key<>("android.lens.intrinsicCalibration", float[].class);
    @PublicKey
    public static final Key<float[]> LENS_RADIAL_DISTORTION = new Key<>("android.lens.radialDistortion", "LENS_RADIAL_DISTORTION");
    @PublicKey
    public static final Key<int[]> NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES = new Key<>(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES);

    @SyntheticKey
    @PublicKey
    public static final Key<Integer> REQUEST_MAX_NUM_OUTPUT_RAW = new Key<>(CameraCharacteristics.REQUEST_MAX_NUM_OUTPUT_RAW);

    @SyntheticKey
    @PublicKey
    public static final Key<Integer> REQUEST_MAX_NUM_OUTPUT_PROC = new Key<>(CameraCharacteristics.REQUEST_MAX_NUM_OUTPUT_PROC);

    @SyntheticKey
    @PublicKey
    public static final Key<Integer> REQUEST_MAX_NUM_OUTPUT_PROC_STALLING = new Key<>(CameraCharacteristics.REQUEST_MAX_NUM_OUTPUT_PROC_STALLING);
    /**
     * Field-name lookup again; the declared Integer type must match what the platform key holds,
     * because get returns the platform value cast to T.
     */
    @PublicKey
    public static final Key<Integer> REQUEST_MAX_NUM_INPUT_STREAMS = new Key<>("android.request.maxNumInputStreams", "REQUEST_MAX_NUM_INPUT_STREAMS");
    @PublicKey
    public static final Key<Byte> REQUEST_PIPELINE_MAX_DEPTH = new Key<>(CameraCharacteristics.REQUEST_PIPELINE_MAX_DEPTH);
    @PublicKey
    public static final Key<Integer> REQUEST_PARTIAL_RESULT_COUNT = new Key<>(CameraCharacteristics.REQUEST_PARTIAL_RESULT_COUNT);
    @PublicKey
    public static final Key<int[]> REQUEST_AVAILABLE_CAPABILITIES = new Key<>(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
    @PublicKey
    public static final Key<Float> SCALER_AVAILABLE_MAX_DIGITAL_ZOOM = new Key<>(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

    /**
     * The value is the platform's own StreamConfigurationMap object, read through the wrapped
     * platform key.
     */
    @SyntheticKey
    @PublicKey
    public static final Key<StreamConfigurationMap> SCALER_STREAM_CONFIGURATION_MAP = new Key<>(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
    @PublicKey
    public static final Key<Integer> SCALER_CROPPING_TYPE = new Key<>(CameraCharacteristics.SCALER_CROPPING_TYPE);
    @PublicKey
    public static final Key<Rect> SENSOR_INFO_ACTIVE_ARRAY_SIZE = new Key<>(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
    @PublicKey
    public static final Key<Range<Integer>> SENSOR_INFO_SENSITIVITY_RANGE = new Key<>(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
    @PublicKey
    public static final Key<Integer> SENSOR_INFO_COLOR_FILTER_ARRANGEMENT = new Key<>(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT);
    @PublicKey
    public static final Key<Range<Long>> SENSOR_INFO_EXPOSURE_TIME_RANGE = new Key<>(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
    @PublicKey
    public static final Key<Long> SENSOR_INFO_MAX_FRAME_DURATION = new Key<>(CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION);
    @PublicKey
    public static final Key<SizeF> SENSOR_INFO_PHYSICAL_SIZE = new Key<>(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
    @PublicKey
    public static final Key<Size> SENSOR_INFO_PIXEL_ARRAY_SIZE = new Key<>(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
    @PublicKey
    public static final Key<Integer> SENSOR_INFO_WHITE_LEVEL = new Key<>(CameraCharacteristics.SENSOR_INFO_WHITE_LEVEL);
    @PublicKey
    public static final Key<Integer> SENSOR_INFO_TIMESTAMP_SOURCE = new Key<>(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE);
    /**
     * This key and the next are looked up by field name, so their platform keys depend on
     * SDKUtil's lookup.
     */
    @PublicKey
    public static final Key<Boolean> SENSOR_INFO_LENS_SHADING_APPLIED = new Key<>("android.sensor.info.lensShadingApplied", "SENSOR_INFO_LENS_SHADING_APPLIED");
    @PublicKey
    public static final Key<Rect> SENSOR_INFO_PRE_CORRECTION_ACTIVE_ARRAY_SIZE = new Key<>("android.sensor.info.preCorrectionActiveArraySize", "SENSOR_INFO_PRE_CORRECTION_ACTIVE_ARRAY_SIZE");
    @PublicKey
    public static final Key<Integer> SENSOR_REFERENCE_ILLUMINANT1 = new Key<>(CameraCharacteristics.SENSOR_REFERENCE_ILLUMINANT1);
    @PublicKey
    public static final Key<Byte> SENSOR_REFERENCE_ILLUMINANT2 = new Key<>(CameraCharacteristics.SENSOR_REFERENCE_ILLUMINANT2);
    @PublicKey
    public static final Key<ColorSpaceTransform> SENSOR_CALIBRATION_TRANSFORM1 = new Key<>(CameraCharacteristics.SENSOR_CALIBRATION_TRANSFORM1);
    @PublicKey
    public static final Key<ColorSpaceTransform> SENSOR_CALIBRATION_TRANSFORM2 = new Key<>(CameraCharacteristics.SENSOR_CALIBRATION_TRANSFORM2);
    @PublicKey
    public static final Key<ColorSpaceTransform> SENSOR_COLOR_TRANSFORM1 = new Key<>(CameraCharacteristics.SENSOR_COLOR_TRANSFORM1);
    @PublicKey
    public static final Key<ColorSpaceTransform> SENSOR_COLOR_TRANSFORM2 = new Key<>(CameraCharacteristics.SENSOR_COLOR_TRANSFORM2);
    @PublicKey
    public static final Key<ColorSpaceTransform> SENSOR_FORWARD_MATRIX1 = new Key<>(CameraCharacteristics.SENSOR_FORWARD_MATRIX1);
    @PublicKey
    public static final Key<ColorSpaceTransform> SENSOR_FORWARD_MATRIX2 = new Key<>(CameraCharacteristics.SENSOR_FORWARD_MATRIX2);
    @PublicKey
    public static final Key<BlackLevelPattern> SENSOR_BLACK_LEVEL_PATTERN = new Key<>(CameraCharacteristics.SENSOR_BLACK_LEVEL_PATTERN);
    @PublicKey
    public static final Key<Integer> SENSOR_MAX_ANALOG_SENSITIVITY = new Key<>(CameraCharacteristics.SENSOR_MAX_ANALOG_SENSITIVITY);
    @PublicKey
    public static final Key<Integer> SENSOR_ORIENTATION = new Key<>(CameraCharacteristics.SENSOR_ORIENTATION);
    @PublicKey
    public static final Key<int[]> SENSOR_AVAILABLE_TEST_PATTERN_MODES = new Key<>(CameraCharacteristics.SENSOR_AVAILABLE_TEST_PATTERN_MODES);
    /**
     * Field-name lookup; the name passed here is what getName reports, whatever the lookup
     * returns.
     */
    @PublicKey
    public static final Key<int[]> SHADING_AVAILABLE_MODES = new Key<>("android.shading.availableModes", "SHADING_AVAILABLE_MODES");
    @PublicKey
    public static final Key<int[]> STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES = new Key<>(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
    @PublicKey
    public static final Key<Integer> STATISTICS_INFO_MAX_FACE_COUNT = new Key<>(CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT);
    @PublicKey
    public static final Key<boolean[]> STATISTICS_INFO_AVAILABLE_HOT_PIXEL_MAP_MODES = new Key<>(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_HOT_PIXEL_MAP_MODES);
    @PublicKey
    public static final Key<int[]> STATISTICS_INFO_AVAILABLE_LENS_SHADING_MAP_MODES = new Key<>("android.statistics.info.availableLensShadingMapModes", "STATISTICS_INFO_AVAILABLE_LENS_SHADING_MAP_MODES");
    @PublicKey
    public static final Key<Integer> TONEMAP_MAX_CURVE_POINTS = new Key<>(CameraCharacteristics.TONEMAP_MAX_CURVE_POINTS);
    @PublicKey
    public static final Key<int[]> TONEMAP_AVAILABLE_TONE_MAP_MODES = new Key<>(CameraCharacteristics.TONEMAP_AVAILABLE_TONE_MAP_MODES);
    @PublicKey
    public static final Key<Integer> INFO_SUPPORTED_HARDWARE_LEVEL = new Key<>(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
    @PublicKey
    public static final Key<Integer> SYNC_MAX_LATENCY = new Key<>(CameraCharacteristics.SYNC_MAX_LATENCY);
    /**
     * The last two platform-defined keys also go through field-name lookup, before the vendor keys
     * that follow.
     */
    @PublicKey
    public static final Key<Integer> REPROCESS_MAX_CAPTURE_STALL = new Key<>("android.reprocess.maxCaptureStall", "REPROCESS_MAX_CAPTURE_STALL");
    @PublicKey
    public static final Key<Boolean> DEPTH_DEPTH_IS_EXCLUSIVE = new Key<>("android.depth.depthIsExclusive", "DEPTH_DEPTH_IS_EXCLUSIVE");
    /**
     * The anonymous TypeReferenceForSDK subclass passes the full Range<Integer> type to the
     * name-plus-type constructor, which a Class literal could not express.
     */
    @PublicKey
    @SamsungVendorKey
    public static final Key<Range<Integer>> LIVE_HDR_INFO_LEVEL_RANGE = new Key<>("samsung.android.control.liveHdrLevelRange", new TypeReferenceForSDK<Range<Integer>>() {
    });
    /**
     * Vendor key created from its name and int[].class, since a plain array type needs no type
     * reference.
     */
    @PublicKey
    @SamsungVendorKey
    public static final Key<int[]> METERING_AVAILABLE_MODES = new Key<>("samsung.android.control.meteringAvailableMode", int[].class);
    /**
     * Boolean.TYPE is the primitive boolean class; it fills the Class<T> parameter of Key<Boolean>
     * because its static type is Class<Boolean>.
     */
    @PublicKey
    @SamsungVendorKey
    public static final Key<Boolean> PHASE_AF_INFO_AVAILABLE = new Key<>("samsung.android.control.pafAvailableMode", Boolean.TYPE);
    /**
     * Vendor key created from its name and int[].class, like METERING_AVAILABLE_MODES.
     */
    @PublicKey
    @SamsungVendorKey
    public static final Key<int[]> LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION_OPERATION_MODE = new Key<>("samsung.android.lens.info.availableOpticalStabilizationOperationMode", int[].class);
}
