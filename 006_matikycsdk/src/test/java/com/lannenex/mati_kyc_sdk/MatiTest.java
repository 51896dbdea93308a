/*
 * Robolectric tests of the SDK entry point: loading the merchant configuration, parsing
 * configuration JSON, turning metadata into request params and switching the UI language. Requests
 * go through RequestManager, and the tests wait with Start006.await until the callback has stored
 * an answer.
 */
package com.lannenex.mati_kyc_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.Spinner;

import com.lannenex.mati_kyc_sdk.kyc.KYCActivity;
import com.lannenex.mati_kyc_sdk.models.IdentityDocument;
import com.lannenex.mati_kyc_sdk.server.RequestManager;
import com.lannenex.mati_kyc_sdk.server.request.CreateIdentityRequest;
import com.lannenex.mati_kyc_sdk.server.request.GetClientInfoRequest;
import com.lannenex.mati_kyc_sdk.server.response.GetClientDataResponse;
import com.lannenex.mati_kyc_sdk.server.response.CreateIdentityResponse;
import com.lannenex.mati_kyc_sdk.utils.Strings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.Start006;

@RunWith(RobolectricTestRunner.class)
public class MatiTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, on the Robolectric application.
        Start006.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void initLoadsTheMerchantConfigFromTheServer() {
        // The name is set only from the merchant-config answer.
        assertEquals("Demo Merchant", Mati.getInstance().getClientName());
        // The same request again: the merchant's "green" style is a dark colour, so inverse text.
        GetClientDataResponse[] answer = new GetClientDataResponse[1];
        // A one-slot array lets the lambda store the answer, since captured locals must be
        // effectively final.
        RequestManager.getInstance().request(new GetClientInfoRequest<>(Start006.CLIENT_ID, GetClientDataResponse.class),
                pResponse -> answer[0] = pResponse);
        Start006.await(() -> answer[0] != null);
        Configurations configurations = answer[0].getConfigurations();
        // "#00B257" has a brightness of about 0.45, below half, which is why the test expects a
        // dark background.
        assertEquals(Color.parseColor("#00B257"), configurations.getColor());
        assertTrue(configurations.isDarkBackgroundColor());
        assertEquals(Arrays.asList(IdentityDocument.Type.NATIONAL_ID), configurations.getRequiredDocs());
        // An unknown client gets no configuration.
        RequestManager.getInstance().request(new GetClientInfoRequest<>("nobody", GetClientDataResponse.class),
                pResponse -> answer[0] = pResponse);
        answer[0] = null;
        Start006.await(() -> answer[0] != null);
        // The call for the unknown client is expected to come back with a status outside 200 to
        // 299.
        assertFalse(answer[0].isSuccess());
    }

    @Test
    public void fromJsonReadsStyleCountriesAndFlow() throws Exception {
        // The JSON mixes valid and invalid entries: a number among the countries and an unknown
        // document type in the flow.
        Configurations configurations = Start006.configure("{\"style\":{\"color\":\"#FFFFFF\",\"language\":\"fr\"},"
                + "\"supportedCountries\":[\"MX\",7],\"flow\":{\"required\":[\"passport\",\"unknown\"],\"optional\":[\"proof-of-residency\"]}}");
        // White has brightness 1.0, so it is light and isDarkBackgroundColor is expected to be
        // false.
        assertEquals(Color.WHITE, configurations.getColor());
        assertFalse(configurations.isDarkBackgroundColor());
        assertEquals("fr", configurations.getLanguage());
        // The number 7 is expected to come back as the string "7".
        assertEquals(Arrays.asList("MX", "7"), Arrays.asList(configurations.getSupportedCountries()));
        // The unknown type is expected to be dropped, leaving only the passport.
        assertEquals(Arrays.asList(IdentityDocument.Type.PASSPORT), configurations.getRequiredDocs());
        assertEquals(Arrays.asList(IdentityDocument.Type.PROOF_OF_RESIDENCY), configurations.getOptionalDocs());
        // A flow that is no object empties both lists.
        Configurations.fromJson(new JSONObject("{\"flow\":[]}"));
        assertTrue(configurations.getRequiredDocs().isEmpty() && configurations.getOptionalDocs().isEmpty());
    }

    @Test
    public void metadataGoesToTheIdentityAsBracketedFields() {
        // Each with call adds one entry, and values keep their type, so 3 is expected back as an
        // Integer.
        Metadata metadata = new Metadata.Builder().with("user", "u-1").with("plan", 3).build();
        Mati.getInstance().setMetadata(metadata);
        CreateIdentityRequest<CreateIdentityResponse> request = new CreateIdentityRequest<>(
                Start006.CLIENT_ID, Mati.getInstance().getMetadata(), CreateIdentityResponse.class);
        // Keys are expected in the form "metadata[key]".
        assertEquals("u-1", request.getParams().get("metadata[user]"));
        assertEquals(3, request.getParams().get("metadata[plan]"));
        // The client id doubles as the bearer token.
        assertEquals("Bearer " + Start006.CLIENT_ID, request.getHeaders().get("Authorization"));
    }

    @Test
    public void choosingALanguageSwitchesTheStrings() throws Exception {
        Start006.configure("{}");
        // Read before the flow opens and after an empty configuration, giving the English text.
        String english = Strings.get(R.string.action_start_doc_verification);
        KYCActivity flow = Start006.pressLogin(Start006.hostWithButton());
        Spinner languages = Start006.screen(flow).requireView().findViewById(R.id.selected_language_sp_start_verification_frag);
        // Position 2 of the language spinner is expected to select "es".
        languages.setSelection(2);
        Start006.idle();
        assertEquals("es", Mati.getInstance().getConfigurations().getValue().getLanguage());
        String spanish = Strings.get(R.string.action_start_doc_verification);
        // Both the looked-up text and the button on screen must change.
        assertNotEquals(english, spanish);
        android.widget.TextView action = Start006.screen(flow).requireView().findViewById(R.id.action_primary);
        assertEquals(spanish, action.getText().toString());
        // Configuring again is expected to restore the English strings.
        Start006.configure("{}");
        assertEquals(english, Strings.get(R.string.action_start_doc_verification));
    }
}
