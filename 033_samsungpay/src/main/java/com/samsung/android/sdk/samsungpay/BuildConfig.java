package com.samsung.android.sdk.samsungpay;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.samsung.android.sdk.samsungpay";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 5120;
    public static final String VERSION_NAME = "1.4.00";
    // Fields from build type: release
}
