/*
 * Builds and manages a draggable eyedropper colour-picker panel inside a host RelativeLayout: it
 * inflates the panel, binds its handle, eyedropper icon, current-colour swatch and close button,
 * and keeps the panel inside the host's bounds. The panel's left and top margins are its position;
 * movePosition, the handle's drag listener, checkPosition and rotatePosition are the only writers,
 * and each clamps the margins to the host size. xPos and yPos keep the last position so show can
 * restore it. A layout-change listener on the host re-clamps the panel after each relayout. If
 * setRotation was called first, that listener instead rescales the position proportionally into
 * the new host size.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilImageLoader;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;

/**
 * The host view and panel parts are created in the constructor. After close, their references are
 * null, so show, hide and setColorPickerColor must not be called again.
 */
@SuppressLint("ViewConstructor") class SpenColorPickerLayout extends View {

    private static final String TAG = "SpenColorPickerLayout";
    private RelativeLayout mParentRelativeLayout = null;
    View mSpuitSettings;
    View mColorPickerHandle;
    View mColorPickerdExitBtn;
    View mColorPickerColorImage;
    View mColorPickerCurrentColor;
    private int mCurrentColor = 0;

    private final SpenUtilImageLoader mImageLoader;
    private final SPenUtilText mUtilText;
    private final Rect mOldParentRect;
    private boolean mIsRotated = false;
    private final SpenUtilLayout mUtilLayout;
    private ImageButton exitButton;
    private int xPos = 0, yPos = 0;

    /**
     * Static, so every instance shares it and each constructor call overwrites it with the same
     * dimension resource.
     */
    private static int SPUIT_LAYOUT_WIDTH;
    private static int SPUIT_LAYOUT_HEIGHT;
    private SPenUtilImage mUtilImage;

    private static final String mBodyBgPath          = "snote_toolbar_bg_sdk4";
    private static final String mHandlerPath         = "snote_toolbar_handle_sdk4";
    private static final String mSpuitPath           = "snote_toolbar_icon_spuit";
    private static final String mCloseBtPath         = "snote_toolbar_icon_close";
    private final int mSdkVersion                    = Build.VERSION.SDK_INT;
    private RelativeLayout mTotalLayout;

    /**
     * The host layout must be non-null here, because its layout direction is set without a null
     * check. The panel dimensions are read before initSpuitSetting because sizing and clamping use
     * them.
     */
    @SuppressLint("InlinedApi") public SpenColorPickerLayout(Context context, RelativeLayout mainLayout, int x, int y) {
        super(context);
        this.mUtilText = new SPenUtilText(context);
        this.mUtilImage = new SPenUtilImage(context, "", 1.0f);
        this.mImageLoader = new SpenUtilImageLoader(mUtilImage);
        this.mUtilLayout = new SpenUtilLayout(context);
        SpenColorPickerLayout.SPUIT_LAYOUT_WIDTH = this.mUtilLayout.getDimensionPixelSize("color_picker_spuit_width");
        SpenColorPickerLayout.SPUIT_LAYOUT_HEIGHT = this.mUtilLayout.getDimensionPixelSize("color_picker_spuit_height");
        mParentRelativeLayout = mainLayout;

        initSpuitSetting(x, y);
        this.mOldParentRect = new Rect();
        // Forces left-to-right so the host lays its children out left to right.
        if (this.mSdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Snapshots the host's on-screen rectangle before a rotation. The next layout change uses it
     * in rotatePosition to work out where the panel sat relative to the old bounds, so this must
     * run before the host is laid out again.
     */
    protected void setRotation() {
        this.mOldParentRect.set(getMovableRect());
        mIsRotated = true;
    }

    /**
     * Keeps the panel's relative position across a host resize. It measures the free space to the
     * left and right of the panel in the old host, and likewise above and below. It then applies
     * the same fractions to the free space in the new host.
     */
    protected void rotatePosition() {
        if (this.mColorPickerHandle == null) {
            return;
        }

        if (!this.mIsRotated) {
            return;
        }

        RelativeLayout.LayoutParams spoidParams = (RelativeLayout.LayoutParams) mTotalLayout.getLayoutParams();

        Rect newParentRect = getMovableRect();

        Log.v(SpenColorPickerLayout.TAG, "==== colorPicker ====");
        Log.i(SpenColorPickerLayout.TAG, "old  = " + this.mOldParentRect.left + ", " + this.mOldParentRect.top + ", "
                + this.mOldParentRect.right + ", " + this.mOldParentRect.bottom);
        Log.e(SpenColorPickerLayout.TAG,
                "new  = " + newParentRect.left + ", " + newParentRect.top + ", " + newParentRect.right + ", "
                        + newParentRect.bottom);

        Rect r = new Rect();
        r.left = this.mOldParentRect.left + spoidParams.leftMargin;
        r.top = this.mOldParentRect.top + spoidParams.topMargin;
        r.right = r.left + SpenColorPickerLayout.SPUIT_LAYOUT_WIDTH;
        r.bottom = r.top + SpenColorPickerLayout.SPUIT_LAYOUT_HEIGHT;
        Log.d(SpenColorPickerLayout.TAG,
                "view = " + r.left + ", " + r.top + ", " + r.right + ", " + r.bottom);

        // Example: old host 1000 wide, leftMargin 300, panel 100 wide gives left 300 and right
        // 600. hRatio is then 300/900 ≈ 0.333, and a new width of 600 gives round(500 × 0.333) =
        // 167.
        float left = (float) (r.left - this.mOldParentRect.left);
        float right = (float) (this.mOldParentRect.right - r.right);

        float top = (float) (r.top - this.mOldParentRect.top);
        float bottom = (float) (this.mOldParentRect.bottom - r.bottom);
        // When the old host is exactly as wide as the panel, this is 0/0 (NaN). Neither clamp
        // below matches NaN, and Math.round turns NaN into a margin of 0.
        float hRatio = left / (left + right);
        float vRatio = top / (top + bottom);

        Log.w(SpenColorPickerLayout.TAG, "left :" + left + ", right :" + right);
        Log.w(SpenColorPickerLayout.TAG, "top :" + top + ", bottom :" + bottom);

        Log.v(SpenColorPickerLayout.TAG, "hRatio = " + hRatio + ", vRatio = " + vRatio);

        // Snaps values near 1 to exactly 1 so a panel pushed to the right or bottom edge stays
        // flush there after rounding.
        if (hRatio > 0.99) {
            hRatio = 1;
        } else if (hRatio < 0) {
            hRatio = 0;
        }

        if (vRatio > 0.99) {
            vRatio = 1;
        } else if (vRatio < 0) {
            vRatio = 0;
        }

        spoidParams.leftMargin = Math.round((float) (newParentRect.width() - r.width()) * hRatio);
        spoidParams.topMargin = Math.round((float) (newParentRect.height() - r.height()) * vRatio);

        Log.e(SpenColorPickerLayout.TAG,
                "lMargin = " + spoidParams.leftMargin + ", tMargin = " + spoidParams.topMargin);
        // The rescaled position becomes the remembered one, so a later show restores it rather
        // than the pre-rotation position.
        xPos = spoidParams.leftMargin;
        yPos = spoidParams.topMargin;
        this.mTotalLayout.setLayoutParams(spoidParams);
    }

    /**
     * Releases the drawables of every panel part and of this view, then drops the references.
     * After this, the layout-change listener returns early because mSpuitSettings is null.
     */
    public void close() {
        this.mUtilImage.unbindDrawables(this.mSpuitSettings);
        this.mSpuitSettings = null;

        this.mUtilImage.unbindDrawables(this.mColorPickerHandle);
        this.mColorPickerHandle = null;

        this.mUtilImage.unbindDrawables(this.mColorPickerdExitBtn);
        this.mColorPickerdExitBtn = null;

        this.mUtilImage.unbindDrawables(this.mColorPickerColorImage);
        this.mColorPickerColorImage = null;

        this.mUtilImage.unbindDrawables(this.mColorPickerCurrentColor);
        this.mColorPickerCurrentColor = null;

        this.mParentRelativeLayout = null;

        this.mUtilImage.unbindDrawables(this);
        this.mUtilImage = null;
    }

    private void setCanvasSize() {
        if (this.mSpuitSettings != null) {
            invalidate();
        }
    }

    /**
     * Stores the picked colour, paints it on the swatch and makes the swatch visible.
     */
    public void setColorPickerColor(int currentColor) {
        this.mCurrentColor = currentColor;
        mColorPickerCurrentColor.setBackgroundColor(this.mCurrentColor);
        mColorPickerCurrentColor.setVisibility(View.VISIBLE);
    }

    /**
     * Images load lazily, once, on the first show.
     */
    public void show() {
        if (!mImageLoader.mLoaded) {
            mImageLoader.loadImage();
        }

        // Raises the panel above the host's other children before it becomes visible.
        this.mSpuitSettings.bringToFront();
        setCanvasSize();
        this.mSpuitSettings.setVisibility(View.VISIBLE);
        exitButton.setVisibility(View.VISIBLE);
        // Reapplies the remembered position against the host's current size. checkPosition then
        // uses the handle's screen location to pull the panel back if it still sits outside the
        // host.
        movePosition(xPos, yPos);
        checkPosition();
        this.mSpuitSettings.invalidate();

    }

    public void hide() {
        exitButton.setVisibility(View.GONE);
        this.mSpuitSettings.setVisibility(View.GONE);
    }

    public int getColorPickerCurrentColor() {
        return mCurrentColor;
    }

    /**
     * Returns the panel's View visibility constant, not a boolean.
     */
    public int getColorPickerSettingVisible() {
        return this.mSpuitSettings.getVisibility();
    }

    /**
     * Builds the panel hidden, adds it to the host at the panel's fixed size, and registers the
     * layout listener so later host relayouts re-check the panel. It then places the panel at the
     * requested position.
     */
    private void initSpuitSetting(int x, int y) {
        this.mSpuitSettings = totalLayout();
        this.mSpuitSettings.setVisibility(View.GONE);

        this.mColorPickerHandle.setOnTouchListener(mSpoidSettingListener);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(SpenColorPickerLayout.SPUIT_LAYOUT_WIDTH,
                SpenColorPickerLayout.SPUIT_LAYOUT_HEIGHT);
        lp.setMargins(0, 0, 0, 0);
        // An IllegalArgumentException from adding the panel is printed and swallowed. Positioning
        // still runs afterwards.
        try {
            if (this.mParentRelativeLayout != null) {
                this.mParentRelativeLayout.addView(this.mSpuitSettings, lp);
                this.mParentRelativeLayout.addOnLayoutChangeListener(mLayoutChangeListener);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        movePosition(x, y);
        // Hides this View object itself; the panel's own visibility was set to GONE above.
        this.setVisibility(View.GONE);
    }

    /**
     * Inflates the panel layout. Both consuming listeners stop touches and hovers on the panel
     * body from reaching views underneath it.
     */
    @SuppressLint("InlinedApi") private View totalLayout() {
        this.mTotalLayout = (RelativeLayout) this.mUtilLayout.getLayout("setting_spuit_layout_v40");

        if (mSdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mTotalLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        if (this.mTotalLayout != null) {
            this.mImageLoader.addViewSetBackgroundImageLoad(this.mTotalLayout, SpenColorPickerLayout.mBodyBgPath);
            this.mTotalLayout.setOnHoverListener(mOnConsumedHoverListener);
            this.mTotalLayout.setOnTouchListener(mOnConsumedTouchListener);

            bodyLayout();
        }
        return this.mTotalLayout;
    }

    /**
     * Relies on the inflated layout's child order: index 0 is the handle, 1 the eyedropper icon, 2
     * the colour swatch and 4 the close-button container.
     */
    private void bodyLayout() {
        this.mColorPickerHandle = spuitdHandle();
        this.mColorPickerdExitBtn = spuitExitBtn();
        this.mColorPickerColorImage = spuitColorImage();
        this.mColorPickerCurrentColor = spuitCurrentColor();
    }

    /**
     * The handle gets the drag listener in initSpuitSetting. It is not focusable, so keyboard
     * focus skips it.
     */
    private View spuitdHandle() {
        ImageView spoidHandle = (ImageView) this.mTotalLayout.getChildAt(0);
        spoidHandle.setOnHoverListener(mOnConsumedHoverListener);
        this.mImageLoader.addViewSetBackgroundImageLoad(spoidHandle, SpenColorPickerLayout.mHandlerPath);
        spoidHandle.setFocusable(false);
        return spoidHandle;
    }

    /**
     * Puts a new ImageButton inside the container at child index 4, filling it. Clicks on the
     * button are forwarded to the container through mCloseButtonClickListener.
     */
    private View spuitExitBtn() {

        final RelativeLayout spuitExitLayout = (RelativeLayout) this.mTotalLayout.getChildAt(4);
        exitButton = new ImageButton(getContext());

        spuitExitLayout.setBackgroundColor(0x00000000);
        this.exitButton.setImageDrawable(this.mUtilImage.setDrawableImg(SpenColorPickerLayout.mCloseBtPath));

        // Above KitKat the button gets a ripple background in translucent black. Older versions
        // get a state list instead.
        if (this.mSdkVersion > Build.VERSION_CODES.KITKAT) {
            exitButton.setBackground(new RippleDrawable(
                    mUtilImage.getColorStateList(Color.argb(45, 0, 0, 0)), null, null));
        } else {
            // A StateListDrawable uses the first matching entry. Pressed (alpha 45) is therefore
            // checked before focused (0x29), and the negated states fall back to transparent.
            int[][] states = {new int[] {android.R.attr.state_pressed}, new int[] {android.R.attr.state_focused},
                    new int[] {-android.R.attr.state_pressed}, new int[] {-android.R.attr.state_focused},};

            int rippleColor = Color.argb(45, 0, 0, 0);
            int[] colors = new int[] {rippleColor, 0x29000000, 0x00000000, 0x00000000,};

            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(states[0], new ColorDrawable(colors[0]));
            drawable.addState(states[1], new ColorDrawable(colors[1]));
            drawable.addState(states[2], new ColorDrawable(colors[2]));
            drawable.addState(states[3], new ColorDrawable(colors[3]));
            this.mUtilImage.setViewBackground(exitButton, drawable);
        }
        this.exitButton.setFocusable(true);
        this.exitButton.setContentDescription(this.mUtilText.setString("string_close"));
        this.exitButton.setOnClickListener(mCloseButtonClickListener);

        spuitExitLayout.setFocusable(true);
        // The container's clicks come from the button, which already played a click sound. Turning
        // sound off here stops performClick from playing a second one.
        spuitExitLayout.setSoundEffectsEnabled(false);
        spuitExitLayout.setContentDescription(this.mUtilText.setString("string_close"));
        RelativeLayout.LayoutParams mExitButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mExitButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        spuitExitLayout.addView(exitButton, mExitButtonParams);

        return spuitExitLayout;
    }

    private View spuitColorImage() {
        ImageView spuitColorView = (ImageView) this.mTotalLayout.getChildAt(1);
        spuitColorView.setBackgroundColor(0x00000000);
        spuitColorView.setImageDrawable(this.mUtilImage.setDrawableImg(SpenColorPickerLayout.mSpuitPath));
        spuitColorView.setContentDescription(this.mUtilText.setString("string_color_picker_tts") + "," + this.mUtilText.setString("string_button"));
        return spuitColorView;
    }

    /**
     * Starts with mCurrentColor, which is 0 (fully transparent) until setColorPickerColor is
     * called.
     */
    private View spuitCurrentColor() {
        View spuitColorFirst = this.mTotalLayout.getChildAt(2);
        spuitColorFirst.setBackgroundColor(this.mCurrentColor);
        spuitColorFirst.setContentDescription(this.mUtilText.setString("string_color") +
                " " + this.mUtilText.setString("string_color_tap_to_apply"));
        return spuitColorFirst;
    }

    /**
     * Clamps the panel using screen coordinates: the handle's on-screen location is compared with
     * the host's on-screen rectangle. Unlike movePosition, this catches positions that became
     * invalid after the host moved or shrank.
     */
    private void checkPosition() {
        int[] location = new int[2];

        final int minWidth = SpenColorPickerLayout.SPUIT_LAYOUT_WIDTH;
        final int minHeight = SpenColorPickerLayout.SPUIT_LAYOUT_HEIGHT;

        this.mColorPickerHandle.getLocationOnScreen(location);
        Rect parentRect = getMovableRect();

        RelativeLayout.LayoutParams spoidSettingParams =
                (RelativeLayout.LayoutParams) this.mTotalLayout.getLayoutParams();
        final int lMargin = spoidSettingParams.leftMargin;
        final int tMargin = spoidSettingParams.topMargin;

        if (location[0] < parentRect.left) {
            spoidSettingParams.leftMargin = 0;
        }
        if (location[1] < parentRect.top) {
            spoidSettingParams.topMargin = 0;
        }
        // If less than one panel width remains to the right of the handle, the panel is pushed
        // against the right edge. The result is floored at 0 when the host is narrower than the
        // panel.
        if (parentRect.right - location[0] < minWidth) {
            spoidSettingParams.leftMargin = parentRect.width() - minWidth;
            if (spoidSettingParams.leftMargin < 0) {
                spoidSettingParams.leftMargin = 0;
            }
        }
        if (parentRect.bottom - location[1] < minHeight) {
            spoidSettingParams.topMargin = parentRect.height() - minHeight;
            if (spoidSettingParams.topMargin < 0) {
                spoidSettingParams.topMargin = 0;
            }
        }
        // Layout params are only reapplied when a margin changed. This method runs from
        // onLayoutChange, and setLayoutParams requests another layout, so an unconditional call
        // would keep relaying out.
        if (lMargin != spoidSettingParams.leftMargin || tMargin != spoidSettingParams.topMargin) {
            this.mTotalLayout.setLayoutParams(spoidSettingParams);
        }
    }

    /**
     * Returns the host's bounds in screen coordinates, built from its on-screen origin plus its
     * current width and height.
     */
    private Rect getMovableRect() {
        int[] location = new int[2];
        Rect r = new Rect();
        this.mParentRelativeLayout.getLocationOnScreen(location);
        r.left = location[0];
        r.top = location[1];
        r.right = location[0] + this.mParentRelativeLayout.getWidth();
        r.bottom = location[1] + this.mParentRelativeLayout.getHeight();

        return r;
    }

    /**
     * Records the requested position before clamping, so xPos and yPos keep the raw values. The
     * margins are clamped to the range 0 to host size minus panel size. The upper clamp runs last,
     * so it wins when the host is smaller than the panel. For example, a host 80 wide with a
     * 100-wide panel gives a leftMargin of -20.
     */
    void movePosition(int x, int y) {
        if (this.mParentRelativeLayout == null) {
            return;
        }
        xPos = x;
        yPos = y;
        RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mTotalLayout.getLayoutParams();
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;

        if (mLayoutParams.leftMargin < 0) {
            mLayoutParams.leftMargin = 0;
        }
        if (mLayoutParams.topMargin < 0) {
            mLayoutParams.topMargin = 0;
        }

        final int minWidth = SpenColorPickerLayout.SPUIT_LAYOUT_WIDTH;
        final int minHeight = SpenColorPickerLayout.SPUIT_LAYOUT_HEIGHT;

        if (mLayoutParams.leftMargin > mParentRelativeLayout.getWidth() - minWidth) {
            mLayoutParams.leftMargin = mParentRelativeLayout.getWidth() - minWidth;
        }

        if (mLayoutParams.topMargin > mParentRelativeLayout.getHeight() - minHeight) {
            mLayoutParams.topMargin = mParentRelativeLayout.getHeight() - minHeight;
        }

        this.mTotalLayout.setLayoutParams(mLayoutParams);
    }

    /**
     * Runs after every host relayout. It does nothing while the panel is missing or hidden, or
     * when the new height is zero. After a setRotation it rescales once and clears the flag;
     * otherwise it re-clamps.
     */
    OnLayoutChangeListener mLayoutChangeListener = new OnLayoutChangeListener() {
        @Override public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                             int oldLeft, int oldTop, int oldRight, int oldBottom) {
            try {
                if (mSpuitSettings == null) {
                    return;
                }
                if (mSpuitSettings.getVisibility() == View.GONE) {
                    return;
                }
                if (top == bottom) {
                    return;
                }

                if (mIsRotated) {
                    rotatePosition();
                    mIsRotated = false;
                }else {
                    checkPosition();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Drags the panel by its handle using raw screen coordinates. On ACTION_DOWN it records the
     * finger's offset from the current margins; on ACTION_MOVE it sets margin = finger − offset.
     * Example: leftMargin 50 and finger at 250 give an offset of 200, so moving the finger to 300
     * sets leftMargin to 100.
     */
    OnTouchListener mSpoidSettingListener = new OnTouchListener() {
        @Override public boolean onTouch(View view, MotionEvent motionevent) {
            RelativeLayout.LayoutParams mLayoutParams;
            // Stops the host, and below that the panel, from intercepting the gesture mid-drag.
            mParentRelativeLayout.requestDisallowInterceptTouchEvent(true);
            final int x = (int) motionevent.getRawX();
            final int y = (int) motionevent.getRawY();

            switch (motionevent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLayoutParams = (RelativeLayout.LayoutParams) mTotalLayout.getLayoutParams();
                    mXDelta = x - mLayoutParams.leftMargin;
                    mYDelta = y - mLayoutParams.topMargin;
                    break;
                case MotionEvent.ACTION_MOVE:
                    mLayoutParams = (RelativeLayout.LayoutParams) mTotalLayout.getLayoutParams();
                    mLayoutParams.leftMargin = x - mXDelta;
                    mLayoutParams.topMargin = y - mYDelta;

                    if (mLayoutParams.leftMargin < 0) {
                        mLayoutParams.leftMargin = 0;
                    }
                    if (mLayoutParams.topMargin < 0) {
                        mLayoutParams.topMargin = 0;
                    }

                    final int minWidth = SpenColorPickerLayout.SPUIT_LAYOUT_WIDTH;
                    final int minHeight = SpenColorPickerLayout.SPUIT_LAYOUT_HEIGHT;

                    if (mLayoutParams.leftMargin > mParentRelativeLayout.getWidth() - minWidth) {
                        mLayoutParams.leftMargin = mParentRelativeLayout.getWidth() - minWidth;
                    }

                    if (mLayoutParams.topMargin > mParentRelativeLayout.getHeight() - minHeight) {
                        mLayoutParams.topMargin = mParentRelativeLayout.getHeight() - minHeight;
                    }

                    // The dragged position becomes the remembered one for the next show.
                    xPos = mLayoutParams.leftMargin;
                    yPos = mLayoutParams.topMargin;
                    mTotalLayout.setLayoutParams(mLayoutParams);
                    break;
            }
            ((ViewGroup) mSpuitSettings).requestDisallowInterceptTouchEvent(true);

            // Consuming every event, including ACTION_DOWN, is what keeps the following move
            // events coming to the handle.
            return true;
        }
    };
    /**
     * Clears the container's pressed state and fires its click, so whatever click listener the
     * container has runs.
     */
    private final OnClickListener mCloseButtonClickListener = new OnClickListener() {
        public void onClick(View arg0) {
            mColorPickerdExitBtn.setPressed(false);
            mColorPickerdExitBtn.performClick();
        }
    };

    /**
     * Consumes all touches on the panel body so they do not fall through to views under the panel.
     */
    private final OnTouchListener mOnConsumedTouchListener = new OnTouchListener() {
        @Override public boolean onTouch(View view, MotionEvent motionevent) {
            return true;
        }
    };

    private final OnHoverListener mOnConsumedHoverListener = new OnHoverListener() {
        @Override public boolean onHover(View view, MotionEvent motionevent) {
            return true;
        }
    };
    /**
     * Offset between the raw touch point and the panel's margins, set on ACTION_DOWN and used on
     * each ACTION_MOVE.
     */
    private int mXDelta;
    private int mYDelta;
}
