package com.samsung.android.sdk.spay.payloadLoader;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.AESEncrypter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VisaDecryptedPayloadTest {
    /**
     * Fixed test values for the key id and the shared secret.
     */
    public static final String KID = "TEST_KID";
    public static final String SHARED_SECRET = "TEST_SHARED_SECRET";

    // JWE = JSON Web Encryption.
    public static String createJwe(String plainText, String kid, String secret) {
        // Compact serialization, A256GCMKW / A256GCM, keyed by the SHA-256 of the secret.
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            JWEObject jwe = new JWEObject(new JWEHeader.Builder(JWEAlgorithm.A256GCMKW, EncryptionMethod.A256GCM)
                    .keyID(kid).build(), new Payload(plainText));
            jwe.encrypt(new AESEncrypter(key));
            return jwe.serialize();
        } catch (NoSuchAlgorithmException | JOSEException e) {
            throw new IllegalStateException(e);
        }
    }
}
