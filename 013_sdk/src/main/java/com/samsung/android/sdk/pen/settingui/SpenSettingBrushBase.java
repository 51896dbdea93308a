/*
 * Manages the pen-setting state for a brush settings layout: which pen is selected, its color,
 * size and advanced setting, and how these are kept on the pen plugin objects. Construction builds
 * or reuses a pen plugin manager, reads the display and computes a canvas size, the shorter screen
 * side in pixels. Pen sizes are scaled by canvas size over a 360-unit reference. loadPreferences
 * fills mPenDataList, and selectPen applies it to a pen the first time that pen is chosen.
 * savePreferences writes each pen's current size and color back. close releases plugins only when
 * this instance created the manager.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Subclasses supply the layout. All state here is read and written on the plugin objects in
 * mPenPluginInfoList, which are loaded lazily by mPenPluginManager.
 */
abstract class SpenSettingBrushBase extends RelativeLayout {
    Context mContext;
    final int SDK_VERSION = Build.VERSION.SDK_INT;
    static final int USE_PHYSICAL_SIZE = 1;
    static final int USE_DISPLAY_SIZE = 2;
    /**
     * Reference width for pen sizes: a setting value v becomes v * canvasSize / 360 pixels. For
     * example, 10 on a 1440 canvas is 40 pixels.
     */
    static final float SCREEN_UNIT = 360f;
    static final int SCREEN_WIDTH_WQHD_TB_SPECIAL = 1532;
    static final int SCREEN_WIDTH_WQHD_TB = 1520;
    static final int SCREEN_WIDTH_WQHD = 1440;
    static final int SMALLEST_WIDTH_TABLET = 768;
    private final int MARKER_ALPHA_VALUE = 76;
    private final int PENCIL2_ALPHA_VALUE = 160;
    Display mDisplay;
    DisplayMetrics displayMetrics;
    SpenSettingPenInfo mSettingInfo;
    SpenSettingViewPenInterface mSettingViewPenInterface;
    SpenSharedPreferencesManager mPenSharedPreferencesManager;
    SpenPenPluginManager mPenPluginManager;
    private SpenPluginManager mPluginManager;
    private boolean mIsOwnerOfPluginManager;
    ArrayList<SpenPenPluginInfo> mPenPluginInfoList;
    private SpenSettingViewInterface mSettingViewInterface;
    List<SpenSettingPenInfo> mPenDataList;
    private static final String TAG;
    /**
     * Set by selectPen and also overwritten as a side effect of setInfoList, so it holds whichever
     * index was resolved last.
     */
    int mPenNameIndex = 0;
    /**
     * Starts at 1440 so that calculateCanvasSize has a fallback when no display metrics are
     * available.
     */
    int mCanvasSize = SCREEN_WIDTH_WQHD;
    /**
     * While this is -1, calculateCanvasSize measures the screen; any other value is returned as
     * the canvas size directly.
     */
    private int mIsUsedDisplaySize = -1;
    /**
     * Only updated by selectPen when the pen's attribute 1 is set; it keeps the last value
     * otherwise.
     */
    int mPenAlpha = 255;
    private boolean mIsUserDataSet = false;

    /**
     * Owning constructor: it takes the shared SpenPluginManager instance and later wraps it in its
     * own SpenPenPluginManager, so close will unload its plugins.
     */
    SpenSettingBrushBase(Context context) {
        super(context);
        this.mContext = context;
        this.mIsOwnerOfPluginManager = true;
        this.mPluginManager = SpenPluginManager.getInstance(context);
        this.construct(context);
    }

    /**
     * Sharing constructor: it uses a pen plugin manager owned by someone else, so close and
     * checkPenSizeByChangeCanvasSize leave those plugins alone. mPluginManager stays null here.
     */
    SpenSettingBrushBase(Context context, SpenPenPluginManager penPluginManager) {
        super(context);
        this.mContext = context;
        this.mIsOwnerOfPluginManager = false;
        this.mPenPluginManager = penPluginManager;
        this.construct(context);
    }

    /**
     * Unloading and clearing happen only for the owner, because a shared manager's plugins are
     * still in use elsewhere. The bitmap is detached before each plugin is unloaded.
     */
    void close() {
        int i;
        if(this.mIsOwnerOfPluginManager) {
            if(this.mPenPluginInfoList != null && this.mPenPluginManager != null) {
                for(i = 0; i < this.mPenPluginInfoList.size(); ++i) {
                    if(this.mPenPluginInfoList.get(i).getPenPluginObject() != null) {
                        this.mPenPluginInfoList.get(i).getPenPluginObject().setBitmap(null);
                        this.mPluginManager.unloadPlugin(this.mPenPluginInfoList.get(i).getPenPluginObject());
                    }
                }
            }

            if(this.mPenPluginInfoList != null) {
                Iterator<SpenPenPluginInfo> itr = this.mPenPluginInfoList.iterator();
                while (itr.hasNext()) {
                    SpenPenPluginInfo pluginInfo = itr.next();
                    // Each info entry is closed even when its plugin object was never loaded.
                    pluginInfo.close();
                    pluginInfo = null;
                }
                this.mPenPluginInfoList.clear();
                this.mPenPluginInfoList = null;
            }

            this.mPluginManager = null;
        }

        // mPenDataList is dropped only after loadPreferences has created the preferences manager.
        // A list set through setInfoList alone is left as is.
        if(this.mPenSharedPreferencesManager != null && this.mPenDataList != null) {
            this.mPenDataList.clear();
            this.mPenDataList = null;
        }

    }

    /**
     * The first non-null view only records the view and recomputes the canvas size. Any later view
     * also gets the current pen settings pushed to it, with the Marker or Pencil2 alpha enforced
     * first. A null view is ignored and keeps the current one.
     */
    public void setCanvasView(SpenSettingViewInterface canvasView) {
        Log.d(TAG, "setCanvasView");
        if(canvasView == null) {
            return;
        }
        if(this.mSettingViewInterface == null) {
            this.mSettingViewInterface = canvasView;
            if(canvasView instanceof SpenSettingViewPenInterface) {
                this.mSettingViewPenInterface = (SpenSettingViewPenInterface)canvasView;
            }

            this.mCanvasSize = this.calculateCanvasSize();
            Log.i(TAG, "setCanvasView canvas width = " + this.mCanvasSize);
        } else {
            this.mSettingViewInterface = canvasView;
            if(canvasView instanceof SpenSettingViewPenInterface) {
                this.mSettingViewPenInterface = (SpenSettingViewPenInterface)canvasView;
            }

            if(this.mSettingInfo != null && this.mSettingViewPenInterface != null) {
                this.modifyCurrentPenColor();

                this.mSettingViewPenInterface.setPenSettingInfo(this.mSettingInfo);
            }
        }

    }

    /**
     * Order matters: the plugin list must exist before anything reads it, and mDisplay and
     * displayMetrics must be set before calculateCanvasSize reads them.
     */
    private void construct(Context context) {
        this.initPenPlugin(context);
        this.mSettingViewInterface = null;
        this.mSettingViewPenInterface = null;
        this.displayMetrics = context.getResources().getDisplayMetrics();
        this.mDisplay = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        this.mCanvasSize = this.calculateCanvasSize();
        this.mSettingInfo = new SpenSettingPenInfo();
    }

    private void initPenPlugin(Context context) {
        if(this.mIsOwnerOfPluginManager) {
            this.mPenPluginManager = new SpenPenPluginManager(this.mPluginManager);
        }

        // Runs in both constructors; in the sharing one, mPenPluginManager was already assigned
        // before construct was called.
        this.mPenPluginInfoList = this.mPenPluginManager.getPenPluginInfoList();
    }

    void loadPreferences() {
        Log.d(TAG, "loadPreferences");
        // Stored pen data is read once into memory and then cleared from shared storage. It is not
        // persisted again until savePreferences runs.
        this.mPenSharedPreferencesManager = new SpenSharedPreferencesManager(this.mContext, this.mPenPluginInfoList, 0.0F, 2);
        this.mPenDataList = this.mPenSharedPreferencesManager.getPenDataList();
        this.mPenSharedPreferencesManager.clearSharedPenData();
    }

    /**
     * Does nothing before loadPreferences has run. Only name, size and color are saved per pen,
     * and a pen whose plugin still fails to load is left out of the saved list.
     */
    void savePreferences() {
        Log.d(TAG, "savePreferences");
        if(this.mPenSharedPreferencesManager != null && this.mSettingInfo != null) {
            if(this.mPenPluginInfoList != null && this.mPenPluginManager != null) {
                ArrayList<SpenSettingPenInfo> penDataList = new ArrayList<SpenSettingPenInfo>();
                Iterator<SpenPenPluginInfo> iterator = this.mPenPluginInfoList.iterator();

                // The count bound and hasNext both guard the same list, so iteration stops at its
                // end.
                for(int penCount = 0; penCount < this.mPenPluginInfoList.size() && iterator.hasNext(); ++penCount) {
                    SpenPenPluginInfo penPluginInfo = iterator.next();
                    if(penPluginInfo.getPenPluginObject() == null) {
                        // Loading fills the plugin object on the same info entry, which is why the
                        // entry is checked again right after.
                        this.mPenPluginManager.loadPenPlugin(this.mContext, penPluginInfo.getPenName());
                        if(penPluginInfo.getPenPluginObject() == null) {
                            continue;
                        }
                    }

                    SpenSettingPenInfo penData = new SpenSettingPenInfo();
                    penData.name = penPluginInfo.getPenName();
                    penData.size = penPluginInfo.getPenPluginObject().getSize();
                    penData.color = penPluginInfo.getPenPluginObject().getColor();
                    penDataList.add(penData);
                }

                this.mPenSharedPreferencesManager.setPenDataList(penDataList);
            }
        }
    }

    SpenSettingViewPenInterface getSettingViewPenInterface() {
        return this.mSettingViewPenInterface;
    }

    // Forces the fixed alpha used by Marker and Pencil2 pens; returns true if the color was changed.
    private boolean modifyCurrentPenColor() {
        if(this.mSettingInfo.name.contains("Marker")) {
            this.mSettingInfo.color &= 16777215;
            this.mSettingInfo.color |= MARKER_ALPHA_VALUE << 24;
            return true;
        } else if(this.mSettingInfo.name.contains("Pencil2")) {
            this.mSettingInfo.color &= 16777215;
            this.mSettingInfo.color |= PENCIL2_ALPHA_VALUE << 24;
            return true;
        } else {
            return false;
        }
    }

    int calculateCanvasSize() {
        return this.calculateCanvasSize(USE_DISPLAY_SIZE);
    }

    /**
     * Takes the shorter screen side, so the result does not depend on orientation. Physical mode
     * uses the real size before Android M and the display mode's physical size from M on. Display
     * mode uses DisplayMetrics, for example 1080 for a 1080x2220 screen. Zero, 1520 and 1532 are
     * all mapped to 1440.
     */
    int calculateCanvasSize(int useType) {
        int canvasSize = this.mCanvasSize;
        if(this.mIsUsedDisplaySize != -1) {
            canvasSize = this.mIsUsedDisplaySize;
        } else {
            Point screen;
            if(useType == USE_PHYSICAL_SIZE) {
                if(this.SDK_VERSION < Build.VERSION_CODES.M) {
                    screen = new Point();
                    this.mDisplay.getRealSize(screen);
                    if(screen.x < screen.y) {
                        canvasSize = screen.x;
                    } else {
                        canvasSize = screen.y;
                    }
                } else if(this.mDisplay.getMode().getPhysicalWidth() < this.mDisplay.getMode().getPhysicalHeight()) {
                    canvasSize = this.mDisplay.getMode().getPhysicalWidth();
                } else {
                    canvasSize = this.mDisplay.getMode().getPhysicalHeight();
                }
            } else {
                if(this.displayMetrics != null) {
                    if(this.displayMetrics.widthPixels < this.displayMetrics.heightPixels) {
                        canvasSize = this.displayMetrics.widthPixels;
                    } else {
                        canvasSize = this.displayMetrics.heightPixels;
                    }
                }
            }

            if(canvasSize == 0 || canvasSize == SCREEN_WIDTH_WQHD_TB || canvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
                canvasSize = SCREEN_WIDTH_WQHD;
            }
        }

        return canvasSize;
    }

    /**
     * Maps the size to a 0–100 progress on the old canvas and rebuilds the same progress on the
     * new one. For example, with min 1, max 10, old canvas 1440, size 20 and new canvas 720:
     * 20*360/1440 = 5, (5-1)/9*100 rounds to 44. The new range is 2..20, so the result is 2 +
     * 18*0.44 = 9.92. Progress at or below 0 gives the minimum, and 99 or more gives the maximum.
     */
    float updatePenSize(int oldCanvasSize, float oldSize, int newCanvasSize, float minPenSize, float maxPenSize) {
        int oldProgress = Math.round((oldSize * SCREEN_UNIT / (float)oldCanvasSize - minPenSize) / (maxPenSize - minPenSize) * 100.0F);
        float newSize = 0.0F;
        float minSize = minPenSize * (float)newCanvasSize / SCREEN_UNIT;
        float maxSize = maxPenSize * (float)newCanvasSize / SCREEN_UNIT;
        if(oldProgress <= 0) {
            newSize = minSize;
        } else if(oldProgress >= 99) {
            newSize = maxSize;
        } else {
            newSize = minSize + (maxSize - minSize) * (float)oldProgress / 100.0F;
        }

        // newProgress is only computed for the log line; it does not affect the return value.
        int newProgress = Math.round((newSize * SCREEN_UNIT / (float)newCanvasSize - minPenSize) / (maxPenSize - minPenSize) * 100f);
        Log.d(TAG, "oldCanvas=" + oldCanvasSize + " oldSize=" + oldSize + " oldProgress=" + oldProgress + " -> newCanvas=" + newCanvasSize + " newSize=" + newSize + " newProgress=" + newProgress);
        return newSize;
    }

    /**
     * Snaps the size to one of level evenly spaced steps on the old canvas, then returns the same
     * step on the new canvas. For example, level 5, min 1, max 10, old 1440: the steps are 4, 13,
     * 22, 31, 40, and size 15 picks step 2. On a 720 canvas the steps are 2, 6.5, 11, ... so the
     * result is 11.
     */
    float updatePenSizeByLevel(int oldCanvasSize, float oldSize, int newCanvasSize, float minPenSize, float maxPenSize, int level) {
        float minSize = minPenSize * (float)oldCanvasSize / SCREEN_UNIT;
        float maxSize = maxPenSize * (float)oldCanvasSize / SCREEN_UNIT;
        float selectSize = 0.0F;
        // The step width is computed from the old canvas and is recomputed for the new canvas
        // below.
        float size = (maxSize - minSize) / (float)(level - 1);
        // Defaults to the top step, so sizes above every step map to the maximum.
        int selectPos = level - 1;

        for(int i = 0; i < level; ++i) {
            // The last step uses maxSize directly rather than the step sum, which avoids float
            // drift at the top.
            if(i == level - 1) {
                selectSize = maxSize;
            } else {
                selectSize = minSize + size * (float)i;
            }

            if(oldSize <= selectSize) {
                selectPos = i;
                break;
            }
        }

        minSize = minPenSize * (float)newCanvasSize / SCREEN_UNIT;
        maxSize = maxPenSize * (float)newCanvasSize / SCREEN_UNIT;
        size = (maxSize - minSize) / (float)(level - 1);
        // With level 1 both passes land on the top step, so the new maximum is returned.
        if(selectPos == level - 1) {
            selectSize = maxSize;
        } else {
            selectSize = minSize + size * (float)selectPos;
        }

        return selectSize;
    }

    /**
     * Rescales every pen's stored size when the canvas size changes, loading plugins as needed.
     * Only the owning instance does this. setSize is called only when the value actually differs.
     */
    void checkPenSizeByChangeCanvasSize(int oldCanvasSize, int updateCanvasSize) {
        if(oldCanvasSize != updateCanvasSize) {
            if(this.mIsOwnerOfPluginManager) {
                if(this.mPenPluginInfoList != null) {
                    ListIterator<SpenPenPluginInfo> iterator = this.mPenPluginInfoList.listIterator();

                    while(iterator.hasNext()) {
                        SpenPenPluginInfo penPluginInfo = iterator.next();

                        if(penPluginInfo.getPenPluginObject() == null) {
                            this.mPenPluginManager.loadPenPlugin(this.mContext, penPluginInfo.getPenName());
                            if(penPluginInfo.getPenPluginObject() == null) {
                                continue;
                            }
                        }

                        float min = penPluginInfo.getPenPluginObject().getMinSettingValue();
                        float max = penPluginInfo.getPenPluginObject().getMaxSettingValue();
                        // Each pen uses its own min and max setting values, so pens keep their
                        // relative position within their own ranges.
                        float newSize = this.updatePenSize(oldCanvasSize, penPluginInfo.getPenPluginObject().getSize(), updateCanvasSize, min, max);
                        if(newSize != penPluginInfo.getPenPluginObject().getSize()) {
                            Log.d(TAG, "#change size [" + penPluginInfo.getPenPluginObject().getSize() + "->" + newSize + "]");
                            penPluginInfo.getPenPluginObject().setSize(newSize);
                        }
                    }
                }
            }
        }
    }

    /**
     * The index from getPenPluginIndexByPenName is used to index the plugin list; a negative
     * index returns without selecting a pen.
     */
    void selectPen(String penName) {
        boolean mDataFound = false;
        boolean isSizeSet = false;
        mPenNameIndex = this.mPenPluginManager.getPenPluginIndexByPenName(penName);
        if(mPenNameIndex < 0) {
            Log.d(TAG, "selectPen - unknown penName=" + penName);
            return;
        }
        // The name is taken from the plugin list rather than from penName, so later name checks
        // use that stored name.
        this.mSettingInfo.name = this.mPenPluginInfoList.get(mPenNameIndex).getPenName();

        if(this.mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject() == null) {
            this.mPenPluginManager.loadPenPlugin(this.mContext, this.mSettingInfo.name);
            if(this.mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject() == null) {
                Log.d(TAG, "Failed loadPenPlugin() - index=" + mPenNameIndex + " penName=" + penName);
                return;
            }
        }

        // The empty-name check keeps an unnamed entry from matching stored data.
        if(this.mPenDataList != null && !this.mPenPluginInfoList.get(mPenNameIndex).isLoaded() && !this.mPenPluginInfoList.get(mPenNameIndex).getPenName().equals("")) {
            mDataFound = false;
            int mdataCount = 0;
            while(true) {
                if(mdataCount >= this.mPenDataList.size()) {
                    break;
                }
                if(this.mSettingInfo.name.equals(this.mPenDataList.get(mdataCount).name)) {
                    this.mSettingInfo.color = this.mPenDataList.get(mdataCount).color;
                    // Stored colors get the fixed Marker or Pencil2 alpha. Only the in-memory copy
                    // changes here; the plugin gets it at the end.
                    this.modifyCurrentPenColor();

                    this.mSettingInfo.isCurvable = this.mPenDataList.get(mdataCount).isCurvable;
                    this.mSettingInfo.size = this.mPenDataList.get(mdataCount).size;
                    this.mSettingInfo.advancedSetting = this.mPenDataList.get(mdataCount).advancedSetting;
                    mDataFound = true;
                    break;
                }
                mdataCount++;
            }

            // With no stored entry, the plugin's own values are used. The forced alpha is written
            // back at once only when it changed something.
            if(!mDataFound) {
                this.mSettingInfo.color = this.mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getColor();
                if(this.modifyCurrentPenColor()) {
                    this.mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(this.mSettingInfo.color);
                }

                this.mSettingInfo.size = this.mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getSize();
                if(this.mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(4)) {
                    this.mSettingInfo.advancedSetting = this.mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getAdvancedSetting();
                } else {
                    this.mSettingInfo.advancedSetting = "";
                }
            }
        } else {
            // Already-loaded pens keep their current plugin color, but Pencil2 still gets its
            // fixed alpha. Eraser state is read only on this path.
            this.mSettingInfo.color = this.mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getColor();
            if(this.mSettingInfo.name.contains("Pencil2")) {
                this.mSettingInfo.color &= 16777215;
                this.mSettingInfo.color |= PENCIL2_ALPHA_VALUE << 24;
                this.mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(this.mSettingInfo.color);
            }

            this.mSettingInfo.size = this.mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getSize();
            this.mSettingInfo.isEraserEnabled = this.mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().isEraserEnabled();
            if(this.mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(4)) {
                this.mSettingInfo.advancedSetting = this.mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getAdvancedSetting();
            } else {
                this.mSettingInfo.advancedSetting = "";
            }
        }

        // Marking the pen as loaded makes stored data apply just once per pen.
        if(!this.mPenPluginInfoList.get(mPenNameIndex).isLoaded()) {
            this.mPenPluginInfoList.get(mPenNameIndex).setLoaded(true);
        }

        float min = this.mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getMinSettingValue();
        float max = this.mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getMaxSettingValue();
        // Both bounds are compared after rounding, and a clamped size is a whole number. For
        // example, on a 1440 canvas with max 10 the limit is 40, so size 45.3 becomes 40. With min
        // 1 the floor is 4, so 3.4 becomes 4.
        if(Math.round(max * (float)this.mCanvasSize / SCREEN_UNIT) < Math.round(this.mSettingInfo.size)) {
            this.mSettingInfo.size = Math.round(max * (float)this.mCanvasSize / SCREEN_UNIT);
            this.mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(this.mSettingInfo.size);
            isSizeSet = true;
        }

        if(Math.round(min * (float)this.mCanvasSize / SCREEN_UNIT) > Math.round(this.mSettingInfo.size)) {
            this.mSettingInfo.size = Math.round(min * (float)this.mCanvasSize / SCREEN_UNIT);
            this.mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(this.mSettingInfo.size);
            isSizeSet = true;
        }

        // An unclamped size is still written so the plugin matches mSettingInfo.
        if(!isSizeSet) {
            this.mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(this.mSettingInfo.size);
        }

        // Eraser pens keep their own eraser flag; only other pens get the stored one.
        if(!this.mSettingInfo.name.contains("Eraser")) {
            this.mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setEraserEnabled(this.mSettingInfo.isEraserEnabled);
        }

        this.mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(this.mSettingInfo.color);
        if(this.mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(1)) {
            if(this.mSettingInfo.name.contains("Pencil2")) {
                this.mPenAlpha = PENCIL2_ALPHA_VALUE;
            } else {
                // Takes the top byte of the color as the alpha, except for Pencil2, which always
                // uses its fixed value.
                this.mPenAlpha = this.mSettingInfo.color >> 24 & 0xFF;
            }
        }

    }

    /**
     * Replaces mPenDataList with the caller's list and applies each entry directly to its plugin.
     * A name with no known plugin is skipped, and so is a plugin that is not loaded yet; no lazy
     * load is done here. A null list changes nothing.
     */
    void setInfoList(List<SpenSettingPenInfo> list) {
        if(list != null) {
            this.mPenDataList = list;
            this.mIsUserDataSet = true;
            for(int i = 0; i < this.mPenDataList.size(); ++i) {
                this.mPenNameIndex = this.mPenPluginManager.getPenPluginIndexByPenName(this.mPenDataList.get(i).name);
                if(this.mPenNameIndex >= 0) {
                    SpenPenInterface spenPenInterface = this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject();
                    if(spenPenInterface != null) {
                        // Exceptions are caught per pen, so one bad entry does not stop the others
                        // or the log line after it.
                        try {
                            if(this.mPenDataList.get(i).name.contains("Pencil2")) {
                                int color = this.mPenDataList.get(i).color;
                                color &= 16777215;
                                color |= PENCIL2_ALPHA_VALUE << 24;
                                spenPenInterface.setColor(color);
                            } else {
                                spenPenInterface.setColor(this.mPenDataList.get(i).color);
                            }

                            spenPenInterface.setSize(this.mPenDataList.get(i).size);
                            // Both dimensions are given the same canvas size.
                            spenPenInterface.setScreenResolution(this.mCanvasSize, this.mCanvasSize);
                            if(spenPenInterface.getPenAttribute(4)) {
                                spenPenInterface.setAdvancedSetting(this.mPenDataList.get(i).advancedSetting);
                            }

                            if(spenPenInterface.getPenAttribute(3)) {
                                spenPenInterface.setCurveEnabled(this.mPenDataList.get(i).isCurvable);
                            }

                            if(!this.mPenDataList.get(i).name.contains("Eraser")) {
                                spenPenInterface.setEraserEnabled(this.mPenDataList.get(i).isEraserEnabled);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Log.i(TAG, "setPenInfoList Pendata --- name: " + this.mPenDataList.get(i).name + ", color: " + this.mPenDataList.get(i).color + ", size: " + this.mPenDataList.get(i).size + ", isEraserMode=" + this.mPenDataList.get(i).isEraserEnabled);
                }
            }
        }
    }

    static {
        // The tag comes from the class's simple name, so log lines follow this class.
        TAG = SpenSettingBrushBase.class.getSimpleName();
    }
}
