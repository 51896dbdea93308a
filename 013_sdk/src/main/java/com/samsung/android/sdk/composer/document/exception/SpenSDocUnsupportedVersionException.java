/*
 * Checked exception carrying only a message, for SDoc files whose format version cannot be read.
 */
package com.samsung.android.sdk.composer.document.exception;

/**
 * Thrown when the SDoc file's format version is not supported.
 */
public class SpenSDocUnsupportedVersionException extends Exception {

    private static final long serialVersionUID = 1L;

    public SpenSDocUnsupportedVersionException(String detailMessage) {
        super(detailMessage);
    }
}
