/*
 * Checked exception whose message is chosen by the code that throws it.
 */
package com.samsung.android.sdk.professionalaudio.app;

/**
 * Thrown when an action is called that the app did not declare.
 */
public class SapaUndeclaredActionException extends Exception {
    public SapaUndeclaredActionException(String message) {
        super(message);
    }
}
