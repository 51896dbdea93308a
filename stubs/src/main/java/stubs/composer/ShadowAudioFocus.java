package stubs.composer;

import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.samsung.android.sdk.composer.voice.AudioFocus;
import com.samsung.android.sdk.composer.voice.VoiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the composer engine's side of AudioFocus (natives, absent here): a call that rings
 * or is taken, or the audio focus lost, pauses the recording or playback, as the engine does.
 */
@Implements(value = AudioFocus.class, isInAndroidSdk = false)
public class ShadowAudioFocus {
    @Implementation
    protected static void Native_AudioFocus_OnCallStateChanged(int state) {
        if (state != TelephonyManager.CALL_STATE_IDLE) {
            pause();
        }
    }

    @Implementation
    protected static void Native_AudioFocus_OnAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            pause();
        }
    }

    private static void pause() {
        if (VoiceManager.isRecording()) {
            VoiceManager.pauseRecording();
        } else if (VoiceManager.isPlaying()) {
            VoiceManager.pausePlaying();
        }
    }
}
