/*
 * Parses a video upload reply into a three-state liveness flag and the token for the next video
 * upload. Error replies clear the flag but still pull the token out of the "upload-video" link.
 */
package com.lannenex.mati_kyc_sdk.server.response;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploadResponse extends DefaultResponse {

	private String mVideoToken;
	private Boolean mIsAlive;

    @Override
    protected void parseResponseJson(JSONObject pJSONObject) {
        super.parseResponseJson(pJSONObject);
        try {
            // With org.json, getString turns true into "true" and JSON null into "null". So
            // "alive": true gives TRUE, false gives FALSE, and null or a missing field gives null.
            if (pJSONObject.has("alive") && !pJSONObject.getString("alive").equals("null"))
                mIsAlive = pJSONObject.getString("alive").equals("true");
            else mIsAlive = null;
            // The token is the "token" query parameter of the upload-video href; if this is
            // missing, the exception is printed and the token stays null.
            mVideoToken = Uri.parse(pJSONObject.getJSONObject("_links").getJSONObject("upload-video").getString("href")).getQueryParameter("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void parseErrorJson(JSONObject pJSONObject) {
        super.parseErrorJson(pJSONObject);
        try {
            // This is set before the lookup, so the flag is null even when the token cannot be
            // read.
            mIsAlive = null;
            mVideoToken = Uri.parse(pJSONObject.getJSONObject("_links").getJSONObject("upload-video").getString("href")).getQueryParameter("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	public String getVideoToken() {
		return mVideoToken;
	}

	public Boolean isAlive() {
		return mIsAlive;
	}
}
