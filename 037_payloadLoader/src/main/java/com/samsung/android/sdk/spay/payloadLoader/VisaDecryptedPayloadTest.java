package com.samsung.android.sdk.spay.payloadLoader;

public class VisaDecryptedPayloadTest {
    /**
     * Fixed test values. createJwe ignores both kid and secret.
     */
    public static final String KID = "TEST_KID";
    public static final String SHARED_SECRET = "TEST_SHARED_SECRET";

    // JWE = JSON Web Encryption.
    public static String createJwe(String plainText, String kid, String secret) {
        // No encryption is performed; the input is returned unchanged.
        return plainText; // dummy implementation
    }
}
