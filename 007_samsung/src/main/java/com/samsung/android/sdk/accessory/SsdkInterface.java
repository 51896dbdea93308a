/*
 * Contract for the SDK entry point: it reports its version, initializes against a context, and
 * answers whether a given feature number is supported.
 */
package com.samsung.android.sdk.accessory;

import android.content.Context;

interface SsdkInterface {
	int getVersionCode();

	String getVersionName();

	void initialize(Context context)  throws SsdkUnsupportedException;

	/**
	 * This API is used to check if sdk supports the input feature.
	 * @param feature
	 * @return true if feature is supported, false otherwise.
	 */
	boolean isFeatureEnabled(int feature);
}
