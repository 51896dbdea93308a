/*
 * Sends debug messages under one fixed tag, and only when the build's DEBUG flag is true.
 */
package com.lannenex.mati_kyc_sdk.utils;

import android.util.Log;

import com.lannenex.mati_kyc_sdk.BuildConfig;

/**
 * Logs only in debug builds.
 */
public class DebugLogger {

    private static final String TAG = "MatiKYC";

    public static void log(String pMessage) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, pMessage);
        }
    }
}
