/*
 * Lets a screen report which document type it handles and whether that document is required.
 */
package com.lannenex.mati_kyc_sdk.kyc.document;

import com.lannenex.mati_kyc_sdk.models.IdentityDocument;

/**
 * A screen that works on one document, telling the activity which type and progress slot it is.
 */
public interface DocumentInterface {

    IdentityDocument.Type getDocumentType();

    boolean isRequired();
}
