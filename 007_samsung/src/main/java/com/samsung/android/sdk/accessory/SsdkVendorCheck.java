/*
 * Static checks that run before the SDK starts. isSamsungDevice matches the build brand or
 * manufacturer against a vendor name, and isDeviceSupported reports the version code of the
 * installed framework package.
 */
package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

/**
*
* @hide
*
*/
class SsdkVendorCheck
{
	private static String TAG = "SsdkVendorCheck";
	/**
	 * Read once when the class loads; both values must be non-null for the vendor check to pass.
	 */
	private static String strBrand = Build.BRAND;
	private static String strManufacturer = Build.MANUFACTURER;
	private static String FRAMEWORK_PACKAGE_NAME = "com.samsung.accessory";
	static final int INVALID_FRAMEWORK_VERSION = -1;
	private SsdkVendorCheck()
	{
	}

	public static boolean isSamsungDevice()
	{
		if((strBrand != null)&&(strManufacturer != null))
		{
			// A match on either field, ignoring case, is enough.
			if((strBrand.compareToIgnoreCase("Samsung") == 0)||(strManufacturer.compareToIgnoreCase("Samsung") == 0))
			{
				return true;
			}
		}
		return false;
	}
	
	/***
	 * returns package version code.
	 * @param context
	 * @return -1 if package not installed else version code
	 */
	public static int isDeviceSupported(Context context)
	{
		PackageManager pm = context.getPackageManager();
		// Stays -1 when the framework package is not installed, so callers can compare the result
		// against INVALID_FRAMEWORK_VERSION.
		int versionCode = INVALID_FRAMEWORK_VERSION;
		
		try 
		{
			PackageInfo packagInfo = pm.getPackageInfo(FRAMEWORK_PACKAGE_NAME, 0);
			if (packagInfo != null)
			{
				versionCode = packagInfo.versionCode;
			}
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			Log.e(TAG, "Samsung Accessory Framework not installed");
		}
		return versionCode;
	}
}
