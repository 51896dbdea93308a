/*
 * Every SDK entry point reports its version as a number and a name, is initialized with a Context
 * and may refuse the device with SsdkUnsupportedException, then answers feature queries by integer
 * id.
 */
package com.samsung.android.sdk;

import android.content.Context;

/**
 * Interface that every SDK entry class implements: version, initialization
 * (with the vendor and device checks) and feature query.
 */
public interface SsdkInterface {
	int getVersionCode();

	String getVersionName();

	void initialize(Context context) throws SsdkUnsupportedException;

	/**
	 * This API is used to check if sdk supports the input feature.
	 * @param feature
	 * @return true if feature is supported, false otherwise.
	 */
	boolean isFeatureEnabled(int feature);
}
