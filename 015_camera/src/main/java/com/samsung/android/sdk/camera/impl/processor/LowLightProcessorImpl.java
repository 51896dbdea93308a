/*
 * Runs a multi-image still processor on a native backend and returns its output through a user
 * callback on a user handler. The constructor builds the native processor with the supported size
 * list, sets camera id 0, re-reads parameters from native and keeps the permitted input count
 * range. initialize captures size and formats from the current parameters, starts a background
 * handler thread and initializes native with it; deinitialize tears these down.
 * requestMultiProcess validates the list, announces the count with command 1000, then sends each
 * image under code 64. Native events go through mNativeEventCallback and are posted to the user
 * handler as a finished image (64) or an error (1).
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
import com.samsung.android.sdk.camera.impl.internal.ProcessorImage;
import com.samsung.android.sdk.camera.internal.SDKLog;
import com.samsung.android.sdk.camera.processor.SCameraLowLightProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessorParameter;

import java.nio.ByteBuffer;
import java.util.List;

public final class LowLightProcessorImpl extends SCameraLowLightProcessor {
    private static final String TAG = LowLightProcessorImpl.class.getSimpleName();

    private final NativeProcessor mProcessor;
    /**
     * Always replaced by a wrapper over mProcessor.getParameters() after a set, so it mirrors the
     * native side.
     */
    private ProcessorParameterImpl mParameters;
    /**
     * Set only after native initialize succeeds and cleared in deinitialize.
     */
    private ByteBufferHelper mBufferHelper;
    /**
     * Paired with mUserCallback; onEvent forwards nothing unless both are set.
     */
    private Handler mUserHandler;
    private EventCallback mUserCallback;
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    /**
     * Captured in initialize; parameter changes made afterwards are not seen here until initialize
     * runs again.
     */
    private Size mInputSize;
    private int mInputFormat;
    private int mOutputFormat;
    /**
     * Lower and upper bounds on the number of images, re-read whenever parameters come back from
     * native.
     */
    private Range<Integer> mMaxCount;

    /**
     * Reads both user fields once into locals, so the null check and the post see the same pair
     * even if setEventCallback runs meanwhile. Other event codes are dropped.
     */
    private NativeProcessor.NativeEventCallback mNativeEventCallback = new NativeProcessor.NativeEventCallback() {
        @Override
        public void onEvent(int what, int arg1, int arg2, ByteBuffer data) {
            final EventCallback callback = mUserCallback;
            final Handler handler = mUserHandler;
            if (callback != null && handler != null) {
                // Matches the code under which each input image is sent.
                if (what == 64) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // This executes later on the user handler, so mInputSize is read
                            // then; the callback is the one registered when the event arrived.
                            // The output image uses the output format with the input dimensions.
                            ProcessorImage image = new ProcessorImage(data, mOutputFormat, mInputSize.getWidth(), mInputSize.getHeight());
                            callback.onProcessCompleted(image);
                        }
                    };

                    handler.post(runnable);
                } else if (what == 1) {
                    SDKLog.v(TAG, "Native error arg1:" + arg1 + " arg2:" + arg2);
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(arg1);
                        }
                    };

                    handler.post(runnable);
                }
            }
        }
    };

    public LowLightProcessorImpl(Context context, Size[] sizeList) {
        super(context, sizeList);

        NativeProcessorParameters parameter = new NativeProcessorParameters();
        parameter.set(NativeProcessorParameters.STILL_SIZE_LIST, mSupportedSizes);

        mProcessor = new NativeProcessor("com.samsung.android.sdk.camera.processor.lls", parameter);
        mProcessor.setNativeEventCallback(mNativeEventCallback);

        mParameters = new ProcessorParameterImpl(mProcessor.getParameters(), getClass().getSuperclass());
        // After fixing camera id 0 on native, parameters are fetched again so the stored copy and
        // mMaxCount match what native now reports.
        mParameters.set(SCameraProcessor.CAMERA_ID, 0);
        mProcessor.setParameters(mParameters.getNativeParameter());
        mParameters = new ProcessorParameterImpl(mProcessor.getParameters(), getClass().getSuperclass());
        mMaxCount = mParameters.get(SCameraProcessor.MULTI_INPUT_COUNT_RANGE);
    }

    @Override
    public void initialize() {
        checkNotInitialized();

        // E.g. with STILL_SIZE 1920x1080, requestMultiProcess rejects any image that is not
        // 1920x1080.
        mInputSize = mParameters.get(SCameraProcessor.STILL_SIZE);
        mInputFormat = mParameters.get(SCameraProcessor.STILL_INPUT_FORMAT).intValue();
        mOutputFormat = mParameters.get(SCameraProcessor.STILL_OUTPUT_FORMAT).intValue();

        // Started before native initialize because the background handler is its argument.
        startBackgroundThread();
        mProcessor.initialize(mBackgroundHandler);
        // Created after native initialize, so an exception there leaves mBufferHelper unset.
        mBufferHelper = new ByteBufferHelper();
        setInitialized(true);
    }

    @Override
    public synchronized void deinitialize() {
        checkInitialized();

        // Native is shut down before the thread its handler belongs to is quit and joined.
        mProcessor.deinitialize();
        stopBackgroundThread();
        mBufferHelper = null;

        setInitialized(false);
    }

    @Override
    public SCameraProcessorParameter getParameters() {
        // Returns a new wrapper each call, built from the current native parameters.
        return new ProcessorParameterImpl(mParameters.getNativeParameter(), getClass().getSuperclass());
    }

    @Override
    public void setParameters(SCameraProcessorParameter params) {
        Precondition.checkNotNull(params, "SCameraProcessorParameter must not null");
        // Only this implementation's parameter type exposes a native parameter, so any other type
        // is refused.
        if (!(params instanceof ProcessorParameterImpl)) {
            throw new IllegalArgumentException("Malformed SCameraProcessorParameter.");
        }
        ProcessorParameterImpl param = (ProcessorParameterImpl) params;
        // Callable before initialize, as it neither checks initialization nor synchronizes.
        mProcessor.setParameters(param.getNativeParameter());
        mParameters = new ProcessorParameterImpl(mProcessor.getParameters(), getClass().getSuperclass());
        mMaxCount = mParameters.get(SCameraProcessor.MULTI_INPUT_COUNT_RANGE);
    }

    @Override
    public synchronized void requestMultiProcess(List<Image> data) {
        checkInitialized();

        Precondition.checkNotNull(data, "data must not null");

        // E.g. a 1-image list fails here when the range's lower bound is 2, before sizes are
        // checked.
        Precondition.checkArgumentInRange(data.size(), mMaxCount.getLower().intValue(), mMaxCount.getUpper().intValue(), "List<Image> Size");
        Precondition.checkCollectionElementsNotNull(data, "data");

        // Ensure every image matches the configured input size and format
        for (Image i : data) {
            Size imageSize = new Size(i.getWidth(), i.getHeight());
            if (i.getFormat() != mInputFormat || !imageSize.equals(mInputSize)) {
                // A size mismatch is reported as the reason even when the format is also wrong.
                String reason = imageSize.equals(mInputSize) ? "format is invalid." : "size is invalid";
                SDKLog.e(TAG, String.format("Image with size (w=%d, h=%d) and format 0x%x is not valid, %s",
                        imageSize.getWidth(), imageSize.getHeight(), i.getFormat(), reason));
                throw new IllegalArgumentException(String.format("Image with size (w=%d, h=%d) and format 0x%x is not valid, %s",
                        imageSize.getWidth(), imageSize.getHeight(), i.getFormat(), reason));
            }
        }

        // The count command and all sends share one try, so a failure in either is logged once and
        // rethrown; images sent before a failure stay sent.
        try {
            // Tell the native side how many images will follow
            mProcessor.sendCommand(1000, data.size(), 0);

            for (Image i : data) {
                mProcessor.sendToNative(64, mBufferHelper.getByteBuffer(i));
            }
        } catch (RuntimeException e) {
            SDKLog.e(TAG, "Process image fail");
            throw e;
        }
    }

    @Override
    public void setEventCallback(EventCallback callback, Handler handler) {
        checkInitialized();

        // What gets stored is checkHandler's return value rather than the raw argument.
        handler = checkHandler(handler, callback);

        // Passing null for the callback clears both fields, so later events go nowhere.
        if (null != callback) {
            mUserHandler = handler;
            mUserCallback = callback;
        } else {
            mUserHandler = null;
            mUserCallback = null;
        }

    }

    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("LLS_BG_Thread");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            // Queued messages still run after quitSafely; join blocks until the thread exits.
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
}
