/*
 * Describes a signing certificate by two values, a visibility and a type, both fixed in the
 * constructor and never changed, since there are no setters. CertificateValidator builds these
 * objects, either from the trusted-certificate lookup or from a certificate's parent and subject
 * name, and then reads them back.
 */
package com.samsung.android.ppksig.internal.ppk.v2;

/**
 * Signing certificate information.
 */
public class CertificateInfo {

    /**
     * Visibility of certificate
     */
    public enum Visibility {
        /** Unknown */
        NONE,
        /** Author Visibility */
        AUTHOR,
        /** Public Visibility */
        PUBLIC,
        /** Partner Visibility */
        PARTNER,
        /** Platform Visibility */
        PLATFORM
    }

    /**
     * Type of certificate
     */
    public enum Type {
        /** Unknown */
        NONE,
        /** Development certificate */
        DEVELOPMENT,
        /** Verify certificate */
        VERIFY,
        /** Production certificate */
        PRODUCT
    }

    /**
     * Neither field is checked for null, so the getters return exactly what the constructor was
     * given.
     */
    private Visibility mVisibility;
    private Type mType;

    /**
     * constructor
     * @param vis certificate visibility
     * @param type certificate type
     */
    public CertificateInfo(Visibility vis, Type type) {
        mVisibility = vis;
        mType = type;
    }

    /**
     * Get visibility
     *
     * @return Visibility
     */
    public Visibility getVisibility() {
        return mVisibility;
    }
    /**
     * Get type
     *
     * @return Type
     */
    public Type getType() {
        return mType;
    }

}
