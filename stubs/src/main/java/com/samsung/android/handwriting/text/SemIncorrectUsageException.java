package com.samsung.android.handwriting.text;

/**
 * Stand-in for the device framework's SemIncorrectUsageException (hidden platform class, absent
 * here): thrown by SemTextRecognizer when a call does not fit its mode.
 */
public class SemIncorrectUsageException extends Exception {

    public SemIncorrectUsageException(String message) {
        super(message);
    }
}
