/*
 * Parses the reply to a card document upload into an IdentityDocument and a token for the next
 * upload. The token is the "token" query parameter of a link href under "_links". Parse failures
 * are printed and swallowed, leaving the token null.
 */
package com.lannenex.mati_kyc_sdk.server.response;

import android.net.Uri;

import com.lannenex.mati_kyc_sdk.models.IdentityDocument;

import org.json.JSONException;
import org.json.JSONObject;

public class CardOCRResponse extends DefaultResponse {

	private IdentityDocument mIdentityDocument;
    private String mToken;

	@Override
	protected void parseResponseJson(JSONObject pJSONObject) {
		// This runs outside the try, so whatever IdentityDocument.fromJson does with the JSON is
		// not caught here.
		mIdentityDocument = IdentityDocument.fromJson(pJSONObject);
        try {
            // The token is read only when an "upload-doc-back" link exists; for example, an href
            // ending "?token=abc" yields "abc". A missing "_links" object throws and is caught
            // below.
            if (pJSONObject.getJSONObject("_links").has("upload-doc-back"))
                mToken = Uri.parse(pJSONObject.getJSONObject("_links").getJSONObject("upload-doc-back").getString("href")).getQueryParameter("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void parseErrorJson(JSONObject pJSONObject) {
        super.parseErrorJson(pJSONObject);
        try {
            // Error replies fall back to the front-upload link when there is no back link, so a
            // retry gets a token in either case.
            mToken = Uri.parse(pJSONObject.getJSONObject("_links").getJSONObject(pJSONObject.getJSONObject("_links").has("upload-doc-back") ? "upload-doc-back" : "upload-doc-front").getString("href")).getQueryParameter("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	public IdentityDocument getIdentityDocument() {
		return mIdentityDocument;
	}

    public String getToken() {
        return mToken;
    }
}
