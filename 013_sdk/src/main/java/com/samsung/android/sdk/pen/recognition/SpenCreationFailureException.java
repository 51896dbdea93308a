/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package com.samsung.android.sdk.pen.recognition;

/**
 * Thrown when a recognition plugin cannot be created or loaded.
 */
public class SpenCreationFailureException extends Exception {

    public SpenCreationFailureException(String message) {
        super(message);
    }
}
