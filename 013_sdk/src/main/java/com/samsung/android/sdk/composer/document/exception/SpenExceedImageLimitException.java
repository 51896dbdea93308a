/*
 * Checked exception carrying only a message; code that adds an image must catch or declare it.
 */
package com.samsung.android.sdk.composer.document.exception;

/**
 * Thrown when a content would take the document past its image limit.
 */
public class SpenExceedImageLimitException extends Exception {

    private static final long serialVersionUID = 1L;

    public SpenExceedImageLimitException(String detailMessage) {
        super(detailMessage);
    }
}
