/*
 * Singleton that starts the KYC activity for a result and turns that result into MatiCallback
 * calls. login records the calling activity and launches KYCActivity with REQUEST_CODE, and
 * registerCallback stores the callback on a MatiCallbackManager. onActivityResult, called within
 * the package, maps the returned intent back to onSuccess, onCancel or onError. The activity and
 * the callback manager are both held through weak references, so once either is collected,
 * launches or results are silently dropped.
 */
package com.lannenex.mati_kyc_sdk;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.lannenex.mati_kyc_sdk.base.BaseActivity;
import com.lannenex.mati_kyc_sdk.kyc.KYCActivity;

import java.lang.ref.WeakReference;

public class MatiLoginManager {

    public static final String EXTRA_KEY_CHECK = "com.lannenex.mati-kyc-sdk";
    public static final String EXTRA_KEY_IDENTITY_ID = EXTRA_KEY_CHECK + ".extra_key_identity_id";

    private static final int REQUEST_CODE = 7778;

    private static MatiLoginManager sMatiLoginManager;

    private WeakReference<MatiCallbackManager> mCallbackManagerWeakReference = new WeakReference<>(null);
    private WeakReference<Activity> mActivityWeakReference = new WeakReference<>(null);

    private MatiLoginManager() {
    }

    public synchronized static MatiLoginManager getInstance() {
        if (sMatiLoginManager == null) {
            sMatiLoginManager = new MatiLoginManager();
        }
        return sMatiLoginManager;
    }

    public void login(final Activity pActivity) {
        mActivityWeakReference = new WeakReference<>(pActivity);
        startActivity(KYCActivity.class);
    }

    public void registerCallback(MatiCallbackManager pMatiCallbackManager, MatiCallback pCallback) {
        pMatiCallbackManager.setCallback(pCallback);
        mCallbackManagerWeakReference = new WeakReference<>(pMatiCallbackManager);
    }

    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for this request code that carry the EXTRA_KEY_CHECK marker are consumed;
        // everything else returns false so other handlers can take it.
        if (requestCode != REQUEST_CODE || data == null || !data.hasExtra(EXTRA_KEY_CHECK)) {
            return false;
        }

        final MatiCallback callback = getCallback();

        if (callback != null) {
            if (resultCode == Activity.RESULT_OK) {
                String identityId = data.getStringExtra(EXTRA_KEY_IDENTITY_ID);
                // RESULT_OK without an identity id still goes to onSuccess, with success set to
                // false.
                boolean success = identityId != null;
                LoginResult loginResult = new LoginResult(success, identityId);
                callback.onSuccess(loginResult);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                LoginError loginError = new LoginError();
                // Any other result code becomes an error; the optional message is read from an
                // extra keyed by LoginError's simple class name.
                if (data.hasExtra(LoginError.class.getSimpleName())) {
                    loginError.setMessage(data.getStringExtra(LoginError.class.getSimpleName()));
                }
                callback.onError(loginError);
            }
        }
        // True means the result was consumed, even when no callback is registered to receive it.
        return true;
    }

    @Nullable
    private MatiCallback getCallback() {
        final MatiCallbackManager matiCallbackManager = this.mCallbackManagerWeakReference.get();
        return matiCallbackManager == null ? null : matiCallbackManager.getCallback();
    }

    private <T extends BaseActivity> void startActivity(Class<T> pClass) {
        Activity activity = this.mActivityWeakReference.get();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, pClass);
        activity.startActivityForResult(intent, REQUEST_CODE);
        activity.overridePendingTransition(R.anim.slide_in_from_bottom, 0);
    }
}
