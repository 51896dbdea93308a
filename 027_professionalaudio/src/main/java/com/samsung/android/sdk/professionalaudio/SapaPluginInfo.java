/*
 * Describes one plugin; only code in this package can create it, because the constructor is
 * package-private, and nothing changes the fields afterwards.
 */
package com.samsung.android.sdk.professionalaudio;

/**
 * Getters expose only name, versions and package; moduleFileName and entryClass stay package-visible
 * fields.
 */
public final class SapaPluginInfo {
    private String name;
    private int versionCode;
    private String versionName;
    private String packageName;

    String moduleFileName;

    String entryClass;

    public String getName()
    {
        return name;
    }
    public int getVersionCode()
    {
        return versionCode;
    }
    public  String getVersionName()
    {
        return versionName;
    }
    public  String getPackageName()
    {
        return  packageName;
    }
    /**
     * The label argument becomes moduleFileName and entry becomes entryClass; the last argument is
     * not stored.
     */
    SapaPluginInfo(String pluginName, int pluginVersionCode, String pluginVersionName, String pluginPackageName, String label, String entry, String sapaRegisteredVersionInfo)
    {
        this.name = pluginName;
        this.versionCode = pluginVersionCode;
        this.versionName = pluginVersionName;
        this.packageName = pluginPackageName;
        this.moduleFileName = label;
        this.entryClass = entry;
    }

}
