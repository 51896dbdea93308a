/*
 * Pairs one plugin list entry with the pen object created from it and a flag. setPenPluginObject
 * is package-private, so only this package attaches the object. close drops the entry and the
 * object but leaves the loaded flag as it was.
 */
package com.samsung.android.sdk.pen.settingui;

import com.samsung.android.sdk.pen.plugin.framework.SpenPluginInfo;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;

/**
 * A pen of the setting panels: its plugin entry, and the pen object once loadPenPlugin loaded it.
 * loaded tells whether the panel already applied the pen's own values once.
 */
public class SpenPenPluginInfo {
    private SpenPluginInfo mPluginInfo;
    /**
     * Null until a pen object is attached.
     */
    private SpenPenInterface mPenPluginObject = null;
    private boolean mIsLoaded = false;

    SpenPenPluginInfo(SpenPluginInfo pluginInfo) {
        mPluginInfo = pluginInfo;
    }

    /**
     * The pen's class name, e.g. "com.samsung.android.sdk.pen.pen.preload.InkPen".
     */
    public String getPenName() {
        // After close, mPluginInfo is null and this call throws NullPointerException.
        return mPluginInfo.packageName + "." + mPluginInfo.canonicalClassName;
    }

    public SpenPluginInfo getPluginInfo() {
        return mPluginInfo;
    }

    public SpenPenInterface getPenPluginObject() {
        return mPenPluginObject;
    }

    void setPenPluginObject(SpenPenInterface penPluginObject) {
        mPenPluginObject = penPluginObject;
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    public void setLoaded(boolean loaded) {
        mIsLoaded = loaded;
    }

    public void close() {
        mPenPluginObject = null;
        mPluginInfo = null;
    }
}
