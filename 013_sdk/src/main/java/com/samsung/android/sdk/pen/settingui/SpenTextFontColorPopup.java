/*
 * Shows a font color palette in a popup placed above an anchor view and reports the user's picks.
 * The constructor reads pixel sizes from resources, builds the view tree from an inflated layout,
 * and wires the Done button and the palette callback. show() places the popup above the anchor, no
 * higher than a minimum Y, and adds a layout listener that moves it when the anchor's layout
 * changes. Each palette pick updates mCurrentColor and is passed to an optional
 * ColorChangedListener, and dismiss() releases drawables and clears the helper references.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;
import com.samsung.android.spen.R;
import com.samsung.android.spen.libwrapper.InputMethodManagerWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

class SpenTextFontColorPopup extends PopupWindow {
    protected final static int COLOR_TABLE_NUM = 2;
    protected final static int COLOR_NUM_MAX = 10;
    private static final int COLOR_PICKER_ITEM = COLOR_NUM_MAX - 1;
    private final View mAnchor;
    private final static String TAG = "SpenTextFontColorPopup";
    private final static String showDialogActionPath = "dialog_action_button";
    private SPenUtilImage mUtilImage;
    private SPenUtilText mUtilText;
    private ImageView mBgLayout;
    private RelativeLayout mPopupLayout;
    private RelativeLayout mTotalLayout;
    private TextView mCloseButton;
    private SpenPenColorView mColorPalleteView;
    private SpenShowButtonBgObserver mSpenSettingObserver;
    private AccessibilityManager mAccessibilityManager;
    /**
     * Opaque black by default; the constructor replaces it with the caller's color, and it changes
     * again on every palette pick.
     */
    private int mCurrentColor = 0xFF000000;
    private int mPositionY = 0;
    private ColorChangedListener mColorChangedListener;
    private Context mFontColorContext;
    private SpenUtilLayout mUtilLayout;
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;
    /**
     * Pixel sizes read from resources in the constructor; they size the popup and decide its
     * vertical position in show() and on anchor layout changes.
     */
    private int FONT_LAYOUT_WIDTH = 0;
    private int FONT_LAYOUT_HEIGHT = 0;
    private int FONT_LAYOUT_MARGINE_BOTTOM = 0;
    private int MIN_POSITION_Y = 0;
    /**
     * Alpha value from 0 to 255 for the black ripple drawn behind the Done button.
     */
    private int RIPPLE_EFFECT_OPACITY;

    public SpenTextFontColorPopup(Context context, View anchor, int color) {
        super(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mFontColorContext = context;
        mCurrentColor = color;
        mAnchor = anchor;
        // An empty drawable background lets PopupWindow handle touches outside the popup, which
        // setOutsideTouchable relies on.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        mUtilImage = new SPenUtilImage(context, "", 1.0f);
        mUtilLayout = new SpenUtilLayout(context);
        mUtilText = new SPenUtilText(context);
        mSpenSettingObserver = new SpenShowButtonBgObserver(context, mUtilImage);
        mAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // These sizes must be loaded before totalLayout(), which sizes the popup layout and fits
        // the title texts to FONT_LAYOUT_WIDTH.
        FONT_LAYOUT_WIDTH = mFontColorContext.getResources().getDimensionPixelSize(R.dimen.text_font_color_layout_width);
        FONT_LAYOUT_HEIGHT = mFontColorContext.getResources().getDimensionPixelSize(R.dimen.text_font_color_layout_height);
        FONT_LAYOUT_MARGINE_BOTTOM = mFontColorContext.getResources().getDimensionPixelSize(R.dimen.text_font_color_popup_margine_bottom);
        MIN_POSITION_Y = mFontColorContext.getResources().getDimensionPixelSize(R.dimen.text_font_color_popup_min_y);
        RIPPLE_EFFECT_OPACITY = mFontColorContext.getResources().getInteger(R.integer.common_ripple_effect_opacity);
        totalLayout();
        setContentView(mPopupLayout);
        setFocusable(true);
        // Runs after totalLayout() because the Done button and palette view are null until it
        // creates them.
        setListener();
    }

    public void show(View parent) {
        // With an accessory keyboard reported, the popup takes focus and the soft keyboard is
        // hidden; otherwise it stays non-focusable so the underlying window keeps focus.
        if (isAccessoryKeyboardState() != 0) {
            setFocusable(true);
            InputMethodManager imm = (InputMethodManager) mFontColorContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(parent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            setFocusable(false);
        }

        int[] location = new int[2];
        mAnchor.getLocationInWindow(location);
        // The popup bottom sits a margin above the anchor top; for example, anchor at 800, height
        // 300 and margin 20 give 480, while an anchor at 250 gives -70, which is raised to
        // MIN_POSITION_Y.
        mPositionY = location[1] - FONT_LAYOUT_HEIGHT - FONT_LAYOUT_MARGINE_BOTTOM;
        if (mPositionY < MIN_POSITION_Y) {
            mPositionY = MIN_POSITION_Y;
        }
        // With TOP and CENTER_HORIZONTAL gravity, an x offset of 0 centers the popup and the y
        // offset is measured from the window top.
        showAtLocation(mAnchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, mPositionY);

        // Keeps the popup following the anchor when the anchor is laid out again after showing.
        mAnchor.addOnLayoutChangeListener(mLayoutChangeListener);
    }

    /**
     * Returns 1 for accessory keyboard state and 0 otherwise; a PlatformException from the wrapper
     * is logged and treated as 0.
     */
    private int isAccessoryKeyboardState() {
        InputMethodManager imm = (InputMethodManager) mAnchor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodManagerWrapper immWrapper;
        try {
            immWrapper = InputMethodManagerWrapper.create(mAnchor.getContext(), imm);
            if (immWrapper.isAccessoryKeyboardState()) {
                return 1;
            }
        } catch (PlatformException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Counts TalkBack as on only when accessibility and touch exploration are both enabled.
     */
    private boolean isTalkBackOn() {
        return mAccessibilityManager.isEnabled() && mAccessibilityManager.isTouchExplorationEnabled();
    }

    private void setListener() {
        if (mCloseButton != null) mCloseButton.setOnClickListener(mCloseButtonClickListener);
        if (mColorPalleteView != null) mColorPalleteView.setColorChangeListener(mOnColorChangedListener);
    }

    /**
     * Both the Done button and outside dismissals pass through here, so close() runs after the
     * window is gone.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        close();
    }

    @SuppressLint("InlinedApi")
    private void totalLayout() {
        mPopupLayout = new RelativeLayout(mFontColorContext);
        if (SDK_VERSION >= 17) {
            // Forces left-to-right so right-to-left locales do not mirror the fixed layout.
            mPopupLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        // The casts below depend on child order: 0 is the background image, 1 the title bar (title
        // text at 0, a container holding Done at 1), 2 the palette container.
        mTotalLayout = (RelativeLayout) mUtilLayout.getLayout("setting_font_color_layout_v51");
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(FONT_LAYOUT_WIDTH, FONT_LAYOUT_HEIGHT);
        mPopupLayout.setLayoutParams(mLayoutParams);
        mBgLayout = (ImageView) mTotalLayout.getChildAt(0);
        RelativeLayout mTitleLayout = (RelativeLayout) mTotalLayout.getChildAt(1);
        TextView title = (TextView) mTitleLayout.getChildAt(0);
        title.setText(mFontColorContext.getResources().getString(R.string.pen_string_font_color));
        mCloseButton = (TextView) ((RelativeLayout) mTitleLayout.getChildAt(1)).getChildAt(0);
        mCloseButton.setText(mFontColorContext.getString(R.string.pen_string_done).toUpperCase());
        mCloseButton.setContentDescription(mFontColorContext.getResources().getString(R.string.pen_string_done) +
                " " + mFontColorContext.getResources().getString(R.string.pen_string_button));
        // Shrinks the title and Done texts until they fit side by side within the popup width.
        findMinValue(title, mCloseButton, FONT_LAYOUT_WIDTH);

        // The ripple button background is only added on API levels above 19.
        if (SDK_VERSION > 19) {
            mSpenSettingObserver.addButtonBackground(mCloseButton, showDialogActionPath, Color.BLACK, Color.argb(RIPPLE_EFFECT_OPACITY, 0, 0, 0));
        }
        try {
            // Keeps only the last path segment of the flip font path, for example "a/b/default"
            // becomes "default"; a path with no slash stays as it is.
            String selectedFont = mUtilText.getFontPathFlipFont(mFontColorContext, 1);
            String[] temp = null;
            temp = selectedFont.split("/");
            if (temp != null) {
                if (temp.length - 1 > 0) {
                    selectedFont = temp[temp.length - 1];
                }
            }
            // For a monotype, default or empty font name, the title and Done use Roboto Condensed
            // Bold; otherwise the system default. Any exception or NoSuchMethodError is logged and
            // the inflated typefaces stay.
            if ("monotype".equalsIgnoreCase(selectedFont) || "default".equalsIgnoreCase(selectedFont) ||
                    "".equals(selectedFont)) {
                title.setTypeface(SPenUtilText.getTyface("/system/fonts/RobotoCondensed-Bold.ttf"));
                mCloseButton.setTypeface(SPenUtilText.getTyface("/system/fonts/RobotoCondensed-Bold.ttf"));
            } else {
                title.setTypeface(Typeface.DEFAULT);
                mCloseButton.setTypeface(Typeface.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        mColorPalleteView = new SpenPenColorView(mFontColorContext, "", mCurrentColor);
        mColorPalleteView.setColor(mCurrentColor);
        // Under TalkBack the palette is asked to move accessibility focus onto its colors.
        if (isTalkBackOn()) {
            mColorPalleteView.setColorFocusOnTalkback(true);
        }
        RelativeLayout mpalletLayout = (RelativeLayout) mTotalLayout.getChildAt(2);
        mpalletLayout.addView(mColorPalleteView);
        mPopupLayout.addView(mTotalLayout, mLayoutParams);
    }

    /**
     * Stores the picked color before forwarding it, so mCurrentColor matches what the listener
     * receives; close() sets this field to null.
     */
    private SpenPenColorView.OnColorChangedListener mOnColorChangedListener = new SpenPenColorView.OnColorChangedListener() {
        @Override
        public void colorChanged(int color, int selectedItem, String colorDescrition) {
            Log.d(TAG, "Color: " + color + " - index: " + selectedItem + " - colorDescrition: " + colorDescrition);
            mCurrentColor = color;
            if (mColorChangedListener != null)
                mColorChangedListener.onColorChanged(color, selectedItem, colorDescrition);
        }
    };

    private final View.OnClickListener mCloseButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Repeats the show() placement formula on each anchor layout change and resizes to the fixed
     * popup size; the context check skips work once close() has cleared it.
     */
    private final View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (mFontColorContext != null) {
                int[] location = new int[2];
                mAnchor.getLocationInWindow(location);
                mPositionY = location[1] - FONT_LAYOUT_HEIGHT - FONT_LAYOUT_MARGINE_BOTTOM;
                if (mPositionY < MIN_POSITION_Y) {
                    mPositionY = MIN_POSITION_Y;
                }
                update(0, mPositionY, FONT_LAYOUT_WIDTH, FONT_LAYOUT_HEIGHT);
            }
        }
    };

    /**
     * mUtilImage is checked first and cleared last, so a second call returns at once.
     */
    private void close() {
        if (mUtilImage == null) return;
        mUtilImage.unbindDrawables(mPopupLayout);
        mUtilImage.unbindDrawables(mBgLayout);
        mBgLayout = null;
        if (mColorPalleteView != null) {
            mColorPalleteView.close();
            mColorPalleteView = null;
        }
        if (mSpenSettingObserver != null) {
            mSpenSettingObserver.close();
            mSpenSettingObserver = null;
        }
        mFontColorContext = null;
        mAccessibilityManager = null;
        mColorChangedListener = null;
        mOnColorChangedListener = null;
        mUtilLayout = null;
        mUtilText = null;
        mUtilImage = null;
    }

    // Shrinks both texts by one pixel at a time until they fit side by side in maxWidth.
    private void findMinValue(final TextView v1, final TextView v2, final int maxWidth) {
        // Starts from the current pixel sizes. Each pass measures both views without limits; for
        // example, widths 180 and 150 against 300 exceed it, so both sizes drop by one pixel and
        // they are measured again until the sum is at most maxWidth.
        float currentFloat1, currentFloat2;
        currentFloat1 = v1.getTextSize();
        currentFloat2 = v2.getTextSize();
        while (true) {
            v1.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            v2.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width1 = v1.getMeasuredWidth();
            int width2 = v2.getMeasuredWidth();
            if (width1 + width2 > maxWidth) {
                currentFloat1 = currentFloat1 - 1;
                currentFloat2 = currentFloat2 - 1;
                v1.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFloat1);
                v2.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFloat2);
            } else {
                v1.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFloat1);
                v2.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFloat2);
                break;
            }
        }
    }

    /**
     * Only moves the palette's selection; after dismiss the palette view is null and the call does
     * nothing.
     */
    public void setColorPalette(int color) {
        if (mColorPalleteView != null) {
            mColorPalleteView.setColor(color);
        }
    }

    /**
     * Replaces any earlier listener; close() clears it, so a listener set before dismiss gets no
     * more calls.
     */
    public void setColorChangeListener(ColorChangedListener mListener) {
        this.mColorChangedListener = mListener;
    }

    /**
     * Receives the color, the palette item index and the description the palette reports for each
     * pick.
     */
    public interface ColorChangedListener {
        public void onColorChanged(int color, int selectedItem, String colorDescrition);
    }
}
