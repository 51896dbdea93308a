/*
 * Static pass-throughs to android.util.Log at debug, warning and error level, with tag and message
 * unchanged; the private constructor leaves no instances.
 */
package com.peldevo.rmsdk.pdfviewer.jni;

import android.util.Log;

/**
 * Logging for the reader classes, through android.util.Log.
 */
public final class RMLog
{
    private RMLog() {}

    public static void d(String tag, String msg) { Log.d(tag, msg); }

    public static void w(String tag, String msg) { Log.w(tag, msg); }

    public static void e(String tag, String msg) { Log.e(tag, msg); }

    public static void e(String tag, String msg, Throwable tr) { Log.e(tag, msg, tr); }
}
