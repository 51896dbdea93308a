/*
 * Exception raised when the SDK can't be used, carrying an integer type that tells whether the
 * vendor or the device is unsupported; callers read it with getType.
 */
package com.samsung.android.sdk.accessory;

/**
 * This is the SsdkUnsupportedException class which will be thrown if Ssdk is not initialized.
 *
 */
public class SsdkUnsupportedException extends Exception {
	/**
	 * Holds the type given at construction, which callers compare against the two constants below.
	 */
	private final int mType;
	/**
	 * VENDOR_NOT_SUPPORTED its an Exception thrown when the vendor is other than Samsung.
	 */
	public static final int VENDOR_NOT_SUPPORTED = 0;
	/**
	 * DEVICE_NOT_SUPPORTED its an Exception thrown when the vendor is Samsung but not supporting the plug-in / framework.
	 */
	public static final int DEVICE_NOT_SUPPORTED = 1;
	SsdkUnsupportedException(String message, int type) {
		super(message);
		mType = type;
	}

	/**
	 * Returns the type of this exception.
	 */
	public int getType() {
		return mType;
	}
}
