/*
 * Wraps a remote IVSScreen handle obtained from a session and exposes it as a local screen object.
 * Each public call forwards to mScreen, and on RemoteException it logs a warning and returns a
 * fallback instead of throwing: false, an empty Point or Rect, ROTATION_0, -1 or
 * ORIENTATION_UNDEFINED. Remote notifications come back through mCallbackProxy, registered in the
 * constructor, which relays them to at most one StateListener and at most one EventListener. The
 * flags mClosed and mOnReadySent are shared between listener registration and those callbacks, so
 * a newly registered listener hears onReady once, and a listener registered after closing still
 * hears onClosed.
 */
package com.samsung.android.virtualspace;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.RemoteException;
import android.util.Log;
import android.view.InputEvent;
import android.view.Surface;
import android.view.WindowManager;

public class SemVirtualSpaceScreen {

    /**
     * Screen creation flags are bit masks meant to be OR-ed together; the session's validateFlags
     * accepts only combinations of these three bits, so 0x30 passes and 0x80 is rejected.
     */
    public static final int FLAG_REDIRECT_MAIN_DISPLAY = 0x10;

    public static final int FLAG_CLEAR_MAIN_DISPLAY = 0x20;

    public static final int FLAG_ENABLE_HW_COMPOSITION = 0x40;

    /**
     * These bounds are checked by setPriority: values from PRIORITY_LOW to PRIORITY_MAX inclusive
     * are accepted, so 0 and 100 pass while -1 or 101 throw.
     */
    public static final int PRIORITY_MAX = 100;
    public static final int PRIORITY_HIGH = 90;
    public static final int PRIORITY_NORMAL = 50;
    public static final int PRIORITY_LOW = 0;

    private final IVSScreen mScreen;
    private StateListener mStateListener;
    private EventListener mEventListener;
    /**
     * Set only when the remote side reports onClosed, not by close(); once true,
     * registerStateListener answers a new listener with onClosed instead of registering it.
     */
    private boolean mClosed;
    /**
     * Guards onReady so a registered StateListener hears it once; registerStateListener clears it
     * before asking the remote side to resend state.
     */
    private boolean mOnReadySent;

    /**
     * Registers the callback stub before returning; if that remote call fails, the object is still
     * constructed but no listener callbacks will arrive.
     */
    SemVirtualSpaceScreen(SemVirtualSpaceSession session, IVSScreen screen) {
        if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "SemVirtualSpaceScreen()");
        mScreen = screen;
        try {
            mScreen.registerCallback(mCallbackProxy);
        } catch (RemoteException e) {
            Log.w("SemVirtualSpace", "registerCallback failed with", e);
        }
    }

    /**
     * Returns the remote result, or false when the call to the remote screen fails.
     */
    public boolean launchActivity(Intent intent) {
        if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "launchActivity() " + intent);
        try {
            return mScreen.launchActivity(intent);
        } catch (RemoteException e) {
            Log.w("SemVirtualSpace", "Call failed with", e);
            return false;
        }
    }

    /**
     * Only requests closing; mClosed stays false until the remote side calls back onClosed, so
     * listeners learn of the close through that callback.
     */
    public void close() {
        if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "screen close()");
        try {
            mScreen.close();
        } catch (RemoteException e) {
            Log.w("SemVirtualSpace", "Call failed with", e);
        }
    }

    public void clear() {
        if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "clear()");
        try {
            mScreen.clear();
        } catch (RemoteException e) {
            Log.w("SemVirtualSpace", "Call failed with", e);
        }
    }

    /**
     * Fills a fresh Point through the remote out-parameter; if the call fails, the caller gets (0,
     * 0) rather than null.
     */
    public Point getSize() {
        Point outSize = new Point();
        try {
            mScreen.getSize(outSize);
        } catch (RemoteException e) {
            Log.w("SemVirtualSpace", "Call failed with", e);
        }
        return outSize;
    }

    public boolean dispatchInputEvent(InputEvent event) {
        try {
            return mScreen.dispatchInputEvent(event);
        } catch (RemoteException e) {
            Log.w("SemVirtualSpace", "Call failed with", e);
            return false;
        }
    }

    public void requestFocus() {
        if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "takeFocus()");
        try {
            mScreen.takeFocus();
        } catch (RemoteException e) {
            Log.w("SemVirtualSpace", "Call failed with", e);
        }
    }

    public void clearFocus() {
        if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "grabFocus()");
        try {
            mScreen.releaseFocus();
        } catch (RemoteException e) {
            Log.w("SemVirtualSpace", "Call failed with", e);
        }
    }

    /**
     * Falls through to ROTATION_0 on failure, which cannot be told apart from a real zero
     * rotation.
     */
    public int getRotation() {
        try {
            return mScreen.getRotation();
        } catch (RemoteException e) {
            Log.w("SemVirtualSpace", "Call failed with", e);
        }
        return Surface.ROTATION_0;
    }

    /**
     * Set target rotation for windows in the screen
     * @param rotation One of the {@link android.view.Surface#ROTATION_0 rotations}
     */
    public void setRotation(final int rotation) {
        if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "setRotation(" + rotation + ")");
        // Only the four Surface rotation constants (0 through 3) are forwarded; any other value,
        // such as 4 or -1, throws IllegalArgumentException before any remote call.
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_90:
            case Surface.ROTATION_180:
            case Surface.ROTATION_270:
                try {
                    mScreen.setRotation(rotation);
                } catch (RemoteException e) {
                    Log.w("SemVirtualSpace", "Call failed with", e);
                }
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void registerStateListener(final StateListener listener) {
        if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "registerStateListener(" + listener + ")");
        // Rejects null and a second, different listener; registering the same listener again is
        // allowed and goes through the same steps again.
        if (listener == null || (mStateListener != null && mStateListener != listener)) {
            throw new IllegalArgumentException();
        }
        // A screen already reported closed is not registered: the listener gets onClosed
        // synchronously and mStateListener stays unchanged.
        if (mClosed) {
            listener.onClosed(this);
        } else {
            mStateListener = listener;
            // Clearing the flag before resendState lets the replayed state produce one onReady for
            // this listener, even if an earlier one was already sent.
            mOnReadySent = false;
            try {
                mScreen.resendState();
            } catch (RemoteException e) {
                Log.w("SemVirtualSpace", "Call failed with", e);
            }
        }
    }

    /**
     * Only the currently registered listener can be removed; passing null or any other listener
     * throws.
     */
    public void unregisterStateListener(final StateListener listener) {
        if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "unregisterStateListener(" + listener + ")");
        if (listener == null || mStateListener != listener) {
            throw new IllegalArgumentException();
        }
        mStateListener = null;
    }

    /**
     * Same single-listener rule as for state listeners, but no state is replayed, so events fired
     * before registration are not seen.
     */
    public void registerEventListener(final EventListener listener) {
        if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "registerEventListener(" + listener + ")");
        if (listener == null || (mEventListener != null && mEventListener != listener)) {
            throw new IllegalArgumentException();
        }
        mEventListener = listener;
    }

    public void unregisterEventListener(final EventListener listener) {
        if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "unregisterEventListener(" + listener + ")");
        if (listener == null || mEventListener != listener) {
            throw new IllegalArgumentException();
        }
        mEventListener = null;
    }

    public void setSurface(Surface surface) {
        if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "setSurface()");
        try {
            mScreen.setSurface(surface);
        } catch (RemoteException e) {
            Log.w("SemVirtualSpace", "Call failed with", e);
        }
    }

    public void setPriority(int value) {
        if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "setPriority(" + value + ")");
        // Checked before the remote call, so out-of-range values never reach the remote screen.
        if (value < PRIORITY_LOW || value > PRIORITY_MAX) {
            throw new IllegalArgumentException();
        }
        try {
            mScreen.setPriority(value);
        } catch (RemoteException e) {
            Log.w("SemVirtualSpace", "Call failed with", e);
        }
    }

    public int getPriority() {
        if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "getPriority()");
        try {
            return mScreen.getPriority();
        } catch (RemoteException e) {
            Log.w("SemVirtualSpace", "Call failed with", e);
        }
        // -1 lies outside PRIORITY_LOW..PRIORITY_MAX, so callers can tell a failed call from a
        // real priority.
        return -1;
    }

    /**
     * As with getSize, a failed call yields an empty, all-zero Rect rather than null.
     */
    public Rect getBounds() {
        if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "getBounds()");
        Rect outBounds = new Rect();
        try {
            mScreen.getBounds(outBounds);
        } catch (RemoteException e) {
            Log.w("SemVirtualSpace", "Call failed with", e);
        }
        return outBounds;
    }

    public int getOrientation() {
        try {
            return mScreen.getOrientation();
        } catch (RemoteException e) {
            Log.w("SemVirtualSpace", "Call failed with", e);
        }
        return Configuration.ORIENTATION_UNDEFINED;
    }

    public int getAppOrientation() {
        if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "getAppOrientation()");
        try {
            return mScreen.getAppOrientation();
        } catch (RemoteException e) {
            Log.w("SemVirtualSpace", "Call failed with", e);
        }
        // Unlike getOrientation, the fallback here is -1 rather than ORIENTATION_UNDEFINED.
        return -1;
    }

    /**
     * windowTypes and set go to the remote screen unchecked; redirectIME uses this method with the
     * input-method window type.
     */
    public void redirectSystemWindows(int windowTypes, boolean set) {
        if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "redirectSystemWindows(" + windowTypes + ", " + set + ")");
        try {
            mScreen.redirectSystemWindows(windowTypes, set);
        } catch (RemoteException e) {
            Log.w("SemVirtualSpace", "Call failed with", e);
        }
    }

    public void redirectIME(boolean set) {
        redirectSystemWindows(WindowManager.LayoutParams.TYPE_INPUT_METHOD, set);
    }

    /**
     * Receives lifecycle notifications; onReady is delivered once per registration, and onClosed
     * may come either from the remote callback or directly from registerStateListener.
     */
    public interface StateListener {
        void onReady(SemVirtualSpaceScreen screen);
        void onClosed(SemVirtualSpaceScreen screen);
        void onLost(SemVirtualSpaceScreen screen);
    }

    /**
     * Receives change notifications relayed from the remote screen; the two default methods let
     * implementations ignore IME and top-task updates.
     */
    public interface EventListener {
        void onContentChanged(SemVirtualSpaceScreen screen, boolean hasVisibleContent);
        void onBoundsChanged(SemVirtualSpaceScreen screen, Rect bounds);
        void onOrientationChanged(SemVirtualSpaceScreen screen, int orientation);
        void onAppOrientationChanged(SemVirtualSpaceScreen screen, int orientation);
        default void onIMETargetChanged(SemVirtualSpaceScreen screen, boolean isTarget) {}
        default void onTopTaskUpdated(SemVirtualSpaceScreen screen, int taskId) {}
    }

    /**
     * Binder stub handed to mScreen in the constructor; each method uses its IVSScreen argument
     * only for logging, reports this wrapper to the listener, and drops the event when no listener
     * is set.
     */
    private final IVSScreenCallback.Stub mCallbackProxy = new IVSScreenCallback.Stub() {
        @Override
        public void onReady(IVSScreen screen) {
            if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "onReady " + screen);
            // Setting the flag before calling out means a second onReady, whether repeated or
            // produced by resendState, is dropped until a new registration resets it.
            if (mStateListener != null && !mOnReadySent) {
                mOnReadySent = true;
                mStateListener.onReady(SemVirtualSpaceScreen.this);
            }
        }

        @Override
        public void onClosed(IVSScreen screen) {
            if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "onClosed " + screen);
            mClosed = true; // OK for this to happen before listener is registered
            if (mStateListener != null) {
                mStateListener.onClosed(SemVirtualSpaceScreen.this);
            }
        }

        @Override
        public void onLost(IVSScreen screen) {
            if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "onLost " + screen);
            // Unlike onClosed, a lost screen does not set mClosed, so a later
            // registerStateListener still registers and asks for state again.
            if (mStateListener != null) {
                mStateListener.onLost(SemVirtualSpaceScreen.this);
            }
        }

        @Override
        public void onContentChanged(IVSScreen screen, boolean hasVisibleContent) {
            if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "onContentChanged " + screen + " " + hasVisibleContent);
            if (mEventListener != null) {
                mEventListener.onContentChanged(SemVirtualSpaceScreen.this, hasVisibleContent);
            }
        }

        @Override
        public void onBoundsChanged(IVSScreen screen, Rect bounds) {
            if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "onBoundsChanged " + screen + " " + bounds);
            if (mEventListener != null) {
                mEventListener.onBoundsChanged(SemVirtualSpaceScreen.this, bounds);
            }
        }

        @Override
        public void onOrientationChanged(IVSScreen screen, int orientation) {
            if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "onOrientationChanged " + screen + " " + orientation);
            if (mEventListener != null) {
                mEventListener.onOrientationChanged(SemVirtualSpaceScreen.this, orientation);
            }
        }

        @Override
        public void onAppOrientationChanged(IVSScreen screen, int orientation) {
            if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "onAppOrientationChanged " + screen + " " + orientation);
            if (mEventListener != null) {
                mEventListener.onAppOrientationChanged(SemVirtualSpaceScreen.this, orientation);
            }
        }

        @Override
        public void onIMETargetChanged(IVSScreen screen, boolean isTarget) {
            if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "onIMETargetChanged " + screen + " " + isTarget);
            if (mEventListener != null) {
                mEventListener.onIMETargetChanged(SemVirtualSpaceScreen.this, isTarget);
            }
        }

        @Override
        public void onTopTaskUpdated(IVSScreen screen, int taskId) {
            if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "onTopTaskUpdated " + screen + " " + taskId);
            if (mEventListener != null) {
                mEventListener.onTopTaskUpdated(SemVirtualSpaceScreen.this, taskId);
            }
        }
    };
}
