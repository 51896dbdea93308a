/*
 * Gates the package on the device vendor: initialize records success in a static flag that
 * isInitialized exposes to the rest of the package.
 */
package com.samsung.android.sdk.chord;

import android.content.Context;
import android.os.Build;

import com.samsung.android.sdk.SsdkInterface;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;

public class Schord implements SsdkInterface {

	private static boolean initialized = false;
	
	@Override
	public String getVersionName() {
		return getVersionString();
	}

	@Override
	public int getVersionCode() {
		return 1;
	}

	@Override
	public void initialize(Context context) throws SsdkUnsupportedException {
		// A null context returns without throwing and leaves the flag unchanged.
		if (context == null)
			return;
		
		// Passes on any Samsung device, or on any build whose brand starts with generic in any
		// letter case.
		if (!SsdkVendorCheck.isSamsungDevice() && !Build.BRAND.toLowerCase().startsWith("generic"))
			throw new SsdkUnsupportedException("Vendor is not SAMSUNG!", SsdkUnsupportedException.VENDOR_NOT_SUPPORTED);
		
		initialized = true;
	}

	@Override
	public boolean isFeatureEnabled(int type) {
			
        return false;
	}
	
	static boolean isInitialized() {
		return initialized;
	}
	
	static String getVersionString() {
		return "1.5.0_20130828_296808";
	}
}
