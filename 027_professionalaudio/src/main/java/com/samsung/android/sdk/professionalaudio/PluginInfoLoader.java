/*
 * Collects SapaPluginInfo entries. The list starts with one built-in entry for the calling package
 * and then takes entries declared by services that answer the plugin PICK intent. Each service's
 * label is split on ';' into meta-data keys, each key's value is read from the owning package's
 * meta-data, and each value is split on ';' into the fields of one plugin. The constructor
 * captures the PackageManager and the package name that these steps share, and loadPlugins builds
 * a new list on every call.
 */
package com.samsung.android.sdk.professionalaudio;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class PluginInfoLoader {
	protected static final int CATEGORY_0 = 0;
	protected static final int CATEGORY_1 = 1;
	protected static final int CATEGORY_2 = 2;
	protected static final int CATEGORY_3 = 3;
	protected static final int CATEGORY_4 = 4;
	protected static final int CATEGORY_5 = 5;
	protected static final int CATEGORY_6 = 6;

	private String packageName;
	/**
	 * This field is set once in the constructor, and every package lookup below goes through it.
	 */
	PackageManager packageManager;

	private static final String DELIMITER = ";";

	static final String CUSTOM_TYPE = "CUSTOM";
	static final String WAVE_LIBRARY_NAME = "libwave.so";

	public PluginInfoLoader(Context context) {
		packageManager = context.getPackageManager();
		
		packageName = context.getPackageName();
	}

    /**
     * This runs first in loadPlugins, so the list always starts with this entry and is never
     * empty. The argument positions match parsePluginEntry's call: CUSTOM_TYPE sits in the
     * module-name slot, CATEGORY_0 is the version code, "UNKNOWN" is the type, and the category is
     * null.
     */
    private void addDefaultPlugin(List<SapaPluginInfo> list) {
    	list.add(
    			new SapaPluginInfo(
    					CUSTOM_TYPE,
    					CATEGORY_0,
    					"UNKNOWN",
    					packageName,
    					WAVE_LIBRARY_NAME,
    					null,
    					"the module what you made"
    					)
    			);
    }

	private String identity(String s) {
		return s;
	}
	
	// entry is a ';'-separated list of at least six fields
	private void parsePluginEntry(List<SapaPluginInfo> list, String entry, String packageName) {
		if (entry == null) {
			return;
		}
		
		// String.split drops trailing empty fields. So "1;FX;Echo;libecho.so;2;" yields five parts
		// and is skipped by the length check below.
		String[] pluginInfoString = entry.split(DELIMITER);
		
		if (pluginInfoString == null) {
			return;
		}
		
		if (pluginInfoString.length < 6) {
			return;
		}
		
		// Field 0 must be an integer. Otherwise parseInt throws, and the catch in
		// loadPluginsFromService stops that service's remaining keys. Field 1 is the type and
		// field 2 is the name, so "3;FX;Echo;..." gives module Echo of type FX. Fields after the
		// sixth are ignored.
		int versionCode = Integer.parseInt(pluginInfoString[0]);
		String moduleName = pluginInfoString[2];
		String typeString = pluginInfoString[1];
		String libraryName = identity(pluginInfoString[3]);
		String category = pluginInfoString[4];
		String moduleDescription = pluginInfoString[5];
		
		// packageName here is the parameter, meaning the owning service's package, not the
		// loader's own field.
		list.add(new SapaPluginInfo(moduleName, versionCode, typeString, packageName, libraryName, category, moduleDescription));
	}
	
	// the service label lists the meta-data keys holding plugin entries
	private void loadPluginsFromService(List<SapaPluginInfo> pluginList, ResolveInfo info) {
		if (info == null) {
			return;
		}
		
		String metaName = info.serviceInfo.loadLabel(packageManager).toString();
		
		if (metaName == null) {
			return;
		}
		
		String[] pluginMetaNames = metaName.split(DELIMITER);
		
		if (pluginMetaNames == null) {
			return;
		}
		
		// Application info is fetched again for each key. A key absent from the meta-data gives a
		// null entry, which parsePluginEntry skips. A null app, a null metaData or any exception
		// stops this service, but entries already added stay in the list.
		for (String pluginMetaName : pluginMetaNames) {
			try {
				final String name = info.serviceInfo.applicationInfo.packageName;

				ApplicationInfo app = packageManager.getApplicationInfo(name, PackageManager.GET_META_DATA);
				
				if (app == null) {
					break;
				}
				
				Bundle metaData = app.metaData;
				
				if (metaData != null) {
					String entry = metaData.getString(pluginMetaName);
					parsePluginEntry(pluginList, entry, name);
				} else {
					return;
				}
			}  catch (PackageManager.NameNotFoundException e) {
				return;
			}
			catch (Exception e) {
				return;
			}
		}
	}

	public List<SapaPluginInfo> loadPlugins() {
		List<SapaPluginInfo> pluginInfoList = new ArrayList<SapaPluginInfo>();
		
		addDefaultPlugin(pluginInfoList);

		Intent pickServiceIntent = new Intent();
		pickServiceIntent.setAction("com.samsung.android.sdk.professionalaudio.plugin.PICK");
		// Services are visited in the order this query returns them.
		final List<ResolveInfo> packagePairList = packageManager.queryIntentServices(pickServiceIntent, 0);
		
		Iterator<ResolveInfo> iterator = packagePairList.iterator();
		ResolveInfo resolveInfo;
		
		if (iterator != null) {
			while (iterator.hasNext()) {
				resolveInfo = iterator.next();
				loadPluginsFromService(pluginInfoList, resolveInfo);
			}
		}

		return pluginInfoList;
	}
}
