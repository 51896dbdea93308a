/*
 * Manages a separate overlay window, an inflated OverlayHandlerView, for the decor view this View
 * is attached to. The overlay is created when the view is attached or made visible while attached,
 * but only if the decor asks for a multi-split handler. It is removed on detach or when the view
 * is hidden. One shared flag guards create and remove, so repeated lifecycle callbacks do their
 * work once. Decor events such as touch, configuration, windowing mode, keep-screen-on, focus and
 * insets are passed to the overlay only while it exists, and package-private accessors expose
 * decor state to it.
 */
package com.samsung.android.multiwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.display.DisplayManagerGlobal;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowInsets;

import com.android.internal.policy.DecorView;
import com.android.internal.policy.PhoneWindow;
import com.samsung.android.rune.ViewRune;
import com.samsung.android.util.DecorCaptionResources;
import com.samsung.android.widget.SemTipPopup;

/**
 * Keeps the decor and the phone window it was built for; the decor's context backs both this View
 * and the inflated overlay.
 */
public class MultiSplitHandler extends View {
    private static final String TAG = "MultiSplitHandler";
    private Context mContext;
    private DecorView mDecor;
    /**
     * Set by the first create attempt on a requesting decor and cleared by a completed remove or
     * by setOverlayHandlerActivated(false); create and remove check it before doing anything.
     */
    private boolean mIsOverlayHandlerActivated;
    /**
     * Non-null only after the overlay was inflated and its window created; every forwarding method
     * checks it, so events before creation or after removal are dropped.
     */
    private OverlayHandlerView mOverlayHandlerView;
    private PhoneWindow mWindow;

    public MultiSplitHandler(DecorView decorView, PhoneWindow phoneWindow) {
        super(decorView.getContext());
        this.mOverlayHandlerView = null;
        this.mIsOverlayHandlerActivated = false;
        this.mDecor = decorView;
        this.mContext = decorView.getContext();
        this.mWindow = phoneWindow;
    }

    /**
     * Fixed once at class load; on other builds logLifeCycle logs nothing, though callers still
     * build the message string.
     */
    private static final boolean DEBUG_LIFECYCLE = (ViewRune.BUILD_TYPE_ENG || ViewRune.isDebugLevelMid());
    private static final String TAG_LIFECYCLE = "MSHandlerLifeCycle";
    public static void logLifeCycle(String msg) {
        if (DEBUG_LIFECYCLE) {
            Log.i(TAG_LIFECYCLE, msg);
        }
    }

    /**
     * Action 0 calls scheduleFadeAnimation(true), 1 and 3 call it with false, and 2 or any other
     * value is ignored; these match MotionEvent's down, up, move and cancel codes.
     */
    public void notifyScreenTouched(int action) {
        if (this.mOverlayHandlerView != null) {
            switch (action) {
                case 0:
                    this.mOverlayHandlerView.scheduleFadeAnimation(true);
                    return;
                case 1:
                case 3:
                    this.mOverlayHandlerView.scheduleFadeAnimation(false);
                    return;
                case 2:
                default:
                    return;
            }
        }
    }

    public void updateConfiguration() {
        if (this.mOverlayHandlerView != null) {
            this.mOverlayHandlerView.updateConfigurationChanged();
        }
    }

    /**
     * The mode argument is not forwarded; the overlay view is only told that a change happened.
     */
    public void onWindowingModeChanged(int windowingMode) {
        if (this.mOverlayHandlerView != null) {
            this.mOverlayHandlerView.updateWindowingModeChanged();
        }
    }

    public void onKeepScreenOnChanged(boolean keepScreenOn) {
        if (this.mOverlayHandlerView != null) {
            this.mOverlayHandlerView.onKeepScreenOnChanged(keepScreenOn);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (this.mOverlayHandlerView != null) {
            this.mOverlayHandlerView.updateWindowFocusChanged();
        }
    }

    boolean isOverlayHandlerActivated() {
        return this.mIsOverlayHandlerActivated;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // 0 is View.VISIBLE, so INVISIBLE and GONE both lead to removal; creation also needs
        // attachment, and onAttachedToWindow covers the case where visibility was set first.
        boolean isVisible = (visibility == 0);
        boolean isAttachedToWindow = isAttachedToWindow();
        logLifeCycle("setVisibility: isVisible=" + isVisible + " isAttachedToWindow=" + isAttachedToWindow + " windowingMode=" + this.mDecor.getWindowingMode());
        if (isVisible && isAttachedToWindow) {
            createOverlayHandlerWindow();
        } else {
            removeOverlayHandlerWindow();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        createOverlayHandlerWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeOverlayHandlerWindow();
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Only notifies the overlay; the insets are passed to the superclass unchanged.
        if (this.mOverlayHandlerView != null) {
            this.mOverlayHandlerView.updateWindowInsetsChanged();
        }
        return super.onApplyWindowInsets(insets);
    }

    /**
     * Checks in order: skip if already activated, skip unless the decor requested a handler,
     * otherwise inflate the overlay in a themed context and let it create its own window against
     * this view and the phone window.
     */
    private void createOverlayHandlerWindow() {
        if (this.mIsOverlayHandlerActivated) {
            logLifeCycle("createOverlayHandlerWindow: already requested. ohv=" + this.mOverlayHandlerView + " decor=" + this.mDecor);
        } else if (!this.mDecor.isMultiSplitHandlerRequested()) {
            logLifeCycle("createOverlayHandlerWindow: ignore. ohv=" + this.mOverlayHandlerView + " decor=" + this.mDecor);
        } else {
            logLifeCycle("createOverlayHandlerWindow: on request. ohv=" + this.mOverlayHandlerView + " decor=" + this.mDecor);
            if (this.mOverlayHandlerView == null) {
                try {
                    Context contextThemeWrapper = new ContextThemeWrapper(this.mContext, 16974563);
                    this.mOverlayHandlerView = (OverlayHandlerView) LayoutInflater.from(contextThemeWrapper).inflate(17367388, null);
                    this.mOverlayHandlerView.createWindow(this, this.mWindow);
                } catch (Exception e) {
                    logLifeCycle("createOverlayHandlerWindow: fail. ohv=" + this.mOverlayHandlerView + " decor=" + this.mDecor + " ex: " + e);
                    // A partly built view is dropped so the forwarding methods never call into it.
                    this.mOverlayHandlerView = null;
                } finally {
                    // Marked as activated even after a failed attempt
                    logLifeCycle("createOverlayHandlerWindow: done. ohv=" + this.mOverlayHandlerView + " decor=" + this.mDecor);
                    this.mIsOverlayHandlerActivated = true;
                }
            }
        }
    }

    /**
     * Public so callers outside the view lifecycle can tear the overlay down; a second call after
     * a completed remove only logs, because the flag is already false.
     */
    public void removeOverlayHandlerWindow() {
        if (!this.mIsOverlayHandlerActivated) {
            logLifeCycle("removeOverlayHandlerWindow: already requested. ohv=" + this.mOverlayHandlerView + " decor=" + this.mDecor);
        } else {
            logLifeCycle("removeOverlayHandlerWindow: on request. ohv=" + this.mOverlayHandlerView + " decor=" + this.mDecor);
            if (this.mOverlayHandlerView != null) {
                try {
                    this.mOverlayHandlerView.removeWindow();
                } catch (Exception e) {
                    logLifeCycle("removeOverlayHandlerWindow: fail. ohv=" + this.mOverlayHandlerView + " decor=" + this.mDecor + " ex: " + e);
                } finally {
                    logLifeCycle("removeOverlayHandlerWindow: done. ohv=" + this.mOverlayHandlerView + " decor=" + this.mDecor);
                    // Cleared in finally, so an exception from removeWindow still leaves state
                    // ready for a new create.
                    this.mOverlayHandlerView = null;
                    this.mIsOverlayHandlerActivated = false;
                }
            }
        }
    }

    /**
     * Changes the flag directly without touching any window; passing false also drops the view
     * reference, so the next create inflates a new one.
     */
    void setOverlayHandlerActivated(boolean isActivated) {
        this.mIsOverlayHandlerActivated = isActivated;
        if (!isActivated) {
            this.mOverlayHandlerView = null;
        }
    }

    /**
     * Centres the tip horizontally: a 1080-pixel-wide display gives targetX 540. If the real
     * display can't be found, the width from the resources' display metrics is used instead.
     */
    private void showTipPopup() {
        DecorCaptionResources resources = getDecorCaptionResources();
        Rect rect = new Rect();
        Display display = DisplayManagerGlobal.getInstance().getRealDisplay(this.mContext.getDisplay().getDisplayId());
        int screenWidth = 0;
        if (display != null) {
            display.getRectSize(rect);
            screenWidth = rect.width();
        } else {
            int width = this.mContext.getResources().getDisplayMetrics().widthPixels;
            screenWidth = width;
            Log.i(TAG, "showTipPopup: display is null. screenWidth=" + width);
        }
        int targetX = screenWidth / 2;
        int dimensionPixelSize = resources.getDimensionPixelSize(17105916);
        SemTipPopup semTipPopup = new SemTipPopup(this);
        semTipPopup.setTargetPosition(targetX, dimensionPixelSize);
        semTipPopup.setMessage(resources.getString(17042608));
        semTipPopup.setBackgroundColor(this.mContext.getResources().getColor(17171191, null));
        Context context = this.mWindow.getContext();
        ViewRootImpl viewRootImpl = this.mDecor.getViewRootImpl();
        // Shown only when the window belongs to an Activity that is not finishing and the decor's
        // view root exists and has a root view.
        if ((context instanceof Activity) && !((Activity) context).isFinishing() && viewRootImpl != null && viewRootImpl.getView() != null) {
            semTipPopup.show(2);
        }
    }

    int getWindowingMode() {
        return this.mDecor.getWindowingMode();
    }

    DecorCaptionResources getDecorCaptionResources() {
        return this.mDecor.getDecorCaptionResources();
    }

    /**
     * Non-short-circuit OR, so both decor queries run every time; the result is true if either the
     * window or its task has focus.
     */
    public boolean hasWindowFocus() {
        return this.mDecor.hasWindowFocus() | this.mDecor.hasWindowFocusInTask();
    }
}
