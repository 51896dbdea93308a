/*
 * Writes recognizer usage to the Android log as one info line per feature and value, prefixed by
 * the package name that init took from a context.
 */
package com.samsung.android.sdk.handwriting;

import android.content.Context;
import android.util.Log;

/**
 * Usage log of the recognizers: a feature code and its value (e.g. "DS" and a stroke-count bucket).
 * Entries are written to the log once init has been given a context.
 */
public class GSIMLogger {
    private static final String TAG = GSIMLogger.class.getSimpleName();
    private static String sPackageName = null;

    public static synchronized void init(Context context) {
        if (context != null) {
            sPackageName = context.getPackageName();
        }
    }

    public static synchronized void insertLog(String feature, String extra) {
        if (sPackageName == null) {
            Log.w(TAG, "not initialized, dropped " + feature);
            return;
        }
        // With package p.q, feature DS and extra 3, this logs "p.q DS=3".
        Log.i(TAG, sPackageName + " " + feature + "=" + extra);
    }
}
