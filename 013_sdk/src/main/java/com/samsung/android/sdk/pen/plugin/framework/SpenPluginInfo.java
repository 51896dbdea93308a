/*
 * A plain holder that SpenPluginManager fills from one line of the plugin list, one field per
 * tab-separated column.
 */
package com.samsung.android.sdk.pen.plugin.framework;

/**
 * One entry of the plugin list: where the plugin class is and how it presents itself.
 * packageName + "." + canonicalClassName is the class that SpenPluginManager loads.
 */
public class SpenPluginInfo {
    public String type;
    public String packageName;
    public String canonicalClassName;
    public String pluginNameUri;
    public int version;
    public String iconImageUri;
    public String selectedIconImageUri;
    public boolean hasPrivateKey;
}
