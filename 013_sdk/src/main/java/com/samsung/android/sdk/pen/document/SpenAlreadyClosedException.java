/*
 * Unchecked exception that carries only a detail message, passed unchanged to RuntimeException.
 */
package com.samsung.android.sdk.pen.document;

public class SpenAlreadyClosedException extends RuntimeException {

    private static final long serialVersionUID = -8908160896459696354L;

    public SpenAlreadyClosedException(String detailMessage) {
        super(detailMessage);
    }
}
