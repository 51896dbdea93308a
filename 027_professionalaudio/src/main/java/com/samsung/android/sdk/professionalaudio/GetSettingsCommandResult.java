/*
 * Reads a successful settings reply. Array elements after the status element are scanned for
 * defaultlatency and usbcontrol, which are copied into a new SapaService.Settings.
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class GetSettingsCommandResult extends ApaCommandResult {
	
	GetSettingsCommandResult(String json) {
		super(json);
	}
	
	public SapaService.Settings toSettings() {
		// A failed reply, or any JSON error below, gives null rather than a partly filled object.
		if (!isSuccess()) {
			return null;
		}
		
		SapaService.Settings settings = new SapaService.Settings();
		
		try {
			JSONTokener tokener = new JSONTokener(json);
	    	JSONArray jsonArray = (JSONArray) tokener.nextValue();
			
			int length = jsonArray.length();
			
			// The loop starts at 1 because element 0 carries the status. For example,
			// [{"result":1},{"defaultlatency":2}] sets only the default latency.
			for (int i = 1; i < length; i++) {
				JSONObject jSONObject = jsonArray.getJSONObject(i);
				
				if (jSONObject.has("defaultlatency")) {
					settings.setDefaultLatency(jSONObject.getInt("defaultlatency"));
				}
				
				if (jSONObject.has("usbcontrol")) {
					settings.setUSBControl(jSONObject.getInt("usbcontrol"));
				}
			}
		} catch (JSONException e) {
			// not json
			e.printStackTrace();

			return null;
		}

		return settings;
	}

	/**
	 * Builds a fresh result from the given text and reads nothing from this object.
	 */
	ApaCommandResult parseResult(String json) {
		return new GetSettingsCommandResult(json);
	}
}
