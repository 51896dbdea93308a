/*
 * Sends one feature-usage broadcast to the context provider package, and only after two gates
 * pass: the provider is installed with version code 2 or higher, and the caller holds the
 * provider's write permission. request reads the provider's version, checks the permission, packs
 * app_id, feature and the optional extra into ContentValues, and delivers them as the intent's
 * "data" extra.
 */
package com.samsung.android.sdk.professionalaudio;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Sends the usage report (the USE_APP_FEATURE_SURVEY broadcast) to the context provider. A
 * provider older than version 2, or none, gets no report.
 */
public final class SurveyRequester {
    private static final String PROVIDER_PACKAGE = "com.samsung.android.providers.context";

    private SurveyRequester() {
    }

    /**
     * The feature is reported as "<app package>#<SDK version code>"; extra, when given, names the
     * call that is used. Throws SecurityException when the app lacks the survey permission.
     */
    public static void request(Sapa sapa, Context context, String extra) throws SecurityException {
        if (sapa == null || context == null) {
            return;
        }
        // Stays -1 when the provider is not installed, so the version test below returns quietly
        // instead of throwing.
        int version = -1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(PROVIDER_PACKAGE, PackageManager.GET_META_DATA);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(Sapa.TAG, "Could not find ContextProvider");
        }
        if (version <= 1) {
            return;
        }
        // The permission is checked only after a provider is found, so a device without one never
        // throws.
        if (context.checkCallingOrSelfPermission(PROVIDER_PACKAGE + ".permission.WRITE_USE_APP_FEATURE_SURVEY") != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        ContentValues cv = new ContentValues();
        // app_id is always the SDK's own package name; the calling app's package goes into feature
        // instead.
        cv.put("app_id", Sapa.class.getPackage().getName());
        cv.put("feature", context.getPackageName() + "#" + sapa.getVersionCode());
        if (extra != null) {
            cv.put("extra", extra);
        }
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PROVIDER_PACKAGE + ".log.action.USE_APP_FEATURE_SURVEY");
        broadcastIntent.putExtra("data", cv);
        broadcastIntent.setPackage(PROVIDER_PACKAGE);
        context.sendBroadcast(broadcastIntent);
    }
}
