/*
 * Reads the plugin manager's "Pen" list again on every call, building SpenPenInfo entries and
 * creating SpenPen wrappers. Pens are matched by a key built from the package name, a dot and the
 * canonical class name. getPenInfoList and createPen build the same key, so an info's className
 * resolves back to its plugin as long as that plugin is still listed. destroyPen hands the wrapped
 * plugin back for unloading; close drops the context and the plugin manager.
 */
package com.samsung.android.sdk.pen.pen;

import android.content.Context;

import com.samsung.android.sdk.pen.plugin.framework.SpenPluginInfo;
import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the pens of the plugin list and creates pens by class name.
 */
public class SpenPenManager {
    private Context mContext;
    private SpenPluginManager mPluginManager;
    private InstallListener mListener = null;

    public SpenPenManager(Context context) {
        mContext = context;
        mPluginManager = SpenPluginManager.getInstance(context);
    }

    public List<SpenPenInfo> getPenInfoList() {
        ArrayList<SpenPenInfo> list = new ArrayList<SpenPenInfo>();
        for (SpenPluginInfo plugin : mPluginManager.getPluginList("Pen")) {
            SpenPenInfo info = new SpenPenInfo();
            // This key is the one createPen(String) compares against.
            info.className = plugin.packageName + "." + plugin.canonicalClassName;
            info.name = plugin.pluginNameUri;
            info.iconImageUri = plugin.iconImageUri;
            info.version = plugin.version;
            info.hasPrivateKey = plugin.hasPrivateKey;
            list.add(info);
        }
        return list;
    }

    public SpenPen createPen(SpenPenInfo penInfo) throws ClassNotFoundException, InstantiationException,
            IllegalAccessException {
        return createPen(penInfo.className);
    }

    /**
     * Creates the pen of that class name, e.g. "com.samsung.android.sdk.pen.pen.preload.Marker".
     */
    public SpenPen createPen(String className) throws ClassNotFoundException, InstantiationException,
            IllegalAccessException {
        for (SpenPluginInfo plugin : mPluginManager.getPluginList("Pen")) {
            // Linear scan: if two plugins yield the same key, the first one listed is loaded.
            if (className.equals(plugin.packageName + "." + plugin.canonicalClassName)) {
                return new SpenPen((SpenPenInterface) mPluginManager.loadPlugin(mContext, plugin, ""));
            }
        }
        // Reached when no listed pen matches, including a name that was listed before but is no
        // longer.
        throw new ClassNotFoundException("E_INVALID_ARG : no pen " + className);
    }

    public void destroyPen(SpenPen pen) {
        // Unloads the exact plugin instance the pen was created with.
        mPluginManager.unloadPlugin(pen.mPlugin);
    }

    public void setListener(InstallListener listener) {
        mListener = listener;
    }

    public void close() {
        mListener = null;
        mPluginManager = null;
        mContext = null;
    }

    /**
     * Hears pen plugins installed or uninstalled.
     */
    public interface InstallListener {
        void onInstalled(String path);

        void onUninstalled(String path);
    }
}
