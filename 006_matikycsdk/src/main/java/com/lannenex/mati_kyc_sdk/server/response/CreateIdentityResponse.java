/*
 * Parses the reply from creating an identity into its id and the tokens for the video and
 * front-document uploads. Each token is the "token" query parameter of a link href under "_links".
 */
package com.lannenex.mati_kyc_sdk.server.response;

import android.net.Uri;

import org.json.JSONObject;

public class CreateIdentityResponse extends DefaultResponse {

	private String mId;
	private String mFrontDocToken;
	private String mVideoToken;

	@Override
	protected void parseResponseJson(JSONObject pJSONObject) {
		try {
			// The id is taken only when it is a JSON string; a number or null leaves mId unset.
			if (pJSONObject.has("id") && pJSONObject.get("id") instanceof String)
				mId = pJSONObject.getString("id");

			JSONObject links = pJSONObject.getJSONObject("_links");
			// A single catch covers every lookup, so a missing "upload-video" link also stops the
			// front-document token from being read.
			JSONObject videoLinks = links.getJSONObject("upload-video");
			mVideoToken = Uri.parse(videoLinks.getString("href")).getQueryParameter("token");
            JSONObject frontUpload = links.getJSONObject("upload-doc-front");
            mFrontDocToken = Uri.parse(frontUpload.getString("href")).getQueryParameter("token");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return mId;
	}

    public String getFrontDocToken() {
        return mFrontDocToken;
    }

    public String getVideoToken() {
		return mVideoToken;
	}
}
