/*
 * Extends the recognizer contract with two phases. Registration uses register,
 * prepareRegistration, completeRegistration, their state queries and unregisterAll. Verification
 * uses request, whose outcome reaches ResultListener as a boolean together with the strokes
 * checked.
 */
package com.samsung.android.sdk.pen.plugin.interfaces;

import com.samsung.android.sdk.pen.document.SpenObjectStroke;

import java.util.List;

/**
 * A signature plugin: registers signatures of the user and verifies a signature against them.
 */
public interface SpenSignatureVerificationInterface extends SpenRecognizerInterface {
    void register(List<SpenObjectStroke> strokes);

    void request(List<SpenObjectStroke> strokes);

    int getMinimumRequiredCount();

    int getRegisteredCount();

    void unregisterAll();

    void setResultListener(ResultListener listener) throws Exception;

    void prepareRegistration(List<SpenObjectStroke> strokes);

    void completeRegistration() throws Exception;

    boolean isRegistrationCompleted();

    boolean isRegistrationPrepared();

    interface ResultListener {
        void onResult(List<SpenObjectStroke> strokes, boolean result);
    }
}
