/*
 * Exposes the platform camera service through the SCamera types: ID lists are forwarded as they
 * are, characteristics are wrapped on each call, and device opening and availability reporting go
 * through platform callbacks that forward to the caller's callbacks. Availability proxies are kept
 * in a map from caller callback to platform proxy, guarded by a lock, so the same callback is
 * registered only once and can later be unregistered through the caller's own reference. Each
 * openCamera call gets its own device proxy, which wraps the platform device once and passes that
 * wrapper to every later state callback.
 */
package com.samsung.android.sdk.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.util.ArrayMap;

import com.samsung.android.sdk.camera.impl.internal.Precondition;

/**
 * <p>A system service manager for detecting, characterizing, and connecting to
 * {@link SCameraDevice SCameraDevices}.</p>
 */
public final class SCameraManager {
    /**
     * Guards only mCallbackMap; the platform unregister call is made after the lock is released.
     */
    private final Object mLock = new Object();
    private CameraManager mCameraManager;
    private Context mContext;
    /**
     * One entry per caller callback, whose value is the proxy actually registered with the
     * platform; unregisterAvailabilityCallback needs it because the platform never sees the
     * caller's object.
     */
    private final ArrayMap<AvailabilityCallback, CameraManager.AvailabilityCallback> mCallbackMap =
            new ArrayMap<AvailabilityCallback, CameraManager.AvailabilityCallback>();

    /**
     * A callback object for tracking the availability of a {@link SCameraDevice}.
     */
    public static abstract class AvailabilityCallback {
        /**
         *  Callback for when a camera has become available.
         *
         * @param cameraId The unique identifier of the new camera.
         */
        public void onCameraAvailable(String cameraId) {
            // default empty implementation
        }

        /**
         *  Callback for when a camera has become unavailable.
         *
         * @param cameraId The unique identifier of the camera.
         */
        public void onCameraUnavailable(String cameraId) {
            // default empty implementation
        }
    }

    /**
     * Rejects a null context before reading the camera service from it.
     */
    SCameraManager(Context context) {
        Precondition.checkNotNull(context, "context must not be null");
        mContext = context;
        mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
    }

    static SCameraManager createInstance(Context context) {
        return new SCameraManager(context);
    }

    public String[] getCameraIdList() throws CameraAccessException {
        return mCameraManager.getCameraIdList();
    }

    /**
     * A callback already in the map is ignored, so registering it a second time, even with a
     * different handler, keeps the first handler. The platform registration runs inside the lock
     * and before the map entry is added.
     */
    public void registerAvailabilityCallback(final AvailabilityCallback callback, Handler handler) {
        CameraManager.AvailabilityCallback callbackProxy = null;
        synchronized (mLock) {
            if (!mCallbackMap.containsKey(callback)) {
                callbackProxy = new CameraManager.AvailabilityCallback() {
                    @Override
                    public void onCameraAvailable(String cameraId) {
                        callback.onCameraAvailable(cameraId);
                    }

                    @Override
                    public void onCameraUnavailable(String cameraId) {
                        callback.onCameraUnavailable(cameraId);
                    }
                };
                mCameraManager.registerAvailabilityCallback(
                        callback == null ? null : callbackProxy, handler);
                mCallbackMap.put(callback, callback == null ? null : callbackProxy);
            }
        }
    }

    public void unregisterAvailabilityCallback(AvailabilityCallback callback) {
        CameraManager.AvailabilityCallback proxy = null;
        synchronized (mLock) {
            // Removing under the lock means two concurrent unregisters of the same callback see
            // the proxy only once, so the platform is asked to unregister it at most once; an
            // unknown callback yields null and nothing else happens.
            proxy = mCallbackMap.remove(callback);
        }

        if (null != proxy) {
            mCameraManager.unregisterAvailabilityCallback(proxy);
        }
    }

    public SCameraCharacteristics getCameraCharacteristics(String cameraId)
            throws CameraAccessException {
        // Builds a new SCameraCharacteristics around the platform result on every call; nothing is
        // cached.
        return new SCameraCharacteristics(mCameraManager.getCameraCharacteristics(cameraId));
    }

    public void openCamera(String cameraId, final SCameraDevice.StateCallback callback,
            Handler handler) throws CameraAccessException {
        CameraDevice.StateCallback callbackProxy = new CameraDevice.StateCallback() {
            // Scoped to this proxy, so two openCamera calls, even for the same camera ID, give the
            // caller two distinct SCameraDeviceImpl wrappers.
            SCameraDeviceImpl mDevice = null;
            @Override
            public void onOpened(CameraDevice camera) {
                if (mDevice == null) {
                    mDevice = new SCameraDeviceImpl(camera);
                }
                callback.onOpened(mDevice);
            }

            @Override
            public void onClosed(CameraDevice camera) {
                if (mDevice == null) {
                    mDevice = new SCameraDeviceImpl(camera);
                }
                callback.onClosed(mDevice);
            }

            @Override
            public void onDisconnected(CameraDevice camera) {
                if (mDevice == null) {
                    mDevice = new SCameraDeviceImpl(camera);
                }
                callback.onDisconnected(mDevice);
            }

            @Override
            public void onError(CameraDevice camera, int error) {
                if (mDevice == null) {
                    mDevice = new SCameraDeviceImpl(camera);
                }
                callback.onError(mDevice, error);
            }
        };

        // With a null callback the platform receives null and no wrapper is ever built.
        mCameraManager.openCamera(cameraId, callback == null ? null : callbackProxy, handler);
    }
}
