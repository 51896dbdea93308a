/*
 * Connects a window's caption or header controls to window-management actions: back, close,
 * maximize, minimize, rotate, moving between fullscreen, freeform and split layouts, pinning,
 * opacity and header style. The constructor and update() cache the window's activity token, the
 * Dex state and the header type. Most actions need that token and only log an "ignore" message
 * when it is null. Header-type and pin-state changes are two-step: setHeaderType() and
 * toggleWindowPinState() raise a busy flag and send a request. The matching dispatch...Changed()
 * callback stores the new value, refreshes the caption view and clears the flag.
 */
package com.samsung.android.multiwindow;

import android.app.Activity;
import android.app.ActivityTaskManager;
import android.app.IActivityTaskManager;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewRootImpl;
import android.view.Window;

import com.android.internal.policy.DecorView;
import com.android.internal.widget.DecorCaptionView;

public class MultiSplitActions {
    private static final String TAG = "MultiSplitActions";

    private final IActivityTaskManager mActivityTaskManager;
    private final DecorView mDecor;
    private final MultiWindowManager mMultiWindowManager;
    private final Window mWindow;
    /**
     * Null when the window's context is not an Activity; update() re-reads it.
     */
    private IBinder mToken;
    private boolean mIsDexEnabled;
    // Header type 1 is the caption bar; other values mean the handler.
    private int mHeaderType;
    /**
     * Set by setHeaderType() when a request is sent and cleared only by
     * dispatchHeaderTypeChanged(), so a second change requested before the callback arrives is
     * dropped.
     */
    private boolean mIsChangingHeaderType = false;
    /**
     * 0 means not yet read from configuration (see initWindowPinState), 1 unpinned but pinnable, 2
     * pinned.
     */
    private int mWindowPinState = 0;
    /**
     * Raised by toggleWindowPinState() and cleared only by dispatchWindowPinStateChanged(), so
     * repeated toggles are ignored until the new state is reported back.
     */
    private boolean mIsChangingWindowPinState = false;
    /**
     * Last opacity set or read for the task; setWindowOpacity() compares against it to detect
     * crossings of fully opaque.
     */
    private float mWindowOpacity;

    public MultiSplitActions(Window window) {
        mWindowOpacity = 1.0f;
        mWindow = window;
        DecorView decor = (DecorView) window.getDecorView();
        mDecor = decor;
        MultiWindowManager multiWindowManager = MultiWindowManager.getInstance();
        mMultiWindowManager = multiWindowManager;
        mActivityTaskManager = ActivityTaskManager.getService();
        // Activity windows supply their token; other contexts leave it null, which turns most
        // actions below into logged no-ops.
        mToken = window.getContext() instanceof Activity
                ? window.getContext().getActivityToken()
                : null;
        mIsDexEnabled = decor.isDexEnabled();
        // Dex forces the bar header regardless of the value stored in the manager.
        mHeaderType = mIsDexEnabled
                ? 1
                : multiWindowManager.getFreeformHeaderType();
    }

    /**
     * Builds a back key event stamped with the current uptime for the decor's display. A caption
     * window routes it to its parent window, and if there is no parent the event is dropped. Any
     * other window injects through InputManager.
     */
    private void sendBackKeyEvent(int action) {
        long uptimeMillis = SystemClock.uptimeMillis();
        KeyEvent keyEvent = new KeyEvent(uptimeMillis, uptimeMillis, action, 4, 0, 0, -1, 0, 72, 257, mDecor.getContext().getDisplayId());
        if (mDecor.isDecorCaptionWindow()) {
            Window parentWindow = mDecor.getParentWindow();
            if (parentWindow != null) {
                parentWindow.injectInputEvent(keyEvent);
                return;
            }
            return;
        }
        InputManager.getInstance().injectInputEvent(keyEvent, 0);
    }

    public void back() {
        // Runs on a new thread, so the caller returns at once. Down is sent before up to make one
        // complete press. If the down injection throws, the up event is never sent and the
        // exception is only printed.
        new Thread(() -> {
            try {
                sendBackKeyEvent(KeyEvent.ACTION_DOWN);
                sendBackKeyEvent(KeyEvent.ACTION_UP);
                Log.i(TAG, "back: success, send back key");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }).start();
    }

    public void close() {
        // Fullscreen and freeform windows are dismissed directly and their opacity is reset. Every
        // other mode is treated as split and asks the manager to remove this task from split
        // screen.
        if (isFreeformMode() || isFullscreen()) {
            mWindow.dispatchOnWindowDismissed(true, false);
            Log.i(TAG, "close: success, call dispatchOnWindowDismissed");
            // Only has effect when a token exists; otherwise setWindowOpacity() does nothing.
            setWindowOpacity(1.0f);
        } else {
            if (mToken != null) {
                mMultiWindowManager.dismissTaskInSplitScreen(mToken);
                Log.i(TAG, "close: success, call dismissTaskInSplitScreen");
            } else {
                Log.i(TAG, "close: ignore, call dismissTaskInSplitScreen");
            }
        }
    }

    /**
     * Callback side of setHeaderType(): it applies the reported type only if it differs, but
     * always clears the busy flag so later setHeaderType() calls are accepted again.
     */
    public void dispatchHeaderTypeChanged(final int type) {
        if (mHeaderType != type) {
            mHeaderType = type;
            DecorCaptionView decorCaptionView = mDecor.getDecorCaptionView();
            if (decorCaptionView != null) {
                decorCaptionView.onHeaderTypeChanged(mHeaderType == 1);
            }
            ViewRootImpl viewRootImpl = mDecor.getViewRootImpl();
            if (viewRootImpl != null) {
                // Asks for the root render node to be redrawn so the new header style shows
                // without waiting for another invalidation.
                viewRootImpl.requestInvalidateRootRenderNode();
            }
        }
        mIsChangingHeaderType = false;
    }

    /**
     * Callback side of toggleWindowPinState(); it also serves initWindowPinState(), and clearing
     * the flag here lets the next toggle through.
     */
    public void dispatchWindowPinStateChanged(final int state) {
        if (mWindowPinState != state) {
            mWindowPinState = state;
            DecorCaptionView view = mDecor.getDecorCaptionView();
            if (view != null) {
                view.onWindowPinStateChanged(isPinned());
            }
        }
        mIsChangingWindowPinState = false;
    }

    public DecorView getDecorView() {
        return mDecor;
    }

    public int getMultiSplitFlags() {
        return mMultiWindowManager.getMultiSplitFlags();
    }

    public IBinder getToken() {
        return mToken;
    }

    public Window getWindow() {
        return mWindow;
    }

    public float getWindowOpacity() {
        if (mToken != null) {
            // Refreshes the cached opacity from the manager on each call; without a token it
            // reports 1.0 and leaves the cache unchanged.
            mWindowOpacity = mMultiWindowManager.getFreeformAlpha(mToken);
            return mWindowOpacity;
        }
        return 1.0f;
    }

    public boolean hasWindowFocus() {
        // Non-short-circuit OR evaluates both focus checks; the result is true if either the
        // window or its task reports focus.
        return mDecor.hasWindowFocus() | mDecor.hasWindowFocusInTask();
    }

    public void initWindowPinState() {
        Configuration config;
        // Runs only while the state is still 0, seeding it from the current configuration. Once a
        // real state arrives, later calls are no-ops.
        if (mWindowPinState == 0) {
            config = mDecor.getResources().getConfiguration();
            dispatchWindowPinStateChanged(config.windowConfiguration.getFreeformTaskPinningState());
        }
    }

    public boolean isFreeformMode() {
        return mDecor.getWindowingMode() == 5;
    }

    public boolean isFullscreen() {
        return mDecor.getWindowingMode() == 1;
    }

    public boolean isHeaderTypeBar() {
        return mHeaderType == 1;
    }

    public boolean isHorizontalSplitState() {
        int multiSplitFlags = mMultiWindowManager.getMultiSplitFlags();
        // True if either the 0x100 or the 0x400 bit of the manager's flags is set.
        return (multiSplitFlags & 0x100) != 0 || (multiSplitFlags & 0x400) != 0;
    }

    public boolean isMultiWindowSupported() {
        if (mToken != null) {
            boolean supportsMultiWindow = mMultiWindowManager.supportsMultiWindow(mToken);
            Log.d(TAG, "isMultiWindowSupported: support=" + supportsMultiWindow);
            return supportsMultiWindow;
        }
        return false;
    }

    public boolean isPinned() {
        return mWindowPinState == 2;
    }

    public boolean isRestartDialogDisabled() {
        return mMultiWindowManager.isDisabledNonResizeableAppRestartDialog();
    }

    public boolean isSplitMode() {
        int windowingMode = mDecor.getWindowingMode();
        return windowingMode == 3
                || windowingMode == 4
                || windowingMode == 12;
    }

    public boolean isSplitModeEnabled() {
        return (mMultiWindowManager.getMultiSplitFlags() & 1) != 0;
    }

    public boolean isSplitModeSupported() {
        if (mWindow.getContext() instanceof Activity) {
            Activity activity = (Activity) mWindow.getContext();
            // Asks the manager which multi-window modes this activity's info allows and tests bit
            // 2; non-Activity contexts report false.
            return (mMultiWindowManager.getSupportedMultiWindowModes(activity.getActivityInfo()) & 2) != 0;
        }
        return false;
    }

    public boolean isWindowPinStateChangeable() {
        // States 1 and 2 can be toggled; state 0, or any other value, cannot.
        return mWindowPinState == 2 || mWindowPinState == 1;
    }

    public void maximize() {
        // Freeform windows, and any window under Dex, toggle their freeform mode; other modes exit
        // multi-window instead.
        if (isFreeformMode() || mIsDexEnabled) {
            if (mToken != null) {
                try {
                    mActivityTaskManager.getActivityClientController().toggleFreeformWindowingMode(mToken);
                    if (!mIsDexEnabled) {
                        // Opacity is reset to 1.0 after toggling, except under Dex.
                        setWindowOpacity(1.0f);
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "maximize: Cannot change task workspace. " + e);
                } finally {
                    Log.i(TAG, "maximize: success, call toggleFreeformWindowingMode");
                }
            } else {
                Log.i(TAG, "maximize: ignore, call toggleFreeformWindowingMode");
            }
        } else {
            if (mToken != null) {
                mMultiWindowManager.exitMultiWindow(mToken, false);
                Log.i(TAG, "maximize: success, call exitMultiWindow");
            } else {
                Log.i(TAG, "maximize: ignore, call exitMultiWindow");
            }
        }
    }

    public void minimize() {
        if (mToken != null) {
            mMultiWindowManager.minimizeTaskByToken(mToken);
            Log.i(TAG, "minimize: success, call minimizeTaskByToken");
        } else {
            Log.i(TAG, "minimize: ignore, call minimizeTaskByToken");
        }
    }

    public void moveToFreeform() {
        // A fullscreen task toggles into freeform directly; any other mode is handed to the
        // manager as a split task.
        if (isFullscreen()) {
            if (mToken != null) {
                try {
                    mActivityTaskManager.getActivityClientController().toggleFreeformWindowingMode(mToken);
                } catch (RemoteException e) {
                    Log.e(TAG, "moveToFreeform: Cannot change task workspace. " + e);
                } finally {
                    Log.i(TAG, "moveToFreeform: success, call toggleFreeformWindowingMode");
                }
            } else {
                Log.i(TAG, "moveToFreeform: ignore, call toggleFreeformWindowingMode");
            }
        } else {
            if (mToken != null) {
                mMultiWindowManager.moveSplitTaskToFreeform(mToken);
                Log.i(TAG, "moveToFreeform: success, call moveSplitTaskToFreeform");
            } else {
                Log.i(TAG, "moveToFreeform: ignore, call moveSplitTaskToFreeform");
            }
        }
    }

    public void moveToSplit() {
        if (isFullscreen()) {
            // Acts on the top activity through the manager and needs no token, so it runs even
            // when the token is null.
            mMultiWindowManager.enterSplitScreenTopActivity();
            Log.i(TAG, "moveToSplit: success, call enterSplitScreenTopActivity");
        } else {
            if (mToken != null) {
                // Passes null as the second argument of moveFreeformTaskToSplit.
                mMultiWindowManager.moveFreeformTaskToSplit(mToken, null);
                Log.i(TAG, "moveToSplit: success, call moveFreeformTaskToSplit");
            } else {
                Log.i(TAG, "moveToSplit: ignore, call moveFreeformTaskToSplit");
            }
        }
    }

    public void reportHelpActionSuccess(int windowMode) {
        Log.i(TAG, "The affordance menu pop up shows.");
        mMultiWindowManager.reportMultiWindowHandlerHelpShown(windowMode);
    }

    public void rotate() {
        if (mToken != null) {
            try {
                mActivityTaskManager.rotateDexCompatTask(mToken);
                Log.i(TAG, "rotate: success, call rotateDexCompatTask");
            } catch (RemoteException e) {
                Log.e(TAG, "rotate: Cannot change task workspace. " + e);
            }
        } else {
            Log.i(TAG, "rotate: ignore, call rotateDexCompatTask");
        }
    }

    public void setHeaderType(final int type) {
        // A change already in flight blocks new requests until dispatchHeaderTypeChanged() runs.
        if (mIsChangingHeaderType) {
            Log.i(TAG, "setHeaderType: ignore. Changing header type to "
                    + (mHeaderType == 1
                    ? "bar"
                    : "handler"));
        } else {
            mIsChangingHeaderType = true;
            // Compares against the manager's stored type, not the cached one. When they already
            // match, the busy flag is cleared here, because no callback will be expecting the
            // change.
            if (mMultiWindowManager.getFreeformHeaderType() != type) {
                mHeaderType = type;
                mMultiWindowManager.setFreeformHeaderType(type);
                Log.i(TAG, "setHeaderType: change to "
                        + (mHeaderType == 1
                        ? "bar"
                        : "handler"));
                DecorCaptionView decorCaptionView = mDecor.getDecorCaptionView();
                if (decorCaptionView != null) {
                    decorCaptionView.onHeaderTypeChanged(mHeaderType == 1);
                }
                ViewRootImpl viewRootImpl = mDecor.getViewRootImpl();
                if (viewRootImpl != null) {
                    viewRootImpl.requestInvalidateRootRenderNode();
                }
            } else {
                mIsChangingHeaderType = false;
                Log.i(TAG, "setHeaderType: ignore. already "
                        + (mHeaderType == 1
                        ? "bar"
                        : "handler"));
            }
        }
    }

    public void setRestartDialogDisabled() {
        mMultiWindowManager.disableNonResizeableAppRestartDialog();
    }

    public void setWindowOpacity(float opacity) {
        if (mToken != null) {
            mMultiWindowManager.setFreeformAlpha(mToken, opacity);
            // The view root hears about opacity only when it crosses the fully opaque boundary.
            // For example, 1.0 to 0.5 calls updateWindowOpacity(false), 0.5 to 0.3 sends nothing,
            // and 0.3 to 1.0 calls updateWindowOpacity(true). The alpha itself is always sent to
            // the manager.
            if (((mWindowOpacity == 1.0f) && (opacity < 1.0f))
                    || ((mWindowOpacity < 1.0f) && (opacity == 1.0f))) {
                ViewRootImpl viewRootImpl = mDecor.getViewRootImpl();
                if (viewRootImpl != null) {
                    viewRootImpl.updateWindowOpacity(opacity == 1.0f);
                }
            }
            mWindowOpacity = opacity;
        }
    }

    public void toggleWindowPinState() {
        // Without a token the flag stays clear and nothing is requested.
        if (!mIsChangingWindowPinState && mToken != null) {
            mIsChangingWindowPinState = true;
            // State 1 starts pinning. Any other state, including 0, sends a stop request; the new
            // state arrives later through dispatchWindowPinStateChanged().
            if (mWindowPinState == 1) {
                mMultiWindowManager.startFreeformTaskPinning(mToken);
                Log.i(TAG, "toggleWindowPinState: change to pinned");
            } else {
                mMultiWindowManager.stopFreeformTaskPinning(mToken);
                Log.i(TAG, "toggleWindowPinState: change to unpinned");
            }
        }
    }

    /**
     * Repeats the constructor's derivation of token, Dex state and header type, so the cached
     * values follow the window's current context. It leaves the busy flags and pin state
     * untouched.
     */
    public void update() {
        mToken = mWindow.getContext() instanceof Activity
                ? mWindow.getContext().getActivityToken()
                : null;
        mIsDexEnabled = mDecor.isDexEnabled();
        mHeaderType = mIsDexEnabled
                ? 1
                : mMultiWindowManager.getFreeformHeaderType();
    }
}
