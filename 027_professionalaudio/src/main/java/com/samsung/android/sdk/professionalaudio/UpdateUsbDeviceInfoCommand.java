/*
 * Builds an updateusbdeviceinfo command whose attached flag is sent as an integer.
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONException;
import org.json.JSONObject;

final class UpdateUsbDeviceInfoCommand extends JsonCommand {	
	public UpdateUsbDeviceInfoCommand() {
		super("updateusbdeviceinfo");
	}
	
	public UpdateUsbDeviceInfoCommand setAttached(boolean bChanged) {

		try {
			// true becomes 1 and false becomes 0. Calling setAttached again appends a second
			// attached object instead of replacing the first.
			if( bChanged ) { 
				commands.put(new JSONObject().put("attached", 1));
			}
			else {
				commands.put(new JSONObject().put("attached", 0));
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
}
