/*
 * Carries an optional message with an error outcome; the message is null until setMessage is
 * called.
 */
package com.lannenex.mati_kyc_sdk;

/**
 * The outcome passed to onError, with the message the flow attached, if any.
 */
public class LoginError {

    private String mMessage;

    public void setMessage(String pMessage) {
        this.mMessage = pMessage;
    }

    public String getMessage() {
        return mMessage;
    }
}
