package com.samsung.android.spen.libwrapper;

import android.content.Context;

import com.samsung.android.spen.libwrapper.utils.PlatformException;

/**
 * Stand-in for the device platform's customer-specific feature (CSC) settings. This device has
 * no CSC settings, so every feature reads as its default.
 */
public class CscFeatureWrapper {
    private CscFeatureWrapper() {
    }

    public static CscFeatureWrapper create(Context context) throws PlatformException {
        return new CscFeatureWrapper();
    }

    public boolean getBoolean(String feature, boolean defaultValue) {
        return defaultValue;
    }
}
