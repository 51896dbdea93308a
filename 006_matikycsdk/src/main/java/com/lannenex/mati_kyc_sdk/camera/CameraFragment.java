/*
 * Shows a live camera2 preview in the base fragment's texture view and takes single still JPEGs
 * from it. onStart opens the camera at once or waits for the texture listener to do so. openCamera
 * picks the camera facing the requested way, sizes the JPEG reader and the preview, and opens the
 * device under mCameraOpenCloseLock. onOpened then builds one session that carries both the
 * preview surface and the reader surface. takePicture sends a still request into that session, and
 * the image arrives on the reader's listener. onStop closes the session, device and reader under
 * the same lock, so a close waits until a pending open has reported back.
 */
package com.lannenex.mati_kyc_sdk.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.lannenex.mati_kyc_sdk.utils.AreaComparator;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Camera fragment on the platform camera2 API: a preview and one still JPEG per takePicture, with
 * no focus or exposure lock before it.
 */
public class CameraFragment extends BaseCameraFragment {

    /**
     * Set in onOpened and cleared on disconnect, error or close; the session callback and
     * takePicture test it for null to tell whether the camera is still open.
     */
    private CameraDevice mCameraDevice;
    /**
     * Set only once the session is configured, so a non-null value means the preview is running
     * and still requests can be sent.
     */
    private CameraCaptureSession mCaptureSession;
    /**
     * Kept between createPreviewSession, which adds the preview target, and onConfigured, which
     * adds continuous autofocus and starts the repeating request from it.
     */
    private CaptureRequest.Builder mPreviewBuilder;
    /**
     * Receives the still JPEGs; its surface must be in the session's output list for takePicture's
     * request to target it.
     */
    private ImageReader mImageReader;
    /**
     * Sensor rotation in degrees from the camera's characteristics, or 0 when the camera doesn't
     * report it; takePicture turns it into the captured image's orientation.
     */
    private int mSensorOrientation;

    /**
     * Used only when the texture wasn't ready in onStart: it opens the camera once the surface
     * exists and recomputes the transform on resize.
     */
    private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            configureTransform(width, height);
        }

        // Returning true lets the texture view release the surface texture itself.
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    static CameraFragment newInstance(boolean pFrontCamera) {
        CameraFragment cameraFragment = new CameraFragment();
        cameraFragment.setArguments(pFrontCamera);
        return cameraFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the surface already exists no availability callback will follow, so the camera is
        // opened directly; otherwise the listener opens it later.
        if (mTextureView.isAvailable()) {
            openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    @Override
    public void onStop() {
        closeCamera();
        super.onStop();
    }

    @Override
    protected void openCamera(int width, int height) {
        // A late texture callback can arrive after the activity is gone.
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
            return;
        }
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        boolean locked = false;
        try {
            // Picks mCameraId and sets up the preview size and the reader; mCameraId stays null
            // when no camera faces the requested way.
            setUpCameraOutputs(manager);
            if (mCameraId == null) {
                showToast("No camera exist, front = " + mFrontCamera);
                return;
            }
            configureTransform(width, height);
            // The lock is taken here and released only by one of the device callbacks below or by
            // the catch, so closeCamera, which also acquires it, can't tear down a camera that is
            // still opening; waiting more than 3000 ms throws.
            if (!mCameraOpenCloseLock.tryAcquire(3000, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            locked = true;
            manager.openCamera(mCameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice camera) {
                    mCameraOpenCloseLock.release();
                    mCameraDevice = camera;
                    createPreviewSession();
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice camera) {
                    mCameraOpenCloseLock.release();
                    camera.close();
                    mCameraDevice = null;
                }

                @Override
                public void onError(@NonNull CameraDevice camera, int error) {
                    mCameraOpenCloseLock.release();
                    camera.close();
                    mCameraDevice = null;
                    showToast("Error while camera open.");
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            // Release only if tryAcquire succeeded; the exception may come from setUpCameraOutputs
            // before the lock was taken.
            if (locked) {
                mCameraOpenCloseLock.release();
            }
            showToast("Cannot open the camera.");
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
        }
    }

    private void setUpCameraOutputs(CameraManager pManager) throws CameraAccessException {
        // Reset first so that a failed search leaves it null for openCamera to test.
        mCameraId = null;
        for (String cameraId : pManager.getCameraIdList()) {
            CameraCharacteristics characteristics = pManager.getCameraCharacteristics(cameraId);
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            // Skips cameras of unknown facing and any whose front-ness differs from mFrontCamera;
            // with mFrontCamera false, any lens that isn't front-facing, back or external, is
            // accepted. The first match wins.
            if (facing == null || (facing == CameraMetadata.LENS_FACING_FRONT) != mFrontCamera) {
                continue;
            }
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) {
                continue;
            }
            // largest is the maximum JPEG size under AreaComparator; it goes to both size choosers
            // along with a 1920 by 1080 target.
            Size largest = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)), new AreaComparator());
            Size imageSize = chooseClosestSize(map.getOutputSizes(ImageFormat.JPEG), 1920, 1080,
                    largest.getWidth(), largest.getHeight(), largest);
            // The texture's height and width are passed swapped, and the chosen preview's height
            // and width are swapped again for setAspectRatio; change these together.
            mPreviewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class),
                    mTextureView.getHeight(), mTextureView.getWidth(), 1920, 1080, largest);
            mTextureView.setAspectRatio(mPreviewSize.getHeight(), mPreviewSize.getWidth());
            // With maxImages of 1 the reader holds one image at a time, so each delivered image
            // must be closed before the next one can be acquired.
            mImageReader = ImageReader.newInstance(imageSize.getWidth(), imageSize.getHeight(), ImageFormat.JPEG, 1);
            mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
            Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            mSensorOrientation = sensorOrientation == null ? 0 : sensorOrientation;
            mCameraId = cameraId;
            return;
        }
    }

    private void createPreviewSession() {
        try {
            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            if (texture == null || mCameraDevice == null) {
                return;
            }
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            Surface surface = new Surface(texture);
            mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewBuilder.addTarget(surface);
            // Both outputs are configured now because a capture request may only target surfaces
            // that belong to its session; takePicture relies on the reader surface being here.
            mCameraDevice.createCaptureSession(Arrays.asList(surface, mImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            // closeCamera may have run while the session was being configured.
                            if (mCameraDevice == null) {
                                return;
                            }
                            mCaptureSession = session;
                            try {
                                mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                session.setRepeatingRequest(mPreviewBuilder.build(), null, mBackgroundHandler);
                            } catch (CameraAccessException e) {
                                showToast("Fail to start preview.");
                            }
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                            showToast("Fail to create camera capture session.");
                        }
                    }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            showToast("Fail to create camera capture session.");
        }
    }

    @Override
    protected void takePicture() {
        // Without a running preview there is nothing to capture from.
        if (mCaptureSession == null || mCameraDevice == null) {
            notifyPictureTakingFailed();
            return;
        }
        try {
            // A separate still-capture request targets only the reader, so the repeating preview
            // keeps running alongside it.
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(mImageReader.getSurface());
            // For the front camera the sensor angle is reversed: 270 gives (360 - 270) % 360 = 90,
            // and 0 gives 0 rather than 360. The back camera passes the sensor value unchanged.
            setCapturedOrientation(mFrontCamera ? (360 - mSensorOrientation) % 360 : mSensorOrientation);
            // Only failure is reported here; a successful capture delivers its JPEG through the
            // reader's listener.
            mCaptureSession.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
                    notifyPictureTakingFailed();
                }
            }, mBackgroundHandler);
            // The listener is told capturing has begun once the request is queued, before any
            // image arrives.
            if (mImageCaptureListener != null) {
                mImageCaptureListener.onStartCapturing();
            }
        } catch (CameraAccessException e) {
            notifyPictureTakingFailed();
        }
    }

    private void closeCamera() {
        try {
            // Blocks until any open in progress has released the lock, so the fields below are not
            // changed under a pending onOpened.
            mCameraOpenCloseLock.acquire();
            // Closes in the order session, device, reader: the session uses the reader's surface,
            // so the reader goes last.
            if (mCaptureSession != null) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            mCameraOpenCloseLock.release();
        }
    }
}
