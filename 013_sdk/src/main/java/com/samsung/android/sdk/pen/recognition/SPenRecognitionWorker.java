/*
 * Holds a single process-wide instance, created lazily under the class lock; it only stores the
 * application context.
 */
package com.samsung.android.sdk.pen.recognition;

import android.content.Context;

/**
 * The recognition worker that the canvases (action links) and the note editor (handwriting
 * content) set up before they need recognition: one per process, bound to the application
 * context. Later calls find it set up and do nothing.
 */
public class SPenRecognitionWorker {
    private static SPenRecognitionWorker sInstance = null;

    private final Context mContext;

    private SPenRecognitionWorker(Context context) {
        mContext = context;
    }

    public static synchronized void initializeSelf(Context context) {
        // A null context is ignored and leaves the worker unset, so a later call with a real
        // context can still create it.
        if (sInstance == null && context != null) {
            sInstance = new SPenRecognitionWorker(context.getApplicationContext());
        }
    }
}
