/*
 * Receiver for wired headset plug events. Unplugging pauses playback, or pauses recording if
 * nothing is playing. Plugging in also pauses playback or recording, and when a recording is
 * active or paused it shows a warning toast. Any other state value is ignored.
 */
package com.samsung.android.sdk.composer.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.spen.R;

class EarPhoneIntentReceiver extends BroadcastReceiver {
	private final static String TAG = "EarPhoneIntentReceiver";

	public EarPhoneIntentReceiver(Context context) {
	}

	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");

		if (intent != null) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
				// A missing extra gives -1, which falls into the default branch and does nothing.
				int state = intent.getIntExtra("state", -1);
				switch (state) {
					case 0:
						Log.d(TAG, "Headset is unplugged");
						if (VoiceManager.isPlaying()) {
							VoiceManager.pausePlaying();
						} else if (VoiceManager.isRecording()) {
							VoiceManager.pauseRecording();
						}
						break;
					case 1:
						Log.d(TAG, "Headset is plugged");
						// A context is needed for the toast, so with a null context plugging in
						// pauses nothing.
						if(context != null) {
							if (VoiceManager.isPlaying()) {
								VoiceManager.pausePlaying();
							} else if (VoiceManager.isRecording()) {
								Toast.makeText(context, R.string.voice_warning_earphone_plugged_while_recording, Toast.LENGTH_SHORT).show();
								VoiceManager.pauseRecording();
							} else if(VoiceManager.isRecordingPaused()) {
								Toast.makeText(context, R.string.voice_warning_earphone_plugged_while_recording, Toast.LENGTH_SHORT).show();
							}
						}
						break;
					default:
						break;
				}
			}
		}
	}
}
