/*
 * Builds a setsettings command whose arguments are two one-key objects, defaultlatency followed by
 * usbcontrol, taken from a SapaService.Settings.
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONException;
import org.json.JSONObject;

final class SetSettingsCommand extends JsonCommand {

	public SetSettingsCommand(SapaService.Settings settings) {
		super("setsettings");
		
		addSettings(settings);

	}
	
	/**
	 * settings must be non-null. Each call appends another pair, so calling it again after the
	 * constructor leaves two pairs in commands.
	 */
	public SetSettingsCommand addSettings(SapaService.Settings settings) {
		JSONObject jSONObject = null;
		try {
			jSONObject = new JSONObject().put("defaultlatency", settings.getDefaultLatency());
			commands.put(jSONObject);
			
			jSONObject = new JSONObject().put("usbcontrol", settings.getUSBControl());
			commands.put(jSONObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return this;
	}
}
