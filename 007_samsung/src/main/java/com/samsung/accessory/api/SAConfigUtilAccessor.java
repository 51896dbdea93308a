/*
 * Bridges to members of SAConfigUtil that are not public, through an implementation that
 * SAConfigUtil's static initializer stores in DEFAULT. getDefault forces that initializer to run
 * by loading the class, so callers should use getDefault rather than read DEFAULT before
 * SAConfigUtil has been loaded.
 */
package com.samsung.accessory.api;

import android.content.Context;

import com.samsung.android.sdk.accessory.SAConfigUtil;

import java.util.List;

/**
 * @hide
 */
public abstract class SAConfigUtilAccessor {

	protected abstract SAConfigUtil getDefultInstance(Context context);

	protected abstract List<String> getListOfServiceEndPoints(SAConfigUtil configUtil);

	/**
	 * Set the default SAConfigUtilAccessor to be used for accessing the internal methods
	 * within {@link SAConfigUtil}
	 */
	public static SAConfigUtilAccessor DEFAULT;

	/**
	 *
	 * @return SAConfigUtilAccessor
	 */
	public static SAConfigUtilAccessor getDefault() {
		if (DEFAULT != null) {
			return DEFAULT;
		}
		Class<?> c = SAConfigUtil.class;
		try {
			Class.forName(c.getName(), true, c.getClassLoader());
		} catch (ClassNotFoundException ex) {
			assert false : ex;
		}
		assert DEFAULT != null : "The DEFAULT field must be initialized";

		return DEFAULT;
	}
}
