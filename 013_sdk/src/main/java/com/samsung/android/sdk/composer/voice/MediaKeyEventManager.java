/*
 * Connects media buttons (headset hook, play, pause, play/pause) to VoiceManager's recorder and
 * player through one shared MediaSession, and mirrors VoiceManager's state back into that session.
 * createMediaSession builds the session, seeds its state from VoiceManager and registers a
 * listener whose callbacks keep the session active only while audio is playing, recording or
 * paused. Button presses reach MediaSessionCallback, which pauses or resumes whichever of
 * recording or playback is current. updateMediaSessionState and isActive read mMediaSession, so
 * they need createMediaSession to have run first.
 */
package com.samsung.android.sdk.composer.voice;

import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.samsung.android.sdk.composer.document.SpenContentVoice;
import com.samsung.android.spen.R;

public class MediaKeyEventManager {
	private static final String TAG = "Voice_MediaKeyEventManager";
	/**
	 * Lazily created by getInstance with no locking.
	 */
	private static MediaKeyEventManager mInstance = null;
	private MediaSession mMediaSession = null;
	private PlaybackState.Builder mMediaStateBuilder;
	private Context mContext;
	/**
	 * Hash of the caller's context, not of the application context; it decides whether a later
	 * createMediaSession can reuse the session.
	 */
	private int mContextHashCode;

    private MediaKeyEventManager() { }

    public static MediaKeyEventManager getInstance() {
        if (mInstance == null) {
            mInstance = new MediaKeyEventManager();
        }
        return mInstance;
    }

	public void createMediaSession(Context context) {
		if (context == null) {
			return;
		}

		if (mMediaSession != null) {
			// The same context keeps the existing session, while a different one releases it (also
			// removing the listener) before a new one is built.
			if (context.hashCode() == mContextHashCode) {
				return;
			} else {
				releaseMediaSession();
			}
		}
		
        // The application context is kept only to show the Toast in MediaSessionCallback.
        mContext = context.getApplicationContext();
        mContextHashCode = context.hashCode();

		mMediaSession = new MediaSession(context, TAG);
		mMediaSession.setCallback(new MediaSessionCallback());

		mMediaStateBuilder = new PlaybackState.Builder();

		// An empty state is published first, then initMediaSession replaces it with VoiceManager's
		// current state.
		mMediaSession.setPlaybackState(mMediaStateBuilder.build());
		mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

		initMediaSession();
		// Registered after the session and builder exist, because each callback calls
		// updateMediaSessionState.
		VoiceManager.setStateListener(mListener, VoiceManager.ObserverType.SDK_MediaKeyEvent);
	}

	/**
	 * Recording is reported as STATE_PLAYING just like playback; prepared, complete, seek,
	 * time-update and info events leave the state unchanged, and position and speed are always
	 * passed as 0.
	 */
	VoiceManager.OnStateChanged mListener = new VoiceManager.OnStateChanged() {
		@Override
		public void Play_onPrepared(SpenContentVoice sp, int nCacheDuration) { }

		@Override
		public void Play_onStarted(SpenContentVoice sp) {
			updateMediaSessionState(PlaybackState.STATE_PLAYING, 0, 0);
		}

		@Override
		public void Play_onPaused(SpenContentVoice sp) {
			updateMediaSessionState(PlaybackState.STATE_PAUSED, 0, 0);
		}

		@Override
		public void Play_onResumed(SpenContentVoice sp) {
			updateMediaSessionState(PlaybackState.STATE_PLAYING, 0, 0);
		}

		@Override
		public void Play_onStopped(SpenContentVoice sp) {
			updateMediaSessionState(PlaybackState.STATE_NONE, 0, 0);
		}

		@Override
		public void Play_onComplete(SpenContentVoice sp) {
		}

		@Override
		public void Play_onSeekComplete(SpenContentVoice sp, int nPlayedDuration) { }

		@Override
		public void Play_onError(SpenContentVoice sp, int nErrerType) {
			updateMediaSessionState(PlaybackState.STATE_NONE, 0, 0);
		}

		@Override
		public void Record_onStarted(SpenContentVoice sp, String cachePath) {
			updateMediaSessionState(PlaybackState.STATE_PLAYING, 0, 0);
		}

		@Override
		public void Record_onStopped(SpenContentVoice sp) {
			updateMediaSessionState(PlaybackState.STATE_NONE, 0, 0);
		}

		@Override
		public void Record_onCancelled(SpenContentVoice sp) {
			updateMediaSessionState(PlaybackState.STATE_NONE, 0, 0);
		}

		@Override
		public void Record_onUpdateTime(SpenContentVoice sp, int nTime) { }

		@Override
		public void Record_onPaused(SpenContentVoice sp) {
			updateMediaSessionState(PlaybackState.STATE_PAUSED, 0, 0);
		}

		@Override
		public void Record_onResumed(SpenContentVoice sp) {
			updateMediaSessionState(PlaybackState.STATE_PLAYING, 0, 0);
		}

		@Override
		public void Record_onError(SpenContentVoice sp, int nErrorType) {
			updateMediaSessionState(PlaybackState.STATE_NONE, 0, 0);
		}

		@Override
		public void OnInfo(SpenContentVoice sp, int nErrorType) { }
	};

	private void initMediaSession() {
		// Active work is checked before paused work, so a running recorder reports STATE_PLAYING
		// even if playback is paused.
		if (VoiceManager.isPlaying() || VoiceManager.isRecording()) {
			updateMediaSessionState(PlaybackState.STATE_PLAYING, 0, 0);
		} else {
			if (VoiceManager.isPlayingPaused() || VoiceManager.isRecordingPaused()) {
				updateMediaSessionState(PlaybackState.STATE_PAUSED, 0, 0);
			} else {
				updateMediaSessionState(PlaybackState.STATE_NONE, 0, 0);
			}
		}
	}

	/**
	 * Works when no session exists: the builder and hash are still cleared and the listener
	 * removed.
	 */
	public void releaseMediaSession() {
		if (mMediaSession != null) {
			mMediaSession.setCallback(null);
			mMediaSession.release();
			mMediaSession = null;
		}
		mMediaStateBuilder = null;
		mContextHashCode = 0;
		
		VoiceManager.removeStateListener(VoiceManager.ObserverType.SDK_MediaKeyEvent);
	}

	/**
	 * The builder is updated first and published last, after the active flag is set. For example
	 * Record_onPaused passes STATE_PAUSED, which keeps the session active; STATE_NONE makes it
	 * inactive.
	 */
	public void updateMediaSessionState(int state, long currentDuration, float speed) {
		mMediaStateBuilder.setState(state, currentDuration, speed);

		switch (state) {
		case PlaybackState.STATE_PLAYING:
		case PlaybackState.STATE_PAUSED:
			mMediaSession.setActive(true);
			Log.i(TAG, "updateMediaSessionState - state : " + state + " setActive true");
			break;
		default:
			mMediaSession.setActive(false);
			Log.i(TAG, "updateMediaSessionState - state : " + state + " setActive false");
		}

		mMediaSession.setPlaybackState(mMediaStateBuilder.build());
	}

	public boolean isActive() {
		return mMediaSession.isActive();
	}

	/**
	 * Sends an intent through a new callback instance, so it gets the same key handling as buttons
	 * delivered by the session.
	 */
	public void triggerMediaSessionCallback(Intent mediaEventIntent) {
		MediaSessionCallback callback = new MediaSessionCallback();
		callback.onMediaButtonEvent(mediaEventIntent);
	}
	
	/**
	 * Only an ACTION_DOWN of the four listed key codes changes VoiceManager; ACTION_UP and other
	 * keys go straight to the default handling.
	 */
	private class MediaSessionCallback extends MediaSession.Callback {

		@Override
		public boolean onMediaButtonEvent(Intent intentMediaButton) {
			// A null intent, or one without a KeyEvent extra, returns false without touching
			// VoiceManager.
			if (intentMediaButton == null) return false;
			KeyEvent ke = (KeyEvent) intentMediaButton.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (ke == null) return false;
			Log.d(TAG, "onMediaButtonEvent - action : " + ke.getAction() + " key code : " + ke.getKeyCode());
			switch (ke.getAction()) {
			case KeyEvent.ACTION_DOWN:
				switch (ke.getKeyCode()) {
				case KeyEvent.KEYCODE_HEADSETHOOK:
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				case KeyEvent.KEYCODE_MEDIA_PLAY:
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
					Log.d(TAG, "onMediaButtonEvent] KeyEvent.ACTION_DOWN start ");
					// The recorder is checked before the player, so one press pauses or resumes
					// recording even when playback is also paused.
					if (VoiceManager.isRecording()) {
						Log.d(TAG, "onMediaButtonEvent] KeyEvent.ACTION_DOWN] isRecording ");
						VoiceManager.pauseRecording();
					} else if (VoiceManager.isRecordingPaused()) {
						Log.d(TAG, "onMediaButtonEvent] KeyEvent.ACTION_DOWN] isRecordingPaused ");
						VoiceManager.resumeRecording();
					} else if (VoiceManager.isPlaying()) {
						Log.d(TAG, "onMediaButtonEvent] KeyEvent.ACTION_DOWN] isPlaying ");
						VoiceManager.pausePlaying();
					} else if (VoiceManager.isPlayingPaused()) {
						Log.d(TAG, "onMediaButtonEvent] KeyEvent.ACTION_DOWN] isPaused ");
						// Resuming playback is refused while the recorder is working; the user
						// gets a short Toast and the state stays paused.
						if (VoiceManager.isRecorderWorking()) {
							Toast.makeText(
									mContext,
									R.string.voice_unable_to_play_voice_recording_while_recording,
									Toast.LENGTH_SHORT).show();
							return super.onMediaButtonEvent(intentMediaButton);
						}

						VoiceManager.resumePlaying();
					}

					Log.d(TAG, "onMediaButtonEvent] KeyEvent.ACTION_DOWN end ");
					return super.onMediaButtonEvent(intentMediaButton);
				}
				// Other key codes on ACTION_DOWN fall through to the default handling.
				break;
			case KeyEvent.ACTION_UP:
				break;
			}
			return super.onMediaButtonEvent(intentMediaButton);
		}
	}
}
