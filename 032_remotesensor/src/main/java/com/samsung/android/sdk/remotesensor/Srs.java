package com.samsung.android.sdk.remotesensor;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.util.Log;

import com.samsung.android.sdk.SsdkInterface;
import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * The Srs is the entry point to
 * connect for remote sensor service(RSS)
 * and provides the device status for the remote sensor service.
 * To use this Srs class, you must get a Srs objects and then
 * invoke initialize().
 * If Gear(manager), Gear fit or remote sensor service is not installed on the device, 
 * You should not use RSS APIs.
 *
 *
 * @see    SrsRemoteSensorManager
 */

public class Srs implements SsdkInterface {
	 /** Gear (Manager) service
	 */
	public static final int TYPE_GEAR_MANAGER  = 0;
	/** Gear fit (WMS) service
	 */
	public static final int TYPE_GEAR_FIT_MANAGER = 1;
	/** RSS (Remote Sensor Service)
	 */
	public static final int TYPE_REMOTE_SENSOR_SERVICE = 2;
	

	/**
	 * All four flags stay false until initialize runs.
	 */
	private boolean mGear2Status     = false;
	private boolean mGearFitStatus = false;
	private boolean mRSSStatus       = false;
	private boolean mSrsInitStatus   = false;
	
	private static final String VERSION = "1.0.1";
	private static final int VERSION_LEVEL    = 1;

	private static final String GEAR2_PACKAGE_NAME        = "com.samsung.accessory";
    private static final String GEAR2_PACKAGE_VERSION    = "2.13.65";
    private static final String GEAR_FIT_PACKAGE_NAME      = "com.samsung.android.wms";
    private static final String GEAR_FIT_PACKAGE_VERSION  = "1.00.0217";
    private static final String REMOTESENSOR_PACKAGE_NAME = "com.samsung.android.sdk.remotesensor";
    private static final String REMOTESENSOR_PACKAGE_VERSION = "1.0.0";

	private static final String LOG_TAG = "Srs";
	private static final String SAMSUNG_NAME  = "samsung";

	public Context mContext = null;

	 /**
	 * Get the version code of Remote Sensor SDK.
	 * @return The version code of Remote Sensor SDK
	 */
	public int getVersionCode() {
		return VERSION_LEVEL;
	}

	/**
	 * Get the version name of Remote Sensor SDK.
	 * @return The version name of Remote Sensor SDK
	 */
	public String getVersionName() {
		return VERSION;
	}
	/**
	 * Initialize Remote Sensor SDK
	 * @param context the context
	 * @throws SsdkUnsupportedException
     *         Indicates SDK Framework is unsupported.
	 * @throws IllegalArgumentException
	 * 			<ul>
	 * 			<li> context is null
	 * 			</ul>
	 * @throws SecurityException
	 * 			<ul>
	 * 			<li> com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY is not allowed.
	 * 			</ul>
	 */
	public void initialize(Context context) throws SsdkUnsupportedException {
		PackageManager packageManager = null;
		boolean           bReturn   = false;

		if (context == null) {
			Log.e(LOG_TAG, "Context is invalid.");
			throw new IllegalArgumentException("Context is invalid.");
		}

		// This probes for a context whose internals are unusable, reporting it as an
		// IllegalArgumentException.
		try {
			context.getApplicationContext();
		} catch (NullPointerException e) {
			Log.e(LOG_TAG, "Invalid arguments. context is invalid.");
			throw new IllegalArgumentException("Invalid arguments. context is invalid.");
		}

		// Usage logging only runs on devices whose brand or manufacturer matches, ignoring case. A
		// missing permission is rethrown with its name.
		if (isSamsungDevice()) {
			try {
				insertLog(context);
			} catch (SecurityException e) {
				throw new SecurityException("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY permission is required.");
			}
		}

		// This is set before the package checks, so isFeatureEnabled works even after initialize
		// throws SsdkUnsupportedException.
		mSrsInitStatus = true;
		mContext = context;
		packageManager = context.getPackageManager();
		// Returns without an exception, leaving all three feature flags false.
		if( packageManager == null ) {
			Log.e(LOG_TAG, "PackageManager object is not found.");
			mContext = null;
			return;
		}

		try {
			bReturn = checkPackage( packageManager, GEAR2_PACKAGE_NAME, GEAR2_PACKAGE_VERSION);
			if(!bReturn) {
				Log.e(LOG_TAG, "Gear update is required" );
				mGear2Status = false;
			}
			// This is reached whenever checkPackage does not throw, so the flag reflects
			// installation only.
			mGear2Status = true;
		} catch (NameNotFoundException e1) {
			Log.e(LOG_TAG, "Gear is not installed");
			mGear2Status = false;
		}
		
		try {
			bReturn = checkPackage(packageManager, GEAR_FIT_PACKAGE_NAME, GEAR_FIT_PACKAGE_VERSION);
			if (!bReturn) {
				Log.e(LOG_TAG, "Gear Fit update is required" );
				mGearFitStatus = false;
			} 
			mGearFitStatus = true;
		} catch (NameNotFoundException e1) {
			Log.e(LOG_TAG, "Gear Fit is not installed" );
			mGearFitStatus = false;
		}
			
		try {
			bReturn = checkPackage( packageManager,REMOTESENSOR_PACKAGE_NAME, REMOTESENSOR_PACKAGE_VERSION);
			if(!bReturn) {
				Log.e(LOG_TAG, "Remote Sensor update is required" );
				mRSSStatus = false;
			} 
			mRSSStatus = true;
		} catch (NameNotFoundException e1) {
			Log.e(LOG_TAG, "Remote Sensor is not installed" );
			mRSSStatus = false;
		}

		// Either companion package is enough, but the service package is always required. mContext
		// is cleared before each throw.
		if (!mGear2Status && !mGearFitStatus) {
			mContext = null;
			throw new SsdkUnsupportedException( "Gear Fit and Gear are not installed", 2 );
		}

		if (!mRSSStatus) {
			mContext = null;
			throw new SsdkUnsupportedException( "Remote Sensor is not installed", 2 );
		}
	}/*end of initialize*/


	/**
	 * Get the status of a feature enabled
	 *@param type One of the constant
	 *			<ul>
	 *			<li> Srs.TYPE_GEAR_MANAGER
	 *			<li> Srs.TYPE_GEAR_FIT_MANAGER
	 *			<li> Srs.TYPE_REMOTE_SENSOR_SERVICE
	 *			</ul>
	 * @return true if the feature is running, or false if it is not
	 * 
	 */
	public boolean isFeatureEnabled(int type) {
		// Calling this before initialize throws rather than returning false.
		if (!mSrsInitStatus) {
			Log.e(LOG_TAG, "Srs.initialize is not called.");
			throw new IllegalStateException("Srs.initialize is not called.");
		}

		switch (type) {
		  case TYPE_GEAR_MANAGER:    
			return mGear2Status;
		  case TYPE_GEAR_FIT_MANAGER:
			return mGearFitStatus;
		  case TYPE_REMOTE_SENSOR_SERVICE:
			return mRSSStatus;
		  default:
			Log.e(LOG_TAG, "[Srs] isFeatureEnabled called with invalid type : " + type);
			return false;
		}
	}/*end of isFeatureEnabled*/

	
	/**
	 * Constructor for Srs.
	 */
	public Srs() {
	   mGear2Status = false;
	   mGearFitStatus = false;
	   mRSSStatus = false;
	   mSrsInitStatus = false;
	}
	
	private boolean isSamsungDevice(){
		 String strBrand        = Build.BRAND;
		 String strManufacturer = Build.MANUFACTURER;

		 Log.i (LOG_TAG, "[Srs] isSamsungDevice strBrand : " + strBrand + " strManufacturer : " + strManufacturer);

		 if ( 0 == strBrand.compareToIgnoreCase( SAMSUNG_NAME ) || 0 == strManufacturer.compareToIgnoreCase( SAMSUNG_NAME ) ) {
			 Log.i(LOG_TAG, "[Srs] isSamsungDevice is true");
			 return true;
		 } else {
		   return false;
		 }
	}

	private boolean checkPackage(PackageManager packageManager, String szPackageName, String szPackageVer)  throws NameNotFoundException {
	   PackageInfo packageInfo = null;
	   // Throws NameNotFoundException when the package is absent. Flags 0 requests no extra
	   // package data.
	   packageInfo = packageManager.getPackageInfo( szPackageName, 0);

	   // Only the presence of the package is checked; szPackageVer is not compared.
	   if (packageInfo != null) {
		 return true;
	   } else {
		 return false;
	   }
	}/*end of checkPackage*/

	private void insertLog(Context context) {
		// This stays -1 if the provider is missing or the context fails, so nothing is broadcast.
		int version = -1;
		try {
			PackageInfo pInfo = context.getPackageManager()
					.getPackageInfo("com.samsung.android.providers.context", PackageManager.GET_META_DATA);
			version = pInfo.versionCode;
		} catch(NullPointerException ex) {
			Log.d("SM_SDK", "Context is invalid.");
			Log.e(LOG_TAG, "Context is invalid.");
		} catch(NameNotFoundException e1) {
			Log.d("SM_SDK", "Could not find ContextProvider");
		}

		Log.d("SM_SDK","versionCode: " + version);

		// The permission is checked before anything is sent. The bare SecurityException is
		// replaced in initialize.
		if(version > 1){
			if (context.checkCallingOrSelfPermission("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY") != PackageManager.PERMISSION_GRANTED) {
				throw new SecurityException();
			}

			ContentValues cv = new ContentValues();
			String appId = this.getClass().getPackage().getName();
			// For example, an app "com.example.app" with version code 1 gives "com.example.app#1".
			String feature = context.getPackageName() + "#" + getVersionCode();

			cv.put("app_id", appId);
			cv.put("feature", feature);

			Intent broadcastIntent = new Intent();

			broadcastIntent.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
			broadcastIntent.putExtra("data", cv);
			// Delivery is limited to the provider package.
			broadcastIntent.setPackage("com.samsung.android.providers.context");

			context.sendBroadcast(broadcastIntent);
		}
		else {
			Log.d("SM_SDK", "Add com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY permission");
		}
	}
}
