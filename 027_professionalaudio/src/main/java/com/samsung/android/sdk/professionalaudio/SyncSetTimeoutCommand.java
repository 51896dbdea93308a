/*
 * Builds a sync_set_timeout command with the timeout given to the constructor.
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONException;
import org.json.JSONObject;

final class SyncSetTimeoutCommand extends JsonCommand {
	public SyncSetTimeoutCommand(double timeout) {
		super("sync_set_timeout");
		
		setTimeout(timeout);
	}
	
	public SyncSetTimeoutCommand setTimeout(double timeout) {
		try {
			 // A NaN or infinite timeout makes put throw, which leaves no timeout object in the
			 // command.
			 commands.put(new JSONObject().put("timeout", timeout));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
}
