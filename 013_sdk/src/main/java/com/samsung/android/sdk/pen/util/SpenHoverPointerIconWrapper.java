package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.spen.libwrapper.PointerIconWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

/**
 * Extends Handler so that post(this) runs run() on the looper of the thread that built this
 * wrapper. The nested update handler uses that same looper.
 */
public class SpenHoverPointerIconWrapper extends Handler implements Runnable {
	/**
	 * CUSTOM Hover ICON type.
	 */
	public static final int HOVERING_SPENICON_CUSTOM = PointerIconWrapper.HOVERING_SPENICON_CUSTOM;

	/**
	 * Default Hover ICON Type.
	 */
	public static final int HOVERING_SPENICON_DEFAULT = PointerIconWrapper.HOVERING_SPENICON_DEFAULT;

	/**
	 * SPEN Cursor Hover ICON type.
	 */
	public static final int HOVERING_SPENICON_CURSOR = PointerIconWrapper.HOVERING_SPENICON_CURSOR;

	/**
	 * More Hover ICON Type.
	 */
	public static final int HOVERING_SPENICON_MORE = PointerIconWrapper.HOVERING_SPENICON_MORE;

	/**
	 * Stays null when the device lacks the hovering UI feature or creation throws. Most public
	 * methods then return early and do nothing.
	 */
	private PointerIconWrapper mPointerIconWrapper = null;

	private static int mIconType = HOVERING_SPENICON_DEFAULT;
	private Drawable mHoverDrawable = null;
	private Point mHoverPoint = null;

	private SpenToolTip mToolTip;
	private String mPenName;
	private int mPenColor;
	private float mPenSize;
	private Context mContext;
	private View mView;
	private boolean mIsSpenIconMore = false;
	private boolean mIsUpdated = false;

	/**
	 * Delay in milliseconds. Every setter restarts it, so mIsUpdated turns true only 30 ms after
	 * the last change, and the next hover move applies the icon.
	 */
	private final int SET_UPDATE_DELAY = 30;
	private SetUpdateHandle mSetUpdateHander = new SetUpdateHandle();

	private class SetUpdateHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			mIsUpdated = true;
		}
	}

	public SpenHoverPointerIconWrapper(Context context, View view) {
		mContext = context;
		mView = view;
		boolean ret = true;
		PackageManager pm = context.getPackageManager();
		if (pm != null) {
			// A null PackageManager is treated as "feature absent", so no platform wrapper is
			// created.
			ret = pm.hasSystemFeature("com.sec.feature.hovering_ui");
		} else {
			ret = false;
		}
		if (ret) {
			try {
				mPointerIconWrapper = PointerIconWrapper.create(context);
			} catch (PlatformException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Only drops the references. Calls made after this pass a null view and context to the
	 * platform wrapper.
	 */
	public void close() {
		mContext = null;
		mView = null;
	}

	/**
	 * Sets the image(drawable) of hovering icon. Image will be displayed at the setCustomHoveringIcon().
	 *
	 * @param d
	 *            Image to be displayed at the hovering icon
	 */
	public void setPointerDrawable(Drawable d) {
		if (mPointerIconWrapper == null) {
			return;
		}
		// A null drawable also drops the tooltip, so getPointerDrawable() cannot rebuild an image
		// from the old pen.
		if (d == null) {
			mToolTip = null;
		}
		mHoverDrawable = d;
		mSetUpdateHander.removeMessages(0);
		mSetUpdateHander.sendEmptyMessageDelayed(0, SET_UPDATE_DELAY);
	}

	/**
	 * Sets the tooltip used to build the hovering icon image from the given pen.
	 * 
	 * @hide
	 * @param jumpListToolTip
	 *            Tooltip that creates the image
	 * @param penName
	 *            Name of pen
	 * @param penColor
	 *            color of pen
	 * @param penSize
	 *            size of pen
	 */
	public void setPointerDrawable(SpenToolTip jumpListToolTip, String penName, int penColor, float penSize) {
		// Clearing the drawable makes the next use rebuild the image from this tooltip. Unlike the
		// other setter, this runs even without a platform wrapper.
		mHoverDrawable = null;
		mToolTip = jumpListToolTip;
		mPenName = penName;
		mPenColor = penColor;
		mPenSize = penSize;
		mSetUpdateHander.removeMessages(0);
		mSetUpdateHander.sendEmptyMessageDelayed(0, SET_UPDATE_DELAY);
	}

	/**
	 * Requires mToolTip to be non-null. Both callers check this first.
	 */
	private void createPointDrawable() {
		mHoverDrawable = mToolTip.getDrawableImage(mPenName, mPenColor, mPenSize);
	}

	public Drawable getPointerDrawable() {
		if (mHoverDrawable == null && mToolTip != null) {
			createPointDrawable();
		}
		return mHoverDrawable;
	}

	/**
	 * Registers the image(drawable) of hovering icon. The drawable registered by setPointerDrawable() will be
	 * displayed on the hovering.
	 */
	public void setCustomHoveringSpenIcon() {
		if (mPointerIconWrapper == null) {
			return;
		}
		// Cancelling and clearing the flag before the early returns means hover moves stop
		// retrying until the next setter or hover enter schedules a new update.
		mSetUpdateHander.removeMessages(0);
		mIsUpdated = false;
		if (mHoverPoint == null) {
			return;
		}
		if (mHoverDrawable == null) {
			if (mToolTip == null) {
				return;
			}
			createPointDrawable();
		}
		try {
			mPointerIconWrapper.setHoveringSpenIcon(mView, mHoverDrawable, mHoverPoint);
		} catch (PlatformException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers the given image(drawable) as the hovering icon.
	 * 
	 * @param d
	 *            The drawable object
	 * @param point
	 *            The point to be drawn
	 */
	public void setCustomHoveringSpenIcon(Drawable d, Point point) {
		if (mPointerIconWrapper == null) {
			return;
		}
		try {
			mPointerIconWrapper.setHoveringSpenIcon(mView, d, point);
		} catch (PlatformException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the type of the hovering icon.
	 * 
	 * @param iconType
	 *            The user can set HOVERING_SPENICON_DEFAULT, HOVERING_SPENICON_CUSTOM, HOVERING_SPENICON_CURSOR.
	 */
	public void setHoveringSpenIcon(int iconType) {
		if (mPointerIconWrapper == null) {
			return;
		}
		try {
			mPointerIconWrapper.setHoveringSpenIcon(mContext, mView, iconType);
			mIconType = iconType;
		} catch (PlatformException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the image(drawable) of hovering icon.
	 * 
	 * @see #setPointerDrawable
	 * @return true if the custom icon was removed, false otherwise.
	 */
	public boolean removeHoveringIcon() {
		if (mPointerIconWrapper == null) {
			return false;
		}
		// With no drawable there is no custom icon, so the icon type is left untouched and false
		// is returned.
		if (mHoverDrawable == null) {
			return false;
		}

		mSetUpdateHander.removeMessages(0);
		mIsUpdated = false;

		try {
			// setHoveringSpenIcon catches its own PlatformException, so this catch only sees
			// failures from removeHoveringSpenCustomIcon.
			setHoveringSpenIcon(HOVERING_SPENICON_DEFAULT);
			mPointerIconWrapper.removeHoveringSpenCustomIcon();
		} catch (PlatformException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Indicate the position of the hovering icon, setCustomHoveringIcon will display at this position.
	 * 
	 * @param penname
	 *            Class name of the current pen, may be null
	 */
	public synchronized void setPenHoverPoint(String penname) {
		// Created lazily. Until this runs, setCustomHoveringSpenIcon() returns without applying
		// anything.
		if (mHoverPoint == null) {
			mHoverPoint = new Point();
		}

		mSetUpdateHander.removeMessages(0);
		mSetUpdateHander.sendEmptyMessageDelayed(0, SET_UPDATE_DELAY);

		if (penname == null) {
			// Hotspot offsets: null pen name and eraser use (50, 50). Other pens use (50, 100)
			// above API 23, otherwise (30, 50).
			mHoverPoint.set(50, 50);
			return;
		}

		if (penname.compareTo("com.samsung.android.sdk.pen.pen.preload.Eraser") == 0) {
			mHoverPoint.set(50, 50);
		} else {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				// Newer than Marshmallow
				mHoverPoint.set(50, 100);
			} else {
				mHoverPoint.set(30, 50);
			}
		}
	}

	public static int getIconType() {
		return mIconType;
	}

	/**
	 * Shows or hides the "more" hovering icon.
	 * 
	 * @param enable
	 *            true: enable more icon. false:disable.
	 */
	public void setSpenIconMore(boolean enable) {
		if (mPointerIconWrapper == null) {
			return;
		}

		mIsSpenIconMore = enable;
		// Deferred to the handler thread. Several quick calls each post a run, and every run reads
		// the latest flag.
		post(this);
	}

	@Override
	public void run() {
		if (mPointerIconWrapper == null) {
			return;
		}

		if (mIsSpenIconMore) {
			if (getIconType() != HOVERING_SPENICON_MORE) {
				setHoveringSpenIcon(HOVERING_SPENICON_MORE);
			}
		} else {
			if (getIconType() == HOVERING_SPENICON_MORE) {
				setHoveringSpenIcon(HOVERING_SPENICON_DEFAULT);
			}
		}
	}

	/**
	 * Enter schedules an update, exit removes the custom icon, and any other hover event applies
	 * the icon once the delay has passed. Applying clears the flag, so it happens once per
	 * scheduled update.
	 */
	public void onHoverEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
			mSetUpdateHander.removeMessages(0);
			mSetUpdateHander.sendEmptyMessageDelayed(0, SET_UPDATE_DELAY);
		} else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
			removeHoveringIcon();
		} else {
			if (mIsUpdated) {
				setCustomHoveringSpenIcon();
			}
		}
	}
}
