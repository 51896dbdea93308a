/*
 * Runs a multi-image still processor backed by a native processor and hands the result back
 * through a user callback and handler. The constructor creates the native processor with the
 * supported size list, fixes camera id 0, then reads the parameters and the allowed input count
 * back from native. initialize snapshots the size and formats and starts a background handler
 * thread that the native side is initialized with; deinitialize undoes both. requestMultiProcess
 * validates the list and sends each image's buffer under code 64. Native events come through
 * mNativeEventCallback and are reposted to the user handler: code 64 as a finished image, code 1
 * as an error.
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
import com.samsung.android.sdk.camera.processor.SCameraHdrProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessorParameter;

import java.nio.ByteBuffer;
import java.util.List;

public final class HdrProcessorImpl extends SCameraHdrProcessor {
    private static final String TAG = HdrProcessorImpl.class.getSimpleName();

    private final NativeProcessor mProcessor;
    /**
     * Rebuilt from mProcessor.getParameters() after every set, so it holds what the native side
     * reports rather than the caller's object.
     */
    private ProcessorParameterImpl mParameters;
    /**
     * Non-null only between initialize and deinitialize.
     */
    private ByteBufferHelper mBufferHelper;
    /**
     * Written together with mUserCallback by setEventCallback; events are dropped unless both are
     * non-null.
     */
    private Handler mUserHandler;
    private EventCallback mUserCallback;
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    /**
     * Size and the two formats are snapshotted in initialize, so a later setParameters changes
     * validation and output labelling only after the next initialize.
     */
    private Size mInputSize;
    private int mInputFormat;
    private int mOutputFormat;
    /**
     * Bounds for the list size in requestMultiProcess, refreshed each time parameters are read
     * back.
     */
    private Range<Integer> mMaxCount;

    /**
     * Copies callback and handler into locals before checking, so a concurrent setEventCallback
     * cannot clear one between the null check and the post. Codes other than 64 and 1 are ignored.
     */
    private NativeProcessor.NativeEventCallback mNativeEventCallback = new NativeProcessor.NativeEventCallback() {
        @Override
        public void onEvent(int what, int arg1, int arg2, ByteBuffer data) {
            final EventCallback callback = mUserCallback;
            final Handler handler = mUserHandler;
            if (callback != null && handler != null) {
                // Same code 64 that requestMultiProcess uses to send each image.
                if (what == 64) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // This runs on the user handler, so mInputSize is read when it runs,
                            // not when it is posted; the callback is the one set when the event
                            // arrived. The result is labelled
                            // with the output format but the configured input width and height.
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

    public HdrProcessorImpl(Context context, Size[] sizeList) {
        super(context, sizeList);

        NativeProcessorParameters parameter = new NativeProcessorParameters();
        parameter.set(NativeProcessorParameters.STILL_SIZE_LIST, mSupportedSizes);

        mProcessor = new NativeProcessor("com.samsung.android.sdk.camera.processor.hdr", parameter);
        mProcessor.setNativeEventCallback(mNativeEventCallback);

        mParameters = new ProcessorParameterImpl(mProcessor.getParameters(), getClass().getSuperclass());
        // Camera id 0 is pushed to native, then parameters are read again so mParameters and
        // mMaxCount reflect native state after the change.
        mParameters.set(SCameraProcessor.CAMERA_ID, 0);
        mProcessor.setParameters(mParameters.getNativeParameter());
        mParameters = new ProcessorParameterImpl(mProcessor.getParameters(), getClass().getSuperclass());
        mMaxCount = mParameters.get(SCameraProcessor.MULTI_INPUT_COUNT_RANGE);
    }

    @Override
    public void initialize() {
        checkNotInitialized();

        // For example, if STILL_SIZE is 4000x3000, each image passed to requestMultiProcess must
        // be exactly 4000x3000.
        mInputSize = mParameters.get(SCameraProcessor.STILL_SIZE);
        mInputFormat = mParameters.get(SCameraProcessor.STILL_INPUT_FORMAT).intValue();
        mOutputFormat = mParameters.get(SCameraProcessor.STILL_OUTPUT_FORMAT).intValue();
        mBufferHelper = new ByteBufferHelper();

        // The thread must run before native initialize, because its handler is passed in.
        startBackgroundThread();
        mProcessor.initialize(mBackgroundHandler);

        setInitialized(true);
    }

    @Override
    public synchronized void deinitialize() {
        checkInitialized();

        // Native is stopped first, then the thread whose handler it was given is quit and joined.
        mProcessor.deinitialize();
        stopBackgroundThread();

        mBufferHelper = null;

        setInitialized(false);
    }

    @Override
    public SCameraProcessorParameter getParameters() {
        // Builds a fresh wrapper around the current native parameters on each call.
        return new ProcessorParameterImpl(mParameters.getNativeParameter(), getClass().getSuperclass());
    }

    @Override
    public void setParameters(SCameraProcessorParameter params) {
        Precondition.checkNotNull(params, "SCameraProcessorParameter must not null");
        // Only this implementation's parameter type carries a native parameter object, so any
        // other type is refused.
        if (!(params instanceof ProcessorParameterImpl)) {
            throw new IllegalArgumentException("Malformed SCameraProcessorParameter.");
        }
        ProcessorParameterImpl param = (ProcessorParameterImpl) params;

        // Not synchronized and not gated on initialization, so it can run before initialize.
        mProcessor.setParameters(param.getNativeParameter());
        mParameters = new ProcessorParameterImpl(mProcessor.getParameters(), getClass().getSuperclass());
        mMaxCount = mParameters.get(SCameraProcessor.MULTI_INPUT_COUNT_RANGE);
    }

    @Override
    public synchronized void requestMultiProcess(List<Image> data) {
        checkInitialized();

        Precondition.checkNotNull(data, "data must not null");
        // For example, a list of 5 images against a range whose upper bound is 3 fails here before
        // any image is inspected.
        Precondition.checkArgumentInRange(data.size(), mMaxCount.getLower().intValue(), mMaxCount.getUpper().intValue(), "List<Image> Size");
        Precondition.checkCollectionElementsNotNull(data, "data");

        // Ensure every image matches the configured input size and format
        for (Image i : data) {
            Size imageSize = new Size(i.getWidth(), i.getHeight());
            if (i.getFormat() != mInputFormat || !imageSize.equals(mInputSize)) {
                // Size is blamed whenever it differs, even if the format differs too.
                String reason = imageSize.equals(mInputSize) ? "format is invalid." : "size is invalid";
                SDKLog.e(TAG, String.format("Image with size (w=%d, h=%d) and format 0x%x is not valid, %s",
                        imageSize.getWidth(), imageSize.getHeight(), i.getFormat(), reason));
                throw new IllegalArgumentException(String.format("Image with size (w=%d, h=%d) and format 0x%x is not valid, %s",
                        imageSize.getWidth(), imageSize.getHeight(), i.getFormat(), reason));
            }
        }

        // Every image was checked before the first send; a send failure partway still leaves the
        // earlier images already delivered, and the exception is rethrown after logging.
        for (Image i : data) {
            try {
                mProcessor.sendToNative(64, mBufferHelper.getByteBuffer(i));
            } catch (RuntimeException e) {
                SDKLog.e(TAG, "Process image fail");
                throw e;
            }
        }
    }

    @Override
    public void setEventCallback(EventCallback callback, Handler handler) {
        checkInitialized();

        // The stored handler is whatever checkHandler returns, not necessarily the argument.
        handler = checkHandler(handler, callback);

        // A null callback clears both fields, which stops delivery of later events.
        if (null != callback) {
            mUserHandler = handler;
            mUserCallback = callback;
        } else {
            mUserHandler = null;
            mUserCallback = null;
        }

    }

    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("HDR_BG_Thread");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            // quitSafely lets messages already queued run before the looper ends; join then waits
            // for the thread to finish.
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
