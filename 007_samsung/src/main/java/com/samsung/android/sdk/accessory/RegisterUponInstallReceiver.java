/*
 * On the register-after-install broadcast, starts every service endpoint class that SAConfigUtil
 * lists. Each one gets the received intent.
 */
package com.samsung.android.sdk.accessory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class RegisterUponInstallReceiver extends BroadcastReceiver {
	private static String TAG = RegisterUponInstallReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String endpointclassname = null;
		if (intent.getAction().equals(
				"android.accessory.device.action.REGISTER_AFTER_INSTALL")) {
			Log.i(TAG, "ACTION_REGISTER_UPON_INSTALL ");
			SAConfigUtil configUtils = SAConfigUtil
					.getDefultInstance(context);
			List<String> listOfProviders = configUtils
					.getListOfServiceEndPoints();
			Iterator<String> itrOfProvider = listOfProviders.iterator();
			// This is the same iterator, so its elements are cast back to String below.
			Iterator<?> itrOfServiceEndPoint = itrOfProvider;
			while (itrOfServiceEndPoint.hasNext()) {
				endpointclassname = (String) itrOfServiceEndPoint.next();
				Log.v(TAG, "IntentService class: " + endpointclassname);
				// A single intent object is reused. Each pass retargets it to the current class
				// just before startService, and an empty list starts nothing.
				intent.setClassName(context, endpointclassname);
				context.startService(intent);
			}
		}
	}

}
