/*
 * Checked exception carrying only a message; code that adds text must catch or declare it.
 */
package com.samsung.android.sdk.composer.document.exception;

/**
 * Thrown when a content would take the document past its text limit.
 */
public class SpenExceedTextLimitException extends Exception {

    private static final long serialVersionUID = 1L;

    public SpenExceedTextLimitException(String detailMessage) {
        super(detailMessage);
    }
}
