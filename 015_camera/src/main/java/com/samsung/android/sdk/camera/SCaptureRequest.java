/*
 * Holds one capture request as native camera metadata, a set of output surfaces and an optional
 * user tag, and converts it to and from a Parcel. Builder owns a private mutable SCaptureRequest,
 * and build copies it, so each built request keeps the surfaces and tag present at that moment.
 * Typed Key objects wrap native metadata keys; get and Builder.set cast them back to
 * CameraMetadataNative.Key to read or write mSettings. Most public keys wrap the matching platform
 * CaptureRequest key, while the vendor keys at the end are created from a name and a class.
 */
package com.samsung.android.sdk.camera;

import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.hardware.camera2.impl.PublicKey;
import android.hardware.camera2.impl.SyntheticKey;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.RggbChannelVector;
import android.hardware.camera2.params.TonemapCurve;
import android.hardware.camera2.utils.HashCodeHelpers;
import android.hardware.camera2.utils.TypeReference;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.samsung.android.sdk.camera.impl.internal.Precondition;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/**
 * An immutable package of settings and outputs needed to capture a single
 * image from the camera device.
 *
 * <p>Contains the configuration for the capture hardware (sensor, lens,
 * flash), the processing pipeline, the control algorithms, and the output
 * buffers. Also contains the list of target {@link android.view.Surface Surfaces} to send
 * {@link CaptureResult CaptureResults} to. The target Surfaces, sizes and formats must be selected from the
 * list of Surfaces that were registered with the parent session upon creation.</p>
 *
 * <p>This request can be directly passed to {@link SCameraCaptureSession#capture} or
 * {@link SCameraCaptureSession#setRepeatingRequest} to capture an image with
 * the camera device, or added to a burst for use with
 * {@link SCameraCaptureSession#captureBurst} or {@link SCameraCaptureSession#setRepeatingBurst}.</p>
 *
 * <p>It can be created with {@link SCaptureRequest.Builder#build}</p>
 *
 * <p>Each request can specify a different subset of target Surfaces for the
 * camera device to send its capture results to.</p>
 *
 **/
public final class SCaptureRequest extends SCameraMetadata<SCaptureRequest.Key<?>>
        implements Parcelable {
    /**
     * Settings storage, read by get and getProtected and written only through the builder or
     * readFromParcel.
     */
    private final CameraMetadataNative mSettings;
    /**
     * A HashSet, so adding a surface twice keeps one entry, and target order is not kept.
     */
    private final HashSet<Surface> mSurfaceSet;
    /**
     * A free user object that takes part in equals and hashCode but is not written to a Parcel.
     */
    private Object mUserTag;

    /**
     * Wraps one native metadata key; Key equality, name and hash all come from that wrapped
     * object, so two Keys are equal exactly when their native keys are equal.
     */
    public static final class Key<T> {
        private final Object mKey;

        protected Key(String name, Class<T> type) {
            mKey = new CameraMetadataNative.Key<T>(name, type);
        }

        protected Key(String name, TypeReference<T> typeReference) {
            mKey = new CameraMetadataNative.Key<T>(name, typeReference);
        }

        /**
         * Stores the native key obtained from a platform key; the public constants below are all
         * built this way.
         */
        private Key(CaptureRequest.Key<T> key) {
            mKey = key.getNativeKey();
        }

        public String getName() {
            // Casts mKey to CameraMetadataNative.Key, the type the first two constructors create
            // and the type get and set also expect.
            return ((CameraMetadataNative.Key<?>)mKey).getName();
        }

        @Override
        public final int hashCode() {
            return mKey.hashCode();
        }

        @SuppressWarnings("unchecked")
        @Override
        public final boolean equals(Object o) {
            // The cast serves only to reach mKey; the type argument plays no part in the
            // comparison.
            return o instanceof Key && ((Key<T>)o).mKey.equals(mKey);
        }

        protected Object getNativeKey() {
            return mKey;
        }
    }

    /**
     * Empty request used by the Parcel creator before readFromParcel fills it.
     */
    private SCaptureRequest() {
        mSettings = new CameraMetadataNative();
        mSurfaceSet = new HashSet<Surface>();
    }

    /**
     * Copy used by Builder.build: settings go into a new CameraMetadataNative, the surface set is
     * cloned so later addTarget or removeTarget calls on the builder leave this copy untouched,
     * and the tag reference is shared.
     */
    private SCaptureRequest(SCaptureRequest copy) {
        mSettings = new CameraMetadataNative(copy.mSettings);
        mSurfaceSet = (HashSet<Surface>) copy.mSurfaceSet.clone();
        mUserTag = copy.mUserTag;
    }

    /**
     * Used by the Builder; the template metadata goes through CameraMetadataNative.move, and the
     * request starts with no targets and a null tag.
     */
    private SCaptureRequest(CameraMetadataNative settings) {
        mSettings = CameraMetadataNative.move(settings);
        mSurfaceSet = new HashSet<Surface>();
    }

    public <T> T get(Key<T> key) {
        Precondition.checkNotNull(key);
        // A null key is rejected first; the wrapped native key is then cast back and looked up in
        // mSettings, with the result cast to T.
        return (T)mSettings.get((CameraMetadataNative.Key<T>)key.getNativeKey());
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <T> T getProtected(Key<?> key) {
        // Same lookup as get, for callers that hold only a Key<?>.
        return (T) mSettings.get((CameraMetadataNative.Key<?>)key.getNativeKey());
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Class<Key<?>> getKeyClass() {
        // Key.class is a Class<Key>, which the compiler will not cast straight to Class<Key<?>>,
        // so the cast goes through Object first.
        Object thisClass = Key.class;
        return (Class<Key<?>>)thisClass;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Key<?>> getKeys() {
        // Overridden only to expose the superclass list with this class's key type.
        return super.getKeys();
    }

    public Object getTag() {
        return mUserTag;
    }

    @Override
    public boolean equals(Object obj) {
        // Any object that is not an SCaptureRequest, including null, gives false before the
        // private overload runs.
        return  obj instanceof SCaptureRequest && equals((SCaptureRequest) obj);
    }

    private boolean equals(SCaptureRequest other) {
        // Tag, surfaces and settings must all match; the tag may be null on either side, because
        // Objects.equals handles null.
        return other != null
                && Objects.equals(mUserTag, other.mUserTag)
                && mSurfaceSet.equals(other.mSurfaceSet)
                && mSettings.equals(other.mSettings);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal requests hash alike.
        return HashCodeHelpers.hashCode(mSettings, mSurfaceSet, mUserTag);
    }

    /**
     * Rebuilds a request from a Parcel by filling an empty one; the tag is not restored, so it is
     * always null on the result.
     */
    public static final Parcelable.Creator<SCaptureRequest> CREATOR =
            new Parcelable.Creator<SCaptureRequest>() {
        @Override
        public SCaptureRequest createFromParcel(Parcel in) {
            SCaptureRequest request = new SCaptureRequest();
            request.readFromParcel(in);
            return request;
        }

        @Override
        public SCaptureRequest[] newArray(int size) {
            return new SCaptureRequest[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes: settings first, then the surface array. The set is
     * cleared before refilling, so surfaces from earlier state do not survive.
     */
    private void readFromParcel(Parcel in) {
        mSettings.readFromParcel(in);
        mSurfaceSet.clear();
        Parcelable[] parcelableArray =
                in.readParcelableArray(Surface.class.getClassLoader());
        // A null array leaves the request with no targets.
        if (parcelableArray == null) {
            return;
        }

        for (Parcelable p : parcelableArray) {
            Surface s = (Surface) p;
            mSurfaceSet.add(s);
        }
    }

    @Override
    public int describeContents() {
        // Zero reports no special contents, such as file descriptors, in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        mSettings.writeToParcel(dest, flags);
        // The set is copied into a Surface array of its own size; the order must stay settings
        // then surfaces to match readFromParcel.
        dest.writeParcelableArray(
                mSurfaceSet.toArray(new Surface[mSurfaceSet.size()]), flags);
    }

    /**
     * A builder for capture requests.
     *
     * <p>To obtain a builder instance, use the
     * {@link SCameraDevice#createCaptureRequest} method, which initializes the
     * request fields to one of the templates defined in {@link SCameraDevice}.
     *
     **/
    public static final class Builder {

        /**
         * Mutable request owned only by this builder; each build call snapshots it.
         */
        private final SCaptureRequest mRequest;
        /**
         * Initialize the builder using a raw camera metadata pointer.
         *
         * @param template metadata object -- not {@code null}
         *
         */
        Builder(CameraMetadataNative template) {
            mRequest = new SCaptureRequest(template);
        }

        /**
         * Adding a surface that is already present changes nothing.
         */
        public void addTarget(Surface outputTarget) {
            mRequest.mSurfaceSet.add(outputTarget);
        }

        /**
         * Removing an absent surface is a no-op.
         */
        public void removeTarget(Surface outputTarget) {
            mRequest.mSurfaceSet.remove(outputTarget);
        }

        public <T> void set(Key<T> key, T value) {
            Precondition.checkNotNull(key, "key must not null");
            // Rejects a null key, then stores the value under the wrapped native key in the
            // builder's own settings.
            mRequest.mSettings.set((CameraMetadataNative.Key<T>)(key.getNativeKey()), value);
        }

        public <T> T get(Key<T> key) {
            Precondition.checkNotNull(key);
            return (T) mRequest.mSettings.get((CameraMetadataNative.Key<T>)key.getNativeKey());
        }

        public void setTag(Object tag) {
            // The tag reference is handed, without copying, to every request built afterwards.
            mRequest.mUserTag = tag;
        }

        public SCaptureRequest build() {
            // Each call returns a new request, so the builder can be changed and built again.
            return new SCaptureRequest(mRequest);
        }

        protected boolean isEmpty() {
            // True when no setting has been stored yet, as reported by the native metadata.
            return mRequest.mSettings.isEmpty();
        }
    }

    protected boolean containsTarget(Surface surface) {
        // Membership test on the target set, using the surfaces' own equals.
        return mSurfaceSet.contains(surface);
    }

    protected Collection<Surface> getTargets() {
        // Read-only view of the live target set, not a copy; it cannot be used to add or remove
        // targets.
        return Collections.unmodifiableCollection(mSurfaceSet);
    }

    /**
     * Each key built from a platform CaptureRequest key goes through the private constructor,
     * whose type parameter forces the constant's value type to equal the platform key's.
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

    /**
     * Marked both public and synthetic, unlike the three GPS keys that follow. Those are
     * protected, and since the class is final, only code in this package can use them.
     */
    @PublicKey
    @SyntheticKey
    public static final Key<Location> JPEG_GPS_LOCATION =
            new Key<Location>(CaptureRequest.JPEG_GPS_LOCATION);

    protected static final Key<double[]> JPEG_GPS_COORDINATES =
            new Key<double[]>(CaptureRequest.JPEG_GPS_COORDINATES);

    protected static final Key<String> JPEG_GPS_PROCESSING_METHOD =
            new Key<String>(CaptureRequest.JPEG_GPS_PROCESSING_METHOD);

    protected static final Key<Long> JPEG_GPS_TIMESTAMP =
            new Key<Long>(CaptureRequest.JPEG_GPS_TIMESTAMP);

    @PublicKey
    public static final Key<Integer> JPEG_ORIENTATION =
            new Key<Integer>(CaptureRequest.JPEG_ORIENTATION);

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

    /**
     * Protected like the GPS components, so only this package can read or set the request ID.
     */
    protected static final Key<Integer> REQUEST_ID =
            new Key<Integer>(CaptureRequest.REQUEST_ID);

    @PublicKey
    public static final Key<Rect> SCALER_CROP_REGION =
            new Key<Rect>(CaptureRequest.SCALER_CROP_REGION);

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

    /**
     * The three per-channel curve arrays are protected; only the combined TONEMAP_CURVE below is
     * public.
     */
    protected static final Key<float[]> TONEMAP_CURVE_BLUE =
            new Key<float[]>(CaptureRequest.TONEMAP_CURVE_BLUE);

    protected static final Key<float[]> TONEMAP_CURVE_GREEN =
            new Key<float[]>(CaptureRequest.TONEMAP_CURVE_GREEN);

    protected static final Key<float[]> TONEMAP_CURVE_RED =
            new Key<float[]>(CaptureRequest.TONEMAP_CURVE_RED);

    /**
     * Public and synthetic, carrying a TonemapCurve object rather than the raw float arrays above.
     */
    @PublicKey
    @SyntheticKey
    public static final Key<TonemapCurve> TONEMAP_CURVE =
            new Key<TonemapCurve>(CaptureRequest.TONEMAP_CURVE);

    @PublicKey
    public static final Key<Integer> TONEMAP_MODE =
            new Key<Integer>(CaptureRequest.TONEMAP_MODE);

    /**
     * Protected, so it stays out of the public key set, like the request ID.
     */
    protected static final Key<Boolean> LED_TRANSMIT =
            new Key<Boolean>(CaptureRequest.LED_TRANSMIT);

    @PublicKey
    public static final Key<Boolean> BLACK_LEVEL_LOCK =
            new Key<Boolean>(CaptureRequest.BLACK_LEVEL_LOCK);

    // Vendor-specific keys
    @PublicKey
    public static final Key<Integer> CONTROL_LIVE_HDR_LEVEL =
            new Key<Integer>("samsung.android.control.liveHdrLevel", int.class);

    /**
     * Like CONTROL_LIVE_HDR_LEVEL above, the vendor keys are built from a name string and
     * int.class, whose static type is Class<Integer>. They therefore use the protected
     * name-and-class constructor rather than wrapping a platform key.
     */
    @PublicKey
    public static final Key<Integer> METERING_MODE =
            new Key<Integer>("samsung.android.control.meteringMode", int.class);

    @PublicKey
    public static final Key<Integer> PHASE_AF_MODE =
            new Key<Integer>("samsung.android.control.pafMode", int.class);

    /**
     * The name string is the only link to the metadata entry, so changing it changes which entry
     * set and get touch.
     */
    @PublicKey
    public static final Key<Integer> LENS_OPTICAL_STABILIZATION_OPERATION_MODE =
            new Key<Integer>("samsung.android.lens.opticalStabilizationOperationMode", int.class);
}
