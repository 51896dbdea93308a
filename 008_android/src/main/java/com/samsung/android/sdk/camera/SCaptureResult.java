package com.samsung.android.sdk.camera;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.LensShadingMap;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.RggbChannelVector;
import android.hardware.camera2.params.TonemapCurve;
import android.location.Location;
import android.util.Pair;
import android.util.Range;
import android.util.Rational;
import android.util.Size;

import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.impl.internal.TypeReferenceForSDK;
import com.samsung.android.sdk.camera.internal.PublicKey;
import com.samsung.android.sdk.camera.internal.SDKUtil;
import com.samsung.android.sdk.camera.internal.SamsungVendorKey;
import com.samsung.android.sdk.camera.internal.SyntheticKey;

import java.util.List;

/**
 * A wrapper of {@code android.hardware.camera2.CaptureResult}.<br>
 * This class is equivalent with the class {@code android.hardware.camera2.CaptureResult}.
 * <br> You can use the feature of this class, like the class {@code android.hardware.camera2.CaptureResult}.
 *
 * @see android.hardware.camera2.CaptureResult
 * @deprecated This class is deprecated in favor of the class {@code android.hardware.camera2.CaptureResult}.
 * Use Camera2 API instead.
 */
@Deprecated
public class SCaptureResult extends SCameraMetadata<SCaptureResult.Key<?>> {

	/**
	 * The wrapped platform result. It is package-visible so SDngCreator can pass it straight to
	 * DngCreator. Every value lookup in this class reads from it.
	 */
	final CaptureResult result;

	/**
	 * This wrapper is stored as given and returned by getRequest. It is not rebuilt from
	 * result.getRequest(), and null is not rejected.
	 */
	private final SCaptureRequest request;

	/**
	 * The same result object serves two roles. The base class gets it through its CameraMetadata
	 * view, and the typed field keeps it for Key-based get calls.
	 */
	SCaptureResult(CaptureResult result, SCaptureRequest request) {
		super((CameraMetadata) result);
		this.result = result;
		this.request = request;
	}

	/**
	 * This is an custom definition of the class {@code android.hardware.camera2.CaptureResult.Key}.<br>
	 * You can use the feature of this class, like the class {@code android.hardware.camera2.CaptureResult.Key}.
	 * 
	 *
	 * @param <T> The type of the field
	 * @see android.hardware.camera2.CaptureResult.Key
	 * @deprecated This class is deprecated in favor of the class {@code android.hardware.camera2.CaptureResult.Key}.
	 * Use Camera2 API instead.
	 */
	@Deprecated
	public static final class Key<T> {
		/**
		 * Can be null for keys built by name, since the lookup may fail. Then get throws
		 * IllegalArgumentException, getProtected returns null, and equals falls back to comparing
		 * names.
		 */
		final CaptureResult.Key<T> resultKey;

		/**
		 * The name alone drives hashCode and toString, so it is set by every constructor, even
		 * when the platform key could not be resolved.
		 */
		private final String name;

        /**
         * <b>For SDK internal usage only</b>.
         * @sdk_internal
         */
		private Key(String name, String sKey) {
			// sKey names a CaptureResult field, as in "LENS_POSE_ROTATION", and SDKUtil resolves
			// it. The dotted name is stored separately so getName and hashCode still work if
			// resolution gives no key.
			this.name = name;
			this.resultKey = SDKUtil.acquireCaptureResultKey(sKey);
		}

        /**
         * <b>For SDK internal usage only</b>.
         * @sdk_internal
         */
		private Key(CaptureResult.Key<T> resultKey) {
			// The name is copied from the platform key. Two wrappers of equal platform keys then
			// also share a hash code.
			this.name = resultKey.getName();
			this.resultKey = resultKey;
		}

        /**
         * <b>For SDK internal usage only</b>.
         * @sdk_internal
         */
		private Key(String name, Class<T> type) {
			// Builds a key from a raw name and value type, as used for the samsung.android.*
			// vendor fields. Primitive int.class is passed for those fields while the key's type
			// parameter is Integer.
			this.name = name;
			this.resultKey = SDKUtil.createCaptureResultKey(name, TypeReferenceForSDK.createSpecializedTypeReference(type));
		}

        /**
         * Returns the name of the key.
         *
         * @return the name of the key.
         * @see android.hardware.camera2.CaptureResult.Key#getName()
         */
		public String getName() {
			return name;
		}

		/**
		 * Hashing by name stays consistent with equals. Equal platform keys carry the same name,
		 * and the name-only branch of equals matches only identical name references.
		 */
		@Override
		public final int hashCode() {
			return name.hashCode();
		}

        /**
         * Check if this key equals another SCaptureResult.Key.
         *
         * @return The result.
         * @see android.hardware.camera2.CaptureResult.Key#equals(Object)
         */
		@SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
        @Override
		public final boolean equals(Object o) {
		    // Without a platform key, names are compared with ==, by reference, so only keys built
		    // from the same String instance match. The string literals used for the constants
		    // above are interned.
		    if (resultKey == null) {
		        return o instanceof Key && ((Key)o).name == name;
            }
			// Delegates to platform key equality. A key whose resultKey is null never matches
			// here.
			return o instanceof Key && ((Key)o).resultKey != null && ((Key)o).resultKey.equals(resultKey);
		}

		@Override
		public String toString() {
			// Example output: SCaptureResult.Key(android.lens.poseRotation).
			return String.format("SCaptureResult.Key(%s)", name);
		}
	}

    /**
     * Returns the value of the given key in {@link SCaptureResult}.
     *
     * @param key The key of some result value to retrieve.
     * @return The value of that key,or {@code null} if field (key) is not supported in {@link SCaptureResult}.
     * @throws IllegalArgumentException if the key was not valid.
     *
     * @see android.hardware.camera2.CaptureResult#get(android.hardware.camera2.CaptureResult.Key)
     */
	public <T> T get(Key<T> key) {
        // A null key fails here, before any lookup.
        Precondition.checkNotNull(key, "key must not be null");
        // An unresolved key throws instead of returning null. This keeps "key not usable" distinct
        // from "field absent in this result", which returns null from result.get.
        if (key.resultKey == null) {
            throw new IllegalArgumentException("Invalid key");
        }
		return result.get(key.resultKey);
	}

    /**
     * Unlike get, an unresolved key quietly yields null here. Lookups routed through the base
     * class therefore treat it as an absent field rather than failing.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected <T> T getProtected(Key<?> key) {
        if (key.resultKey == null) {
            return null;
        }
        // unchecked cast; the caller decides the value type
        return (T) result.get(key.resultKey);
    }

    /**
     * Key.class has the raw type Class<Key>, which cannot be cast directly to Class<Key<?>>. The
     * detour through Class<?> makes the conversion compile, with an unchecked warning.
     */
    @Override
    protected Class<Key<?>> getKeyClass() {
        return (Class<Key<?>>) (Class<?>) Key.class;
    }

    @Override
    public List<Key<?>> getKeys() {
        return super.getKeys();
    }

    /**
     * Returns the request associated with this result.
     *
     * @return The request associated with this result.
     * @see android.hardware.camera2.CaptureResult#getRequest()
     */
	public SCaptureRequest getRequest() {
		// This is the wrapper passed to the constructor, so it can be null when the creator passed
		// null.
		return request;
	}

    /**
     * Returns the frame number of the result.
     *
     * @return The frame number of the result.
     * @see android.hardware.camera2.CaptureResult#getFrameNumber()
     */
    public long getFrameNumber() {
        // Delegates to the platform result, so numbering follows the platform's frame counter.
        return result.getFrameNumber();
    }

    /**
     * Returns the sequence id of the result.
     *
     * @return The sequence ID of the result, or {@link SCameraDevice#NO_SEQUENCE_ID}
     * if the result did not come as part of a sequence.
     * @see android.hardware.camera2.CaptureResult#getSequenceId()
     */
    public int getSequenceId() {
        // Delegates to the platform result. Results that are not part of a sequence report
        // SCameraDevice.NO_SEQUENCE_ID.
        return result.getSequenceId();
    }

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#COLOR_CORRECTION_MODE}.
     *
     * @see android.hardware.camera2.CaptureResult#COLOR_CORRECTION_MODE
     */
	@PublicKey
	public static final Key<Integer> COLOR_CORRECTION_MODE = new Key<>(CaptureResult.COLOR_CORRECTION_MODE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#COLOR_CORRECTION_TRANSFORM}.
     *
     * @see android.hardware.camera2.CaptureResult#COLOR_CORRECTION_TRANSFORM
     */
	@PublicKey
	public static final Key<ColorSpaceTransform> COLOR_CORRECTION_TRANSFORM = new Key<>(CaptureResult.COLOR_CORRECTION_TRANSFORM);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#COLOR_CORRECTION_GAINS}.
     *
     * @see android.hardware.camera2.CaptureResult#COLOR_CORRECTION_GAINS
     */
	@PublicKey
	public static final Key<RggbChannelVector> COLOR_CORRECTION_GAINS = new Key<>(CaptureResult.COLOR_CORRECTION_GAINS);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#COLOR_CORRECTION_ABERRATION_MODE}.
     *
     * @see android.hardware.camera2.CaptureResult#COLOR_CORRECTION_ABERRATION_MODE
     */
	@PublicKey
	public static final Key<Integer> COLOR_CORRECTION_ABERRATION_MODE = new Key<>(CaptureResult.COLOR_CORRECTION_ABERRATION_MODE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#CONTROL_AE_ANTIBANDING_MODE}.
     *
     * @see android.hardware.camera2.CaptureResult#CONTROL_AE_ANTIBANDING_MODE
     */
	@PublicKey
	public static final Key<Integer> CONTROL_AE_ANTIBANDING_MODE = new Key<>(CaptureResult.CONTROL_AE_ANTIBANDING_MODE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#CONTROL_AE_EXPOSURE_COMPENSATION}.
     *
     * @see android.hardware.camera2.CaptureResult#CONTROL_AE_EXPOSURE_COMPENSATION
     */
	@PublicKey
	public static final Key<Integer> CONTROL_AE_EXPOSURE_COMPENSATION = new Key<>(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#CONTROL_AE_LOCK}.
     *
     * @see android.hardware.camera2.CaptureResult#CONTROL_AE_LOCK
     */
	@PublicKey
	public static final Key<Boolean> CONTROL_AE_LOCK = new Key<>(CaptureResult.CONTROL_AE_LOCK);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#CONTROL_AE_MODE}.
     *
     * @see android.hardware.camera2.CaptureResult#CONTROL_AE_MODE
     */
	@PublicKey
	public static final Key<Integer> CONTROL_AE_MODE = new Key<>(CaptureResult.CONTROL_AE_MODE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#CONTROL_AE_REGIONS}.
     *
     * @see android.hardware.camera2.CaptureResult#CONTROL_AE_REGIONS
     */
	@PublicKey
	public static final Key<MeteringRectangle[]> CONTROL_AE_REGIONS = new Key<>(CaptureResult.CONTROL_AE_REGIONS);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#CONTROL_AE_TARGET_FPS_RANGE}.
     *
     * @see android.hardware.camera2.CaptureResult#CONTROL_AE_TARGET_FPS_RANGE
     */
	@PublicKey
	public static final Key<Range<Integer>> CONTROL_AE_TARGET_FPS_RANGE = new Key<>(CaptureResult.CONTROL_AE_TARGET_FPS_RANGE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#CONTROL_AE_PRECAPTURE_TRIGGER}.
     *
     * @see android.hardware.camera2.CaptureResult#CONTROL_AE_PRECAPTURE_TRIGGER
     */
	@PublicKey
	public static final Key<Integer> CONTROL_AE_PRECAPTURE_TRIGGER = new Key<>(CaptureResult.CONTROL_AE_PRECAPTURE_TRIGGER);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#CONTROL_AE_STATE}.
     *
     * @see android.hardware.camera2.CaptureResult#CONTROL_AE_STATE
     */
	@PublicKey
	public static final Key<Integer> CONTROL_AE_STATE = new Key<>(CaptureResult.CONTROL_AE_STATE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#CONTROL_AF_MODE}.
     *
     * @see android.hardware.camera2.CaptureResult#CONTROL_AF_MODE
     */
	@PublicKey
	public static final Key<Integer> CONTROL_AF_MODE = new Key<>(CaptureResult.CONTROL_AF_MODE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#CONTROL_AF_REGIONS}.
     *
     * @see android.hardware.camera2.CaptureResult#CONTROL_AF_REGIONS
     */
	@PublicKey
	public static final Key<MeteringRectangle[]> CONTROL_AF_REGIONS = new Key<>(CaptureResult.CONTROL_AF_REGIONS);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#CONTROL_AF_TRIGGER}.
     *
     * @see android.hardware.camera2.CaptureResult#CONTROL_AF_TRIGGER
     */
	@PublicKey
	public static final Key<Integer> CONTROL_AF_TRIGGER = new Key<>(CaptureResult.CONTROL_AF_TRIGGER);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#CONTROL_AF_STATE}.
     *
     * @see android.hardware.camera2.CaptureResult#CONTROL_AF_STATE
     */
	@PublicKey
	public static final Key<Integer> CONTROL_AF_STATE = new Key<>(CaptureResult.CONTROL_AF_STATE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#CONTROL_AWB_LOCK}.
     *
     * @see android.hardware.camera2.CaptureResult#CONTROL_AWB_LOCK
     */
	@PublicKey
	public static final Key<Boolean> CONTROL_AWB_LOCK = new Key<>(CaptureResult.CONTROL_AWB_LOCK);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#CONTROL_AWB_MODE}.
     *
     * @see android.hardware.camera2.CaptureResult#CONTROL_AWB_MODE
     */
	@PublicKey
	public static final Key<Integer> CONTROL_AWB_MODE = new Key<>(CaptureResult.CONTROL_AWB_MODE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#CONTROL_AWB_REGIONS}.
     *
     * @see android.hardware.camera2.CaptureResult#CONTROL_AWB_REGIONS
     */
	@PublicKey
	public static final Key<MeteringRectangle[]> CONTROL_AWB_REGIONS = new Key<>(CaptureResult.CONTROL_AWB_REGIONS);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#CONTROL_CAPTURE_INTENT}.
     *
     * @see android.hardware.camera2.CaptureResult#CONTROL_CAPTURE_INTENT
     */
	@PublicKey
	public static final Key<Integer> CONTROL_CAPTURE_INTENT = new Key<>(CaptureResult.CONTROL_CAPTURE_INTENT);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#CONTROL_AWB_STATE}.
     *
     * @see android.hardware.camera2.CaptureResult#CONTROL_AWB_STATE
     */
	@PublicKey
	public static final Key<Integer> CONTROL_AWB_STATE = new Key<>(CaptureResult.CONTROL_AWB_STATE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#CONTROL_EFFECT_MODE}.
     *
     * @see android.hardware.camera2.CaptureResult#CONTROL_EFFECT_MODE
     */
	@PublicKey
	public static final Key<Integer> CONTROL_EFFECT_MODE = new Key<>(CaptureResult.CONTROL_EFFECT_MODE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#CONTROL_MODE}.
     *
     * @see android.hardware.camera2.CaptureResult#CONTROL_MODE
     */
	@PublicKey
	public static final Key<Integer> CONTROL_MODE = new Key<>(CaptureResult.CONTROL_MODE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#CONTROL_SCENE_MODE}.
     *
     * @see android.hardware.camera2.CaptureResult#CONTROL_SCENE_MODE
     */
	@PublicKey
	public static final Key<Integer> CONTROL_SCENE_MODE = new Key<>(CaptureResult.CONTROL_SCENE_MODE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#CONTROL_VIDEO_STABILIZATION_MODE}.
     *
     * @see android.hardware.camera2.CaptureResult#CONTROL_VIDEO_STABILIZATION_MODE
     */
	@PublicKey
	public static final Key<Integer> CONTROL_VIDEO_STABILIZATION_MODE = new Key<>(CaptureResult.CONTROL_VIDEO_STABILIZATION_MODE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#EDGE_MODE}.
     *
     * @see android.hardware.camera2.CaptureResult#EDGE_MODE
     */
	@PublicKey
	public static final Key<Integer> EDGE_MODE = new Key<>(CaptureResult.EDGE_MODE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#FLASH_MODE}.
     *
     * @see android.hardware.camera2.CaptureResult#FLASH_MODE
     */
	@PublicKey
	public static final Key<Integer> FLASH_MODE = new Key<>(CaptureResult.FLASH_MODE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#FLASH_STATE}.
     *
     * @see android.hardware.camera2.CaptureResult#FLASH_STATE
     */
	@PublicKey
	public static final Key<Integer> FLASH_STATE = new Key<>(CaptureResult.FLASH_STATE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#HOT_PIXEL_MODE}.
     *
     * @see android.hardware.camera2.CaptureResult#HOT_PIXEL_MODE
     */
	@PublicKey
	public static final Key<Integer> HOT_PIXEL_MODE = new Key<>(CaptureResult.HOT_PIXEL_MODE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#JPEG_GPS_LOCATION}.
     * 
     * <p>This definition of the field {@code android.hardware.camera2.CaptureResult#JPEG_GPS_LOCATION}.<br>
     * This key is unavailable on {@link SCameraCharacteristics#getAvailableCaptureResultKeys()}, {@link SCameraCharacteristics#getKeys()}.</p>
     *
     * @see android.hardware.camera2.CaptureResult#JPEG_GPS_LOCATION
     */
	@PublicKey
	@SyntheticKey
	public static final Key<Location> JPEG_GPS_LOCATION = new Key<>(CaptureResult.JPEG_GPS_LOCATION);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#JPEG_ORIENTATION}.
     *
     * @see android.hardware.camera2.CaptureResult#JPEG_ORIENTATION
     */
	@PublicKey
	public static final Key<Integer> JPEG_ORIENTATION = new Key<>(CaptureResult.JPEG_ORIENTATION);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#JPEG_QUALITY}.
     *
     * @see android.hardware.camera2.CaptureResult#JPEG_QUALITY
     */
	@PublicKey
	public static final Key<Byte> JPEG_QUALITY = new Key<>(CaptureResult.JPEG_QUALITY);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#JPEG_THUMBNAIL_QUALITY}.
     *
     * @see android.hardware.camera2.CaptureResult#JPEG_THUMBNAIL_QUALITY
     */
	@PublicKey
	public static final Key<Byte> JPEG_THUMBNAIL_QUALITY = new Key<>(CaptureResult.JPEG_THUMBNAIL_QUALITY);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#JPEG_THUMBNAIL_SIZE}.
     *
     * @see android.hardware.camera2.CaptureResult#JPEG_THUMBNAIL_SIZE
     */
	@PublicKey
	public static final Key<Size> JPEG_THUMBNAIL_SIZE = new Key<>(CaptureResult.JPEG_THUMBNAIL_SIZE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#LENS_APERTURE}.
     *
     * @see android.hardware.camera2.CaptureResult#LENS_APERTURE
     */
	@PublicKey
	public static final Key<Float> LENS_APERTURE = new Key<>(CaptureResult.LENS_APERTURE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#LENS_FILTER_DENSITY}.
     *
     * @see android.hardware.camera2.CaptureResult#LENS_FILTER_DENSITY
     */
	@PublicKey
	public static final Key<Float> LENS_FILTER_DENSITY = new Key<>(CaptureResult.LENS_FILTER_DENSITY);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#LENS_FOCAL_LENGTH}.
     *
     * @see android.hardware.camera2.CaptureResult#LENS_FOCAL_LENGTH
     */
	@PublicKey
	public static final Key<Float> LENS_FOCAL_LENGTH = new Key<>(CaptureResult.LENS_FOCAL_LENGTH);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#LENS_FOCUS_DISTANCE}.
     *
     * @see android.hardware.camera2.CaptureResult#LENS_FOCUS_DISTANCE
     */
	@PublicKey
	public static final Key<Float> LENS_FOCUS_DISTANCE = new Key<>(CaptureResult.LENS_FOCUS_DISTANCE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#LENS_FOCUS_RANGE}.
     *
     * @see android.hardware.camera2.CaptureResult#LENS_FOCUS_RANGE
     */
	@PublicKey
	public static final Key<Pair<Float, Float>> LENS_FOCUS_RANGE = new Key<>(CaptureResult.LENS_FOCUS_RANGE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#LENS_OPTICAL_STABILIZATION_MODE}.
     *
     * @see android.hardware.camera2.CaptureResult#LENS_OPTICAL_STABILIZATION_MODE
     */
	@PublicKey
	public static final Key<Integer> LENS_OPTICAL_STABILIZATION_MODE = new Key<>(CaptureResult.LENS_OPTICAL_STABILIZATION_MODE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#LENS_STATE}.
     *
     * @see android.hardware.camera2.CaptureResult#LENS_STATE
     */
	@PublicKey
	public static final Key<Integer> LENS_STATE = new Key<>(CaptureResult.LENS_STATE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#LENS_POSE_ROTATION}.
     *
     * @see android.hardware.camera2.CaptureResult#LENS_POSE_ROTATION
     */
	@PublicKey
	public static final Key<float[]> LENS_POSE_ROTATION = new Key<>("android.lens.poseRotation", "LENS_POSE_ROTATION");

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#LENS_POSE_TRANSLATION}.
     *
     * @see android.hardware.camera2.CaptureResult#LENS_POSE_TRANSLATION
     */
	@PublicKey
	public static final Key<float[]> LENS_POSE_TRANSLATION = new Key<>("android.lens.poseTranslation", "LENS_POSE_TRANSLATION");

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#LENS_INTRINSIC_CALIBRATION}.
     *
     * @see android.hardware.camera2.CaptureResult#LENS_INTRINSIC_CALIBRATION
     */
	@PublicKey
	public static final Key<float[]> LENS_INTRINSIC_CALIBRATION = new Key<>("android.lens.intrinsicCalibration", "LENS_INTRINSIC_CALIBRATION");

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#LENS_RADIAL_DISTORTION}.
     *
     * @see android.hardware.camera2.CaptureResult#LENS_RADIAL_DISTORTION
     */
	@PublicKey
	public static final Key<float[]> LENS_RADIAL_DISTORTION = new Key<>("android.lens.radialDistortion", float[].class);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#NOISE_REDUCTION_MODE}.
     *
     * @see android.hardware.camera2.CaptureResult#NOISE_REDUCTION_MODE
     */
	@PublicKey
	public static final Key<Integer> NOISE_REDUCTION_MODE = new Key<>(CaptureResult.NOISE_REDUCTION_MODE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#REQUEST_PIPELINE_DEPTH}.
     *
     * @see android.hardware.camera2.CaptureResult#REQUEST_PIPELINE_DEPTH
     */
	@PublicKey
	public static final Key<Byte> REQUEST_PIPELINE_DEPTH = new Key<>(CaptureResult.REQUEST_PIPELINE_DEPTH);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#SCALER_CROP_REGION}.
     *
     * @see android.hardware.camera2.CaptureResult#SCALER_CROP_REGION
     */
	@PublicKey
	public static final Key<Rect> SCALER_CROP_REGION = new Key<>(CaptureResult.SCALER_CROP_REGION);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#SENSOR_EXPOSURE_TIME}.
     *
     * @see android.hardware.camera2.CaptureResult#SENSOR_EXPOSURE_TIME
     */
	@PublicKey
	public static final Key<Long> SENSOR_EXPOSURE_TIME = new Key<>(CaptureResult.SENSOR_EXPOSURE_TIME);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#SENSOR_FRAME_DURATION}.
     *
     * @see android.hardware.camera2.CaptureResult#SENSOR_FRAME_DURATION
     */
	@PublicKey
	public static final Key<Long> SENSOR_FRAME_DURATION = new Key<>(CaptureResult.SENSOR_FRAME_DURATION);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#SENSOR_SENSITIVITY}.
     *
     * @see android.hardware.camera2.CaptureResult#SENSOR_SENSITIVITY
     */
	@PublicKey
	public static final Key<Integer> SENSOR_SENSITIVITY = new Key<>(CaptureResult.SENSOR_SENSITIVITY);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#SENSOR_TIMESTAMP}.
     *
     * @see android.hardware.camera2.CaptureResult#SENSOR_TIMESTAMP
     */
	@PublicKey
	public static final Key<Long> SENSOR_TIMESTAMP = new Key<>(CaptureResult.SENSOR_TIMESTAMP);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#SENSOR_NEUTRAL_COLOR_POINT}.
     *
     * @see android.hardware.camera2.CaptureResult#SENSOR_NEUTRAL_COLOR_POINT
     */
	@PublicKey
	public static final Key<Rational[]> SENSOR_NEUTRAL_COLOR_POINT = new Key<>(CaptureResult.SENSOR_NEUTRAL_COLOR_POINT);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#SENSOR_NOISE_PROFILE}.
     *
     * @see android.hardware.camera2.CaptureResult#SENSOR_NOISE_PROFILE
     */
	@PublicKey
	@SuppressWarnings("rawtypes")
	public static final Key<Pair<Double, Double>[]> SENSOR_NOISE_PROFILE = new Key<>(CaptureResult.SENSOR_NOISE_PROFILE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#SENSOR_GREEN_SPLIT}.
     *
     * @see android.hardware.camera2.CaptureResult#SENSOR_GREEN_SPLIT
     */
	@PublicKey
	public static final Key<Float> SENSOR_GREEN_SPLIT = new Key<>(CaptureResult.SENSOR_GREEN_SPLIT);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#SENSOR_TEST_PATTERN_DATA}.
     *
     * @see android.hardware.camera2.CaptureResult#SENSOR_TEST_PATTERN_DATA
     */
	@PublicKey
	public static final Key<int[]> SENSOR_TEST_PATTERN_DATA = new Key<>(CaptureResult.SENSOR_TEST_PATTERN_DATA);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#SENSOR_TEST_PATTERN_MODE}.
     *
     * @see android.hardware.camera2.CaptureResult#SENSOR_TEST_PATTERN_MODE
     */
	@PublicKey
	public static final Key<Integer> SENSOR_TEST_PATTERN_MODE = new Key<>(CaptureResult.SENSOR_TEST_PATTERN_MODE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#SENSOR_ROLLING_SHUTTER_SKEW}.
     *
     * @see android.hardware.camera2.CaptureResult#SENSOR_ROLLING_SHUTTER_SKEW
     */
	@PublicKey
	public static final Key<Long> SENSOR_ROLLING_SHUTTER_SKEW = new Key<>(CaptureResult.SENSOR_ROLLING_SHUTTER_SKEW);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#SHADING_MODE}.
     *
     * @see android.hardware.camera2.CaptureResult#SHADING_MODE
     */
	@PublicKey
	public static final Key<Integer> SHADING_MODE = new Key<>(CaptureResult.SHADING_MODE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#STATISTICS_FACE_DETECT_MODE}.
     * @see android.hardware.camera2.CaptureResult#STATISTICS_FACE_DETECT_MODE
     */
	@PublicKey
	public static final Key<Integer> STATISTICS_FACE_DETECT_MODE = new Key<>(CaptureResult.STATISTICS_FACE_DETECT_MODE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#STATISTICS_FACES}.
     *
     * This key is unavailable on {@link SCameraCharacteristics#getAvailableCaptureResultKeys()}, {@link SCameraCharacteristics#getKeys()}.
     *
     * @see android.hardware.camera2.CaptureResult#STATISTICS_FACES
     */
	@PublicKey
	@SyntheticKey
	public static final Key<Face[]> STATISTICS_FACES = new Key<>(CaptureResult.STATISTICS_FACES);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#STATISTICS_LENS_SHADING_CORRECTION_MAP}.
     *
     * @see android.hardware.camera2.CaptureResult#STATISTICS_LENS_SHADING_CORRECTION_MAP
     */
	@PublicKey
	public static final Key<LensShadingMap> STATISTICS_LENS_SHADING_CORRECTION_MAP = new Key<>(CaptureResult.STATISTICS_LENS_SHADING_CORRECTION_MAP);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#STATISTICS_SCENE_FLICKER}.
     *
     * @see android.hardware.camera2.CaptureResult#STATISTICS_SCENE_FLICKER
     */
	@PublicKey
	public static final Key<Integer> STATISTICS_SCENE_FLICKER = new Key<>(CaptureResult.STATISTICS_SCENE_FLICKER);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#STATISTICS_HOT_PIXEL_MAP_MODE}.
     *
     * @see android.hardware.camera2.CaptureResult#STATISTICS_HOT_PIXEL_MAP_MODE
     */
	@PublicKey
	public static final Key<Boolean> STATISTICS_HOT_PIXEL_MAP_MODE = new Key<>(CaptureResult.STATISTICS_HOT_PIXEL_MAP_MODE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#STATISTICS_HOT_PIXEL_MAP}.
     *
     * @see android.hardware.camera2.CaptureResult#STATISTICS_HOT_PIXEL_MAP
     */
	@PublicKey
	public static final Key<Point[]> STATISTICS_HOT_PIXEL_MAP = new Key<>(CaptureResult.STATISTICS_HOT_PIXEL_MAP);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#STATISTICS_LENS_SHADING_MAP_MODE}.
     *
     * @see android.hardware.camera2.CaptureResult#STATISTICS_LENS_SHADING_MAP_MODE
     */
	@PublicKey
	public static final Key<Integer> STATISTICS_LENS_SHADING_MAP_MODE = new Key<>(CaptureResult.STATISTICS_LENS_SHADING_MAP_MODE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#TONEMAP_CURVE}.
     *
     * <p>This definition of the field {@code android.hardware.camera2.CaptureResult#TONEMAP_CURVE}.<br>
     * This key is unavailable on {@link SCameraCharacteristics#getAvailableCaptureResultKeys()}, {@link SCameraCharacteristics#getKeys()}.</p>
     *
     * @see android.hardware.camera2.CaptureResult#TONEMAP_CURVE
     */
	@PublicKey
	@SyntheticKey
	public static final Key<TonemapCurve> TONEMAP_CURVE = new Key<>(CaptureResult.TONEMAP_CURVE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#TONEMAP_MODE}.
     *
     * @see android.hardware.camera2.CaptureResult#TONEMAP_MODE
     */
	@PublicKey
	public static final Key<Integer> TONEMAP_MODE = new Key<>(CaptureResult.TONEMAP_MODE);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#TONEMAP_GAMMA}.
     *
     * @see android.hardware.camera2.CaptureResult#TONEMAP_GAMMA
     */
	@PublicKey
	public static final Key<Float> TONEMAP_GAMMA = new Key<>("android.tonemap.gamma", "TONEMAP_GAMMA");

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#TONEMAP_PRESET_CURVE}.
     *
     * @see android.hardware.camera2.CaptureResult#TONEMAP_PRESET_CURVE
     */
	@PublicKey
	public static final Key<Integer> TONEMAP_PRESET_CURVE = new Key<>("android.tonemap.presetCurve", "TONEMAP_PRESET_CURVE");

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#BLACK_LEVEL_LOCK}.
     *
     * @see android.hardware.camera2.CaptureResult#BLACK_LEVEL_LOCK
     */
	@PublicKey
	public static final Key<Boolean> BLACK_LEVEL_LOCK = new Key<>(CaptureResult.BLACK_LEVEL_LOCK);

    /**
     * This definition of the field {@code android.hardware.camera2.CaptureResult#REPROCESS_EFFECTIVE_EXPOSURE_FACTOR}.
     *
     * @see android.hardware.camera2.CaptureResult#REPROCESS_EFFECTIVE_EXPOSURE_FACTOR
     */
	@PublicKey
	public static final Key<Float> REPROCESS_EFFECTIVE_EXPOSURE_FACTOR = new Key<>("android.reprocess.effectiveExposureFactor", "REPROCESS_EFFECTIVE_EXPOSURE_FACTOR");

    /**
     * This definition of the vendor field {@code samsung.android.control.liveHdrLevel}.
     */
	@PublicKey
	@SamsungVendorKey
	public static final Key<Integer> CONTROL_LIVE_HDR_LEVEL = new Key<>("samsung.android.control.liveHdrLevel", int.class);

    /**
     * This definition of the vendor field {@code samsung.android.control.meteringMode}.
     */
	@PublicKey
	@SamsungVendorKey
	public static final Key<Integer> METERING_MODE = new Key<>("samsung.android.control.meteringMode", int.class);

    /**
     * This definition of the vendor field {@code samsung.android.control.pafMode}.
     */
	@PublicKey
	@SamsungVendorKey
	public static final Key<Integer> PHASE_AF_MODE = new Key<>("samsung.android.control.pafMode", int.class);

    /**
     * This definition of the vendor field {@code samsung.android.lens.opticalStabilizationOperationMode}.
     */
	@PublicKey
	@SamsungVendorKey
	public static final Key<Integer> LENS_OPTICAL_STABILIZATION_OPERATION_MODE = new Key<>("samsung.android.lens.opticalStabilizationOperationMode", int.class);
}
