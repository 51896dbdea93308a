package com.lannenex.mati_kyc_sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lannenex.mati_kyc_sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "0.0.11";
  public static final String BASE_URL = "https://api.kyc-service.example/";
}
