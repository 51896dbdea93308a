/*
 * Collects the outcome of a v2 signature check. Result keeps the signers, with index 0 as the
 * author and the rest as distributors, and the errors that concern the whole signature. Each
 * SignerInfo keeps its own chain, its CertificateInfo once set, and its own errors. Both error
 * lists hold Error values tagged with the issue and a one-based signer index.
 */
package com.samsung.android.ppksig.internal.ppk.v2;

import com.samsung.android.ppksig.PpkVerifier;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * PPK signature scheme v2.
 */
public class V2SchemeVerifier {

    /**
     * Result of verifying a v2 signature: the signers in signing order (the author first, then
     * the distributors) and the errors found.
     */
    public static class Result {
        public final List<SignerInfo> signers = new ArrayList<>();
        public final List<Error> errors = new ArrayList<>();

        public SignerInfo getAuthorSignerInfo() {
            // Throws IndexOutOfBoundsException when no signer has been added.
            return signers.get(0);
        }

        public List<SignerInfo> getDistributorInfo() {
            // Returns a view backed by signers, so later additions show through it; with one
            // signer it is empty, and with none subList throws.
            return signers.subList(1, signers.size());
        }

        /**
         * @param signerIndex one-based index of the signer the issue is about
         */
        public void addError(PpkVerifier.Issue issue, int signerIndex, String message) {
            // Errors about the signature as a whole go here; errors about one signer go to that
            // SignerInfo's own list.
            errors.add(new Error(issue, signerIndex, message));
        }

        /**
         * One signer: its certificate chain, entity certificate first, and what it was found to be.
         */
        public static class SignerInfo {
            /**
             * Not final: callers may replace the list outright, as the tests do when they assign a
             * ready chain.
             */
            public List<X509Certificate> certs = new ArrayList<>();
            /**
             * Null until a validator fills it in.
             */
            public CertificateInfo certificateInfo;
            public final List<Error> errors = new ArrayList<>();

            public void addError(PpkVerifier.Issue issue, int signerIndex, String message) {
                errors.add(new Error(issue, signerIndex, message));
            }
        }

        public static class Error {
            public final PpkVerifier.Issue issue;
            public final int signerIndex;
            public final String message;

            Error(PpkVerifier.Issue issue, int signerIndex, String message) {
                this.issue = issue;
                this.signerIndex = signerIndex;
                this.message = message;
            }

            @Override
            public String toString() {
                // Example: "SIG_INVALID_CERTIFICATE_CHAIN (signer 2): " followed by the message.
                return issue + " (signer " + signerIndex + "): " + message;
            }
        }
    }
}
