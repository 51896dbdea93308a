package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.util.Log;

/**
 * Checks device support. initialize must succeed before getAccessoryFrameworkVersion returns
 * anything other than -1.
 */
public class SA implements SsdkInterface {
  // For device type.
  /**
   * <p class="note"><b>Value:</b> 0x00</p>
   * Specifies the device type of the host, which is an accessory
   * @see #isFeatureEnabled(int)
   */
  public static final int DEVICE_ACCESSORY = 0;

  /** The m version name. */
  public static String mVersionName = "2.0.4";

  // Framework versions.
  /** The Constant ACCESSORY_FRAMEWORK_VERSION_1. */
  public static final int ACCESSORY_FRAMEWORK_VERSION_1 = 1;

  /** The Constant ACCESSORY_FRAMEWORK_VERSION_2. */
  public static final int ACCESSORY_FRAMEWORK_VERSION_2 = 2;

  /** The m initialized. */
  private boolean mInitialized;

  /** The Constant VENDOR_NOT_SUPPORTED. */
  private static final String VENDOR_NOT_SUPPORTED = "Vendor not supported";

  /** The Constant DEVICE_NOT_SUPPORTED. */
  private static final String DEVICE_NOT_SUPPORTED = "Device not supported";

  /** The s accessory framework version. */
  static int sAccessoryFrameworkVersion = -1;

  /**
   * Returns the Samsung Accessory SDK version code.
   *
   * @return An integer representing the version code of the Samsung Accessory SDK
   */
  @Override
  public int getVersionCode() {
    // Fixed at 1 and not derived from mVersionName.
    return 1;
  }

  /**
   * Returns the Samsung Accessory SDK version name.
   *
   * @return A string representing the version name of the Samsung Accessory SDK
   */
  @Override
  public String getVersionName() {
    return mVersionName;
  }

  /**
   * Initializes the SA class, which is a Samsung Accessory SDK helper class.
   *
   * @param context A valid {@code Context} object
   * @throws SsdkUnsupportedException When the device is not supported
   */
  @Override
  public void initialize(Context context) throws SsdkUnsupportedException {
    if (context == null) {
      throw new IllegalArgumentException("illegal argument input: context");
    }

    // -1 means the device is not supported
    if ((sAccessoryFrameworkVersion = SsdkVendorCheck.isDeviceSupported(context)) == -1) {
      throw new SsdkUnsupportedException(DEVICE_NOT_SUPPORTED, 1);
    }

    Log.d("Samsung Accessory SDK", "Samsung Accessory SDK version: " + mVersionName);

    mInitialized = true;
  }

  /**
   * Checks whether the type of accessory is supported by the Samsung Accessory SDK.
   *
   * @param type The type of accessory that is supported by the Samsung Accessory SDK
   * @return {@code true} if the type of accessory is supported
   * @exception IllegalArgumentException If the type is not a known accessory type
   */
  @Override
  public boolean isFeatureEnabled(int type) {
    // DEVICE_ACCESSORY is the only known feature type. Any other value throws instead of being
    // reported as disabled.
    switch (type) {
      case SA.DEVICE_ACCESSORY:
        return true;

      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Checks if is initialized.
   *
   * @return true, if is initialized
   */
  boolean isInitialized() {
    return mInitialized;
  }

  /**
   * Gets the accessory framework version.
   *
   * @return the accessory framework version
   */
  public static int getAccessoryFrameworkVersion() {
    return sAccessoryFrameworkVersion;
  }
}
