/*
 * Routes a connection indication to the app's service by looking up the provider key extra in the
 * private AccessoryPreferences store. If the key maps to a class name, the same intent is
 * redirected to that service. Without a mapping, every service end point listed by SAConfigUtil
 * receives the intent relabelled with the data restore action. Intents with any other action are
 * ignored.
 */
package com.samsung.android.sdk.accessory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;

/**
 * Receives incoming service connection indications and forwards them to the service whose class name
 * is stored in the shared preferences under the provider key. If no class name is stored, a data restore
 * intent is sent to every service end point listed in the configuration.
 */
public final class ServiceConnectionIndicationBroadcastReceiver extends BroadcastReceiver{
	private String TAG = "ServiceConnectionIndicationBroadcastReceiver";


	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");				
		Log.i(TAG, "Intent action is " + intent.getAction());
		String registeredKey = null;
		Intent startIntent = null;
		String ImplClassName = null;
		if (intent.getAction().equalsIgnoreCase("android.accessory.service.action.ACCESSORY_SERVICE_CONNECTION_IND")) {
			registeredKey = intent.getStringExtra("android.accessory.device.extra.ServiceProviderKey");
			SharedPreferences settings = context.getSharedPreferences("AccessoryPreferences", Context.MODE_PRIVATE);
			Log.d(TAG, "registered key to be checked in the preferences is " + registeredKey);
			ImplClassName = settings.getString(registeredKey, null);
			if (ImplClassName != null) {
				// The original intent is reused, so its extras, including both keys, reach the
				// service unchanged.
				intent.setClassName(context, ImplClassName);
				context.startService(intent);		
				return;
			} else {
				Log.e(TAG, "ImplClassName is NULL in preferences, Restoring it from the framework");
				Log.v(TAG, "Registered key is " + registeredKey);
				Log.v(TAG, "Peer key is " + intent.getStringExtra("android.accessory.device.extra.ServiceConsumerKey"));			
				// Any exception from reading the configuration or starting a service ends the loop
				// without a log entry.
				try {
					SAConfigUtil uConfigUtils = SAConfigUtil.getDefultInstance(context);
					List<String> uProviderList = uConfigUtils.getListOfServiceEndPoints();
					for (String uClassNameInstantiated : uProviderList) {
						// setAction changes and returns the same intent, so startIntent is that
						// one object and only its class name differs on each pass.
						startIntent = intent.setAction("com.samsung.accessory.action.DATA_RESTORE");
						startIntent.setClassName(context, uClassNameInstantiated);
						context.getApplicationContext().startService(startIntent);
					}
					return;
				} catch (Exception e) {
				}	
			}			

		}
	}
}
