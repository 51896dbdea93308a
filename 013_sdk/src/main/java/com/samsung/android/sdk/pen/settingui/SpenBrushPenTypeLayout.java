/*
 * Shows the brush pen choice in one of two forms, picked by setLayout: a single tappable item that
 * previews the current pen, or an embedded SpenBrushPenTypeListView with one view per pen plugin.
 * setPlugInManager has to come before setLayout for the list form, because the list builds its
 * children from the manager when it is constructed. It also has to come before setPenInfo, which
 * does nothing without a manager. Clicks from either form reach the one OnPenClickListener set by
 * setOnPenClickListener, and the focus methods link the pen views to neighbouring controls by view
 * id.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.spen.R;

/**
 * Class of Paint type layer.
 */
class SpenBrushPenTypeLayout extends RelativeLayout {

    /**
     * Values accepted by setLayout; until it is called mLayoutType stays LAYOUT_TYPE_NONE and
     * neither the item view nor the list view exists.
     */
    public static final int LAYOUT_TYPE_ITEM = 1;
    public static final int LAYOUT_TYPE_LIST = 2;
    private static final int LAYOUT_TYPE_NONE = 0;

    private static final String TAG = "SpenBrushPenTypeLayout";

    /**
     * Read on each pen, eraser and focus call to decide between the item fields (mPenTypeItemView,
     * mMenuPenView) and mPenTypeListView; after setLayout only the chosen form's fields are
     * non-null.
     */
    private int mLayoutType;
    private SpenPenPluginManager mPenPluginManager;
    private SpenBrushPenTypeListView mPenTypeListView;
    private SpenBrushPenView mMenuPenView;
    private LinearLayout mPenTypeItemView;
    private OnPenClickListener mPenClickListener;
    private Context mPenContext;
    /**
     * Name last passed to setPenInfo, kept so setEraserMode can unselect it in the list form; it
     * is updated even when the item form cannot find that pen.
     */
    private String mCurrentPen;

    public SpenBrushPenTypeLayout(Context context) {
        super(context);
        construct(context);
    }

    public SpenBrushPenTypeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context);
    }

    public SpenBrushPenTypeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        construct(context);
    }

    public SpenBrushPenTypeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        construct(context);
    }

    private void construct(Context context) {
        mPenContext = context;
        mLayoutType = LAYOUT_TYPE_NONE;
        mPenTypeListView = null;
        mPenPluginManager = null;
        mMenuPenView = null;
        mPenTypeItemView = null;
        mCurrentPen = null;
        mPenClickListener = null;

        // Passing this as root attaches the container layout's children directly; setLayout later
        // puts the pen item or list in front of them at child index 0.
        inflate(getContext(), R.layout.drawing_brush_pen_type_layout, this);
    }

    /**
     * Detaches listeners and drops both forms' views and the context; calling setLayout with the
     * list form afterwards would hand the nulled context to a new list view.
     */
    public void close() {
        if (mPenTypeListView != null) {
            mPenTypeListView.setOnClickListener(null);
            mPenTypeListView.close();
            mPenTypeListView = null;
        }
        if (mMenuPenView != null) {
            mMenuPenView.close();
            mMenuPenView = null;
        }

        if (mPenTypeItemView != null) {
            mPenTypeItemView.setBackground(null);
            mPenTypeItemView.setOnClickListener(null);
            mPenTypeItemView.setOnHoverListener(null);
            mPenTypeItemView.setOnFocusChangeListener(null);
            mPenTypeItemView = null;
        }

        mCurrentPen = null;
        mPenContext = null;
    }

    /**
     * Set pen type layout.
     * @param type The kind of pen layout.
     * <br>The possible values are {@link #LAYOUT_TYPE_LIST} or {@link #LAYOUT_TYPE_ITEM}.
     */
    void setLayout(@IntRange(from = LAYOUT_TYPE_ITEM, to = LAYOUT_TYPE_LIST) int type) {
        // Each call inflates and adds a fresh view at index 0 and overwrites the field that held
        // the previous one; a value other than the two types only stores the type.
        mLayoutType = type;
        if (mLayoutType == LAYOUT_TYPE_ITEM) {
            setPenTypeItem();
        } else if (mLayoutType == LAYOUT_TYPE_LIST) {
            setPenTypeList();
        }
    }

    /**
     * Set pen plugin manager.
     * @param penPluginManager The pen plugin manager.
     */
    void setPlugInManager(@NonNull SpenPenPluginManager penPluginManager) {
        mPenPluginManager = penPluginManager;
    }

    private void setPenTypeItem() {
        // Inflating with a null root returns the item layout's root view, added as child 0 at full
        // size so it is drawn before the container's own children.
        mPenTypeItemView = (LinearLayout) inflate(getContext(), R.layout.drawing_brush_pen_item_layout, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        addView(mPenTypeItemView, 0, layoutParams);

        mMenuPenView = (SpenBrushPenView) mPenTypeItemView.findViewById(R.id.menu_pen1);
        mMenuPenView.setFocusable(false);
        // The inner pen view cannot take focus, so focus and clicks land on the item container;
        // its mask starts on and is later toggled by setPenInfo and setEraserMode.
        mMenuPenView.enablePenMask(true);
        Resources res = getResources();
        mMenuPenView.setFixedContentDescription(res.getString(R.string.pen_string_brush_settings));

        mPenTypeItemView.setBackground(SpenSettingUtil.setRippleSelected(getContext(), R.drawable.drawing_ripple_rect_pressed));
        mPenTypeItemView.setFocusable(true);
        mPenTypeItemView.setNextFocusForwardId(R.id.brush_color_1_1_1);
        // A tap reports the menu pen view's tag as the pen name, always with isSelected true;
        // nothing is sent while no listener is set or the tag is null.
        mPenTypeItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPenClickListener != null) {
                    if (mMenuPenView.getTag() != null) {
                        mPenClickListener.onPenClicked(mMenuPenView.getTag().toString(), true);
                    }
                }
            }
        });
        mPenTypeItemView.setOnHoverListener(new OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                // Hovering moves focus onto the item; returning false leaves the hover event to
                // normal handling.
                v.requestFocus();
                return false;
            }
        });
    }

    private void setPenTypeList() {
        // Uses mPenContext and mPenPluginManager as they are now; if setPlugInManager has not been
        // called yet, the list is built from an empty plugin list and has no pen views.
        mPenTypeListView = new SpenBrushPenTypeListView(mPenContext, mPenPluginManager);
        mPenTypeListView.enableMenuMode(true);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        // The list's clicks pass through mOnPenClickListener, which reads mPenClickListener at
        // click time, so setOnPenClickListener may be called before or after setLayout.
        addView(mPenTypeListView, 0, layoutParams);
        mPenTypeListView.addOnPenClickListener(mOnPenClickListener);
    }

    /**
     * Logs and relays each list click unchanged: the pen name and the pen view's selected flag as
     * it was when clicked.
     */
    private SpenBrushPenTypeListView.OnPenClickListener mOnPenClickListener = new SpenBrushPenTypeListView.OnPenClickListener() {
        @Override
        public void onPenClicked(String name, boolean isSelected) {
            Log.d(TAG, "onPenClicked() "+name+" isSelected="+isSelected);
            if (mPenClickListener != null) {
                mPenClickListener.onPenClicked(name, isSelected);
            }
        }
    };

    /**
     * Set the pen setting information.
     * @param info The pen setting information.
     */
    void setPenInfo(SpenSettingPenInfo info) {
        // Without a manager the call is ignored entirely, mCurrentPen included.
        if (mPenPluginManager == null) {
            return;
        }
        SpenPenPluginInfo penPluginInfo;
        int penIndex;
        // Recorded before the form-specific work so setEraserMode can find the pen later, even if
        // the lookup below fails.
        mCurrentPen = info.name;
        if (mLayoutType == LAYOUT_TYPE_ITEM) {
            penIndex = mPenPluginManager.getPenPluginIndexByPenName(info.name);
            // A negative index means the manager has no plugin of that name; the preview keeps
            // showing its previous pen.
            if (penIndex < 0) {
                return;
            }
            penPluginInfo = mPenPluginManager.getPenPluginInfoList().get(penIndex);
            if (penPluginInfo != null) {
                mMenuPenView.setPenInfo(penPluginInfo, mPenPluginManager);
                // The mask is switched back on here because setEraserMode switches it off in the
                // item form.
                mMenuPenView.enablePenMask(true); // pen mask color
            }
        } else if (mLayoutType == LAYOUT_TYPE_LIST) {
            // The list form selects the pen view whose tag equals the name and tints it with
            // info.color; the item form ignores the color.
            mPenTypeListView.setPenType(info.name, info.color);
        }
    }

    /**
     * Set the pen setting information.
     * @param name The pen name.
     * @param color The pen color.
     */
    void setPenInfo(String name, int color) {
        // Same steps as the SpenSettingPenInfo overload, with name and color passed separately.
        if (mPenPluginManager == null) {
            return;
        }
        SpenPenPluginInfo penPluginInfo;
        int penIndex;
        mCurrentPen = name;
        if (mLayoutType == LAYOUT_TYPE_ITEM) {
            penIndex = mPenPluginManager.getPenPluginIndexByPenName(name);
            if (penIndex < 0) {
                return;
            }
            penPluginInfo = mPenPluginManager.getPenPluginInfoList().get(penIndex);
            if (penPluginInfo != null) {
                mMenuPenView.setPenInfo(penPluginInfo, mPenPluginManager);
                mMenuPenView.enablePenMask(true);
            }
        } else if (mLayoutType == LAYOUT_TYPE_LIST) {
            mPenTypeListView.setPenType(name, color);
        }
    }

    /**
     * Set the eraser mode.
     */
    void setEraserMode() {
        // Item form hides the preview's mask; otherwise mCurrentPen is unselected in the list,
        // which only happens if it is the pen view currently selected there.
        if (mLayoutType == LAYOUT_TYPE_ITEM) {
            mMenuPenView.enablePenMask(false);
        } else {
            mPenTypeListView.setUnselected(mCurrentPen);
        }
    }

    interface OnPenClickListener {
        /**
         * Called when a paint type is clicked on.
         * @param name The name of the paint type clicked on.
         * @param isSelected Whether a paint type is selected or not.
         */
        void onPenClicked(String name, boolean isSelected);
    }

    /**
     * Set the internal listener.
     * @param listener The internal listener.
     */
    void setOnPenClickListener(OnPenClickListener listener) {
        mPenClickListener = listener;
    }

    /**
     * Set the id of the view to use as the next focus.
     * @param nextFocusForwardId The next focus ID. The next focus of last child.
     */
    void setNextFocusId(int nextFocusForwardId) {
        // In the list form the target is set on the last pen view, the one whose forward focus
        // leaves the row.
        if (mLayoutType == LAYOUT_TYPE_ITEM) {
            if (mPenTypeItemView != null) {
                mPenTypeItemView.setNextFocusForwardId(nextFocusForwardId);
            }
        } else if (mLayoutType == LAYOUT_TYPE_LIST) {
            if (mPenTypeListView != null) {
                mPenTypeListView.getChildAt((mPenTypeListView.getChildCount() - 1)).setNextFocusForwardId(nextFocusForwardId);
            }
        }
    }

    /**
     * Gets the first focuse view.
     * @return The first focus view. If there is no pen child, null is returned.
     */
    View getFirstFocusView() {
        // The list form returns the first pen view, or null when the list has no children, since
        // getChildAt gives null for an index out of range.
        if (mLayoutType == LAYOUT_TYPE_ITEM) {
            return mPenTypeItemView;
        } else if (mPenTypeListView != null) {
            return mPenTypeListView.getChildAt(0);
        }

        return null;
    }

    /**
     * Gets the last focuse view.
     * @return The last focus view. If there is no pen child, null is returned.
     */
    View getLastFocusView() {
        if (mLayoutType == LAYOUT_TYPE_ITEM) {
            return mPenTypeItemView;
        } else if (mPenTypeListView != null) {
            return mPenTypeListView.getChildAt(mPenTypeListView.getChildCount() - 1);
        }

        return null;
    }

    /**
     * Gets the focus view.
     * @param direction Focus orientation. {@code Configuration.ORIENTATION_PORTRAIT} or {@code Configuration.ORIENTATION_LANDSCAPE}.
     * @return The focus view.
     */
    View getFocusView(int direction) {
        // Item form returns the item container; in the list form both orientations give the last
        // pen view.
        if (mLayoutType == LAYOUT_TYPE_ITEM) {
            return mPenTypeItemView;
        } else if (mPenTypeListView != null) {
            if (direction == Configuration.ORIENTATION_PORTRAIT) {
                return getLastFocusView();
            } else {
                return getLastFocusView();
            }
        }

        return null;
    }

    /**
     * Update focus relations after changing the class orientation.
     * @param orientation Focus orientation type. {@code Configuration.ORIENTATION_PORTRAIT} or {@code Configuration.ORIENTATION_LANDSCAPE}.
     * @param nextFocusId The ID of the upper focus view.
     * @param nextDownFocusId The ID of the lower focus view.
     */
    void setPenTypeLayoutFocus(int orientation, int nextFocusId, int nextDownFocusId) {
        // Rewrites D-pad and forward focus targets for the orientation: in portrait, nextFocusId
        // is reached going forward or right past the pens and nextDownFocusId going down; in
        // landscape, nextFocusId is reached going up and nextDownFocusId going forward or right. A
        // direction pointed at a view's own id keeps focus in place at that edge, and other
        // orientation values change nothing.
        int id = -1;
        int nextId = -1;
        View v = null;
        View nextNextV = null;
        Log.d(TAG, "setOrientation()" + orientation + " nextFocusId="+nextFocusId + " nextDownFocusId = " + nextDownFocusId);

        // The item is alone, so in portrait its left and up stay on itself, and in landscape its
        // left and down do.
        if (mLayoutType == LAYOUT_TYPE_ITEM) {
            id = mPenTypeItemView.getId();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mPenTypeItemView.setNextFocusForwardId(nextFocusId);
                mPenTypeItemView.setNextFocusLeftId(id);
                mPenTypeItemView.setNextFocusUpId(id);
                mPenTypeItemView.setNextFocusRightId(nextFocusId);
                mPenTypeItemView.setNextFocusDownId(nextDownFocusId);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mPenTypeItemView.setNextFocusForwardId(nextDownFocusId);
                mPenTypeItemView.setNextFocusLeftId(id);
                mPenTypeItemView.setNextFocusRightId(nextDownFocusId);
                mPenTypeItemView.setNextFocusUpId(nextFocusId);
                mPenTypeItemView.setNextFocusDownId(id);
            }
        } else if (mPenTypeListView != null && mPenTypeListView.getChildCount() > 0) {
            int i;
            int childCount = mPenTypeListView.getChildCount() - 1;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                View previousChild = null;
                // Portrait links the pens as a row; with ids 1000, 1001, 1002, view 1000 gets left
                // 1000 and right and forward 1001, 1001 gets left 1000 and right 1002, and 1002
                // gets left 1001 and right and forward nextFocusId; all have up on themselves and
                // down nextDownFocusId.
                for (i = 0; i <= childCount; i++) {
                    // nextNextV holds the child fetched as the neighbour in the previous pass,
                    // which is the same view as getChildAt(i).
                    if (nextNextV != null) {
                        v = nextNextV;
                    } else {
                        v = mPenTypeListView.getChildAt(i);
                    }
                    if (i != childCount) {
                        nextNextV = mPenTypeListView.getChildAt(i + 1);
                        nextId = nextNextV.getId();
                    } else {
                        nextNextV = null;
                        nextId = nextFocusId;
                    }

                    v.setNextFocusUpId(v.getId());
                    v.setNextFocusDownId(nextDownFocusId);
                    v.setNextFocusForwardId(nextId);
                    v.setNextFocusRightId(nextId);

                    if (previousChild != null) {
                        v.setNextFocusLeftId(previousChild.getId());
                    } else {
                        v.setNextFocusLeftId(v.getId());
                    }
                    previousChild = v;
                }
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                View nextChild = null;
                // Landscape walks from the last child to the first and links the pens as a column
                // with the last child on top; with ids 1000 to 1002, 1002 gets up nextFocusId and
                // down 1001, 1001 gets up 1002 and down 1000, and 1000 gets up 1001, down itself
                // and forward nextDownFocusId.
                for (i = childCount; i >= 0; i--) {
                    if (nextNextV != null) {
                        v = nextNextV;
                    } else {
                        v = mPenTypeListView.getChildAt(i);
                    }
                    if (i != 0) {
                        nextNextV = mPenTypeListView.getChildAt(i - 1);
                        nextId = nextNextV.getId();
                    } else {
                        nextNextV = null;
                        nextId = nextDownFocusId;
                    }

                    v.setNextFocusUpId(nextChild != null ? nextChild.getId() : nextFocusId);
                    v.setNextFocusForwardId(nextId);
                    // Only child 0, where nextNextV is null, keeps down focus on itself; left
                    // stays on each view and right always leaves to nextDownFocusId.
                    v.setNextFocusDownId(nextNextV != null ? nextId : v.getId());
                    v.setNextFocusLeftId(v.getId());
                    v.setNextFocusRightId(nextDownFocusId);
                    nextChild = v;
                }
            }
        }
    }

}
