/*
 * State lives in static fields shared by every VoiceManager and cleared by reset between tests.
 * Apart from reset, only the Native_VoiceManager_*_on* callbacks change the state, so record and
 * Native_VoiceManager_Play leave it unchanged until VoiceManager reports the start back. Stopping,
 * cancelling or failing a recording, and stopping, completing or failing playback, all return to
 * idle and release the audio focus. Only a stopped recording attaches its file to the voice item.
 * Each observer call passes the current voice item first, followed by any extra argument.
 */
package stubs.composer;

import com.samsung.android.sdk.composer.document.SpenContentVoice;
import com.samsung.android.sdk.composer.voice.AudioFocus;
import com.samsung.android.sdk.composer.voice.VoiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

/**
 * Stand-in for the composer engine's voice memo state (native, absent here). It keeps whether a
 * voice is being recorded or played, and which voice item; it tells VoiceManager's observers of
 * each change, as the engine does. record(voice) is the engine's command to record into a voice
 * item (on the device it comes from the editor's voice button): the file is named in the
 * storage folder that VoiceManager set and handed to VoiceManager to record; when the recording
 * stops, the file is attached to the item. Before recording or playback starts it takes the
 * audio focus and listens to the phone state through AudioFocus, and lets both go when it ends.
 */
@Implements(value = VoiceManager.class, isInAndroidSdk = false)
public class ShadowVoiceManager {
    private static final int IDLE = 0;
    private static final int RECORDING = 1;
    private static final int RECORD_PAUSED = 2;
    private static final int PLAYING = 3;
    private static final int PLAY_PAUSED = 4;

    private static int state = IDLE;
    private static SpenContentVoice current;
    private static String storagePath;
    private static String recordingFile;

    @Resetter
    public static void reset() {
        state = IDLE;
        current = null;
        storagePath = null;
        recordingFile = null;
    }

    /** The engine's record command: records a new memo into the voice item. */
    public static boolean record(SpenContentVoice voice) {
        if (storagePath == null || state == RECORDING || state == RECORD_PAUSED) {
            return false;
        }
        current = voice;
        recordingFile = new File(storagePath, "voice_" + System.currentTimeMillis() + ".m4a").getPath();
        audio(true);
        return ReflectionHelpers.callStaticMethod(VoiceManager.class, "startRecording",
                ClassParameter.from(String.class, recordingFile));
    }

    private static void audio(boolean take) {
        ReflectionHelpers.callStaticMethod(AudioFocus.class, take ? "requestAudioFocus" : "abandonAudioFocus");
        ReflectionHelpers.callStaticMethod(AudioFocus.class, take ? "startListenPhoneState" : "endListenPhoneState");
    }

    private static void tell(String observer, ClassParameter<?>... extra) {
        ClassParameter<?>[] args = new ClassParameter<?>[extra.length + 1];
        args[0] = ClassParameter.from(SpenContentVoice.class, current);
        System.arraycopy(extra, 0, args, 1, extra.length);
        ReflectionHelpers.callStaticMethod(VoiceManager.class, observer, args);
    }

    @Implementation
    protected static void Native_VoiceManager_SetStoragePath(String path) {
        storagePath = path;
    }

    @Implementation
    protected static void Native_VoiceManager_SetStateListener() {
    }

    @Implementation
    protected static boolean Native_VoiceManager_IsPlaying() {
        return state == PLAYING;
    }

    @Implementation
    protected static boolean Native_VoiceManager_IsPlayingPaused() {
        return state == PLAY_PAUSED;
    }

    @Implementation
    protected static boolean Native_VoiceManager_IsRecording() {
        return state == RECORDING;
    }

    @Implementation
    protected static boolean Native_VoiceManager_IsRecordingPaused() {
        return state == RECORD_PAUSED;
    }

    @Implementation
    protected static SpenContentVoice Native_VoiceManager_GetContentVoice() {
        return current;
    }

    /** Plays the file attached to the voice item through VoiceManager's player. */
    @Implementation
    protected static boolean Native_VoiceManager_Play(SpenContentVoice voice) {
        if (voice == null || voice.getAttachedFile() == null) {
            return false;
        }
        current = voice;
        audio(true);
        ReflectionHelpers.callStaticMethod(VoiceManager.class, "play",
                ClassParameter.from(String.class, voice.getAttachedFile()));
        return state == PLAYING;
    }

    @Implementation
    protected static void Native_VoiceManager_Record_onStarted() {
        state = RECORDING;
        tell("Record_onStarted", ClassParameter.from(String.class, recordingFile));
    }

    @Implementation
    protected static void Native_VoiceManager_Record_onPaused() {
        state = RECORD_PAUSED;
        tell("Record_onPaused");
    }

    @Implementation
    protected static void Native_VoiceManager_Record_onResumed() {
        state = RECORDING;
        tell("Record_onResumed");
    }

    @Implementation
    protected static void Native_VoiceManager_Record_onStopped() {
        state = IDLE;
        audio(false);
        if (recordingFile != null) {
            current.attachFile(recordingFile);
        }
        recordingFile = null;
        tell("Record_onStopped");
    }

    @Implementation
    protected static void Native_VoiceManager_Record_onCancelled() {
        state = IDLE;
        audio(false);
        recordingFile = null;
        tell("Record_onCancelled");
    }

    @Implementation
    protected static void Native_VoiceManager_Record_onError(int errorCode) {
        state = IDLE;
        audio(false);
        recordingFile = null;
        tell("Record_onError", ClassParameter.from(int.class, errorCode));
    }

    @Implementation
    protected static void Native_VoiceManager_Record_onUpdateTime(int timeInSecond) {
        tell("Record_onUpdateTime", ClassParameter.from(int.class, timeInSecond));
    }

    @Implementation
    protected static void Native_VoiceManager_Info(int what) {
        tell("OnInfo", ClassParameter.from(int.class, what));
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onStarted() {
        state = PLAYING;
        tell("Play_onStarted");
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onPrepared(int duration) {
        tell("Play_onPrepared", ClassParameter.from(int.class, duration));
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onPaused() {
        state = PLAY_PAUSED;
        tell("Play_onPaused");
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onResumed() {
        state = PLAYING;
        tell("Play_onResumed");
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onStopped() {
        state = IDLE;
        audio(false);
        tell("Play_onStopped");
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onComplete() {
        state = IDLE;
        audio(false);
        tell("Play_onComplete");
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onSeekComplete(int position) {
        tell("Play_onSeekComplete", ClassParameter.from(int.class, position));
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onError(int errorCode) {
        state = IDLE;
        audio(false);
        tell("Play_onError", ClassParameter.from(int.class, errorCode));
    }
}
