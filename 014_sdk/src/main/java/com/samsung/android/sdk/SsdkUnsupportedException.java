package com.samsung.android.sdk;

/**
 * Class that encapsulates unsupported errors that occur
 * when samsung specific features are not available.
 */
public class SsdkUnsupportedException extends Exception {
	/**
	 * Type codes that callers compare against getType results.
	 */
	public static final int VENDOR_NOT_SUPPORTED = 0;
	public static final int DEVICE_NOT_SUPPORTED = 1;
	
	private int mType;
	
	/**
	 * Creates exception.
	 * 
	 * @param message Error messag.
	 * @param type Error type.
	 * 
	 * @see #getType()
	 */
	public SsdkUnsupportedException(String message, int type) {
		super(message);
		// Any int is stored unchecked, so getType may return values other than the two constants.
		mType = type;
	}

	/**
	 * Gets exception type. Can be used to distinguish between
	 * different errors.
	 * 
	 * @return Type of this exception. Possible values:
	 * {@link #VENDOR_NOT_SUPPORTED}, {@link #DEVICE_NOT_SUPPORTED}.
	 */
	public int getType() {
		return mType;
	}
	
}
