/*
 * Runs depth-of-field processing by wrapping a NativeProcessor created under the dof feature name.
 * The constructor seeds the native side with the supported still sizes and camera 0, then reads
 * the parameters back. initialize captures the still size and formats and starts a background
 * thread whose handler is given to the native side. requestMultiProcess checks the whole image
 * list and then passes each image's buffer to native code; results return through
 * nativeEventCallback, which posts them to the caller's handler. initialize must precede
 * setEventCallback, requestMultiProcess and deinitialize, each of which checks for it.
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
import com.samsung.android.sdk.camera.processor.SCameraDepthOfFieldProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessorParameter;

import java.nio.ByteBuffer;
import java.util.List;

public final class DepthOfFieldProcessorImpl extends SCameraDepthOfFieldProcessor {

    private static final String TAG = "SEC_SDK/"
            + DepthOfFieldProcessorImpl.class.getSimpleName();

    @SuppressWarnings("SpellCheckingInspection")
    private final NativeProcessor nativeProcessor;
    /**
     * Java-side view of the native parameters, rebuilt from nativeProcessor.getParameters after
     * each write so it holds what native code accepted.
     */
    private ProcessorParameterImpl processorParameter;
    /**
     * Together with the two formats, assigned only in initialize. Input checks and output image
     * creation therefore use the values in force then, even if setParameters changes them later.
     */
    private Size stillSize;
    private int inputFormat;
    private int outputFormat;
    /**
     * Allowed list length for requestMultiProcess, refreshed whenever parameters are written.
     */
    private Range<Integer> multiInputCountRange;
    private ByteBufferHelper byteBufferHelper;
    /**
     * Set and cleared together with eventCallback.
     */
    private Handler callbackHandler;
    private Handler backgroundHandler;
    private HandlerThread backgroundThread;
    private EventCallback eventCallback;

    public DepthOfFieldProcessorImpl(Context context, Size[] supportedSizes) {
        super(context, supportedSizes);
        NativeProcessorParameters nativeParam = new NativeProcessorParameters();
        nativeParam.set(NativeProcessorParameters.STILL_SIZE_LIST, mSupportedSizes);
        nativeProcessor = new NativeProcessor(
                "com.samsung.android.sdk.camera.processor.dof", nativeParam);
        // nativeEventCallback is a field initializer, so it is already assigned when the
        // constructor body runs.
        nativeProcessor.setNativeEventCallback(nativeEventCallback);
        processorParameter = new ProcessorParameterImpl(nativeProcessor.getParameters(),
                getClass().getSuperclass());
        // Writes camera 0 to native code, then rebuilds the wrapper from what native reports, so
        // later reads reflect the stored values.
        processorParameter.set(SCameraProcessor.CAMERA_ID, 0);
        nativeProcessor.setParameters(processorParameter.getNativeParameter());
        processorParameter = new ProcessorParameterImpl(nativeProcessor.getParameters(),
                getClass().getSuperclass());
        multiInputCountRange = processorParameter.get(SCameraProcessor.MULTI_INPUT_COUNT_RANGE);
    }

    @Override
    public void initialize() {
        throwIfProcessorIsClosed();
        checkNotInitialized();
        stillSize = processorParameter.get(SCameraProcessor.STILL_SIZE);
        inputFormat = processorParameter.get(SCameraProcessor.STILL_INPUT_FORMAT);
        outputFormat = processorParameter.get(SCameraProcessor.STILL_OUTPUT_FORMAT);
        byteBufferHelper = new ByteBufferHelper();
        startBackgroundThread();
        nativeProcessor.initialize(backgroundHandler);
        setInitialized(true);
    }

    @Override
    synchronized public void deinitialize() {
        throwIfProcessorIsClosed();
        checkInitialized();
        // Native code is deinitialized before the thread whose handler it was given is stopped.
        nativeProcessor.deinitialize();
        stopBackgroundThread();
        byteBufferHelper = null;
        setInitialized(false);
    }

    @Override
    public SCameraProcessorParameter getParameters() {
        throwIfProcessorIsClosed();
        // Each call returns a new wrapper over the current native parameters.
        return new ProcessorParameterImpl(processorParameter.getNativeParameter(),
                getClass().getSuperclass());
    }

    @Override
    public void setParameters(SCameraProcessorParameter parameter) {
        throwIfProcessorIsClosed();
        Precondition
        .checkNotNull(parameter, "SCameraProcessorParameter must not null");
        // Only wrappers of this class carry native parameters that can be written.
        if (!(parameter instanceof ProcessorParameterImpl)) {
            throw new IllegalArgumentException("Malformed SCameraProcessorParameter.");
        }
        ProcessorParameterImpl impl = (ProcessorParameterImpl) parameter;
        nativeProcessor.setParameters(impl.getNativeParameter());
        // Native code may adjust values, so the wrapper and the input count range are rebuilt from
        // what it now reports.
        processorParameter = new ProcessorParameterImpl(nativeProcessor.getParameters(),
                getClass().getSuperclass());
        multiInputCountRange = processorParameter.get(SCameraProcessor.MULTI_INPUT_COUNT_RANGE);
    }

    @Override
    synchronized public void requestMultiProcess(List<Image> data) {
        throwIfProcessorIsClosed();
        checkInitialized();
        Precondition.checkNotNull(data, "data must not null");
        Precondition.checkArgumentInRange(data.size(), multiInputCountRange.getLower(),
                multiInputCountRange.getUpper(), "List<Image> Size");
        Precondition.checkCollectionElementsNotNull(data, "data");
        // Every image is checked before any is sent, so one bad image rejects the whole list. With
        // stillSize 1920x1080, a 1920x1080 image in the wrong format reports "format is invalid.",
        // while a 1280x720 image reports "size is invalid" whatever its format.
        for (Image image : data) {
            Size size = new Size(image.getWidth(), image.getHeight());
            if (image.getFormat() != inputFormat || !size.equals(stillSize)) {
                String cause = size.equals(stillSize) ? "format is invalid."
                        : "size is invalid";
                SDKUtil.Log.e(TAG, String.format(
                        "Image with size (w=%d, h=%d) and format 0x%x is not valid, %s",
                        size.getWidth(), size.getHeight(), image.getFormat(), cause));
                throw new IllegalArgumentException(String.format(
                        "Image with size (w=%d, h=%d) and format 0x%x is not valid, %s",
                        size.getWidth(), size.getHeight(), image.getFormat(), cause));
            }
        }

        // Sends each image with the same code, 64, that nativeEventCallback handles as a finished
        // result. A RuntimeException is logged and rethrown, and images already sent stay sent.
        for (Image image : data) {
            try {
                nativeProcessor.sendToNative(
                        64,
                        byteBufferHelper.getByteBuffer(image));
            } catch (RuntimeException e) {
                SDKUtil.Log.e(TAG, "Process image fail");
                throw e;
            }
        }

    }

    @Override
    public void setEventCallback(EventCallback eventCallback, Handler handler) {
        throwIfProcessorIsClosed();
        checkInitialized();
        // A null callback clears both fields, so later native events are dropped.
        Handler newHandler = checkHandler(handler, eventCallback);
        if (null != eventCallback) {
            callbackHandler = newHandler;
            this.eventCallback = eventCallback;
        } else {
            callbackHandler = null;
            this.eventCallback = null;
        }
    }

    @Override
    protected void performClose() {
        nativeProcessor.close();
    }

    @SuppressWarnings("deprecation")
    private NativeProcessor.NativeEventCallback nativeEventCallback = new NativeProcessor.NativeEventCallback() {
        @Override
        public void onEvent(int event, int arg1, int arg2, final ByteBuffer data) {
            // Both fields are read once into locals, so clearing them afterwards cannot leave a
            // posted task with a null reference. If either is missing, the event is dropped.
            final EventCallback callback = eventCallback;
            final Handler handler = callbackHandler;
            if (null == callback || null == handler) {
                return;
            }
            switch (event) {
            // Reports arg1 to onError on the callback's handler.
            case 1:
                SDKUtil.Log.v(TAG, "Native error arg1:" + arg1 + " arg2:" + arg2);
                Runnable errorTask = new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(arg1);
                    }
                };
                handler.post(errorTask);
                break;
            // Builds the output Image from the native buffer, outputFormat and stillSize on the
            // handler's thread and passes arg1 along. Other event codes are ignored.
            case 64:
                Runnable imageTask = new Runnable() {
                    @Override
                    public void run() {
                        Image image = ProcessorImageUtil.createInstance(data, outputFormat, stillSize.getWidth(),
                                stillSize.getHeight());
                        callback.onProcessCompleted(image, arg1);
                    }
                };
                handler.post(imageTask);
                break;
            }
        }
    };

    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("DOF_BG_Thread");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (backgroundThread != null) {
            // quitSafely lets messages already queued run before the looper stops, and join waits
            // for the thread to end. If the join is interrupted, the fields are kept.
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
