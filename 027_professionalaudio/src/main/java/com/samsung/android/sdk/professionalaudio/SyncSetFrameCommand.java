/*
 * Builds a sync_set_frame command that carries a frame number.
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONException;
import org.json.JSONObject;

final class SyncSetFrameCommand extends JsonCommand {
	public SyncSetFrameCommand(int frame) {
		super("sync_set_frame");
		
		addFrame(frame);
	}
	
	public SyncSetFrameCommand addFrame(int frame) {
		try {
			// Each call appends a new {"frame": n} object rather than replacing the first. So new
			// SyncSetFrameCommand(10).addFrame(20) holds two frame objects.
			commands.put(new JSONObject().put("frame", frame));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return this;
	}

}
