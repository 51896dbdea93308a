/*
 * Draws a small overlay window of two handler bars above an owner window and turns touches on it
 * into multi-window actions. A tap opens a MultiSplitMenuPopup. In freeform or split mode a long
 * press starts a global drag-and-drop carrying the task id and windowing mode. In freeform a drag
 * past the slop moves the task instead. onFinishInflate must bind the two BarView children, and
 * createWindow must set the anchor, owner and decor before any touch, layout or update call,
 * because nearly every path reads them. While keep-screen-on is active outside freeform, the bars
 * fade out after a delay and fade back on demand.
 */
package com.samsung.android.multiwindow;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.WindowConfiguration;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.ViewConfiguration;
import android.view.ViewRootImpl;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.Window.WindowControllerCallback;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.internal.R;
import com.android.internal.policy.DecorView;
import com.samsung.android.rune.ViewRune;
import com.samsung.android.util.DecorCaptionResources;
import com.samsung.android.util.InterpolatorUtils;
import com.samsung.android.util.SemViewUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OverlayHandlerView extends FrameLayout {
    private static final String TAG = "OverlayHandlerView";
    /**
     * Chooses between the tablet and phone drawable and dimension sets in BarView.
     */
    private static final boolean IS_TABLET = SemViewUtils.isTablet();
    private static final int APP_ICON_SIZE_DIP = 53;
    /**
     * Default long-press timeout, in milliseconds, that dispatchTouchEvent replaces with the two
     * shorter values below when the system reports exactly this value.
     */
    private static final int LONG_PRESS_TIME_OUT_SYSTEM_DEFAULT = 500;
    private static final int LONG_PRESS_TIME_OUT_FOR_POPUP_VIEW = 400;
    private static final int LONG_PRESS_TIME_OUT_FOR_SPLIT_MODE = 300;
    /**
     * Both values are in milliseconds: each alpha fade lasts 1000 ms, and a fade-out is posted
     * 3000 ms after it is requested.
     */
    private static final int FADE_DURATION = 1000;
    private static final int DISMISS_DELAY_TIME = 3000;
    /**
     * Converted to pixels in updateResources; at density 3.0 this gives an 18 px slop.
     */
    private static final int DRAG_SLOP_IN_DIP = 6;
    /**
     * Delay in milliseconds before the split-mode scale pulse; the runnable is posted on mAnchor.
     */
    private static final int AFFORDANCE_SCALE_ANIM_DELAY = 600;
    private final MultiWindowManager mMWM;
    private final WindowManager mWM;
    private MultiSplitHandler mAnchor;
    private MultiSplitMenuPopup mPopup;
    private Window mOwner;
    private DecorView mDecor;
    private boolean mIsNightMode;
    private BarView mBackBarView;
    private BarView mForeBarView;
    private AnimatorSet mAffordanceAnimSet = null;
    /**
     * Posted on mAnchor, so any removal has to go through mAnchor as well.
     */
    private final Runnable mAffordanceRunnable = () -> doAffordanceAnimation();
    private DecorCaptionResources mDCResources;
    private int mDragSlop;
    private int mAppIconSize;
    private int mWindowYOffsetInSplit;
    private int mWindowYOffsetInFreeform;
    /**
     * Local bounds of this view, refreshed in onLayout; ACTION_UP counts as a tap only when the
     * release point is inside them.
     */
    private final Rect mHandlerBounds = new Rect();
    private int mTouchDownX;
    private int mTouchDownY;
    private boolean mIsDragging = false;
    /**
     * mCanLongPressed is decided at ACTION_DOWN. mIsLongPressed records that a drag has started,
     * so the following ACTION_UP does not also open the popup.
     */
    private boolean mCanLongPressed = false;
    private boolean mIsLongPressed = false;
    /**
     * Loaded lazily on a worker thread at the first touch; handleLongPress refuses to start a drag
     * while it is still null.
     */
    private Bitmap mApplicationIcon = null;
    private AnimatorSet mFadeAnim;
    /**
     * One listener is shared by every fade; get() sets the direction just before each animation
     * starts.
     */
    private final FadeAnimListener mFadeAnimListener = new FadeAnimListener();
    private class FadeAnimListener implements Animator.AnimatorListener {
        private boolean mFadeIn;
        private boolean mCanceled = false;

        public FadeAnimListener get(boolean fadeIn) {
            mFadeIn = fadeIn;
            return this;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            setVisibility(View.VISIBLE);
            // Clears the flag left by an earlier cancel, so this run can end normally.
            mCanceled = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancelled fade-out restores full opacity, so the handler is not left partly
            // transparent. A cancelled fade-in keeps its current alpha.
            mCanceled = true;
            if (!mFadeIn) {
                setAlpha(1.0f);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Because a cancel also delivers onAnimationEnd, this guard stops a cancelled fade-out
            // from turning the view GONE.
            if (mCanceled) {
                return;
            }

            // Only a completed fade-out hides the view. A completed fade-in stays visible from
            // onAnimationStart.
            if (!mFadeIn) {
                setVisibility(View.GONE);
            }

            mFadeAnim = null;
        }
    }
    private final Runnable mShowRunnable = () -> doFadeAnimation(true);
    private final Runnable mHideRunnable = () -> doFadeAnimation(false);
    /**
     * Does nothing unless keep-screen-on is active. Showing drops every pending show and hide and
     * fades in at once. Hiding posts the fade-out after DISMISS_DELAY_TIME, 3000 ms.
     */
    public void scheduleFadeAnimation(boolean show) {
        if (!mKeepScreenOn) {
            return;
        }

        if (show) {
            unscheduleFadeAnimation();
            // Both runnables go through mAnchor's queue, which is where unscheduleFadeAnimation
            // removes them.
            mAnchor.post(mShowRunnable);
        } else {
            mAnchor.postDelayed(mHideRunnable, DISMISS_DELAY_TIME);
        }
    }
    /**
     * Mirrors the last value given to onKeepScreenOnChanged and gates scheduleFadeAnimation and
     * showPopup.
     */
    private boolean mKeepScreenOn = false;
    /**
     * Captured at ACTION_DOWN. While true, neither long-press path starts a drag for the rest of
     * the gesture.
     */
    private boolean mIsImeShowingWhenTouched = false;
    /**
     * Posted at ACTION_DOWN in split mode. It catches a finger that holds still, because the
     * timeout check in ACTION_MOVE only runs when move events arrive.
     */
    private final Runnable mLongPressTimeoutRunnable = () -> {
        // Bails out when long press is not allowed, when the move path already started the drag,
        // or when the IME was up at touch-down.
        if (!mCanLongPressed || mIsLongPressed || mIsImeShowingWhenTouched) {
            return;
        }

        Log.d(TAG, "mLongPressTimeoutRunnable: call handleLongPress, ohv=" + this);
        if (handleLongPress()) {
            mIsLongPressed = true;
        }
    };
    /**
     * One handler bar. Its size comes from dimension resources rather than from the drawable, and
     * its color follows window focus.
     */
    public static class BarView extends ImageView {
        private final int mFocusedColor;
        private final int mUnfocusedColor;
        private GradientDrawable mBarColorDrawable;
        private int mWidth;
        private int mHeight;
        /**
         * Starts true, so an initial updateBarColor(true) changes nothing and only a real focus
         * transition repaints.
         */
        private boolean mHasWindowFocus = true;

        public BarView(Context context, AttributeSet attrs) {
            super(context, attrs);
            final Resources res = context.getResources();
            mFocusedColor = res.getColor(R.color.decor_caption_handler_focused_color, null);
            mUnfocusedColor = res.getColor(R.color.decor_caption_handler_unfocused_color, null);
            final LayerDrawable handlerLayers = (LayerDrawable) res.getDrawable(
                    IS_TABLET ? R.drawable.multi_win_handler_tab : R.drawable.multi_win_handler_phone,
                    null);
            setImageDrawable(handlerLayers);
            // Layer 1 of the handler drawable is the bar whose color is switched; the cast
            // requires that layer to be a GradientDrawable.
            mBarColorDrawable = (GradientDrawable) handlerLayers.getDrawable(1);
        }

        private void updateBarColor(boolean hasWindowFocus) {
            // Recolors only on a change of focus state, which avoids redundant invalidations.
            if (mHasWindowFocus != hasWindowFocus) {
                mHasWindowFocus = hasWindowFocus;
                mBarColorDrawable.setColor(hasWindowFocus ? mFocusedColor : mUnfocusedColor);
            }
        }

        /**
         * Freeform uses the same padding on all four sides. Other modes swap in a dedicated top
         * padding, which pushes the bar down from the window edge.
         */
        private void updateResources(DecorCaptionResources res, boolean isFreeformMode) {
            if (IS_TABLET) {
                mWidth = res.getDimensionPixelSize(R.dimen.dc_handler_width_tab);
                mHeight = res.getDimensionPixelSize(R.dimen.dc_handler_height_tab);
            } else {
                mWidth = res.getDimensionPixelSize(R.dimen.dc_handler_width_phone);
                mHeight = res.getDimensionPixelSize(R.dimen.dc_handler_height_phone);
            }

            final int padding = res.getDimensionPixelSize(R.dimen.dc_handler_container_padding);

            if (isFreeformMode) {
                setPadding(padding, padding, padding, padding);
            } else {
                int top = res.getDimensionPixelSize(R.dimen.dc_handler_container_padding_top);
                setPadding(padding, top, padding, padding);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passes raw pixel sums built from the resource size and padding instead of the
            // parent's specs. For example, a width of 40 with 8 px padding on each side passes 56.
            super.onMeasure(mWidth + getPaddingStart() + getPaddingEnd(),
                    mHeight + getPaddingTop() + getPaddingBottom());
        }
    }

    /**
     * Only the system services are fetched here. Bars, resources and window parameters wait for
     * onFinishInflate and createWindow.
     */
    public OverlayHandlerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWM = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mMWM = MultiWindowManager.getInstance();
    }

    /**
     * Builds a pulse of the fore bar to 1.3x and back; each child runs 200 ms and repeats once in
     * reverse. When the pulse ends it chains into animateAffordance, which may then show the help
     * popup.
     */
    private void createAffordanceAnim() {
        final ObjectAnimator scaleX =
                ObjectAnimator.ofFloat(mForeBarView, SCALE_X, 1.3f);
        scaleX.setRepeatCount(1);
        scaleX.setRepeatMode(ValueAnimator.REVERSE);

        final ObjectAnimator scaleY =
                ObjectAnimator.ofFloat(mForeBarView, SCALE_Y, 1.3f);
        scaleY.setRepeatCount(1);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);

        mAffordanceAnimSet = new AnimatorSet();
        mAffordanceAnimSet.setDuration(200);
        mAffordanceAnimSet.setInterpolator(InterpolatorUtils.SINE_OUT_70);
        mAffordanceAnimSet.playTogether(scaleX, scaleY);
        mAffordanceAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Scale is reset explicitly after the pulse, then the help popup is requested.
                mForeBarView.setScaleX(1.0f);
                mForeBarView.setScaleY(1.0f);
                animateAffordance();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled pulse also snaps back to normal size, but does not request the help
                // popup.
                mForeBarView.setScaleX(1.0f);
                mForeBarView.setScaleY(1.0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
    }

    /**
     * Does nothing without a popup or an animator, or while the pulse is still running. It acts
     * only when the help-popup feature is enabled for the current freeform or split mode. It
     * forces a layout and waits for it, so the popup is positioned against fresh bounds.
     */
    private void animateAffordance() {
        if (mPopup == null || mAffordanceAnimSet == null || mAffordanceAnimSet.isRunning()) {
            return;
        }

        if ((MultiWindowCoreState.FREEFORM_HANDLER_HELP_POPUP_ENABLED && isFreeformMode()) ||
                (MultiWindowCoreState.SPLIT_HANDLER_HELP_POPUP_ENABLED
                        && WindowConfiguration.isSplitScreenWindowingMode(
                                mAnchor.getWindowingMode()))) {
            mAnchor.requestLayout();
            mAnchor.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removing the listener first makes it a one-shot listener for each
                            // request.
                            mAnchor.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                            // createPopup can replace mPopup and the view may be torn down, so the
                            // check is repeated before queuing the 500 ms delayed popup.
                            if (mPopup != null) {
                                postDelayed(() -> doPopupAffordance(), 500);
                            }
                        }
                    });
        }
    }

    private void doAffordanceAnimation() {
        // Without focus the pulse is skipped, and nothing here reschedules it.
        if (mDecor.hasWindowFocus()) {
            mAffordanceAnimSet.start();
        }
    }

    private void createPopup() {
        // The popup is built from the decor's multi-split actions and the current caption
        // resources, so it is rebuilt when night mode flips.
        mPopup = new MultiSplitMenuPopup(this, mDecor.getMultiSplitActions(), mDCResources);
        // Outside freeform, dismissing the menu requests a delayed fade-out. scheduleFadeAnimation
        // ignores that request unless keep-screen-on is active.
        if (ViewRune.AUTO_HIDDEN_HANDLER_WHEN_KEEP_SCREEN_ON && !isFreeformMode()) {
            mPopup.setOnDismissListener(() -> scheduleFadeAnimation(false));
        }
    }

    private void doFadeAnimation(boolean fadeIn) {
        // Freeform handlers never fade.
        if (isFreeformMode()) {
            return;
        }

        // Cancelling first keeps two alpha animations from fighting. The cancel runs through
        // FadeAnimListener, so an interrupted fade-out returns to full opacity.
        if (mFadeAnim != null) {
            mFadeAnim.cancel();
            mFadeAnim = null;
        }

        mFadeAnim = new AnimatorSet();

        // The back bar is made transparent at the start of every fade, in either direction, so
        // only the fore bar is seen fading.
        mBackBarView.setAlpha(0f);
        // Animates the whole view's alpha from its current value to 1 or 0, over FADE_DURATION
        // (1000 ms).
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, ALPHA, fadeIn ? 1.f : 0.f);
        anim.setDuration(FADE_DURATION);
        anim.setInterpolator(InterpolatorUtils.SINE_IN_OUT_80);

        // The shared listener takes this direction before start. Its onAnimationStart makes the
        // view VISIBLE even for a fade-out.
        mFadeAnim.addListener(mFadeAnimListener.get(fadeIn));
        mFadeAnim.play(anim);
        mFadeAnim.start();
    }

    private void doPopupAffordance() {
        // This runs after delays, so the anchor or popup may already be gone.
        if (mAnchor == null || mPopup == null) {
            Log.i(TAG, "doPopupAffordance: ignore. mAnchor=" + mAnchor + " mPopup=" + mPopup);
            return;
        }
        final int windowingMode = mAnchor.getWindowingMode();
        final boolean helpEnabled = mMWM.isMultiWindowHandlerHelpEnabled(windowingMode);
        final boolean visible = getVisibility() == View.VISIBLE;
        final boolean hasWindowFocus = mAnchor.hasWindowFocus();
        Log.i(TAG, "doPopupAffordance: helpEnabled=" + helpEnabled + " visible=" + visible
                + " hasWindowFocus=" + hasWindowFocus);
        // The help menu appears only when MultiWindowManager allows help for this mode and the
        // handler is visible and focused.
        if (!helpEnabled || !visible || !hasWindowFocus) {
            return;
        }

        mPopup.show(windowingMode);
    }

    /**
     * Renders the drawable into a square ARGB bitmap of mAppIconSize pixels; for example 53 dp at
     * density 3.0 gives 159 x 159. updateResources must have run first, because a size of zero
     * makes createBitmap throw.
     */
    private Bitmap getBitmapFromDrawable(Drawable d) {
        final Bitmap b = Bitmap.createBitmap(mAppIconSize, mAppIconSize, Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(b);
        d.setBounds(0, 0, c.getWidth(), c.getHeight());
        d.draw(c);
        return b;
    }

    /**
     * Returns false, and so leaves mIsLongPressed unset, when the icon is not loaded yet, the
     * owner is not an Activity, or the mode's flag bit is clear. Otherwise it starts a global drag
     * whose clip holds an intent with the task id, the windowing mode and a handler-type extra.
     * The drag shadow is drawn from this view.
     */
    private boolean handleLongPress() {
        if (mApplicationIcon == null) {
            return false;
        }

        final Context owner = mOwner.getContext();
        if (!(owner instanceof Activity)) {
            return false;
        }

        final Activity activity = (Activity) owner;

        final int windowingMode = mAnchor.getWindowingMode();
        final int activityId = activity.getTaskId();
        final int mwFlags = mMWM.getMultiSplitFlags();
        // Freeform requires flag bit 0x1 and every other mode requires bit 0x800. For example,
        // flags of 0x801 pass in both cases, while 0x800 fails in freeform.
        if (windowingMode == WindowConfiguration.WINDOWING_MODE_FREEFORM) {
            if ((mwFlags & 0x1) == 0) {
                return false;
            }
        } else {
            if ((mwFlags & 0x800) == 0) {
                return false;
            }
        }

        final Intent intent = new Intent();
        intent.putExtra("android.intent.extra.TASK_ID", activityId);
        intent.putExtra("android.intent.extra.NS_WINDOWING_MODE", windowingMode);
        intent.putExtra("android.intent.extra.NS_MW_HANDLER_TYPE", true);

        final ClipData.Item item = new ClipData.Item(intent);
        final ClipDescription description = new ClipDescription(
                "application/octet-stream",
                new String[] { "application/octet-stream" }
        );
        description.setNaturalSwitching();
        final ClipData clipData = new ClipData(description, item);
        // DRAG_FLAG_GLOBAL lets windows other than this one receive the drop. The drag starts from
        // the root view.
        getRootView().startDragAndDrop(clipData, new DragShadowBuilder(this), null,
                View.DRAG_FLAG_GLOBAL);

        return true;
    }

    private void hidePopup() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    /**
     * Uses the Euclidean distance from touch-down, truncated to an int. For example, dx 3 and dy 4
     * give 5, which is not a drag against a 6 px slop but would be one at a smaller slop.
     */
    private boolean isConsideredAsDrag(int eventX, int eventY) {
        int deltaX = Math.abs(eventX - mTouchDownX);
        int deltaY = Math.abs(eventY - mTouchDownY);
        int distance = (int) Math.sqrt(deltaX * deltaX + deltaY * deltaY);

        return distance >= mDragSlop;
    }

    /**
     * Reads the live windowing mode on every call, so every decision follows mode changes without
     * any cached state.
     */
    private boolean isFreeformMode() {
        return mAnchor.getWindowingMode() == WindowConfiguration.WINDOWING_MODE_FREEFORM;
    }

    /**
     * A tap needs the finger to have stayed within the slop and to be released inside the bounds
     * recorded in onLayout.
     */
    private boolean isLikelyToTapOrLongPress(int eventX, int eventY) {
        return !isConsideredAsDrag(eventX, eventY) && mHandlerBounds.contains(eventX, eventY);
    }

    /**
     * Uses a one-shot single-thread executor. shutdown still lets the submitted task run, and then
     * the thread ends.
     */
    private void loadApplicationIconThread() {
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.execute(() -> {
            final ApplicationInfo applicationInfo = mContext.getApplicationContext().getApplicationInfo();
            final PackageManager packageManager = mContext.getPackageManager();
            mApplicationIcon = getBitmapFromDrawable(applicationInfo.loadIcon(packageManager));
        });
        es.shutdown();
    }

    /**
     * Calls show() again only when the menu is already open; this is used on inset changes.
     */
    private void repositionPopup() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.show();
        }
    }

    /**
     * While keep-screen-on is active, opening the menu also stops any pending or running fade-out,
     * so the handler stays visible. The dismiss listener from createPopup schedules the hide
     * again.
     */
    private void showPopup() {
        if (mPopup != null) {
            mPopup.show();
        }

        if (ViewRune.AUTO_HIDDEN_HANDLER_WHEN_KEEP_SCREEN_ON && mKeepScreenOn) {
            cancelFadeOutImmediately();
        }
    }

    /**
     * Drops queued fades, cancels a running one, then forces the view to VISIBLE at full opacity,
     * whatever state the animation left.
     */
    private void cancelFadeOutImmediately() {
        unscheduleFadeAnimation();

        if (mFadeAnim != null) {
            mFadeAnim.cancel();
        }

        setVisibility(View.VISIBLE);
        setAlpha(1f);
    }

    private void unscheduleFadeAnimation() {
        // Must target mAnchor, because that is where every fade runnable is posted.
        mAnchor.removeCallbacks(mShowRunnable);
        mAnchor.removeCallbacks(mHideRunnable);
    }

    /**
     * The bar shows the focused color only when the anchor has focus and either the mode is not
     * fullscreen or getMultiWindowModeStates(0) returns 1.
     */
    private void updateForeBarColor() {
        final boolean hasWindowFocus = mAnchor.hasWindowFocus()
                && (mAnchor.getWindowingMode() != WindowConfiguration.WINDOWING_MODE_FULLSCREEN
                || mMWM.getMultiWindowModeStates(0) == 1);
        mForeBarView.updateBarColor(hasWindowFocus);
    }

    private void updatePopupProperties() {
        if (mPopup != null) {
            mPopup.updateProperties();
        }
    }

    /**
     * Converts dip constants with the caption density, truncating toward zero. At density 2.75 the
     * slop is 16 px (from 16.5) and the icon is 145 px (from 145.75).
     */
    private void updateResources() {
        float density = mDCResources.getDensity();
        mDragSlop = (int) (DRAG_SLOP_IN_DIP * density);
        mAppIconSize = (int) (APP_ICON_SIZE_DIP * density);

        // Vertical offset of the handler window in freeform mode
        mWindowYOffsetInFreeform = mDCResources.getDimensionPixelSize(17105945);
        mWindowYOffsetInSplit = mDCResources.getDimensionPixelSize(
                R.dimen.dc_handler_container_margin_top_in_split);

        // Each bar gets freeform-style or non-freeform padding, matching the mode at the time of
        // the call.
        mBackBarView.updateResources(mDCResources, isFreeformMode());
        mForeBarView.updateResources(mDCResources, isFreeformMode());
    }

    /**
     * Recomputes flags, cutout mode and y for the current mode. It pushes them to the
     * WindowManager only when flags or y changed, or when a keep-screen-on trigger arrives with
     * either feature flag on.
     */
    private void updateViewLayout(boolean keepScreenOnTriggered) {
        final WindowManager.LayoutParams lp = (WindowManager.LayoutParams) getLayoutParams();
        // Layout params are null until createWindow has added the view.
        if (lp == null) {
            return;
        }
        final int oldFlags = lp.flags;
        final int oldY = lp.y;
        if (isFreeformMode()) {
            lp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            // For example, a decor top padding of 120 px with a 24 px freeform offset gives y =
            // 96.
            lp.y = mDecor.getPaddingTop() - mWindowYOffsetInFreeform;
        } else {
            // A fullscreen handler that overlaps a top-center cutout is laid out outside the
            // cutout area.
            if (isFullScreenHandlerOverlappedWithCutout()) {
                lp.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                lp.y = mWindowYOffsetInSplit;
            } else {
                lp.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                lp.y = mWindowYOffsetInSplit;
            }
        }

        if (((ViewRune.AUTO_HIDDEN_HANDLER_WHEN_KEEP_SCREEN_ON || ViewRune.MULTISPLIT_FULLSCREEN) &&
                keepScreenOnTriggered) || oldFlags != lp.flags || oldY != lp.y) {

            // Forcing mKeepScreenOn to false first is what lets onKeepScreenOnChanged(true) run
            // past its unchanged-state check. That call clears pending fades and restarts the 3000
            // ms hide timer.
            if (keepScreenOnTriggered && !isFreeformMode() && mKeepScreenOn) {
                setVisibility(View.VISIBLE);
                mKeepScreenOn = false;
                onKeepScreenOnChanged(true);
            }

            mWM.updateViewLayout(this, lp);
        }
    }

    /**
     * Order matters here. The anchor and decor come first because isFreeformMode and
     * updateResources read them. Resources come before the popup and before lp.y, which use them.
     * addView is last and triggers onAttachedToWindow.
     */
    void createWindow(MultiSplitHandler handler, Window owner) {
        mAnchor = handler;
        mOwner = owner;
        mDecor = (DecorView) owner.getDecorView();
        MultiSplitHandler.logLifeCycle("createWindow: on request. ohv=" + this
                + " decor=" + mDecor
                + " callers=" + Debug.getCallers(10));

        mDCResources = mAnchor.getDecorCaptionResources();
        mIsNightMode = mDCResources.isNightModeEnabled();
        updateResources();
        createPopup();
        updateForeBarColor();

        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        lp.format = PixelFormat.TRANSPARENT;
        if (isFreeformMode()) {
            // FLAG_NOT_FOCUSABLE keeps the handler window from taking key focus away from the
            // owner window.
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        } else {
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        lp.samsungFlags = 0x20000;
        lp.multiwindowFlags = 0x1;
        lp.privateFlags |= 0x8000;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // The title joins the owner's title and this view's hash, so each handler window can be
        // told apart in logs.
        lp.setTitle(
                "MSHandler:"
                        + mOwner.getAttributes().getTitle()
                       + "@" + Integer.toHexString(hashCode()));
        // The window fits inside the status, navigation and caption bar insets.
        lp.setFitInsetsTypes(WindowInsets.Type.statusBars()
                | WindowInsets.Type.navigationBars()
                | WindowInsets.Type.captionBar());

        // Uses the same y rules as updateViewLayout, so the later updates see no change unless the
        // mode, padding or cutout moves.
        if (isFreeformMode()) {
            lp.y = mDecor.getPaddingTop() - mWindowYOffsetInFreeform;
        } else {
            if (isFullScreenHandlerOverlappedWithCutout()) {
                lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                lp.y = mWindowYOffsetInSplit;
            } else {
                lp.y = mWindowYOffsetInSplit;
            }
        }

        mWM.addView(this, lp);

        MultiSplitHandler.logLifeCycle("createWindow: done. ohv=" + this
                + " decor=" + mDecor);
    }

    /**
     * Handles the whole gesture here and always returns true, so child views never receive
     * touches. ACTION_DOWN arms state, ACTION_MOVE detects a long press or a freeform drag, and
     * ACTION_UP opens the menu on a tap.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();

        final Handler handler = getHandler();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A long press made before the icon finishes loading starts no drag.
                if (mApplicationIcon == null) {
                    loadApplicationIconThread();
                }
                // In split mode this also starts hiding the IME. The flag then blocks long press
                // for this gesture and, in split mode, the menu on tap.
                mIsImeShowingWhenTouched = checkShowingImeAndHideIfNeeded();
                mIsDragging = false;
                mTouchDownX = x;
                mTouchDownY = y;
                mIsLongPressed = false;
                mCanLongPressed = checkCanLongPress();
                // The fallback fires after 300 * 2 = 600 ms, unless UP, CANCEL or a qualifying
                // MOVE removes it first.
                if (handler != null && mCanLongPressed && isSplitMode()) {
                    handler.postDelayed(mLongPressTimeoutRunnable,
                            LONG_PRESS_TIME_OUT_FOR_SPLIT_MODE * 2);
                }
                performHapticFeedback(HapticFeedbackConstants.semGetVibrationIndex(1));
                break;
            case MotionEvent.ACTION_UP:
                // A tap means no drag and no long press, the overlay marked activated by
                // onAttachedToWindow, and a release near the down point inside the view.
                if (!mIsDragging && !mIsLongPressed && mAnchor.isOverlayHandlerActivated()
                        && isLikelyToTapOrLongPress(x, y)) {
                    WindowManagerGlobal.getInstance().dispatchVirtualActionOutside();
                    final int windowingMode = mAnchor.getWindowingMode();
                    if ((MultiWindowCoreState.FREEFORM_HANDLER_HELP_POPUP_ENABLED
                            && isFreeformMode()) || (MultiWindowCoreState.SPLIT_HANDLER_HELP_POPUP_ENABLED
                            && WindowConfiguration.isSplitScreenWindowingMode(windowingMode))) {
                        mMWM.noMoreShowMultiWindowHandlerHelp(windowingMode);
                    }
                    // In split mode with the IME up at touch-down, the tap only dismisses the IME
                    // and does not open the menu.
                    if (!mIsImeShowingWhenTouched || !isSplitMode()) {
                        showPopup();
                    }
                } else {
                    Log.i(TAG, "mIsDragging = " + mIsDragging + ", mIsLongPressed = " + mIsLongPressed
                            + ", windowActivated=" + mAnchor.isOverlayHandlerActivated());
                }
                // Per-gesture state is reset so the next ACTION_DOWN starts clean.
                mIsDragging = false;
                mIsLongPressed = false;
                mIsImeShowingWhenTouched = false;
                if (handler != null) {
                    handler.removeCallbacks(mLongPressTimeoutRunnable);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                boolean isConsideredAsDrag = isConsideredAsDrag(x, y);
                if (mCanLongPressed && !mIsLongPressed) {
                    // If the system value is exactly 500 it becomes 400 in freeform or 300
                    // otherwise. Other values are only raised to those floors, so 1000 stays 1000
                    // and 200 becomes 400 or 300.
                    int timeout = ViewConfiguration.getLongPressTimeout();
                    if (timeout == LONG_PRESS_TIME_OUT_SYSTEM_DEFAULT) {
                        timeout = isFreeformMode() ? LONG_PRESS_TIME_OUT_FOR_POPUP_VIEW :
                                LONG_PRESS_TIME_OUT_FOR_SPLIT_MODE;
                    } else if (isFreeformMode() && timeout < LONG_PRESS_TIME_OUT_FOR_POPUP_VIEW) {
                        timeout = LONG_PRESS_TIME_OUT_FOR_POPUP_VIEW;
                    } else if (!isFreeformMode() && timeout < LONG_PRESS_TIME_OUT_FOR_SPLIT_MODE) {
                        timeout = LONG_PRESS_TIME_OUT_FOR_SPLIT_MODE;
                    }
                    // Measured from the gesture's down time. For example, a move 350 ms after down
                    // in split mode with the default timeout counts as a long press (350 >= 300).
                    boolean isLongPressed =
                            ev.getEventTime() - ev.getDownTime() >= timeout;
                    // Once the finger has dragged or the timeout is reached here, the delayed
                    // fallback is no longer needed.
                    if (handler != null && (isConsideredAsDrag || isLongPressed)) {
                        handler.removeCallbacks(mLongPressTimeoutRunnable);
                    }
                    if (!isConsideredAsDrag && isLongPressed) {
                        // If the drag is refused, freeform gives up long press for this gesture.
                        // Split keeps trying on later moves, for example once the icon has loaded.
                        if (!mIsImeShowingWhenTouched && handleLongPress()) {
                            mIsLongPressed = true;
                        } else if (isFreeformMode()) {
                            mCanLongPressed = false;
                        }
                    }
                }
                // The task starts moving once per gesture; mIsDragging blocks repeats and also
                // suppresses the tap on ACTION_UP.
                if (isFreeformMode() && !mIsDragging
                        && !mIsLongPressed && isConsideredAsDrag) {
                    float rawX, rawY;
                    final ViewRootImpl viewRoot = getViewRootImpl();
                    if (viewRoot != null) {
                        // Raw coordinates come from ViewRootImpl when attached, falling back to
                        // the event's scaled raw values.
                        final float[] rawXY = viewRoot.getLastRawForScaledWindow();
                        rawX = rawXY[0];
                        rawY = rawXY[1];
                    } else {
                        rawX = ev.getRawXForScaledWindow();
                        rawY = ev.getRawYForScaledWindow();
                    }
                    startMovingTask(rawX, rawY);
                    hidePopup();
                    mIsDragging = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                mIsLongPressed = false;
                mIsImeShowingWhenTouched = false;
                if (handler != null) {
                    handler.removeCallbacks(mLongPressTimeoutRunnable);
                }
                break;
        }

        return true;
    }

    public int getWindowYOffsetInSplit() {
        return mWindowYOffsetInSplit;
    }

    /**
     * The cutout last seen by onApplyWindowInsets. It is only refreshed for fullscreen handlers
     * with MULTISPLIT_FULLSCREEN on.
     */
    private final Rect mCutoutRect = new Rect();
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (ViewRune.MULTISPLIT_FULLSCREEN
                && mAnchor.getWindowingMode() == WindowConfiguration.WINDOWING_MODE_FULLSCREEN) {
            Rect oldCutoutRect = new Rect(mCutoutRect);
            mCutoutRect.set(mDecor.getViewRootImpl().getCutoutRect());
            // Relayout happens only when the cutout rect changed and the handler now overlaps it;
            // it passes the keep-screen-on trigger.
            if (!oldCutoutRect.equals(mCutoutRect) && isFullScreenHandlerOverlappedWithCutout()) {
                MultiSplitHandler.logLifeCycle("onApplyWindowInsets: oldCutoutRect=" + oldCutoutRect
                        + ", mCutoutRect=" + mCutoutRect);
                updateViewLayout(true);
            }
        }

        return super.onApplyWindowInsets(insets);
    }

    /**
     * True only with MULTISPLIT_FULLSCREEN on, in fullscreen, when the cutout touches the top edge
     * with nonzero height and covers the display's center x at y = 0. For example, center 540 and
     * cutout (500,0,580,80) give true, while a cutout at (0,0,100,80) gives false.
     */
    public boolean isFullScreenHandlerOverlappedWithCutout() {
        if (!ViewRune.MULTISPLIT_FULLSCREEN
                || mAnchor.getWindowingMode() != WindowConfiguration.WINDOWING_MODE_FULLSCREEN) {
            return false;
        }

        int displayCenterXPixels = mWM.getMaximumWindowMetrics().getBounds().centerX();
        final Rect displayCutoutRect = mDecor.getViewRootImpl().getCutoutRect();
        return displayCutoutRect.top == 0 && displayCutoutRect.bottom > 0
                && displayCutoutRect.contains(displayCenterXPixels, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MultiSplitHandler.logLifeCycle("onAttachedToWindow: ohv=" + this);
        // Marking the anchor activated enables taps in ACTION_UP. Detach clears it again.
        mAnchor.setOverlayHandlerActivated(true);
        createAffordanceAnim();
        if (isFreeformMode()) {
            animateAffordance();
        } else {
            if (mAffordanceAnimSet != null) {
                final int wm = mAnchor.getWindowingMode();
                // Three windowing modes, one given only by its number, count as split for the
                // delayed pulse. It runs only for the task's root window.
                final boolean splitModeKickOff = wm == WindowConfiguration.WINDOWING_MODE_SPLIT_SCREEN_PRIMARY ||
                        wm == 12 ||
                        wm == WindowConfiguration.WINDOWING_MODE_SPLIT_SCREEN_SECONDARY;
                if (splitModeKickOff && isTaskRoot()) {
                    mAnchor.postDelayed(mAffordanceRunnable, AFFORDANCE_SCALE_ANIM_DELAY);
                }
            }
        }

        // Keep-screen-on fading starts only outside freeform, because freeform handlers never
        // fade.
        if (!isFreeformMode() && mDecor.isKeepScreenOn()) {
            onKeepScreenOnChanged(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MultiSplitHandler.logLifeCycle("onDetachedFromWindow: ohv=" + this);
        mAnchor.setOverlayHandlerActivated(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must hold two BarViews: the back bar first, then the fore bar.
        mBackBarView = (BarView) getChildAt(0);
        mForeBarView = (BarView) getChildAt(1);
    }

    /**
     * Reacts only to real changes. Turning keep-screen-on on queues a hide after 3000 ms; turning
     * it off fades the handler back in at once.
     */
    public void onKeepScreenOnChanged(boolean keepScreenOn) {
        if (mKeepScreenOn == keepScreenOn) {
            return;
        }

        mKeepScreenOn = keepScreenOn;
        unscheduleFadeAnimation();

        if (keepScreenOn) {
            mAnchor.postDelayed(mHideRunnable, DISMISS_DELAY_TIME);
        } else {
            mAnchor.post(mShowRunnable);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Stored in local coordinates, so it can be compared directly with event X and Y.
        mHandlerBounds.set(0, 0, right - left, bottom - top);
    }

    @Override
    public boolean performAccessibilityActionInternal(int action, Bundle arguments) {
        // An accessibility click opens the menu directly, skipping the tap checks in
        // dispatchTouchEvent.
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            showPopup();
            return true;
        }
        return super.performAccessibilityActionInternal(action, arguments);
    }

    void removeWindow() {
        MultiSplitHandler.logLifeCycle("removeWindow: on request. ohv=" + this
                + " decor=" + mDecor
                + " callers=" + Debug.getCallers(10));
        hidePopup();
        final WindowManager windowManager = (WindowManager)
                getContext().getSystemService(Context.WINDOW_SERVICE);
        // removeViewImmediate detaches synchronously, so onDetachedFromWindow has cleared the
        // activation before this returns.
        windowManager.removeViewImmediate(this);

        MultiSplitHandler.logLifeCycle("removeWindow: done. ohv=" + this
                + " decor=" + mDecor);
    }

    /**
     * Long press is possible only in freeform or split modes.
     */
    private boolean checkCanLongPress() {
        return isFreeformMode() || isSplitMode();
    }

    private boolean isSplitMode() {
        return WindowConfiguration.isSplitScreenWindowingMode(
                mAnchor.getWindowingMode());
    }

    private boolean isTaskRoot() {
        // A null owner or callback makes this false, which skips the split-mode pulse.
        final WindowControllerCallback callback = mOwner != null ?
                mOwner.getWindowControllerCallback() : null;
        return callback != null && callback.isTaskRoot();
    }

    /**
     * Returns true whenever the IME is active and shown, in any mode, but hides it only in split
     * mode. The hide runs on a one-shot background thread, so the IME may still be visible right
     * after this returns.
     */
    private boolean checkShowingImeAndHideIfNeeded() {
        final InputMethodManager imm =
                mContext.getSystemService(InputMethodManager.class);
        if (imm != null && imm.isActive() && imm.isInputMethodShown()) {
            if (isSplitMode()) {
                final ExecutorService es = Executors.newSingleThreadExecutor();
                es.execute(() -> {
                    imm.semForceHideSoftInput();
                    Log.i(TAG, "Hide the Ime to use the multi-window handler.");
                });
                es.shutdown();
            }
            return true;
        }

        return false;
    }

    /**
     * When night mode flips, the popup is rebuilt so it picks up the new resources; otherwise its
     * properties are only refreshed. Dimensions come before updateViewLayout, which reads the new
     * offsets, and no keep-screen-on trigger is passed.
     */
    void updateConfigurationChanged() {
        hidePopup();
        mDCResources = mAnchor.getDecorCaptionResources();
        if (mIsNightMode != mDCResources.isNightModeEnabled()) {
            mIsNightMode = !mIsNightMode;
            createPopup();
        } else {
            updatePopupProperties();
        }
        updateResources();
        updateForeBarColor();
        updateViewLayout(false);

        // A freeform handler is forced visible after configuration changes, undoing any fade left
        // from another mode.
        if (ViewRune.AUTO_HIDDEN_HANDLER_WHEN_KEEP_SCREEN_ON && isFreeformMode()) {
            cancelFadeOutImmediately();
        }
    }

    /**
     * Recolors the bar and may queue the help popup if focus arrived.
     */
    void updateWindowFocusChanged() {
        updateForeBarColor();
        animateAffordance();
    }

    /**
     * An open menu is repositioned for the new insets.
     */
    void updateWindowInsetsChanged() {
        repositionPopup();
        animateAffordance();
    }

    /**
     * Resources are reloaded before updateViewLayout so the new mode's offsets are used. Passing
     * true restarts the keep-screen-on hide timer outside freeform.
     */
    void updateWindowingModeChanged() {
        updateForeBarColor();
        updateResources();
        updateViewLayout(true);
        updatePopupProperties();
        animateAffordance();
        if (ViewRune.AUTO_HIDDEN_HANDLER_WHEN_KEEP_SCREEN_ON && isFreeformMode()) {
            cancelFadeOutImmediately();
        }
    }
}
