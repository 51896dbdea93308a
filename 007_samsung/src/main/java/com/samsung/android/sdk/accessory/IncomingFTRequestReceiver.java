/*
 * Forwards one broadcast action to a service. It looks up the class name in the
 * "AccessoryPreferences" shared preferences under the intent's "peerId" extra, and ignores any
 * other action.
 */
package com.samsung.android.sdk.accessory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class IncomingFTRequestReceiver extends BroadcastReceiver {

	private String TAG = IncomingFTRequestReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String endpointclassname = null;
		Log.d(TAG, "onReceive");
		Log.i(TAG, "Intent action is " + intent.getAction());
		// The action is compared ignoring case.
		if (intent.getAction().equalsIgnoreCase(
				"com.samsung.accessory.ftconnection")) {
			SharedPreferences  settings = context.getSharedPreferences(
					"AccessoryPreferences", 0);
			endpointclassname = settings.getString(
					intent.getStringExtra("peerId"), null);
			// If no class is stored for this peer id, the error is logged and no service starts.
			if (null == endpointclassname) {
				Log.e(TAG, "ImplClassName is NULL in preferences, "
						+ "please check.");

			} else {
				// The received intent, extras included, is retargeted to the stored class and
				// started as a service.
				intent.setClassName(context, endpointclassname);
				context.startService(intent);
			}
		}
	}

}
