/*
 * Receiver for Bluetooth headset connection changes. On any such change it pauses an active
 * recording, and if nothing is recording it pauses active playback, so audio never silently
 * switches output.
 */
package com.samsung.android.sdk.composer.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class BluetoothIntentReceiver extends BroadcastReceiver {
	private final static String TAG = "EarPhoneIntentReceiver";

	public BluetoothIntentReceiver() {
	}

	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");

		if (intent != null) {
			String action = intent.getAction();
			Log.d(TAG, "BlueTooth " + action);
			// Recording is checked before playing, so only one of the two is paused per broadcast.
			if (action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
				 if (VoiceManager.isRecording()) {
					 VoiceManager.pauseRecording();
				 } else if (VoiceManager.isPlaying()) {
					 VoiceManager.pausePlaying();
				 }
			}
		}
	}
}
