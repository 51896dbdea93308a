/*
 * Wraps one native processor whose state is reached through mNativeContext, which native_setup
 * fills in. A caller constructs it, optionally sets the event callback, calls initialize with a
 * handler, exchanges parameters, data and commands, and then calls deinitialize and close. Every
 * call except setNativeEventCallback and close throws once closed. The callback and handler fields
 * are read and written under the instance lock, so an event arriving on another thread sees their
 * current values.
 */
package com.samsung.android.sdk.camera.impl.internal;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * Java side of a processor in the native engine (libscamera_jni), picked by its feature name. The
 * parameters cross as the flattened "key=value;..." string of NativeProcessorParameters. Events
 * from the engine arrive through postEventFromNative and are delivered on the handler given to
 * initialize().
 */
public final class NativeProcessor {
    private static final String TAG = "SEC_SDK/" + NativeProcessor.class.getSimpleName();

    public interface NativeEventCallback {
        void onEvent(int event, int arg1, int arg2, ByteBuffer data);
    }

    private long mNativeContext; // accessed by native methods
    private final String processorName;
    private NativeEventCallback eventCallback;
    private Handler eventHandler;
    /**
     * Set only under the instance lock and never cleared, so a closed processor stays closed.
     */
    private boolean closed = false;

    public NativeProcessor(String processorName, NativeProcessorParameters parameters) {
        Precondition.checkNotNull(processorName, "processorName must not null");
        Precondition.checkNotNull(parameters, "parameters must not null");
        this.processorName = processorName;
        // Handing native code a WeakReference rather than this leaves the Java object collectable;
        // the same reference comes back as processorRef in postEventFromNative.
        native_setup(new WeakReference<NativeProcessor>(this), processorName, parameters.flatten());
    }

    /**
     * False when the native engine is not loaded.
     */
    public static boolean checkCoreBaseLoaded() {
        try {
            // An unlinked native method throws UnsatisfiedLinkError, which is turned into false so
            // callers can probe without catching it.
            return native_checkCoreBaseLoaded();
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    public synchronized void setNativeEventCallback(NativeEventCallback callback) {
        this.eventCallback = callback;
    }

    public NativeProcessorParameters getParameters() {
        checkNotClosed();
        NativeProcessorParameters parameters = new NativeProcessorParameters();
        String flattened = native_getParameters();
        // A null result is treated as empty text, which gives an empty parameter set.
        parameters.unflatten(flattened == null ? "" : flattened);
        return parameters;
    }

    public void setParameters(NativeProcessorParameters parameters) {
        checkNotClosed();
        Precondition.checkNotNull(parameters, "parameters must not null");
        native_setParameters(parameters.flatten());
    }

    public void initialize(Handler handler) {
        checkNotClosed();
        synchronized (this) {
            // The handler is stored before native_initialize runs, so events raised during
            // initialization are already routed to it. If initialization fails, the handler stays
            // set.
            eventHandler = handler;
        }
        if (!native_initialize()) {
            throw new RuntimeException("Fail to initialize " + processorName);
        }
    }

    public void deinitialize() {
        checkNotClosed();
        native_deinitialize();
        synchronized (this) {
            // The handler is cleared only after native_deinitialize, so events raised during
            // teardown still go to it; later events run on the thread that delivers them.
            eventHandler = null;
        }
    }

    public void sendToNative(int type, ByteBuffer data) {
        checkNotClosed();
        // A false return from native code becomes a RuntimeException that names the processor.
        if (!native_sendToNative(type, data)) {
            throw new RuntimeException("Fail to send data to " + processorName);
        }
    }

    public void sendCommand(int command, int arg1, int arg2) {
        checkNotClosed();
        native_sendCommand(command, arg1, arg2);
    }

    /**
     * The lock plus the closed flag make native_release run at most once, even when close is
     * called again or from several threads.
     */
    public synchronized void close() {
        if (!closed) {
            closed = true;
            native_release();
        }
    }

    private synchronized void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("NativeProcessor " + processorName + " is closed.");
        }
    }

    /**
     * Called by the native engine.
     */
    @SuppressWarnings("unchecked")
    private static void postEventFromNative(Object processorRef, final int event, final int arg1, final int arg2, final ByteBuffer data) {
        // processorRef is the WeakReference passed to native_setup; once the processor has been
        // collected, the event is dropped.
        final NativeProcessor processor = ((WeakReference<NativeProcessor>) processorRef).get();
        if (processor == null) {
            return;
        }
        Handler handler;
        // The handler is read once here, but the callback is read when the runnable runs, so a
        // callback replaced between the post and the run is the one that gets the event.
        synchronized (processor) {
            handler = processor.eventHandler;
        }
        Runnable dispatch = new Runnable() {
            @Override
            public void run() {
                NativeEventCallback callback;
                synchronized (processor) {
                    callback = processor.eventCallback;
                }
                if (callback != null) {
                    callback.onEvent(event, arg1, arg2, data);
                }
            }
        };
        if (handler != null) {
            handler.post(dispatch);
        } else {
            // With no handler, the callback runs synchronously on the thread that called into
            // Java.
            dispatch.run();
        }
    }

    private static native boolean native_checkCoreBaseLoaded();

    private native void native_setup(Object processorRef, String processorName, String parameters);

    private native String native_getParameters();

    private native void native_setParameters(String parameters);

    private native boolean native_initialize();

    private native void native_deinitialize();

    private native boolean native_sendToNative(int type, ByteBuffer data);

    private native void native_sendCommand(int command, int arg1, int arg2);

    private native void native_release();
}
