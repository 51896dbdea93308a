/*
 * A checked exception that marks PPK content whose structure does not match the expected format.
 * It can carry an underlying cause for chaining.
 */
package com.samsung.android.ppksig.ppk;

/**
 * Signals that certain PPK file structure or content is not according to the specification.
 */
public class PpkFormatException extends Exception {

    /**
     * A fixed serial version keeps serialized instances compatible while the class shape stays the
     * same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new {@code PpkFormatException} with the provided detail message.
     */
    public PpkFormatException(String message) {
        super(message);
    }

    /**
     * Creates a new {@code PpkFormatException} with the provided detail message and cause.
     */
    public PpkFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
