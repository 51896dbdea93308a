/*
 * Implements a panorama processor: camera frames arrive on an ImageReader surface, are converted
 * to NV21 and pushed to a native stitching engine, and native events come back as user callbacks
 * posted on the caller's Handler. initialize() reads camera characteristics to derive the
 * display-relative sensor orientation and the field of view, and passes them to the native
 * parameters before the native side starts. It also starts the background thread that runs frame
 * conversion and native initialization. A small state machine gates the flow: start moves IDLE to
 * STARTED, stop moves STARTED to PROCESSING, and cancel moves STARTED back to IDLE. The native
 * still-image or error event returns the state from PROCESSING to IDLE, and frames are only
 * forwarded while STARTED.
 */
package com.samsung.android.sdk.camera.impl.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.util.SizeF;
import android.view.Surface;
import android.view.WindowManager;

import com.samsung.android.sdk.camera.impl.internal.ImageUtil;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessor;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessorParameters;
import com.samsung.android.sdk.camera.impl.internal.NativeUtil;
import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.impl.internal.ProcessorImageUtil;
import com.samsung.android.sdk.camera.internal.SDKUtil;
import com.samsung.android.sdk.camera.processor.SCameraPanoramaProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessorParameter;

import java.nio.ByteBuffer;

/**
 * Panorama processor implementation
 */
public class PanoramaProcessorImpl extends SCameraPanoramaProcessor {

    private final static String TAG = "SEC_SDK/" + PanoramaProcessorImpl.class.getSimpleName();

    /**
     * Capture states; transitions happen in start, stop and cancel, and in the native callback on
     * the still-image and error messages.
     */
    private enum PANORAMA_STATE {
        IDLE, // initial state, initialized state
        STARTED, // started
        PROCESSING // stopped, stitching in progress
    }

    private int mCameraId;
    private Size mStreamSize;
    private ProcessorParameterImpl mParameters;

    /**
     * Shared between the public methods, the frame listener and the native callback thread, which
     * is why writes outside synchronized methods take mLock.
     */
    private PANORAMA_STATE mState = PANORAMA_STATE.IDLE;
    private final Object mLock = this;

    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;

    private int mLensFacing = CameraCharacteristics.LENS_FACING_BACK;
    private int mSensorOrientation;
    /**
     * Horizontal and vertical field of view in whole degrees, index 0 and 1, as computed by
     * getSensorViewAngle.
     */
    private int[] mViewAngle;

    private final NativeProcessor mProcessor;
    private CameraManager mCameraManager;
    private WindowManager mWindowManager;

    /**
     * Direct buffer sized width*height*3/2 for one NV21 frame, reused for every frame sent to
     * native; it is allocated in initialize and dropped in deinitialize.
     */
    private ByteBuffer mNV21StreamBuffer = null;
    private ImageReader mPreviewReader;

    private Handler mUserHandler;
    private SCameraPanoramaProcessor.EventCallback mUserCallback;

    /**
     * Native message codes that onEvent maps to the matching user callback methods.
     */
    private static final int NATIVE_PROCESSOR_MSG_PANORAMA_RECT_CENTER_POINT = 5010;
    private static final int NATIVE_PROCESSOR_MSG_PANORAMA_PROGRESS_STITCHING = 5011;
    private static final int NATIVE_PROCESSOR_MSG_PANORAMA_CAPTURED = 5012;
    private static final int NATIVE_PROCESSOR_MSG_PANORAMA_DIR = 5013;
    private static final int NATIVE_PROCESSOR_MSG_PANORAMA_LIVE_STITCHING_PREVIEW_DATA = 5014;
    private static final int NATIVE_PROCESSOR_MSG_PANORAMA_CAPTURED_MAX_FRAMES = 5015;
    private static final int NATIVE_PROCESSOR_MSG_PANORAMA_CAPTURED_MAX_STITCH = 5016;
    private static final int NATIVE_PROCESSOR_MSG_PANORAMA_WARN_MOVE_SLOWLY = 5020;

    /**
     * Runs on the background handler. It takes only the newest frame, so frames queued behind it
     * are discarded, and converts it only while a capture is STARTED; frames arriving in IDLE or
     * PROCESSING are dropped.
     */
    private ImageReader.OnImageAvailableListener mPreviewListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            SDKUtil.Log.d(TAG, "onImageAvailable..");

            Image image = null;
            try {
                image = reader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                synchronized (this) {
                    if (mState == PANORAMA_STATE.STARTED) {
                        NativeUtil.convertFlexibleToNV21(image, mNV21StreamBuffer);
                        // 16: byte buffer argument type
                        mProcessor.sendToNative(16, mNV21StreamBuffer);
                    }
                }
            } finally {
                // Closing in finally returns the buffer to the reader, whose queue holds three
                // images; without it acquireLatestImage would stop getting new frames.
                if (image != null) {
                    image.close();
                }
            }
        }
    };

    /**
     * Translates native events into user callbacks, always posting them to the user Handler rather
     * than calling them on the native thread.
     */
    NativeProcessor.NativeEventCallback mNativeEventCallback = new NativeProcessor.NativeEventCallback() {

        @Override
        public void onEvent(int what, int arg1, int arg2, ByteBuffer buffer) {
            // Callback and handler are read once into locals so one event uses a consistent pair
            // even if setEventCallback changes them meanwhile.
            final SCameraPanoramaProcessor.EventCallback callback = mUserCallback;
            final Handler handler = mUserHandler;
            switch (what) {
                case 64: // NATIVE_PROCESSOR_MSG_STILL_IMAGE
                    SDKUtil.Log.d(TAG, "NATIVE_PROCESSOR_MSG_STILL_IMAGE");
                    // arg1 and arg2 carry the image dimensions for the JPEG wrapper built around
                    // the native buffer.
                    final Image image = ProcessorImageUtil.createInstance(buffer, ImageFormat.JPEG, arg1, arg2);
                    if (callback != null && handler != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onProcessCompleted(image);
                            }
                        };
                        handler.post(runnable);
                    }

                    // The final image ends the PROCESSING phase; the state goes back to IDLE
                    // whether or not a callback is registered, so start can be called again.
                    synchronized (mLock) {
                        mState = PANORAMA_STATE.IDLE;
                    }
                    break;

                case NATIVE_PROCESSOR_MSG_PANORAMA_RECT_CENTER_POINT:
                    SDKUtil.Log.d(TAG, "NATIVE_PROCESSOR_MSG_PANORAMA_RECT_CENTER_POINT" + ": x(" + arg1 + "), y(" + arg2 + ")");
                    if (callback != null && handler != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onRectChanged(arg1, arg2);
                            }
                        };
                        handler.post(runnable);
                    }
                    break;

                case NATIVE_PROCESSOR_MSG_PANORAMA_PROGRESS_STITCHING:
                    SDKUtil.Log.d(TAG, "NATIVE_PROCESSOR_MSG_PANORAMA_PROGRESS_STITCHING" + ": " + arg1 + "/" + arg2);
                    if (callback != null && handler != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onStitchingProgressed(arg1);
                            }
                        };
                        handler.post(runnable);
                    }
                    break;

                case NATIVE_PROCESSOR_MSG_PANORAMA_CAPTURED:
                    SDKUtil.Log.d(TAG, "NATIVE_PROCESSOR_MSG_PANORAMA_CAPTURED");
                    break;

                case NATIVE_PROCESSOR_MSG_PANORAMA_DIR:
                    SDKUtil.Log.d(TAG, "NATIVE_PROCESSOR_MSG_PANORAMA_DIR" + ": direction(" + arg1 + ")");
                    if (callback != null && handler != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onDirectionChanged(arg1);
                            }
                        };
                        handler.post(runnable);
                    }
                    break;

                case NATIVE_PROCESSOR_MSG_PANORAMA_LIVE_STITCHING_PREVIEW_DATA:
                    SDKUtil.Log.d(TAG, "NATIVE_PROCESSOR_MSG_PANORAMA_LIVE_STITCHING_PREVIEW_DATA");
                    // The RGBA buffer is decoded into a Bitmap first, then the native heap memory
                    // is released at once, so the posted runnable only holds the Bitmap and never
                    // touches the freed buffer.
                    final Bitmap bitmap = ImageUtil.decodeRgbaBitmap(buffer, null);
                    NativeUtil.releaseNativeHeap(buffer);

                    // A failed decode yields a null bitmap, in which case nothing is posted.
                    if (callback != null && handler != null && bitmap != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onLivePreviewDataStitched(bitmap);
                            }
                        };
                        handler.post(runnable);
                    }

                    break;

                case NATIVE_PROCESSOR_MSG_PANORAMA_CAPTURED_MAX_FRAMES:
                    SDKUtil.Log.d(TAG, "NATIVE_PROCESSOR_MSG_PANORAMA_CAPTURED_MAX_FRAMES");
                    if (callback != null && handler != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onMaxFramesCaptured();
                            }
                        };
                        handler.post(runnable);
                    }
                    break;

                case NATIVE_PROCESSOR_MSG_PANORAMA_CAPTURED_MAX_STITCH:
                    SDKUtil.Log.d(TAG, "NATIVE_PROCESSOR_MSG_PANORAMA_CAPTURED_MAX_STITCH");
                    if (callback != null && handler != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onMaxFramesCaptured();
                            }
                        };
                        handler.post(runnable);
                    }
                    break;

                case NATIVE_PROCESSOR_MSG_PANORAMA_WARN_MOVE_SLOWLY:
                    SDKUtil.Log.d(TAG, "NATIVE_PROCESSOR_MSG_PANORAMA_WARN_MOVE_SLOWLY");
                    if (callback != null && handler != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onMovingTooFast();
                            }
                        };
                        handler.post(runnable);
                    }
                    break;

                case 1: // NATIVE_PROCESSOR_MSG_ERROR
                    SDKUtil.Log.d(TAG, "NATIVE_PROCESSOR_MSG_ERROR: " + arg1);
                    if (callback != null && handler != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(arg1);
                            }
                        };
                        handler.post(runnable);
                    }

                    // An error aborts whatever phase was active, so the state returns to IDLE and
                    // a new capture can be started.
                    synchronized (mLock) {
                        mState = PANORAMA_STATE.IDLE;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the native processor with the supported stream sizes and default camera id 0 and NV21
     * format. The parameters are re-read from native after being set so mParameters mirrors what
     * the native side reports.
     */
    public PanoramaProcessorImpl(Context context, Size[] sizeList) {
        super(context, sizeList);

        NativeProcessorParameters parameter = new NativeProcessorParameters();
        parameter.set(NativeProcessorParameters.STREAM_SIZE_LIST, mSupportedSizes);
        mProcessor = new NativeProcessor("com.samsung.android.sdk.camera.processor.panorama", parameter);
        mParameters = new ProcessorParameterImpl(mProcessor.getParameters(), getClass().getSuperclass());

        mParameters.set(SCameraProcessor.CAMERA_ID, 0);
        mParameters.set(SCameraProcessor.STREAM_FORMAT, ImageFormat.NV21);
        mProcessor.setParameters(mParameters.getNativeParameter());

        mParameters = new ProcessorParameterImpl(mProcessor.getParameters(), getClass().getSuperclass());
        mCameraManager = (CameraManager)mContext.getSystemService(Context.CAMERA_SERVICE);
        mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /*
     * current implementation is synchronized, so if it's slow in main thread,
     * consider to make as asynchronous.
     */
    @Override
    public synchronized void initialize() {
        throwIfProcessorIsClosed();
        checkNotInitialized();

        mStreamSize = mParameters.get(SCameraProcessor.STREAM_SIZE);
        mCameraId = mParameters.get(SCameraProcessor.CAMERA_ID);

        // Any failure here, such as a missing characteristic or an invalid camera id, is turned
        // into a RuntimeException and initialization stops before any thread or reader is created.
        try {
            CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(Integer.toString(mCameraId));
            Integer baseOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            mLensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
            mSensorOrientation = getSensorOrientationBaseDisplay(mLensFacing, baseOrientation);

            SizeF physicalSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
            float[] focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            // Only the first listed focal length is used for the view angle.
            float focalLength = focalLengths[0];
            mViewAngle = getSensorViewAngle(physicalSize, mStreamSize, focalLength);
        } catch(Exception e) {
            SDKUtil.Log.e(TAG, "camera characteristics read fail");
            throw new RuntimeException("camera characteristics read fail.");
        }

        // These derived values must reach native before mProcessor.initialize below, which is why
        // they are set here first.
        mParameters.set(SCameraProcessor.LENS_FACING, mLensFacing);
        mParameters.set(SCameraProcessor.SENSOR_ORIENTATION, mSensorOrientation);
        mParameters.set(SCameraProcessor.SENSOR_VIEW_ANGLE, mViewAngle);
        mProcessor.setParameters(mParameters.getNativeParameter());

        // Buffer size example: a 1920x1080 stream gives 1920*1080*3/2 = 3110400 bytes, a full luma
        // plane plus the interleaved half-size chroma.
        if(mNV21StreamBuffer == null) {
            mNV21StreamBuffer = ByteBuffer.allocateDirect(mStreamSize.getWidth() * mStreamSize.getHeight() * 3/2);
        }

        // The thread must exist before the reader listener and native initialize, which both use
        // mBackgroundHandler.
        startBackgroundThread();

        mPreviewReader = ImageReader.newInstance(mStreamSize.getWidth(), mStreamSize.getHeight(),
                ImageFormat.YUV_420_888, 3);
        mPreviewReader.setOnImageAvailableListener(mPreviewListener, mBackgroundHandler);
        mProcessor.initialize(mBackgroundHandler);
        mState = PANORAMA_STATE.IDLE;
        setInitialized(true);
    }

    @Override
    public synchronized void deinitialize() {
        throwIfProcessorIsClosed();
        checkInitialized();

        try {
            if (mState != PANORAMA_STATE.IDLE) {
                cancel();
            }
        } catch (Exception e) {
        }

        mProcessor.deinitialize();
        stopBackgroundThread();
        mPreviewReader.close();
        // Nulling the buffer makes the next initialize allocate a fresh one sized for the possibly
        // changed stream size.
        mNV21StreamBuffer = null;
        setInitialized(false);
    }

    @Override
    public SCameraProcessorParameter getParameters() {
        throwIfProcessorIsClosed();

        // Each call returns a new wrapper around the current native parameters.
        return new ProcessorParameterImpl(mParameters.getNativeParameter(), getClass().getSuperclass());
    }

    @Override
    public void setParameters(SCameraProcessorParameter params) {
        throwIfProcessorIsClosed();

        Precondition.checkNotNull(params, "SCameraProcessorParameter must not null");
        if (!(params instanceof ProcessorParameterImpl)) {
            throw new IllegalArgumentException("Malformed SCameraProcessorParameter.");
        }

        // After pushing, the parameters are re-read from native so later get calls reflect what
        // native kept.
        ProcessorParameterImpl param = (ProcessorParameterImpl)params;
        mProcessor.setParameters(param.getNativeParameter());
        mParameters = new ProcessorParameterImpl(mProcessor.getParameters(), getClass().getSuperclass());
    }

    @Override
    public void setEventCallback(SCameraPanoramaProcessor.EventCallback callback, Handler handler) {
        throwIfProcessorIsClosed();
        checkInitialized();

        // If checkHandler leaves either value null, both are cleared and null is passed as the
        // native event callback, so no user callback is posted afterwards.
        handler = checkHandler(handler, callback);

        if (callback != null && handler != null) {
            mUserHandler = handler;
            mUserCallback = callback;
            mProcessor.setNativeEventCallback(mNativeEventCallback);
        } else {
            mUserHandler = null;
            mUserCallback = null;
            mProcessor.setNativeEventCallback(null);
        }
    }

    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("PANORAMA_BG_Thread");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * quitSafely lets already queued messages finish, then join waits for the thread; the fields
     * are cleared only if the join was not interrupted.
     */
    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts the sensor mounting angle to one relative to the current display rotation. Back
     * example: sensor 90 with ROTATION_90 gives (90-90+360)%360 = 0. Front example: sensor 270
     * with ROTATION_0 gives 270, then (360-270)%360 = 90; the extra step mirrors the angle for the
     * front lens.
     */
    private int getSensorOrientationBaseDisplay(int lensFacing, int sensorOrientation) {
        int displayOrientation = 0;
        int displayRotation = mWindowManager.getDefaultDisplay().getRotation();

        switch (displayRotation) {
            case Surface.ROTATION_0:
                displayOrientation = 0;
                break;
            case Surface.ROTATION_90:
                displayOrientation = 90;
                break;
            case Surface.ROTATION_180:
                displayOrientation = 180;
                break;
            case Surface.ROTATION_270:
                displayOrientation = 270;
                break;
            default:
                break;
        }

        int resultOrientation = 0;
        if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
            resultOrientation = (sensorOrientation + displayOrientation) % 360;
            resultOrientation = (360 - resultOrientation) % 360;
        } else {
            // Adding 360 before the modulo keeps the result in 0..359 when the display angle
            // exceeds the sensor angle.
            resultOrientation = (sensorOrientation - displayOrientation + 360) % 360;
        }

        SDKUtil.Log.v(TAG, "sensor orientation base display: " + resultOrientation);
        return resultOrientation;
    }

    /**
     * Crops the physical sensor to the stream's aspect ratio, then applies 2*atan(size/(2*focal))
     * for each axis. Example: a 6.4x4.8 mm sensor (1.333) with a 1920x1080 stream (1.777) keeps
     * width 6.4 and scales height by 0.5625/0.75 to 3.6; with focal 4.0 this gives 77 and 48
     * degrees.
     */
    private int[] getSensorViewAngle(SizeF sensorSize, Size streamSize, float focalLength) {
        float aspectRatioSensor = sensorSize.getWidth() / sensorSize.getHeight();
        float aspectRatioStream = (float) (streamSize.getWidth()) / streamSize.getHeight();
        float physicalSizeWidth = sensorSize.getWidth();
        float physicalSizeHeight = sensorSize.getHeight();

        // A wider sensor is cropped in width, a taller one in height; equal ratios leave both
        // dimensions unchanged.
        if (aspectRatioSensor > aspectRatioStream) {
            physicalSizeWidth *= aspectRatioStream / aspectRatioSensor;
        } else if (aspectRatioSensor < aspectRatioStream) {
            physicalSizeHeight *= (1 / aspectRatioStream) / (1 / aspectRatioSensor);
        }

        int[] viewAngle = new int[2];
        double horizontalAngle = (2 * Math.atan(physicalSizeWidth / focalLength / 2));
        horizontalAngle = horizontalAngle * 180.0 / Math.PI;
        // The int cast truncates, so 77.3 degrees becomes 77.
        viewAngle[0] = (int) horizontalAngle;

        double verticalAngle = (2 * Math.atan(physicalSizeHeight / focalLength / 2));
        verticalAngle = verticalAngle * 180.0 / Math.PI;
        viewAngle[1] = (int) verticalAngle;

        SDKUtil.Log.v(TAG, "sensor horizontal angle: " + viewAngle[0] + ", vertical angle: " + viewAngle[1]);
        return viewAngle;
    }

    @Override
    public synchronized Surface getInputSurface() {
        throwIfProcessorIsClosed();
        checkInitialized();

        // The camera session must target this surface so frames reach the preview listener.
        return mPreviewReader.getSurface();
    }

    @Override
    public synchronized void start() {
        throwIfProcessorIsClosed();
        checkInitialized();

        if (mState == PANORAMA_STATE.IDLE) {
            SDKUtil.Log.v(TAG, "start");
            mProcessor.sendCommand(1000, 0, 0); // start command
            // Setting STARTED is what lets the frame listener begin forwarding frames to native.
            mState = PANORAMA_STATE.STARTED;
        } else {
            throw new IllegalStateException("SCameraPanoramaProcessor is already started");
        }
    }

    @Override
    public synchronized void stop() {
        throwIfProcessorIsClosed();
        checkInitialized();

        if (mState == PANORAMA_STATE.STARTED) {
            SDKUtil.Log.v(TAG, "stop");
            mProcessor.sendCommand(1001, 0, 0); // stop command
            mState = PANORAMA_STATE.PROCESSING;
        } else if(mState == PANORAMA_STATE.IDLE) {
            throw new IllegalStateException("SCameraPanoramaProcessor is not started");
        } else if(mState == PANORAMA_STATE.PROCESSING) {
            throw new IllegalStateException("SCameraPanoramaProcessor is already stopped");
        }
    }

    @Override
    public synchronized void cancel() {
        throwIfProcessorIsClosed();
        checkInitialized();

        if (mState == PANORAMA_STATE.STARTED) {
            SDKUtil.Log.v(TAG, "cancel");
            mProcessor.sendCommand(1002, 0, 0); // cancel command
            mState = PANORAMA_STATE.IDLE;
        } else if(mState == PANORAMA_STATE.IDLE) {
            throw new IllegalStateException("SCameraPanoramaProcessor is not started");
        } else if(mState == PANORAMA_STATE.PROCESSING) {
            throw new IllegalStateException("SCameraPanoramaProcessor is already stopped");
        }
    }

    @Override
    protected void performClose() {
        mProcessor.close();
    }
}
