/*
 * Builds a disconnect command that lists the port pairs to separate.
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONException;
import org.json.JSONObject;

final class DisconnectCommand extends JsonCommand {

	public DisconnectCommand() {
		super("disconnect");
	}

	/**
	 * Each call appends one object holding both port names and returns this for chaining, the same
	 * way ConnectCommand.addPorts does.
	 */
	public DisconnectCommand addPorts(String input, String output) {
		JSONObject jSONTopmostObject = new JSONObject();
		try {
			jSONTopmostObject.put("output", output);
			jSONTopmostObject.put("input", input);
			commands.put(jSONTopmostObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
}
