/*
 * Parses the "array" field of the countries reply into a map from country code to name. A TreeMap
 * keeps the entries sorted by code.
 */
package com.lannenex.mati_kyc_sdk.server.response;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCountriesResponse extends DefaultResponse {

	private Map<String, String> mCountries = new TreeMap<>();

	@Override
	protected void parseResponseJson(JSONObject pJSONObject) {
		try {
			// If "array" is missing or not an array, the map stays empty.
			if (pJSONObject.has("array") && pJSONObject.get("array") instanceof JSONArray) {
				JSONArray countries = pJSONObject.getJSONArray("array");
				for (int i=0;i<countries.length();i++) {
					JSONObject country = countries.getJSONObject(i);
					// A repeated code keeps the name seen last. If an entry lacks "code" or
					// "name", the loop stops there, but entries already read are kept.
					mCountries.put(country.get("code").toString(), country.get("name").toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This returns the live map, not a copy.
	 */
	public Map<String, String> getCountries() {
		return mCountries;
	}
}
