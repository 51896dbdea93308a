/*
 * Builds a one-element JSON array holding a single {"command": name} object, serializes it for the
 * backend, and wraps a reply string in an ApaCommandResult.
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonCommand {
	JSONArray commands;

	JsonCommand(String command)
	{
		commands = new JSONArray();

		try {
			commands.put( new JSONObject().put("command", command) );
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	String toJson() {
		return commands.toString();
	}

	ApaCommandResult toResult( String json ) {
		return new ApaCommandResult(json);
	}
}
