package com.samsung.android.ppksig.internal.ppk.v2;

import com.samsung.android.ppksig.util.HexEncoding;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PPKCertificateConfig {

    public static final String TestDistributorCNPrefix = "CN=Plugin Distributor ";
    private static PPKCertificateConfig mInstance;

    public interface CertificateConfig {
        String getPEM();
        String getFingerprint();
        CertificateInfo getCertInfo();
    }

    public enum RootCertificateConfig implements CertificateConfig {
        SAMSUNG_ROOT("" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "",
                new CertificateInfo(CertificateInfo.Visibility.NONE, CertificateInfo.Type.PRODUCT),
                ""),
        SAMSUNG_DEV_ROOT("" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "",
                new CertificateInfo(CertificateInfo.Visibility.NONE, CertificateInfo.Type.DEVELOPMENT),
                "");
        private final String mPem;
        private final CertificateInfo mCertInfo;
        private final String mSHA1FP;

        RootCertificateConfig(String pem, CertificateInfo certInfo, String fp) {
            mPem = pem;
            mCertInfo = certInfo;
            mSHA1FP = fp;
        }

        public String getPEM() {
            return mPem;
        }
        public String getFingerprint() {
            return mSHA1FP;
        }
        public CertificateInfo getCertInfo() {
            return mCertInfo;
        }
    }

    public enum CACertificateConfig implements CertificateConfig {
        PLUGIN_AUTHOR_CA("" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "",
                new CertificateInfo(CertificateInfo.Visibility.AUTHOR, CertificateInfo.Type.NONE),
                ""),
        PLUGIN_DISTRIBUTOR_CA("" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "",
                new CertificateInfo(CertificateInfo.Visibility.NONE, CertificateInfo.Type.PRODUCT),
                ""),
        PLUGIN_DISTRIBUTOR_TEST_CA("" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "",
                new CertificateInfo(CertificateInfo.Visibility.NONE, CertificateInfo.Type.DEVELOPMENT),
                "");
        private final String mPem;
        private final CertificateInfo mCertInfo;
        private final String mSHA1FP;

        CACertificateConfig(String pem, CertificateInfo certInfo, String fp) {
            mPem = pem;
            mCertInfo = certInfo;
            mSHA1FP = fp;
        }

        @Override
        public String getPEM() {
            return mPem;
        }
        public String getFingerprint() {
            return mSHA1FP;
        }
        public CertificateInfo getCertInfo() {
            return mCertInfo;
        }

    }

    public enum SignerCertificateConfig implements CertificateConfig {
        SAMSUNG_AUTHOR_SIGNER("" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "",
                new CertificateInfo(CertificateInfo.Visibility.AUTHOR, CertificateInfo.Type.NONE),
                ""),
        PLUGIN_DISTRIBUTOR_PUBLIC_SIGNER("" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "",
                new CertificateInfo(CertificateInfo.Visibility.PUBLIC, CertificateInfo.Type.PRODUCT),
                ""),
        PLUGIN_DISTRIBUTOR_PARTNER_SIGNER("" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "",
                new CertificateInfo(CertificateInfo.Visibility.PARTNER, CertificateInfo.Type.PRODUCT),
                ""),
        PLUGIN_DISTRIBUTOR_PLATFORM_SIGNER("" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "",
                new CertificateInfo(CertificateInfo.Visibility.PLATFORM, CertificateInfo.Type.PRODUCT),
                ""),
        PLUGIN_DISTRIBUTOR_PUBLIC_TEST_SIGNER("" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "",
                new CertificateInfo(CertificateInfo.Visibility.PUBLIC, CertificateInfo.Type.DEVELOPMENT),
                ""),
        PLUGIN_DISTRIBUTOR_PARTNER_TEST_SIGNER("" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "",
                new CertificateInfo(CertificateInfo.Visibility.PARTNER, CertificateInfo.Type.DEVELOPMENT),
                ""),
        PLUGIN_DISTRIBUTOR_PLATFORM_TEST_SIGNER("" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "",
                new CertificateInfo(CertificateInfo.Visibility.PLATFORM, CertificateInfo.Type.DEVELOPMENT),
                "");
        private final String mPem;
        private final CertificateInfo mCertInfo;
        private final String mSHA1FP;

        SignerCertificateConfig(String pem, CertificateInfo certInfo, String fp) {
            mPem = pem;
            mCertInfo = certInfo;
            mSHA1FP = fp;
        }

        @Override
        public String getPEM() {
            return mPem;
        }
        public String getFingerprint() {
            return mSHA1FP;
        }
        public CertificateInfo getCertInfo() {
            return mCertInfo;
        }
    }

    public static PPKCertificateConfig getInstance() {
        return Singleton.instance;
    }

    public static Set<TrustAnchor> getTrustAnchor() {
        return mTrustAnchors;
    }

    public static CertificateInfo getTrustedCertificateInfo(X509Certificate cert) throws NoSuchAlgorithmException, CertificateEncodingException {
        return mTrustedCertificateMap.get(HexEncoding.encode(getCertificateFingerprint(cert)));
    }

    public static byte[] getCertificateFingerprint(X509Certificate cert) throws NoSuchAlgorithmException, CertificateEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] certBytesInDER = cert.getEncoded();
        md.update(certBytesInDER);
        byte[] digest = md.digest();
        return digest;
    }

    private void RegisterAuthorizedCertificate(CertificateConfig cert) {
        mTrustedCertificateMap.put(cert.getFingerprint(), cert.getCertInfo());
    }

    private void InitializePPKCertificatesConfigs() {
        for (RootCertificateConfig root : RootCertificateConfig.class.getEnumConstants()) {
            mTrustAnchors.add(new TrustAnchor(getX509CertificateFromPEM(root.getPEM()), null));
        }

        for (CACertificateConfig ca : CACertificateConfig.class.getEnumConstants()) {
            RegisterAuthorizedCertificate(ca);
        }

        for(SignerCertificateConfig signer : SignerCertificateConfig.class.getEnumConstants()) {
            RegisterAuthorizedCertificate(signer);
        }

    }

    private PPKCertificateConfig() {
        InitializePPKCertificatesConfigs();
    }

    private static class Singleton {
        private static final PPKCertificateConfig instance = new PPKCertificateConfig();
    }

    private static X509Certificate getX509CertificateFromPEM(String pemCert) {
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            return (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(pemCert.getBytes()));
        } catch (CertificateException e) {
            System.out.println("Failed to load root certificates. Invalid root certificate");
            throw new RuntimeException(e);
        }
    }

    private static Set<TrustAnchor> mTrustAnchors = new HashSet<>();
    private static HashMap<String, CertificateInfo> mTrustedCertificateMap = new HashMap<>();
}
