/*
 * Records voice memos through MediaRecorderWrapper and plays them through MediaPlayer, while the
 * playing and recording state is kept in native code and read back through the
 * Native_VoiceManager_Is* calls. Recorder and player callbacks are forwarded to native methods.
 * The private static dispatchers at the end send events on to OnStateChanged observers, which are
 * held in an open list and in a fixed array of slots. All mutable state is static and shared, and
 * most access to it takes the single lock mSync. setContext should run first: it stores the
 * application context, creates a Voice folder under the app's files directory and passes that path
 * to native code.
 */
package com.samsung.android.sdk.composer.voice;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.sdk.composer.document.SpenContentVoice;
import com.samsung.android.sdk.composer.util.ComposerUtil;
import com.samsung.android.spen.R;
import com.samsung.android.spen.libinterface.MediaRecorderInterface;
import com.samsung.android.spen.libwrapper.MediaRecorderWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Every field and method is static, and the private constructor prevents instances.
 */
public class VoiceManager {

    private static final String TAG = "VoiceManager";

    private static final String VOICE_PATH = "/Voice";

    /**
     * This one lock guards the recorder, the player, the context and the listener state. Java
     * monitors are reentrant, so play(String) can call stopRecording and stopPlaying while it
     * already holds the lock.
     */
    private static Object mSync = new Object();

    private static Context mContext = null;
    private static File mPath = null;
    private static MediaRecorderWrapper mRecorder = null;
    private static MediaPlayer mMediaPlayer = null;

    /**
     * Makes sure Native_VoiceManager_SetStateListener runs at most once. initRecorder, initPlayer
     * and setContext each check and set this flag under mSync.
     */
    private static boolean isAddStateListener = false;
    /**
     * Last recording time in seconds. The Record_onUpdateTime dispatcher writes it, and
     * startRecording resets it to 0.
     */
    private static int mRecordProgress = 0;

    /**
     * 6 h equals 21,600,000 ms. This value is passed to the recorder as its duration cap.
     */
    private final static int VOICE_MAX_DURATION = 6 * 60 * 60 * 1000; // 6 hour
    /**
     * 500 MiB equals 524,288,000 bytes. This is the upper bound for the recorder's file-size cap,
     * and startRecording lowers it to the free internal storage when less is available.
     */
    private final static int VOICE_MAX_FILE_SIZE = 500 * 1024 * 1024; // 500MB
    
     private VoiceManager() { }

	/**
	 * Creates a new MediaRecorderWrapper on mContext and attaches info, error and time listeners
	 * that forward straight to native code. Returns true on success and false if the wrapper
	 * throws PlatformException.
	 */
	private static boolean initRecorder() {
		synchronized (mSync) {
			try {
				if(!isAddStateListener){
					Native_VoiceManager_SetStateListener();
					isAddStateListener = true;
				}
				
				// An existing recorder is reset and released only when native state shows no
				// recording and no paused recording.
				if(mRecorder != null && isRecordingActivated() == false) {
					mRecorder.reset();
					mRecorder.release();
					mRecorder = null;
				}
				
				mRecorder = MediaRecorderWrapper.create(mContext);
				// Recorder info and error codes go to native code unchanged; args is only logged.
				mRecorder.setActionListener(new MediaRecorderInterface.ActionListener() {

					@Override
					public void onInfo(int what, int args) {
						Log.d(TAG, "onInfo] what: " + what + ", args: " + args);
						VoiceManager.Native_VoiceManager_Info(what);
					}

					@Override
					public void onError(int what, int args) {
						Log.d(TAG, "onError] what: " + what + ", args: " + args);
						VoiceManager.Native_VoiceManager_Record_onError(what);
					}
				});

				// Elapsed time arrives in whole seconds and is forwarded without conversion.
				mRecorder.setTimeListener(new MediaRecorderInterface.TimeListener() {

					@Override
					public void onUpdateTime(int timeInSecond) {
						VoiceManager.Native_VoiceManager_Record_onUpdateTime(timeInSecond);
					}
				});
				
				return true;
			} catch (PlatformException e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Replaces any existing MediaPlayer with a new one and connects its error, prepared,
	 * completion and seek listeners to native callbacks. It then loads filePath and prepares it
	 * synchronously. Returns false when setDataSource or prepare throws IllegalStateException or
	 * IOException; mMediaPlayer still holds the new player in that case.
	 */
	private static boolean initPlayer(String filePath) {
		synchronized (mSync) {
			if(!isAddStateListener){
				Native_VoiceManager_SetStateListener();
				isAddStateListener = true;
			}
			
			if(mMediaPlayer != null) {
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			
			mMediaPlayer = new MediaPlayer();
			// On any error the failing player is reset and released, mMediaPlayer is cleared, and
			// native code is told that playback completed. The what code is only logged.
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					switch (what) {
					case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
						Log.e(TAG, "mErrorListener: MEDIA_ERROR_SERVER_DIED");
						break;
					case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
						Log.e(TAG, "mErrorListener: MEDIA_ERROR_UNSUPPORTED");
						break;
					case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
						Log.e(TAG, "mErrorListener: MEDIA_ERROR_TIMED_OUT");
						break;
					case MediaPlayer.MEDIA_ERROR_MALFORMED:
						Log.e(TAG, "mErrorListener: MEDIA_ERROR_MALFORMED");
						break;
					case MediaPlayer.MEDIA_ERROR_IO:
						Log.e(TAG, "mErrorListener: MEDIA_ERROR_IO");
						break;
					case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
						Log.e(TAG, "mErrorListener: MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
						break;
					case MediaPlayer.MEDIA_ERROR_UNKNOWN:
						Log.e(TAG, "mErrorListener: MEDIA_ERROR_UNKNOWN");
						break;
					default:
						break;
					}
					if (mp != null) {
						mp.reset();
						mp.release();

						mMediaPlayer = null;
						VoiceManager.Native_VoiceManager_Play_onComplete();
					}
					// return true: Assume that the error is handled. (Then,
					// onComplete should not be called)
					return false;
				}
			});

			// Reports the prepared duration to native code, in milliseconds as
			// MediaPlayer.getDuration returns it.
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					if (mp != null) {
						VoiceManager.Native_VoiceManager_Play_onPrepared(mp.getDuration());
					}
				}
			});

			// Releases the player before notifying native code. After completion is reported,
			// getPlayProgress returns 0 and seekTo does nothing.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					releasePlayer();
					VoiceManager.Native_VoiceManager_Play_onComplete();
				}
			});

			// Reports to native code the position in milliseconds that the seek reached.
			mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

				public void onSeekComplete(MediaPlayer mp) {
					VoiceManager.Native_VoiceManager_Play_onSeekComplete(mp.getCurrentPosition());
				}
			});

			if (mMediaPlayer != null) {
				try {
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(filePath);
					mMediaPlayer.prepare();
				} catch (IllegalStateException ise) {
					return false;
				} catch (IOException e) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Resets, then releases, the current player and clears the field. Does nothing when no player
	 * exists.
	 */
	private static void releasePlayer() {
		synchronized (mSync) {
			if (mMediaPlayer != null) {
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}

	/**
	 * Keeps the application context rather than the caller's, and prepares filesDir/Voice as the
	 * storage folder. Passing null clears only mContext; mPath keeps its last value. If the folder
	 * can't be created, native code gets a null path and the method returns before registering the
	 * native state listener.
	 */
	public static void setContext(Context context) {
		synchronized (mSync) {
			if (context == null) {
				mContext = null;
			} else {
				mContext = context.getApplicationContext();

				String path = mContext.getFilesDir().getAbsolutePath() + VOICE_PATH;
				mPath = new File(path);
				if(!mPath.exists()) {
					if(!mPath.mkdirs()) {
						Log.d(TAG, "VoiceManager - Failed to mkdirs");
						Native_VoiceManager_SetStoragePath(null);
						return;
					}
				}
				Log.d(TAG, "VoiceManager - set path : " + path);
				Native_VoiceManager_SetStoragePath(path);
				if(!isAddStateListener){
					Native_VoiceManager_SetStateListener();
					isAddStateListener = true;
				}
			}
		}
	}

	/**
	 * One shared listener is handed to start, stop, pause and resume. Each callback forwards to
	 * the matching native record callback, and a generic recorder error is reported as
	 * ERROR_PREPARE_RECORDER (5002).
	 */
	private static MediaRecorderInterface.MediaRecorderListener recorderListener = new MediaRecorderInterface.MediaRecorderListener() {

		@Override
		public void onStarted() {
			VoiceManager.Native_VoiceManager_Record_onStarted();
		}

		@Override
		public void onStopped() {
			VoiceManager.Native_VoiceManager_Record_onStopped();
		}

		@Override
		public void onPaused() {
			VoiceManager.Native_VoiceManager_Record_onPaused();
		}

		@Override
		public void onResumed() {
			VoiceManager.Native_VoiceManager_Record_onResumed();
		}

		@Override
		public void onError() {
			VoiceManager.Native_VoiceManager_Record_onError(ERROR_PREPARE_RECORDER);
	    }
	};

	// For localization (BEGIN)
	private static final int TOAST_SAVED = 1; // Voice recording saved
    /**
     * Toast codes 1 and 2 lie far below the 5000-based error codes, so the two switches in
     * toastVoiceMessage never both match the same value.
     */
    private static final int TOAST_ACCEPT_CALL = 2; // Will be saved when you accept the call.
    // For localization (END)

   /****************************************************************************************
    * Voice record play state
    ***************************************************************************************/
    // 일반
    private static final int ERROR_CODE_BASE = 5000;
    /**
     * Error codes run from 5001 to 5011, each an offset from ERROR_CODE_BASE.
     */
    public static final int ERROR_NOT_ENOUGH_TIME = ERROR_CODE_BASE + 1;
    public static final int ERROR_PREPARE_RECORDER = ERROR_CODE_BASE + 2;
    public static final int ERROR_PAUSE_FAILED = ERROR_CODE_BASE + 3;
    public static final int ERROR_INITIALIZE_PLAYER = ERROR_CODE_BASE + 4;
    public static final int ERROR_FILE_READ_PLAY_TIME = ERROR_CODE_BASE + 5;
    // 녹음과 관련된 에러 메시지
    public static final int ERROR_ALREADY_RECORDING = ERROR_CODE_BASE + 6; // sound recorder is working
    public static final int ERROR_ALREADY_RECORDER_WORKING = ERROR_CODE_BASE + 7;// other recorder is working
    public static final int ERROR_NOT_ENOUGH_STORAGE = ERROR_CODE_BASE + 8;
    public static final int ERROR_SECURITY_POLICY = ERROR_CODE_BASE + 9;
    // 전화와 관련된 에러 메시지
    public static final int ERROR_IS_CALLING_RECORD = ERROR_CODE_BASE + 10;
    public static final int ERROR_IS_CALLING_PLAY = ERROR_CODE_BASE + 11;

    // MediaRecorder Info
    public static final int MEDIA_RECORDER_INFO_MAX_DURATION_REACHED = 800;
    /**
     * 800 and 801 equal the platform MediaRecorder values MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
     * and MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED.
     */
    public static final int MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED = 801;

    // Others
    private static final int INFO_CODE_BASE = 10000;
    /**
     * 10001. It shares the toastVoiceMessage switch with the error codes.
     */
    public static final int INFO_EARPHONE_PLUGGED = INFO_CODE_BASE + 1;

	/**
	 * True while native state reports playback as running or paused; the Java player object is not
	 * checked.
	 */
	public static boolean isPlayingActivated() {
		return Native_VoiceManager_IsPlaying() || Native_VoiceManager_IsPlayingPaused();
	}

	public static boolean isPlaying() {
		return Native_VoiceManager_IsPlaying();
	}

	public static boolean isPlayingPaused() {
		return Native_VoiceManager_IsPlayingPaused();
	}

	/**
	 * True while native state reports recording as running or paused; mRecorder is not checked.
	 */
	public static boolean isRecordingActivated() {
		return Native_VoiceManager_IsRecording() || Native_VoiceManager_IsRecordingPaused();
	}

	public static boolean isRecording() {
		return Native_VoiceManager_IsRecording();
	}

	public static boolean isRecordingPaused() {
		return Native_VoiceManager_IsRecordingPaused();
	}

	/**
	 * Reports whether the microphone is taken. It returns true when a detector setting is on, and
	 * otherwise returns the wrapper's static check. A recorder is created first if none exists. A
	 * failure to create it, or a PlatformException, gives false.
	 */
	public static boolean isRecorderWorking() {
        try {
            // An enabled sound/doorbell detector holds the microphone, so report it as busy
            if(isSoundDetectorEnabled()) {
                Log.d("voice", "isSoundDetectorEnabled false");
                return true;
            }

            if(mRecorder == null) {
                if(initRecorder() == false){
                    Log.d("voice", "Failed to initRecorder");
                    return false;
                }
            }

            return MediaRecorderWrapper.isRecorderWorking();

        } catch (PlatformException e) {
            return false;
        }
	}

	/**
	 * Always rebuilds the recorder through initRecorder and resets progress to 0. It then starts
	 * writing to filename with the 6-hour duration cap and a size cap. Returns false if no
	 * recorder exists, if start refuses, or if PlatformException is thrown.
	 */
	private static boolean startRecording(String filename) {
		synchronized (mSync) {

		    initRecorder();

			mRecordProgress = 0;
			if (mRecorder != null) {
				try {
					// Example: with 100,000,000 bytes free, the cap becomes 100,000,000 instead of
					// 524,288,000. The int cast only runs when availableSize is below maxSize, so
					// the value always fits.
					int maxSize = VOICE_MAX_FILE_SIZE;
					long availableSize = ComposerUtil.getAvailableInternalMemorySize();
					if (maxSize > availableSize) {
						maxSize = (int) availableSize;
					}
					if (!mRecorder.start(filename, recorderListener, VOICE_MAX_DURATION, maxSize)) {
						return false;
					}
					return true;
				} catch (PlatformException e) {
					return false;
				}
			}
			return false;
		}
	}

	/**
	 * Stops a running or paused recording. The native stopped event comes through
	 * recorderListener.onStopped, not from this method. PlatformException is swallowed, so callers
	 * get no failure signal.
	 */
	public static void stopRecording() {
		synchronized (mSync) {
			try {
				if (mRecorder != null && isRecordingActivated()) {
					mRecorder.stop(recorderListener);
				}
			} catch (PlatformException e) {

			}
		}
	}

	/**
	 * cancel takes no listener, so this method sends the native cancelled event itself once cancel
	 * returns. The condition matches isRecordingActivated.
	 */
	public static void cancelRecording() {
		synchronized (mSync) {
			try {
				if (mRecorder != null && (isRecording() || isRecordingPaused())) {
					mRecorder.cancel();
					VoiceManager.Native_VoiceManager_Record_onCancelled();
				}
			} catch (PlatformException e) {

			}
		}
	}

	/**
	 * Acts only while actively recording, not when already paused. The paused event arrives
	 * through recorderListener.onPaused.
	 */
	public static void pauseRecording() {
		synchronized (mSync) {
			try {
				if (mRecorder != null && isRecording()) {
					mRecorder.pause(recorderListener);
				}
			} catch (PlatformException e) {

			}
		}
	}

	/**
	 * Acts only while the recording is paused. The resumed event arrives through
	 * recorderListener.onResumed.
	 */
	public static void resumeRecording() {
		synchronized (mSync) {
			try {
				if (mRecorder != null && isRecordingPaused()) {
					mRecorder.resume(recorderListener);
				}
			} catch (PlatformException e) {

			}
		}
	}

	/**
	 * Hands the voice object to native code and returns its answer.
	 */
	public static boolean play(SpenContentVoice voice) {
		return Native_VoiceManager_Play(voice);
	}

	/**
	 * Stops an unpaused recording and any running playback, then builds and starts a new player
	 * for filePath. On success native code gets a started event; otherwise it gets
	 * ERROR_INITIALIZE_PLAYER (5004).
	 */
	private static void play(String filePath) {
		synchronized (mSync) {
			if (isRecording()) {
				stopRecording();
			}

			if (isPlaying()) {
				stopPlaying();
			}

			if (initPlayer(filePath) && mMediaPlayer != null) {
				mMediaPlayer.start();
				VoiceManager.Native_VoiceManager_Play_onStarted();
			} else {
				VoiceManager.Native_VoiceManager_Play_onError(VoiceManager.ERROR_INITIALIZE_PLAYER);
			}
		}
	}

	/**
	 * Needs both a native playing-or-paused state and a live player; if either is missing, nothing
	 * happens. It stops the player, releases it, and then reports stopped to native code.
	 */
	public static void stopPlaying() {
		synchronized (mSync) {
			if (isPlayingActivated() && mMediaPlayer != null) {
				Log.d(TAG, "stop");
				mMediaPlayer.stop();
				releasePlayer();
				VoiceManager.Native_VoiceManager_Play_onStopped();
			}
		}
	}

	/**
	 * Acts whenever a player exists, without checking native state, and then reports resumed to
	 * native code.
	 */
	public static void resumePlaying() {
		synchronized (mSync) {
			if (mMediaPlayer != null) {
				Log.d(TAG, "resume");
				mMediaPlayer.start();
				VoiceManager.Native_VoiceManager_Play_onResumed();
			}
		}
	}

	/**
	 * Acts whenever a player exists, without checking native state, and then reports paused to
	 * native code.
	 */
	public static void pausePlaying() {
		synchronized (mSync) {
			if (mMediaPlayer != null) {
				Log.d(TAG, "pause");
				mMediaPlayer.pause();
				VoiceManager.Native_VoiceManager_Play_onPaused();
			}
		}
	}

	/**
	 * Returns whatever voice object native code currently holds.
	 */
	public static SpenContentVoice getContentVoice() {
		return Native_VoiceManager_GetContentVoice();
	}

	/**
	 * Seconds, as last delivered to Record_onUpdateTime, or 0 while no recorder exists. The value
	 * stays after a stop until the next startRecording resets it.
	 */
	public static int getRecordProgress() {
		synchronized (mSync) {
			if (mRecorder != null) {
				return mRecordProgress;
			}
			return 0;
		}
	}

	/**
	 * Milliseconds from the player. Returns 0 once stop, completion or an error has released the
	 * player.
	 */
	public static int getPlayProgress() {
		synchronized (mSync) {
			if (mMediaPlayer != null) {
				return mMediaPlayer.getCurrentPosition();
			}
			return 0;
		}
	}

	/**
	 * The position is in milliseconds, as MediaPlayer.seekTo expects. Completion is reported
	 * through the seek-complete listener. The call is ignored when no player exists.
	 */
	public static void seekTo(int mSecond) {
		synchronized (mSync) {
			if (mMediaPlayer != null) {
				mMediaPlayer.seekTo(mSecond);
			}
		}
	}

	/**
	 * Returns the file's duration in milliseconds. It returns -1 for a null path, or when the
	 * fallback player cannot open the file. The metadata duration is tried first. Any exception
	 * there, including a failed parse of a missing value, switches to preparing a temporary
	 * MediaPlayer.
	 */
	private static int getPlayTime(String filePath) {
		synchronized (mSync) {
			int duration;
			if (filePath == null) {
				return -1;
			}
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(filePath);
				duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			} catch (Exception e) {
				// Fall back to preparing a player when the metadata can't be read
				try { retriever.release(); } catch (IOException ignored) { } // release() throws IOException since API 29
				retriever = null;
				// Only IOException is caught here. The temporary player is released both on
				// success and on IOException.
				MediaPlayer mp = new MediaPlayer();
				try {
					mp.reset();
					mp.setDataSource(filePath);
					mp.prepare();
					duration = mp.getDuration();
					mp.reset();
					mp.release();
					mp = null;
				} catch (IOException i) {
					mp.release();
					mp = null;
					return -1;
				}
				return duration;
			}
			try { retriever.release(); } catch (IOException ignored) { } // release() throws IOException since API 29
			retriever = null;
			return duration;

		}
	}

	/**
	 * Maps a toast or error code to a string resource and shows it as a long toast in the default
	 * typeface. Codes with no mapping leave resID at -1 and show nothing; ERROR_PAUSE_FAILED
	 * (5003) and ERROR_NOT_ENOUGH_STORAGE (5008) are examples. Nothing is shown before setContext
	 * has stored a context.
	 */
	public static void toastVoiceMessage(int error_code) {
		// default value
		int resID = -1;

		/* For localization (BEGIN) */
		switch(error_code) {
		case TOAST_SAVED :
			resID = R.string.voice_record_saved;
			break;
		case TOAST_ACCEPT_CALL :
			resID = R.string.voice_recording_will_be_saved_automatically_when_you_accept_the_call;
			break;
        default :
            break;
		}
		/* (END) */

		switch( error_code ) {
		// Example: 5001 matches nothing in the first switch and selects
		// voice_error_not_enough_time here. Code 1 falls to default here, so it keeps
		// voice_record_saved from the first switch.
		case ERROR_NOT_ENOUGH_TIME :
			resID = R.string.voice_error_not_enough_time;
			break;
		case ERROR_PREPARE_RECORDER:
			resID = R.string.voice_error_prepare_failed;
			break;
		case ERROR_ALREADY_RECORDING :
			// 다른 voice record 작업 중
			resID = R.string.voice_unable_to_play_voice_recording_while_recording;
			break;
		case  ERROR_ALREADY_RECORDER_WORKING :
			// 다른 녹음 작업 중
			resID = R.string.voice_error_other_app_is_already_recording;
			break;
		case ERROR_IS_CALLING_RECORD :
			// Call 중
			resID = R.string.voice_warning_call_isactive;
			break;
		case  ERROR_IS_CALLING_PLAY :
			// Call 중, 재생중, 지금 재생할 수 없습니다.
			resID = R.string.voice_unable_to_play_during_call;
			break;
		case  INFO_EARPHONE_PLUGGED :
			resID = R.string.voice_warning_earphone_plugged;
			break;
        default :
            break;
		}

		if( mContext != null && resID != -1 ) {
			SpannableString message =
			new SpannableString(mContext.getResources().getText(resID));

			// The span covers the whole text, so every character uses Typeface.DEFAULT.
			message.setSpan(new CustomTypefaceSpan(Typeface.DEFAULT), 0, message.length(),
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			Toast.makeText(mContext,
				message,
            Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Applies one typeface to both measuring and drawing, so measured widths match what is drawn.
	 * The subpixel flag is OR-ed in, which keeps the paint's other flags.
	 */
	private static class CustomTypefaceSpan extends MetricAffectingSpan {
		private Typeface mTypeface;

		public CustomTypefaceSpan(Typeface typeface) {
			mTypeface = typeface;
		}

		@Override
		public void updateMeasureState(TextPaint paint) {
			paint.setTypeface(mTypeface);
			paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}

		@Override
		public void updateDrawState(TextPaint tp) {
			tp.setTypeface(mTypeface);
			tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}
	}

	/**
	 * When mPath is a directory, tries to delete each of its direct children. File.delete fails on
	 * a non-empty subfolder, and that failure is only logged. Needs mPath, which setContext sets.
	 */
	private static void emptyDirectory() {
		if(mPath.isDirectory()){
			String[] children = mPath.list();
			for(int i=0; i < children.length; i++){
				File f = new File(mPath, children[i]);
				if(f.delete()){
					Log.d(TAG, "Delete file : " + mPath);
				} else {
					Log.d(TAG, "Failed to delete file : " + mPath);
				}
			}
		}
	}

	// JNI
	private static native void Native_VoiceManager_SetStoragePath(String path);
	/**
	 * These native callbacks mirror playback events. They are called from the player listeners and
	 * from play, stopPlaying, pausePlaying and resumePlaying.
	 */
	private static native void Native_VoiceManager_Play_onError(int errorCode);
	private static native void Native_VoiceManager_Play_onPrepared(int duration);
	private static native void Native_VoiceManager_Play_onStarted();
	private static native void Native_VoiceManager_Play_onPaused();
	private static native void Native_VoiceManager_Play_onResumed();
	private static native void Native_VoiceManager_Play_onStopped();
	private static native void Native_VoiceManager_Play_onComplete();
	private static native void Native_VoiceManager_Play_onSeekComplete(int position);

	/**
	 * These record callbacks into native code are called from recorderListener, from the
	 * recorder's time and error listeners, and from cancelRecording.
	 */
	private static native void Native_VoiceManager_Record_onStarted();
	private static native void Native_VoiceManager_Record_onStopped();
	private static native void Native_VoiceManager_Record_onCancelled();
	private static native void Native_VoiceManager_Record_onPaused();
	private static native void Native_VoiceManager_Record_onResumed();
	private static native void Native_VoiceManager_Record_onError(int errorCode);
	private static native void Native_VoiceManager_Record_onUpdateTime(int timeInSecond);

	private static native void Native_VoiceManager_Info(int what);
	
	/**
	 * Native playback and recording state. Every isPlaying and isRecording variant reads these
	 * calls, not the Java objects.
	 */
	private static native boolean Native_VoiceManager_IsPlaying();
	private static native boolean Native_VoiceManager_IsPlayingPaused();
	private static native boolean Native_VoiceManager_IsRecording();
	private static native boolean Native_VoiceManager_IsRecordingPaused();
	
	/**
	 * Called at most once, guarded by isAddStateListener.
	 */
	private static native void Native_VoiceManager_SetStateListener();
	private static native boolean Native_VoiceManager_Play(SpenContentVoice voice);
	private static native SpenContentVoice Native_VoiceManager_GetContentVoice();

	/**
	 * Open list of observers. addStateListener keeps out duplicates by checking with indexOf,
	 * which uses equals.
	 */
	private static ArrayList<OnStateChanged> mListenerList = new ArrayList<OnStateChanged>();
	/**
	 * Slots indexed by changeToIndex. ObserverType maps to indices 0 through 8, so each type holds
	 * one observer.
	 */
	private static OnStateChanged[] mFixedListener = new OnStateChanged[10];

	/**
	 * A null observer is logged and ignored before the lock is taken. Adding the same observer
	 * twice keeps a single entry.
	 */
	static public void addStateListener(OnStateChanged observer) {
		if (observer == null) {
			Log.d(TAG, "[addStateListener] got empty observer");
			return;
		}
		synchronized (mSync) {
			if (mListenerList.indexOf(observer) < 0) {
				mListenerList.add(observer);
			}
		}
	}

	/**
	 * Each constant names one slot in mFixedListener.
	 */
	static public enum ObserverType {
		APP_VoiceService,
		APP_Composer,
		SDK_MediaKeyEvent,
		SDK_FloatingView,
		SDK_Composer,
		Others1,
		Others2,
		Others3,
		Others4
	};

	/**
	 * Replaces whatever observer held the slot for type. Passing null empties the slot, just as
	 * removeStateListener(type) does.
	 */
	static public void setStateListener(OnStateChanged observer, ObserverType type) {
		synchronized (mSync) {
			int index = changeToIndex(type);
			mFixedListener[index] = observer;
		}
	}

	/**
	 * Tries the list first and returns if the observer was found there; in that case any fixed
	 * slots holding it stay set. Otherwise every slot holding that exact instance is cleared.
	 */
	static public void removeStateListener(OnStateChanged observer) {
		synchronized (mSync) {
			if(mListenerList.remove(observer)){
				return;
			}

			int length = mFixedListener.length;
            for(int i = 0; i < length; i++){
                if(mFixedListener[i] == observer){
                    mFixedListener[i] = null;
                }
            }
		}
	}

	static public void removeStateListener(ObserverType type) {
		synchronized (mSync) {
			int index = changeToIndex(type);
			mFixedListener[index] = null;
		}
	}

	/**
	 * Maps each constant to its position in the declaration, from 0 through 8.
	 */
	private static int changeToIndex(ObserverType type) {
		switch (type) {
		case APP_VoiceService:
			return 0;
		case APP_Composer:
			return 1;
		case SDK_MediaKeyEvent:
			return 2;
		case SDK_FloatingView:
			return 3;
		case SDK_Composer:
			return 4;
		case Others1:
			return 5;
		case Others2:
			return 6;
		case Others3:
			return 7;
		case Others4:
			return 8;
		}
		return 0;
	}

	/**
	 * Observer callbacks that pass the voice object with each playback, recording or info event.
	 * Record_onStarted also passes a cache path.
	 */
	static public interface OnStateChanged {
		void Play_onError(SpenContentVoice contentVoice, int errorCode);
		void Play_onPrepared(SpenContentVoice contentVoice, int duration);
		void Play_onStarted(SpenContentVoice contentVoice);
		void Play_onPaused(SpenContentVoice contentVoice);
		void Play_onResumed(SpenContentVoice contentVoice);
		void Play_onStopped(SpenContentVoice contentVoice);
		void Play_onSeekComplete(SpenContentVoice contentVoice, int position);
		void Play_onComplete(SpenContentVoice contentVoice);

		void Record_onStarted(SpenContentVoice contentVoice, String cachePath);
		void Record_onStopped(SpenContentVoice contentVoice);
		void Record_onCancelled(SpenContentVoice contentVoice);
		void Record_onPaused(SpenContentVoice contentVoice);
		void Record_onResumed(SpenContentVoice contentVoice);
		void Record_onError(SpenContentVoice contentVoice, int errorCode);
		void Record_onUpdateTime(SpenContentVoice contentVoice, int timeInSecond);

		void OnInfo(SpenContentVoice contentVoice, int what);
	}

	/**
	 * Each dispatcher notifies mListenerList first, then the non-null fixed slots in ObserverType
	 * order, all while holding mSync. The lock is reentrant, so a callback that calls
	 * addStateListener or removeStateListener(observer) changes mListenerList while it is being
	 * iterated. Play_onError and Play_onComplete walk a copy of the list; in the others the
	 * for-each loop then throws ConcurrentModificationException.
	 */
	static private void Play_onError(SpenContentVoice contentVoice, int errorCode) {
		synchronized(mSync){
			for (VoiceManager.OnStateChanged obs : new ArrayList<OnStateChanged>(mListenerList)) {
	            obs.Play_onError(contentVoice, errorCode);
	        }

	        for (VoiceManager.OnStateChanged obs : mFixedListener) {
	        	if(obs == null) continue;
	        	obs.Play_onError(contentVoice, errorCode);
	        }
		}
	}
    static private void Play_onPrepared(SpenContentVoice contentVoice, int duration) {
    	synchronized(mSync){
			for (VoiceManager.OnStateChanged obs : mListenerList) {
				obs.Play_onPrepared(contentVoice, duration);
	        }
	
	        for (VoiceManager.OnStateChanged obs : mFixedListener) {
	        	if(obs == null) continue;
	        	obs.Play_onPrepared(contentVoice, duration);
	        }
    	}
	}
    static private void Play_onStarted(SpenContentVoice contentVoice) {
    	synchronized(mSync){
			for (VoiceManager.OnStateChanged obs : mListenerList) {
				obs.Play_onStarted(contentVoice);
	        }
	
	        for (VoiceManager.OnStateChanged obs : mFixedListener) {
	        	if(obs == null) continue;
	        	obs.Play_onStarted(contentVoice);
	        }
    	}
	}
	static private void Play_onPaused(SpenContentVoice contentVoice) {
		synchronized(mSync){
			for (VoiceManager.OnStateChanged obs : mListenerList) {
				obs.Play_onPaused(contentVoice);
	        }
	
	        for (VoiceManager.OnStateChanged obs : mFixedListener) {
	        	if(obs == null) continue;
	        	obs.Play_onPaused(contentVoice);
	        }
    	}
	}
	static private void Play_onResumed(SpenContentVoice contentVoice) {
		synchronized(mSync){
			for (VoiceManager.OnStateChanged obs : mListenerList) {
				obs.Play_onResumed(contentVoice);
	        }

	        for (VoiceManager.OnStateChanged obs : mFixedListener) {
	        	if(obs == null) continue;
	        	obs.Play_onResumed(contentVoice);
	        }
    	}
	}
	static private void Play_onStopped(SpenContentVoice contentVoice) {
		synchronized(mSync){
			for (VoiceManager.OnStateChanged obs : mListenerList) {
				obs.Play_onStopped(contentVoice);
	        }

	        for (VoiceManager.OnStateChanged obs : mFixedListener) {
	        	if(obs == null) continue;
	        	obs.Play_onStopped(contentVoice);
	        }
    	}
	}
    static private void Play_onSeekComplete(SpenContentVoice contentVoice, int position) {
    	synchronized(mSync){
			for (VoiceManager.OnStateChanged obs : mListenerList) {
				obs.Play_onSeekComplete(contentVoice, position);
	        }

	        for (VoiceManager.OnStateChanged obs : mFixedListener) {
	        	if(obs == null) continue;
	        	obs.Play_onSeekComplete(contentVoice, position);
	        }
    	}
	}
	static private void Play_onComplete(SpenContentVoice contentVoice) {
		synchronized(mSync){
			for (VoiceManager.OnStateChanged obs : new ArrayList<OnStateChanged>(mListenerList)) {
				obs.Play_onComplete(contentVoice);
	        }

	        for (VoiceManager.OnStateChanged obs : mFixedListener) {
	        	if(obs == null) continue;
	        	obs.Play_onComplete(contentVoice);
	        }
    	}
	}

	static private void Record_onStarted(SpenContentVoice contentVoice, String cachePath) {
		synchronized(mSync){
			for (VoiceManager.OnStateChanged obs : mListenerList) {
				obs.Record_onStarted(contentVoice, cachePath);
	        }

	        for (VoiceManager.OnStateChanged obs : mFixedListener) {
	        	if(obs == null) continue;
	        	obs.Record_onStarted(contentVoice, cachePath);
	        }
    	}
	}
	static private void Record_onStopped(SpenContentVoice contentVoice) {
		synchronized(mSync){
			for (VoiceManager.OnStateChanged obs : mListenerList) {
				obs.Record_onStopped(contentVoice);
	        }

	        for (VoiceManager.OnStateChanged obs : mFixedListener) {
	        	if(obs == null) continue;
	        	obs.Record_onStopped(contentVoice);
	        }
    	}
	}
	static private void Record_onCancelled(SpenContentVoice contentVoice) {
		synchronized(mSync){
			for (VoiceManager.OnStateChanged obs : mListenerList) {
				obs.Record_onCancelled(contentVoice);
	        }

	        for (VoiceManager.OnStateChanged obs : mFixedListener) {
	        	if(obs == null) continue;
	        	obs.Record_onCancelled(contentVoice);
	        }
    	}
	}
	static private void Record_onPaused(SpenContentVoice contentVoice) {
		synchronized(mSync){
			for (VoiceManager.OnStateChanged obs : mListenerList) {
				obs.Record_onPaused(contentVoice);
	        }

	        for (VoiceManager.OnStateChanged obs : mFixedListener) {
	        	if(obs == null) continue;
	        	obs.Record_onPaused(contentVoice);
	        }
    	}
	}
	static private void Record_onResumed(SpenContentVoice contentVoice) {
		synchronized(mSync){
			for (VoiceManager.OnStateChanged obs : mListenerList) {
				obs.Record_onResumed(contentVoice);
	        }

	        for (VoiceManager.OnStateChanged obs : mFixedListener) {
	        	if(obs == null) continue;
	        	obs.Record_onResumed(contentVoice);
	        }
    	}
	}
	static private void Record_onError(SpenContentVoice contentVoice, int errorCode) {
		synchronized(mSync){
			for (VoiceManager.OnStateChanged obs : mListenerList) {
				obs.Record_onError(contentVoice, errorCode);
	        }

	        for (VoiceManager.OnStateChanged obs : mFixedListener) {
	        	if(obs == null) continue;
	        	obs.Record_onError(contentVoice, errorCode);
	        }
    	}
	}
	/**
	 * Stores the time before notifying observers, so an observer that calls getRecordProgress
	 * already sees the new value.
	 */
	static private void Record_onUpdateTime(SpenContentVoice contentVoice, int timeInSecond) {
		synchronized(mSync){
			mRecordProgress = timeInSecond;
			for (VoiceManager.OnStateChanged obs : mListenerList) {
				obs.Record_onUpdateTime(contentVoice, timeInSecond);
	        }

	        for (VoiceManager.OnStateChanged obs : mFixedListener) {
	        	if(obs == null) continue;
	        	obs.Record_onUpdateTime(contentVoice, timeInSecond);
	        }
		}
	}
	
	static private void OnInfo(SpenContentVoice contentVoice, int what) {
    	synchronized(mSync){
			for (VoiceManager.OnStateChanged obs : mListenerList) {
				obs.OnInfo(contentVoice, what);
	        }

	        for (VoiceManager.OnStateChanged obs : mFixedListener) {
	        	if(obs == null) continue;
	        	obs.OnInfo(contentVoice, what);
	        }
    	}
	}

	/**
	 * True when the sound_detector or doorbell_detector system setting equals 1. A missing setting
	 * reads as 0, and without a context the result is false.
	 */
	private static boolean isSoundDetectorEnabled(){
        if(mContext == null){
            return false;
        }

        return Settings.System.getInt(mContext.getContentResolver(), "sound_detector", 0) == 1 || Settings.System.getInt(mContext.getContentResolver(), "doorbell_detector", 0) == 1;
    }
}
