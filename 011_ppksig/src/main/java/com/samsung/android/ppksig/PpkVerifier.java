package com.samsung.android.ppksig;

/**
 * PPK signature verification.
 */
public class PpkVerifier {

    /**
     * Problems found while verifying a PPK signature.
     */
    public enum Issue {
        /** The signer or its certificate's visibility is not accepted */
        SIG_INVALID_SIGNER,
        /** The signer certificate has expired or is not yet valid */
        SIG_INVALID_CERTIFICATE_EXPIRED_OR_NOT_YET_VALID,
        /** The signer certificate chain does not verify against the trust anchors */
        SIG_INVALID_CERTIFICATE_CHAIN
    }
}
