/*
 * Builds a connect command whose arguments are input and output port pairs.
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONException;
import org.json.JSONObject;

final class ConnectCommand extends JsonCommand {

	public ConnectCommand() {
		super("connect");
	}
	
	/**
	 * Each call appends one object holding both port names and returns this, so several pairs can
	 * be chained.
	 */
	public ConnectCommand addPorts(String input, String output) {
		JSONObject jSONTopmostObject = new JSONObject();
		try {
			jSONTopmostObject.put("input", input);
			jSONTopmostObject.put("output", output);
			commands.put(jSONTopmostObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
}
