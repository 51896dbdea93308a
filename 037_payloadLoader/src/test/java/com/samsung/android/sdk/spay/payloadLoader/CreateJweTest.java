/*
 * Checks that createJwe wraps its key with A256GCMKW under the given key ID and that only the
 * shared secret decrypts the result.
 */
package com.samsung.android.sdk.spay.payloadLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.crypto.AESDecrypter;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CreateJweTest {
    /**
     * The AES key is the SHA-256 digest of the secret's UTF-8 bytes, which is 32 bytes, the size
     * A256GCMKW needs.
     */
    private static AESDecrypter decrypter(String secret) throws Exception {
        return new AESDecrypter(MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void encryptsForTheSharedSecretOnly() throws Exception {
        String jwe = VisaDecryptedPayloadTest.createJwe("{\"pan\":\"4111\"}",
                VisaDecryptedPayloadTest.KID, VisaDecryptedPayloadTest.SHARED_SECRET);
        JWEObject parsed = JWEObject.parse(jwe);
        assertEquals(JWEAlgorithm.A256GCMKW, parsed.getHeader().getAlgorithm());
        assertEquals(VisaDecryptedPayloadTest.KID, parsed.getHeader().getKeyID());
        // The failing attempt uses a freshly parsed object, so parsed is still encrypted for the
        // successful decrypt below.
        assertThrows(JOSEException.class, () -> JWEObject.parse(jwe).decrypt(decrypter("other")));
        parsed.decrypt(decrypter(VisaDecryptedPayloadTest.SHARED_SECRET));
        assertEquals("{\"pan\":\"4111\"}", parsed.getPayload().toString());
    }
}
