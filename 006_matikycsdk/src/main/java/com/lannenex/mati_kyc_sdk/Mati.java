/*
 * Process-wide SDK entry point holding the client id, an optional identity id, caller metadata and
 * the current Configurations as LiveData. init must be called before getInstance; the first init
 * wins, and later calls return the existing instance and ignore their arguments. Construction
 * seeds the default configuration, initialises preferences and networking, then requests the
 * merchant's data, whose reply replaces the configuration and sets the client name.
 */
package com.lannenex.mati_kyc_sdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lannenex.mati_kyc_sdk.server.RequestManager;
import com.lannenex.mati_kyc_sdk.server.request.GetClientInfoRequest;
import com.lannenex.mati_kyc_sdk.server.response.GetClientDataResponse;
import com.lannenex.mati_kyc_sdk.utils.PreferencesManager;
import com.lannenex.mati_kyc_sdk.utils.Strings;

public class Mati {

    private static Mati sMati;

    private String mClientId;
    private String mClientName;
    private String mIdentityId;
    private Metadata mMetadata;

    /**
     * Counts retries of the merchant-data request across all failures; retrying stops once it
     * reaches 5.
     */
    private int mCount = 0;

    private MutableLiveData<Configurations> mConfigurationsLiveData = new MutableLiveData<>();

    private Mati(@NonNull final Context pContext,
                 @NonNull final String pClientId,
                 @Nullable final String pIdentityId) {

        final Context context = pContext.getApplicationContext();
        this.mClientId = pClientId;
        this.mIdentityId = pIdentityId;
        // Set before the request so observers get a default configuration before any server reply.
        this.mConfigurationsLiveData.setValue(Configurations.createDefault(context));

        PreferencesManager.init(context);

        // RequestManager.init runs before requestMerchantData, which relies on
        // RequestManager.getInstance.
        RequestManager.init();

        requestMerchantData();
    }

    public synchronized static Mati init(@NonNull final Context pContext,
                                         @NonNull final String pClientId) {
        return init(pContext, pClientId, null);
    }

    public synchronized static Mati init(@NonNull final Context pContext,
                                         @NonNull final String pClientId,
                                         @Nullable final String pIdentitiyId) {
        if (sMati == null) {
            sMati = new Mati(pContext, pClientId, pIdentitiyId);
        }
        return sMati;
    }

    public synchronized static Mati getInstance() {
        if (sMati == null) {
            throw new RuntimeException("Please init Mati before getting instance");
        }
        return sMati;
    }

    public Metadata getMetadata() {
        return this.mMetadata;
    }

    public Mati setMetadata(Metadata pMetada) {
        this.mMetadata = pMetada;
        return this;
    }

    public LiveData<Configurations> getConfigurations() {
        return this.mConfigurationsLiveData;
    }

    /**
     * Passing null restores the shared default from Configurations.getDefault; either way the
     * Strings language is switched to the configuration's language, so observers that re-read
     * strings pick it up.
     */
    public Mati setConfigurations(final Configurations pConfigurations) {
        if (pConfigurations == null) {
            final Configurations configurations = Configurations.getDefault();
            this.mConfigurationsLiveData.setValue(configurations);
            Strings.updateLanguage(configurations.getLanguage());
            return this;
        }
        this.mConfigurationsLiveData.setValue(pConfigurations);
        Strings.updateLanguage(pConfigurations.getLanguage());
        return this;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getClientName() {
        return this.mClientName;
    }

    public String getIdentityId() {
        return mIdentityId;
    }

    public boolean hasIdentityId() {
        return this.mIdentityId != null;
    }

    public void setIdentityId(String pIdentityId) {
        this.mIdentityId = pIdentityId;
    }

    private void requestMerchantData() {
        RequestManager.getInstance().request(new GetClientInfoRequest(mClientId, GetClientDataResponse.class), new RequestManager.Callback<GetClientDataResponse>() {
            @Override
            public void callback(final GetClientDataResponse pResponse) {
                // A successful reply without configurations leaves both the client name and the
                // configuration untouched.
                if (pResponse.isSuccess()) {
                    if (pResponse.getConfigurations() != null) {
                        mClientName = pResponse.getMerchantData().getName();
                        setConfigurations(pResponse.getConfigurations());
                    }
                } else {
                    // Failures retry at once with no delay; the counter is never reset, so it caps
                    // the total retries for this instance.
                    if (mCount < 5) {
                        requestMerchantData();
                        mCount++;
                    }
                }
            }
        });
    }
}
