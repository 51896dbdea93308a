/*
 * Validates each signer's certificate chain and classifies the leaf certificate.
 * verifySignerCertificates is the entry point. For each signer in order, it rejects a self-signed
 * leaf, runs PKIX validation against the configured trust anchors, looks up a CertificateInfo for
 * the leaf (or for its parent, as a fallback), and applies a current-time validity check to strict
 * types. The first failure records an error on that signer and ends the whole method. After every
 * signer passes, it checks that the author signer has AUTHOR visibility and that each distributor
 * has PUBLIC, PARTNER or PLATFORM visibility. Signer indexes in error reports are 1-based.
 */
package com.samsung.android.ppksig.internal.ppk.v2;

import com.samsung.android.ppksig.PpkVerifier;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Verifies whether certificate chain and the signer are valid
 */

public class CertificateValidator {
    /**
     * Check if the certificate is self signed (its signature verifies with its own public key)
     * @param cert X509 certificate
     * @return true if self signed certificate otherwise false
     */

    public static boolean isSelfSigned(X509Certificate cert) throws CertificateException {
        try {
            //verify the certificate with its own public key
            PublicKey key = cert.getPublicKey();
            // Any failure while checking the signature with the certificate's own key means "not
            // self-signed". A CertificateException from verify is not caught here and reaches the
            // caller.
            cert.verify(key);
            return true;
        } catch (SignatureException sigEx) {
            return false;
        } catch (InvalidKeyException keyEx) {
            return false;
        } catch (NoSuchProviderException providerEx) {
            return false;
        } catch (NoSuchAlgorithmException algEx) {
            return false;
        }
    }

    // See RFC 2459, Section 4.2.1.6 for Subject Alternative Name.
    /**
     * Collects the MNID values from the certificate's URI subject alternative names.
     */
    public static Set<String> getMnIDFromX509Certificate(X509Certificate cert) {
        // SubjectAlternativeName ::= GeneralNames;
        //
        // GeneralNames ::= SEQUENCE SIZE (1..MAX) OF GeneralName;
        //
        // GeneralName ::= CHOICE {
        // otherName [0] OtherName,
        // rfc822Name [1] IA5String,
        // dNSName [2] IA5String,
        // x400Address [3] ORAddress,
        // directoryName [4] Name,
        // ediPartyName [5] EDIPartyName,
        // uniformResourceIdentifier [6] IA5String,
        // iPAddress [7] OCTET STRING,
        // registeredID [8] OBJECT IDENTIFIER}

        final String MNID_PREFIX = "URN:ppk:mnid="; //case-sensitive check
        // Tag 6 selects uniformResourceIdentifier in the GeneralName choice above. Each entry from
        // getSubjectAlternativeNames is a list holding an Integer tag at index 0 and the value at
        // index 1.
        final int ALTNAME_TYPE_URI = 6;
        final int ALTNAME_TYPE_INDEX = 0;
        final int ALTNAME_VALUE_INDEX = 1;

        Set<String> mnId = new HashSet<>();
        if (cert == null) {
            return mnId;
        }
        try {
            Collection<List<?>> altNames = cert.getSubjectAlternativeNames();
            if (altNames == null) {
                return mnId;
            }
            for (List<?> altName : altNames) {
                if ((int)altName.get(ALTNAME_TYPE_INDEX) == ALTNAME_TYPE_URI) {
                    String uri = (String) altName.get(ALTNAME_VALUE_INDEX);
                    // The value "URN:ppk:mnid=abc" yields "abc". A lowercase "urn:" does not
                    // match, and duplicate values collapse in the set.
                    if (uri.startsWith(MNID_PREFIX)) {
                        mnId.add(uri.substring(MNID_PREFIX.length()));
                    }
                }
            }
        } catch (CertificateParsingException e) {
            //Failed to parse alternative name
            System.out.println("Failed to parse alternative name from certificate. " + e.getMessage());
        }
        // If parsing fails, getSubjectAlternativeNames throws before the loop starts, so an empty
        // set is returned.
        return mnId;
    }

    /**
     * Verifies the certificate chain of every signer and checks that the author and
     * distributor signers are signed by certificates of the expected visibility.
     *
     * @param  result  input result
     */
    public static void verifySignerCertificates(V2SchemeVerifier.Result result)
            throws NoSuchAlgorithmException {

        // Called before the static PPKCertificateConfig lookups below; its return value is not
        // used.
        PPKCertificateConfig.getInstance();

        int signerIndex = 0; // one based in loop
        for(V2SchemeVerifier.Result.SignerInfo signer : result.signers) {
            try {
                signerIndex++;
                X509Certificate testCer = signer.certs.get(0);

                //verify cert chain
                if (isSelfSigned(testCer)) {
                    // A self-signed leaf is reported as a chain error through the
                    // CertPathValidatorException branch.
                    throw new CertPathValidatorException("Invalid Certificate, Self signed");
                }

                verifyCertificateChain(signer.certs, PPKCertificateConfig.getTrustAnchor());
                // certificate type check
                // see if entity cert is trusted cert
                CertificateInfo certInfo = getTrustedSignerCertificateInfo(signer.certs);
                if( certInfo == null) {
                    //user key (CSR)
                    certInfo = getCSRGeneratedSignerCertificateInfo(signer.certs);
                }
                // Chain validation uses the leaf's mid-validity date, so only DEVELOPMENT and
                // VERIFY certificates are also checked against the current time. PRODUCT and NONE
                // certificates are not.
                if (isTimeStrictType(certInfo.getType())) {
                    testCer.checkValidity();
                }
                signer.certificateInfo = certInfo;
            } catch (InvalidAlgorithmParameterException e) {
                // unsupported algorithm
                signer.addError(PpkVerifier.Issue.SIG_INVALID_SIGNER, signerIndex, "Unsupported algorithm used");
                // Returning here leaves the remaining signers unchecked and skips the visibility
                // checks after the loop.
                return;
            } catch (CertificateExpiredException e) {
                // The expired and not-yet-valid exceptions are subclasses of CertificateException,
                // so they must be caught before the broader clause below to get their own issue
                // code.
                signer.addError(PpkVerifier.Issue.SIG_INVALID_CERTIFICATE_EXPIRED_OR_NOT_YET_VALID, signerIndex,
                        "Certificate has expired" + "\n" + getCompactX509CertificateInfoString(
                                signer.certs.get(0)));
                return;
            } catch (CertificateNotYetValidException e) {
                signer.addError(PpkVerifier.Issue.SIG_INVALID_CERTIFICATE_EXPIRED_OR_NOT_YET_VALID, signerIndex,
                        "Certificate is not yet valid" + "\n" + getCompactX509CertificateInfoString(
                                signer.certs.get(0)));
                return;
            } catch (CertificateException | CertPathValidatorException e) {
                // signer certificate and certification path verification is failed.
                signer.addError(PpkVerifier.Issue.SIG_INVALID_CERTIFICATE_CHAIN, signerIndex,
                        e.getMessage() + "\n" + getCompactX509CertificateInfoString(
                                signer.certs));
                return;
            }
        }

        // The author is reported as signer 1 and distributors as 2, 3 and so on, in the order
        // returned by getDistributorInfo.
        signerIndex = 1; //1-based
        if(result.getAuthorSignerInfo().certificateInfo.getVisibility() !=
                CertificateInfo.Visibility.AUTHOR) {
            result.addError(PpkVerifier.Issue.SIG_INVALID_SIGNER, signerIndex,
                            "Author signer is not signed by author domain certificate\n" +
                                    getCompactX509CertificateInfoString(
                                            result.getAuthorSignerInfo().certs));
        }
        List<V2SchemeVerifier.Result.SignerInfo> distSigners = result.getDistributorInfo();
        for(V2SchemeVerifier.Result.SignerInfo signer : distSigners) {
            signerIndex++;

            CertificateInfo.Visibility vis = signer.certificateInfo.getVisibility();
            // Only PUBLIC, PARTNER and PLATFORM pass. A distributor whose certificate came from
            // the author domain, or has no known visibility, is flagged, but checking continues
            // for the rest.
            if(vis == CertificateInfo.Visibility.AUTHOR
                || vis == CertificateInfo.Visibility.NONE) {
                result.addError(PpkVerifier.Issue.SIG_INVALID_SIGNER, signerIndex,
                        "Distributor signer can not be signed by author or unknown domain certificate\n" +
                                                getCompactX509CertificateInfoString(
                                                        signer.certs));
            }
        }
    }

    /**
     * Verify certification chain
     *
     * @param  certs  certification chain
     */
    public static PKIXCertPathValidatorResult verifyCertificateChain(List<X509Certificate> certs, Set<TrustAnchor> ta)
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            CertPathValidatorException, CertificateException {

        // certs must be ordered leaf first. The selector pins validation to that exact leaf
        // certificate.
        X509Certificate certToVerify = certs.get(0);
        // Configuration for certificate validation
        X509CertSelector selector = new X509CertSelector();
        selector.setCertificate(certToVerify);
        // This constructor throws InvalidAlgorithmParameterException when the trust anchor set is
        // empty. The caller reports that under its "Unsupported algorithm used" branch.
        PKIXBuilderParameters params = new PKIXBuilderParameters(ta, selector);

        // Disable built-in certificate revocation checking
        params.setRevocationEnabled(false);
        // Validate at the middle of the certificate's validity period
        Date mid = getMidDate(certToVerify.getNotBefore(), certToVerify.getNotAfter());
        // Validating at the midpoint means an expired or not-yet-valid leaf still passes the chain
        // check. Validity at the current time is checked separately for strict types.
        params.setDate(mid);

        // Validate the certificate chain; a CertPathValidatorException is thrown if validation fails
        CertPath cp = CertificateFactory.getInstance("X.509").generateCertPath(certs);
        CertPathValidator cpv = CertPathValidator.getInstance("PKIX");
        // validate throws CertPathValidatorException on any failed signature, name or constraint
        // check. The returned result is unused by verifySignerCertificates.
        PKIXCertPathValidatorResult result = (PKIXCertPathValidatorResult)cpv.validate(cp, params);
        return result;
    }

    private static Date getMidDate(Date notBefore, Date notAfter) {
        // This averages epoch milliseconds. For example, notBefore 1000 and notAfter 3000 give a
        // date of 2000.
        return new Date((notBefore.getTime() + notAfter.getTime()) / 2);
    }

    private static CertificateInfo getTrustedSignerCertificateInfo(
            List<X509Certificate> certs) throws NoSuchAlgorithmException, CertificateException {
        // A null return means the leaf is not a configured trusted certificate, and the caller
        // then falls back to the parent-based lookup.
        return PPKCertificateConfig.getTrustedCertificateInfo(certs.get(0));
    }

    private static CertificateInfo getCSRGeneratedSignerCertificateInfo(
            List<X509Certificate> certs) throws NoSuchAlgorithmException, CertificateException {
        //here check the middle certificate (parent of entity) and get the visibility

        CertificateInfo.Type certType = CertificateInfo.Type.NONE;
        CertificateInfo.Visibility certVisibility;
        // entity cert is not trusted, so check the parent cert
        certVisibility = PPKCertificateConfig.getTrustedCertificateInfo(certs.get(1)).
                getVisibility();
        // When the parent is AUTHOR, the result is AUTHOR with type NONE, which is not
        // time-strict. Any other parent makes the leaf a DEVELOPMENT certificate whose visibility
        // comes from its subject name.
        if(certVisibility != CertificateInfo.Visibility.AUTHOR) {
            //parent is not author: treat as a test certificate and take visibility from the DN
            certVisibility = getTestDistributorVisibilityFromDN(certs.get(0).getSubjectDN().getName());
            certType = CertificateInfo.Type.DEVELOPMENT;
        }

        return new CertificateInfo(certVisibility, certType);
    }

    private static CertificateInfo.Visibility getTestDistributorVisibilityFromDN(String DN)
            throws CertificateException {
        final String TEST_DISTRIBUTOR_CN_PREFIX = "CN=Plugin Distributor ";
        // The prefix is found anywhere in the DN, with case significant. For example, "CN=Plugin
        // Distributor Partner TEST Signer, O=X" leaves "Partner TEST Signer, O=X", which maps to
        // PARTNER.
        int indexOfKnownCN = DN.indexOf(TEST_DISTRIBUTOR_CN_PREFIX);
        if(indexOfKnownCN < 0)
            throw new CertificateException("Unknown or Invalid distributor CN");
        String levelOfCN = DN.substring(indexOfKnownCN + TEST_DISTRIBUTOR_CN_PREFIX.length());
        if(levelOfCN.startsWith("Public TEST Signer"))
            return CertificateInfo.Visibility.PUBLIC;
        else if(levelOfCN.startsWith("Partner TEST Signer"))
            return CertificateInfo.Visibility.PARTNER;
        else if(levelOfCN.startsWith("Platform TEST Signer"))
            return CertificateInfo.Visibility.PLATFORM;
        else
            throw new CertificateException("Unknown or Invalid distributor CN");
    }

    private static boolean isTimeStrictType(CertificateInfo.Type type) {
        return (type == CertificateInfo.Type.DEVELOPMENT
                || type == CertificateInfo.Type.VERIFY);
    }

    private static String getCompactX509CertificateInfoString(
            List<X509Certificate> certs) {
        // Guards the get(0) below. An empty chain yields a fixed message instead of an
        // IndexOutOfBoundsException.
        if (certs.size() == 0 ) {
            return "Failed to get end entity of certificates";
        }
        return getCompactX509CertificateInfoString(certs.get(0));
    }
    private static String getCompactX509CertificateInfoString(
            X509Certificate cert) {
        // Used only to build readable error text. It shows the subject, issuer and validity dates
        // of one certificate.
        return "Subject : " + cert.getSubjectDN() + "\n"
                + "Issuer : " + cert.getIssuerDN() + "\n"
                + "Not Befor : " + cert.getNotBefore() + "\n"
                + "Not After : " + cert.getNotAfter();
    }
}
