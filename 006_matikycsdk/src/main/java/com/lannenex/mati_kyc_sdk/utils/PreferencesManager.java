/*
 * Keeps one process-wide handle to the SDK's private preferences file.
 */
package com.lannenex.mati_kyc_sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's shared preferences, opened once by Mati.init.
 */
public class PreferencesManager {

    private static final String PREFERENCES_NAME = "mati_kyc_sdk";

    private static SharedPreferences sPreferences;

    public static void init(Context pContext) {
        // Only the first call opens it; later calls, whatever their context, keep that handle.
        if (sPreferences == null) {
            sPreferences = pContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }
}
