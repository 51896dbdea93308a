/*
 * Shows a dropdown list of font names beside an anchor view. It builds a FrameLayout holding a
 * ListView, fed by an inner ArrayAdapter that draws each name in the typeface SpenFont returns for
 * that row's position. show() finds the entry that matches the given name and scrolls to it, and
 * getView colors that row. A row click, through onItemClick or, below KitKat, a per-row click
 * listener that reads the row's tag, passes the position to the listener and then dismisses. Every
 * dismiss runs close(), which empties the item list and drops the views, so later show() calls
 * return at once.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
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

import com.samsung.android.sdk.pen.util.SpenFont;
import com.samsung.android.spen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements a class for a font name list popup window
 * @hide
 */
class SPenDropdownFontName extends SPenDropdownView implements AdapterView.OnItemClickListener {

    /**
     * Callback that receives the zero-based index of the font name the user picked.
     */
    public interface NameDropdownSelectListner {
        void onSelectItem(int position);
    }
    
    private View root;
    private ListView mListView;
    private ArrayList<String> mItemList;
    /**
     * Holds -1 when the shown name matched no entry, so getView highlights no row.
     */
    private int mSelectedIndex = -1;
    /**
     * The constructor overwrites this default with the caller's color, which getView applies to
     * the selected row's text.
     */
    private int SELECTED_ICON_COLOR = 0xfffe4702;
    
    private FrameLayout mDropdownLayout;
    /**
     * Both values are pixel sizes read from dimension resources. FONT_SIZE is used as the text
     * size and also as the left and right row padding.
     */
    private final int LIST_ITEM_HEIGHT;
    private final float FONT_SIZE;
    
    private NameDropdownSelectListner mListener = null;
    private ArrayAdapter<String> mAdapter;

    /**
     * Creates a font name list popup window.
     * @param anchor The font name list popup window attach.
     * @param itemList The list of font names.
     * @param width A width of popupWindow.
     * @param height A height of popupWindow.
     * @param moveablePen The moveable rect of popupWindow.
     * @param selectedFontNameTextColor A select font name color.
     */
    public SPenDropdownFontName(View anchor, ArrayList<String> itemList, int width, int height, Rect moveablePen, int selectedFontNameTextColor) {
        super(anchor, width, height, moveablePen);

        // Kept by reference, not copied, so close() empties the list the caller passed in.
        mItemList = itemList;
        LIST_ITEM_HEIGHT = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_item_height");
        FONT_SIZE = mUtilLayout.getDimensionPixelSize("text_dropdown_font_size");
        SELECTED_ICON_COLOR = selectedFontNameTextColor;
        
        mDropdownLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams dropdownLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mDropdownLayout.setLayoutParams(dropdownLayoutParam);
        
        mListView = new ListView(mContext);
        mListView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        mDropdownLayout.addView(mListView);
        
        root = mDropdownLayout;
        setContentView(root);

        // The adapter uses the same list and the same row layout that getView and getDropDownView
        // inflate.
        mAdapter = new ListAdapter(mContext, mUtilLayout.getLayoutID("setting_text_body_font_name_spinner_v50"), mItemList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // Removes the separator lines between rows.
        mListView.setDivider(null);
        
        // Update the width and height of the window.
        window.setWidth(width);
        window.setHeight(height);
    }

    /**
     * Shows a font name list popup window.
     */
    public void show(View parent, String setItem) {
        // After close() the list is null, so a dismissed popup can't be shown again.
        if(mItemList == null) return;
        // indexOf compares with equals and returns the first match. For the list ["A","B","A"] and
        // "A" it gives 0.
        int index = mItemList.indexOf(setItem);
        if(index != -1) {
            mListView.setSelection(index);
        }
        // Stored even when -1, so the highlight follows only the latest show() call.
        mSelectedIndex = index;
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        super.show(parent);

    }


    /**
     * A rotation closes the popup and releases its views instead of laying them out again.
     */
    public void changeOrientation(Configuration config) {
        dismiss();

    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mListener != null) {
            mListener.onSelectItem(position);
        }
        // The listener runs first, while the views still exist. dismiss() then releases them.
        dismiss();
    }

    /**
     * Dismiss the popup window.
     */
    @Override
    public void dismiss() {
        // The base window is dismissed first, then references are released through close().
        super.dismiss();
        close();
    }

    /**
     * close.
     */
    protected void close() {
        root = null;
        mAdapter = null;
        mDropdownLayout = null;
        mListView = null;
        mListener = null;
        // Clears the base class's accessibility manager. From here on, the adapter's KitKat check
        // sees null.
        mAccessibilityManager = null;

        if(mItemList != null) {
            mItemList.clear();
            mItemList = null;
        }

        super.close();
    }

    /**
     * Sets the listener for selected item event.
     * @param listner The listener.
     */
    public void setOnItemSelectListner(NameDropdownSelectListner listner) {
        mListener = listner;
    }

    /**
     * Attached only below KitKat, in getView. The tag is the row position, so a click reaches the
     * listener without going through onItemClick.
     */
    private final View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getTag() != null) {
                try {
                    // getView stores the position as an Integer tag, so toString then parseInt
                    // returns it unchanged. A tag that doesn't parse is logged and the click is
                    // ignored.
                    int position = Integer.parseInt(v.getTag().toString());
                    if (mListener != null) {
                        mListener.onSelectItem(position);
                    }
                    dismiss();
                }catch(NumberFormatException e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Binds each font name to a marquee TextView styled in code rather than by the layout.
     */
    private class ListAdapter extends ArrayAdapter<String> {
        Context context;
        List<String> items = new ArrayList<String>();

        public ListAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            // Replaces the empty list set at the field with the shared list, so index lookups
            // match the ListView's positions.
            items = objects;
            this.context = context;
        }

        @TargetApi(16)
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are restyled from scratch below, since every property is set again for
            // each position.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(mUtilLayout.getLayoutID("setting_text_body_font_name_spinner_v50"), parent, false);
            }

            SpenMarqueeTextView tv = (SpenMarqueeTextView) convertView.findViewById(R.id.text1);
            if (tv != null) {
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // A repeat limit of -1 makes the marquee scroll forever. setSelected(true) is
                // needed for the marquee to start without focus.
                tv.setMarqueeRepeatLimit(-1);
                tv.setHorizontallyScrolling(true);
                tv.setSelected(true);

                tv.setText(items.get(position));
                tv.setTag(position);
                tv.setTextColor(0xff000000);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE);
                tv.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                tv.setPadding((int) FONT_SIZE, 0, (int) FONT_SIZE, 0);
                tv.setMinimumHeight(LIST_ITEM_HEIGHT);

                // The typeface is chosen by position, so the name list must be in the same order
                // as SpenFont's fonts.
                Typeface tf = SpenFont.getTypeFace(position);
                tv.setTypeface(tf);
                
            }

            // Only on KitKat with accessibility off or unknown, the row gets a selector background
            // built from the pressed and focused image names.
            if(mSdkVersion == Build.VERSION_CODES.KITKAT && (mAccessibilityManager == null || !mAccessibilityManager.isEnabled())) {
                convertView.setBackground(mUtilImage.setDrawableSelectImg(mDefaultPath, mDropdownPressPath, mDropdownFocusPath));
            }
            
            return convertView;
        }

        @TargetApi(16)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(mUtilLayout.getLayoutID("setting_text_body_font_name_spinner_v50"), parent, false);
            }

            SpenMarqueeTextView tv = (SpenMarqueeTextView) convertView.findViewById(R.id.text1);
            if (tv != null) {
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tv.setMarqueeRepeatLimit(-1);
                tv.setHorizontallyScrolling(true);
                tv.setSelected(true);

                tv.setText(items.get(position));
                tv.setTag(position);
                tv.setTextColor(0xff000000);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE);
                tv.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                tv.setPadding((int) FONT_SIZE, 0, (int) FONT_SIZE, 0);
                tv.setMinimumHeight(LIST_ITEM_HEIGHT);
                // The row whose position equals mSelectedIndex gets the selected color, and every
                // other row is set back to black, because recycled views may carry the old color.
                if(mSelectedIndex == position) {
                    tv.setTextColor(SELECTED_ICON_COLOR);
                }else {
                    tv.setTextColor(0xff000000);
                }
                Typeface tf = SpenFont.getTypeFace(position);
                tv.setTypeface(tf);
                // Below KitKat the TextView handles the click itself through mOnItemClickListener.
                if (mSdkVersion < Build.VERSION_CODES.KITKAT) {
                    tv.setOnClickListener(mOnItemClickListener);
                }

            }
            if(mSdkVersion == Build.VERSION_CODES.KITKAT && (mAccessibilityManager == null || !mAccessibilityManager.isEnabled())) {
                convertView.setBackground(mUtilImage.setDrawableSelectImg(mDefaultPath, mDropdownPressPath, mDropdownFocusPath));
            }

            return convertView;
        }
    }

    /**
     * Image resource names passed to setDrawableSelectImg for the default, pressed and focused row
     * states.
     */
    protected static final String mDefaultPath = "";
    private static final String mDropdownNormalPath = "";
    private static final String mDropdownPressPath = "tw_spinner_list_pressed_holo_light";
    private static final String mDropdownFocusPath = "tw_spinner_list_focused_holo_light";

}
