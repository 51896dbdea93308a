/*
 * Wraps a remote IVSSession and creates screens from it, checking flags and dimensions locally
 * before the remote call and wrapping any returned IVSScreen in a SemVirtualSpaceScreen. Other
 * methods forward key events, keyboard mode and cursor visibility, logging RemoteException instead
 * of throwing.
 */
package com.samsung.android.virtualspace;

import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;

public class SemVirtualSpaceSession {

    public static final int VIRTUAL_KEYBOARD_MODE_DISABLED = -1;

    public static final int VIRTUAL_KEYBOARD_MODE_SINGLE = 0;

    public static final int VIRTUAL_KEYBOARD_MODE_FOLLOW = 1;

    /**
     * 0x10 | 0x20 | 0x40 = 0x70; validateFlags throws when any bit outside this mask is set, so
     * flags 0 and 0x70 pass while 0x71 does not.
     */
    private static final int FLAG_AVAILABLE =
            SemVirtualSpaceScreen.FLAG_REDIRECT_MAIN_DISPLAY
            | SemVirtualSpaceScreen.FLAG_CLEAR_MAIN_DISPLAY
            | SemVirtualSpaceScreen.FLAG_ENABLE_HW_COMPOSITION;

    private final IVSSession mSession;

    SemVirtualSpaceSession(IVSSession session) {
        if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "SemVirtualSpaceSession()");
        mSession = session;
    }

    private static void validateFlags(int flags) {
        if ((flags & ~FLAG_AVAILABLE) != 0) {
            throw new IllegalArgumentException();
        }
    }

    public void close() {
        Log.i("SemVirtualSpace", "session close()");
        try {
            mSession.close();
        } catch (RemoteException e) {
            Log.w("SemVirtualSpace", "Call failed with", e);
        }
    }

    /**
     * Returns null both when the remote session returns no screen and when the call fails, so
     * callers must check the result.
     */
    public SemVirtualSpaceScreen createScreen(int flags) {
        Log.i("SemVirtualSpace", String.format("createScreen(0x%x)", flags));
        validateFlags(flags);
        try {
            IVSScreen screen = mSession.createScreenDefault(flags);
            return screen == null ? null : new SemVirtualSpaceScreen(this, screen);
        } catch (RemoteException e) {
            Log.w("SemVirtualSpace", "Call failed with", e);
        }
        return null;
    }

    public SemVirtualSpaceScreen createScreen(int width, int height, int densityDpi, int flags) {
        Log.i("SemVirtualSpace", String.format("createScreen(%d, %d, %d, 0x%x)", width, height, densityDpi, flags));
        validateFlags(flags);
        // A zero or negative size or density throws, but only after the flags have passed, so bad
        // flags are reported first.
        if (width <= 0 || height <= 0 || densityDpi <= 0) {
            throw new IllegalArgumentException();
        }
        try {
            IVSScreen screen = mSession.createScreen(width, height, densityDpi, flags);
            return screen == null ? null : new SemVirtualSpaceScreen(this, screen);
        } catch (RemoteException e) {
            Log.w("SemVirtualSpace", "Call failed with", e);
        }
        return null;
    }

    /**
     * Session-wide key dispatch, as opposed to the per-screen dispatchInputEvent; false also
     * covers a failed remote call.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "dispatchKeyEvent(" + event + ")");
        try {
            return mSession.dispatchKeyEvent(event);
        } catch (RemoteException e) {
            Log.w("SemVirtualSpace", "Call failed with", e);
            return false;
        }
    }

    /**
     * mode reaches the remote session without any local check against the VIRTUAL_KEYBOARD_MODE_
     * constants.
     */
    public void setVirtualKeyboardMode(int mode) {
        if (SemVirtualSpaceManager.DEBUG) Log.d("SemVirtualSpace", "setVirtualKeyboardMode(" + mode + ")");
        try {
            mSession.setVirtualKeyboardMode(mode);
        } catch (RemoteException e) {
            Log.w("SemVirtualSpace", "Call failed with", e);
        }
    }

    public void setMouseCursorVisibility(boolean enable) {
        try {
            mSession.setMouseCursorVisibility(enable);
        } catch (RemoteException e) {
            Log.w("SemVirtualSpace", "Call failed with", e);
        }
    }
}
