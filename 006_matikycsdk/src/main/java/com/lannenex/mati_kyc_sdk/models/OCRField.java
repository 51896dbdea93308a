/*
 * Reads one JSON field object into a serializable id/value pair.
 */
package com.lannenex.mati_kyc_sdk.models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One field read from a document, e.g. {"id":"fullName","value":"Jane Doe"}.
 */
public class OCRField implements Serializable {

    private String id;
    private String value;

    /**
     * Returns null when the field has no string id.
     */
    public static OCRField fromJson(JSONObject pJSONObject) {
        // A missing or non-string id, e.g. {"id":5}, yields null, so callers must skip nulls.
        if (!(pJSONObject.opt("id") instanceof String)) {
            return null;
        }
        OCRField ocrField = new OCRField();
        ocrField.id = pJSONObject.optString("id");
        // A JSON null or an absent value stays null rather than becoming text.
        ocrField.value = pJSONObject.isNull("value") ? null : pJSONObject.optString("value");
        return ocrField;
    }
}
