/*
 * Parses the client data reply into merchant name and photo plus a Configurations object. JSON
 * errors are printed and leave only the fields read so far filled.
 */
package com.lannenex.mati_kyc_sdk.server.response;

import com.lannenex.mati_kyc_sdk.Configurations;
import com.lannenex.mati_kyc_sdk.models.MerchantData;

import org.json.JSONException;
import org.json.JSONObject;

public class GetClientDataResponse extends DefaultResponse {

	private MerchantData mMerchantData;
	private Configurations mConfigurations;

	@Override
	protected void parseResponseJson(JSONObject pJSONObject) {
		try {
			// The merchant data is created before any lookup, so it is non-null after parsing even
			// when every field is missing.
			mMerchantData = new MerchantData();
			// Name and photo are copied only when they are JSON strings; other types are skipped
			// without an error.
			if (pJSONObject.has("name") && pJSONObject.get("name") instanceof String)
				mMerchantData.setName(pJSONObject.getString("name"));
			if (pJSONObject.has("photo") && pJSONObject.get("photo") instanceof String)
				mMerchantData.setPhoto(pJSONObject.getString("photo"));
			// A missing "configurations" object throws and leaves mConfigurations null.
			mConfigurations = Configurations.fromJson(pJSONObject.getJSONObject("configurations"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public MerchantData getMerchantData() {
		return mMerchantData;
	}

	public Configurations getConfigurations() {
		return mConfigurations;
	}
}
