/*
 * Holds the state behind the pen settings UI: the pen plugin info list, the selected pen's
 * settings in mSettingInfo, per-pen data from shared preferences or from the caller, and a canvas
 * size in pixels. Plugin setting values on a 360-unit scale are turned into pixels with that
 * canvas size. The Context-only constructor creates and owns its plugin manager, so close()
 * unloads plugins and canvas changes rescale sizes; the other constructor borrows a
 * SpenPenPluginManager and does neither. Saved data must be supplied through loadPreferences or
 * setInfoList before selectPen can use it. savePreferences does nothing unless loadPreferences has
 * run.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

class SpenSettingUIDataManager {

	private final String TAG = "SpenSettingUIDataManager";

	final int SDK_VERSION = Build.VERSION.SDK_INT;

	/**
	 * Flags for calculateCanvasSize: only USE_PHYSICAL_SIZE reads the physical display mode, and
	 * any other value uses display metrics.
	 */
	final static int USE_PHYSICAL_SIZE = 0x01;
	final static int USE_DISPLAY_SIZE = 0x02;

	final static float SCREEN_UNIT = (float) 360;

	/**
	 * A computed size of 0, 1520 or 1532 is mapped to this value in calculateCanvasSize.
	 */
	final static int SCREEN_WIDTH_WQHD = 1440;
	final static int SCREEN_WIDTH_WQHD_TB = 1520;
	final static int SCREEN_WIDTH_WQHD_TB_SPECIAL = 1532;

	/**
	 * Alpha written into the top byte of colors of pens whose name contains "Marker"; 76 is 0x4C.
	 */
	private final int MARKER_ALPHA_VALUE = 76;
	private final int PENCIL2_ALPHA_VALUE = 160;

	/**
	 * True only for the Context-only constructor; it gates plugin unloading in close() and
	 * rescaling in checkPenSizeByChangeCanvasSize.
	 */
	private boolean mIsOwnerOfPluginManager = false;

	DisplayMetrics displayMetrics = null;
	Display mDisplay = null;
	Context mContext = null;

	/**
	 * -1 means no override; any other value is returned directly by calculateCanvasSize, skipping
	 * the 1440 normalization.
	 */
	private int mIsUsedDisplaySize = -1;
	SpenSettingViewPenInterface mSettingViewPenInterface = null;
	SpenPenPluginManager mPenPluginManager = null;

	SpenSettingPenInfo mSettingInfo = null;

	/**
	 * Shared by selectPen and setInfoList; after setInfoList it holds the index found for the last
	 * list entry, not the selected pen.
	 */
	int mPenNameIndex = 0;
	ArrayList<SpenPenPluginInfo> mPenPluginInfoList = null;

	int mCanvasSize = SCREEN_WIDTH_WQHD;
	List<SpenSettingPenInfo> mPenDataList = null;
	SpenSharedPreferencesManager mPenSharedPreferencesManager = null;
	/**
	 * Updated only by selectPen, and only when the pen reports attribute 1.
	 */
	int mPenAlpha = 255;

	private boolean mIsUserDataSet = false;

	private SpenPluginManager mPluginManager = null;

	SpenSettingUIDataManager(Context context) {
		mContext = context;
		mIsOwnerOfPluginManager = true;
		mPluginManager = SpenPluginManager.getInstance(context);

		construct(context);
	}

	/**
	 * Borrowing mode: the caller's pen plugin manager is used, and this object neither unloads its
	 * plugins nor rescales sizes on canvas changes.
	 */
	SpenSettingUIDataManager(Context context, SpenPenPluginManager penPluginManager) {
		mContext = context;
		mIsOwnerOfPluginManager = false;
		mPenPluginManager = penPluginManager;

		construct(context);
	}

	/**
	 * Plugin unloading happens only in owning mode. mPenDataList is cleared only once
	 * loadPreferences has created a preferences manager. If setInfoList set the list, the caller's
	 * own list object is the one cleared.
	 */
	void close() {
		if (mIsOwnerOfPluginManager) {
			if (mPenPluginInfoList != null && mPenPluginManager != null) {
				for (int i = 0; i < mPenPluginInfoList.size(); i++) {
					if (mPenPluginInfoList.get(i).getPenPluginObject() != null) {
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
				mPenPluginInfoList = null;
			}

			mPluginManager = null;
		}

		if (mPenSharedPreferencesManager != null && mPenDataList != null) {
			mPenDataList.clear();
			mPenDataList = null;
		}
	}

	/**
	 * A null view is ignored. The first view triggers a canvas-size recalculation. Later views
	 * receive the current settings, after the Marker/Pencil2 alpha adjustment, through
	 * setPenSettingInfo.
	 */
	void setCanvasView(SpenSettingViewPenInterface canvasView) {
		if (canvasView == null) {
			return;
		}

		if (mSettingViewPenInterface == null) {
			mSettingViewPenInterface = canvasView;
			mCanvasSize = calculateCanvasSize();
		} else {
			mSettingViewPenInterface = canvasView;
			if (mSettingInfo != null && mSettingViewPenInterface != null) {
				// Reads mSettingInfo.name, which selectPen fills in.
				modifyCurrentPenColor();
				mSettingViewPenInterface.setPenSettingInfo(mSettingInfo);
			}
		}
	}

	/**
	 * The display metrics and display must be assigned before calculateCanvasSize reads them.
	 * Clearing the view here makes the first setCanvasView call take its first branch.
	 */
	private void construct(Context context) {
		initPenPlugin(context);

		mSettingViewPenInterface = null;
		displayMetrics = context.getResources().getDisplayMetrics();
		// "window" is the Context.WINDOW_SERVICE name, so the cast to WindowManager holds.
		mDisplay = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
		mCanvasSize = calculateCanvasSize();

		mSettingInfo = new SpenSettingPenInfo();
	}

	/**
	 * In borrowing mode mPenPluginManager was assigned by the constructor before construct runs,
	 * so both modes reach this line with a manager.
	 */
	private void initPenPlugin(Context context) {
		if (mIsOwnerOfPluginManager) {
			mPenPluginManager = new SpenPenPluginManager(mPluginManager);
		}

		mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();
	}

	void loadPreferences() {
		Log.d(TAG, "loadPreferences");
		// The manager receives the live plugin info list; the integer arguments are passed through
		// as they stand.
		mPenSharedPreferencesManager = new SpenSharedPreferencesManager(mContext, mPenPluginInfoList, 0, 2);

		mPenDataList = mPenSharedPreferencesManager.getPenDataList();

		// The pen data list is read before clearSharedPenData is called. savePreferences later
		// hands a rebuilt list to this same manager.
		mPenSharedPreferencesManager.clearSharedPenData();
	}

	/**
	 * Stores only name, size and color for each pen whose plugin object exists or can be loaded.
	 * Pens that fail to load are left out of the saved list.
	 */
	void savePreferences() {
		Log.d(TAG, "savePreferences");
		if (mPenSharedPreferencesManager == null || mSettingInfo == null || mPenPluginInfoList == null
					|| mPenPluginManager == null) {
			return;
		}

		SpenSettingPenInfo penData;
		ArrayList<SpenSettingPenInfo> penDataList = new ArrayList<SpenSettingPenInfo>();

		Iterator<SpenPenPluginInfo> iterator = mPenPluginInfoList.iterator();
		SpenPenPluginInfo penPluginInfo;

		// Bounded by both the list size and the iterator, so the loop stops if either runs out.
		for (int penCount = 0; penCount < mPenPluginInfoList.size(); penCount++) {
			if (iterator.hasNext()) {
				penPluginInfo = iterator.next();
			} else {
				break;
			}

			if (penPluginInfo.getPenPluginObject() == null) {
				mPenPluginManager.loadPenPlugin(mContext, penPluginInfo.getPenName());
				if (penPluginInfo.getPenPluginObject() == null) {
					continue;
				}
			}

			penData = new SpenSettingPenInfo();
			penData.name = penPluginInfo.getPenName();
			penData.size = penPluginInfo.getPenPluginObject().getSize();
			penData.color = penPluginInfo.getPenPluginObject().getColor();
			penDataList.add(penData);
		}

		mPenSharedPreferencesManager.setPenDataList(penDataList);
	}

	SpenSettingViewPenInterface getSettingViewPenInterface() {
		return mSettingViewPenInterface;
	}

	/**
	 * Replaces only the alpha byte; for example 0xFF112233 on a Marker becomes 0x4C112233.
	 * "Marker" is tested first, so a name containing both words gets the Marker alpha. Returns
	 * false and leaves the color unchanged for other pens.
	 */
	private boolean modifyCurrentPenColor() {
		if (mSettingInfo.name.contains("Marker")) {
			mSettingInfo.color = (mSettingInfo.color & 0x00FFFFFF) | (MARKER_ALPHA_VALUE << 24);
		} else if (mSettingInfo.name.contains("Pencil2")) {
			mSettingInfo.color = (mSettingInfo.color & 0x00FFFFFF) | (PENCIL2_ALPHA_VALUE << 24);
		} else {
			return false;
		}

		return true;
	}

	int calculateCanvasSize() {
		return calculateCanvasSize(USE_DISPLAY_SIZE);
	}

	/**
	 * Starts from the current mCanvasSize, so if display metrics are null the previous size is
	 * kept. The result is always the shorter screen side.
	 */
	int calculateCanvasSize(int useType) {
		int canvasSize = mCanvasSize;

		if (mIsUsedDisplaySize != -1) {
			canvasSize = mIsUsedDisplaySize;
		} else {
			// canvas size by default
			if (useType == USE_PHYSICAL_SIZE) {
				// Display.getMode exists only from API 23 (M), so older releases use getRealSize
				// instead.
				if (SDK_VERSION < Build.VERSION_CODES.M) {
					Point screen = new Point();
					mDisplay.getRealSize(screen);
					if (screen.x < screen.y) {
						canvasSize = screen.x;
					} else {
						canvasSize = screen.y;
					}
				} else {
					if (mDisplay.getMode().getPhysicalWidth() < mDisplay.getMode().getPhysicalHeight()) {
						canvasSize = mDisplay.getMode().getPhysicalWidth();
					} else {
						canvasSize = mDisplay.getMode().getPhysicalHeight();
					}
				}
			} else {
				if (displayMetrics != null) {
					if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
						canvasSize = displayMetrics.widthPixels;
					} else {
						canvasSize = displayMetrics.heightPixels;
					}
				}
			}

			// For example, a 1520-pixel shorter side is treated as 1440; a 0 result also falls
			// back to 1440.
			if (canvasSize == 0 || canvasSize == SCREEN_WIDTH_WQHD_TB || canvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
				canvasSize = SCREEN_WIDTH_WQHD;
			}
		}
		return canvasSize;
	}

	/**
	 * Keeps a pen at the same relative position between its minimum and maximum when the canvas
	 * changes, with that position rounded to a whole percent. Example: old canvas 1080, size 12,
	 * min 1, max 10 gives unit size 12 * 360 / 1080 = 4 and percent (4 - 1) / 9 = 33. On a 1440
	 * canvas the range is 4 to 40, so the new size is 4 + 36 * 33 / 100 = 15.88.
	 */
	float updatePenSize(int oldCanvasSize, float oldSize, int newCanvasSize, float minPenSize, float maxPenSize) {
		float percent = 0;
		int oldPercent = 0;
		int newPercent = 0;
		float minSize = 0;
		float maxSize = 0;

		// calculate percentage
		float oldUnitSize = oldSize * SCREEN_UNIT / oldCanvasSize;
		percent = (oldUnitSize - minPenSize) / (maxPenSize - minPenSize);
		oldPercent = Math.round(percent * 100);

		// calculate min and max size
		minSize = minPenSize * newCanvasSize / SCREEN_UNIT;
		maxSize = maxPenSize * newCanvasSize / SCREEN_UNIT;

		// find new size according to percentage
		float newSize = 0;
		// Positions at or below 0 percent snap to the minimum, and 99 percent or more snaps to the
		// maximum.
		if (oldPercent <= 0) {
			newSize = minSize;
		} else if (oldPercent >= 99) {
			newSize = maxSize;
		} else {
			newSize = minSize + (maxSize - minSize) * oldPercent / 100;
		}

		// calculate new percentage
		float newUnitSize = newSize * SCREEN_UNIT / newCanvasSize;
		percent = (newUnitSize - minPenSize) / (maxPenSize - minPenSize);
		newPercent = Math.round(percent * 100);
		Log.d(TAG, "oldCanvas=" + oldCanvasSize + " oldSize=" + oldSize + " oldProgress=" + oldPercent
					+ " -> newCanvas=" + newCanvasSize + " newSize=" + newSize + " newProgress=" + newPercent);

		return newSize;
	}

	/**
	 * Splits the old pixel range into level evenly spaced steps, finds the first step at or above
	 * oldSize, and returns the same step in the new range. level must be at least 2 because level
	 * - 1 is a divisor. Example: level 5, min 1, max 9 on canvas 360 gives steps 1, 3, 5, 7, 9;
	 * size 4 picks step 2, which on canvas 720 becomes 2 + 16 / 4 * 2 = 10.
	 */
	float updatePenSizeByLevel(int oldCanvasSize, float oldSize, int newCanvasSize, float minPenSize,
			float maxPenSize, int level) {
		float oldMinSize = minPenSize * oldCanvasSize / SCREEN_UNIT;
		float oldMaxSize = maxPenSize * oldCanvasSize / SCREEN_UNIT;
		float leftLevelSize = (oldMaxSize - oldMinSize) / (level - 1);
		float levelSize = 0;
		// Sizes above every step default to the last level, that is, the maximum.
		int levelPoint = level - 1;
		for (int i = 0; i < level; i++) {
			if (i == level - 1) {
				levelSize = oldMaxSize;
			} else {
				levelSize = oldMinSize + leftLevelSize * i;
			}
			if (oldSize <= levelSize) {
				levelPoint = i;
				break;
			}
		}

		float newMinSize = minPenSize * newCanvasSize / SCREEN_UNIT;
		float newMaxSize = maxPenSize * newCanvasSize / SCREEN_UNIT;

		float newSize = 0;
		if (levelPoint == level - 1) {
			newSize = newMaxSize;
		} else {
			newSize = newMinSize + (newMaxSize - newMinSize) / (level - 1) * levelPoint;
		}

		return newSize;
	}

	/**
	 * Rescales the current size of each plugin that is loaded or can be loaded, using
	 * updatePenSize. mCanvasSize is left unchanged here.
	 */
	void checkPenSizeByChangeCanvasSize(int oldCanvasSize, int updateCanvasSize) {
		if (oldCanvasSize == updateCanvasSize || mIsOwnerOfPluginManager == false) {
			return;
		}

		if (mPenPluginInfoList != null) {
			// modify size
			float newSize = 0;
			float minPenSize = 0;
			float maxPenSize = 0;
			ListIterator<SpenPenPluginInfo> iterator = mPenPluginInfoList.listIterator();
			SpenPenPluginInfo penPluginInfo;

			while (iterator.hasNext()) {
				penPluginInfo = iterator.next();

				if (penPluginInfo.getPenPluginObject() == null) {
					mPenPluginManager.loadPenPlugin(mContext, penPluginInfo.getPenName());
					if (penPluginInfo.getPenPluginObject() == null) {
						continue;
					}
				}

				minPenSize = penPluginInfo.getPenPluginObject().getMinSettingValue();
				maxPenSize = penPluginInfo.getPenPluginObject().getMaxSettingValue();
				newSize = updatePenSize(oldCanvasSize, penPluginInfo.getPenPluginObject().getSize(), updateCanvasSize,
							minPenSize, maxPenSize);

				// setSize is called only when the rescaled value differs.
				if (newSize != penPluginInfo.getPenPluginObject().getSize()) {
					Log.d(TAG, "#change size [" + penPluginInfo.getPenPluginObject().getSize() + "->" + newSize + "]");
					penPluginInfo.getPenPluginObject().setSize(newSize);
				}
			}
		}
	}

	void selectPen(String penName) {
		// A penName that matches no plugin returns without selecting a pen.
		mPenNameIndex = mPenPluginManager.getPenPluginIndexByPenName(penName);
		if (mPenNameIndex < 0) {
			Log.d(TAG, "selectPen - unknown penName=" + penName);
			return;
		}

		mSettingInfo.name = mPenPluginInfoList.get(mPenNameIndex).getPenName();
		if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject() == null) {
			mPenPluginManager.loadPenPlugin(mContext, mSettingInfo.name);
			if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject() == null) {
				Log.d(TAG, "Failed loadPenPlugin() - index=" + mPenNameIndex + " penName=" + penName);
				return;
			}
		}

		// Plugin values are used when there is no saved data, when the pen was already selected
		// once (marked loaded), or when its name is empty. Otherwise the saved data entry with the
		// same name is used.
		if (mPenDataList == null || mPenPluginInfoList.get(mPenNameIndex).isLoaded()
					|| mPenPluginInfoList.get(mPenNameIndex).getPenName().equals("")) {
			mSettingInfo.color = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getColor();

			if (mSettingInfo.name.contains("Pencil2")) {
				mSettingInfo.color = (mSettingInfo.color & 0x00FFFFFF) | (PENCIL2_ALPHA_VALUE << 24);
				mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(mSettingInfo.color);
			}

			mSettingInfo.size = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getSize();
			mSettingInfo.isEraserEnabled = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject()
						.isEraserEnabled();
			// getPenAttribute(4) decides whether the plugin's advanced-setting string is copied;
			// otherwise it is reset to an empty string.
			if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(4)) {
				mSettingInfo.advancedSetting = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject()
							.getAdvancedSetting();
			} else {
				mSettingInfo.advancedSetting = "";
			}
		} else {
			// The first entry with a matching name wins. isEraserEnabled is not copied in this
			// branch and keeps its previous value, and isCurvable is copied into mSettingInfo
			// only.
			boolean mDataFound = false;
			for (int mdataCount = 0; mdataCount < mPenDataList.size(); mdataCount++) {
				if (mSettingInfo.name.equals(mPenDataList.get(mdataCount).name)) {
					mSettingInfo.color = mPenDataList.get(mdataCount).color;
					modifyCurrentPenColor();
					mSettingInfo.isCurvable = mPenDataList.get(mdataCount).isCurvable;
					mSettingInfo.size = mPenDataList.get(mdataCount).size;
					mSettingInfo.advancedSetting = mPenDataList.get(mdataCount).advancedSetting;

					mDataFound = true;
					break;
				}
			}

			// With no matching entry the plugin's own values are used, and an alpha adjusted for
			// Marker or Pencil2 is written back to the plugin.
			if (!mDataFound) {
				mSettingInfo.color = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getColor();

				if (modifyCurrentPenColor()) {
					mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(mSettingInfo.color);
				}
				mSettingInfo.size = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getSize();
				if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(4)) {
					mSettingInfo.advancedSetting = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject()
								.getAdvancedSetting();
				} else {
					mSettingInfo.advancedSetting = "";
				}
			}
		}

		// Marking the pen loaded makes later selections of it read the plugin's live values
		// instead of saved data.
		if (mPenPluginInfoList.get(mPenNameIndex).isLoaded() == false) {
			mPenPluginInfoList.get(mPenNameIndex).setLoaded(true);
		}

		// check pen size
		float minPenSize = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getMinSettingValue();
		float maxPenSize = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getMaxSettingValue();
		boolean isSizeSet = false;

		// Bounds are compared in whole pixels. For example, max 10 on a 1440 canvas gives 40, so a
		// size of 45.3 is clamped to 40. A clamped size is rounded, while an in-range size is
		// passed through unrounded.
		if (Math.round(maxPenSize * mCanvasSize / SCREEN_UNIT) < Math.round(mSettingInfo.size)) {
			mSettingInfo.size = Math.round(maxPenSize * mCanvasSize / SCREEN_UNIT);
			mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
			isSizeSet = true;
		}
		if (Math.round(minPenSize * mCanvasSize / SCREEN_UNIT) > Math.round(mSettingInfo.size)) {
			mSettingInfo.size = Math.round(minPenSize * mCanvasSize / SCREEN_UNIT);
			mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
			isSizeSet = true;
		}

		if (!isSizeSet) {
			mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
		}

		// Pens whose name contains "Eraser" keep their own eraser flag.
		if (!mSettingInfo.name.contains("Eraser")) {
			mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setEraserEnabled(mSettingInfo.isEraserEnabled);
		}

		mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(mSettingInfo.color);

		// With attribute 1, the alpha is fixed at 160 for Pencil2 and otherwise taken from the
		// color's top byte; 0x80xxxxxx gives 128.
		if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(1)) {
			if (mSettingInfo.name.contains("Pencil2")) {
				mPenAlpha = PENCIL2_ALPHA_VALUE;
			} else {
				mPenAlpha = (mSettingInfo.color >> 24 & 0xFF);
			}
		}
	}

	/**
	 * Keeps the caller's list by reference, so later selectPen calls read it. Each entry is
	 * applied to its pen's plugin object. Entries with unknown names or unloaded plugins are
	 * skipped without loading.
	 */
	void setInfoList(List<SpenSettingPenInfo> list) {
		if (list != null) {
			mPenDataList = list;
			mIsUserDataSet = true;
			for (int i = 0; i < mPenDataList.size(); i++) {
				mPenNameIndex = mPenPluginManager.getPenPluginIndexByPenName(mPenDataList.get(i).name);

				if (mPenNameIndex < 0) {
					continue;
				}

				SpenPenInterface spenPenInterface = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject();
				if (spenPenInterface == null) {
					continue;
				}

				// The catch is per entry, so an exception from one plugin does not stop the
				// remaining entries.
				try {
					if (mPenDataList.get(i).name.contains("Pencil2")) {
						int color = mPenDataList.get(i).color;
						color = (color & 0x00FFFFFF) | (PENCIL2_ALPHA_VALUE << 24);
						spenPenInterface.setColor(color);
					} else {
						spenPenInterface.setColor(mPenDataList.get(i).color);
					}

					spenPenInterface.setSize(mPenDataList.get(i).size);

					// Both dimensions are given the same square canvas size.
					spenPenInterface.setScreenResolution(mCanvasSize, mCanvasSize);

					if (spenPenInterface.getPenAttribute(4)) {
						spenPenInterface.setAdvancedSetting(mPenDataList.get(i).advancedSetting);
					}

					if (spenPenInterface.getPenAttribute(3)) {
						spenPenInterface.setCurveEnabled(mPenDataList.get(i).isCurvable);
					}

					if (!mPenDataList.get(i).name.contains("Eraser")) {
						spenPenInterface.setEraserEnabled(mPenDataList.get(i).isEraserEnabled);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * An out-of-range index gives null, and so does an in-range pen whose plugin object has not
	 * been loaded.
	 */
	SpenPenInterface getPenPluginObject(int index) {
		if (index < 0 || index >= mPenPluginInfoList.size()) {
			return null;
		}

		return mPenPluginInfoList.get(index).getPenPluginObject();
	}

	/**
	 * An unknown name gives null; unlike selectPen, this lookup never loads the plugin.
	 */
	SpenPenInterface getPenPluginObject(String penName) {
		int penPluginIndex = mPenPluginManager.getPenPluginIndexByPenName(penName);

		if (penPluginIndex > -1) {
			return mPenPluginInfoList.get(penPluginIndex).getPenPluginObject();
		}

		return null;
	}

}
