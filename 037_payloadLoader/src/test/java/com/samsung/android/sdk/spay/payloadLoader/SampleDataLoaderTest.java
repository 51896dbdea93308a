/*
 * Checks each bundled sample asset: its cardType, the key ID on its encrypted payload and the
 * plaintext it decrypts to. It also checks the empty result when the asset cannot be found.
 */
package com.samsung.android.sdk.spay.payloadLoader;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.crypto.AESDecrypter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class SampleDataLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Parses the asset as JSON, asserts cardType and the JWE key ID, then decrypts with the
     * SHA-256 digest of the shared secret and returns the plaintext; any mismatch fails the
     * calling test.
     */
    private static String decrypted(String asset, String cardType) throws Exception {
        JSONObject json = new JSONObject(asset);
        assertEquals(cardType, json.getString("cardType"));
        JWEObject jwe = JWEObject.parse(json.getString("encryptedPayload"));
        assertEquals(VisaDecryptedPayloadTest.KID, jwe.getHeader().getKeyID());
        jwe.decrypt(new AESDecrypter(MessageDigest.getInstance("SHA-256")
                .digest(VisaDecryptedPayloadTest.SHARED_SECRET.getBytes(StandardCharsets.UTF_8))));
        return jwe.getPayload().toString();
    }

    @Test
    public void eachBundledPayloadDecryptsWithTheSharedSecret() throws Exception {
        assertEquals("{\"pan\":\"4111111111111111\"}", decrypted(SampleDataLoader.getDefaultVisaPayload(context), "VISA"));
        assertEquals("{\"pan\":\"378282246310005\"}", decrypted(SampleDataLoader.getDefaultAMEXData(context), "AMEX"));
        assertEquals("{\"pan\":\"5555555555554444\"}", decrypted(SampleDataLoader.getDefaultMasterCardData(context), "MASTERCARD"));
        assertEquals("{\"name\":\"Test User\",\"doses\":2}",
                decrypted(SampleDataLoader.getDefaultVaccinePassData(context), "VACCINE_PASS"));
        // The MST asset also has card type VISA and decrypts to the same PAN as the Visa payload.
        assertEquals("{\"pan\":\"4111111111111111\"}", decrypted(SampleDataLoader.getDefaultMstData(context), "VISA"));
    }

    @Test
    public void missingAssetReadsAsEmpty() {
        // An app without the sample assets: only the framework's assets.
        Context bare = new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        // A missing file yields an empty string rather than an exception.
        assertEquals("", SampleDataLoader.getDefaultMstData(bare));
    }
}
