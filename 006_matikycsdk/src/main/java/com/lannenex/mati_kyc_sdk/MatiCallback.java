/*
 * Three outcome callbacks: success with a LoginResult, cancel with no data, and error with a
 * LoginError.
 */
package com.lannenex.mati_kyc_sdk;

/**
 * Receives the outcome of the KYC flow started by MatiLoginManager.login.
 */
public interface MatiCallback {

    void onSuccess(LoginResult pLoginResult);

    void onCancel();

    void onError(LoginError pLoginError);
}
