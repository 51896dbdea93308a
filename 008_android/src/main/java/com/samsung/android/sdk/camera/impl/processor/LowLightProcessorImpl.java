/*
 * Bridges the SCameraLowLightProcessor API to a NativeProcessor. The constructor creates the
 * processor, registers nativeEventCallback and reads how many images a request may hold.
 * initialize freezes size and formats, starts a background HandlerThread and hands its Handler to
 * native code. requestMultiProcess checks a batch, announces its size with a command, then streams
 * each image buffer, and native results are reposted onto the caller's Handler as EventCallback
 * calls. The required order is construct, optionally setParameters, initialize, setEventCallback,
 * requestMultiProcess, then deinitialize.
 */
package com.samsung.android.sdk.camera.impl.processor;

import android.content.Context;
import android.media.Image;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;

import com.samsung.android.sdk.camera.impl.internal.ByteBufferHelper;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessor;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessorParameters;
import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.impl.internal.ProcessorImageUtil;
import com.samsung.android.sdk.camera.internal.SDKUtil;
import com.samsung.android.sdk.camera.processor.SCameraLowLightProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessorParameter;

import java.nio.ByteBuffer;
import java.util.List;

public final class LowLightProcessorImpl extends SCameraLowLightProcessor {

    private static final String TAG = "SEC_SDK/" +
            LowLightProcessorImpl.class.getSimpleName();

    /**
     * Lives from the constructor until performClose and survives repeated initialize/deinitialize
     * cycles.
     */
    private final NativeProcessor processor;

    /**
     * Always swapped for a fresh read-back after each write, so it mirrors the values native code
     * kept.
     */
    private ProcessorParameterImpl parameters;
    /**
     * Snapshotted only in initialize; both input validation and output Image sizing use it, so
     * they agree within one session.
     */
    private Size stillSize;
    private int inputFormat;
    private int outputFormat;
    /**
     * Inclusive bounds on the list size in requestMultiProcess, refreshed whenever parameters are
     * written.
     */
    private Range<Integer> multiInputCountRange;

    private Handler callbackHandler;
    private EventCallback eventCallback;
    private ByteBufferHelper byteBufferHelper;

    private HandlerThread backgroundThread;
    private Handler backgroundHandler;

    private NativeProcessor.NativeEventCallback nativeEventCallback = new NativeProcessor.NativeEventCallback() {
        @Override
        public void onEvent(int event, int arg1, int arg2, final ByteBuffer data) {
            // Both fields are read into locals once, so a concurrent setEventCallback cannot split
            // the pair; with either one null the event is ignored.
            final EventCallback callback = eventCallback;
            final Handler handler = callbackHandler;
            if (callback != null && handler != null) {
                // 64: processed image delivered, 1: native error
                if (event == 64) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Executed on the caller's Handler: the native buffer becomes an Image
                            // with the output format and still size fixed at initialize.
                            Image image = ProcessorImageUtil.createInstance(data, outputFormat, stillSize.getWidth(), stillSize.getHeight());
                            callback.onProcessCompleted(image);
                        }
                    };
                    handler.post(runnable);
                } else if (event == 1) {
                    SDKUtil.Log.v(TAG, "Native error arg1:" + arg1 + " arg2:" + arg2);
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // arg1 is delivered as the error code, while arg2 appears only in the
                            // log.
                            callback.onError(arg1);
                        }
                    };
                    handler.post(runnable);

                }
            }
        }
    };

    public LowLightProcessorImpl(Context context, Size[] stillSizes) {
        super(context, stillSizes);

        NativeProcessorParameters nativeParameters = new NativeProcessorParameters();
        // The superclass's supported sizes are given to native code as the accepted still sizes.
        nativeParameters.set(NativeProcessorParameters.STILL_SIZE_LIST, mSupportedSizes);
        processor = new NativeProcessor("com.samsung.android.sdk.camera.processor.lls", nativeParameters);

        processor.setNativeEventCallback(nativeEventCallback);

        // Defaults are read, CAMERA_ID is forced to 0 and written back, then re-read below so the
        // count range reflects native code's final values.
        parameters = new ProcessorParameterImpl(processor.getParameters(), getClass().getSuperclass());
        parameters.set(CAMERA_ID, 0);
        processor.setParameters(parameters.getNativeParameter());

        parameters = new ProcessorParameterImpl(processor.getParameters(), getClass().getSuperclass());
        multiInputCountRange = parameters.get(MULTI_INPUT_COUNT_RANGE);
    }

    @Override
    public void initialize() {
        throwIfProcessorIsClosed();
        checkNotInitialized();
        // Throws when closed or already initialized; size and both formats are frozen here for the
        // session.
        stillSize = parameters.get(STILL_SIZE);
        inputFormat = parameters.get(STILL_INPUT_FORMAT);
        outputFormat = parameters.get(STILL_OUTPUT_FORMAT);

        // Must run before processor.initialize, which receives the thread's Handler.
        startBackgroundThread();

        processor.initialize(backgroundHandler);

        // Created after native initialization; requestMultiProcess cannot use it earlier because
        // checkInitialized rejects calls until setInitialized below.
        byteBufferHelper = new ByteBufferHelper();

        setInitialized(true);
    }

    @Override
    public synchronized void deinitialize() {
        throwIfProcessorIsClosed();
        checkInitialized();
        // Native code is shut down before the thread whose Handler it holds is stopped.
        processor.deinitialize();

        stopBackgroundThread();
        byteBufferHelper = null;
        setInitialized(false);
    }

    @Override
    public SCameraProcessorParameter getParameters() {
        throwIfProcessorIsClosed();
        // Each call returns a new wrapper, so later replacement of this.parameters does not alter
        // objects already handed out.
        return new ProcessorParameterImpl(parameters.getNativeParameter(), getClass().getSuperclass());  //Guard copy
    }

    @Override
    public void setParameters(SCameraProcessorParameter parameters) {
        throwIfProcessorIsClosed();
        Precondition.checkNotNull(parameters, "SCameraProcessorParameter must not null");
        // Only ProcessorParameterImpl carries a native parameter, so other implementations are
        // refused.
        if (!(parameters instanceof ProcessorParameterImpl)) {
            throw new IllegalArgumentException("Malformed SCameraProcessorParameter.");
        }
        ProcessorParameterImpl pp = (ProcessorParameterImpl) parameters;
        processor.setParameters(pp.getNativeParameter());

        // Stored values come from native code after the write rather than from pp, keeping the
        // count range in step.
        this.parameters = new ProcessorParameterImpl(processor.getParameters(), getClass().getSuperclass());
        multiInputCountRange = this.parameters.get(MULTI_INPUT_COUNT_RANGE);
    }

    @Override
    public synchronized void requestMultiProcess(List<Image> data) {
        throwIfProcessorIsClosed();
        checkInitialized();
        Precondition.checkNotNull(data, "data must not null");

        Integer lower = multiInputCountRange.getLower();
        Integer upper = multiInputCountRange.getUpper();

        // The list size is checked before any validation of individual images or any native call.
        Precondition.checkArgumentInRange(data.size(), lower, upper, "List<Image> Size");
        Precondition.checkCollectionElementsNotNull(data, "data");

        // All images are checked before anything is sent. Size is checked before format, so an
        // image wrong in both is reported as a size problem.
        for (Image image : data) {
            Size inputSize = new Size(image.getWidth(), image.getHeight());
            if (image.getFormat() != inputFormat || !inputSize.equals(stillSize)) {
                String errorMsg;
                if (!inputSize.equals(stillSize)) {
                    errorMsg = "size is invalid";
                } else {
                    errorMsg = "format is invalid.";
                }
                SDKUtil.Log.e(TAG, String.format("Image with size (w=%d, h=%d) and format 0x%x is not valid, %s"
                        , inputSize.getWidth(), inputSize.getHeight(), image.getFormat(), errorMsg));
                throw new IllegalArgumentException(String.format("Image with size (w=%d, h=%d) and format 0x%x is not valid, %s"
                        , inputSize.getWidth(), inputSize.getHeight(), image.getFormat(), errorMsg));
            }
        }
        // One try covers the count command and every send, so a failure anywhere is logged once
        // and rethrown; images already sent stay sent.
        try {
            // tells the native side how many images follow
            processor.sendCommand(1000, data.size(), 0);
            // Buffers follow the command in list order; for a list of four, the command carries 4
            // and four sendToNative calls follow.
            for (Image image : data) {
                processor.sendToNative(64, byteBufferHelper.getByteBuffer(image));
            }
        } catch (RuntimeException e) {
            SDKUtil.Log.e(TAG, "Process image fail");
            throw e;
        }
    }

    @Override
    public void setEventCallback(EventCallback callback, Handler handler) {
        throwIfProcessorIsClosed();
        checkInitialized();
        // Passing a null callback clears both fields, so later native events are dropped.
        final Handler newHandler = checkHandler(handler, callback);

        if (null != callback) {
            this.callbackHandler = newHandler;
            this.eventCallback = callback;
        } else {
            this.callbackHandler = null;
            this.eventCallback = null;
        }
    }

    @Override
    protected void performClose() {
        // Only the native processor is released here; the background thread is stopped solely in
        // deinitialize.
        processor.close();
    }

    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("LLS_BG_Thread");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (backgroundThread != null) {
            // quitSafely lets already queued messages run, and join blocks until the thread has
            // ended.
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
