/*
 * Builds a three-level RSA certificate chain in memory and runs CertificateValidator over it in a
 * fixed sequence of steps. certificate makes each link, and each later call takes the earlier Cert
 * as its issuer, so root must exist before ca and ca before signer. run wraps the leaf and
 * intermediate in one signer entry of a V2SchemeVerifier.Result. It then checks that chain against
 * its own root and against an unrelated root, calls getMnIDFromX509Certificate on the leaf, and
 * tests isSelfSigned on a self-signed and an issued certificate.
 */
package app;

import static app.Start.step;

import com.samsung.android.ppksig.internal.ppk.v2.CertificateValidator;
import com.samsung.android.ppksig.internal.ppk.v2.V2SchemeVerifier;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 011_ppksig from the start, with certificates made here: the configured trust store is blank, so
 * verifySignerCertificates fails at its first use; the chain check runs against an anchor of our own.
 */
public class Start011 {
    /** A key pair and its certificate. */
    public static class Cert {
        /**
         * The generated pair; its private key signs every certificate issued with this Cert as
         * issuer.
         */
        public final KeyPair keys;
        public final X509Certificate cert;

        Cert(KeyPair keys, X509Certificate cert) {
            this.keys = keys;
            this.cert = cert;
        }
    }

    /**
     * Makes a certificate for subject, signed by issuer (self-signed when issuer is null), valid
     * from notBefore for the given days, carrying the given URIs as subject alternative names.
     */
    public static Cert certificate(String subject, Cert issuer, boolean ca, Date notBefore, int days, String... uris)
            throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair keys = kpg.generateKeyPair();
        X500Name name = new X500Name(subject);
        // The issuer name is rebuilt from the issuer certificate's encoded subject, so it is
        // exactly the subject that chain validation matches issuer names against; a self-signed
        // certificate reuses its own name.
        X500Name issuerName = issuer == null ? name : X500Name.getInstance(issuer.cert.getSubjectX500Principal().getEncoded());
        // The serial comes from System.nanoTime, so certificates made one after another normally
        // get different serials; the end date is computed in long arithmetic because 365 days is
        // 31,536,000,000 ms, far beyond the int range.
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerName, BigInteger.valueOf(System.nanoTime()),
                notBefore, new Date(notBefore.getTime() + days * 86400000L), name, keys.getPublic());
        // Basic constraints are critical: ca true lets this certificate issue others, false marks
        // it as an end entity that cannot.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        // A subject alternative name is added only when URIs are given; here only the signer gets
        // one, the root and CA get none.
        if (uris.length > 0) {
            GeneralName[] names = new GeneralName[uris.length];
            for (int i = 0; i < uris.length; i++) names[i] = new GeneralName(GeneralName.uniformResourceIdentifier, uris[i]);
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names));
        }
        // A self-signed certificate is signed with its own new private key, any other with the
        // issuer's private key, so the signature verifies with the issuer's public key.
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(builder.build(
                new JcaContentSignerBuilder("SHA256withRSA").build((issuer == null ? keys : issuer.keys).getPrivate())));
        return new Cert(keys, cert);
    }

    static void run() throws Exception {
        Date now = new Date();
        // All three start now; the root and CA last 365 days and the signer 30.
        Cert root = certificate("CN=Start Root", null, true, now, 365);
        Cert ca = certificate("CN=Start CA", root, true, now, 365);
        Cert signer = certificate("CN=Plugin Distributor Public TEST Signer", ca, false, now, 30, "URN:ppk:mnid=start-1");
        // The chain is leaf first, then intermediate, with the root left out; the root enters only
        // as the TrustAnchor in the chain-check step.
        List<X509Certificate> chain = Arrays.asList(signer.cert, ca.cert);
        // One signer entry whose certs are the chain; the step reports the errors collected on
        // both the result and the signer entry.
        V2SchemeVerifier.Result result = new V2SchemeVerifier.Result();
        V2SchemeVerifier.Result.SignerInfo info = new V2SchemeVerifier.Result.SignerInfo();
        info.certs = chain;
        result.signers.add(info);
        step("011 verifySignerCertificates", () -> { CertificateValidator.verifySignerCertificates(result); return result.errors + " " + info.errors; });
        // The path should end at the root given as the anchor, so the step reports that anchor's
        // subject.
        step("011 verifyCertificateChain to own root", () -> CertificateValidator.verifyCertificateChain(chain,
                Collections.singleton(new TrustAnchor(root.cert, null))).getTrustAnchor().getTrustedCert().getSubjectX500Principal());
        // A separate root with no link to the chain, so the CA's issuer can never match this
        // anchor.
        Cert other = certificate("CN=Other Root", null, true, now, 365);
        step("011 verifyCertificateChain to other root", () -> CertificateValidator.verifyCertificateChain(chain,
                Collections.singleton(new TrustAnchor(other.cert, null))));
        step("011 getMnIDFromX509Certificate", () -> CertificateValidator.getMnIDFromX509Certificate(signer.cert));
        // The root was made with a null issuer and is self-signed; the signer was issued by the
        // CA.
        step("011 isSelfSigned root, signer", () -> CertificateValidator.isSelfSigned(root.cert) + ", " + CertificateValidator.isSelfSigned(signer.cert));
    }
}
