/*
 * Base class shared by every processor: it declares the parameter keys common to all of them and
 * tracks the initialized and closed state that close and the check helpers rely on. Subclasses
 * implement initialize, deinitialize and performClose. They must call setInitialized to keep the
 * flag in step, because close calls deinitialize only when the flag is set. checkHandler resolves
 * the Handler that goes with a callback.
 */
package com.samsung.android.sdk.camera.processor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.util.Size;

import com.samsung.android.sdk.camera.impl.internal.TypeReferenceForSDK;

/**
 * Base of the processors made by {@link SCameraProcessorManager}. A processor is initialised
 * before use, deinitialised after, and closed once.
 */
public abstract class SCameraProcessor implements AutoCloseable {
    /**
     * Keys shared by all processors. ProcessorParameterImpl finds them by reflection on the
     * processor's superclasses and offers only those the native side lists as available.
     */
    public static final SCameraProcessorParameter.Key<Integer> CAMERA_ID = new SCameraProcessorParameter.Key<>("camera-id", int.class);
    public static final SCameraProcessorParameter.Key<Size> STILL_SIZE = new SCameraProcessorParameter.Key<>("still-size", Size.class);
    public static final SCameraProcessorParameter.Key<Integer> STILL_INPUT_FORMAT = new SCameraProcessorParameter.Key<>("still-input-format", int.class);
    public static final SCameraProcessorParameter.Key<Integer> STILL_OUTPUT_FORMAT = new SCameraProcessorParameter.Key<>("still-output-format", int.class);
    public static final SCameraProcessorParameter.Key<Size> STREAM_SIZE = new SCameraProcessorParameter.Key<>("stream-size", Size.class);
    public static final SCameraProcessorParameter.Key<Integer> STREAM_FORMAT = new SCameraProcessorParameter.Key<>("stream-format", int.class);
    /**
     * Range<Integer> has no class literal, so an anonymous TypeReferenceForSDK subclass carries
     * the full generic type to the native key.
     */
    public static final SCameraProcessorParameter.Key<Range<Integer>> MULTI_INPUT_COUNT_RANGE = new SCameraProcessorParameter.Key<>("multi-input-count-range", new TypeReferenceForSDK<Range<Integer>>() {
    });
    public static final SCameraProcessorParameter.Key<Integer> LENS_FACING = new SCameraProcessorParameter.Key<>("lens-facing", int.class);
    public static final SCameraProcessorParameter.Key<Integer> SENSOR_ORIENTATION = new SCameraProcessorParameter.Key<>("sensor-orientation", int.class);
    public static final SCameraProcessorParameter.Key<int[]> SENSOR_VIEW_ANGLE = new SCameraProcessorParameter.Key<>("sensor-view-angle", int[].class);

    protected final Context mContext;
    protected final Size[] mSupportedSizes;
    /**
     * Changed only through setInitialized; close reads it to decide whether to deinitialize first.
     */
    private boolean initialized = false;
    /**
     * Set to true only at the end of close and never reset.
     */
    private boolean closed = false;

    protected SCameraProcessor(Context context, Size[] supportedSizes) {
        this.mContext = context;
        this.mSupportedSizes = supportedSizes;
    }

    public abstract void initialize();

    public abstract void deinitialize();

    public abstract SCameraProcessorParameter getParameters();

    public abstract void setParameters(SCameraProcessorParameter parameters);

    /**
     * Deinitialises if needed, then releases the processor; later calls throw.
     */
    @Override
    public synchronized void close() {
        // A repeated close returns at once without touching the processor again.
        if (closed) {
            return;
        }
        if (initialized) {
            deinitialize();
        }
        performClose();
        // Set only after performClose returns, so if deinitialize or performClose throws, the
        // processor is not marked closed and a later close runs again.
        closed = true;
    }

    protected abstract void performClose();

    /**
     * Synchronized on the same monitor as close, so the check cannot interleave with a close in
     * progress.
     */
    protected synchronized void throwIfProcessorIsClosed() {
        if (closed) {
            throw new IllegalStateException("Processor is already closed.");
        }
    }

    protected void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Processor is not initialized.");
        }
    }

    protected void checkNotInitialized() {
        if (initialized) {
            throw new IllegalStateException("Processor is already initialized.");
        }
    }

    /**
     * Subclasses pass true once initialize has done its work and false after deinitialize;
     * otherwise close and the check methods act on a wrong state.
     */
    protected void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * A callback needs a handler: the given one, else one on the calling thread's looper.
     */
    protected static <T> Handler checkHandler(Handler handler, T callback) {
        // Without a callback the handler is returned as it is, possibly null; a given handler is
        // always used unchanged.
        if (callback == null || handler != null) {
            return handler;
        }
        // For example, setting a callback from the main thread with a null handler yields a
        // Handler on the main looper, while a worker thread without a looper gets the exception.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalArgumentException("No handler given, and current thread has no looper!");
        }
        return new Handler(looper);
    }
}
