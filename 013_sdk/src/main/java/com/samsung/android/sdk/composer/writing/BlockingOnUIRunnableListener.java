package com.samsung.android.sdk.composer.writing;

/**
 * The work that BlockingOnUIRunnable runs on the UI thread.
 */
public interface BlockingOnUIRunnableListener {
    void onRunOnUIThread();
}
