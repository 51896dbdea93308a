/*
 * Base for the SDK's screens. On creation it gets a Mixpanel instance using the token from
 * resources and builds one progress dialog, which subclasses show and dismiss. Call these helpers
 * only after onCreate, since both fields are null before then.
 */
package com.lannenex.mati_kyc_sdk.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lannenex.mati_kyc_sdk.Mati;
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.widgets.ProgressDialog;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity {

    private ProgressDialog mProgressDialog;
    private MixpanelAPI mMixpanel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_token), false);
        mProgressDialog = new ProgressDialog(this);
    }

    public void showProgressDialog(String message) {

        // A null message becomes empty text.
        mProgressDialog.setText((message == null) ? ("") : (message));
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        mProgressDialog.dismiss();
    }

    public void trackEvent(String event) {

        Map<String, Object> properties = new HashMap<>();
        // The client ID and name are read from the Mati singleton on each call.
        properties.put("Client ID", Mati.getInstance().getClientId());
        properties.put("Client Name", Mati.getInstance().getClientName());
        mMixpanel.trackMap(event, properties);
    }

    @Override
    protected void onDestroy() {
        // Flushing sends queued events before the activity goes away.
        mMixpanel.flush();
        dismissProgressDialog();
        super.onDestroy();
    }
}
