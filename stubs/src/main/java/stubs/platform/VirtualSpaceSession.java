/*
 * Stand-in for a session of the device's virtual space service (off-screen virtual displays that
 * apps are launched on), which this machine lacks. Each screen keeps its size, bounds, rotation,
 * priority, surface and focus; it reports itself ready to its callback when asked to resend its
 * state, and closed when closed. This machine has no virtual display, so no activity is launched
 * and no input is dispatched.
 */
package stubs.platform;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.RemoteException;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.Surface;

import com.samsung.android.virtualspace.IVSScreen;
import com.samsung.android.virtualspace.IVSScreenCallback;
import com.samsung.android.virtualspace.IVSSession;

import java.util.ArrayList;
import java.util.List;

public class VirtualSpaceSession extends IVSSession.Stub {
    private static final int DEFAULT_WIDTH = 1920, DEFAULT_HEIGHT = 1080;
    private final List<Screen> mScreens = new ArrayList<>();
    private int mKeyboardMode;
    private boolean mCursorVisible;

    public void close() throws RemoteException {
        List<Screen> screens;
        synchronized (this) {
            screens = new ArrayList<>(mScreens);
        }
        for (Screen screen : screens) {
            screen.close();
        }
    }

    public IVSScreen createScreenDefault(int flags) {
        return createScreen(DEFAULT_WIDTH, DEFAULT_HEIGHT, 160, flags);
    }

    public synchronized IVSScreen createScreen(int width, int height, int densityDpi, int flags) {
        Screen screen = new Screen(width, height);
        mScreens.add(screen);
        return screen;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public synchronized void setVirtualKeyboardMode(int mode) {
        mKeyboardMode = mode;
    }

    public synchronized void setMouseCursorVisibility(boolean enable) {
        mCursorVisible = enable;
    }

    private final class Screen extends IVSScreen.Stub {
        private final Rect mBounds;
        private IVSScreenCallback mCallback;
        private Surface mSurface;
        private int mRotation = Surface.ROTATION_0;
        private int mPriority = 50;
        private boolean mFocused;
        private boolean mClosed;

        Screen(int width, int height) {
            mBounds = new Rect(0, 0, width, height);
        }

        public void registerCallback(IVSScreenCallback callback) {
            mCallback = callback;
        }

        public boolean launchActivity(Intent intent) {
            return false;
        }

        public void close() throws RemoteException {
            synchronized (VirtualSpaceSession.this) {
                mScreens.remove(this);
            }
            mClosed = true;
            if (mCallback != null) {
                mCallback.onClosed(this);
            }
        }

        public void clear() {
        }

        public void getSize(Point outSize) {
            outSize.set(mBounds.width(), mBounds.height());
        }

        public boolean dispatchInputEvent(InputEvent event) {
            return false;
        }

        public void takeFocus() {
            mFocused = true;
        }

        public void releaseFocus() {
            mFocused = false;
        }

        public int getRotation() {
            return mRotation;
        }

        public void setRotation(int rotation) {
            mRotation = rotation;
        }

        public void resendState() throws RemoteException {
            if (mCallback == null) {
                return;
            }
            if (mClosed) {
                mCallback.onClosed(this);
            } else {
                mCallback.onReady(this);
                mCallback.onBoundsChanged(this, new Rect(mBounds));
            }
        }

        public void setSurface(Surface surface) {
            mSurface = surface;
        }

        public void setPriority(int value) {
            mPriority = value;
        }

        public int getPriority() {
            return mPriority;
        }

        public void getBounds(Rect outBounds) {
            outBounds.set(mBounds);
        }

        public int getOrientation() {
            return mBounds.width() >= mBounds.height()
                    ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        }

        public int getAppOrientation() {
            return getOrientation();
        }

        public void redirectSystemWindows(int windowTypes, boolean set) {
        }
    }
}
