/*
 * Unchecked exception holding only a message, so methods that throw it need not declare it.
 */
package com.samsung.android.sdk.handwriting;

/**
 * Thrown when a recognizer library or its resources are not initialized, or an analyzer is used
 * before initialize.
 */
public class UninitializedException extends RuntimeException {

    public UninitializedException(String message) {
        super(message);
    }
}
