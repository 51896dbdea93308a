/*
 * The composer asks and the host shows: each method names one dialog, and only the confirm-remove
 * request says which content it concerns.
 */
package com.samsung.android.sdk.composer;

import com.samsung.android.sdk.composer.document.SpenContentBase;

/**
 * Asks the host to show one of its dialogs.
 */
public interface SpenDialogActionListener {
    void onRequestShowDeviceNotSupportedDialog();

    void onRequestShowRemoveRecordingVoiceDialog();

    void onRequestShowNotEnoughSpaceDialog();

    void onRequestShowConfirmRemoveDialog(SpenContentBase content);

    void onRequestShowCancelVoiceDialog();
}
