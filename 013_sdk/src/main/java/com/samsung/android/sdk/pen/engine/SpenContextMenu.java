/*
 * Builds and shows a floating context menu: a PopupWindow whose content is a horizontal row of
 * vertical columns, with one Button per SpenContextMenuItemInfo, sized from dimension resources
 * looked up by name. Each constructor calls refresh(). refresh() runs initDefaultSettings() to
 * load sizes and work out the grid, then builds the views and creates or reuses the popup. Callers
 * position the menu with setRect() and then call show() or show(delay), and item clicks reach the
 * ContextMenuListener by view id. When the items need more than one row, the popup starts at its
 * one-row height, and a More button grows it to the full grid and swaps itself for a close button.
 */
package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.util.SpenControlUtil;
import com.samsung.android.sdk.pen.util.SpenError;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance owns one PopupWindow, which refresh() reuses across rebuilds instead of creating a
 * new one.
 */
@SuppressLint("NewApi")
public class SpenContextMenu {
	private static final String TAG = "SpenContextMenu";
	/**
	 * Read once; it chooses between setBackgroundDrawable (below 16), setBackground, and the
	 * ripple backgrounds used above 19.
	 */
	private static final int SDK_VERSION = Build.VERSION.SDK_INT;
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_WIDE = 1;
	
	/**
	 * Drawable names resolved at run time: the background and divider through
	 * SpenControlUtil.getDrawable, and the More and cancel icons through getIdentifier in the Spen
	 * package.
	 */
	private static final String POPUP_WINDOW_BACKGROUND = "copypaste_quick_popup_bg_mtrl";
	private static final String POPUP_WINDOW_DIVIDER = "copypaste_quick_popup_divider_mtrl";
	private static final String POPUP_WINDOW_MORE = "copypaste_ic_quick_popup_more_mtrl";
	private static final String POPUP_WINDOW_CANCLE = "copypaste_ic_quick_popup_cancle_mtrl";
	
	/**
	 * In milliseconds. A touch move restarts the auto-hide timer only when the delay given to
	 * show(int) is greater than this.
	 */
	private static final int DEFAULT_MINIMUM_DELAY = 1000;

	private static final int MAX_ITEM_COLUMN_COUNT_PORTRAIT = 5;
	private static final int MAX_ITEM_COLUMN_COUNT_LANDSCAPE = 9;
	/**
	 * Null when a constructor received a null context, in which case nothing else is built.
	 */
	private final Context mContext;
	
	private ArrayList<SpenContextMenuItemInfo> mItemList;
	private View mParent;
	private PopupWindow mPopupWindow;
	private ContextMenuListener mSelectListener = null;
	/**
	 * Drives the auto-hide of show(int). updateTimer replaces it on each call, and hide() cancels
	 * it.
	 */
	private Timer mTimer = null;
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the menu. Timer expiry therefore calls hide() on that thread, not on the Timer
	 * thread.
	 */
	private final Handler mHandler = new Handler();
	private int mDelayTime = 0;
	/**
	 * True only from show(int) until the next show(), which clears it.
	 */
	private boolean mIsDelay = false;
	/**
	 * Position passed to showAtLocation. Left and top come from setRect; right and bottom are
	 * recomputed from the popup size.
	 */
	private Rect mRect;
	/**
	 * Rect of the last show(). A show() while already showing at an identical rect does nothing.
	 */
	private Rect mPrevRect;
	/**
	 * Static, so one value is shared by every instance.
	 */
	private static int mType = TYPE_DEFAULT;
	
	private AccessibilityManager mAccessibilityManager;
	private CloseListener mCloseListener;
	
	private int mPopupWindowWidth = 0;
	private int mPopupWindowHeight = 0;
	private int mMaxPopupWindowWidth = 0;
	private int mMaxPopupWindowHeight = 0;
	
	private int mItemWidth;
	private int mItemHeight;
	private int mItemLeftPadding;
	private int mItemTopPadding;
	private int mItemRightPadding;
	private int mItemBottomPadding;
	private int mPopupWindowBackgroundPadding;
	private int mTextSize;
	private int mTextColor;
	private int mIconSize;
	private int mExpendedWidth;
	private int mExpendedIconSize;
	
	private LinearLayout mMoreButton;
	private LinearLayout mCloseButton;
	/**
	 * Both grid counts are set by initDefaultSettings from the root view width and the item count.
	 */
	private int mMaxColumnCount = 0;
	private int mMaxRowCount = 0;
	
	private Drawable mMoreDrawable;
	private Drawable mCancleDrawable;
	private Drawable mDividerDrawable;
	private int mDividerWidth;
	private int mDividerPadding;
	
	/**
	 * Set by setRect(Rect, boolean). When true, More grows the popup upward by keeping the bottom
	 * edge fixed instead of the top.
	 */
	private boolean mIsSlideToAbove;
	
	public static int getType() {
		return mType;
	}
	
	public static void setType(int type) {
		mType = type;
	}
	
	public interface ContextMenuListener {
		void onSelected(int id);
	}
	
	public interface CloseListener {
		void onClose();
	}
	
	/**
	 * Both null checks run before any field is set. A null context then leaves the menu unbuilt:
	 * mParent and mPopupWindow stay null, so show() returns at once and isShowing() reports false.
	 */
	public SpenContextMenu(Context context, View parent,
			ArrayList<SpenContextMenuItemInfo> menu, ContextMenuListener selectListener) {
		if (parent == null) {
			SpenError
			.ThrowUncheckedException(
					7,
					" The page document that is currently set must be not null");
		}
		if (menu == null) {
			SpenError.ThrowUncheckedException(7,
					" The list of menu items must be not null");
		}
		mContext = context;
		if (context == null) {
			return;
		}
		mParent = parent;
		mItemList = menu;
		mSelectListener = selectListener;
		refresh();
	}

	/**
	 * Like the four-argument constructor but without the parent check and without a listener;
	 * setListener can supply one later.
	 */
	public SpenContextMenu(Context context, View parent,
			ArrayList<SpenContextMenuItemInfo> menu) {
		if (menu == null) {
			SpenError.ThrowUncheckedException(7,
					" The list of menu items must be not null");
		}

		mContext = context;
		if (context == null) {
			return;
		}
		mParent = parent;
		mItemList = menu;
		refresh();
	}
	
	/**
	 * Rebuilds the whole view tree from mItemList. Because initDefaultSettings replaces mRect and
	 * mPrevRect, any earlier position is reset to zero.
	 */
	protected void refresh() {
		initDefaultSettings();
		LinearLayout contextMenuLayout = new LinearLayout(mContext);
		contextMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
		contextMenuLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// Items are laid out row-major across columns. With 7 items and 4 columns, column 0 gets
		// items 0 and 4, column 3 gets only item 3, and getItemView returns null for index 7.
		for (int i = 0; i < mMaxColumnCount; i++) {
			LinearLayout itemLayout = new LinearLayout(mContext);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);
			itemLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			for (int j = 0; j < mMaxRowCount; j++) {
				View item = getItemView(i + j * mMaxColumnCount);
				if (item != null) {
					itemLayout.addView(item, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, mItemHeight));	
				}
			}
			contextMenuLayout.addView(itemLayout);
			
			// In crop menus a divider follows every column, the last one included.
			if (mItemList != null && mItemList.get(0).isCropItem) {
				contextMenuLayout.addView(getDividerLayout(false));	
			}
		}
		
		// More and close buttons exist only for a multi-row grid, behind a padded divider.
		if (mMaxRowCount > 1) {
			contextMenuLayout.addView(getDividerLayout(true));	
			mMoreButton = getMoreButtonLayout();
			contextMenuLayout.addView(mMoreButton);
			mCloseButton = getCloseButtonLayout();
			contextMenuLayout.addView(mCloseButton);
		}
		
		// measure(0, 0) is unspecified in both directions, so the width is the content's natural
		// width. The height stays at the one-row mPopupWindowHeight.
		contextMenuLayout.measure(0, 0);
		mPopupWindowWidth = contextMenuLayout.getMeasuredWidth() + 2 * mPopupWindowBackgroundPadding;
		// mRect is the fresh zero rect from initDefaultSettings, so its width() and height() equal
		// these two values.
		mRect.right = mPopupWindowWidth;
		mRect.bottom = mPopupWindowHeight;
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(contextMenuLayout, mRect.width(), mRect.height());
		} else {
			mPopupWindow.setContentView(contextMenuLayout);
			mPopupWindow.setWidth(mRect.width());
			mPopupWindow.setHeight(mRect.height());
		}
		
		mPopupWindow.setAnimationStyle(-1);
		// Neither outside-touchable nor focusable, so the popup does not take input focus from the
		// window beneath it.
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setFocusable(false);
		
		Drawable backgroundDrawable = SpenControlUtil.getDrawable(mContext, POPUP_WINDOW_BACKGROUND);
		if (backgroundDrawable != null) {
			mPopupWindow.setBackgroundDrawable(backgroundDrawable);
		}
		
		// Returns false, so touches still reach the item buttons. Moves only keep a delayed menu
		// alive by restarting its timer.
		mPopupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_MOVE:
					if (mIsDelay && mDelayTime > DEFAULT_MINIMUM_DELAY)
						updateTimer(mDelayTime);
					break;
				case MotionEvent.ACTION_OUTSIDE:
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * Always reports true, whether or not the menu was showing.
	 */
	public boolean close() {
		hide();
		return true;
	}
	
	public Rect getRect() {
		return mRect;
	}
	
	/**
	 * Sets the position of a object selected by user.
	 *
	 * @param rect The Rect object for setting the position.
	 */
	public void setRect(Rect rect) {
		// Only left and top survive show(), because updateContextMenuLocation resets right and
		// bottom from the popup size.
		Log.d(TAG, "setRect = " + rect);
		mRect.set(rect);
	}
	
	/**
	 * The single-argument overload leaves the slide direction as it was.
	 */
	public void setRect(Rect rect, boolean isSlideToAbove) {
		Log.d(TAG, "setRect = " + rect);
		mRect.set(rect);
		mIsSlideToAbove = isSlideToAbove;
	}

	
	/**
	 * Changes every item whose id matches, then rebuilds all views. A visible menu is shown again
	 * at its old position with its delay flag kept.
	 */
	public void setItemEnabled(int id, boolean enable) {
		if (mItemList == null) {
			return;
		}
		for (SpenContextMenuItemInfo contextMenuItemInfo : mItemList) {
			if (contextMenuItemInfo.id == id) {
				contextMenuItemInfo.enable = enable;
			}
		}
		
		boolean wasShowing = isShowing();
		boolean wasDelay = mIsDelay;
		// Copied before refresh(), which replaces mRect with a zero rect.
		Rect shownRect = mRect != null ? new Rect(mRect) : null;
		if (wasShowing) {
			// Dismissing directly rather than through hide() leaves any pending auto-hide timer
			// running, so a delayed hide still fires.
			mPopupWindow.dismiss();
		}
		refresh();
		if (wasShowing) {
			mRect.set(shownRect);
			show();
			// show() clears mIsDelay, so it is restored afterwards to keep move events restarting
			// the timer.
			mIsDelay = wasDelay;
		}
	}
	
	/**
	 * Returns the state of the first item with this id, or false when no item has it.
	 */
	public boolean getItemEnabled(int id) {
		if (mItemList == null) {
			return false;
		}
		
		for (SpenContextMenuItemInfo contextMenuItemInfo : mItemList) {
			if (contextMenuItemInfo.id == id) {
				return contextMenuItemInfo.enable;
			}
		}
		
		return false;
	}

	public void show() {
		if (mParent == null || mPopupWindow == null || mRect == null || mPrevRect == null)
			return;
		
		// Runs first so that the comparison below and the popup size use the current width and
		// height.
		updateContextMenuLocation();
		
		if (isShowing()) {
			if (mPrevRect.top == mRect.top && mPrevRect.left == mRect.left
				&& mPrevRect.right == mRect.right && mPrevRect.bottom == mRect.bottom)
				return;
			
			hide();
		}
		
		Log.d(TAG, "ContextMenu is shown : " + mRect);
		mPrevRect.set(mRect.left, mRect.top, mRect.right, mRect.bottom);
		
		mIsDelay = false;
		
		// setWindowLayoutType is reached through reflection, and any failure is only logged. The
		// popup then shows with its default window type.
		try {
			Method setWindowLayoutType = null;
			Class clazz[] = {int.class};
			setWindowLayoutType = PopupWindow.class.getMethod(
					"setWindowLayoutType", clazz);
			Object parameters[] = {WindowManager.LayoutParams.LAST_SUB_WINDOW};
			setWindowLayoutType.invoke(mPopupWindow, parameters);

		} catch (NoSuchMethodError e) {
			Log.d(TAG, "setWindowLayoutType() NoSuchMethodError");

		} catch (Exception e) {
			Log.d(TAG, "setWindowLayoutType() " + e.getMessage());
		}
		
		// Gravity 0 places the popup with mRect.left and mRect.top as its x and y.
		mPopupWindow.update(mRect.left, mRect.top,
				mPopupWindow.getWidth(), mPopupWindow.getHeight());
		mPopupWindow.showAtLocation(mParent, 0, mRect.left, mRect.top);
	}

	/**
	 * show(3000) hides the menu about three seconds later, unless a touch move on the popup
	 * restarts the count.
	 */
	public void show(int delay) {
		show();
		Log.d(TAG, "ContextMenu will be hidden after the delay time");
		mDelayTime = delay;
		mIsDelay = true;
		updateTimer(delay);
	}

	/**
	 * Does nothing when the menu is not showing, so in that case a pending timer is not cancelled
	 * and mIsDelay is left as it is.
	 */
	public void hide() {
		if (isShowing() == false) {
			return;
		}
		Log.d(TAG, "ContextMenu is hidden");
		
		mPopupWindow.dismiss();
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	public boolean isShowing() {
		if (mPopupWindow != null) {
			return mPopupWindow.isShowing();
		}
		return false;
	}

	protected void setListener(ContextMenuListener selectListener) {
		mSelectListener = selectListener;
	}
	
	protected ContextMenuListener getListener() {
		return mSelectListener;
	}
	
	/**
	 * Builds the same image as the divider layout, but with a caller-chosen size. Without a
	 * divider drawable it falls back to a fixed opaque color.
	 */
	protected View getSeparatorView(int width, int height) {
		
		ImageView separator = new ImageView(mContext);
		RelativeLayout.LayoutParams separatorParams = new RelativeLayout.LayoutParams(
				width, height);
		separatorParams.addRule(RelativeLayout.CENTER_VERTICAL);
		separator.setLayoutParams(separatorParams);
		if (mDividerDrawable != null) {
			if (SDK_VERSION < 16) {
				separator.setBackgroundDrawable(mDividerDrawable);
			} else {
				separator.setBackground(mDividerDrawable);
			}
		} else {
			separator.setBackgroundColor(0xffcecece);
		}
		return separator;
	}

	/**
	 * Returns null for a position past the end of the list, and refresh() skips those empty grid
	 * cells.
	 */
	protected View getItemView(final int position) {
		if (mContext == null || mItemList.size() <= position) {
			Log.e(TAG, "mContext is NULL at position = " + position);
			return null;
		}
		
		RelativeLayout itemLayout = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		itemLayout.setLayoutParams(layoutParam);
		itemLayout.setGravity(Gravity.CENTER);
		
		Button item = new Button(mContext);
		// Disabled items are not clickable, not focusable, dimmed to 0.3 alpha, use the disabled
		// icon and get no click listener.
		item.setClickable(mItemList.get(position).enable);
		item.setFocusable(mItemList.get(position).enable);
		item.setEnabled(mItemList.get(position).enable);

		// This id is what mOnItemClickListener reports to the ContextMenuListener.
		item.setId(mItemList.get(position).id);

		item.setWidth(mItemWidth);

		item.setTypeface(Typeface.DEFAULT);
		StateListDrawable background = new StateListDrawable();
		
		Drawable backgroundPressed = mItemList.get(position).drawableBackgroundPressed;
		if (backgroundPressed != null) {
			background
				.addState(
				new int[] { android.R.attr.state_pressed},
				backgroundPressed);
		}
		
		// The empty state set matches every state, so it is added after the pressed state, which
		// is checked first.
		Drawable backgroundNormal = mItemList.get(position).drawableBackgroundNormal;
		if (backgroundNormal != null) {
			background
			.addState(
					new int[] {},backgroundNormal
					);
		}	
		
		// On API 21+ without a normal background, a translucent ripple masked to the button
		// replaces the state list, so any pressed drawable is not used.
		if (SDK_VERSION > 19 && backgroundNormal == null) {
			ColorStateList colorStateList = new ColorStateList(new int[][] {new int[]{}}, new int[]{ 0x29000000 });
			item.setBackground(new RippleDrawable(colorStateList, null, new ColorDrawable(Color.WHITE)));
		} else if (SDK_VERSION < 16) {
			item.setBackgroundDrawable(background);
		} else {
			item.setBackground(background);
		}
		
		item.setTextColor(mTextColor);
		// Pixel units, because the dimension was already resolved to pixels.
		item.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		
		String str = mItemList.get(position).name;
		if (str != null) {
			item.setSingleLine(true);
			item.setText(str);
			item.setEllipsize(TextUtils.TruncateAt.END);
		}
		
		if (mItemList.get(position).enable == false) {
			item.setAlpha(0.3f);
		}

		Drawable iconDrawable = null;
		if (mItemList.get(position).enable == false) {
			iconDrawable = mItemList.get(position).drawableDisableItem;
		} else {
			iconDrawable = mItemList.get(position).drawableNormalItem;
		}
		
		if (iconDrawable != null) {
			// setCompoundDrawables draws with the drawable's own bounds, so they are set here to
			// an mIconSize square shown above the text.
			iconDrawable.setBounds(new Rect(0, 0, mIconSize, mIconSize));
			item.setCompoundDrawables(null, iconDrawable, null, null);
		}
		
		item.setPadding(0, mItemTopPadding, 0, mItemBottomPadding);
		
		item.setGravity(Gravity.CENTER);

		// The description is set only while accessibility is enabled; otherwise it is cleared.
		if (mAccessibilityManager != null && mAccessibilityManager.isEnabled()) {
			item.setContentDescription(mItemList.get(position).name);
		} else {			
			item.setContentDescription(null);
		}

		if (mItemList.get(position).enable)
			item.setOnClickListener(mOnItemClickListener);
		itemLayout.addView(item, new RelativeLayout.LayoutParams(mItemWidth,
				LayoutParams.WRAP_CONTENT));
		return itemLayout;
	}

	protected float getPopupHeight() {
		return mPopupWindow.getHeight();
	}
	
	protected PopupWindow getPopupMenu() {
		if (mPopupWindow != null) {
			return mPopupWindow;
		}
		return null;
	}
	
	/**
	 * Forwards the clicked Button's id, which getItemView set to the item id.
	 */
	private final OnClickListener mOnItemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mSelectListener != null) {
				mSelectListener.onSelected(v.getId());
			}
		}
	};
	
	/**
	 * Loads every size from named dimensions. Crop sizes replace five of them when the first item
	 * is a crop item.
	 */
	private void initDefaultSettings() {
		
		mAccessibilityManager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
		
		mPopupWindowHeight = SpenControlUtil.getDimensionPixelSize(mContext, "contextmenu_popup_window_height");
		mItemWidth = SpenControlUtil.getDimensionPixelSize(mContext, "contextmenu_item_width");
		mItemHeight = SpenControlUtil.getDimensionPixelSize(mContext, "contextmenu_item_height");
		mItemLeftPadding = SpenControlUtil.getDimensionPixelSize(mContext, "contextmenu_item_left_padding");
		mItemRightPadding = SpenControlUtil.getDimensionPixelSize(mContext, "contextmenu_item_right_padding");
		mItemTopPadding = SpenControlUtil.getDimensionPixelSize(mContext, "contextmenu_item_top_padding");
		mItemBottomPadding = SpenControlUtil.getDimensionPixelSize(mContext, "contextmenu_item_bottom_padding");
		mTextSize = SpenControlUtil.getDimensionPixelSize(mContext, "contextmenu_item_text_size");
		mTextColor = Color.parseColor("#2d2d2d");
		mIconSize = SpenControlUtil.getDimensionPixelSize(mContext, "contextmenu_item_icon_size");
		mPopupWindowBackgroundPadding = SpenControlUtil.getDimensionPixelSize(mContext, "contextmenu_popup_window_background_padding");
		
		mExpendedWidth = SpenControlUtil.getDimensionPixelSize(mContext, "contextmenu_expended_width");
		mExpendedIconSize = SpenControlUtil.getDimensionPixelSize(mContext, "contextmenu_expended_icon_size");
		
		if (mItemList != null && !mItemList.isEmpty() && mItemList.get(0).isCropItem) {
			mPopupWindowHeight = SpenControlUtil.getDimensionPixelSize(mContext, "contextmenu_crop_item_popup_window_height");
			mItemWidth = SpenControlUtil.getDimensionPixelSize(mContext, "contextmenu_crop_item_width");
			mItemHeight = SpenControlUtil.getDimensionPixelSize(mContext, "contextmenu_crop_item_height");
			mTextSize = SpenControlUtil.getDimensionPixelSize(mContext, "contextmenu_crop_text_size");
			mIconSize = SpenControlUtil.getDimensionPixelSize(mContext, "contextmenu_crop_icon_size");
		}
		
		mDividerWidth = SpenControlUtil.getDimensionPixelSize(mContext, "contextmenu_divider_width");
		mDividerPadding = SpenControlUtil.getDimensionPixelSize(mContext, "contextmenu_divider_padding");
		
		Resources res = mContext.getResources();
		// Example: a root width of 1080 and an item width of 200 give 5 columns. With 7 items, one
		// column is given up, leaving 4. The loop then subtracts 4 from 7 twice, to 3 and then to
		// -1, giving 2 rows, the same as ceil(7 / 4). With 5 or fewer items there is one row of
		// exactly that many columns.
		mMaxColumnCount = mParent.getRootView().getWidth() / mItemWidth;
		mMaxRowCount = 0;
		if (mItemList != null) {
			if (mItemList.size() > mMaxColumnCount) {
				mMaxColumnCount = Math.max(mMaxColumnCount - 1, 1);
				for (int i = mItemList.size(); i > 0;) {
					i -= mMaxColumnCount;
					mMaxRowCount++;
				}
			} else {
				mMaxColumnCount = mItemList.size();
				mMaxRowCount++;
			}
		}
		
		mMaxPopupWindowWidth = mItemWidth * mMaxColumnCount + mExpendedWidth + mDividerWidth;
		// Full-grid height: one-row height plus one item height per extra row. For example, 100 +
		// 80 × (2 − 1) = 180.
		mMaxPopupWindowHeight = mPopupWindowHeight + (mItemHeight * (mMaxRowCount - 1));
		
		mDividerDrawable = SpenControlUtil.getDrawable(mContext, POPUP_WINDOW_DIVIDER);
		
		// Both icons are resized to mIconSize before the buttons that use them are built.
		int resID = res.getIdentifier(POPUP_WINDOW_MORE, "drawable", Spen.getSpenPackageName());
		mMoreDrawable = SpenControlUtil.resizeImage(mContext, res, resID, mIconSize, mIconSize, false);
		
		resID = res.getIdentifier(POPUP_WINDOW_CANCLE, "drawable", Spen.getSpenPackageName());
		mCancleDrawable = SpenControlUtil.resizeImage(mContext, res, resID, mIconSize, mIconSize, false);
		
		// Every refresh replaces both rects. A position given to setRect before refresh (including
		// one done by setItemEnabled on a hidden menu) is lost, and show() no longer sees the old
		// position as unchanged.
		mRect = new Rect(0, 0, 0, 0);
		mPrevRect = new Rect(0, 0, 0, 0);
	}
	
	/**
	 * Keeps left and top and sizes the rect from the current popup width and height. That height
	 * is the expanded value once More has been pressed.
	 */
	private void updateContextMenuLocation() {
		if (mItemList == null || mContext == null) {
			return;
		}
		
		mRect.right = mRect.left + mPopupWindowWidth;
		mRect.bottom = mRect.top + mPopupWindowHeight;
		if (mPopupWindow != null) {
			mPopupWindow.setWidth(mRect.width());
			mPopupWindow.setHeight(mRect.height());
		}
	}
	
	/**
	 * Cancels the previous timer so only one hide is pending. The TimerTask runs on the Timer's
	 * own thread and posts hide() through mHandler.
	 */
	private void updateTimer(int delay) {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	mHandler.post(new Runnable() {
                    public void run() {
                    	hide();
                     }
                  });
               }
        }, delay);
	}
		
	/**
	 * Wraps a divider image; hasPadding adds top and bottom padding of mDividerPadding.
	 */
	private LinearLayout getDividerLayout(boolean hasPadding) {
		LinearLayout divider = new LinearLayout(mContext);
		divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		
		RelativeLayout.LayoutParams separatorParams = new RelativeLayout.LayoutParams(
				mDividerWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		separatorParams.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView separator = new ImageView(mContext);
		separator.setLayoutParams(separatorParams);
		if (mDividerDrawable != null) {
			if (SDK_VERSION < 16) {
				separator.setBackgroundDrawable(mDividerDrawable);
			} else {
				separator.setBackground(mDividerDrawable);
			}
		} else {
			separator.setBackgroundColor(0xffcecece);
		}
		divider.addView(separator);
		
		if (hasPadding) {
			divider.setPadding(0, mDividerPadding, 0, mDividerPadding);
		}
		return divider;
	}
	
	/**
	 * Built hidden (GONE) and made visible only by the More click. Pressing it hides the menu and
	 * then notifies mCloseListener.
	 */
	private LinearLayout getCloseButtonLayout() {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		
        ImageView v = new ImageView(mContext);
        v.setLayoutParams(new RelativeLayout.LayoutParams(mExpendedWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
        v.setClickable(true);
        v.setFocusable(true);
        v.setEnabled(true);
        v.setSelected(true);
        v.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		hide();
        		
        		if (mCloseListener != null) {
        			mCloseListener.onClose();
        		}
				
        	}
        });
        
        if (mCancleDrawable != null) {
        	mCancleDrawable.setBounds(new Rect(0, 0, mExpendedIconSize, mExpendedIconSize));
        	v.setImageDrawable(mCancleDrawable);
        	v.setScaleType(ScaleType.CENTER);
        }
        
        if (SDK_VERSION > 19) {
			ColorStateList colorStateList = new ColorStateList(new int[][] {new int[]{}}, new int[]{ 0x29000000 });
			v.setBackground(new RippleDrawable(colorStateList, null, new ColorDrawable(Color.WHITE)));
		}
        
        v.setPadding(0, mItemTopPadding, 0, mItemBottomPadding);
        
        RelativeLayout itemLayout = new RelativeLayout(mContext);
		itemLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        itemLayout.addView(v);
		layout.setVisibility(View.GONE);
		layout.addView(itemLayout);
        return layout;
    }
	
	/**
	 * Shows the localized More label over the more icon. Pressing it expands the popup to the full
	 * grid in place.
	 */
	private LinearLayout getMoreButtonLayout() {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
        TextView v = new TextView(mContext);
        v.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        v.setWidth(mExpendedWidth);
		v.setClickable(true);
		v.setFocusable(true);
		v.setEnabled(true);
		v.setSelected(true);
		v.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Example: for a rect from top 500 to bottom 600 and a full height of 180, sliding
				// above gives top 320; otherwise bottom becomes 680. The expanded height stays in
				// use for later show() calls until the next refresh.
				mPopupWindowHeight = mMaxPopupWindowHeight;
				if (mIsSlideToAbove) {
					mRect.top = mRect.bottom - mPopupWindowHeight;
				} else {
					mRect.bottom = mRect.top + mPopupWindowHeight;
				}
				if (mMoreButton != null) {
					mMoreButton.setVisibility(View.GONE);
				}
				if (mCloseButton != null) {
					mCloseButton.setVisibility(View.VISIBLE);
				}
				// Hides More and shows close before resizing, so the new size applies to the
				// swapped content.
				mPopupWindow.update(mRect.left, mRect.top, mPopupWindowWidth, mPopupWindowHeight);
			}
		});

        // When no string is found, the button shows only its icon.
        String description = SpenControlUtil.getMultiLanguage(mContext, "pen_string_amemo_more");
        
		if (description != null) {
			v.setTextColor(mTextColor);
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			v.setSingleLine(true);
			v.setText(description);
			v.setEllipsize(TextUtils.TruncateAt.END);
		}
        
        if (mMoreDrawable != null) {
        	mMoreDrawable.setBounds(new Rect(0, 0, mIconSize, mIconSize));
			v.setCompoundDrawables(null, mMoreDrawable, null, null);
        }
        
        if (SDK_VERSION > 19) {
			ColorStateList colorStateList = new ColorStateList(new int[][] {new int[]{}}, new int[]{ 0x29000000 });
			v.setBackground(new RippleDrawable(colorStateList, null, new ColorDrawable(Color.WHITE)));
		}
        
        v.setPadding(0, mItemTopPadding, 0, mItemBottomPadding);        
        v.setGravity(Gravity.CENTER);

        RelativeLayout itemLayout = new RelativeLayout(mContext);
        itemLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        itemLayout.addView(v);
        layout.addView(itemLayout);
		return layout;
	}
	
	public void setCloseListener(CloseListener listener) {
		mCloseListener = listener;
	}
}
