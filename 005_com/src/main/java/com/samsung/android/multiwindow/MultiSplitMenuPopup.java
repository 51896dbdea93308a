/*
 * Shows a small popup of window-control buttons over an overlay handler view and passes each press
 * to a MultiSplitActions object, which closes, maximizes or minimizes the window or moves it
 * between fullscreen, split and freeform states. The constructor inflates the content, finds the
 * buttons and the opacity seek bar, then calls updateProperties to size the buttons and set the
 * popup width. show picks the buttons for the current mode, places the popup and starts a
 * three-second auto-dismiss timer. Touch, hover, long-click and seek-bar callbacks cancel or
 * restart that timer through one runnable posted on the anchor. The opacity button cross-fades the
 * button row into a seek bar that sets window opacity, and every dismiss restores the button row.
 */
package com.samsung.android.multiwindow;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.WindowConfiguration;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.IBinder;
import android.transition.Transition;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.android.internal.R;
import com.android.internal.policy.DecorView;
import com.samsung.android.core.CoreSaLogger;
import com.samsung.android.rune.CoreRune;
import com.samsung.android.rune.ViewRune;
import com.samsung.android.util.DecorCaptionResources;
import com.samsung.android.util.InterpolatorUtils;
import com.samsung.android.util.SemViewUtils;

/**
 * Handles its own buttons' click, long-click, touch and hover events and the opacity seek bar's
 * events, so every input path can reach the shared dismiss timer.
 */
public class MultiSplitMenuPopup extends PopupWindow implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener, View.OnHoverListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Root view of the inflated popup layout; it holds the anchor, the split flag and the actions
     * object so code holding only the view can read them through the public getters.
     */
    public static class ContentView extends FrameLayout {

        private View mAnchor;
        private boolean mInSplit;
        private MultiSplitActions mMSActions;

        public ContentView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private void setAnchor(View anchor) {
            mAnchor = anchor;
        }

        /**
         * Set by updateProperties: false in freeform mode, true in every other mode.
         */
        private void setInSplit(boolean inSplit) {
            mInSplit = inSplit;
        }

        private void setMultiSplitActions(MultiSplitActions msActions) {
            mMSActions = msActions;
        }

        public View getAnchor() {
            return mAnchor;
        }

        public MultiSplitActions getMultiSplitActions() {
            return mMSActions;
        }

        public boolean inSplit() {
            return mInSplit;
        }
    }

    /**
     * Image button kept square at the size given by updateProperties; until that call mSize is 0.
     */
    public static class MenuButton extends ImageButton {

        private int mSize;

        public MenuButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private void updateProperties(int size, int padding) {
            mSize = size;
            setPadding(padding, padding, padding, padding);
        }

        /**
         * Builds one spec from mSize and the width spec's mode and passes it for both dimensions,
         * so the height ignores the parent's height constraint. For example, mSize 48 with an
         * EXACTLY width spec measures as 48 by 48.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int size = MeasureSpec.makeMeasureSpec(mSize, MeasureSpec.getMode(
                    widthMeasureSpec));
            super.onMeasure(size, size);
        }
    }

    /**
     * Thin vertical line between button groups, drawn as an inset gradient with the same color at
     * both ends.
     */
    public static class Divider extends View {

        private static final int WIDTH = 2;

        private static final int COLOR_DARK = 0x1FFAFAFA;
        private static final int COLOR_LIGHT = 0x33444444;

        private int mWidth;
        private int mHeight;

        public Divider(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.getMode(
                    widthMeasureSpec)), MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.getMode(
                    heightMeasureSpec)));
        }

        /**
         * The measured width is the 2-pixel line plus padding on each side, and InsetDrawable
         * draws the color only in the middle. For example, padding 4 gives mWidth 10, with 4 empty
         * pixels on each side of a 2-pixel line. The outer class reads mWidth when it computes the
         * popup width, so updateProperties must run first.
         */
        public void updateProperties(boolean nightMode, int height, int padding) {
            mWidth = 2 + (2 * padding);
            mHeight = height;

            final int color = nightMode ? COLOR_DARK : COLOR_LIGHT;
            setBackground(new InsetDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{color, color}), padding, 0, padding, 0));
        }
    }

    /**
     * Tracks the cross-fade from the button row to the seek bar. mCanceled is needed because
     * AnimatorSet calls onAnimationEnd after onAnimationCancel, and a canceled run must not hide
     * the menu or start the dismiss timer.
     */
    private class VisibilityAnimListener implements Animator.AnimatorListener {

        private boolean mCanceled;

        private VisibilityAnimListener() {
            mCanceled = false;
        }

        @Override
        public void onAnimationEnd(Animator anim) {
            // Only a fade that finishes normally clears mVisibilityAnim, so the next opacity press
            // builds a new set; a canceled set is kept and restarted.
            if (!mCanceled) {
                mVisibilityAnim = null;
                mMenuContainer.setVisibility(View.GONE);
                mSeekBarContainer.setVisibility(View.VISIBLE);
                // The timer was removed when the opacity button was clicked, and it restarts only
                // after the seek bar is fully shown.
                scheduleDismiss();
            }
        }

        @Override
        public void onAnimationStart(Animator anim) {
            // Both containers must be visible during the fade so one fades out while the other
            // fades in; mCanceled is cleared here so a restarted set ends normally.
            mMenuContainer.setVisibility(View.VISIBLE);
            mSeekBarContainer.setVisibility(View.VISIBLE);
            mCanceled = false;
        }

        @Override
        public void onAnimationCancel(Animator anim) {
            mCanceled = true;
        }

        @Override
        public void onAnimationRepeat(Animator anim) {
        }
    }

    private static final String TAG = "MultiSplitMenuPopup";
    private static final String DEFAULT_TITLE = "MWMenuPopup:";
    private static final float FREEFORM_MIN_OPACITY = 0.4f;
    private static final int DISMISS_DELAY_TIME = 3000;
    private static final int FADE_DURATION = 150;
    private static final int MENU_BUTTON_COUNT_IN_FREEFORM = 6;
    private static final int MENU_BUTTON_COUNT_IN_FREEFORM_MINUS_1 = 5;
    private static final int MENU_BUTTON_COUNT_IN_FREEFORM_MINUS_2 = 4;
    private static final int MENU_BUTTON_COUNT_IN_SPLIT = 3;
    private static final int OPACITY_INITIAL_PROGRESS = 60;

    private final AccessibilityManager mAM;

    private Transition mEnterTransition;
    private Transition mExitTransition;

    private final OverlayHandlerView mAnchor;
    private final Context mContext;
    private ContentView mContentView;
    private MenuButton mClose;
    private MenuButton mMaximize;
    private MenuButton mMinimize;
    private MenuButton mOpacity;
    private MenuButton mFixHeader;
    private MenuButton mSplit;
    private MenuButton mFloating;
    private Divider mDivider;

    private View mMenuContainer;
    private View mSeekBarContainer;
    private SeekBar mFreeformOpacitySeekBar;

    private boolean mOpacityChangeModeEnabled = false;
    private int mOpacityProgress = OPACITY_INITIAL_PROGRESS;

    private DecorCaptionResources mDCResources;
    private final MultiSplitActions mMSActions;
    private final Window mOwner;
    private AnimatorSet mVisibilityAnim;
    private final VisibilityAnimListener mVisAnimListener = new VisibilityAnimListener();
    private int mMenuPopupYOffset;

    /**
     * Shared by every place that arms or cancels auto-dismiss; it is posted on the anchor view, so
     * removeCallbacks on the anchor cancels it.
     */
    private final Runnable mDismissRunnable = () -> {
        if (isShowing()) {
            dismissImmediately();
        }
    };

    private boolean mSupportSplitMode = true;

    /**
     * The window style comes from the decor caption resources' night mode, while the inflater
     * theme comes from the application context's night mode, so the two are chosen separately.
     */
    public MultiSplitMenuPopup(OverlayHandlerView anchor, MultiSplitActions msActions,
            DecorCaptionResources dcResources) {
        super(anchor.getContext(), null, 0,
                dcResources.isNightModeEnabled() ? 16975034 : 16975015);
        mAnchor = anchor;
        mContext = mAnchor.getContext();
        mMSActions = msActions;
        // mMSActions must be assigned before this line, because the owner window comes from it.
        mOwner = mMSActions.getWindow();
        mDCResources = dcResources;

        mAM = AccessibilityManager.getInstance(mContext);
        // Keeps the transitions that the style supplied, because dismissImmediately clears the
        // exit transition and show puts both back from these fields.
        mEnterTransition = getEnterTransition();
        mExitTransition = getExitTransition();
        mSupportSplitMode = mMSActions.isSplitModeSupported();

        setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION);

        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(anchor.getContext(), SemViewUtils.isNightMode(
                        anchor.getContext().getApplicationContext()) ? 16974120 : 16974123));
        mContentView = (ContentView) inflater.inflate(17367385, null);
        mContentView.setAnchor(anchor);
        mContentView.setMultiSplitActions(msActions);
        setContentView(mContentView);

        // The layout must have the button row as child 0 and the seek-bar container as child 1;
        // the cross-fade and visibility code depend on that order.
        mMenuContainer = mContentView.getChildAt(0);
        mSeekBarContainer = mContentView.getChildAt(1);

        mSplit = mMenuContainer.findViewById(R.id.button_split);
        setButtonListener(mSplit);
        mFloating = mMenuContainer.findViewById(R.id.button_floating);
        setButtonListener(mFloating);
        mMinimize = mMenuContainer.findViewById(R.id.button_minimize);
        setButtonListener(mMinimize);
        mMaximize = mMenuContainer.findViewById(R.id.button_maximize);
        setButtonListener(mMaximize);
        mClose = mMenuContainer.findViewById(R.id.button_close);
        setButtonListener(mClose);
        mOpacity = mMenuContainer.findViewById(R.id.button_opacity);
        setButtonListener(mOpacity);
        mFixHeader = mMenuContainer.findViewById(R.id.button_fixHeader);
        setButtonListener(mFixHeader);
        mDivider = mMenuContainer.findViewById(R.id.divider);
        mFreeformOpacitySeekBar = (SeekBar) mSeekBarContainer.findViewById(R.id.seekbar);
        mFreeformOpacitySeekBar.semSetMode(5);
        mFreeformOpacitySeekBar.setOnSeekBarChangeListener(this);

        // Runs last because it sets icons and sizes on every button, the divider and the seek bar
        // found above.
        updateProperties();
    }

    /**
     * Clearing the exit transition makes the popup vanish without its exit animation; the next
     * show puts the transition back.
     */
    private void dismissImmediately() {
        setExitTransition(null);
        dismiss();
    }

    private void scheduleDismiss() {
        // Any pending dismiss is removed first so repeated calls restart the three-second
        // countdown and never stack two posts.
        mAnchor.removeCallbacks(mDismissRunnable);

        // Keep the popup open while this accessibility service is running
        if (mAM.semIsAccessibilityServiceEnabled(114)) {
            return;
        }

        mAnchor.postDelayed(mDismissRunnable, DISMISS_DELAY_TIME);
    }

    private void setButtonListener(MenuButton button) {
        button.setOnClickListener(this);
        button.setOnLongClickListener(this);
        button.setOnTouchListener(this);
        button.setOnHoverListener(this);
    }

    /**
     * Does nothing if the seek bar mode is already on; dismiss turns it off again. The seek bar
     * starts from the current opacity, so opacity 1.0 gives (1.0 - 0.4) * 100 = 60 and 0.4 gives
     * 0, with the cast cutting off any fraction.
     */
    private void setOpacityChangeModeEnabled() {
        if (mOpacityChangeModeEnabled) {
            return;
        }

        mOpacityChangeModeEnabled = true;
        mOpacityProgress = (int) ((mMSActions.getWindowOpacity() - FREEFORM_MIN_OPACITY) * 100);
        // setProgress can call onProgressChanged with fromUser false, and that callback ignores
        // the flag and writes the opacity back to the window.
        mFreeformOpacitySeekBar.setProgress(mOpacityProgress);

        if (mVisibilityAnim != null) {
            // A set left over from a dismiss during the fade is canceled here and then started
            // again below, so it is built only once.
            mVisibilityAnim.cancel();
        } else {
            mVisibilityAnim = new AnimatorSet();

            // With only an end value, each animator starts from the view's current alpha, which is
            // why the seek-bar alpha is set to 0 just before start.
            ObjectAnimator seekBarFadeIn = ObjectAnimator.ofFloat(mSeekBarContainer, View.ALPHA,
                    1f);
            seekBarFadeIn.setDuration(FADE_DURATION);
            seekBarFadeIn.setInterpolator(InterpolatorUtils.SINE_IN_OUT_80);

            ObjectAnimator menuFadeOut = ObjectAnimator.ofFloat(mMenuContainer, View.ALPHA,
                    0f);
            menuFadeOut.setDuration(FADE_DURATION);

            mVisibilityAnim.addListener(mVisAnimListener);
            mVisibilityAnim.play(seekBarFadeIn).with(menuFadeOut);
        }

        mSeekBarContainer.setAlpha(0f);
        mVisibilityAnim.start();
    }

    /**
     * Puts the popup back in button mode with no animation, including the full alpha that the
     * fade-out had set to 0. It also cancels the auto-dismiss timer.
     */
    private void setOpacitySeekBarDisabledImmediately() {
        mOpacityChangeModeEnabled = false;
        mAnchor.removeCallbacks(mDismissRunnable);
        mSeekBarContainer.setVisibility(View.GONE);
        mMenuContainer.setVisibility(View.VISIBLE);
        mMenuContainer.setAlpha(1f);
    }

    /**
     * Freeform shows maximize, minimize, fix-header, close and, when supported, opacity and split,
     * behind the divider. Fullscreen shows floating, split and close, enabled only if multi-window
     * is supported. Every other mode shows maximize, floating and close. Close is never hidden
     * here, and these counts match the button counts used for the width in updateProperties.
     */
    private void updateButtonVisibility() {
        if (mMSActions.isFreeformMode()) {
            mMaximize.setVisibility(View.VISIBLE);
            mMinimize.setVisibility(View.VISIBLE);
            mOpacity.setVisibility(
                    ViewRune.SUPPORT_MULTI_SPLIT_WINDOW_OPACITY ? View.VISIBLE : View.GONE);
            mFixHeader.setVisibility(View.VISIBLE);
            mFloating.setVisibility(View.GONE);
            if (mSupportSplitMode) {
                mSplit.setVisibility(View.VISIBLE);
                // Split stays visible in freeform even when the mode is off, but it is disabled so
                // it cannot be pressed.
                if (mMSActions.isSplitModeEnabled()) {
                    mSplit.setEnabled(true);
                } else {
                    mSplit.setEnabled(false);
                }
            } else {
                mSplit.setVisibility(View.GONE);
            }
            mDivider.setVisibility(View.VISIBLE);
        } else if (mMSActions.isFullscreen()) {
            mMaximize.setVisibility(View.GONE);
            mMinimize.setVisibility(View.GONE);
            mOpacity.setVisibility(View.GONE);
            mFixHeader.setVisibility(View.GONE);
            mFloating.setVisibility(View.VISIBLE);
            mSplit.setVisibility(View.VISIBLE);
            if (mMSActions.isMultiWindowSupported()) {
                mFloating.setEnabled(true);
                mSplit.setEnabled(true);
            } else {
                mFloating.setEnabled(false);
                mSplit.setEnabled(false);
            }
            mDivider.setVisibility(View.GONE);
        } else {
            mMaximize.setVisibility(View.VISIBLE);
            mMinimize.setVisibility(View.GONE);
            mOpacity.setVisibility(View.GONE);
            mFixHeader.setVisibility(View.GONE);
            mFloating.setVisibility(View.VISIBLE);
            mSplit.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores the token passed in and uses the owner activity's token, so the popup window is tied
     * to that activity. It also makes the popup non-focusable and lets it watch for outside
     * touches.
     */
    @Override
    protected final WindowManager.LayoutParams createPopupLayoutParams(IBinder token) {
        final WindowManager.LayoutParams p = super.createPopupLayoutParams(
                mOwner.getContext().getActivityToken());
        p.flags |= (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        p.privateFlags |= 0x10000;
        p.multiwindowFlags |= 2;
        // When the handler overlaps the display cutout, the popup is kept out of the cutout area.
        if (mAnchor.isFullScreenHandlerOverlappedWithCutout()) {
            p.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        } else {
            p.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        }
        // The window title is the owner window's title with the popup's hash code in hex, so each
        // popup instance has a different title.
        final StringBuilder sb = new StringBuilder();
        sb.append("MSMenuPopup:");
        sb.append(mOwner.getAttributes().getTitle());
        sb.append("@");
        sb.append(Integer.toHexString(hashCode()));
        p.setTitle(sb.toString());
        return p;
    }

    /**
     * Every dismissal path, including the auto-dismiss runnable, goes through here, so the popup
     * always reopens in button mode with its timer cleared.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        setOpacitySeekBarDisabledImmediately();
    }

    @Override
    public void onClick(View v) {
        // Presses are ignored when the owner's context is not an Activity; show() refuses to
        // display the popup in that case as well.
        if (!(mOwner.getContext() instanceof Activity)) {
            return;
        }

        mAnchor.removeCallbacks(mDismissRunnable);

        // Opacity keeps the popup open and switches to the seek bar, and the fade's end listener
        // restarts the timer. Fix-header sets header type 1 and then dismisses.
        if (v.getId() == R.id.button_opacity) {
            setOpacityChangeModeEnabled();
            return;
        } else if (v.getId() == R.id.button_fixHeader) {
            mMSActions.setHeaderType(1);
            dismissImmediately();
            return;
        }

        // The popup is dismissed before the window action runs, so the mode checks that choose the
        // usage logs below are made after the action.
        dismissImmediately();

        switch (v.getId()) {
            case R.id.button_close:
                mMSActions.close();
                if (mMSActions.isFreeformMode()) {
                    if (CoreRune.MW_FREEFORM_USAGE_LOGGING) {
                        CoreSaLogger.logForAdvanced("2003", "Window option");
                    }
                } else if (mMSActions.isSplitMode()) {
                    if (CoreRune.MW_SPLIT_USAGE_LOGGING) {
                        CoreSaLogger.logForAdvanced("1005", "Tap 'Close window' button");
                        CoreSaLogger.logForAdvanced("1014");
                    }
                }
                break;

            case R.id.button_split:
                mMSActions.moveToSplit();
                if (mMSActions.isFreeformMode()) {
                    mMSActions.getDecorView().removeMultiSplitHandler();
                    if (CoreRune.MW_SPLIT_USAGE_LOGGING) {
                        CoreSaLogger.logForAdvanced("1000", "From Popup view");
                        if ((mMSActions.getMultiSplitFlags() & 0x20) != 0) {
                            CoreSaLogger.logForAdvanced("1021", "From Popup view");
                        }
                    }
                    if (CoreRune.MW_FREEFORM_USAGE_LOGGING) {
                        CoreSaLogger.logForAdvanced("2006", mContext.getPackageName());
                    }
                }
                break;

            case R.id.button_floating:
                mMSActions.moveToFreeform();
                if (!mMSActions.isFullscreen()) {
                    if (CoreRune.MW_SPLIT_USAGE_LOGGING) {
                        CoreSaLogger.logForAdvanced("1005", "Tap 'Open in Pop-up view' button");
                        CoreSaLogger.logForAdvanced("1012", mContext.getPackageName());
                    }
                    if (CoreRune.MW_FREEFORM_USAGE_LOGGING) {
                        CoreSaLogger.logForAdvanced("2004", "From split view Option");
                    }
                }
                break;

            case R.id.button_maximize:
                mMSActions.maximize();
                if (mMSActions.isFreeformMode()) {
                    // Maximizing a freeform window resets the saved seek-bar progress to its
                    // initial value of 60.
                    mOpacityProgress = OPACITY_INITIAL_PROGRESS;
                    if (CoreRune.MW_FREEFORM_USAGE_LOGGING) {
                        CoreSaLogger.logForAdvanced("2002");
                    }
                } else {
                    if (CoreRune.MW_SPLIT_USAGE_LOGGING) {
                        CoreSaLogger.logForAdvanced("1013");
                        CoreSaLogger.logForAdvanced("1005", "Switch to Full screen");
                    }
                }
                break;

            case R.id.button_minimize:
                mMSActions.minimize();
                break;

            default:
                break;
        }
    }

    /**
     * Hovering over a button pauses auto-dismiss and leaving restarts it; returning false leaves
     * the button's normal hover handling in place.
     */
    @Override
    public boolean onHover(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                mAnchor.removeCallbacks(mDismissRunnable);
                break;

            case MotionEvent.ACTION_HOVER_EXIT:
                scheduleDismiss();
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Returning false does not consume the long press, so the button's click handling still runs
     * when the press ends.
     */
    @Override
    public boolean onLongClick(View v) {
        mAnchor.removeCallbacks(mDismissRunnable);
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mOpacityProgress = progress;
        mMSActions.setWindowOpacity(FREEFORM_MIN_OPACITY + progress * 0.01f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mAnchor.removeCallbacks(mDismissRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        scheduleDismiss();
        if (CoreRune.MW_FREEFORM_USAGE_LOGGING) {
            CoreSaLogger.logForAdvanced("2005", seekBar.getProgress() * 10 / 60);
        }
    }

    /**
     * Only the end of a gesture, an up or a cancel, restarts the timer. Returning false lets the
     * button still get its click and long-click events.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                scheduleDismiss();
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Returns false only when the owner's context is not an Activity. It returns true even when
     * the popup was not shown because the activity is finishing or has no view root, so callers
     * cannot use the result to know the popup is on screen.
     */
    boolean show() {
        if (!(mOwner.getContext() instanceof Activity)) {
            return false;
        }

        // Visibility is updated before every show because the window mode can change while the
        // popup is hidden.
        updateButtonVisibility();

        final Activity a = (Activity) mOwner.getContext();
        final ViewRootImpl vri = ((DecorView) a.getWindow().getDecorView()).getViewRootImpl();

        if (!a.isFinishing() && vri != null && vri.getView() != null) {
            // Puts back the transitions that dismissImmediately may have cleared.
            setEnterTransition(mEnterTransition);
            setExitTransition(mExitTransition);

            try {
                // The y offset is negative in freeform mode, as set by updateProperties, and
                // positive otherwise. A failure to show is only logged, and the dismiss timer is
                // still armed after it.
                showAtLocation(mAnchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                        mMenuPopupYOffset);
            } catch (Exception e) {
                Log.e(TAG, "show: exception=" + e);
            }

            scheduleDismiss();
        }

        if (CoreRune.MW_SPLIT_USAGE_LOGGING && WindowConfiguration.isSplitScreenWindowingMode(
                ((DecorView) a.getWindow().getDecorView()).getWindowingMode())) {
            CoreSaLogger.logForAdvanced("1011");
        }

        return true;
    }

    /**
     * Reports the help action only when show() returned true, which happens whenever the owner's
     * context is an Activity.
     */
    void show(int helpAction) {
        if (show()) {
            mMSActions.reportHelpActionSuccess(helpAction);
        }
    }

    /**
     * Also sets the popup's width, height and y offset, so it must run again after a change of
     * mode or theme before the next show.
     */
    void updateProperties() {
        Resources res = mContext.getResources();
        ColorStateList colorThumbAndProgress = res.getColorStateList(17171219, null);
        mFreeformOpacitySeekBar.setThumbTintList(colorThumbAndProgress);
        mFreeformOpacitySeekBar.setProgressTintList(colorThumbAndProgress);
        mFreeformOpacitySeekBar.setProgressBackgroundTintList(
                res.getColorStateList(17171218, null));

        final boolean nightModeEnabled = mDCResources.isNightModeEnabled();
        final TypedArray arr = mContext.obtainStyledAttributes(null, R.styleable.MultiSplitMenuView,
                0, nightModeEnabled ? 16975035 : 16975016);
        // Button images are read by their index in the MultiSplitMenuView styleable
        mClose.setImageDrawable(arr.getDrawable(1));
        mMaximize.setImageDrawable(arr.getDrawable(4));
        mMinimize.setImageDrawable(arr.getDrawable(5));
        mOpacity.setImageDrawable(arr.getDrawable(6));
        mFixHeader.setImageDrawable(arr.getDrawable(3));
        // The split icon depends on the split orientation: index 7 is used only when the window is
        // not fullscreen and is in a horizontal split, and index 8 in every other case.
        mSplit.setImageDrawable(
                !mMSActions.isFullscreen() && mMSActions.isHorizontalSplitState()
                        ? arr.getDrawable(7)
                        : arr.getDrawable(8));
        mFloating.setImageDrawable(arr.getDrawable(2));
        // Recycled only after all drawables have been read from the styled attributes.
        arr.recycle();

        final int size = mDCResources.getDimensionPixelSize(17105919);
        final int padding = mDCResources.getDimensionPixelSize(17105918);
        mSplit.updateProperties(size, padding);
        mFloating.updateProperties(size, padding);
        mMinimize.updateProperties(size, padding);
        mMaximize.updateProperties(size, padding);
        mClose.updateProperties(size, padding);
        mOpacity.updateProperties(size, padding);
        mFixHeader.updateProperties(size, padding);
        mDivider.updateProperties(nightModeEnabled, mDCResources.getDimensionPixelSize(17105920),
                mDCResources.getDimensionPixelSize(17105921));

        final int seekbarPadding = mDCResources.getDimensionPixelSize(17105934);
        mFreeformOpacitySeekBar.setPadding(seekbarPadding, 0, seekbarPadding, 0);

        final int menuPadding = mDCResources.getDimensionPixelSize(17105928);
        // Read again from resources on each call, so the freeform negation below never builds up
        // over repeated calls.
        mMenuPopupYOffset = mDCResources.getDimensionPixelSize(17105925);
        // The width is the visible button count times the button size, plus padding on both sides,
        // plus the divider in freeform mode. For example, with size 48, menuPadding 8 and divider
        // padding 4 (width 10), freeform with split and opacity gives 6 * 48 + 16 + 10 = 314,
        // while other modes give 3 * 48 + 16 = 160.
        if (mMSActions.isFreeformMode()) {
            if (mSupportSplitMode) {
                if (ViewRune.SUPPORT_MULTI_SPLIT_WINDOW_OPACITY) {
                    setWidth(MENU_BUTTON_COUNT_IN_FREEFORM * size + menuPadding * 2
                            + mDivider.mWidth);
                } else {
                    setWidth(MENU_BUTTON_COUNT_IN_FREEFORM_MINUS_1 * size + menuPadding * 2
                            + mDivider.mWidth);
                }
            } else {
                if (ViewRune.SUPPORT_MULTI_SPLIT_WINDOW_OPACITY) {
                    setWidth(MENU_BUTTON_COUNT_IN_FREEFORM_MINUS_1 * size + menuPadding * 2
                            + mDivider.mWidth);
                } else {
                    setWidth(MENU_BUTTON_COUNT_IN_FREEFORM_MINUS_2 * size + menuPadding * 2
                            + mDivider.mWidth);
                }
            }
            mMenuPopupYOffset *= -1;
            mContentView.setInSplit(false);
        } else {
            setWidth(MENU_BUTTON_COUNT_IN_SPLIT * size + menuPadding * 2);
            mContentView.setInSplit(true);
        }

        // The popup is exactly one button tall, because the MenuButton measures itself square at
        // this size.
        setHeight(size);
    }
}
