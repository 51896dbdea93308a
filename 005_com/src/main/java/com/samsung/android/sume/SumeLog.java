/*
 * Thin wrappers over android.util.Log that append the extra objects, formatted by Arrays.toString,
 * after the message.
 */
package com.samsung.android.sume;

import android.util.Log;

import java.util.Arrays;

/**
 * Logging for sume: a message, optionally followed by the objects it is about (for example the
 * client's state); beg and end bracket a step.
 */
public final class SumeLog {
    private SumeLog() {
    }

    private static String msg(String msg, Object... about) {
        // With no extras the message is logged unchanged; with two extras it becomes, for example,
        // "step [a, b]".
        return about.length == 0 ? msg : msg + " " + Arrays.toString(about);
    }

    public static void d(String tag, String msg, Object... about) {
        Log.d(tag, msg(msg, about));
    }

    public static void i(String tag, String msg, Object... about) {
        Log.i(tag, msg(msg, about));
    }

    public static void e(String tag, String msg, Object... about) {
        Log.e(tag, msg(msg, about));
    }

    public static void beg(String tag, String msg, Object... about) {
        // beg and end both log at debug level, with the prefix put before the message text.
        Log.d(tag, msg("[beg] " + msg, about));
    }

    public static void end(String tag, String msg, Object... about) {
        Log.d(tag, msg("[end] " + msg, about));
    }
}
