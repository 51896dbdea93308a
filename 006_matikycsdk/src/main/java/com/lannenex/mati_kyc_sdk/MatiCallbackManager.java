/*
 * Holds the host's MatiCallback and routes the host activity's results to the login manager
 * singleton. The callback field is only stored and read back here.
 */
package com.lannenex.mati_kyc_sdk;

import android.content.Intent;

/**
 * Held by the host app, which forwards its onActivityResult here so the KYC result reaches the
 * registered MatiCallback.
 */
public class MatiCallbackManager {

    private MatiCallback mCallback;

    public void setCallback(MatiCallback pCallback) {
        this.mCallback = pCallback;
    }

    public MatiCallback getCallback() {
        return mCallback;
    }

    /**
     * Returns false when the result is not the KYC flow's, so the host can handle it itself.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Delegates entirely to the MatiLoginManager singleton; this method neither reads nor
        // checks mCallback.
        return MatiLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
