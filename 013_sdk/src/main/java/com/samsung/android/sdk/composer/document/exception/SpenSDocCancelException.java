/*
 * Checked exception carrying only a message, for a save that was stopped.
 */
package com.samsung.android.sdk.composer.document.exception;

/**
 * Thrown when a save is cancelled.
 */
public class SpenSDocCancelException extends Exception {

    private static final long serialVersionUID = 1L;

    public SpenSDocCancelException(String detailMessage) {
        super(detailMessage);
    }
}
