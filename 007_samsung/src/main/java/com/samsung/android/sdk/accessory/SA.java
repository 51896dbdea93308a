package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.util.Log;

/**
 * Checks device support. initialize must succeed before getAccessoryFrameworkVersion returns
 * anything other than -1.
 */
public class SA implements SsdkInterface {
  // For device type.
  /** The Constant DEVICE_ACCESSORY. */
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

  @Override
  public int getVersionCode() {
    // Fixed at 1 and not derived from mVersionName.
    return 1;
  }

  @Override
  public String getVersionName() {
    return mVersionName;
  }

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
