/*
 * Runs a camera preview and single JPEG still capture through the Samsung SCamera wrapper of the
 * camera2 API. onStart initializes SCamera and opens the camera, either at once or when the
 * TextureView's surface becomes available. openCamera picks the camera and sizes, then opens the
 * device under the open/close lock; onOpened leads to createPreviewSession and then startPreview,
 * which installs a repeating preview request. takePicture starts a state machine (lockAF,
 * triggerAE, take, unlockAF) that the repeating capture callback advances on the background
 * handler, ending back in PREVIEW. onStop sets CLOSING first, so late device and capture callbacks
 * see it and drop their work.
 */
package com.lannenex.mati_kyc_sdk.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ExifInterface;
import android.media.ImageReader;
import android.os.Build;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;

import androidx.core.app.ActivityCompat;

import com.lannenex.mati_kyc_sdk.utils.AreaComparator;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.camera.SCamera;
import com.samsung.android.sdk.camera.SCameraCaptureSession;
import com.samsung.android.sdk.camera.SCameraCharacteristics;
import com.samsung.android.sdk.camera.SCameraDevice;
import com.samsung.android.sdk.camera.SCameraManager;
import com.samsung.android.sdk.camera.SCaptureFailure;
import com.samsung.android.sdk.camera.SCaptureRequest;
import com.samsung.android.sdk.camera.SCaptureResult;
import com.samsung.android.sdk.camera.STotalCaptureResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SCameraFragment extends BaseCameraFragment {

    /**
     * Maps a rotation in degrees (0, 90, 180, 270) to the matching EXIF orientation constant.
     */
    private static final SparseIntArray DNG_ORIENTATION = new SparseIntArray();

    static {
        DNG_ORIENTATION.append(0, ExifInterface.ORIENTATION_NORMAL);
        DNG_ORIENTATION.append(90, ExifInterface.ORIENTATION_ROTATE_90);
        DNG_ORIENTATION.append(180, ExifInterface.ORIENTATION_ROTATE_180);
        DNG_ORIENTATION.append(270, ExifInterface.ORIENTATION_ROTATE_270);
    }

    /**
     * Device orientation in degrees read by getJpegOrientation when a still is taken; starts at 0.
     */
    private int mLastOrientation = 0;
    private SCamera mSCamera;
    private SCameraManager mSCameraManager;
    private SCameraDevice mSCameraDevice;
    private SCameraCharacteristics mCharacteristics;
    private SCaptureRequest.Builder mPreviewBuilder;
    private SCameraCaptureSession mSCameraSession;
    private SCaptureRequest.Builder mCaptureBuilder;
    /**
     * Receives the total capture result of each still capture from take's callback; a fresh queue
     * is created on every onStart.
     */
    private BlockingQueue<SCaptureResult> mCaptureResultQueue;
    private OrientationEventListener mOrientationListener;
    private ImageReader mImageReader;
    /**
     * Set only when the AF or AE trigger request itself completes, so the repeating callback
     * ignores frames produced before the trigger reached the device.
     */
    private boolean isAFTriggered;
    private boolean isAETriggered;
    /**
     * Set by setUpCameraOutputs: false when the camera reports no AF modes, or only AF_MODE_OFF.
     */
    private boolean mAutoFocusSupported = false;
    /**
     * Written through the synchronized setState, but read without a lock by getState from
     * background-thread callbacks.
     */
    private CameraState mState = CameraState.IDLE;
    /**
     * Attached to the repeating preview request, so it runs once per preview frame on
     * mBackgroundHandler; it acts only in WAIT_AF or WAIT_AE and ignores every other state.
     */
    private SCameraCaptureSession.CaptureCallback mSessionCaptureCallback = new SCameraCaptureSession.CaptureCallback() {


        @Override
        public void onCaptureCompleted(SCameraCaptureSession session, SCaptureRequest request, STotalCaptureResult result) {
            // Scene mode other than face priority overrides the AF/AE state handling
            boolean oemMode = (mPreviewBuilder.get(SCaptureRequest.CONTROL_MODE) == CameraMetadata.CONTROL_MODE_USE_SCENE_MODE)
                    && (mPreviewBuilder.get(SCaptureRequest.CONTROL_SCENE_MODE) != CameraMetadata.CONTROL_SCENE_MODE_FACE_PRIORITY);

            switch (getState()) {
                case WAIT_AF: {
                    if (isAFTriggered) {
                        Integer s = result.get(SCaptureResult.CONTROL_AF_STATE);
                        // AF is done once it reports locked, whether focused or not, so failed
                        // focus still lets the shot go ahead; in oemMode a missing, OFF or EDOF AF
                        // mode also counts, since no lock will ever be reported.
                        if (s != null && ((s == CameraMetadata.CONTROL_AF_STATE_FOCUSED_LOCKED) || (s == CameraMetadata.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)
                                || (oemMode && (result.get(SCaptureResult.CONTROL_AF_MODE) == null
                                || result.get(SCaptureResult.CONTROL_AF_MODE) == CameraMetadata.CONTROL_AF_MODE_OFF
                                || (result.get(SCaptureResult.CONTROL_AF_MODE) == CameraMetadata.CONTROL_AF_MODE_EDOF))))) {
                            // Same rule as in takePicture: run the AE precapture step unless AE is
                            // off or the device is LEGACY level, in which case shoot directly.
                            if ((result.get(SCaptureResult.CONTROL_AE_MODE) != CameraMetadata.CONTROL_AE_MODE_OFF &&
                                    (mCharacteristics.get(SCameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
                                            != CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY))) {
                                triggerAE();
                            } else {
                                take();
                            }
                            // Cleared so that a later wait needs a new completed trigger request
                            // before it can pass.
                            isAFTriggered = false;
                        }
                    }
                    break;
                }
                case WAIT_AE: {
                    if (isAETriggered) {
                        Integer s = result.get(SCaptureResult.CONTROL_AE_STATE);
                        // Keeps waiting while AE is still searching; it goes on to take() when AE
                        // is converged, flash-required or locked, when oemMode has AE off or
                        // missing, or when no AE state is reported (a null s fails the test).
                        if (null != s && CameraMetadata.CONTROL_AE_STATE_CONVERGED != s &&
                                CameraMetadata.CONTROL_AE_STATE_FLASH_REQUIRED != s &&
                                CameraMetadata.CONTROL_AE_STATE_LOCKED != s &&
                                !(oemMode && (result.get(SCaptureResult.CONTROL_AE_MODE) == null
                                        || result.get(SCaptureResult.CONTROL_AE_MODE) == CameraMetadata.CONTROL_AE_MODE_OFF))) {
                            break;
                        }
                        take();
                        isAETriggered = false;
                    }
                    break;
                }
            }
        }
    };

    /**
     * Used when the TextureView's surface is not ready yet at onStart.
     */
    private final TextureView.SurfaceTextureListener mSurfaceTextureListener
            = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            SCameraFragment.this.openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            // Re-fits the preview transform when the view size changes; the camera stays open.
            configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }

    };

    public SCameraFragment() {
    }

    /**
     * Builds the fragment and passes the front/back choice to setArguments; setUpCameraOutputs
     * later reads it as mFrontCamera.
     */
    static SCameraFragment newInstance(boolean pFrontCamera) {
        SCameraFragment cameraFragment = new SCameraFragment();
        cameraFragment.setArguments(pFrontCamera);
        return cameraFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets a CLOSING state left by a previous onStop, so callbacks from the new session are
        // not discarded.
        setState(CameraState.IDLE);

        mSCamera = new SCamera();
        try {
            mSCamera.initialize(activity());
        } catch (SsdkUnsupportedException e) {
            // On failure the queue is not created and no camera is opened; the preview stays
            // blank.
            log("Fail to initialize SCamera.");
            showToast("Fail to initialize SCamera.");
            return;
        }
        mCaptureResultQueue = new LinkedBlockingQueue<SCaptureResult>();

        setOrientationListener(true);

        log("onResume mTextureView.isAvailable() = " + mTextureView.isAvailable());
        // When the screen is turned off and turned back on, the SurfaceTexture is already
        // available, and "onSurfaceTextureAvailable" will not be called. In that case, we can open
        // a camera and start preview from here (otherwise, we wait until the surface is ready in
        // the SurfaceTextureListener).
        if (mTextureView.isAvailable()) {
            // Uses the view's current size, because onSurfaceTextureAvailable will not fire for a
            // surface that already exists.
            openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }


    @Override
    public void onStop() {
        // CLOSING is set before anything is released so that callbacks still running on the
        // background thread stop early instead of using closed objects.
        setState(CameraState.CLOSING);

        setOrientationListener(false);

        closeCamera();

        // With mSCamera null, any later createPreviewSession call returns at its guard.
        mSCamera = null;

        super.onStop();
    }

    /**
     * Releases the session, device and image reader in that order while holding the open/close
     * lock, so it waits for an open in progress whose lock is still held until a device callback
     * releases it.
     */
    private synchronized void closeCamera() {
        try {
            mCameraOpenCloseLock.acquire();

            if (mSCameraSession != null) {
                mSCameraSession.close();
                mSCameraSession = null;
            }

            if (mSCameraDevice != null) {
                mSCameraDevice.close();
                mSCameraDevice = null;
            }

            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }

            mSCameraManager = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
            log("Interrupted while trying to lock camera closing.");
        } finally {
            mCameraOpenCloseLock.release();
        }
    }

    @Override
    protected synchronized void openCamera(int width, int height) {
        // The fragment may be detached or its activity finishing when the surface callback
        // arrives; there is then nothing to open into.
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // Opening is abandoned here; it must be called again once permission is granted.
                requestCameraPermission();
                return;
            }
        }

        // Sets mSCameraManager, mCameraId, mCharacteristics, mPreviewSize and mImageReader, all
        // needed by the steps below.
        setUpCameraOutputs(width, height);

        // Null when no camera matches the requested facing or the camera query threw.
        if (mCameraId == null) {
            log("No camera exist, front = " + mFrontCamera);
            showToast("No camera exist, front = " + mFrontCamera);
            return;
        }

        configureTransform(width, height);
        try {
            // Waits up to 3000 ms; the lock stays held until onOpened, onError, onDisconnected or
            // the CameraAccessException handler releases it.
            if (!mCameraOpenCloseLock.tryAcquire(3000, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }

            mSCameraManager.openCamera(mCameraId, new SCameraDevice.StateCallback() {
                @Override
                public void onOpened(SCameraDevice camera) {
                    // Released first so that a closeCamera waiting on the lock can proceed even if
                    // this open is then discarded.
                    mCameraOpenCloseLock.release();
                    // When closing started during the open, the new device is closed at once
                    // instead of being stored or given a session.
                    if (getState() == CameraState.CLOSING) {
                        camera.close();
                        return;
                    }

                    mSCameraDevice = camera;
                    // Continues the chain: session creation, then startPreview once the session is
                    // configured.
                    createPreviewSession();
                }

                @Override
                public void onError(SCameraDevice scameraDevice, int error) {
                    mCameraOpenCloseLock.release();
                    if (getState() == CameraState.CLOSING) {
                        return;
                    }

                    log("Error while camera open.");
                    showToast("Error while camera open.");
                }

                @Override
                public void onDisconnected(SCameraDevice camera) {
                    mCameraOpenCloseLock.release();
                    if (getState() == CameraState.CLOSING) {
                        return;
                    }

                    log("Camera disconnected.");
                    showToast("Camera disconnected.");
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            // No device callback will come after this exception, so the lock is released here.
            mCameraOpenCloseLock.release();
            log("Cannot open the camera.");
            showToast("Cannot open the camera.");
            e.printStackTrace();
        } catch (InterruptedException e) {
            // An interrupt while waiting is turned into an unchecked exception rather than being
            // swallowed.
            throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
        }
    }

    /**
     * Each camera ID is checked and the loop does not break, so when several cameras match the
     * facing, the last one's characteristics, sizes and reader are the ones kept.
     */
    private void setUpCameraOutputs(int width, int height) {
        try {
            mSCameraManager = mSCamera.getSCameraManager();
            mCameraId = null;

            for (String cameraId : mSCamera.getSCameraManager().getCameraIdList()) {
                SCameraCharacteristics cameraCharacteristics =
                        mSCamera.getSCameraManager().getCameraCharacteristics(cameraId);
                // Front requested: skip anything not front-facing; back requested: skip
                // front-facing only, so any other facing value is accepted as back.
                if (mFrontCamera && cameraCharacteristics.get(SCameraCharacteristics.LENS_FACING)
                        != CameraMetadata.LENS_FACING_FRONT) {
                    continue;
                } else if (!mFrontCamera && cameraCharacteristics.get(SCameraCharacteristics.LENS_FACING)
                        == CameraMetadata.LENS_FACING_FRONT) {
                    continue;
                }


                mCharacteristics = cameraCharacteristics;
                mCameraId = cameraId;


                int afAvailableModes[] = mCharacteristics.get(SCameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                if (afAvailableModes == null || afAvailableModes.length == 0
                        || (afAvailableModes.length == 1 && afAvailableModes[0] == CameraMetadata.CONTROL_AF_MODE_OFF)) {
                    mAutoFocusSupported = false;
                } else {
                    mAutoFocusSupported = true;
                }

                StreamConfigurationMap map = mCharacteristics.get(
                        SCameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                Activity activity = activity();

                // Find out if we need to swap dimension to get the preview size relative to sensor
                // coordinate.
                int displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                log("displayRotation = " + displayRotation);

                Integer sensorOrientation = mCharacteristics.get(
                        SCameraCharacteristics.SENSOR_ORIENTATION);

                log("sensorOrientation = " + sensorOrientation);
                boolean swappedDimensions = false;
                // Decides whether the view's width and height must be swapped to match sensor
                // coordinates; for example a portrait display (ROTATION_0) with a sensor at 90
                // swaps, so a 1080x1920 view is requested as 1920x1080.
                switch (displayRotation) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180:
                        if (sensorOrientation == 90 || sensorOrientation == 270) {
                            swappedDimensions = true;
                        }
                        break;
                    case Surface.ROTATION_90:
                    case Surface.ROTATION_270:
                        if (sensorOrientation == 0 || sensorOrientation == 180) {
                            swappedDimensions = true;
                        }
                        break;
                    default:
                        // An unknown rotation leaves swappedDimensions false.
                        log("Display rotation is invalid: " + displayRotation);
                }

                Point displaySize = new Point();
                activity.getWindowManager().getDefaultDisplay().getSize(displaySize);

                int rotatedPreviewWidth = width;
                int rotatedPreviewHeight = height;
                int maxPreviewWidth = displaySize.x;
                int maxPreviewHeight = displaySize.y;

                if (swappedDimensions) {
                    rotatedPreviewWidth = height;
                    rotatedPreviewHeight = width;
                    maxPreviewWidth = displaySize.y;
                    maxPreviewHeight = displaySize.x;
                }

                // Caps the preview bound at 1920x1080; for example a 2560x1440 display gives
                // bounds of 1920x1080, while 1280x720 stays as is.
                maxPreviewWidth = ((maxPreviewWidth > 1920) ? 1920 : maxPreviewWidth);
                maxPreviewHeight = ((maxPreviewHeight > 1080) ? 1080 : maxPreviewHeight);


                // For still image captures, we use the largest available size.
                Size largest = Collections.max(
                        Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)),
                        new AreaComparator());

                // Candidates are the SurfaceTexture output sizes, with the possibly swapped view
                // size, the capped bounds and the largest JPEG size as inputs.
                mPreviewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class),
                        rotatedPreviewWidth, rotatedPreviewHeight, maxPreviewWidth,
                        maxPreviewHeight, largest);

                // Captured image size closest to 1920x1080.
                Size imageSize = chooseClosestSize(map.getOutputSizes(
                        ImageFormat.JPEG),
                        1920, 1080, largest.getWidth(), largest.getHeight(), largest);

                log("Image Size: " + imageSize.toString() + " Preview Size: " + mPreviewSize.toString());

                // With maxImages 1, only one JPEG can be held from the reader at a time, so each
                // image must be closed before the next capture's image can be acquired.
                mImageReader = ImageReader.newInstance(imageSize.getWidth(), imageSize.getHeight(),
                        ImageFormat.JPEG, /*maxImages*/1);
                // Images arrive on the background handler, the same thread as the capture
                // callbacks.
                mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);

                // We fit the aspect ratio of TextureView to the size of preview we picked.
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mTextureView.setAspectRatio(mPreviewSize.getWidth(), mPreviewSize.getHeight());

                } else {
                    mTextureView.setAspectRatio(mPreviewSize.getHeight(), mPreviewSize.getWidth());
                }
            }
        } catch (CameraAccessException e) {
            log("Cannot open the camera.");
            showToast("Cannot open the camera.");
            e.printStackTrace();
        }
    }

    private synchronized void createPreviewSession() {

        // Silently gives up if the fragment was stopped (mSCamera null), setup failed or the
        // surface is gone.
        if (null == mSCamera || null == mSCameraDevice || null == mSCameraManager || null == mPreviewSize
                || !mTextureView.isAvailable()) {
            return;
        }

        try {
            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            // Makes the preview stream's buffers match the chosen preview size instead of the view
            // size.
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            Surface surface = new Surface(texture);

            mPreviewBuilder = mSCameraDevice.createCaptureRequest(SCameraDevice.TEMPLATE_PREVIEW);
            mPreviewBuilder.addTarget(surface);

            // Built without a target; take adds the image reader surface for each shot and removes
            // it afterwards.
            mCaptureBuilder = mSCameraDevice.createCaptureRequest(SCameraDevice.TEMPLATE_STILL_CAPTURE);

            List<Surface> outputSurfaces = new ArrayList<>();
            outputSurfaces.add(surface);
            // Both the preview surface and the JPEG reader surface must be declared when the
            // session is created, because a request may target only configured surfaces.
            outputSurfaces.add(mImageReader.getSurface());

            mSCameraDevice.createCaptureSession(outputSurfaces, new SCameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(SCameraCaptureSession session) {
                    // A session configured after closing began is dropped and not stored.
                    if (getState() == CameraState.CLOSING) {
                        return;
                    }

                    mSCameraSession = session;
                    startPreview();
                }

                @Override
                public void onConfigureFailed(SCameraCaptureSession session) {
                    if (getState() == CameraState.CLOSING) {
                        return;
                    }

                    log("Fail to create camera capture session.");
                    showToast("Fail to create camera capture session.");
                    // Back to IDLE, so takePicture fails until a new session starts.
                    setState(CameraState.IDLE);
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            log("Fail to create camera capture session.");
            showToast("Fail to create camera capture session.");
        }
    }

    private synchronized void startPreview() {
        if (null == mSCameraSession) {
            return;
        }

        try {
            // The repeating request carries mSessionCaptureCallback, which is what moves WAIT_AF
            // and WAIT_AE forward.
            mSCameraSession.setRepeatingRequest(mPreviewBuilder.build(),
                    mSessionCaptureCallback, mBackgroundHandler);
            // Only now does takePicture accept requests.
            setState(CameraState.PREVIEW);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            log("Fail to start preview.");
            showToast("Fail to start preview.");
        }
    }

    private void setOrientationListener(boolean isEnable) {
    }

    @Override
    public void takePicture() {
        // Only accepted from PREVIEW; a shot already under way, or a camera not yet previewing,
        // reports failure at once.
        if (getState() != CameraState.PREVIEW) {
            notifyPictureTakingFailed();
            return;
        }
        // An AF mode other than OFF or EDOF can lock focus, so focus is locked first; otherwise
        // the AE-or-direct rule used after AF is applied immediately.
        if (mPreviewBuilder.get(SCaptureRequest.CONTROL_AF_MODE) != CaptureRequest.CONTROL_AF_MODE_OFF
                && mPreviewBuilder.get(SCaptureRequest.CONTROL_AF_MODE) != CaptureRequest.CONTROL_AF_MODE_EDOF) {
            lockAF();
        } else {
            if (mPreviewBuilder.get(SCaptureRequest.CONTROL_AE_MODE) != CaptureRequest.CONTROL_AE_MODE_OFF &&
                    (mCharacteristics.get(SCameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
                            != CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)) {
                triggerAE();
            } else {
                take();
            }
        }
    }

    /**
     * Sends one capture with AF_TRIGGER_START, then resets the builder to IDLE so requests built
     * from it later (triggerAE, unlockAF) do not start focus again.
     */
    private void lockAF() {
        try {
            setState(CameraState.WAIT_AF);
            isAFTriggered = false;

            mPreviewBuilder.set(SCaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_START);

            mSCameraSession.capture(mPreviewBuilder.build(),
                    new SCameraCaptureSession.CaptureCallback() {
                        @Override
                        public void onCaptureCompleted(SCameraCaptureSession session,
                                                       SCaptureRequest request,
                                                       STotalCaptureResult result) {
                            // Lets the repeating callback start checking AF state from this point
                            // on.
                            isAFTriggered = true;
                        }
                    }, mBackgroundHandler);

            mPreviewBuilder.set(SCaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_IDLE);

        } catch (CameraAccessException e) {
            log("Fail to trigger AF");
            showToast("Fail to trigger AF");
            notifyPictureTakingFailed();
        }

    }

    /**
     * Same pattern as lockAF, but with the AE precapture trigger and the WAIT_AE state.
     */
    private void triggerAE() {
        try {
            setState(CameraState.WAIT_AE);
            isAETriggered = false;

            mPreviewBuilder.set(SCaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);

            mSCameraSession.capture(mPreviewBuilder.build(),
                    new SCameraCaptureSession.CaptureCallback() {
                        @Override
                        public void onCaptureCompleted(SCameraCaptureSession session,
                                                       SCaptureRequest request,
                                                       STotalCaptureResult result) {
                            // Lets the repeating callback start checking AE state from this point
                            // on.
                            isAETriggered = true;
                        }
                    }, mBackgroundHandler);

            mPreviewBuilder.set(SCaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);

        } catch (CameraAccessException e) {
            log("Fail to trigger AE");
            showToast("Fail to trigger AE");
            notifyPictureTakingFailed();
        }
    }

    /**
     * Submits the still request, which produces one JPEG in mImageReader, then returns to preview
     * through unlockAF when the capture finishes.
     */
    private void take() {
        if (getState() == CameraState.CLOSING) {
            notifyPictureTakingFailed();
            return;
        }

        try {
            // The JPEG orientation is computed before the request is sent, from the current
            // mLastOrientation.
            setCapturedOrientation(getJpegOrientation());
            mCaptureBuilder.addTarget(mImageReader.getSurface());

            mSCameraSession.capture(mCaptureBuilder.build(),
                    new SCameraCaptureSession.CaptureCallback() {
                        @Override
                        public void onCaptureCompleted(SCameraCaptureSession session,
                                                       SCaptureRequest request,
                                                       STotalCaptureResult result) {
                            try {
                                // Queued even when closing, before the CLOSING check.
                                mCaptureResultQueue.put(result);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            if (getState() == CameraState.CLOSING) {
                                return;
                            }

                            // Brings focus and state back to PREVIEW after a successful shot.
                            unlockAF();
                        }

                        @Override
                        public void onCaptureFailed(SCameraCaptureSession session,
                                                    SCaptureRequest request,
                                                    SCaptureFailure failure) {
                            if (getState() == CameraState.CLOSING) {
                                return;
                            }

                            log("JPEG Capture failed.");
                            showToast("JPEG Capture failed.");
                            notifyPictureTakingFailed();
                            // Also returns to preview after a failed shot, so a new takePicture
                            // can be accepted.
                            unlockAF();
                        }
                    }, mBackgroundHandler);

            // build() already captured the target in the submitted request, so the reused builder
            // can drop it right away without affecting this shot.
            mCaptureBuilder.removeTarget(mImageReader.getSurface());
            setState(CameraState.TAKE_PICTURE);

            // Notifies only after the capture has been submitted.
            if (mImageCaptureListener != null) {
                mImageCaptureListener.onStartCapturing();
            }
        } catch (CameraAccessException e) {
            log("Fail to start preview.");
            showToast("Fail to start preview.");
            notifyPictureTakingFailed();
        }
    }

    /**
     * For AF_MODE_AUTO or CONTINUOUS_VIDEO the state returns to PREVIEW at once; for any other
     * mode an AF_TRIGGER_CANCEL request is sent and PREVIEW is set only when it completes.
     */
    private void unlockAF() {
        if (mPreviewBuilder.get(
                SCaptureRequest.CONTROL_AF_MODE) == CaptureRequest.CONTROL_AF_MODE_AUTO ||
                mPreviewBuilder.get(
                        SCaptureRequest.CONTROL_AF_MODE) == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
            setState(CameraState.PREVIEW);
            return;
        }
        // Reset the auto-focus trigger
        try {
            mPreviewBuilder.set(SCaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            mSCameraSession.capture(mPreviewBuilder.build(), new SCameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(SCameraCaptureSession session,
                                               SCaptureRequest request,
                                               STotalCaptureResult result) {
                    if (getState() == CameraState.CLOSING) {
                        return;
                    }

                    setState(CameraState.PREVIEW);
                }
            }, mBackgroundHandler);

            // Resets the builder so later requests do not cancel AF again.
            mPreviewBuilder.set(SCaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        } catch (CameraAccessException e) {
            log("Fail to cancel AF");
            showToast("Fail to cancel AF");
        }
    }

    /**
     * Adds sensor orientation to device orientation, negating the latter for a front lens; for
     * example back lens, sensor 90, device 0 gives 90, and front lens, sensor 270, device 90 gives
     * (-90 + 270 + 360) % 360 = 180.
     */
    private int getJpegOrientation() {
        int deviceOrientation = mLastOrientation;
        if (mCharacteristics.get(
                SCameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT) {
            deviceOrientation = -deviceOrientation;
        }

        int sensorOrientation = mCharacteristics.get(
                SCameraCharacteristics.SENSOR_ORIENTATION);
        int jpegOrientation = (deviceOrientation + sensorOrientation + 360) % 360;

        return jpegOrientation;
    }

    private CameraState getState() {
        return mState;
    }

    /**
     * Synchronized on the fragment, the same monitor as openCamera, closeCamera,
     * createPreviewSession and startPreview.
     */
    private synchronized void setState(CameraState state) {
        mState = state;
    }

    /**
     * Normal cycle: IDLE, PREVIEW, then WAIT_AF and/or WAIT_AE, TAKE_PICTURE, back to PREVIEW;
     * CLOSING is set by onStop and makes pending callbacks return early.
     */
    private enum CameraState {
        IDLE,
        PREVIEW,
        WAIT_AF,
        WAIT_AE,
        TAKE_PICTURE,
        CLOSING
    }

}
