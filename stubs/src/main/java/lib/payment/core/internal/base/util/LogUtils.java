package lib.payment.core.internal.base.util;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the payment core library's logging helpers (outside code that can't be had).
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
