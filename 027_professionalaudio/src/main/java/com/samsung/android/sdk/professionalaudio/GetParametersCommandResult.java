/*
 * Reads values from a successful reply. Every array element after the status element is scanned
 * for six optional keys, and any it finds are copied into a new SapaService.Parameters.
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class GetParametersCommandResult extends ApaCommandResult {
	GetParametersCommandResult(String json) {
		super(json);
	}
	
	public SapaService.Parameters toParameters() {
		// A failed reply gives null rather than an empty Parameters object.
		if (!isSuccess()) {
			return null;
		}
		
		SapaService.Parameters parameters = new SapaService.Parameters();
		
		try {
			JSONTokener tokener = new JSONTokener(json);
	    	JSONArray jsonArray = (JSONArray) tokener.nextValue();
			
			int length = jsonArray.length();
			
			// Index 0 holds only the status, and a key that appears in several elements keeps its
			// last value. For [{"result":1},{"samplerate":48000},{"buffersize":256}] the sample
			// rate is 48000, the buffer size is 256, and the other fields stay as the constructor
			// left them.
			for (int i = 1; i < length; i++) {
				final JSONObject object = jsonArray.getJSONObject(i);
				
				if (object.has("latency")) {
					parameters.setLatency(object.getString("latency"));
				}
				
				if (object.has("samplerate")) {
					parameters.setSampleRate(object.getInt("samplerate"));
				}
				
				if (object.has("buffersize")) {
					parameters.setBufferSize(object.getInt("buffersize"));
				}
				
				if (object.has("availablesapaprocessorcount")) {
					parameters.setAvailableSapaProcessorCount(object.getInt("availablesapaprocessorcount"));
				}
				
				if (object.has("drivertype")) {
					parameters.setDriverType(object.getInt("drivertype"));
				}
				
				if (object.has("systemtype")) {
					parameters.setSystemType(object.getInt("systemtype"));
				}
			}
		} catch (JSONException e) {
			// not json
			e.printStackTrace();
			
			// A value of the wrong type, such as a non-numeric samplerate, also ends here and
			// gives null.
			return null;
		}
		
		return parameters;
	}
}
