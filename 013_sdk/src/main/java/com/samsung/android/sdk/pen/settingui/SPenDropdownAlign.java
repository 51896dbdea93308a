package com.samsung.android.sdk.pen.settingui;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Implements a class for a align list popup window
 * @hide
 */
class SPenDropdownAlign extends SPenDropdownView implements AdapterView.OnItemClickListener {

    public interface TextDropdownSelectListner {
        void onSelectItem(int position);
    }

    private View root;
    private ArrayList<String> mItemList;
    private int LIST_WIDTH = 0;

    private SpenDropdownAlignListAdapter mTextAlignImageAdapter;

    private GridView mGridView;

    private TextDropdownSelectListner mListener = null;

    /**
     * Creates a align list popup window.
     * @param anchor The align list popup window attach.
     * @param itemList The list item image.
     * @param width A width of popupWindow.
     * @param height A height of popupWindow.
     * @param align A align state.
     * @param moveablePen The moveable rect of popupWindow.
     * @param selectedAlignColor A select align color.
     */
    public SPenDropdownAlign(View anchor, ArrayList<String> itemList, int width, int height, String align, Rect moveablePen, int selectedAlignColor) {
        super(anchor, width, height, moveablePen);

        // The grid is this fixed width and centred horizontally inside the wrap-content root
        // layout.
        LIST_WIDTH = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_width");

        mItemList = itemList;

        // Create root layout
        RelativeLayout dropdownLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams dropdownLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        dropdownLayout.setLayoutParams(dropdownLayoutParam);

        mGridView = new GridView(mContext);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LIST_WIDTH, RelativeLayout.LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mGridView.setLayoutParams(param);
        mGridView.setNumColumns(1);

        dropdownLayout.addView(mGridView);

        root = dropdownLayout;
        setContentView(root);

        mTextAlignImageAdapter = new SpenDropdownAlignListAdapter(mContext, "", align, selectedAlignColor);
        mGridView.setAdapter(mTextAlignImageAdapter);
        mGridView.setOnItemClickListener(this);

        // Update the width and height of the window.
        window.setWidth(width);
        window.setHeight(height);
    }

    /**
     * Shows a align list popup window.
     */
    public void show(View parent, String setItem) {
        // close() nulls mItemList, so after any dismiss this returns without showing. A new
        // instance is needed to show the list again.
        if(mItemList == null) return;
        // If setItem is not in the list, indexOf gives -1 and the grid keeps its current scroll
        // position.
        int index = mItemList.indexOf(setItem);
        if(index != -1) {
            mGridView.setSelection(index);
        }
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        super.show(parent);
    }

    /**
     * Popup window change orientation
     */
    public void changeOrientation(Configuration config) {
        // The popup is dismissed on rotation instead of being laid out again. Because dismiss also
        // closes it, this instance cannot be shown afterwards.
        dismiss();
    }

    /**
     * The listener is called before dismiss because close() nulls mListener.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mListener!=null) {
            mListener.onSelectItem(position);
        }

        dismiss();
    }

    /**
     * Dismiss the popup window.
     */
    @Override
    public void dismiss() {
        // Every dismiss also releases the views, adapter and item list, so dismissing makes the
        // instance single-use.
        super.dismiss();
        close();
    }

    /**
     * close.
     */
    protected void close() {
        root = null;
        mGridView = null;
        mListener = null;

        // mItemList is the same list the caller passed to the constructor, so clearing it also
        // empties the caller's list.
        if(mItemList != null) {
            mItemList.clear();
            mItemList = null;
        }
        if(mTextAlignImageAdapter != null) {
            mTextAlignImageAdapter.close();
            mTextAlignImageAdapter = null;
        }

        super.close();
    }

    /**
     * Sets the listener for selected item event.
     * @param listner The listener.
     */
    public void setOnItemSelectListner(TextDropdownSelectListner listner) {
        mListener = listner;
    }
}
