/*
 * Parses a command reply that must be a JSON array whose first object holds an integer "result".
 * The raw text stays in json so subclasses can read the later elements.
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class ApaCommandResult {
	String json;
	private boolean success;
	
	ApaCommandResult(String json) {
		this.json = json;

		try {
			final JSONTokener tokener = new JSONTokener(json);
			final JSONArray jsonArray = (JSONArray) tokener.nextValue();
			final JSONObject jsonObject = jsonArray.getJSONObject(0);
			
			final int result = jsonObject.getInt("result");
			
			// Only a result above zero counts as success: 1 gives true, 0 or -1 give false. If
			// parsing throws a JSONException, success keeps its default of false.
			if (result > 0) {
				success = true;
			} else {
				success = false;
			}
		} catch (JSONException e) {
			// not json
			e.printStackTrace();
		}
	}
	
	public boolean isSuccess() {
		return success;
	}
}
