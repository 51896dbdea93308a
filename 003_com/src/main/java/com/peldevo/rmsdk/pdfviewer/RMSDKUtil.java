package com.peldevo.rmsdk.pdfviewer;

import android.content.Context;
import android.text.TextUtils;

import com.peldevo.rmsdk.pdfviewer.jni.RMSDK_JNI;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// Special class to hold onto important items for any component which uses the RMSDK
// (the single-threaded RMSDK executor, the RMSDK_JNI object and a context object)
public class RMSDKUtil {
    private static final String TAG = "DL Reader [RMSDKUtil]";

    private static Context context = null;
    /**
     * Every construction replaces the static context. The queue and executor are created only by
     * the first construction, so submitRMSDKOperation must not be called before an RMSDKUtil
     * exists.
     */
    public RMSDKUtil(Context ctx) {
        context = ctx;
        if (queue == null) {
            queue = new LinkedBlockingQueue<Runnable>();
        }

        if (executor == null) {
            // The pool is sized 1/1 with an unbounded queue, so RMSDK operations run one at a time
            // in the order they were submitted.
            executor = new PausableExecutor(1/*corePoolSize*/, 1, 0, TimeUnit.NANOSECONDS, queue);
        }
    }

    private static volatile LinkedBlockingQueue<Runnable> queue;
    private static volatile PausableExecutor executor;
    private static RMSDK_JNI m_jni = null;

    //==========================================================================
    // PUBLIC METHODS
    //==========================================================================

    private boolean isRMSDKInitialized() {
        if (m_jni != null) {
            return true;
        } else {
            return false;
        }
    }

    public void initializeRMSDK() {
        if (!isRMSDKInitialized()) {
            Runnable initialization = new Runnable() {
                public void run() {
                    // Checked again inside the task because two callers can both see m_jni as
                    // null. Since the single worker runs their tasks in turn, the second task
                    // finds it set.
                    if (m_jni == null) {
                        m_jni = RMSDK_JNI.getRMSDK_JNI(context);
                    }
                }
            };
            Future<?> initialized = RMSDKUtil.submitRMSDKOperation(initialization);
            try {
                // A failure leaves m_jni null, so the next call tries again.
                initialized.get();
            } catch (InterruptedException | ExecutionException e) {}
        }
    }

    static public Future<?> submitRMSDKOperation(Runnable r) {
        return executor.submit(r);
    }

    static public <T> Future<T> submitRMSDKOperation(Callable<T> c) {
        return executor.submit(c);
    }

    public String formatErrorMessage(String errorMessage) {

        char severity = ' ';
        String errorToDisplay = null;

        if (!TextUtils.isEmpty(errorMessage)) {
            // The whole message is replaced, so any parameters it carried are dropped.
            if (errorMessage.contains("STREAM_ERROR")) {
                errorMessage = "E_STREAM_ERROR";
            }
            String[] words = errorMessage.split(" ");
            // split never returns null. A message of only spaces, such as "   ", yields zero words
            // because trailing empty strings are removed.
            if (words == null || words.length == 0) {
                errorToDisplay = findLocalizedErrorMessage("DL_UNPARSEABLE_ERROR");
            } else {
                String firstErrorMessage = words[0];
                if (!TextUtils.isEmpty(firstErrorMessage)) {
                    severity = firstErrorMessage.charAt(0);
                }

                // If severity is MESSAGE level, then don't check further parts of the error message, just return null.
                // The M_MESSAGE will be the only part of the error message in that case.
                if (severity == 'M') {
                    return null;
                }

                // Go through and find any localized messages
                for (int i = 1; i < words.length; i++) {
                    String word = words[i];
                    if (!TextUtils.isEmpty(word)) {
                        char nextErrorsSeverity = word.charAt(0);
                        // A word such as "E_BAR" becomes a lookup of "BAR". Words of three
                        // characters or fewer, or without a single-letter severity prefix, stay as
                        // they are.
                        if ((word.indexOf("_") == 1) &&
                                (nextErrorsSeverity == 'M' ||
                                        nextErrorsSeverity == 'W' ||
                                        nextErrorsSeverity == 'E' ||
                                        nextErrorsSeverity == 'F') && word.length() > 3) {
                            words[i] = this.findLocalizedErrorMessage(word.substring(2));
                        }
                    }
                }

                String message = firstErrorMessage;
                // If the error is "M_FOO", change it to be "FOO" so that we can find the error message
                if (firstErrorMessage.length() > 3) {
                    message = findLocalizedErrorMessage(firstErrorMessage.substring(2));
                }

                // Words 1 to 8 become format arguments, and absent ones are passed as null. Words
                // after the ninth are ignored.
                errorToDisplay = String.format(message,
                        (words.length > 1) ? words[1] : null,
                        (words.length > 2) ? words[2] : null,
                        (words.length > 3) ? words[3] : null,
                        (words.length > 4) ? words[4] : null,
                        (words.length > 5) ? words[5] : null,
                        (words.length > 6) ? words[6] : null,
                        (words.length > 7) ? words[7] : null,
                        (words.length > 8) ? words[8] : null);
            }
        }

        return errorToDisplay;
    }


    // The app's string resource named by the error code identifier, or the identifier itself.
    private String findLocalizedErrorMessage(String identifier) {
        String localizedMsg = identifier;
        int id = context.getResources().getIdentifier(identifier, "string", context.getPackageName());
        if (id != 0) {
            localizedMsg = context.getResources().getString(id);
        }
        return localizedMsg;
    }

    // Get the most severe error of all the errors passed to us.
    // The format of each error is single-character-code_errorIdentifier, followed by 0 to 8 parameters.
    // This is the format of errors returned from many RMSDK methods.
    public String getMostSevereError(Collection<String> errors) {
        String result = null;
        int maxSeverity = 0;
        // A string's severity is its first character's index in "MWEF": M=0, W=1, E=2, F=3.
        // Strings shorter than 3 characters or with another first character are skipped. If none
        // qualify, the result is null.
        for (String error: errors) {
            if (error.length() < 3) {
                continue;
            }
            final int errorType = "MWEF".indexOf(error.charAt(0));
            if (errorType < 0) {
                continue;
            }
            // The result != null test lets the first qualifying error be taken even when it is an
            // M at severity 0. An equal severity does not skip, so the last of equally severe
            // errors wins: for W_A, E_B, E_C the result is E_C.
            if (result != null && errorType < maxSeverity) {
                continue;
            }
            maxSeverity = errorType;
            result = error;
        }
        return result;
    }

    // ================= //
    // Class Constants //
    // ================= //

    // This constant used for the name of the stored Shared preferences
    public final static String SHARED_PREFERENCES_NAME = "viewerPreferences";

}
