/*
 * Wraps a PopupWindow that opens above an anchor view and follows it when the anchor is laid out
 * again. The constructor reads the context, layout and image helpers, the elevation and vertical
 * offset, and the accessibility service, creates the window, and then calls onCreate() so that
 * outside touches dismiss it. A subclass must call setContentView() before show(); show() sets
 * focus and touch rules, then calls update(rect, false) to open the window. The anchor's layout
 * listener calls update(rect, true) to move the window while it is showing. close() clears the
 * fields, after which show() and isShowing() do nothing.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;
import com.samsung.android.spen.libwrapper.InputMethodManagerWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

class SPenDropdownView {
    protected Context mContext;
    protected View anchor;

    protected Rect mMoveableRect = null;
    protected SPenUtilImage mUtilImage;
    protected SpenUtilLayout mUtilLayout;
    protected PopupWindow window;
    private View root;
    private Drawable background;
    private int windowWidth = 0;
    private int windowHeight = 0;
    private int DROPDOWN_ELEVATION_VALUE;
    /**
     * Added to the anchor's y coordinate in update(), so the popup's bottom edge sits this many
     * pixels below the anchor's top.
     */
    private final int DROPDOWN_POSITION_Y;
    protected boolean isAutoScroll = true;
    /**
     * Read once when the class loads and shared by every instance and subclass.
     */
    protected static int mSdkVersion = Build.VERSION.SDK_INT;
    protected AccessibilityManager mAccessibilityManager;

    public SPenDropdownView(View anchor, int width, int height, Rect moveableRect) {
        this.anchor = anchor;
        mContext = anchor.getContext();
        // Keeps an open popup lined up with the anchor when the anchor moves or resizes.
        anchor.addOnLayoutChangeListener(mLayoutChangeListener);

        mUtilImage = new SPenUtilImage(this.mContext, "", 1f);
        mUtilLayout = new SpenUtilLayout(this.mContext);

        windowWidth = width;
        windowHeight = height;
        mMoveableRect = moveableRect;

        DROPDOWN_ELEVATION_VALUE = mUtilLayout.getDimensionPixelSize("text_dropdown_window_elevation_value");

        mAccessibilityManager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        this.window = new PopupWindow(anchor.getContext());
        // Only stored here; show() applies it to the window.
        setBackgroundDrawable(mUtilImage.setDrawableImg("dropdown_list_background"));

        if (mSdkVersion >= 21) {
            this.window.setElevation(DROPDOWN_ELEVATION_VALUE);
        }

        DROPDOWN_POSITION_Y = mUtilLayout.getDimensionPixelSize("text_dropdown_position_y");

        // Runs inside the base constructor, before any subclass field initialisers, so an override
        // must not rely on them.
        onCreate();
    }

    protected void onCreate() {
        this.window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Requires outside touches to be enabled; show() turns that on before the window
                // opens.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    protected void show(View parent) {
        if (window == null) {
            return;
        }

        // The content comes from setContentView(); showing without it fails fast rather than
        // opening an empty window.
        if (root == null) {
            throw new IllegalStateException("illegalStateException preShow");
        }

        if (background != null) {
            window.setBackgroundDrawable(background);
        }

        // The window is focusable only when touch exploration is active, so that accessibility
        // navigation can enter the list.
        if (mAccessibilityManager.isEnabled() && mAccessibilityManager.isTouchExplorationEnabled()) {
            window.setFocusable(true);
        } else {
            window.setFocusable(false);
        }
        window.setTouchable(true);

        // With an accessory keyboard attached, the window takes focus and the soft keyboard is
        // hidden using the parent's window token.
        if (isAccessoryKeyboardState() != 0) {
            window.setFocusable(true);
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(parent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        this.window.setOutsideTouchable(true);
        this.window.setContentView(root);

        update(mMoveableRect, false);
    }

    /**
     * Returns 1 or 0 rather than a boolean; a PlatformException from the wrapper is treated as 0,
     * meaning no accessory keyboard.
     */
    private int isAccessoryKeyboardState() {
        InputMethodManager imm = (InputMethodManager) anchor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        try {
            InputMethodManagerWrapper inputMethodManagerWrapper = InputMethodManagerWrapper.create(anchor.getContext(), imm);
            return inputMethodManagerWrapper.isAccessoryKeyboardState() ? 1 : 0;
        } catch (PlatformException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private final View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Updates happen only while the window is showing, so layout passes before show() or
            // after dismiss have no effect.
            if (isShowing()) {
                update(mMoveableRect, true);
            }
        }
    };

    protected void setContentView(View root) {
        this.root = root;
        if (window != null) {
            window.setContentView(root);
        }
    }

    protected void setBackgroundDrawable(Drawable background) {
        this.background = background;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        if (window != null) {
            window.setOnDismissListener(listener);
        }
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
        }
    }

    public boolean isShowing() {
        if (window != null) {
            return window.isShowing();
        } else {
            return false;
        }
    }

    /**
     * The height is the smallest of windowHeight, the space the window has at the anchor, and the
     * anchor's y plus the offset. The window is placed so that its bottom lies at anchor y plus
     * the offset. For example, with windowHeight 600, an available height of 800, anchor y 400 and
     * an offset of 50, the height becomes 450 and y becomes 400 - 450 + 50 = 0. If the anchor's x
     * plus windowWidth is wider than the rect, x moves left: with anchor x 900, width 300 and rect
     * width 1080, x becomes 780. Only the repositioning path uses the clamped width and this x.
     */
    public void update(Rect moveableRect, boolean isUpdate) {
        if (mContext == null || mUtilImage == null) {
            return;
        }

        int tempWidth;
        int tempHeight;
        mMoveableRect = moveableRect;

        if (windowHeight > window.getMaxAvailableHeight(anchor)) {
            tempHeight = window.getMaxAvailableHeight(anchor);
        } else {
            tempHeight = windowHeight;
        }

        if (windowWidth > moveableRect.width()) {
            tempWidth = moveableRect.width();
        } else {
            tempWidth = windowWidth;
        }

        if (isAutoScroll) {
            isAutoScroll = false;
        }

        int[] anchorLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        int tempX;

        if (tempHeight > anchorLocation[1] + DROPDOWN_POSITION_Y) {
            tempHeight = anchorLocation[1] + DROPDOWN_POSITION_Y;
        }

        if (anchorLocation[0] + windowWidth > mMoveableRect.width()) {
            tempX = mMoveableRect.width() - windowWidth;
        } else {
            tempX = anchorLocation[0];
        }

        // The first show uses the full window size and the anchor's own x, and only the clamped
        // height is used to set y.
        if (isUpdate) {
            window.update(tempX, (anchorLocation[1] - tempHeight) + DROPDOWN_POSITION_Y, tempWidth, tempHeight);
        } else {
            window.setWidth(windowWidth);
            window.setHeight(windowHeight);
            window.showAtLocation(anchor, Gravity.NO_GRAVITY, anchorLocation[0], (anchorLocation[1] - tempHeight) + DROPDOWN_POSITION_Y);
        }
        isAutoScroll = true;
    }

    /**
     * Clears all fields except root and the layout listener; the drawables under root are unbound
     * before the image helper is dropped.
     */
    protected void close() {
        this.anchor = null;
        mMoveableRect = null;
        window = null;
        mContext = null;
        mUtilLayout = null;
        background = null;

        if (mUtilImage != null) {
            mUtilImage.unbindDrawables(root);
        }
        mUtilImage = null;
    }
}
