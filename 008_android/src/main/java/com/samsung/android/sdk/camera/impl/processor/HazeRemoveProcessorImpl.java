/*
 * Removes haze from camera frames through a native processor in two modes: a preview stream and
 * single still requests. For streaming, the camera writes YUV frames to the ImageReader surface
 * returned by getInputSurface. On the stream thread each frame is converted to NV21, passed to the
 * native processor and pushed to the surface set by setOutputSurface. For stills, requestProcess
 * hands an image buffer to the native processor, and the result comes back through
 * nativeEventCallback, which posts it to the caller's handler. initialize fixes sizes and formats
 * and starts the threads, and it must run before the surface, stream and request methods.
 */
package com.samsung.android.sdk.camera.impl.processor;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;

import com.samsung.android.sdk.camera.impl.internal.ByteBufferHelper;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessor;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessorParameters;
import com.samsung.android.sdk.camera.impl.internal.NativeUtil;
import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.impl.internal.ProcessorImageUtil;
import com.samsung.android.sdk.camera.internal.SDKUtil.Log;
import com.samsung.android.sdk.camera.processor.SCameraHazeRemoveProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessorParameter;

import java.nio.ByteBuffer;

public final class HazeRemoveProcessorImpl extends SCameraHazeRemoveProcessor {
    private final static String logTag = "SEC_SDK/" + HazeRemoveProcessorImpl.class.getSimpleName();
    private final NativeProcessor nativeProcessor;
    private ProcessorParameterImpl parameters;

    private HandlerThread processingThread;
    private Handler processingHandler;

    private Handler callbackHandler;
    private EventCallback eventCallback;

    /**
     * Copied from the parameters in initialize and used until deinitialize, regardless of any
     * later setParameters calls.
     */
    private Size streamSize;
    private Size stillSize;

    /**
     * NV21 work buffer for stream frames, allocated on the first frame and cleared in
     * deinitialize; every access holds bufferLock.
     */
    private ByteBuffer previewBuffer = null;
    private final Object bufferLock = new Object();

    private ByteBufferHelper byteBufferHelper = null;

    private ImageReader imageReader;
    private int inputFormat;
    private int outputFormat;

    private boolean streaming = false;

    /**
     * connectedSurface is what frames are drawn to (a private wrapper when the native util version
     * is at least 2), and userSurface is the caller's object, kept for the identity check.
     * surfaceFormat is the original format, restored on disconnect.
     */
    private Surface connectedSurface = null;
    private Surface userSurface = null;
    private int surfaceFormat;
    private HandlerThread streamThread;
    private Handler streamHandler;

    private NativeProcessor.NativeEventCallback nativeEventCallback = new NativeProcessor.NativeEventCallback() {
        @Override
        public void onEvent(int event, final int arg1, int arg2, final ByteBuffer data) {
            Runnable runnable;
            // Read once so a concurrent setEventCallback cannot split the callback from its
            // handler.
            final EventCallback callback = eventCallback;
            final Handler handler = callbackHandler;
            if (callback != null && handler != null) {
                // 64: still image result, 1: error
                if (event == 64) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Wraps the native result as an Image in STILL_OUTPUT_FORMAT with the
                            // STILL_SIZE dimensions captured in initialize.
                            Image image = ProcessorImageUtil.createInstance(data, outputFormat,
                                    stillSize.getWidth(),
                                    stillSize.getHeight());

                            callback.onProcessCompleted(image);
                        }
                    };
                    handler.post(runnable);
                } else if (event == 1) {
                    // An arg2 of 1 marks a preview error, which is only logged; other errors reach
                    // onError with arg1 as the code.
                    if (arg2 == 1) {
                        Log.e(logTag, "Error processing preview haze remove(" + arg2 + ")");
                    } else {
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(arg1);
                            }
                        };
                        handler.post(runnable);
                    }
                }
            }
        }
    };

    private ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
        public void onImageAvailable(ImageReader reader) {
            Log.v(logTag, "onImageAvailable");
            Image image = null;
            try {
                // acquireLatestImage drops older pending frames, so a slow stream thread skips
                // frames instead of falling behind. It returns null when no frame is ready.
                image = reader.acquireLatestImage();
                if (image == null) {
                    return;
                }

                // Holding bufferLock keeps deinitialize from clearing previewBuffer or closing the
                // reader in the middle of a frame.
                synchronized (bufferLock) {
                    if (previewBuffer == null) {
                        // NV21 needs width*height*3/2 bytes: full-size luma plus quarter-size
                        // interleaved chroma. For 1920x1080 that is 3,110,400 bytes.
                        previewBuffer = ByteBuffer.allocateDirect(streamSize.getWidth() * streamSize.getHeight() * 3 / 2);
                    }

                    try {
                        // Passes the frame's transform on to the output surface; an abandoned
                        // queue is logged so the rest of the frame still runs.
                        NativeUtil.setTransformImage(connectedSurface, image, false);
                    } catch (NativeUtil.BufferQueueAbandonedException e) {
                        Log.e(logTag, "Skip set transform: BufferQueueAbandoned");
                    }

                    NativeUtil.convertFlexibleToNV21(image, previewBuffer);

                    try {
                        // A native failure on one frame is only logged, and the same buffer is
                        // still produced to the surface below.
                        nativeProcessor.sendToNative(16, previewBuffer);
                    } catch (RuntimeException e) {
                        Log.e(logTag, "Failed to process preview image");
                    }

                    try {
                        // Pushes NV21 at stream size, which matches how setOutputSurface
                        // configured the surface.
                        NativeUtil.produceFrame(connectedSurface, previewBuffer, streamSize.getWidth(), streamSize.getHeight(), ImageFormat.NV21);
                    } catch (NativeUtil.BufferQueueAbandonedException e) {
                        Log.e(logTag, "Skip update to user surface: BufferQueueAbandoned");
                    }
                }
            } catch (Exception e) {
                Log.w(logTag, "Failed to handle preview image");
            } finally {
                if (image != null) {
                    // Closing in finally returns the image to the reader, which holds at most
                    // three; without it, acquiring later frames would stall.
                    image.close();
                }
            }
        }
    };

    public HazeRemoveProcessorImpl(Context context, Size[] sizes) {
        super(context, sizes);
        NativeProcessorParameters newParameters = new NativeProcessorParameters();
        // Every supported size is offered both as a still size and as a stream size.
        newParameters.set(NativeProcessorParameters.STILL_SIZE_LIST, mSupportedSizes);
        newParameters.set(NativeProcessorParameters.STREAM_SIZE_LIST, mSupportedSizes);

        nativeProcessor = new NativeProcessor("com.samsung.android.sdk.camera.processor.haze", newParameters);
        nativeProcessor.setNativeEventCallback(nativeEventCallback);

        parameters = new ProcessorParameterImpl(nativeProcessor.getParameters(), this.getClass().getSuperclass());
        // Defaults are camera 0 and NV21 stream format; they are pushed to the native side and
        // then read back, so the wrapper holds its resulting values.
        parameters.set(CAMERA_ID, 0);
        parameters.set(STREAM_FORMAT, ImageFormat.NV21);

        nativeProcessor.setParameters(parameters.getNativeParameter());
        parameters = new ProcessorParameterImpl(nativeProcessor.getParameters(), this.getClass().getSuperclass());
    }

    @Override
    public void initialize() {
        throwIfProcessorIsClosed();
        checkNotInitialized();

        // Snapshot of the values that frames, stills and the input surface must match until
        // deinitialize.
        streamSize = parameters.get(STREAM_SIZE);
        stillSize = parameters.get(STILL_SIZE);
        inputFormat = parameters.get(STILL_INPUT_FORMAT);
        outputFormat = parameters.get(STILL_OUTPUT_FORMAT);

        startProcessingThread();
        startStreamThread();

        // The input surface takes YUV_420_888 at stream size, with up to three images buffered.
        imageReader = ImageReader.newInstance(streamSize.getWidth(), streamSize.getHeight(), ImageFormat.YUV_420_888, 3);

        // Needs processingHandler, so startProcessingThread must run first.
        nativeProcessor.initialize(processingHandler);
        byteBufferHelper = new ByteBufferHelper();

        setInitialized(true);
    }

    @Override
    public void deinitialize() {
        throwIfProcessorIsClosed();
        checkInitialized();

        // Detaches the listener first, so no new frame starts during teardown.
        if (streaming) {
            stopStreamProcessing();
        }

        nativeProcessor.deinitialize();

        // The stream thread join waits at most 50 ms, so a frame may still be in progress; the
        // bufferLock block below waits for it before clearing the buffer and closing the reader.
        stopStreamThread();
        stopProcessingThread();

        byteBufferHelper = null;
        synchronized (bufferLock) {
            previewBuffer = null;
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
        }

        // Restores the format captured at connection, then disconnects when the native util
        // version is at least 2; failures are only logged.
        if (connectedSurface != null) {
            try {
                NativeUtil.setSurfaceFormat(connectedSurface, surfaceFormat);
            } catch (NativeUtil.BufferQueueAbandonedException e) {
                Log.e(logTag, "BufferQueueAbandoned", e);
            }
            try {
                if (NativeUtil.getNativeUtilVersion() >= 2) {
                    NativeUtil.disconnectSurface(connectedSurface);
                }
            } catch (Exception e) {
                Log.e(logTag, "Fail to disconnect.", e);
            }
        }
        connectedSurface = null;
        userSurface = null;

        setInitialized(false);
    }

    @Override
    public SCameraProcessorParameter getParameters() {
        throwIfProcessorIsClosed();

        return new ProcessorParameterImpl(parameters.getNativeParameter(), this.getClass().getSuperclass());
    }

    @Override
    public void setParameters(SCameraProcessorParameter param) {
        throwIfProcessorIsClosed();
        Precondition.checkNotNull(param, "SCameraProcessorParameter must not null");
        if (!(param instanceof ProcessorParameterImpl)) {
            throw new IllegalArgumentException("Malformed SProcessorParameter.");
        }

        ProcessorParameterImpl newParameters = (ProcessorParameterImpl) param;
        // No checks happen here; the native processor receives the values and the wrapper is
        // re-read. Sizes and formats take effect only at the next initialize.
        nativeProcessor.setParameters(newParameters.getNativeParameter());
        parameters = new ProcessorParameterImpl(nativeProcessor.getParameters(), this.getClass().getSuperclass());
    }

    @Override
    public Surface getInputSurface() {
        throwIfProcessorIsClosed();
        checkInitialized();

        // The camera should write YUV frames at STREAM_SIZE to this surface.
        return imageReader.getSurface();
    }

    @Override
    public void setOutputSurface(Surface surface) {
        throwIfProcessorIsClosed();
        checkInitialized();
        Precondition.checkNotNull(surface, "output must not null");

        if (!surface.isValid()) {
            throw new IllegalArgumentException("Output surface must valid");
        }

        // The same surface object returns without reconnecting.
        if (userSurface == surface) {
            return;
        }

        try {
            // The output must be exactly streamSize, because frames are produced at that size.
            if (!NativeUtil.getSurfaceSize(surface).equals(streamSize)) {
                throw new IllegalArgumentException("Surface invalid: size must same with streamSize:" + NativeUtil.getSurfaceSize(surface).toString());
            }

            try {
                if (connectedSurface != null) {
                    NativeUtil.setSurfaceFormat(connectedSurface, surfaceFormat);
                    if (NativeUtil.getNativeUtilVersion() >= 2) {
                        NativeUtil.disconnectSurface(connectedSurface);
                    }
                }
            } catch (Exception e) {
                Log.w(logTag, "Fail to disconnect previous surface.", e);
            }

            // Cleared before the new connection, so if connecting fails no surface stays connected
            // and startStreamProcessing refuses to start.
            connectedSurface = null;

            Surface realSurface = surface;
            if (NativeUtil.getNativeUtilVersion() >= 2) {
                try {
                    realSurface = NativeUtil.createPrivateSurface(surface);
                    NativeUtil.connectSurface(realSurface);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Surface invalid: Unable to connect to given output surface");
                }
            }

            // The format is detected before configureSurface overwrites it, so deinitialize or the
            // next setOutputSurface can restore it.
            int format = NativeUtil.detectSurfaceType(realSurface);
            NativeUtil.configureSurface(realSurface, streamSize.getWidth(), streamSize.getHeight(), ImageFormat.NV21, true);

            connectedSurface = realSurface;
            userSurface = surface;
            surfaceFormat = format;
        } catch (NativeUtil.BufferQueueAbandonedException e) {
            throw new IllegalArgumentException("Surface invalid: BufferQueueAbandoned");
        }
    }

    @Override
    public void startStreamProcessing() {
        throwIfProcessorIsClosed();
        checkInitialized();

        Precondition.checkNotNull(connectedSurface, "Set OutputSurface first.");

        if (streaming) {
            throw new IllegalStateException("don't invoke startStreamProcessing() in the Streamming state.");
        }

        streaming = true;
        // From here each frame is handled on the stream thread by imageListener.
        imageReader.setOnImageAvailableListener(imageListener, streamHandler);
    }

    @Override
    public void stopStreamProcessing() {
        throwIfProcessorIsClosed();
        checkInitialized();

        if (!streaming) {
            throw new IllegalStateException("don't invoke stopStreamProcessing() in the Stop state.");
        }

        streaming = false;
        // Removing the listener stops frame handling; the reader and output surface stay set, so
        // streaming can start again.
        imageReader.setOnImageAvailableListener(null, null);
    }

    @Override
    public void requestProcess(Image data) {
        throwIfProcessorIsClosed();
        checkInitialized();

        Precondition.checkNotNull(data, "data must not null");

        Size newSize = new Size(data.getWidth(), data.getHeight());
        // The input must match STILL_INPUT_FORMAT and STILL_SIZE as read in initialize; the
        // message names size when the size differs and format otherwise.
        if (data.getFormat() != inputFormat ||
                !newSize.equals(stillSize)) {
            String message;
            if (newSize.equals(stillSize)) {
                message = "format is invalid.";
            } else {
                message = "size is invalid";
            }

            Log.e(logTag, String.format("Image with size (w=%d, h=%d) and format 0x%x is not valid, %s",
                    newSize.getWidth(), newSize.getHeight(), data.getFormat(), message));

            throw new IllegalArgumentException(String.format("Image with size (w=%d, h=%d) and format 0x%x is not valid, %s",
                    newSize.getWidth(), newSize.getHeight(), data.getFormat(), message));
        }

        // Returns at once; the processed image arrives later as event 64 in nativeEventCallback.
        nativeProcessor.sendToNative(64, byteBufferHelper.getByteBuffer(data));
    }

    @Override
    public void setEventCallback(EventCallback callback, Handler handler) {
        throwIfProcessorIsClosed();
        checkInitialized();

        handler = checkHandler(handler, callback);

        // A null callback clears both fields, after which native results are dropped.
        if (null != callback) {
            this.callbackHandler = handler;
            this.eventCallback = callback;
        } else {
            this.callbackHandler = null;
            this.eventCallback = null;
        }
    }

    @Override
    protected void performClose() {
        nativeProcessor.close();
    }

    private void startProcessingThread() {
        processingThread = new HandlerThread("Haze_BG_Thread");
        processingThread.start();
        processingHandler = new Handler(processingThread.getLooper());
    }

    private void stopProcessingThread() {
        if (processingThread != null) {
            // Unbounded join, so all pending native work on this thread finishes before the fields
            // are cleared.
            processingThread.quitSafely();
            try {
                processingThread.join();
                processingThread = null;
                processingHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void startStreamThread() {
        streamThread = new HandlerThread("Haze_Stream_BG_Thread");
        streamThread.start();
        streamHandler = new Handler(streamThread.getLooper());
    }

    private void stopStreamThread() {
        if (streamThread != null) {
            streamThread.quitSafely();
            try {
                // join(50) returns after the timeout without throwing, so the fields are cleared
                // even if the thread has not yet exited.
                streamThread.join(50);
                streamThread = null;
                streamHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
