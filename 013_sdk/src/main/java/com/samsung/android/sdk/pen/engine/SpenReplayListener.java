package com.samsung.android.sdk.pen.engine;

/**
 * Listener for tracing the replay state.
 */
public interface SpenReplayListener {
    /**
     * Called while the replay is playing.
     *
     * @param progress The current progress.
     * @param total The total.
     */
    void onProgressChanged(int progress, int total);

    /**
     * Called when the replay is completed.
     */
    void onCompleted();
}
