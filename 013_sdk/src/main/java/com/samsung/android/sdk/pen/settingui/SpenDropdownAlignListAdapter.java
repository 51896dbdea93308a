/*
 * Supplies the four text-alignment icons for a dropdown grid and tints the one whose image name
 * matches the current alignment. The constructor reads sizes and padding from layout resources,
 * and getView uses them to build or reuse square-icon cells. imagePath and description are
 * parallel arrays indexed by grid position. Once close() has released the helpers, getView must
 * not run again, because it dereferences mUtilImage and mUtilText.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;

class SpenDropdownAlignListAdapter extends BaseAdapter {
    //----------------------------------------------------------------------------------------------
    //	Member Variables
    //----------------------------------------------------------------------------------------------
    private Context							mContext;
    private SpenUtilLayout					mUtilLayout;
    private SPenUtilImage					mUtilImage;
    private SPenUtilText					mUtilText;

    private static final String				mDefaultPath = "";
    /**
     * Compared with imagePath entries in getView, so it must hold one of those image names, not a
     * description key, or no cell is highlighted.
     */
    private final String					mAlign;
    private final String imagePath[] = {
        "text_setting_align_left",
        "text_setting_align_center",
        "text_setting_align_right",
        "text_setting_align_allcenter"
    };
    /**
     * Same order as imagePath: index i gives the accessibility text for icon i.
     */
    private final String description[] = {
        "pen_string_align_left",
        "pen_string_align_center",
        "pen_string_align_right",
        "pen_string_align_justify"
    };
    /**
     * Read with getInteger, not as a dimension, and passed as both width and height, so every icon
     * is drawn square.
     */
    private int IMAGE_WIDTH;

    private int LIST_ITEM_HEIGHT;
    private int IMAGE_PADDING_LEFT;
    private int IMAGE_PADDING_TOP;
    private int IMAGE_PADDING_RIGHT;
    private int IMAGE_PADDING_BOTTOM;
    /**
     * The constructor always overwrites this with selectedAlignColor, so the literal only matters
     * before construction finishes.
     */
    private int SELECTED_ICON_COLOR = 0xFFFE4702;

    /**
     * Captured once when the class loads and shared by all instances.
     */
    protected static int mSdkVersion = Build.VERSION.SDK_INT;

    //----------------------------------------------------------------------------------------------
    //	Public Constructors
    //----------------------------------------------------------------------------------------------
    public SpenDropdownAlignListAdapter(Context context, String imagePath, String mAlign, int selectedAlignColor) {
        super();
        this.mContext = context;
        this.mAlign = mAlign;
        mUtilLayout = new SpenUtilLayout(context);
        mUtilImage = new SPenUtilImage(context, imagePath, 1.0f);
        mUtilText = new SPenUtilText(context);

        IMAGE_WIDTH = mUtilLayout.getInteger("text_dropdown_align_image_width");
        LIST_ITEM_HEIGHT = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_item_height");
        IMAGE_PADDING_LEFT = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_item_padding_left");
        IMAGE_PADDING_TOP = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_item_padding_top");
        IMAGE_PADDING_RIGHT = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_item_padding_right");
        IMAGE_PADDING_BOTTOM = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_item_padding_bottom");
        SELECTED_ICON_COLOR = selectedAlignColor;
    }

    //----------------------------------------------------------------------------------------------
    //	Public Methods
    //----------------------------------------------------------------------------------------------
    @Override
    public int getCount() {
        // The count comes from imagePath, so description must have at least as many entries or
        // getView goes out of bounds.
        return imagePath.length;
    }

    @Override
    public Object getItem(int position) {
        // No item objects are exposed, so callers must work from the click position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ImageView view = null;

        if (convertView != null && convertView instanceof ImageView) {
            view = (ImageView) convertView;
        } else {
            // Layout params, scale type, padding and minimum height are set only for new views;
            // recycled views keep the ones set here.
            view = new ImageView(mContext);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LIST_ITEM_HEIGHT));
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setPadding(IMAGE_PADDING_LEFT, IMAGE_PADDING_TOP, IMAGE_PADDING_RIGHT, IMAGE_PADDING_BOTTOM);
            view.setMinimumHeight(LIST_ITEM_HEIGHT);
        }

        // Drawable, description and tint are reset on every call, because a recycled view still
        // carries another position's state.
        view.setImageDrawable(mUtilImage.setDrawableImg(mDefaultPath+imagePath[position], IMAGE_WIDTH, IMAGE_WIDTH));
        view.setContentDescription(mUtilText.setString(description[position]));

        // Below API 19 each cell forwards its own clicks with id 0. The cast requires the adapter
        // to be attached to a GridView.
        if (mSdkVersion < 19) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((GridView) parent).performItemClick(v, position, 0);
                }
            });
        }

        if (imagePath[position].equals(mAlign) == true) {
            // SRC_ATOP paints the color only over the icon's opaque pixels, keeping its shape.
            view.setColorFilter(SELECTED_ICON_COLOR, PorterDuff.Mode.SRC_ATOP);
        } else {
            // Clearing the filter is required, or a recycled cell that was once selected would
            // stay tinted.
            view.setColorFilter(null);
        }
        return view;
    }

    public void close() {
        mContext = null;
        mUtilLayout = null;
        mUtilText = null;
        mUtilImage = null;
    }
}
