/*
 * Builds one SpenBrushPenView per pen plugin from the manager given to the two-argument
 * constructor and reports user picks among them. A touch released inside a pen view, or Enter or
 * D-pad center on a focused one, goes through penTypePerformClick, which gives click listeners the
 * pen's tag and current selected flag, then selection listeners its index, and plays a click
 * sound. It changes no selection itself. Selection, tint and mask change only through setPenType
 * and setUnselected, which keep mSelectedIndex and the child's selected flag in step; mPenImages
 * holds the same views in child order.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.android.spen.R;

import java.util.ArrayList;

class SpenBrushPenTypeListView extends LinearLayout {
    private static final String TAG = "SpenBrushPenTypeListView";
    /**
     * The plugin with this name is left out of the list.
     */
    private static final String BRUSH_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.Brush";

    private ArrayList<View> mPenImages;
    private SpenPenPluginManager mPenPluginManager;

    /**
     * Child index of the selected pen view, or -1 when none is selected.
     */
    private int mSelectedIndex = -1;
    // LayoutParams
    private int PALETTE_VIEW_LAYOUT_HEIGHT;
    /**
     * Set negative in initialize and used as each pen view's bottom margin, shifting the views
     * down by the mask height.
     */
    private int PALETTE_PEN_UNSELECTED_MARGIN;

    /**
     * When true, onDetachedFromWindow keeps the selection; SpenBrushPenTypeLayout turns it on
     * right after constructing the list.
     */
    private boolean mIsMenuMode = false;

    public void enableMenuMode(boolean onMenu) {
        mIsMenuMode = onMenu;
    }

    public SpenBrushPenTypeListView(Context context) {
        super(context);
        initialize(context);
    }

    public SpenBrushPenTypeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SpenBrushPenTypeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public SpenBrushPenTypeListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * Only this constructor stores a manager before initialize, so the others build from an empty
     * plugin list and get no pen views; field initializers for the listeners have already run, so
     * penTypeLayout can attach them.
     */
    public SpenBrushPenTypeListView(Context context, SpenPenPluginManager manager) {
        super(context);
        mPenPluginManager = manager;
        initialize(context);
    }

    /**
     * Releases the pen views and empties both listener lists; the views stay as children, and a
     * second close only clears the already empty lists.
     */
    public void close() {
        if (null != mPenImages) {
            for (int i = 0; i < mPenImages.size(); i++) {
                View mImage = mPenImages.get(i);
                mImage.setOnFocusChangeListener(null);
                mImage.setBackground(null);
                if (mImage instanceof SpenBrushPenView) {
                    ((SpenBrushPenView) mImage).close();
                }
            }
            mPenImages.clear();
            mPenImages = null;
        }

        mPenSelectionListeners.clear();
        mPenClickListeners.clear();
    }

    private void initialize(Context context) {
        Resources res = getResources();
        PALETTE_VIEW_LAYOUT_HEIGHT = res.getDimensionPixelSize(
                R.dimen.drawing_brush_setting_penlist_height);
        // Negated here so it can be used directly as a bottom margin.
        PALETTE_PEN_UNSELECTED_MARGIN = - res.getDimensionPixelSize(
                R.dimen.drawing_brush_type_button_mask_height);
        penTypeLayout();
        Log.d(TAG, "initialize " + this.getChildCount());
    }

    interface OnPenClickListener {
        /**
         * Called when a pen type is clicked on.
         * @param name The name of the pen type that was clicked on.
         * @param isSelected Whether a pen type is selected or not.
         */
        void onPenClicked(String name, boolean isSelected);
    }

    private ArrayList<OnPenClickListener> mPenClickListeners = new ArrayList<>();

    /**
     * Register a callback to be invoked when a pen type is clicked on.
     * @param listener The callback that will run.
     */
    public boolean addOnPenClickListener(OnPenClickListener listener) {
        // Duplicates are kept, so a listener added twice is called twice per click.
        return mPenClickListeners.add(listener);
    }

    /**
     * Remove a callback to be invoked when a pen type is clicked on.
     * @param listener The callback that will run.
     */
    public boolean removeOnPenClickListener(OnPenClickListener listener) {
        return mPenClickListeners.remove(listener);
    }

    interface OnPenSelectionListener {
        /**
         * Called when a pen type is selected.
         * @param name The name of the pen type.
         * @param index The pen index.
         */
        void onPenSelected(String name, int index);
    }

    private ArrayList<OnPenSelectionListener> mPenSelectionListeners = new ArrayList<>();

    /**
     * Register a callback to be invoked when a pen type is selected.
     * @param listener The callback that will run.
     */
    public boolean addOnPenSelectionListener(OnPenSelectionListener listener) {
        return mPenSelectionListeners.add(listener);
    }

    /**
     * Remove a callback to be invoked when a pen type is selected.
     * @param listener The callback that will run.
     */
    public boolean removeOnPenSelectionListener(OnPenSelectionListener listener) {
        return mPenSelectionListeners.remove(listener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Outside menu mode, detaching clears every child's selected flag and forgets the
        // selection; masks and tints are left as they are.
        if (!mIsMenuMode) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(false);
            }
            mSelectedIndex = -1;
        }
    }

    private void penTypeLayout() {
        mPenImages = new ArrayList<>();

        // With no manager the loop below runs zero times.
        ArrayList<SpenPenPluginInfo> penPluginInfoList = mPenPluginManager != null
                ? mPenPluginManager.getPenPluginInfoList() : new ArrayList<SpenPenPluginInfo>();
        int penNumber = 0;
        for (SpenPenPluginInfo penPluginInfo : penPluginInfoList) {
            if (penPluginInfo.getPenName().equals(BRUSH_PEN_NAME)) {
                continue;
            }
            SpenBrushPenView penImage = (SpenBrushPenView) inflate(getContext(), R.layout.drawing_setting_pen_view, null);
            // A pen whose setPenInfo fails is skipped without taking a number, so ids stay
            // consecutive from 1000, the ids SpenBrushPenTypeLayout links for focus.
            if (!penImage.setPenInfo(penPluginInfo, mPenPluginManager)) {
                continue;
            }

            penImage.setId(1000 + penNumber);
            penImage.setOnKeyListener(mPenTypeKeyListener);
            penImage.setOnTouchListener(mPenTypeTouchListener);

            LayoutParams lParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PALETTE_VIEW_LAYOUT_HEIGHT);
            lParams.weight = 1;
            lParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
            lParams.bottomMargin = PALETTE_PEN_UNSELECTED_MARGIN;

            addView(penImage, lParams);
            mPenImages.add(penImage);
            penNumber++;
        }

        // Each pen gets its position and the total, e.g. with 4 pens positions 0 to 3 and total 4.
        for (int t = 0; t < mPenImages.size(); t++) {
            ((SpenBrushPenView) (mPenImages.get(t))).setPenListContentDescription(t, penNumber);
        }

        setFadingEdgeLength(0);
        setHorizontalScrollBarEnabled(false);
    }

    private final View.OnTouchListener mPenTypeTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {

            // Only a release or cancel strictly inside the view's bounds counts as a click;
            // touches that end outside select nothing.
            if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) //
                    && event.getX() > 0 && event.getX() < v.getWidth() //
                    && event.getY() > 0 && event.getY() < v.getHeight()) {

                if (penTypePerformClick(v)) {  // if success, output is false.
                    return true;
                }
            }
            // Every touch event is consumed; for down, move, outside releases and clicks that
            // notified listeners, ancestors are also asked not to intercept the gesture.
            requestDisallowInterceptTouchEvent(true);
            return true;
        }
    };

    private final View.OnKeyListener mPenTypeKeyListener = new View.OnKeyListener() {
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Acts only on key down of a focused view and consumes it; key up and other
                    // keys return false so default handling applies.
                    if (view.isFocused() && event.getAction() == KeyEvent.ACTION_DOWN) {
                        penTypePerformClick(view);
                        return true;
                    }
                    break;
            }
            return false;
        }
    };

    private boolean penTypePerformClick(View v) {

        String selectedPenName = v.getTag().toString();

        // The index is clamped into 0 to childCount - 1, so an unmatched name (-1) becomes index
        // 0.
        int index = getPenNameIndex(selectedPenName);
        Log.d(TAG, "selected Index: " + index);
        if (index < 0) {
            index = 0;
        } else if (index > getChildCount() - 1) {
            index = getChildCount() - 1;
        }

        // With no pen views the clamp yields 0, which is not below the size of 0, so the click
        // returns true without notifying anyone.
        if (index >= mPenImages.size()) {
            return true;
        }
        // Click listeners see the selected flag from before anything reacts to this click.
        for (OnPenClickListener listener : mPenClickListeners) {
            listener.onPenClicked(selectedPenName, v.isSelected());
        }
        for (OnPenSelectionListener listener : mPenSelectionListeners) {
            listener.onPenSelected(selectedPenName, index);
        }
        playSoundEffect(SoundEffectConstants.CLICK);
        return false;
    }

    private void setPen(int index, View view, String selectedPenName, int color) {
        // Switches off the previous pen's mask first; with no selection (-1) nothing happens.
        setPenEraserMask(mSelectedIndex, true);
        penSelectIndex(index);

        // if not eraser, set the mask color as pen color
        if (!selectedPenName.contains("Eraser")) {
            Log.d(TAG, "penTypePerformClick setColorFilter=" + color + ", name=" + selectedPenName);
            // Child 0 of the pen view gets the opaque pen color here and child 1 the same in
            // setPenMaskColor, then the new pen's mask is switched on; names containing "Eraser"
            // are selected but get no tint and no mask.
            ImageView maskImage = (ImageView) ((ViewGroup) view).getChildAt(0);
            maskImage.setColorFilter(getMaxAlphaColor(color), PorterDuff.Mode.SRC_ATOP);
            setPenMaskColor(selectedPenName, color);
            setPenEraserMask(selectedPenName, false);
        }
    }

    private int getMaxAlphaColor(int color) {
        // Forces alpha to 0xff and keeps RGB, e.g. 0x80FF0000 becomes 0xFFFF0000, so a translucent
        // pen color still tints at full strength.
        return color | 0xff000000;
    }

    public void setPenType(String penName, int color) {
        View view = null;
        int i = 0;
        // Matches tags exactly, unlike getPenNameIndex; an unknown name leaves i equal to
        // getChildCount() and returns without any change.
        for (i = 0; i < getChildCount(); i++) {
            view = getChildAt(i);
            if (view.getTag().toString().equals(penName)) {
                break;
            }
        }
        if (i >= getChildCount()) {
            return;
        }
        if (view == null) {
            return;
        }
        setPen(i, view, penName, color);
    }

    public void setUnselected(String penName) {
        // Only clears when penName is the pen currently selected; any other name changes nothing.
        if (mSelectedIndex > -1 && mSelectedIndex < getChildCount()) {
            SpenBrushPenView penView = (SpenBrushPenView) getChildAt(mSelectedIndex);
            if (penView.getTag().toString().equals(penName)) {
                penView.setSelected(false);
                penView.enablePenMask(false);
                mSelectedIndex = -1;
            }
        }
    }

    private void setPenEraserMask(String penName, boolean isEraserMode) {
        for (int i = 0; i < getChildCount(); i++) {
            SpenBrushPenView child = (SpenBrushPenView) getChildAt(i);
            if (child.getTag().toString().equals(penName)) {
                // true hides the mask and false shows it; only the first child with that tag is
                // touched.
                child.enablePenMask(!isEraserMode);
                break;
            }
        }
    }

    private void setPenEraserMask(int index, boolean isEraserMode) {
        // Out-of-range indices, including -1 for no selection, are ignored.
        if (index >= 0 && index < getChildCount()) {
            SpenBrushPenView child = (SpenBrushPenView) getChildAt(index);
            child.enablePenMask(!isEraserMode);
        }
    }

    private void setPenMaskColor(String penName, int color) {
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup child = (ViewGroup) getChildAt(i);
            if (child.getTag().toString().equals(penName)) {
                ((ImageView) child.getChildAt(1)).setColorFilter(getMaxAlphaColor(color), PorterDuff.Mode.SRC_ATOP);
                Log.d(TAG, "setPenMaskColor color=" + color + ", name=" + penName);
                break;
            }
        }
    }

    private void penSelectIndex(int index) {
        Log.d(TAG, "penSelectIndex index=" + index);
        penSelectAnimation(index);
        this.requestLayout();
    }

    private void penSelectAnimation(int index) {
        // Same index changes nothing; the new pen is marked first, and mSelectedIndex is updated
        // last so it still names the old pen while that one is unmarked.
        if (mSelectedIndex != index) {
            Log.d(TAG, "penSelectAnimation " + mSelectedIndex + " to " + index + " : " + this.hashCode());
            SpenBrushPenView penView = null;

            //select
            penView = (SpenBrushPenView) getChildAt(index);
            penView.setSelected(true);

            //unselect
            if (mSelectedIndex != -1) {
                penView = (SpenBrushPenView) getChildAt(mSelectedIndex);
                penView.setSelected(false);
            }

            mSelectedIndex = index;
        }
    }

    private int getPenNameIndex(String name) {
        Log.d(TAG, "getPenNameIndex of name =" + name);

        // Returns the first child whose tag contains name, -1 if none; a name found inside two
        // tags resolves to the lower index.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag().toString().contains(name)) {
                return i;
            }
        }

        return -1;
    }
}
