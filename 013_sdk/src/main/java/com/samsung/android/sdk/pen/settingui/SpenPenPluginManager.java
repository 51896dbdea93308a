/*
 * Builds one SpenPenPluginInfo for each plugin that the plugin manager lists under "Pen", once in
 * the constructor, and keeps them in that order for the life of the object. Lookups by name go
 * through getPenPluginIndexByPenName, which loadPenPlugin also uses before it asks the plugin
 * manager for the pen object. The list that getPenPluginInfoList hands out is the live internal
 * list, so every later lookup sees changes made through it.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.pen.plugin.framework.SpenPluginInfo;
import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The pens of the setting panels, in plugin list order. Pens are loaded on demand by name; the
 * loaded pen object is kept in its SpenPenPluginInfo, which is how the panels find it.
 */
public class SpenPenPluginManager {
    private static final String TAG = "SpenPenPluginManager";

    /**
     * Kept so that pen objects can be loaded later; the list of pens is read from it only once, in
     * the constructor.
     */
    private final SpenPluginManager mPluginManager;
    private final ArrayList<SpenPenPluginInfo> mPenPluginInfoList = new ArrayList<SpenPenPluginInfo>();

    public SpenPenPluginManager(SpenPluginManager pluginManager) {
        mPluginManager = pluginManager;
        // The order of this list fixes the indices that getPenPluginIndexByPenName returns.
        List<SpenPluginInfo> pluginList = pluginManager.getPluginList("Pen");
        for (SpenPluginInfo info : pluginList) {
            mPenPluginInfoList.add(new SpenPenPluginInfo(info));
        }
    }

    /**
     * Returns the internal list itself, not a copy, so a caller that adds or removes entries
     * changes what the index lookups and getPenCount see.
     */
    public ArrayList<SpenPenPluginInfo> getPenPluginInfoList() {
        return mPenPluginInfoList;
    }

    public int getPenCount() {
        return mPenPluginInfoList.size();
    }

    /**
     * Returns -1 for a name that no pen has.
     */
    public int getPenPluginIndexByPenName(String penName) {
        // Linear search from the start; when two pens share a name, the first index wins.
        for (int i = 0; i < mPenPluginInfoList.size(); i++) {
            if (mPenPluginInfoList.get(i).getPenName().equals(penName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Loads the named pen unless it is loaded already. A pen that fails to load keeps a null
     * plugin object, which the callers check.
     */
    public void loadPenPlugin(Context context, String penName) {
        int index = getPenPluginIndexByPenName(penName);
        if (index < 0) {
            Log.e(TAG, "no pen plugin " + penName);
            return;
        }
        SpenPenPluginInfo penPluginInfo = mPenPluginInfoList.get(index);
        // An object kept from an earlier load ends the call here, so repeated calls return the
        // same pen object without loading again.
        if (penPluginInfo.getPenPluginObject() != null) {
            return;
        }
        // The result is cast to SpenPenInterface; a plugin of another type throws
        // ClassCastException, which the catch below logs like any other failure, leaving the
        // object null.
        try {
            penPluginInfo.setPenPluginObject(
                    (SpenPenInterface) mPluginManager.loadPlugin(context, penPluginInfo.getPluginInfo(), ""));
        } catch (Exception e) {
            Log.e(TAG, "loadPenPlugin " + penName + " failed: " + e);
        }
    }
}
