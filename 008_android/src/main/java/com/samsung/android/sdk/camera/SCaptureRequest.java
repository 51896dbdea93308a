/*
 * Wraps a platform capture request and defines the SDK's request keys. Each Key holds a platform
 * key, either taken from a camera2 constant or built at class initialisation from a vendor name
 * and value type. get, Builder.set and Builder.get reject keys that have no platform key, while
 * getProtected reports them as absent, so getKeys lists only the public static Key fields that
 * hold a value in this request. Builder forwards to the platform builder and wraps each built
 * request in a new SCaptureRequest.
 */
package com.samsung.android.sdk.camera;

import android.graphics.Rect;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.RggbChannelVector;
import android.hardware.camera2.params.TonemapCurve;
import android.location.Location;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.impl.internal.TypeReferenceForSDK;
import com.samsung.android.sdk.camera.internal.PublicKey;
import com.samsung.android.sdk.camera.internal.SDKUtil;
import com.samsung.android.sdk.camera.internal.SamsungVendorKey;
import com.samsung.android.sdk.camera.internal.SyntheticKey;

import java.util.List;

/**
 * A wrapper of {@code android.hardware.camera2.CaptureRequest}: an immutable package of settings
 * and outputs for one capture, made by {@link SCaptureRequest.Builder#build}.
 *
 * @deprecated Use the class {@code android.hardware.camera2.CaptureRequest} instead.
 */
@Deprecated
public final class SCaptureRequest extends SCameraMetadata<SCaptureRequest.Key<?>> {

    /**
     * The wrapped platform request; the sessions hand it to the platform session.
     */
    final CaptureRequest captureRequest;

    /**
     * Keeps the platform request itself; the sessions pass it on, and equality and hashing use it.
     */
    SCaptureRequest(CaptureRequest captureRequest) {
        super((CameraMetadata) captureRequest);
        this.captureRequest = captureRequest;
    }

    @Deprecated
    public static final class Key<T> {
        /**
         * Null when a vendor key could not be made on this device.
         */
        final CaptureRequest.Key<T> requestKey;
        private final String name;

        /**
         * The name is copied from the platform key, for example android.control.aeMode for
         * CONTROL_AE_MODE, which toString then shows as
         * SCaptureRequest.Key(android.control.aeMode).
         */
        private Key(CaptureRequest.Key<T> requestKey) {
            this.name = requestKey.getName();
            this.requestKey = requestKey;
        }

        private Key(String name, Class<T> type) {
            this.name = name;
            // Runs while SCaptureRequest's static fields are initialised, since the vendor key
            // constants below call it; the name is kept even when no platform key results.
            this.requestKey = SDKUtil.createCaptureRequestKey(name, TypeReferenceForSDK.createSpecializedTypeReference(type));
        }

        public String getName() {
            return name;
        }

        @Override
        public final int hashCode() {
            return name.hashCode();
        }

        @Override
        public final boolean equals(Object o) {
            // Without a platform key, equality falls back to the name; otherwise the other key
            // must also have a platform key, and the two platform keys must be equal.
            if (requestKey == null) {
                return o instanceof Key && ((Key) o).name.equals(name);
            }
            return o instanceof Key && ((Key) o).requestKey != null && ((Key) o).requestKey.equals(requestKey);
        }

        @Override
        public String toString() {
            return String.format("SCaptureRequest.Key(%s)", name);
        }
    }

    public <T> T get(Key<T> key) {
        // Null keys are rejected first; a key without a platform key, such as a vendor key this
        // device could not create, then throws IllegalArgumentException instead of querying the
        // request.
        Precondition.checkNotNull(key, "key must not be null");
        if (key.requestKey == null) {
            throw new IllegalArgumentException("Invalid key");
        }
        return captureRequest.get(key.requestKey);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <T> T getProtected(Key<?> key) {
        // Returns null instead of throwing, so collectKeys treats an unsupported key as having no
        // value and leaves it out of getKeys.
        if (key.requestKey == null) {
            return null;
        }
        return (T) captureRequest.get(key.requestKey);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Class<Key<?>> getKeyClass() {
        // Key.class is a Class<Key>; casting through Class<?> gives it the Class<Key<?>> type the
        // base class asks for.
        return (Class<Key<?>>) (Class<?>) Key.class;
    }

    @Override
    public List<Key<?>> getKeys() {
        // The base walk starts at SCaptureRequest's class, so the result is the public static Key
        // constants below that hold a non-null value in this request, in reflection order, as an
        // unmodifiable list.
        return super.getKeys();
    }

    public Object getTag() {
        // The tag is whatever Builder.setTag stored on the platform builder before build.
        return captureRequest.getTag();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SCaptureRequest && captureRequest.equals(((SCaptureRequest) obj).captureRequest);
    }

    @Override
    public int hashCode() {
        return captureRequest.hashCode();
    }

    /**
     * A builder for capture requests, obtained from {@link SCameraDevice#createCaptureRequest}.
     */
    @Deprecated
    public static final class Builder {
        /**
         * The platform builder; targets, settings and the tag go straight to it.
         */
        private final CaptureRequest.Builder builder;

        Builder(CaptureRequest.Builder builder) {
            this.builder = builder;
        }

        public void addTarget(Surface outputTarget) {
            builder.addTarget(outputTarget);
        }

        public void removeTarget(Surface outputTarget) {
            builder.removeTarget(outputTarget);
        }

        /**
         * Same checks as get: null is rejected, a key without a platform key throws
         * IllegalArgumentException, and only then does the value reach the platform builder.
         */
        public <T> void set(Key<T> key, T value) {
            Precondition.checkNotNull(key, "key must not be null");
            if (key.requestKey == null) {
                throw new IllegalArgumentException("Invalid key");
            }
            builder.set(key.requestKey, value);
        }

        public <T> T get(Key<T> key) {
            Precondition.checkNotNull(key, "key must not be null");
            if (key.requestKey == null) {
                throw new IllegalArgumentException("Invalid key");
            }
            return builder.get(key.requestKey);
        }

        public void setTag(Object tag) {
            builder.setTag(tag);
        }

        public SCaptureRequest build() {
            // Each call builds a new platform request from the builder's current state, so later
            // changes to the builder do not alter requests already built.
            return new SCaptureRequest(builder.build());
        }
    }

    /**
     * Each constant wraps the camera2 key of the same name; because collectKeys finds keys by
     * reflection, any public static Key field added here is listed by getKeys once a request holds
     * a value for it.
     */
    @PublicKey
    public static final Key<Integer> COLOR_CORRECTION_MODE =
            new Key<Integer>(CaptureRequest.COLOR_CORRECTION_MODE);

    @PublicKey
    public static final Key<ColorSpaceTransform> COLOR_CORRECTION_TRANSFORM =
            new Key<ColorSpaceTransform>(CaptureRequest.COLOR_CORRECTION_TRANSFORM);

    @PublicKey
    public static final Key<RggbChannelVector> COLOR_CORRECTION_GAINS =
            new Key<RggbChannelVector>(CaptureRequest.COLOR_CORRECTION_GAINS);

    @PublicKey
    public static final Key<Integer> COLOR_CORRECTION_ABERRATION_MODE =
            new Key<Integer>(CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE);

    @PublicKey
    public static final Key<Integer> CONTROL_AE_ANTIBANDING_MODE =
            new Key<Integer>(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE);

    @PublicKey
    public static final Key<Integer> CONTROL_AE_EXPOSURE_COMPENSATION =
            new Key<Integer>(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION);

    @PublicKey
    public static final Key<Boolean> CONTROL_AE_LOCK =
            new Key<Boolean>(CaptureRequest.CONTROL_AE_LOCK);

    @PublicKey
    public static final Key<Integer> CONTROL_AE_MODE =
            new Key<Integer>(CaptureRequest.CONTROL_AE_MODE);

    @PublicKey
    public static final Key<MeteringRectangle[]> CONTROL_AE_REGIONS =
            new Key<MeteringRectangle[]>(CaptureRequest.CONTROL_AE_REGIONS);

    /**
     * A Range<Integer> value, for example Range.create(15, 30); the key carries the generic type,
     * so set accepts only a Range<Integer>.
     */
    @PublicKey
    public static final Key<Range<Integer>> CONTROL_AE_TARGET_FPS_RANGE =
            new Key<Range<Integer>>(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE);

    @PublicKey
    public static final Key<Integer> CONTROL_AE_PRECAPTURE_TRIGGER =
            new Key<Integer>(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER);

    @PublicKey
    public static final Key<Integer> CONTROL_AF_MODE =
            new Key<Integer>(CaptureRequest.CONTROL_AF_MODE);

    @PublicKey
    public static final Key<MeteringRectangle[]> CONTROL_AF_REGIONS =
            new Key<MeteringRectangle[]>(CaptureRequest.CONTROL_AF_REGIONS);

    @PublicKey
    public static final Key<Integer> CONTROL_AF_TRIGGER =
            new Key<Integer>(CaptureRequest.CONTROL_AF_TRIGGER);

    @PublicKey
    public static final Key<Boolean> CONTROL_AWB_LOCK =
            new Key<Boolean>(CaptureRequest.CONTROL_AWB_LOCK);

    @PublicKey
    public static final Key<Integer> CONTROL_AWB_MODE =
            new Key<Integer>(CaptureRequest.CONTROL_AWB_MODE);

    @PublicKey
    public static final Key<MeteringRectangle[]> CONTROL_AWB_REGIONS =
            new Key<MeteringRectangle[]>(CaptureRequest.CONTROL_AWB_REGIONS);

    @PublicKey
    public static final Key<Integer> CONTROL_CAPTURE_INTENT =
            new Key<Integer>(CaptureRequest.CONTROL_CAPTURE_INTENT);

    @PublicKey
    public static final Key<Integer> CONTROL_EFFECT_MODE =
            new Key<Integer>(CaptureRequest.CONTROL_EFFECT_MODE);

    @PublicKey
    public static final Key<Integer> CONTROL_MODE =
            new Key<Integer>(CaptureRequest.CONTROL_MODE);

    @PublicKey
    public static final Key<Integer> CONTROL_SCENE_MODE =
            new Key<Integer>(CaptureRequest.CONTROL_SCENE_MODE);

    @PublicKey
    public static final Key<Integer> CONTROL_VIDEO_STABILIZATION_MODE =
            new Key<Integer>(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE);

    @PublicKey
    public static final Key<Integer> EDGE_MODE =
            new Key<Integer>(CaptureRequest.EDGE_MODE);

    @PublicKey
    public static final Key<Integer> FLASH_MODE =
            new Key<Integer>(CaptureRequest.FLASH_MODE);

    @PublicKey
    public static final Key<Integer> HOT_PIXEL_MODE =
            new Key<Integer>(CaptureRequest.HOT_PIXEL_MODE);

    @PublicKey
    @SyntheticKey
    public static final Key<Location> JPEG_GPS_LOCATION =
            new Key<Location>(CaptureRequest.JPEG_GPS_LOCATION);

    @PublicKey
    public static final Key<Integer> JPEG_ORIENTATION =
            new Key<Integer>(CaptureRequest.JPEG_ORIENTATION);

    /**
     * A Byte-valued key: set(JPEG_QUALITY, (byte) 90) compiles, while a plain 90 does not, because
     * an int literal boxes to Integer.
     */
    @PublicKey
    public static final Key<Byte> JPEG_QUALITY =
            new Key<Byte>(CaptureRequest.JPEG_QUALITY);

    @PublicKey
    public static final Key<Byte> JPEG_THUMBNAIL_QUALITY =
            new Key<Byte>(CaptureRequest.JPEG_THUMBNAIL_QUALITY);

    @PublicKey
    public static final Key<Size> JPEG_THUMBNAIL_SIZE =
            new Key<Size>(CaptureRequest.JPEG_THUMBNAIL_SIZE);

    @PublicKey
    public static final Key<Float> LENS_APERTURE =
            new Key<Float>(CaptureRequest.LENS_APERTURE);

    @PublicKey
    public static final Key<Float> LENS_FILTER_DENSITY =
            new Key<Float>(CaptureRequest.LENS_FILTER_DENSITY);

    @PublicKey
    public static final Key<Float> LENS_FOCAL_LENGTH =
            new Key<Float>(CaptureRequest.LENS_FOCAL_LENGTH);

    @PublicKey
    public static final Key<Float> LENS_FOCUS_DISTANCE =
            new Key<Float>(CaptureRequest.LENS_FOCUS_DISTANCE);

    @PublicKey
    public static final Key<Integer> LENS_OPTICAL_STABILIZATION_MODE =
            new Key<Integer>(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE);

    @PublicKey
    public static final Key<Integer> NOISE_REDUCTION_MODE =
            new Key<Integer>(CaptureRequest.NOISE_REDUCTION_MODE);

    @PublicKey
    public static final Key<Rect> SCALER_CROP_REGION =
            new Key<Rect>(CaptureRequest.SCALER_CROP_REGION);

    /**
     * The value is in nanoseconds as camera2 defines it and is passed as a Long, for example
     * 10_000_000L for 10 ms.
     */
    @PublicKey
    public static final Key<Long> SENSOR_EXPOSURE_TIME =
            new Key<Long>(CaptureRequest.SENSOR_EXPOSURE_TIME);

    @PublicKey
    public static final Key<Long> SENSOR_FRAME_DURATION =
            new Key<Long>(CaptureRequest.SENSOR_FRAME_DURATION);

    @PublicKey
    public static final Key<Integer> SENSOR_SENSITIVITY =
            new Key<Integer>(CaptureRequest.SENSOR_SENSITIVITY);

    @PublicKey
    public static final Key<int[]> SENSOR_TEST_PATTERN_DATA =
            new Key<int[]>(CaptureRequest.SENSOR_TEST_PATTERN_DATA);

    @PublicKey
    public static final Key<Integer> SENSOR_TEST_PATTERN_MODE =
            new Key<Integer>(CaptureRequest.SENSOR_TEST_PATTERN_MODE);

    @PublicKey
    public static final Key<Integer> SHADING_MODE =
            new Key<Integer>(CaptureRequest.SHADING_MODE);

    @PublicKey
    public static final Key<Integer> STATISTICS_FACE_DETECT_MODE =
            new Key<Integer>(CaptureRequest.STATISTICS_FACE_DETECT_MODE);

    @PublicKey
    public static final Key<Boolean> STATISTICS_HOT_PIXEL_MAP_MODE =
            new Key<Boolean>(CaptureRequest.STATISTICS_HOT_PIXEL_MAP_MODE);

    @PublicKey
    public static final Key<Integer> STATISTICS_LENS_SHADING_MAP_MODE =
            new Key<Integer>(CaptureRequest.STATISTICS_LENS_SHADING_MAP_MODE);

    @PublicKey
    @SyntheticKey
    public static final Key<TonemapCurve> TONEMAP_CURVE =
            new Key<TonemapCurve>(CaptureRequest.TONEMAP_CURVE);

    @PublicKey
    public static final Key<Integer> TONEMAP_MODE =
            new Key<Integer>(CaptureRequest.TONEMAP_MODE);

    @PublicKey
    public static final Key<Boolean> BLACK_LEVEL_LOCK =
            new Key<Boolean>(CaptureRequest.BLACK_LEVEL_LOCK);

    /**
     * Built from a vendor name rather than a camera2 constant; where the device cannot make this
     * key, get and Builder.set throw IllegalArgumentException and getKeys never lists it.
     */
    @PublicKey
    @SamsungVendorKey
    public static final Key<Integer> CONTROL_LIVE_HDR_LEVEL =
            new Key<Integer>("samsung.android.control.liveHdrLevel", int.class);

    /**
     * Vendor keys are built from a name and type rather than from a framework key. int.class is a
     * Class<Integer>, so the key's value type is still Integer.
     */
    @PublicKey
    @SamsungVendorKey
    public static final Key<Integer> METERING_MODE =
            new Key<Integer>("samsung.android.control.meteringMode", int.class);

    /**
     * Same pattern as the other vendor keys: a name plus int.class, usable only where the device
     * created the platform key.
     */
    @PublicKey
    @SamsungVendorKey
    public static final Key<Integer> PHASE_AF_MODE =
            new Key<Integer>("samsung.android.control.pafMode", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final Key<Integer> LENS_OPTICAL_STABILIZATION_OPERATION_MODE =
            new Key<Integer>("samsung.android.lens.opticalStabilizationOperationMode", int.class);
}
