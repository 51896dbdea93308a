/*
 * Delivers air-motion hand gestures from the platform scontext service to a single client
 * callback. The constructor needs an initialized Sgesture that reports TYPE_HAND_PRIMITIVE
 * support, and builds an SContextManager subclass from the caller's Looper. start wraps the
 * ChangeListener in an AirMotionListener and registers that wrapper for context type 7. stop
 * unregisters the same wrapper and clears both listener fields, which lets start be called again.
 * Each event becomes a fresh Info holding type, receipt time and angle.
 */
package com.samsung.android.sdk.gesture;

import android.hardware.scontext.SContextAirMotion;
import android.hardware.scontext.SContextEvent;
import android.hardware.scontext.SContextListener;
import android.hardware.scontext.SContextManager;
import android.os.Looper;

public class SgestureHand {
    private HandContextManager manager;
    private boolean supported;
    private ChangeListener changeListener;
    private SContextListener contextListener;

    /**
     * Throws NullPointerException for a null looper or sgesture, and IllegalArgumentException if
     * initialize has not stored a context. It throws IllegalStateException when the device lacks
     * support, even though the signature does not declare it.
     */
    public SgestureHand(Looper looper, Sgesture sgesture) throws NullPointerException, IllegalArgumentException {
        super();
        this.changeListener = null;
        this.contextListener = null;
        if(looper == null) {
            throw new NullPointerException("Looper is null !!");
        }

        if(sgesture == null) {
            throw new NullPointerException("Sgesture is null !!");
        }

        if(sgesture.context == null) {
            throw new IllegalArgumentException("Initailize() is not called !!");
        }

        // Created before the support check, so on an unsupported device a manager is still built
        // before the exception is thrown.
        this.manager = new HandContextManager(looper);
        this.supported = sgesture.isFeatureEnabled(Sgesture.TYPE_HAND_PRIMITIVE);
        if(!this.supported) {
            throw new IllegalStateException("This device is not supported in SgestureHand");
        }
    }

    public void start(int type, ChangeListener listener) throws IllegalStateException {
        // Accepts only 0 (TYPE_HAND_PRIMITIVE); for example, 1 or -1 throws.
        if(type > 0 || type < 0) {
            throw new IllegalStateException("type value is wrong");
        }

        if(!this.supported) {
            throw new IllegalStateException("This device is not supported in SgestureHand");
        }

        // A non-null changeListener marks a running session, so a second start without a stop
        // throws, and stop requires it to be set.
        if(this.changeListener == null) {
            this.changeListener = listener;
            SContextListener newListener = listener == null ? null : new AirMotionListener(listener);
            this.contextListener = newListener;
            this.manager.registerListener(this.contextListener, 7);
        }else {
            throw new IllegalStateException("multiple Listener is not supported in SgestureHand");
        }
    }

    public void stop() throws IllegalStateException {
        if(this.changeListener == null) {
            throw new IllegalStateException("start() is not called");
        }

        // Must pass the same wrapper instance that start registered, because the client's
        // ChangeListener itself was never registered.
        this.manager.unregisterListener(this.contextListener, 7);
        this.changeListener = null;
        this.contextListener = null;
    }

    static class AirMotionListener implements SContextListener {
        private final ChangeListener listener;

        AirMotionListener(ChangeListener listener) {
            super();
            this.listener = listener;
        }

        public final void onSContextChanged(SContextEvent event) {
            // The timestamp is taken when the callback runs, not read from the event.
            long nanoTime = System.nanoTime();
            Info info = new Info();
            // Events of any other context type still reach the client as an Info left at its
            // defaults: type 0, timestamp 0 and angle 0.
            if(event.scontext.getType() == 7) {
                SContextAirMotion acm = event.getAirMotionContext();
                info.setAngle(acm.getAngle());
                info.type = 0;
                info.timeStamp = nanoTime;
            }

            this.listener.onChanged(info);
        }
    }

    /**
     * Each override only forwards to SContextManager; none adds behaviour.
     */
    private static final class HandContextManager extends SContextManager {
        public HandContextManager(Looper looper) {
            super(looper);
        }

        @Override
        public final boolean registerListener(SContextListener listener, int contextType) {
            return super.registerListener(listener, contextType);
        }
        @Override
        public final void unregisterListener(SContextListener listener, int contextType) {
            super.unregisterListener(listener, contextType);
        }
        @Override
        public final void unregisterListener(SContextListener listener) {
            super.unregisterListener(listener);
        }
    }

    public static interface ChangeListener {
        public abstract void onChanged(Info info);
    }

    /**
     * AirMotionListener writes type and timeStamp directly, which nested-class access permits, and
     * sets angle through setAngle; clients can only read them. A type of 0 matches
     * Sgesture.TYPE_HAND_PRIMITIVE.
     */
    public static class Info {
        private int type;
        private long timeStamp;
        private int angle;

        public Info() {
            super();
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
    }
}
