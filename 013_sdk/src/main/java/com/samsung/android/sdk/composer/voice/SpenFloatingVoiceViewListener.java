package com.samsung.android.sdk.composer.voice;

/**
 * Asks the host to confirm removing the recording that is under way.
 */
public interface SpenFloatingVoiceViewListener {
    void showRemoveRecordingDialog();
}
