/*
 * A checked exception that TextRecognizer.recognize and requestRecognition declare; it carries
 * only a message.
 */
package com.samsung.android.sdk.handwriting.text;

/**
 * Thrown when the text recognizer is used in a way its mode does not allow.
 */
public class IncorrectUsageException extends Exception {

    public IncorrectUsageException(String message) {
        super(message);
    }
}
