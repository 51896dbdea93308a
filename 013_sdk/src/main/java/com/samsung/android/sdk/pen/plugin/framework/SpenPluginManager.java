/*
 * Parses the asset plugin list once into a single process-wide instance, then serves filtered
 * copies of it and creates plugin objects by reflection. Both getPrivateKeyHint and loadPlugin
 * build a fresh object through createPlugin, so the object whose hint was read is never the one
 * that gets loaded. unloadPlugin expects the object that loadPlugin returned.
 */
package com.samsung.android.sdk.pen.plugin.framework;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.pen.plugin.interfaces.SpenPluginInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.UndeclaredThrowableException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the plugins of the SDK and loads them by class name. The list is the asset
 * PLUGIN_LIST_FILE: one plugin a line, tab-separated type, class name, name URI, version, icon
 * image, selected icon image and whether it has a private key.
 */
public class SpenPluginManager {
    private static final String TAG = "SpenPluginManager";
    static final String PLUGIN_LIST_FILE = "spen_plugins.txt";

    /**
     * Set by the first getInstance call and never reset, so later contexts are ignored.
     */
    private static SpenPluginManager sInstance = null;

    private final ArrayList<SpenPluginInfo> mPluginList = new ArrayList<SpenPluginInfo>();

    private SpenPluginManager(Context context) {
        // A missing asset or a read error is only logged, which leaves the list empty or holding
        // the lines read so far.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(PLUGIN_LIST_FILE), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] item = line.split("\t");
                // split drops trailing empty strings, so a line whose last fields are empty also
                // counts as short; fields past the seventh are ignored.
                if (line.startsWith("#") || item.length < 7) {
                    continue;
                }
                SpenPluginInfo info = new SpenPluginInfo();
                info.type = item[0];
                // Splits at the last dot, e.g. "a.b.InkPen" gives package "a.b" and class
                // "InkPen".
                int dot = item[1].lastIndexOf('.');
                info.packageName = item[1].substring(0, dot);
                info.canonicalClassName = item[1].substring(dot + 1);
                info.pluginNameUri = item[2];
                // Only IOException is caught below, so a non-numeric version leaves the
                // constructor with a NumberFormatException.
                info.version = Integer.parseInt(item[3]);
                info.iconImageUri = item[4];
                info.selectedIconImageUri = item[5];
                info.hasPrivateKey = Boolean.parseBoolean(item[6]);
                mPluginList.add(info);
            }
        } catch (IOException e) {
            Log.e(TAG, "no plugin list: " + e.getMessage());
        }
    }

    public static synchronized SpenPluginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SpenPluginManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Returns a new list of the plugins of the type, e.g. "Pen" or "Recognizer", in list order.
     */
    public List<SpenPluginInfo> getPluginList(String type) {
        ArrayList<SpenPluginInfo> list = new ArrayList<SpenPluginInfo>();
        for (SpenPluginInfo info : mPluginList) {
            // info.type is never null, so a null or unknown type just gives an empty list.
            if (info.type.equals(type)) {
                list.add(info);
            }
        }
        return list;
    }

    public String getPrivateKeyHint(SpenPluginInfo info)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        return createPlugin(info).getPrivateKeyHint();
    }

    /**
     * Creates the plugin, hands it the key and loads it. A plugin that refuses the key is not
     * loaded; a failing onLoad is rethrown undeclared.
     */
    public Object loadPlugin(Context context, SpenPluginInfo info, String key)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        SpenPluginInterface plugin = createPlugin(info);
        // unlock is checked before onLoad, so a refused plugin never receives the context.
        if (!plugin.unlock(key)) {
            throw new IllegalAccessException("E_INVALID_STATE : " + info.canonicalClassName + " is locked");
        }
        try {
            plugin.onLoad(context);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new UndeclaredThrowableException(e);
        }
        return plugin;
    }

    public void unloadPlugin(Object plugin) {
        ((SpenPluginInterface) plugin).onUnload();
    }

    private SpenPluginInterface createPlugin(SpenPluginInfo info)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // newInstance needs an accessible no-argument constructor, and the cast throws
        // ClassCastException if the class is not a SpenPluginInterface.
        Class<?> pluginClass = Class.forName(info.packageName + "." + info.canonicalClassName);
        return (SpenPluginInterface) pluginClass.newInstance();
    }
}
