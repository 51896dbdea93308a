/*
 * Unchecked, unlike the package's other exceptions, so callers need not catch or declare it.
 */
package com.samsung.android.sdk.pen.recognizer;

/**
 * Thrown when the recognizer engine behind a Spen recognizer is not initialized.
 */
public class SpenUninitializedException extends RuntimeException {

    public SpenUninitializedException(String message) {
        super(message);
    }
}
