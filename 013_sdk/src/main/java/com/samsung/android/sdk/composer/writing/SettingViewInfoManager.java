/*
 * Keeps the pen, remover and selection settings of a writing view in memory and stores each one as
 * a colon-separated string in private SharedPreferences named after the package. The constructor
 * reads the current preference file. If that file has no pen entry, it reads an older file with a
 * shorter pen layout instead; otherwise loadData fills every field, building a default string for
 * any key that is absent. getCandidatePenList then matches the pen list against the pens that
 * SpenPenManager reports, keeps the selection on the same pen name and writes the list back. It
 * runs again on each pen install or uninstall and notifies the registered InfoListChangeListener,
 * while each setter updates one entry and saves its string at once.
 */
package com.samsung.android.sdk.composer.writing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.pen.SpenPen;
import com.samsung.android.sdk.pen.pen.SpenPenInfo;
import com.samsung.android.sdk.pen.pen.SpenPenManager;

import java.util.ArrayList;
import java.util.List;

public class SettingViewInfoManager {
    private static final String TAG = "SettingViewInfoManager";
    /**
     * A compile-time constant true, so every debug log in this class is written, including one
     * line per pen entry on each load and save.
     */
    private static final boolean DBG = true;
    /**
     * Fields per pen entry in the current layout and the stride in loadData, so entry i starts at
     * field 2 + 6*i, after the count and the selected index; the default-building loop also uses
     * it as the number of default pens.
     */
    private static final int PEN_INFO_ITEM_COUNT = 6; // color,
                                                     // advancedsetting,
                                                     // isCurvable,
                                                     // name, size,
                                                     // sizelevel
    private static final int REMOVER_INFO_ITEM_COUNT = 2; // type, size
    /**
     * Appended to the package name to form the current preference file name; the older layout is
     * read from the file named with PREFERENCE_NAME_1_5.
     */
    private static final String PREFERENCE_NAME = "_spensettings0_1";
    private static final String KEY_SETTING_PEN_INFO = "KEY_SETTING_PEN_INFO";
    private static final String KEY_SETTING_REMOVER_INFO = "KEY_SETTING_REMOVER_INFO";
    private static final String KEY_SETTING_SELECTION_INFO = "KEY_SETTING_SELECTION_INFO";
    /**
     * Fields per pen entry in the older layout, which has no sizeLevel; only loadData_1_5 reads
     * with this stride.
     */
    private static final int PEN_INFO_ITEM_COUNT_1_5 = 5; // color, advancedsetting,
                                                     // isCurvable,
                                                     // name, size
    private static final String PREFERENCE_NAME_1_5 = "_spensettings0";

    private SharedPreferences mSharedPreferences;
    /**
     * Obtained once in the constructor and shared by every save method, each of which ends with
     * apply().
     */
    private SharedPreferences.Editor mSharedPreferencesEditor;
    private SpenSettingRemoverInfo[] mRemoverInfoList;
    private SpenSettingSelectionInfo mSelectionInfo;

    /**
     * Ordered pen settings indexed by mSelectedPenIndex; getCandidatePenList replaces the whole
     * list, while setSettingPenInfo replaces single entries.
     */
    private ArrayList<SpenSettingPenInfo> mPenInfoList;
    private int mSelectedPenIndex = 0;
    /**
     * Set from the stored remover string, to 1 by the default string, and by setSettingRemoverInfo
     * to the type it receives.
     */
    private int mSelectedRemoverIndex;

    public interface InfoListChangeListener {
        void onPenInfoListChanged(ArrayList<SpenSettingPenInfo> info);
    }

    private InfoListChangeListener mInfoListChangeListener;

    /**
     * Pens reported by mPenManager; getCandidatePenList walks it in order, so the order of the
     * rebuilt settings list follows this list.
     */
    private List<SpenPenInfo> mPenList;
    private SpenPenManager mPenManager;
    /**
     * Holds a pen that getCandidatePenList creates only to read its default size; it is reset to
     * null before each attempt and destroyed after use.
     */
    private SpenPen mPen = null;

    @SuppressLint("CommitPrefEdits")
    public SettingViewInfoManager(Context context) {
        String packageName = context.getPackageName();
        mSharedPreferences = context.getSharedPreferences(packageName + PREFERENCE_NAME,
                android.content.Context.MODE_PRIVATE);
        mSharedPreferencesEditor = mSharedPreferences.edit();

        // An empty pen string means the current file holds no pen data, so the older file is
        // tried; if that file has data, loadData_1_5 fills all fields and loadData is skipped
        // below.
        String buf = mSharedPreferences.getString(KEY_SETTING_PEN_INFO, "");
        boolean isLoadedOldPreference = false;
        if (buf.isEmpty()) {
            isLoadedOldPreference = loadData_1_5(context);
        }
        mPenList = new ArrayList<SpenPenInfo>();
        mPenManager = new SpenPenManager(context);
        // An install or uninstall rebuilds the pen list and passes the object returned by
        // getSettingPenInfoList to the listener, if one is set.
        mPenManager.setListener(new SpenPenManager.InstallListener() {
            public void onUninstalled(final String path) {
                getCandidatePenList();
                if (null != mInfoListChangeListener) {
                    mInfoListChangeListener.onPenInfoListChanged(getSettingPenInfoList());
                }
            }

            public void onInstalled(final String path) {
                getCandidatePenList();
                if (null != mInfoListChangeListener) {
                    mInfoListChangeListener.onPenInfoListChanged(getSettingPenInfoList());
                }
            }
        });

        if (isLoadedOldPreference == false) {
            loadData();
        }
        // getCandidatePenList reads mPenInfoList at mSelectedPenIndex, so it must run after a load
        // step. It writes the pen string, and the two saves after it write the remover and
        // selection strings, so data read from the older file also ends up in the current file.
        getCandidatePenList();
        saveRemoverData();
        saveSelectionData();
    }

    /**
     * Releases the pen manager and its listener and nulls all state; afterwards the by-index
     * getters throw NullPointerException, as do setters that get past their checks.
     */
    public void close() {
        if (mPenInfoList != null) {
            mPenInfoList.clear();
            mPenInfoList = null;
        }
        if (mPenList != null) {
            mPenList.clear();
            mPenList = null;
        }
        if (mPenManager != null) {
            // Removing the listener first means no later install callback reaches
            // getCandidatePenList.
            mPenManager.setListener(null);
            mPenManager.close();
            mPenManager = null;
        }

        mPen = null;
        mRemoverInfoList = null;
        mSelectionInfo = null;
        mSharedPreferences = null;
        mSharedPreferencesEditor = null;
        mInfoListChangeListener = null;
    }

    public final void setInfoListChangeListener(InfoListChangeListener listener) {
        mInfoListChangeListener = listener;
    }

    /**
     * Rebuilds mPenInfoList from the installed pens. A pen whose class name matches an existing
     * entry keeps that entry and its settings, a new pen gets an entry built from a temporary pen
     * instance, and entries for pens that are no longer listed are dropped. It reads the current
     * selection first, so the list must be non-empty and the index in range.
     */
    final void getCandidatePenList() {
        ArrayList<SpenSettingPenInfo> tempPenInfoList = new ArrayList<>();
        // After close the manager is null, so nothing is rebuilt or saved.
        if (mPenManager == null) {
            return;
        }

        // If the manager reports no list, the previous mPenList is kept and reused.
        if (mPenManager.getPenInfoList() != null) {
            mPenList.clear();
            mPenList = mPenManager.getPenInfoList();
        }

        if (null == mPenList) {
            Log.e(TAG, "Pen List is null!!");
            return;
        }
        SpenSettingPenInfo settingPenInfo;
        int penInfoCount = mPenInfoList.size();
        // The current pen's name and color are read before the list is replaced: the name restores
        // the selection and the color seeds new entries.
        String selectedPenName = mPenInfoList.get(mSelectedPenIndex).name;
        int selectedPenColor = mPenInfoList.get(mSelectedPenIndex).color;
        for (SpenPenInfo penInfo : mPenList) {
            boolean exitPenInfo = false;
            for (int j = 0; j < penInfoCount; j++) {
                settingPenInfo = mPenInfoList.get(j);
                // Matching uses exact, case-sensitive equality between the entry name and the pen
                // class name; the first match wins.
                if (settingPenInfo.name.equals(penInfo.className)) {
                    tempPenInfoList.add(settingPenInfo);
                    exitPenInfo = true;
                    break;
                }
            }

            // A pen with no saved entry gets defaults; if createPen throws or returns null, that
            // pen is left out of the new list.
            if (exitPenInfo == false) {
                mPen = null;
                try {
                    mPen = mPenManager.createPen(penInfo);
                } catch (Exception e) {
                    Log.e(TAG, "getCandidatePenList() : fail to create penmanager");
                }
                if (mPen != null) {
                    SpenSettingPenInfo info = new SpenSettingPenInfo();
                    // Marker keeps the current pen's RGB at alpha 0x7F, because & binds tighter
                    // than |, so a selected color of 0xFF252525 becomes 0x7F252525. MagicPen
                    // always gets 0x7F000000, and any other pen copies the current color
                    // unchanged.
                    if (penInfo.className.equals("Marker")) {
                        info.color = 0x7F000000 | selectedPenColor & 0xFFFFFF;
                    } else if (penInfo.className.equals("MagicPen")) {
                        info.color = 0x7F000000;
                    } else {
                        info.color = selectedPenColor;
                    }
                    info.advancedSetting = "";
                    info.isCurvable = true;
                    info.name = penInfo.className;
                    // The size comes from the new pen instance; sizeLevel is not set here.
                    info.size = mPen.getSize();
                    tempPenInfoList.add(info);
                    mPenManager.destroyPen(mPen);
                }
            }
        }
        if (tempPenInfoList.isEmpty()) {
            Log.e(TAG, "getCandidatePenList() : no pen available, keeping previous list");
            return;
        }
        mPenInfoList.clear();
        mPenInfoList = tempPenInfoList;
        penInfoCount = mPenInfoList.size();
        // The selection follows the previously selected pen by name. If that name is gone, index 0
        // is selected. An empty new list is never stored, so the previous list and index stay.
        for (int i = 0; i < penInfoCount; i++) {
            settingPenInfo = mPenInfoList.get(i);
            if (settingPenInfo.name.equals(selectedPenName)) {
                mSelectedPenIndex = i;
                break;
            } else {
                mSelectedPenIndex = 0;
            }
        }

        // Runs after every successful rebuild, including the one in the constructor, so the stored
        // string always matches the rebuilt list and index.
        savePenData();
    }
    
    /**
     * Returns the stored object itself, so a caller's edits change the held entry but are not
     * saved until a setter or a rebuild calls savePenData.
     */
    public SpenSettingPenInfo getSettingPenInfoByIndex(int index) {
        return mPenInfoList.get(index);
    }

    public ArrayList<SpenSettingPenInfo> getSettingPenInfoList() {
        return mPenInfoList;
    }

    public int getSettingPenSelectedIndex() {
        return mSelectedPenIndex;
    }

    /**
     * Selects the first entry with the same name, replaces it with a field copy from makePenInfo
     * and saves. If no entry has that name, nothing changes, including the selection.
     */
    public void setSettingPenInfo(SpenSettingPenInfo info) {
        SpenSettingPenInfo penInfo;
        int count = mPenInfoList.size();
        for (int i = 0; i < count; i++) {
            penInfo = mPenInfoList.get(i);
            if (penInfo.name.equals(info.name)) {
                mSelectedPenIndex = i;
                mPenInfoList.set(i, makePenInfo(info));
                savePenData();
                break;
            }
        }
    }

    public SpenSettingRemoverInfo getSettingRemoverInfoByIndex(int index) {
        return mRemoverInfoList[index];
    }

    public SpenSettingRemoverInfo[] getSettingRemoverInfoList() {
        return mRemoverInfoList;
    }

    public int getSettingRemoverSelectedIndex() {
        return mSelectedRemoverIndex;
    }

    /**
     * The remover type is also its array slot and becomes the selected index; a type outside 0..1
     * returns without saving. Fields are copied into the existing slot object, so info itself is
     * not kept.
     */
    public void setSettingRemoverInfo(SpenSettingRemoverInfo info) {
        int index = info.type;
        if (index >= REMOVER_INFO_ITEM_COUNT || index < 0) {
            return;
        }

        mSelectedRemoverIndex = index;
        mRemoverInfoList[index].type = info.type;
        mRemoverInfoList[index].size = info.size;

        saveRemoverData();
    }

    /**
     * Only the type is copied into the held selection object before saving.
     */
    public void setSettingSelectionInfo(SpenSettingSelectionInfo info) {
        mSelectionInfo.type = info.type;

        saveSelectionData();
    }

    public SpenSettingSelectionInfo getSettingSelectionInfo() {
        return mSelectionInfo;
    }

    /**
     * Parses the three preference strings into fields, building a default string for any absent
     * key so parsing follows a single path. The pen string is count:selectedIndex: followed, per
     * pen, by color:advancedSetting:isCurvable:name:size:sizeLevel:. A stored string with missing
     * or non-numeric fields makes parsing or indexing throw.
     */
    private void loadData() {
        String[] data;
        SpenSettingPenInfo info;
        int count = 0;
        SettingViewDefaultInfo defaultInfo = new SettingViewDefaultInfo();

        mPenInfoList = new ArrayList<SpenSettingPenInfo>();
        String buf = mSharedPreferences.getString(KEY_SETTING_PEN_INFO, "");
        if (buf.isEmpty()) {
            StringBuilder tempBuf = new StringBuilder();
            String oneInfoStr;

            // The default pen string is count 6 and selected index 0, followed by six
            // SettingViewDefaultInfo pens with an empty advancedSetting and isCurvable true.
            buf = String.valueOf(PEN_INFO_ITEM_COUNT) + ":" + String.valueOf(0) + ":";
            for (int i = 0; i < PEN_INFO_ITEM_COUNT; i++) {
                oneInfoStr = String.valueOf(defaultInfo.penColor[i]) + ":"
                        + String.valueOf("") + ":" + String.valueOf(true) + ":"
                        + SettingViewDefaultInfo.penName[i] + ":" + String.valueOf(defaultInfo.penSize[i])
                        + ":" + String.valueOf(defaultInfo.penSizeLevel[i]) + ":";
                tempBuf.append(oneInfoStr);
            }
            buf = buf + tempBuf.toString();
        }
        // String.split drops only trailing empty fields, so an empty advancedSetting inside an
        // entry still takes its slot and the stride stays 6.
        data = buf.split(":");
        count = Integer.parseInt(data[0]);
        mSelectedPenIndex = Integer.parseInt(data[1]);
        if (DBG) {
            Log.d(TAG, "loadData()");
            Log.d(TAG + "-", "count = " + String.valueOf(count) + " ,  SelectedPenIndex"
                    + String.valueOf(mSelectedPenIndex));
        }
        for (int i = 0; i < count; i++) {
            info = new SpenSettingPenInfo();
            // Offset 2 skips the count and the selected index; offset 3, advancedSetting, is never
            // parsed, so it is not restored from storage.
            info.color = Integer.parseInt(data[i * PEN_INFO_ITEM_COUNT + 2]); // color
            info.isCurvable = Boolean.parseBoolean(data[i * PEN_INFO_ITEM_COUNT + 4]); // iscurvable
            info.name = data[i * PEN_INFO_ITEM_COUNT + 5]; // name
            info.size = Float.parseFloat(data[i * PEN_INFO_ITEM_COUNT + 6]); // size
            info.sizeLevel = Integer.parseInt(data[i * PEN_INFO_ITEM_COUNT + 7]); // sizelevel
            mPenInfoList.add(info);
            if (DBG) {
                Log.i(TAG + "-",
                        "Pendata name: " + mPenInfoList.get(i).name + ":" + mPenInfoList.get(i).color
                                + ":" + mPenInfoList.get(i).size + ":"
                                + mPenInfoList.get(i).isCurvable + ":"
                                + mPenInfoList.get(i).advancedSetting);
            }
        }
        mRemoverInfoList = new SpenSettingRemoverInfo[REMOVER_INFO_ITEM_COUNT];
        mRemoverInfoList[0] = new SpenSettingRemoverInfo();
        mRemoverInfoList[1] = new SpenSettingRemoverInfo();
        buf = mSharedPreferences.getString(KEY_SETTING_REMOVER_INFO, "");
        if (buf.isEmpty()) {
            // The default remover string is 1:0:0.0:1:0.0:, meaning selected index 1 and slots 0
            // and 1 whose type equals their slot, with size 0.
            buf = String.valueOf(1) + ":";
            StringBuilder tempBuf = new StringBuilder();
            String oneInfoStr;
            for (int i = 0; i < REMOVER_INFO_ITEM_COUNT; i++) {
                oneInfoStr = String.valueOf(i) + ":" + String.valueOf(0f) + ":";
                tempBuf.append(oneInfoStr);
            }
            buf = buf + tempBuf.toString();
        }
        data = buf.split(":");

        mSelectedRemoverIndex = Integer.parseInt(data[0]);
        if (DBG) {
            Log.d(TAG + "-",
                    "Remover : selected = " + String.valueOf(mSelectedRemoverIndex));
        }
        // Slot i reads its type at field 2i+1 and its size at 2i+2, after the selected index at
        // field 0.
        for (int i = 0; i < REMOVER_INFO_ITEM_COUNT; i++) {
            mRemoverInfoList[i].type = Integer.parseInt(data[i * 2 + 1]);
            mRemoverInfoList[i].size = Float.parseFloat(data[i * 2 + 2]);
            if (DBG) {
                Log.d(TAG + "-", "Remover : type = " + mRemoverInfoList[i].type
                        + " ,  size = " + mRemoverInfoList[i].size);
            }
        }

        mSelectionInfo = new SpenSettingSelectionInfo();
        buf = mSharedPreferences.getString(KEY_SETTING_SELECTION_INFO, "");
        // With no stored selection, the type is 0.
        if (buf.isEmpty()) {
            buf = String.valueOf(0) + ":";
        }
        data = buf.split(":");
        mSelectionInfo.type = Integer.parseInt(data[0]);
        if (DBG) {
            Log.d(TAG + "-", "Selection : type = " + mSelectionInfo.type);
        }
    }

    /**
     * Writes the count, the selected index and every entry in the layout loadData expects,
     * sizeLevel included. apply() updates the in-memory preferences at once and writes to disk in
     * the background.
     */
    private void savePenData() {
        int penCount = mPenInfoList.size();
        String data = String.valueOf(penCount) + ":" + String.valueOf(mSelectedPenIndex) + ":";

        if (DBG) {
            Log.d(TAG, "savePenData()");
            Log.d(TAG + "+", "count = " + String.valueOf(penCount) + " ,  SelectedPenIndex"
                    + String.valueOf(mSelectedPenIndex));
        }

        StringBuilder buf = new StringBuilder();
        String oneInfoStr;
        for (SpenSettingPenInfo penInfo : mPenInfoList) {
            oneInfoStr = String.valueOf(penInfo.color) + ":" + String.valueOf(penInfo.advancedSetting) + ":"
                    + String.valueOf(penInfo.isCurvable) + ":" + String.valueOf(penInfo.name) + ":"
                    + String.valueOf(penInfo.size) + ":" + String.valueOf(penInfo.sizeLevel) + ":";
            buf.append(oneInfoStr);
            if (DBG) {
                Log.i(TAG + "+", "Pendata : " + oneInfoStr);
            }
        }
        data += buf.toString();
        mSharedPreferencesEditor.putString(KEY_SETTING_PEN_INFO, data);
        mSharedPreferencesEditor.apply();
    }

    /**
     * Writes the selected index and then type:size for each slot; the array comes from the getter,
     * so a load step must have created it.
     */
    private void saveRemoverData() {
        String data = String.valueOf(mSelectedRemoverIndex) + ":";
        SpenSettingRemoverInfo[] mRemoverInfoList = getSettingRemoverInfoList();
        StringBuilder buf = new StringBuilder();

        String oneInfoStr;
        for (SpenSettingRemoverInfo removerInfo : mRemoverInfoList) {
            oneInfoStr = String.valueOf(removerInfo.type) + ":"
                    + String.valueOf(removerInfo.size) + ":";
            buf.append(oneInfoStr);
        }
        data += buf.toString();
        mSharedPreferencesEditor.putString(KEY_SETTING_REMOVER_INFO, data);
        mSharedPreferencesEditor.apply();
    }

    /**
     * Writes nothing while the selection object is null; otherwise it stores only the type
     * followed by a colon.
     */
    private void saveSelectionData() {
        SpenSettingSelectionInfo selectionInfo = getSettingSelectionInfo();
        if (selectionInfo == null) {
            return;
        }

        String data = String.valueOf(selectionInfo.type) + ":";
        mSharedPreferencesEditor.putString(KEY_SETTING_SELECTION_INFO, data);
        mSharedPreferencesEditor.apply();
    }

    /**
     * Copies all six fields into a new object, so the list holds its own entry and later changes
     * to the argument do not reach it.
     */
    public SpenSettingPenInfo makePenInfo(SpenSettingPenInfo penInfo) {
        SpenSettingPenInfo tempPenInfo = new SpenSettingPenInfo();
        tempPenInfo.color = penInfo.color;
        tempPenInfo.advancedSetting = penInfo.advancedSetting;
        tempPenInfo.isCurvable = penInfo.isCurvable;
        tempPenInfo.name = penInfo.name;
        tempPenInfo.size = penInfo.size;
        tempPenInfo.sizeLevel = penInfo.sizeLevel;

        return tempPenInfo;
    }

    /**
     * Reads the older preference file. It returns false and leaves the fields untouched when the
     * pen string is empty; otherwise it fills pens, removers and selection and returns true. Older
     * entries have five fields and no sizeLevel, so entry i starts at 2 + 5*i, while removers and
     * selection use the same defaults and layout as loadData. The older file is only read here.
     */
    private boolean loadData_1_5(final Context context) {
        String[] data;
        SpenSettingPenInfo info;
        int count = 0;
        String packageName = context.getPackageName();
        SharedPreferences preferences = context.getSharedPreferences(packageName
                + PREFERENCE_NAME_1_5, android.content.Context.MODE_PRIVATE);
        String buf = preferences.getString(KEY_SETTING_PEN_INFO, "");
        if (buf.isEmpty()) {
            return false;
        }
        data = buf.split(":");
        count = Integer.parseInt(data[0]);
        mSelectedPenIndex = Integer.parseInt(data[1]);

        if (DBG) {
            Log.d(TAG, "loadData 1.5()");
            Log.d(TAG + "-", "count = " + String.valueOf(count) + " ,  SelectedPenIndex"
                    + String.valueOf(mSelectedPenIndex));
        }
        // sizeLevel is not set for entries read from the older layout.
        mPenInfoList = new ArrayList<SpenSettingPenInfo>();
        for (int i = 0; i < count; i++) {
            info = new SpenSettingPenInfo();
            info.color = Integer.parseInt(data[i * PEN_INFO_ITEM_COUNT_1_5 + 2]); // color
            info.isCurvable = Boolean.parseBoolean(data[i * PEN_INFO_ITEM_COUNT_1_5 + 4]); // iscurvable
            info.name = data[i * PEN_INFO_ITEM_COUNT_1_5 + 5]; // name
            info.size = Float.parseFloat(data[i * PEN_INFO_ITEM_COUNT_1_5 + 6]); // size
            mPenInfoList.add(info);
            if (DBG) {
                Log.i(TAG + "-",
                        "Pendata name: " + mPenInfoList.get(i).name + ":" + mPenInfoList.get(i).color
                                + ":" + mPenInfoList.get(i).size + ":"
                                + mPenInfoList.get(i).isCurvable + ":"
                                + mPenInfoList.get(i).advancedSetting);
            }
        }
        mRemoverInfoList = new SpenSettingRemoverInfo[REMOVER_INFO_ITEM_COUNT];
        mRemoverInfoList[0] = new SpenSettingRemoverInfo();
        mRemoverInfoList[1] = new SpenSettingRemoverInfo();
        buf = preferences.getString(KEY_SETTING_REMOVER_INFO, "");
        if (buf.isEmpty()) {
            buf = String.valueOf(1) + ":";
            StringBuilder tempBuf = new StringBuilder();
            String oneInfoStr;
            for (int i = 0; i < REMOVER_INFO_ITEM_COUNT; i++) {
                oneInfoStr = String.valueOf(i) + ":" + String.valueOf(0f) + ":";
                tempBuf.append(oneInfoStr);
            }
            buf = buf + tempBuf.toString();
        }
        data = buf.split(":");

        mSelectedRemoverIndex = Integer.parseInt(data[0]);
        if (DBG) {
            Log.d(TAG + "-",
                    "Remover : selected = " + String.valueOf(mSelectedRemoverIndex));
        }
        for (int i = 0; i < REMOVER_INFO_ITEM_COUNT; i++) {
            mRemoverInfoList[i].type = Integer.parseInt(data[i * 2 + 1]);
            mRemoverInfoList[i].size = Float.parseFloat(data[i * 2 + 2]);
            if (DBG) {
                Log.d(TAG + "-", "Remover : type = " + mRemoverInfoList[i].type
                        + " ,  size = " + mRemoverInfoList[i].size);
            }
        }

        mSelectionInfo = new SpenSettingSelectionInfo();
        buf = preferences.getString(KEY_SETTING_SELECTION_INFO, "");
        if (buf.isEmpty()) {
            buf = String.valueOf(0) + ":";
        }
        data = buf.split(":");
        mSelectionInfo.type = Integer.parseInt(data[0]);
        if (DBG) {
            Log.d(TAG + "-", "Selection : type = " + mSelectionInfo.type);
        }

        return true;
    }
}
