/*
 * Delivers air-motion hand events from the sensor context service to a caller's ChangeListener,
 * through a context manager bound to the given Looper. The constructor requires a successfully
 * initialized Sgesture and copies it and its support flag into static fields. Info's constructor
 * checks those fields, so Info objects can exist only after some SgestureHand has been
 * constructed. start() wraps the listener in an SContextListener registered for context type 7 and
 * turns each event into an Info. stop() unregisters it, and each instance holds at most one
 * listener at a time.
 */
package com.samsung.android.sdk.gesture;

import android.hardware.scontext.SContextAirMotion;
import android.hardware.scontext.SContextEvent;
import android.hardware.scontext.SContextListener;
import android.hardware.scontext.SContextManager;
import android.os.Looper;
import android.util.Log;

public class SgestureHand {
    private LooperContextManager handler;
    private ChangeListener changeListener = null;
    private SContextListener contextListener = null;
    /**
     * Static and shared by all instances, so the most recently constructed SgestureHand's Sgesture
     * wins.
     */
    private static Sgesture sgesture = null;
    /**
     * Static, and overwritten by every constructor call.
     */
    private static boolean supported;
    /**
     * Copied at construction, so later changes to the Sgesture are not seen.
     */
    private boolean speedSupported;

    public SgestureHand(Looper looper, Sgesture sgesture) {
        if (looper == null) {
            throw new NullPointerException("SgestureHand : Looper is null. ");
        }
        if (sgesture == null) {
            throw new NullPointerException("SgestureHand : Sgesture is null. ");
        }
        if (sgesture.context == null) {
            throw new IllegalArgumentException("SgestureHand : Sgesture.initialize() is not called. ");
        }
        if (!sgesture.initialized) {
            throw new IllegalStateException("SgestureHand : initialize() is not successful. ");
        }
        this.handler = new LooperContextManager(looper);
        // These statics are assigned before the support check, so they stay set even when the
        // constructor then throws.
        SgestureHand.sgesture = sgesture;
        supported = sgesture.isFeatureEnabled(Sgesture.TYPE_HAND_PRIMITIVE);
        this.speedSupported = sgesture.handSpeedSupported;
        if (!supported) {
            throw new IllegalStateException("SgestureHand : This device is not supported. ");
        }
    }

    public void start(int type, ChangeListener listener) {
        if (type < 0 || type > 0) {
            throw new IllegalArgumentException("SgestureHand : Type value is wrong. ");
        }
        if (listener == null) {
            throw new IllegalArgumentException("SgestureHand : ChangeListener is null. ");
        }
        if (!supported) {
            throw new IllegalStateException("SgestureHand : This device is not supported. ");
        }
        // A second start() requires stop() first.
        if (this.changeListener != null) {
            throw new IllegalStateException("SgestureHand : ChangeListener is already registered. ");
        }
        this.changeListener = listener;
        this.contextListener = listener == null ? null : new SContextListener() {
            public final void onSContextChanged(SContextEvent event) {
                // The timestamp is taken with System.nanoTime when the callback runs, not read
                // from the event.
                long nanoTime = System.nanoTime();
                Info info = new Info();
                // For any other event type, the Info keeps its default zero fields and is still
                // passed on.
                if (event.scontext.getType() == 7) {
                    SContextAirMotion sContextAirMotion = event.getAirMotionContext();
                    info.setAngle(sContextAirMotion.getAngle());
                    info.type = 0;
                    // Without speed support the value is -1, and the error is logged again on
                    // every event.
                    int speed = SgestureHand.this.speedSupported ? sContextAirMotion.getSpeed() : -1;
                    if (!SgestureHand.this.speedSupported) {
                        Log.e("SgestureHand", "This device cannot support the speed of the hand movement.");
                    }
                    info.setSpeed(speed);
                    info.timeStamp = nanoTime;
                }
                listener.onChanged(info);
            }
        };
        this.handler.registerListener(this.contextListener, 7);
    }

    public void stop() {
        // After stop(), changeListener is null again, so start() may be called anew.
        if (this.changeListener == null) {
            throw new IllegalStateException("SgestureHand : start() is not called");
        }
        // Unregistering needs the same wrapper object, so the fields are cleared only afterwards.
        this.handler.unregisterListener(this.contextListener, 7);
        this.changeListener = null;
        this.contextListener = null;
    }

    public static class Info {
        private long timeStamp;
        private int type;
        private int angle;
        private int speed;

        /**
         * Throws unless some SgestureHand has been constructed and the last constructor call found
         * support.
         */
        public Info() {
            if (SgestureHand.sgesture == null) {
                throw new IllegalStateException("SgestureHand.Info : SgestureHand is not created. ");
            }
            if (!SgestureHand.supported) {
                throw new IllegalStateException("SgestureHand.Info : This device is not supported. ");
            }
        }

        public int getType() {
            return this.type;
        }

        public long getTimeStamp() {
            return this.timeStamp;
        }

        public int getAngle() {
            return this.angle;
        }

        final void setAngle(int angle) {
            this.angle = angle;
        }

        public int getSpeed() {
            return this.speed;
        }

        final void setSpeed(int speed) {
            this.speed = speed;
        }
    }

    public interface ChangeListener {
        void onChanged(Info info);
    }

    /**
     * Binds SContextManager to the Looper passed to the constructor; each override only delegates
     * to super.
     */
    private static final class LooperContextManager extends SContextManager {
        public LooperContextManager(Looper looper) {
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
}
