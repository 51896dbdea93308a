/*
 * Converts a pen plugin's minimum and maximum setting values, which are on a 360-unit scale, into
 * pixel sizes for the shorter side of the current display. The constructor captures the plugin
 * manager, the pen info list and count, and the canvas size once. The two getters then look a pen
 * up by name, load its plugin object on demand and scale the value. After close() the info list is
 * null, so both getters return -1 from then on.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.util.DisplayMetrics;

import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;

import java.util.ArrayList;

public class SpenSettingPenSizeManager {

	private DisplayMetrics mDisplayMetrics = null;

	private SpenPluginManager mPluginManager = null;
	private SpenPenPluginManager mPenPluginManager = null;
	private Context mContext = null;

	private ArrayList<SpenPenPluginInfo> mPenPluginInfoList = null;
	private int mPenPluginCount = 0;
	/**
	 * Starts at 1440 and is replaced in the constructor by the display's shorter side, or reset to
	 * 1440 when no display metrics are available.
	 */
	private int mCanvasSize = 1440;
	private final static int SCREEN_WIDTH_WQHD = 1440;
	/**
	 * Setting values are scaled by canvasSize / 360; for example a minimum setting of 2 on a
	 * 1080-pixel canvas gives 2 * 1080 / 360 = 6 pixels.
	 */
	private final static float SCREEN_UNIT = (float) 360;

	public SpenSettingPenSizeManager(Context context) {
		mContext = context;
		mPluginManager = SpenPluginManager.getInstance(context);

		// Without a plugin manager the info list stays null, and every size query returns -1.
		if (mPluginManager != null) {
			mPenPluginManager = new SpenPenPluginManager(mPluginManager);
			mPenPluginCount = mPenPluginManager.getPenCount();
			mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();
		}

		mDisplayMetrics = context.getResources().getDisplayMetrics();

		if (mDisplayMetrics != null) {
			// Takes the shorter side, so 1080x1920 and 1920x1080 both give 1080.
			if (mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels) {
				mCanvasSize = mDisplayMetrics.widthPixels;
			} else {
				mCanvasSize = mDisplayMetrics.heightPixels;
			}
		} else {
			mCanvasSize = SCREEN_WIDTH_WQHD;
		}
	}

	public float getMinimumPenSize(String penName) {
		if (penName == null) {
			throw new IllegalArgumentException("E_INVALID_ARG : parameter 'penName' is null.");
		}

		// A null or empty list returns -1 before mPenPluginManager is used. That manager is
		// assigned in the same constructor block as the list.
		if (mPenPluginInfoList == null || mPenPluginInfoList.size() == 0) {
			return -1;
		}

		float minimumPenSize = -1;
		// A negative index means the name is unknown, and the result stays -1.
		int penIndex = mPenPluginManager.getPenPluginIndexByPenName(penName);

		if (penIndex >= 0) {
			if (penName != null) {
				if (mPenPluginInfoList != null) {
					// Plugin objects are loaded lazily; if the entry is still empty after
					// loadPenPlugin, the size is reported as -1.
					if (mPenPluginInfoList.get(penIndex).getPenPluginObject() == null) {
						mPenPluginManager.loadPenPlugin(mContext, penName);
						if (mPenPluginInfoList.get(penIndex).getPenPluginObject() == null) {
							return -1;
						}
					}

					minimumPenSize = mPenPluginInfoList.get(penIndex).getPenPluginObject().getMinSettingValue()
								* mCanvasSize / SCREEN_UNIT;
				}
			}
		}

		return minimumPenSize;
	}

	public float getMaximumPenSize(String penName) {
		if (penName == null) {
			throw new IllegalArgumentException("E_INVALID_ARG : parameter 'penName' is null.");
		}

		if (mPenPluginInfoList == null || mPenPluginInfoList.size() == 0) {
			return -1;
		}

		float maximumPenSize = -1;
		int penIndex = mPenPluginManager.getPenPluginIndexByPenName(penName);

		if (penIndex >= 0) {
			if (penName != null) {
				if (mPenPluginInfoList != null) {
					if (mPenPluginInfoList.get(penIndex).getPenPluginObject() == null) {
						mPenPluginManager.loadPenPlugin(mContext, penName);
						if (mPenPluginInfoList.get(penIndex).getPenPluginObject() == null) {
							return -1;
						}
					}

					// Same scaling as the minimum: a maximum setting of 10 on a 1440 canvas gives
					// 10 * 1440 / 360 = 40.
					maximumPenSize = mPenPluginInfoList.get(penIndex).getPenPluginObject().getMaxSettingValue()
								* mCanvasSize / SCREEN_UNIT;
				}
			}
		}

		return maximumPenSize;
	}

	public void close() {
		if (mPenPluginInfoList != null && mPluginManager != null) {
			// The bound is the pen count captured in the constructor, not the current list size.
			for (int i = 0; i < mPenPluginCount; i++) {
				if (mPenPluginInfoList.get(i).getPenPluginObject() != null) {
					// The bitmap reference is cleared before the plugin object is handed to
					// unloadPlugin.
					mPenPluginInfoList.get(i).getPenPluginObject().setBitmap(null);
					mPluginManager.unloadPlugin(mPenPluginInfoList.get(i).getPenPluginObject());
				}
			}
		}

		if (mPenPluginInfoList != null) {
			for (SpenPenPluginInfo pluginInfo : mPenPluginInfoList) {
				pluginInfo.close();
				pluginInfo = null;
			}
			mPenPluginInfoList.clear();
			// Nulling the list makes later getMinimumPenSize and getMaximumPenSize calls return -1
			// instead of touching closed entries.
			mPenPluginInfoList = null;
		}
	}
}
