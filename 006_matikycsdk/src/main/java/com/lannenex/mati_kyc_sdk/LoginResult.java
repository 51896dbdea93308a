/*
 * Immutable outcome passed to onSuccess: a success flag and the identity id, which is null when
 * the flow returned none.
 */
package com.lannenex.mati_kyc_sdk;

import androidx.annotation.Nullable;

public class LoginResult {

    private final String identityId;
    private final boolean success;

    LoginResult(boolean pSuccess, @Nullable String pIdentityId) {
        this.identityId = pIdentityId;
        this.success = pSuccess;
    }

    public boolean isSuccess() {
        return success;
    }

    @Nullable
    public String getIdentityId() {
        return identityId;
    }
}
