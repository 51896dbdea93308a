package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.util.Log;

/**
 * Entry point of the Samsung Accessory SDK: initialization, version information
 * and supported feature checks.
 */

public class SA implements SsdkInterface {
	/**
	 * <p class="note"><b>Value:</b> 0x00</p>
	 * Specifies the device type of the host, which is an accessory
	 * @see #isFeatureEnabled(int)
	 */
	public static final int DEVICE_ACCESSORY = 0;

	private static final String DEVICE_NOT_SUPPORTED = "Device not supported";

	private static final String VENDOR_NOT_SUPPORTED = "Vendor not supported";

	/**
	 * Returned by getVersionName and logged by initialize. It is separate from getVersionCode,
	 * which always returns 1.
	 */
	private String mVersionName = "1.0.7";

	/**
	 * False until initialize passes the device check, and never reset afterwards.
	 */
	private boolean mInitialized;

	public SA() {
	}

	/**
	 * Returns the Samsung Accessory SDK version code.
	 *
	 * @return An integer representing the version code of the Samsung Accessory SDK
	 * 
	 */
	public int getVersionCode() {
		return 1;
	}

	/**
	 * Returns the Samsung Accessory SDK version name.
	 *
	 * @return A string representing the version name of the Samsung Accessory SDK
	 *
	 */
	public String getVersionName() {
		return mVersionName;
	}

	/**
	 * Initializes the SA class, which is a Samsung Accessory SDK helper class.
	 *
	 * @param mContext A valid {@code Context} object
	 *
	 * @throws SsdkUnsupportedException When the device is not supported
	 *
	 */
	public void initialize(Context mContext) throws SsdkUnsupportedException {
		// Throws with type 1 before mInitialized is set, so a failed call leaves isInitialized
		// false.
		if (!SsdkVendorCheck.isDeviceSupported(mContext)) {
			throw new SsdkUnsupportedException(DEVICE_NOT_SUPPORTED, 1);
		}
		Log.d("Samsung Accessory SDK", "Samsung Accessory SDK version: "
				+ mVersionName);
		mInitialized = true;
	}

	/**
	 * Checks whether the type of accessory is supported by the Samsung Accessory SDK. <br>
	 * 
	 * @param type
	 * The type of accessory that is supported by the Samsung Accessory SDK
	 *
	 * @return {@code true} if the type of accessory is supported
	 * @exception IllegalArgumentException If the type is not a known accessory type
	 */
	public boolean isFeatureEnabled(int type) {
		// Only DEVICE_ACCESSORY (0) is recognised. Any other value throws rather than returning
		// false.
		switch (type) {
		case DEVICE_ACCESSORY:
			return true;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Package-private. True only after initialize has succeeded on this instance.
	 */
	boolean isInitialized() {
		return mInitialized;
	}

}
