/*
 * Static helper that keeps the voice recorder and player aware of device audio conditions.
 * setContext must come first: it keeps the application context, then registers broadcast receivers
 * for wired headset plugging, Bluetooth headset connection changes and other recorders' save
 * broadcasts. Passing null unregisters them. Query methods check call state, audio mode, stream
 * volumes and device-policy microphone restrictions, and each returns false while no context is
 * set. Audio focus changes and phone call state changes go to native methods. All state is static
 * and shared by every caller.
 */
package com.samsung.android.sdk.composer.voice;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class AudioFocus {
	private static final String TAG = "AudioFocus";

	/**
	 * Each owner field holds the hashCode of the context its receiver was registered with, and 0
	 * means none. The start methods compare it with the current context so that a second call with
	 * the same context does not register a second receiver.
	 */
	private static int mEarPhoneReceiverOwner = 0;
	private static int mCameraActionReceiverOwner = 0;
	private static int mBluetoothReceiverOwner = 0;
	private static Context mContext = null;
	private static BroadcastReceiver mEarphoneReceiver = null;
	private static BroadcastReceiver mCameraActionReceiver = null;
	private static BluetoothIntentReceiver mBlueBluetoothIntentReceiver = null;

	/**
	 * Storing the application context keeps the owner hash the same for any context of the same
	 * application, so repeated calls skip registration instead of stacking receivers.
	 */
	public static void setContext(Context context) {
		if (context == null) {
			// Receivers must be unregistered while the context is still known
			endListenEarphoneState();
			endListenCameraAction();
			endListenBluetoothState();
			mContext = null;
		} else {
			mContext = context.getApplicationContext();
			startListenEarphoneState();
			startListenCameraAction();
			startListenBluetoothState();
		}
	}

	/**
	 * Reports a call when the telephony state is anything but idle (ringing or off-hook). It also
	 * reports one when the audio mode is anything but normal, which covers in-call or
	 * communication modes that the telephony state may not show.
	 */
	public static boolean isCalling() {
		if (mContext == null)
			return false;

		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		int ret = tm.getCallState();
		if (ret != TelephonyManager.CALL_STATE_IDLE) {
			Log.d(TAG, "isCalling] CallState: " + ret);
			return true;
		}

		AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		ret = am.getMode();
		if (ret != AudioManager.MODE_NORMAL) {
			Log.d(TAG, "isCalling] AudioMode: " + ret);
			return true;
		}

		return false;
	}

	/**
	 * Only the ringing state counts here. An off-hook call returns false, unlike isCalling.
	 */
	public static boolean isRinging() {
		if (mContext == null)
			return false;

		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);

		if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
			return true;
		}

		return false;
	}

	private static int mSystemVolume = 0;
	private static int mNotificationVolume = 0;

	/**
	 * Muting adjusts the system stream first and then notification, and unmuting goes in the
	 * reverse order. Flags are 0, so no volume panel is shown.
	 */
	private static void enableSystemSound(boolean mute) {
		Log.d(TAG, "enableSystemSound] mute? " + String.valueOf(mute));
		if (mContext != null) {
			final AudioManager audioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);

			if (mute) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM,
						AudioManager.ADJUST_MUTE, 0);
				audioManager.adjustStreamVolume(
						AudioManager.STREAM_NOTIFICATION,
						AudioManager.ADJUST_MUTE, 0);
			} else {
				audioManager.adjustStreamVolume(
						AudioManager.STREAM_NOTIFICATION,
						AudioManager.ADJUST_UNMUTE, 0);
				audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM,
						AudioManager.ADJUST_UNMUTE, 0);
			}
		}
	}

	/**
	 * Writes the target volume only when the current level differs from it and is either negative
	 * or equal to checkVolume. For example, with volume 5 and checkVolume 0, a current level of 0
	 * becomes 5, while a current level of 3 is left alone.
	 */
	public static void setSystemSoundVolume(AudioManager audioManager,
			int systemSoundType, int volume, int checkVolume) {
		if (audioManager != null) {
			int vol = audioManager.getStreamVolume(systemSoundType);
			if (vol != volume) {
				if ((vol < 0) || (vol == checkVolume)) {
					audioManager.setStreamVolume(systemSoundType, volume, 0);
				}
			}
		}
	}

	/**
	 * Keeps the last known level unless the stream now has a new positive one. With prevVolume 4,
	 * a current level of 0 returns 4 and a current level of 7 returns 7, so a muted stream never
	 * overwrites the saved value.
	 */
	private static int getSystemSoundVolume(int systemSoundType, int prevVolume) {
		if (mContext != null) {
			final AudioManager audioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);

			int volume = audioManager.getStreamVolume(systemSoundType);
			if (volume <= 0 || volume == prevVolume) {
				return prevVolume;
			} else {
				return volume;
			}
		} else {
			return prevVolume;
		}
	}

	/**
	 * True only when both the system and notification streams are at 0. A null manager counts as
	 * not disabled.
	 */
	private static boolean isSystemSoundDisabled(AudioManager audioManager) {
		if (audioManager == null) {
			return false;
		} else {
			int systemVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_SYSTEM);
			int notificationVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

			if (systemVolume == 0 && notificationVolume == 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	@SuppressLint("InlinedApi")
	private static final int AUDIO_FLAG_SKIP_RINGER_MODES = 0x04000000;

	private static final String CONTENT = "content://";
	private static final String AUTHORITY = "com.sec.knox.provider";

	private static final String RESTRICTIONPOLICY1 = "RestrictionPolicy1";
	private static final String RESTRICTIONPOLICY2 = "RestrictionPolicy2";

	private static final String RESTRICTION1_URI = CONTENT + AUTHORITY + "/"
			+ RESTRICTIONPOLICY1;
	private static final String RESTRICTION2_URI = CONTENT + AUTHORITY + "/"
			+ RESTRICTIONPOLICY2;

	private static final String RESTRICTIONPOLICY_AUDIORECORDALLOWED_METHOD = "isAudioRecordAllowed";
	private static final String RESTRICTIONPOLICY_MICROPHONEASUSER_METHOD = "isMicrophoneEnabled";

	/**
	 * Audio counts as disabled if either policy reports a restriction. When neither provider
	 * answers, both checks return false and audio stays allowed.
	 */
	public static boolean isAudioDisabled() {
		if (mContext == null) {
			return false;
		}

		boolean ret = false;
		ret |= isRestrictedByPolicy(mContext,
				RESTRICTION1_URI,
				RESTRICTIONPOLICY_AUDIORECORDALLOWED_METHOD);

		ret |= isRestrictedByPolicy(mContext,
				RESTRICTION2_URI,
				RESTRICTIONPOLICY_MICROPHONEASUSER_METHOD);

		return ret;
	}

	/**
	 * Queries the provider with the policy method name as the selection and "true" as its
	 * argument, then reads the column of the same name from the first row. Only the exact text
	 * "false" means restricted, and any other value means allowed.
	 */
	private static boolean isRestrictedByPolicy(final Context context, final String uriString, final String policyString) {
		Log.d(TAG, "isRestrictedByPolicy] uri string: " + uriString + ", policyString :" + policyString);
		try {
			final Uri uri = Uri.parse(uriString);
			if (context != null) {
				Cursor cr = context.getContentResolver().query(uri, null, policyString,
						new String[] { "true" }, null);

				if (cr != null) {
					try {
						// An empty cursor or a null column value makes the lines below throw. The
						// outer catch then yields false, and the finally block still closes the
						// cursor.
						cr.moveToFirst();
						final String result = cr.getString(cr.getColumnIndex(policyString));

						Log.d(TAG, "uri string: " + uriString
								+ ", policyString :" + policyString + ", "
								+ result);

						if (!result.equals("false")) {
							return false;
						} else {
							return true;
						}
					} finally {
						cr.close();
					}
				}
			}
		} catch (SecurityException se) {
			Log.e(TAG, "isRestrictedByPolicy] Security Exception");
		} catch (Exception e) {
			Log.e(TAG, "isRestrictedByPolicy] Exception");
		}

		return false;
	}

	private static boolean checkEarphonePlugged() {
		if (mContext == null) {
			return false;
		}
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.isWiredHeadsetOn())
			return true;
		else
			return false;
	}

	private static AudioManager mAudioManager = null;
	/**
	 * A single static listener instance is used, so abandonAudioFocus releases exactly the
	 * registration made by requestAudioFocus.
	 */
	private final static AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			Log.d(TAG, "mOnAudioFocusChangeListener: focusChange: "
					+ focusChange);
			Native_AudioFocus_OnAudioFocusChange(focusChange);
		}
	};

	/**
	 * Requests permanent focus on the music stream and returns true only when it is granted. The
	 * manager reference is kept so that the focus can be abandoned later.
	 */
	private static boolean requestAudioFocus() {
		if (mContext == null)
			return false;

		Log.d(TAG, "requestAudioFocus] context: " + mContext.hashCode());

		// Focus that is still held is dropped first, followed by a 100 ms pause before the new
		// request.
		if (mAudioManager != null) {
			Log.d(TAG, "requestAudioFocus] additional release audiofocus");
			mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
			mAudioManager = null;
			SystemClock.sleep(100);
		}
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		int result = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			Log.d(TAG, "requestAudioFocus: Granted");
			return true;
		}

		Log.d(TAG, "requestAudioFocus: Failed");
		return false;
	}

	/**
	 * Does nothing unless focus was requested earlier. Clearing the reference makes a second call
	 * harmless.
	 */
	private static void abandonAudioFocus() {
		Log.d(TAG, "abandonAudioFocus");

		if (mAudioManager != null) {
			mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
			mAudioManager = null;
		}
	}

	/**
	 * Passes each call state change straight to native code.
	 */
	private static class AudioPhoneStateListener extends PhoneStateListener {
		public AudioPhoneStateListener() {
			super();
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Native_AudioFocus_OnCallStateChanged(state);
		}
	};

	private static AudioPhoneStateListener mPhoneListener = null;
	private static final Object mPhoneStateLock = new Object();

	/**
	 * The lock and the null check ensure that only one listener is registered with the telephony
	 * service at a time.
	 */
	private static void startListenPhoneState() {
		if (mContext == null)
			return;
		try {
			synchronized (mPhoneStateLock) {
				if (mPhoneListener == null) {
					TelephonyManager tm = (TelephonyManager) mContext
							.getSystemService(Context.TELEPHONY_SERVICE);
					mPhoneListener = new AudioPhoneStateListener();
					tm.listen(mPhoneListener,
							PhoneStateListener.LISTEN_CALL_STATE);
				}
			}
		} catch (Exception e) {
			Log.e("sLPS] Exception", " " + e);
		}
	}

	/**
	 * LISTEN_NONE detaches the listener, and clearing the field lets startListenPhoneState
	 * register a fresh one.
	 */
	private static void endListenPhoneState() {
		if (mContext == null)
			return;
		try {
			synchronized (mPhoneStateLock) {
				if (mPhoneListener != null) {
					TelephonyManager tm = (TelephonyManager) mContext
							.getSystemService(Context.TELEPHONY_SERVICE);
					tm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
					mPhoneListener = null;
				}
			}
		} catch (Exception e) {
			Log.e("eLPS] Exception", " " + e);
		}
	}

	/**
	 * Registers a receiver for Bluetooth headset connection changes unless one was already
	 * registered for this context.
	 */
	private static synchronized void startListenBluetoothState() {
        if(mContext != null) {
        	if(mBluetoothReceiverOwner == mContext.hashCode())
        		return;

        	BluetoothIntentReceiver receiver = new BluetoothIntentReceiver();

        	try {
                IntentFilter filter = new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        		mContext.registerReceiver(receiver, filter);
        	} catch(Exception E) {
        		Log.e(TAG, "startListenEarphoneState() Exception");
        	}

        	// The owner and the receiver are recorded even when registration threw, so later start
        	// calls with this context skip it.
        	mBluetoothReceiverOwner = mContext.hashCode();
        	mBlueBluetoothIntentReceiver = receiver;
        }
    }

	/**
	 * The owner is reset only when it matches the current context, and then the stored receiver is
	 * unregistered. An IllegalArgumentException from a receiver that was never registered is
	 * logged and ignored.
	 */
	private static synchronized void endListenBluetoothState() {
        if(mContext != null && mBlueBluetoothIntentReceiver != null) {
	        if(mBluetoothReceiverOwner == mContext.hashCode())
	        	mBluetoothReceiverOwner = 0;

	        try {
	        	mContext.unregisterReceiver(mBlueBluetoothIntentReceiver);
	        } catch(IllegalArgumentException E) {
        		Log.e(TAG, "endListenEarphoneState() IllegalArgumentException");
	        }
        }
	}

	/**
	 * Listens for wired headset plug broadcasts and follows the same owner-hash rule as the
	 * Bluetooth receiver.
	 */
	private static synchronized void startListenEarphoneState() {
        if(mContext != null) {
        	if(mEarPhoneReceiverOwner == mContext.hashCode())
        		return;

        	EarPhoneIntentReceiver receiver = new EarPhoneIntentReceiver(mContext);
        	IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        	try {
        		mContext.registerReceiver(receiver, filter);
        	} catch(Exception E) {
        		Log.e(TAG, "startListenEarphoneState() Exception");
        	}

        	mEarPhoneReceiverOwner = mContext.hashCode();
        	mEarphoneReceiver = receiver;
        }
    }

	private static synchronized void endListenEarphoneState() {
        if(mContext != null && mEarphoneReceiver != null) {
	        if(mEarPhoneReceiverOwner == mContext.hashCode())
	        	mEarPhoneReceiverOwner = 0;

	        try {
	        	mContext.unregisterReceiver(mEarphoneReceiver);
	        } catch(IllegalArgumentException E) {
        		Log.e(TAG, "endListenEarphoneState() IllegalArgumentException");
	        }
        }
	}

	/**
	 * One receiver instance is registered for two save actions, so a single unregister removes
	 * both.
	 */
	private static synchronized void startListenCameraAction() {
        if(mContext != null) {
        	if(mCameraActionReceiverOwner == mContext.hashCode())
        		return;

        	CameraActionReceiver receiver = new CameraActionReceiver();
        	try {
        		mContext.registerReceiver(receiver, new IntentFilter("com.sec.android.app.voicerecorder.rec_save"));
        		mContext.registerReceiver(receiver, new IntentFilter("com.sec.android.app.voicenote.rec_save"));
        	} catch(Exception E) {
        		Log.e(TAG, "startListenCameraAction() Exception");
        	}

        	mCameraActionReceiverOwner = mContext.hashCode();
        	mCameraActionReceiver = receiver;
        }
    }

	private static synchronized void endListenCameraAction() {
        if(mContext != null && mCameraActionReceiver != null) {
	        if(mCameraActionReceiverOwner == mContext.hashCode())
	        	mCameraActionReceiverOwner = 0;

	        try {
	        	mContext.unregisterReceiver(mCameraActionReceiver);

	        } catch(IllegalArgumentException E) {
        		Log.e(TAG, "endListenEarphoneState() IllegalArgumentException");
	        }
        }
	}

	/**
	 * Implemented in native code, and these receive the call-state and focus-change values
	 * unchanged.
	 */
	private static native void Native_AudioFocus_OnCallStateChanged(int state);
	private static native void Native_AudioFocus_OnAudioFocusChange(int focusChange);
}
