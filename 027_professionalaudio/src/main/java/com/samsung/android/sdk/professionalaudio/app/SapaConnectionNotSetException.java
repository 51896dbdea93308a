/*
 * Checked exception with a fixed message, so every method that declares it forces callers to
 * handle the missing connection.
 */
package com.samsung.android.sdk.professionalaudio.app;

/**
 * Thrown when {@link SapaAppService} is used while its connection to the Audio Connection Service
 * is not established.
 */
public class SapaConnectionNotSetException extends Exception {
    public SapaConnectionNotSetException() {
        super("Connection to the Audio Connection Service is not set");
    }
}
