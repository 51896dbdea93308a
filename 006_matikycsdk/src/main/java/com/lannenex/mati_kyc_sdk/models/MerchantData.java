/*
 * Holds the merchant's name and photo as two plain fields filled through setters; only the name
 * can be read back.
 */
package com.lannenex.mati_kyc_sdk.models;

/**
 * The merchant (client) as the merchant-config request returns it.
 */
public class MerchantData {

    private String mName;
    private String mPhoto;

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        this.mName = pName;
    }

    public void setPhoto(String pPhoto) {
        this.mPhoto = pPhoto;
    }
}
