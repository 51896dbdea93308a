/*
 * Encodes a list of same-size ARGB_8888 bitmaps into one animated GIF held in memory and delivers
 * the bytes to the registered callback. initialize starts one handler thread that runs each
 * encoding job, and a thread pool, sized to the processor count, that prepares frames in parallel.
 * deinitialize tears both down once any running job has ended. Frame delay and frame size come
 * from the parameters, which setParameters checks before storing. The processing flag, guarded by
 * lock, allows only one job at a time and lets deinitialize wait for it.
 */
package com.samsung.android.sdk.camera.impl.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;

import com.samsung.android.sdk.camera.impl.internal.AnimatedGifEncoder;
import com.samsung.android.sdk.camera.impl.internal.AnimatedGifEncoder.FrameData;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessorParameters;
import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.internal.SDKUtil.Log;
import com.samsung.android.sdk.camera.processor.SCameraGifProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessorParameter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class GifProcessorImpl extends SCameraGifProcessor {
    private final static String logTag = "SEC_SDK/" + GifProcessorImpl.class.getSimpleName();
    /**
     * Holds the current GIF_FRAME_DURATION and STILL_SIZE; requests read them, and setParameters
     * replaces them only after both values pass validation.
     */
    private ProcessorParameterImpl parameters;

    /**
     * Runs processFrame for each frame of a job; created in initialize and shut down in
     * deinitialize.
     */
    private ExecutorService executor;
    private HandlerThread processingThread;
    /**
     * Runs the encoding job posted by requestMultiProcess on processingThread, so the caller
     * returns at once.
     */
    private Handler processingHandler;

    private Handler callbackHandler;
    private EventCallback eventCallback;

    private final Object lock = new Object();
    /**
     * True from the moment a job is accepted until its runnable finishes, whether it succeeds or
     * fails; read and written only while holding lock.
     */
    private boolean processing = false;

    public GifProcessorImpl(Context context, Size[] sizes) {
        super(context, sizes);

        parameters = new ProcessorParameterImpl(this.getClass().getSuperclass());
        // Defaults are 100 ms per frame and 320x240 frames, both inside the ranges setParameters
        // enforces.
        parameters.set(GIF_FRAME_DURATION, 100);
        parameters.set(STILL_SIZE, new Size(320, 240));

        // Advertises only these two keys as settable parameters.
        parameters.getNativeParameter().set(NativeProcessorParameters.AVAILABLE_KEY_LIST,
                new String[]{GIF_FRAME_DURATION.getName(), STILL_SIZE.getName()});
    }

    @Override
    public void initialize() {
        throwIfProcessorIsClosed();
        checkNotInitialized();

        startBackgroundThread();

        // One worker per available processor, so on an 8-core device up to 8 frames are prepared
        // at once.
        executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

        setInitialized(true);
    }

    @Override
    public synchronized void deinitialize() {
        throwIfProcessorIsClosed();
        checkInitialized();

        // Wait until a running encoding job has finished.
        synchronized (lock) {
            // lock.wait releases lock, so the job's finally block can clear processing and notify.
            // The monitor on this stays held, which blocks a new requestMultiProcess meanwhile. An
            // interrupt just sends the loop back to re-check the flag.
            while (processing)
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            Log.v(logTag, "Wait processing done.");
        }

        executor.shutdown();

        try {
            // Gives frame tasks that are still running up to two seconds; teardown continues
            // either way.
            executor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }

        stopBackgroundThread();

        setInitialized(false);
    }

    @Override
    public SCameraProcessorParameter getParameters() {
        throwIfProcessorIsClosed();

        // Returns a fresh wrapper built from the current native parameter, which callers edit and
        // pass back through setParameters.
        return new ProcessorParameterImpl(parameters.getNativeParameter(), getClass().getSuperclass());
    }

    @Override
    public synchronized void setParameters(SCameraProcessorParameter param) {
        throwIfProcessorIsClosed();
        Precondition.checkNotNull(param, "SCameraProcessorParameter must not null");
        if (!(param instanceof ProcessorParameterImpl)) {
            throw new IllegalArgumentException("Malformed SCameraProcessorParameter.");
        }

        try {
            ProcessorParameterImpl newParameters = (ProcessorParameterImpl) param;
            Size stillSize = newParameters.get(STILL_SIZE);
            Integer frameDuration = newParameters.get(GIF_FRAME_DURATION);

            Precondition.checkNotNull(stillSize, "STILL_SIZE must not null");
            Precondition.checkNotNull(frameDuration, "GIF_FRAME_DURATION must not null");
            // Accepted ranges are a delay of 10 to 60000 ms and a width and height of 1 to 1024
            // each. For example, 1280x720 fails on width before anything is stored.
            Precondition.checkArgumentInRange(frameDuration, 10, 60000, "GIF_FRAME_DURATION");
            Precondition.checkArgumentInRange(stillSize.getWidth(), 1, 1024, "STILL_SIZE");
            Precondition.checkArgumentInRange(stillSize.getHeight(), 1, 1024, "STILL_SIZE");

            // Reached only when every check has passed, so the two stored values never get out of
            // step.
            parameters.set(GIF_FRAME_DURATION, frameDuration);
            parameters.set(STILL_SIZE, stillSize);

        } catch (RuntimeException e) {
            // Validation failures propagate unchanged; only checked exceptions are wrapped below.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("setParameters failed: " + e.getMessage(), e);
        }
    }

    @Override
    public synchronized void requestMultiProcess(final List<Bitmap> data) {
        throwIfProcessorIsClosed();
        checkInitialized();

        Precondition.checkNotNull(data, "data must not null");
        Precondition.checkCollectionElementsNotNull(data, "data");

        if (data.isEmpty()) {
            throw new IllegalArgumentException("data must not empty");
        }
        // Snapshotted here so a later setParameters cannot change the size or delay of a job that
        // has already been posted.
        final Size stillSize = parameters.get(STILL_SIZE);
        final int frameDuration = parameters.get(GIF_FRAME_DURATION);

        for (Bitmap bitmap : data) {
            Size current = new Size(bitmap.getWidth(), bitmap.getHeight());
            // Each bitmap must be ARGB_8888 and exactly STILL_SIZE. The message names size when
            // the size differs and format otherwise, so with default parameters a 640x480 bitmap
            // is rejected as "size is invalid".
            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888 ||
                    !current.equals(stillSize)) {
                String message;
                if (current.equals(stillSize)) {
                    message = "format is invalid.";
                } else {
                    message = "size is invalid";
                }

                Log.e(logTag, String.format("Image with size (w=%d, h=%d) and format %s is not valid, %s",
                        current.getWidth(), current.getHeight(), bitmap.getConfig().toString(), message));

                throw new IllegalArgumentException(String.format("Image with size (w=%d, h=%d) and format %s is not valid, %s",
                        current.getWidth(), current.getHeight(), bitmap.getConfig().toString(), message));
            }
        }

        synchronized (lock) {
            // A second request while a job is running is refused, not queued.
            if (processing) {
                throw new RuntimeException("requestProcess fail. previous requestMultiProcess not finished.");
            }

            processing = true;
            Log.v(logTag, "Post Processing runnable.");
        }

        processingHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.v(logTag, "Processing started.");
                try {
                    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    final AnimatedGifEncoder encoder = new AnimatedGifEncoder();
                    encoder.setDelay(frameDuration);
                    encoder.setRepeat(0);
                    encoder.setSize(stillSize.getWidth(), stillSize.getHeight());

                    // The start result is combined with every later step; a single false turns
                    // into the error path after finish.
                    boolean result = encoder.start(stream);

                    // Frames are prepared in parallel, then written in order.
                    List<Future<FrameData>> dataFutureList = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        final Bitmap frame = data.get(i);
                        final int frameIndex = i;
                        // Each frame goes to the pool with its index, and all tasks share the same
                        // encoder instance.
                        Future<FrameData> future = executor.submit(new Callable() {
                            public FrameData encodeFrame() throws Exception {
                                return AnimatedGifEncoder.processFrame(encoder, frame, frameIndex);
                            }

                            @Override
                            public Object call() throws Exception {
                                return encodeFrame();
                            }
                        });
                        dataFutureList.add(future);
                    }

                    // Futures are awaited in submission order, so frames are written in input
                    // order even if frame 2 is ready before frame 0. get rethrows a task failure
                    // as an ExecutionException, which reaches the catch below.
                    for (Future<FrameData> dataFuture : dataFutureList) {
                        FrameData frameData = dataFuture.get();
                        if (frameData == null) {
                            throw new RuntimeException("No frmaedata.");
                        }
                        result &= encoder.writeFrame(frameData);
                    }

                    result &= encoder.finish();

                    if (!result) {
                        throw new RuntimeException("Fail to processing.");
                    }

                    // Callback and handler are read once into locals, so a concurrent
                    // setEventCallback cannot pair a non-null callback with a null handler.
                    final EventCallback callback = eventCallback;
                    final Handler handler = callbackHandler;
                    if (callback != null && handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the callback thread after finish, so the stream already
                                // holds the complete GIF.
                                callback.onProcessCompleted(stream.toByteArray());
                            }
                        });
                    }
                } catch (Throwable throwable) {
                    // Any exception or error in the job is logged and reported through onError
                    // with the fixed code below, if a callback is set.
                    Log.e(logTag, "Processing error.", throwable);
                    final EventCallback callback = eventCallback;
                    final Handler handler = callbackHandler;
                    if (callback != null && handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(5003);
                            }
                        });
                    }
                } finally {
                    synchronized (lock) {
                        // Runs after success and failure alike; notifyAll wakes a deinitialize
                        // waiting for the job.
                        processing = false;
                        Log.v(logTag, "Processing done.");
                        lock.notifyAll();
                    }
                }
            }
        });
    }

    @Override
    public void setEventCallback(EventCallback callback, Handler handler) {
        throwIfProcessorIsClosed();
        checkInitialized();

        handler = checkHandler(handler, callback);

        // A null callback clears both fields, and the results of later jobs are then dropped.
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

    }

    private void startBackgroundThread() {
        processingThread = new HandlerThread("DOF_BG_Thread");
        processingThread.start();
        processingHandler = new Handler(processingThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (processingThread != null) {
            // deinitialize calls this only after processing has gone false and while holding this
            // monitor, so no accepted job is lost when queued runnables are dropped.
            processingHandler.removeCallbacksAndMessages(null);

            // quitSafely lets the looper finish messages that are already due, and join waits for
            // the thread to exit. The fields are cleared only if join was not interrupted.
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
}
