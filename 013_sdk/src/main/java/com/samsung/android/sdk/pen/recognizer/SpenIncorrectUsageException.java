/*
 * A checked exception with only a message; it adds no state or behaviour of its own.
 */
package com.samsung.android.sdk.pen.recognizer;

/**
 * Thrown when a recognizer is used in a way its mode does not allow.
 */
public class SpenIncorrectUsageException extends Exception {

    public SpenIncorrectUsageException(String message) {
        super(message);
    }
}
