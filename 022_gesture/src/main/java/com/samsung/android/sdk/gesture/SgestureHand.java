/*
 * Delivers hand primitive gesture events from the platform context service to one caller listener
 * at a time. Construction needs an initialized, supported Sgesture and builds a context manager
 * bound to the given Looper. start() wraps the ChangeListener in an SContextListener that turns
 * each event into an Info and registers it for context type 7. stop() unregisters that wrapper and
 * clears both listeners, after which start() may be called again.
 */
package com.samsung.android.sdk.gesture;

import android.hardware.scontext.SContextEvent;
import android.hardware.scontext.SContextListener;
import android.hardware.scontext.SContextManager;
import android.os.Looper;

public class SgestureHand {
    private ContextListenerManager contextManager;
    private SContextListener contextListener;
    private ChangeListener listener;
    private boolean supported;

    /**
     * Read-only for callers; its fields are filled only by the listener wrapper in start().
     */
    public static class Info {
        private int angle;
        private long timeStamp;
        private int type;

        public int getType() {
            return this.type;
        }

        public long getTimeStamp() {
            return this.timeStamp;
        }

        public int getAngle() {
            return this.angle;
        }

        final void setAngle(int value) {
            this.angle = value;
        }
    }

    public interface ChangeListener {
        void onChanged(Info info);
    }

    /**
     * Subclass used so the manager can be built with a caller-chosen Looper; each override just
     * delegates to the superclass.
     */
    private static final class ContextListenerManager extends SContextManager {
        public ContextListenerManager(Looper looper) {
            super(looper);
        }

        @Override
        public final boolean registerListener(SContextListener listener, int type) {
            return super.registerListener(listener, type);
        }

        @Override
        public final void unregisterListener(SContextListener listener, int type) {
            super.unregisterListener(listener, type);
        }

        @Override
        public final void unregisterListener(SContextListener listener) {
            super.unregisterListener(listener);
        }
    }

    public SgestureHand(Looper looper, Sgesture gesture) {
        this.listener = null;
        this.contextListener = null;
        if (looper == null) {
            throw new NullPointerException("Looper is null !!");
        } else if (gesture == null) {
            throw new NullPointerException("Sgesture is null !!");
        } else if (gesture.context == null) {
            // Tests the context field directly, so a missing initialize() surfaces here as
            // IllegalArgumentException rather than the IllegalStateException that
            // isFeatureEnabled() would throw.
            throw new IllegalArgumentException("Initailize() is not called !!");
        } else {
            this.contextManager = new ContextListenerManager(looper);
            // supported is fixed at construction; an instance that gets past this line always has
            // it true.
            this.supported = gesture.isFeatureEnabled(Sgesture.TYPE_HAND_PRIMITIVE);
            if (!this.supported) {
                throw new IllegalStateException("This device is not supported in SgestureHand");
            }
        }
    }

    public void start(int gesture, ChangeListener listener) {
        if (gesture < 0 || gesture > 0) {
            throw new IllegalArgumentException("type value is wrong");
        } else if (listener == null) {
            throw new IllegalArgumentException("Listener is null in SgeatureHand");
        } else if (!this.supported) {
            throw new IllegalStateException("This device is not supported in SgestureHand");
        } else if (this.listener == null) {
            this.listener = listener;
            final ChangeListener target = this.listener;
            // target is non-null here, so the wrapper is always created.
            this.contextListener = target == null ? null : new SContextListener() {
                public final void onSContextChanged(SContextEvent event) {
                    // The timestamp is taken when the callback runs, from System.nanoTime(), not
                    // from the event itself.
                    long timeStamp = System.nanoTime();
                    Info info = new Info();
                    // Events of any other type still reach the listener, with an Info whose angle,
                    // timestamp and type stay 0.
                    if (event.scontext.getType() == 7) {
                        info.setAngle(event.getAirMotionContext().getAngle());
                        info.timeStamp = timeStamp;
                        info.type = 0;
                    }
                    target.onChanged(info);
                }
            };
            // The registration result is ignored; listener is already set, so stop() will still
            // try to unregister.
            this.contextManager.registerListener(this.contextListener, 7);
        } else {
            throw new IllegalStateException("multiple Listener is not supported in SgestureHand");
        }
    }

    public void stop() {
        // Calling stop() before start(), or twice in a row, throws.
        if (this.listener == null) {
            throw new IllegalStateException("start() is not called");
        }
        this.contextManager.unregisterListener(this.contextListener, 7);
        // Clearing both fields after unregistering lets a later start() accept a new listener.
        this.listener = null;
        this.contextListener = null;
    }
}
