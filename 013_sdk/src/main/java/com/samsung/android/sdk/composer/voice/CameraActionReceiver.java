/*
 * Receiver that stops this SDK's active recording when another voice recorder broadcasts that it
 * saved a recording. This keeps two recorders from holding the microphone at once.
 */
package com.samsung.android.sdk.composer.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class CameraActionReceiver extends BroadcastReceiver {
	private final static String TAG = "CameraActionReceiver";

	public CameraActionReceiver() {
	}

	public synchronized void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");

		if (intent != null) {
			String action = intent.getAction();
			if (action.equals("com.sec.android.app.voicerecorder.rec_save")
					|| action.equals("com.sec.android.app.voicenote.rec_save")) {
				// Recording counts as activated when it is running or paused, so both are stopped,
				// not just paused.
				if (VoiceManager.isRecordingActivated()) {
					Log.d(TAG, "onReceive] stop recording");
					VoiceManager.stopRecording();
				}
			}
		}
	}
}
