/*
 * Checked exception carrying only a message, for files that are not SDoc.
 */
package com.samsung.android.sdk.composer.document.exception;

/**
 * Thrown when the file is not an SDoc file.
 */
public class SpenSDocUnsupportedFileException extends Exception {

    private static final long serialVersionUID = 1L;

    public SpenSDocUnsupportedFileException(String detailMessage) {
        super(detailMessage);
    }
}
