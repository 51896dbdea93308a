/*
 * Builds a three-level chain once per class (root, CA, and a signer carrying several URIs), all
 * expired a year ago. The tests then check CertificateValidator's signer check, chain validation
 * against given anchors, extraction of mnid values and self-signed detection.
 */
package com.samsung.android.ppksig.internal.ppk.v2;

import static app.Start011.certificate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.Start011.Cert;

import org.junit.BeforeClass;
import org.junit.Test;

import java.security.cert.CertPathValidatorException;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class CertificateValidatorTest {
    private static Cert root;
    private static Cert signer;
    private static List<X509Certificate> chain;

    @BeforeClass
    public static void makeCertificates() throws Exception {
        // valid from two years ago for one year: expired today
        Date then = new Date(System.currentTimeMillis() - 2 * 365 * 86400000L);
        root = certificate("CN=Test Root", null, true, then, 365);
        Cert ca = certificate("CN=Test CA", root, true, then, 365);
        // The last four arguments go into the signer certificate, and
        // mnIdsComeFromPrefixedUrisOnly relies on their exact case and form.
        signer = certificate("CN=Plugin Distributor Public TEST Signer", ca, false, then, 365,
                "URN:ppk:mnid=m1", "urn:ppk:mnid=lower", "http://example.invalid/x", "URN:ppk:mnid=m2");
        // Entity certificate first, then the CA; the root is left out because it serves as the
        // trust anchor.
        chain = Arrays.asList(signer.cert, ca.cert);
    }

    @Test
    public void signerCheckFailsWithTheBlankTrustStore() {
        V2SchemeVerifier.Result result = new V2SchemeVerifier.Result();
        V2SchemeVerifier.Result.SignerInfo info = new V2SchemeVerifier.Result.SignerInfo();
        info.certs = chain;
        result.signers.add(info);
        // With the trust store left blank, the signer check ends in a LinkageError and
        // certificateInfo is never filled in.
        assertThrows(LinkageError.class, () -> CertificateValidator.verifySignerCertificates(result));
        assertEquals(null, info.certificateInfo);
    }

    @Test
    public void chainIsCheckedAtMidValidityAgainstTheGivenAnchorsOnly() throws Exception {
        // This passes although both certificates expired a year ago, so the chain is not checked
        // at the current time.
        assertEquals(root.cert, CertificateValidator.verifyCertificateChain(chain,
                Collections.singleton(new TrustAnchor(root.cert, null))).getTrustAnchor().getTrustedCert());
        // Same subject name as the root but a different certificate: only the anchors passed in
        // are trusted, so the path fails.
        Cert other = certificate("CN=Test Root", null, true, new Date(), 365);
        assertThrows(CertPathValidatorException.class, () -> CertificateValidator.verifyCertificateChain(chain,
                Collections.singleton(new TrustAnchor(other.cert, null))));
    }

    @Test
    public void mnIdsComeFromPrefixedUrisOnly() {
        // Only values after the exact prefix URN:ppk:mnid=, case included, count, giving {m1, m2}.
        // The lower-case urn and the http entry are skipped, and a certificate with no such URI
        // yields an empty set, not null.
        assertEquals(new HashSet<>(Arrays.asList("m1", "m2")), CertificateValidator.getMnIDFromX509Certificate(signer.cert));
        assertTrue(CertificateValidator.getMnIDFromX509Certificate(root.cert).isEmpty());
    }

    @Test
    public void selfSignedIsTheRootOnly() throws Exception {
        // The root was made with a null issuer, that is by itself; the signer was issued by the
        // CA.
        assertTrue(CertificateValidator.isSelfSigned(root.cert));
        assertFalse(CertificateValidator.isSelfSigned(signer.cert));
    }
}
