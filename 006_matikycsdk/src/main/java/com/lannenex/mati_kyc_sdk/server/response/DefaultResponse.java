/*
 * Reads the error message from a failed answer; success bodies are ignored.
 */
package com.lannenex.mati_kyc_sdk.server.response;

import com.lannenex.mati_kyc_sdk.server.Response;

import org.json.JSONObject;

/**
 * Keeps the server's error message, {"message": ...} or {"error": {"message": ...}}.
 */
public class DefaultResponse extends Response {

    private String mErrorMessage;

    @Override
    protected void parseErrorJson(JSONObject pJSONObject) {
        super.parseErrorJson(pJSONObject);
        JSONObject error = pJSONObject.optJSONObject("error");
        // A nested error object wins over top-level fields, e.g. {"error":{"message":"Picture is
        // missing"}}.
        JSONObject source = error != null ? error : pJSONObject;
        // An absent or JSON-null message leaves the field null.
        mErrorMessage = source.isNull("message") ? null : source.optString("message");
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
