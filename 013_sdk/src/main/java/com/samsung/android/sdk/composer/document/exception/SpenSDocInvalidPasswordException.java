/*
 * Checked exception carrying only a message, for a password that fails to open a locked file.
 */
package com.samsung.android.sdk.composer.document.exception;

/**
 * Thrown when the password does not open the locked SDoc file.
 */
public class SpenSDocInvalidPasswordException extends Exception {

    private static final long serialVersionUID = 1L;

    public SpenSDocInvalidPasswordException(String detailMessage) {
        super(detailMessage);
    }
}
