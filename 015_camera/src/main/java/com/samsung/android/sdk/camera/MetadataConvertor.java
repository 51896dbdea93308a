package com.samsung.android.sdk.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.hardware.camera2.impl.CaptureResultExtras;
import android.view.Surface;

import com.samsung.android.sdk.camera.internal.SDKLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Converts between the camera2 framework types and the S-prefixed wrappers by reading their
 * private fields through reflection, so every field name used here must match the declaring class
 * exactly.
 */
final class MetadataConvertor {

    private static final String TAG = MetadataConvertor.class.getSimpleName();

    /**
     * Fills every CaptureResultExtras slot that is not carried across; only the sequence ID and
     * frame number survive a result conversion.
     */
    private static final int ILLEGAL_VALUE = -1;

    /**
     * convert {@link CameraCharacteristics} to {@link SCameraCharacteristics}
     *
     * @param info the {@link CameraCharacteristics}
     * @return the converted {@link SCameraCharacteristics}
     */
    public static SCameraCharacteristics convert(CameraCharacteristics info) {
        // The metadata read from the source is passed to a new CameraMetadataNative, so the
        // returned object holds its own metadata object rather than the source's.
        CameraMetadataNative properties = new CameraMetadataNative(getField(info, CameraCharacteristics.class, "mProperties", CameraMetadataNative.class));
        return new SCameraCharacteristics(properties);
    }

    /**
     * convert {@link SCameraCharacteristics} to {@link CameraCharacteristics}
     *
     * @param sInfo the {@link SCameraCharacteristics}
     * @return the converted {@link CameraCharacteristics}
     */
    public static CameraCharacteristics convert(SCameraCharacteristics sInfo) {
        CameraMetadataNative properties = new CameraMetadataNative(getField(sInfo, SCameraCharacteristics.class, "mProperties", CameraMetadataNative.class));
        return new CameraCharacteristics(properties);
    }

    /**
     * convert {@link CaptureRequest.Builder} to {@link SCaptureRequest.Builder}
     *
     * @param builder the {@link CaptureRequest.Builder}
     * @return the converted {@link SCaptureRequest.Builder}
     */
    public static SCaptureRequest.Builder convert(CaptureRequest.Builder builder) {
        CaptureRequest request = getField(builder, CaptureRequest.Builder.class, "mRequest", CaptureRequest.class);
        CameraMetadataNative properties = new CameraMetadataNative(getField(request, CaptureRequest.class, "mSettings", CameraMetadataNative.class));
        return new SCaptureRequest.Builder(properties);
    }

    /**
     * convert {@link CaptureRequest} to {@link SCaptureRequest}
     *
     * @param request {@link CaptureRequest}
     * @return converted {@link SCaptureRequest}
     */
    public static SCaptureRequest convert(CaptureRequest request) {
        CameraMetadataNative properties = new CameraMetadataNative(getField(request, CaptureRequest.class, "mSettings", CameraMetadataNative.class));
        // The request must hold a surface set; each target surface is added again to the new
        // builder, because the builder starts with no targets.
        HashSet<Surface> surfaceset = getField(request, CaptureRequest.class, "mSurfaceSet", HashSet.class);
        Object usertag = getField(request, CaptureRequest.class, "mUserTag", Object.class);
        SCaptureRequest.Builder builder = new SCaptureRequest.Builder(properties);
        builder.setTag(usertag);
        for (Surface s : surfaceset) {
            builder.addTarget(s);
        }
        return builder.build();
    }

    /**
     * convert {@link SCaptureRequest} to {@link CaptureRequest}
     *
     * @param sRequest {@link SCaptureRequest}
     * @return converted {@link CaptureRequest}
     */
    public static CaptureRequest convert(SCaptureRequest sRequest) {
        return convert(sRequest, null);
    }

    /**
     * convert {@link SCaptureRequest} to {@link CaptureRequest}
     *
     * @param sRequest {@link SCaptureRequest}
     * @param tag tag to use instead of the request's own tag, if not null
     * @return converted {@link CaptureRequest}
     */
    public static CaptureRequest convert(SCaptureRequest sRequest, Object tag) {
        CameraMetadataNative properties = new CameraMetadataNative(getField(sRequest, SCaptureRequest.class, "mSettings", CameraMetadataNative.class));
        HashSet<Surface> surfaceset = getField(sRequest, SCaptureRequest.class, "mSurfaceSet", HashSet.class);
        Object usertag = getField(sRequest, SCaptureRequest.class, "mUserTag", Object.class);

        // A null tag keeps the request's own tag, so this path cannot clear an existing tag.
        if (tag != null)
            usertag = tag;

        CaptureRequest.Builder builder = new CaptureRequest.Builder(properties);
        builder.setTag(usertag);
        for (Surface s : surfaceset) {
            builder.addTarget(s);
        }
        return builder.build();
    }

    /**
     * convert {@link CaptureResult} to {@link SCaptureResult}
     *
     * @param result the {@link CaptureResult}
     * @return converted {@link SCaptureResult}
     */
    public static SCaptureResult convert(CaptureResult result) {
        CameraMetadataNative properties = new CameraMetadataNative(
            getField(result, CaptureResult.class, "mResults", CameraMetadataNative.class));
        CaptureRequest request = getField(result, CaptureResult.class, "mRequest", CaptureRequest.class);
        // Primitive fields come back boxed from Field.get and are unboxed on assignment.
        int sequenceId = getField(result, CaptureResult.class, "mSequenceId", int.class);
        long frameNumber = getField(result, CaptureResult.class, "mFrameNumber", long.class);

        SCaptureRequest sRequest = convert(request);
        CaptureResultExtras extras = new CaptureResultExtras(sequenceId, ILLEGAL_VALUE, ILLEGAL_VALUE, ILLEGAL_VALUE,
                frameNumber, ILLEGAL_VALUE);
        return new SCaptureResult(properties, sRequest, extras);
    }

    /**
     * convert {@link SCaptureResult} to {@link CaptureResult}
     *
     * @param result the {@link SCaptureResult}
     * @return converted {@link CaptureResult}
     */
    public static CaptureResult convert(SCaptureResult result) {
        CameraMetadataNative properties = new CameraMetadataNative(
            getField(result, SCaptureResult.class, "mResults", CameraMetadataNative.class));
        SCaptureRequest request = getField(result, SCaptureResult.class, "mRequest", SCaptureRequest.class);
        int sequenceId = getField(result, SCaptureResult.class, "mSequenceId", int.class);
        long frameNumber = getField(result, SCaptureResult.class, "mFrameNumber", long.class);

        // This recurses into convert(SCaptureRequest), which rebuilds the request with a fresh
        // CaptureRequest.Builder.
        CaptureRequest gRequest = convert(request);
        CaptureResultExtras extras = new CaptureResultExtras(sequenceId, ILLEGAL_VALUE, ILLEGAL_VALUE, ILLEGAL_VALUE,
                frameNumber, ILLEGAL_VALUE);
        return new CaptureResult(properties, gRequest, extras);
    }

    /**
     * convert {@link TotalCaptureResult} to {@link STotalCaptureResult}
     *
     * @param result the {@link TotalCaptureResult}
     * @return the converted {@link STotalCaptureResult}
     */
    public static STotalCaptureResult convert(TotalCaptureResult result) {
        return convert(result, null);
    }

    /**
     * convert {@link TotalCaptureResult} to {@link STotalCaptureResult}
     *
     * @param result the {@link TotalCaptureResult}
     * @param orgRequest original request
     * @return the converted {@link STotalCaptureResult}
     */
    public static STotalCaptureResult convert(TotalCaptureResult result, SCaptureRequest orgRequest) {
        // Each partial result is converted on its own, with its own request conversion; the
        // orgRequest override below applies only to the total result, not to these partials.
        List<CaptureResult> partialResults = getField(result, TotalCaptureResult.class, "mPartialResults", List.class);
        List<SCaptureResult> sPartialResults = new ArrayList<>();
        for (CaptureResult googleResult : partialResults) {
            sPartialResults.add(convert(googleResult));
        }

        // These fields are declared on CaptureResult, not TotalCaptureResult, and getDeclaredField
        // does not search superclasses, so the declaring class must be passed here.
        CameraMetadataNative properties = new CameraMetadataNative(
            getField(result, CaptureResult.class, "mResults", CameraMetadataNative.class));
        CaptureRequest request = getField(result, CaptureResult.class, "mRequest", CaptureRequest.class);
        int sequenceId = getField(result, CaptureResult.class, "mSequenceId", int.class);
        long frameNumber = getField(result, CaptureResult.class, "mFrameNumber", long.class);

        // The request is always converted, even when orgRequest replaces it just below.
        SCaptureRequest sRequest = convert(request);

        if (orgRequest != null) {
            /* use the given request instead of the converted one */
            sRequest = orgRequest;
        }

        CaptureResultExtras extras = new CaptureResultExtras(sequenceId, ILLEGAL_VALUE, ILLEGAL_VALUE, ILLEGAL_VALUE,
                frameNumber, ILLEGAL_VALUE);
        return new STotalCaptureResult(properties, sRequest, extras, sPartialResults);
    }

    /**
     * convert CaptureFailure to SCaptureFailure
     *
     * @param failure the CaptureFailure
     * @return the converted {@link SCaptureFailure}
     */
    public static SCaptureFailure convert(CaptureFailure failure) {
        return convert(failure, null);
    }

    /**
     * convert CaptureFailure to SCaptureFailure
     *
     * @param failure the CaptureFailure
     * @param orgRequest original request
     * @return the converted {@link SCaptureFailure}
     */
    public static SCaptureFailure convert(CaptureFailure failure, SCaptureRequest orgRequest) {
        CaptureRequest request = getField(failure, CaptureFailure.class, "mRequest", CaptureRequest.class);
        int reason = getField(failure, CaptureFailure.class, "mReason", int.class);
        boolean dropped = getField(failure, CaptureFailure.class, "mDropped", boolean.class);
        int sequenceId = getField(failure, CaptureFailure.class, "mSequenceId", int.class);
        long frameNumber = getField(failure, CaptureFailure.class, "mFrameNumber", long.class);

        SCaptureRequest sRequest = convert(request);

        if (orgRequest != null) {
            /* use the given request instead of the converted one */
            sRequest = orgRequest;
        }

        return new SCaptureFailure(sRequest, reason, dropped, sequenceId, frameNumber);
    }

    /**
     * get field from object using reflection
     *
     * @param target the original object
     * @param targetClass the original object class
     * @param fieldName the field name
     * @param fieldClass the field class
     * @return the field
     */
    public static <T1, T2> T2 getField(Object target, Class<T1> targetClass, String fieldName, Class<T2> fieldClass) {
        // Only fields declared directly on targetClass are found, never inherited ones. fieldClass
        // is used only in the messages.
        Field fieldMetadata = null;
        try {
            fieldMetadata = targetClass.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            // Every failure is logged and then rethrown as IllegalArgumentException, so callers
            // only ever see that one unchecked type.
            SDKLog.e(TAG, "no such field exception when get field with name: " + fieldName + " type: " + fieldClass.getSimpleName()
                    + " from " + targetClass.getSimpleName());
            throw new IllegalArgumentException("no such field exception when get field with name: " + fieldName + " type: "
                    + fieldClass.getSimpleName() + " from " + targetClass.getSimpleName());
        }

        // Without this, reading a private framework field would raise IllegalAccessException.
        fieldMetadata.setAccessible(true);

        T2 fieldInstance = null;
        try {
            // The cast is unchecked, so a wrong fieldClass shows up as a ClassCastException at the
            // caller's assignment, not here. target must be an instance of targetClass, or
            // Field.get throws IllegalArgumentException.
            fieldInstance = (T2) fieldMetadata.get(target);
        } catch (IllegalAccessException e) {
            SDKLog.e(TAG, "illegal access exception when access field with name: " + fieldName + " type: "
                    + fieldClass.getSimpleName() + " from " + targetClass.getSimpleName());
            throw new IllegalArgumentException("illegal access exception when access field with name: " + fieldName + " type: "
                    + fieldClass.getSimpleName() + " from " + targetClass.getSimpleName());
        } catch (IllegalArgumentException e) {
            SDKLog.e(TAG, "illegal argument exception when access field with name: " + fieldName + " type: "
                    + fieldClass.getSimpleName() + " from " + target.getClass().getSimpleName());
            throw new IllegalArgumentException("illegal argument exception when access field with name: " + fieldName + " type: "
                    + fieldClass.getSimpleName() + " from " + targetClass.getSimpleName());
        }

        return fieldInstance;
    }

    /**
     * set field to object using reflection
     *
     * @param target the original object
     * @param targetClass the original object class
     * @param fieldName the field name
     * @param value the field object
     */
    public static <T1, T2> void setField(Object target, Class<T1> targetClass, String fieldName, Object value) {
        // Same lookup rule as getField. value must be assignable to the field's type; a primitive
        // field takes the matching boxed value, and any other value ends in
        // IllegalArgumentException.
        Field fieldMetadata = null;
        try {
            fieldMetadata = targetClass.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            SDKLog.e(TAG, "no such field exception when get field with name: " + fieldName
                    + " from " + targetClass.getSimpleName());
            throw new IllegalArgumentException("no such field exception when get field with name: " + fieldName
                    + " from " + targetClass.getSimpleName());
        }

        fieldMetadata.setAccessible(true);

        try {
            fieldMetadata.set(target, value);
        } catch (IllegalAccessException e) {
            SDKLog.e(TAG, "illegal access exception when access field with name: " + fieldName
                    + " from " + targetClass.getSimpleName());
            throw new IllegalArgumentException("illegal access exception when access field with name: " + fieldName
                    + " from " + targetClass.getSimpleName());
        } catch (IllegalArgumentException e) {
            SDKLog.e(TAG, "illegal argument exception when access field with name: " + fieldName
                    + " from " + target.getClass().getSimpleName());
            throw new IllegalArgumentException("illegal argument exception when access field with name: " + fieldName
                    + " from " + targetClass.getSimpleName());
        }
    }
}
