/*
 * Key-value map attached to the SDK through Mati.setMetadata and built with Builder.with calls.
 * build wraps the builder's own map without copying it, so later with calls on that builder also
 * change the built Metadata.
 */
package com.lannenex.mati_kyc_sdk;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class Metadata {

    private Map<String, Object> mData;

    private Metadata(@NonNull final Map<String, Object> pData) {
        this.mData = pData;
    }

    public Map<String, Object> toMap() {
        return this.mData;
    }

    public static class Builder {

        private Map<String, Object> mMetadata = new HashMap<>();

        public Builder with(String pKey, Object pValue) {
            mMetadata.put(pKey, pValue);
            return this;
        }

        public Metadata build() {
            return new Metadata(mMetadata);
        }
    }
}
