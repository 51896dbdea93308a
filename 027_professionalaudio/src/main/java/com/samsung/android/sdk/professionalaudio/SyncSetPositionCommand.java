/*
 * Builds a sync_set_position command from chained setters, each of which adds its own one-key
 * object to the arguments.
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONException;
import org.json.JSONObject;

final class SyncSetPositionCommand extends JsonCommand {
	public SyncSetPositionCommand() {
		super("sync_set_position");
	}
	
	/**
	 * The setters can be called in any order and repeated. setBar(2).setBeat(1) adds {"bar":2} and
	 * then {"beat":1}, and a second setBar adds another object rather than replacing the first.
	 */
	public SyncSetPositionCommand setBar(int bar) {
		try {
			 commands.put(new JSONObject().put("bar", bar));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
	
	public SyncSetPositionCommand setBeat(int beat) {
		try {
			 commands.put(new JSONObject().put("beat", beat));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
	
	public SyncSetPositionCommand setTick(int tick) {
		try {
			 commands.put(new JSONObject().put("tick", tick));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
	
	public SyncSetPositionCommand setBarStartTick(double barStartTick) {
		try {
			 // org.json rejects NaN and infinite doubles, so such a value is only printed and
			 // nothing is added.
			 commands.put(new JSONObject().put("bar_start_tick", barStartTick));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
}
