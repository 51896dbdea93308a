/*
 * Returns true when Build.BRAND or Build.MANUFACTURER equals "Samsung" ignoring case; either match
 * is enough, and a null in either field gives false.
 */
package com.samsung.android.sdk;

import android.os.Build;

/**
 * Vendor check that the SDK entry classes run in initialize().
 */
public class SsdkVendorCheck {
	private SsdkVendorCheck() {
	}

	public static boolean isSamsungDevice() {
		String brand = Build.BRAND;
		String manufacturer = Build.MANUFACTURER;
		if (brand != null && manufacturer != null) {
			return brand.compareToIgnoreCase("Samsung") == 0 || manufacturer.compareToIgnoreCase("Samsung") == 0;
		}
		return false;
	}
}
