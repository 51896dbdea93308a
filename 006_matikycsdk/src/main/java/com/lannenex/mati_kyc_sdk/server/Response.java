/*
 * Base for typed answers: subclasses override the two parse hooks, and setResult, reachable only
 * within the server package, picks one of them by status.
 */
package com.lannenex.mati_kyc_sdk.server;

import org.json.JSONObject;

/**
 * A server answer: the HTTP status (or -1 for an I/O or parse failure, -2 for a timeout) and the
 * JSON body, handed to parseResponseJson on success and to parseErrorJson otherwise.
 */
public class Response {

    private int mCode;

    void setResult(int pCode, JSONObject pJSONObject) {
        mCode = pCode;
        if (isSuccess()) {
            parseResponseJson(pJSONObject);
        } else {
            parseErrorJson(pJSONObject);
        }
    }

    /**
     * Inclusive range: 200 and 204 succeed, while 300, -1 and -2 count as errors.
     */
    public boolean isSuccess() {
        return mCode >= 200 && mCode <= 299;
    }

    protected void parseResponseJson(JSONObject pJSONObject) {
    }

    protected void parseErrorJson(JSONObject pJSONObject) {
    }
}
