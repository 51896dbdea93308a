/*
 * Shows a popup list of numeric strings under an anchor view, colours the entry that matches the
 * current value, and reports the tapped position to a listener before closing. The constructor
 * builds a FrameLayout holding a ListView, hands it to the base class as content, and fixes the
 * popup size. show() finds the current entry and then defers to the base class for focus and
 * placement. A tap arrives through onItemClick, or on API levels below 19 through a click listener
 * on each row's TextView. Both paths end in dismiss(), which also calls close() and drops every
 * reference, so an instance can be shown only until it is first dismissed.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The <b>SPenDropdownFontSize</b> class is for supporting font size in SPen Settings
 */
class SPenDropdownFontSize extends SPenDropdownView implements AdapterView.OnItemClickListener {
    protected static final String mDefaultPath = "";
    private static final String mDropdownNormalPath = mDefaultPath;
    private static final String mDropdownPressPath = "tw_spinner_list_pressed_holo_light";
    private static final String mDropdownFocusPath = "tw_spinner_list_focused_holo_light";
    /**
     * Only a default, since the constructor replaces it with the caller's
     * selectedFontSizeTextColor.
     */
    private int SELECTED_ICON_COLOR = 0xFFFE4702;
    private final int LIST_ITEM_HEIGHT;
    private final float FONT_SIZE;
    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    /**
     * Position of the current value in mItemList, set by show(); -1 means no entry matched, so no
     * row is coloured.
     */
    private int mSelectedIndex = -1;
    private FrameLayout mDropdownLayout;
    private View root;
    private SizeDropdownSelectListner mListener = null;
    /**
     * Kept as the caller's own list object and shared with the adapter, so close() empties the
     * caller's list too.
     */
    private ArrayList<String> mItemList;

    /**
     * The interface for checking changed size option
     */
    public interface SizeDropdownSelectListner {
        /**
         * Called when an item is selected in the drop-down list.
         *
         * @param position The position of the view in the list
         */
        public void onSelectItem(int position);
    }

    /**
     * The Constructor of the SPenDropdownFontSize class
     */
    public SPenDropdownFontSize(View anchor, ArrayList<String> itemList, int width, int height, Rect moveableRect, int selectedFontSizeTextColor) {
        super(anchor, width, height, moveableRect);

        mItemList = itemList;

        // Both values are pixel sizes read by resource name; getView uses FONT_SIZE as the text
        // size and also as the horizontal padding.
        LIST_ITEM_HEIGHT = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_item_height");
        FONT_SIZE = mUtilLayout.getDimensionPixelSize("text_dropdown_font_size");
        SELECTED_ICON_COLOR = selectedFontSizeTextColor;

        mDropdownLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams dropdownLayoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mDropdownLayout.setLayoutParams(dropdownLayoutParam);

        mListView = new ListView(mContext);
        mListView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mDropdownLayout.addView(mListView);

        root = mDropdownLayout;
        setContentView(root);

        mAdapter = new ListAdapter(mContext,
                android.R.layout.simple_list_item_1, mItemList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setDivider(null);

        // The fixed size set here is what update() in the base class later clamps and positions.
        window.setWidth(width);
        window.setHeight(height);
    }

    /**
     * Displays a popup window on the anchor view
     */
    public void show(View parent, String setItem) {
        if (mItemList == null) {
            return;
        }

        // indexOf compares with equals, so setItem must match an entry exactly; with "12" against
        // entries "10","12","14" the index is 1, and the list scrolls to that row.
        mSelectedIndex = mItemList.indexOf(setItem);
        if (mSelectedIndex != -1) {
            mListView.setSelection(mSelectedIndex);
        }

        // The root gets wrap-content params and is measured before the base show() puts it into
        // the popup window.
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        root.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        super.show(parent);
    }

    /**
     * Changes the orientation.
     *
     * @param config is the current device configuration
     */
    public void changeOrientation(Configuration config) {
        // Because dismiss() also runs close(), the popup cannot be shown again after a rotation,
        // and a new instance is needed.
        dismiss();
    }

    /**
     * Renders each entry as one ellipsized line, with sizes taken from the outer class and the
     * colour set by mSelectedIndex.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private class ListAdapter extends ArrayAdapter<String> {
        List<String> items = new ArrayList<String>();
        Context context;

        public ListAdapter(Context context, int textViewResourceId,
                List<String> list) {
            super(context, textViewResourceId, list);
            this.items = list;
            this.context = context;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(
                        android.R.layout.simple_spinner_item, parent,
                        false);
            }

            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);

            if (tv != null) {
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                // Each entry must be a decimal integer string; parsing and reformatting turns "08"
                // into "8", and a non-numeric entry throws NumberFormatException here.
                tv.setText(String.format("%d", Integer.parseInt(items.get(position))));
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE);
                tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                tv.setPadding((int) FONT_SIZE, 0, 0, 0);
                tv.setMinimumHeight(LIST_ITEM_HEIGHT);
            }

            // Only on API 19 with accessibility off, rows get a state background built from the
            // normal, pressed and focused image names.
            if ((mSdkVersion == 19) && (mAccessibilityManager == null || !mAccessibilityManager.isEnabled())) {
                convertView.setBackground(mUtilImage.setDrawableSelectImg(
                        mDropdownNormalPath, mDropdownPressPath, mDropdownFocusPath));
            }

            return convertView;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(
                        android.R.layout.simple_spinner_item, parent,
                        false);
            }

            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);

            if (tv != null) {
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setText(String.format("%d", Integer.parseInt(items.get(position))));
                // The position is stored so that mOnItemClickListener can read it back, since that
                // listener sees only the view.
                tv.setTag(position);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE);
                tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                tv.setPadding((int) FONT_SIZE, 0, (int) FONT_SIZE, 0);
                tv.setMinimumHeight(LIST_ITEM_HEIGHT);
                // Views are recycled, so the colour must be set on both branches, or an old
                // highlight would stay on a reused row.
                if (mSelectedIndex == position) {
                    tv.setTextColor(SELECTED_ICON_COLOR);
                } else {
                    tv.setTextColor(Color.BLACK);
                }

                // Below API 19 the TextView handles the tap itself; from 19 up, taps reach
                // onItemClick through the ListView.
                if (mSdkVersion < 19) {
                    tv.setOnClickListener(mOnItemClickListener);
                }
            }

            if ((mSdkVersion == 19) && (mAccessibilityManager == null || !mAccessibilityManager.isEnabled())) {
                convertView.setBackground(mUtilImage.setDrawableSelectImg(
                        mDropdownNormalPath, mDropdownPressPath, mDropdownFocusPath));
            }

            return convertView;
        }
    }

    /**
     * Reads the row position from the view's tag, notifies the listener if one is set, then
     * dismisses; if the tag does not parse, the stack trace is printed and the popup stays open.
     */
    private final View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getTag() != null) {
                try {
                    int position = Integer.parseInt(v.getTag().toString());
                    if (mListener != null) {
                        mListener.onSelectItem(position);
                    }

                    dismiss();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Called by the ListView for a row tap; it forwards the adapter position and closes the popup.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            mListener.onSelectItem(position);
        }

        dismiss();
    }

    /**
     * Dismisses the popup window
     */
    @Override
    public void dismiss() {
        // The base dismiss must run first, because close() clears the base window reference that
        // it needs.
        super.dismiss();
        close();
    }

    /**
     * Closes all views of the popup window
     */
    @Override
    protected void close() {
        // Drops every view and the listener here, then lets the base close() unbind drawables from
        // its own root and clear the window.
        root = null;
        mAdapter = null;
        mDropdownLayout = null;
        mListView = null;
        mListener = null;
        mAccessibilityManager = null;

        // Clearing the list also empties the caller's list passed to the constructor.
        if (mItemList != null) {
            mItemList.clear();
            mItemList = null;
        }

        super.close();
    }

    /**
     * Sets onItemSelectListner to the listener.
     *
     * @param listner the dropdown listener for font size
     */
    public void setOnItemSelectListner(SizeDropdownSelectListner listner) {
        // Set to null again by close(), so it must be set again for any new instance.
        mListener = listner;
    }
}
