/*
 * Reads every stored pen into mPenDataList once, in the constructor, and hands out copies of that
 * list; setPenDataList writes a whole new list and replaces the cache. The pen list is a single
 * string of names joined by newlines, and each pen's values sit under keys made of its name and a
 * field suffix. Stored names that are not in the plugin list are skipped when reading. All writes
 * use apply, so they are committed asynchronously.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;

import java.util.ArrayList;

/**
 * Keeps the pen presets of a setting panel in shared preferences: per pen its colour, size, size
 * level, curve flag and advanced setting, the current pen name and the panel's status values. One
 * preferences file per list type. Sizes are stored divided by the scale and read back multiplied
 * by it (a scale of 0 keeps them as they are).
 */
class SpenSharedPreferencesManager {
    /**
     * The list type is appended, so each list type reads and writes its own file.
     */
    private static final String PREFERENCES_NAME = "spen_setting_preferences_";
    private static final String KEY_PEN_LIST = "pen_list";
    private static final String KEY_CURRENT_PEN = "current_pen";
    private static final String KEY_STATUS = "status_";

    private final SharedPreferences mPreferences;
    /**
     * May be null, and then every stored name is accepted.
     */
    private final ArrayList<SpenPenPluginInfo> mPenPluginInfoList;
    private final float mScale;
    private final ArrayList<SpenSettingPenInfo> mPenDataList = new ArrayList<SpenSettingPenInfo>();

    SpenSharedPreferencesManager(Context context, ArrayList<SpenPenPluginInfo> penPluginInfoList, float scale,
            int listType) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME + listType, Context.MODE_PRIVATE);
        mPenPluginInfoList = penPluginInfoList;
        mScale = scale;
        loadPenData();
    }

    private boolean isKnownPen(String name) {
        if (mPenPluginInfoList == null) {
            return true;
        }
        for (SpenPenPluginInfo info : mPenPluginInfoList) {
            if (info.getPenName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private void loadPenData() {
        String list = mPreferences.getString(KEY_PEN_LIST, "");
        // An empty stored list splits into one empty name, which is skipped, so a fresh file
        // yields no pens; the trailing newline that setPenDataList writes is dropped by split.
        for (String name : list.split("\n")) {
            if (name.isEmpty() || !isKnownPen(name)) {
                continue;
            }
            SpenSettingPenInfo info = new SpenSettingPenInfo();
            info.name = name;
            info.color = mPreferences.getInt(name + ".color", 0xFF000000);
            float size = mPreferences.getFloat(name + ".size", 0);
            // A stored size is divided by the scale: with scale 2, a stored 5 reads back as 10,
            // just as setPenDataList stores 10 as 5.
            info.size = mScale != 0 ? size * mScale : size;
            info.sizeLevel = mPreferences.getInt(name + ".sizeLevel", 0);
            info.isCurvable = mPreferences.getBoolean(name + ".isCurvable", false);
            info.advancedSetting = mPreferences.getString(name + ".advancedSetting", null);
            mPenDataList.add(info);
        }
    }

    /**
     * The stored pens, as a new list.
     */
    ArrayList<SpenSettingPenInfo> getPenDataList() {
        return new ArrayList<SpenSettingPenInfo>(mPenDataList);
    }

    void setPenDataList(ArrayList<SpenSettingPenInfo> penDataList) {
        SharedPreferences.Editor editor = mPreferences.edit();
        StringBuilder list = new StringBuilder();
        for (SpenSettingPenInfo info : penDataList) {
            // A name must not contain a newline, since loadPenData splits the list on it.
            list.append(info.name).append('\n');
            editor.putInt(info.name + ".color", info.color);
            editor.putFloat(info.name + ".size", mScale != 0 ? info.size / mScale : info.size);
            editor.putInt(info.name + ".sizeLevel", info.sizeLevel);
            editor.putBoolean(info.name + ".isCurvable", info.isCurvable);
            editor.putString(info.name + ".advancedSetting", info.advancedSetting);
        }
        editor.putString(KEY_PEN_LIST, list.toString());
        editor.apply();
        // The cache holds the caller's objects, not copies, so later changes to them show in
        // getPenDataList until the next write.
        mPenDataList.clear();
        mPenDataList.addAll(penDataList);
    }

    /**
     * Drops the pen data read so far; the stored presets stay until the next setPenDataList.
     */
    void clearSharedPenData() {
        mPenDataList.clear();
    }

    String getCurrentPenName() {
        return mPreferences.getString(KEY_CURRENT_PEN, null);
    }

    void setCurrentPenName(String name) {
        mPreferences.edit().putString(KEY_CURRENT_PEN, name).apply();
    }

    void removeCurrentPenData() {
        mPreferences.edit().remove(KEY_CURRENT_PEN).apply();
    }

    /**
     * The status value stored under key, or -1.
     */
    int getSettingStatusData(String key) {
        // A stored value of -1 cannot be told apart from a missing key.
        return mPreferences.getInt(KEY_STATUS + key, -1);
    }

    void setSettingStatusData(int value, String key) {
        mPreferences.edit().putInt(KEY_STATUS + key, value).apply();
    }
}
