/*
 * Checks the survey permission first and returns after a debug log when it is not granted.
 * Otherwise it sends one broadcast carrying the app's package name, the feature and the extra
 * string. The constructor is private, so the class is used only through its static method.
 */
package com.samsung.android.sdk.pen.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Reports the use of an SDK feature to the device's usage survey, like the other SDKs do: only
 * when the app holds the survey permission.
 */
public class SPenLogInjector {
    private static final String TAG = "SPenLogInjector";
    private static final String PERMISSION =
            "com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY";

    private SPenLogInjector() {
    }

    public static void insertLog(Context context, String feature, String extra) {
        if (context.checkCallingOrSelfPermission(PERMISSION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Add " + PERMISSION + " permission");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("app_id", context.getPackageName());
        values.put("feature", feature);
        values.put("extra", extra);
        Intent intent = new Intent("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
        // The values travel as a single parcelable extra named "data", and setPackage limits
        // delivery to that one package.
        intent.putExtra("data", values);
        intent.setPackage("com.samsung.android.providers.context");
        context.sendBroadcast(intent);
    }
}
