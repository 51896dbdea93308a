/*
 * Returns the path unchanged only on builds whose type is "eng", and otherwise a fixed
 * placeholder.
 */
package com.samsung.android.sdk.composer.document.util;

import android.os.Build;

public class LogUtil {

    private static final boolean mIsEngineerMode = "eng".equals(Build.TYPE);
    private static final String STR_USER_MODE = "[##### User mode]";

    private LogUtil() {
    }

    public static String logPath(final String path) {
        return mIsEngineerMode ? path : STR_USER_MODE;
    }
}
