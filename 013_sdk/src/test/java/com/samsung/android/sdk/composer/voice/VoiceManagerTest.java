/*
 * Exercises VoiceManager's static recording and playback state together with AudioFocus.
 * AudioFocus gets a context only in the tests that need its reactions to headset, call and
 * broadcast events. Recording starts through ShadowVoiceManager, and time passes by idling the
 * Robolectric main looper. System events arrive as broadcasts or shadow telephony changes, each
 * followed by an idle so their handlers run. Because this state is static and shared by all tests,
 * tearDown stops everything and clears the AudioFocus context.
 */
package com.samsung.android.sdk.composer.voice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.samsung.android.sdk.composer.document.SpenContentVoice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import stubs.composer.ShadowVoiceManager;

@RunWith(RobolectricTestRunner.class)
public class VoiceManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SpenContentVoice voice = new SpenContentVoice();

    @Before
    public void setUp() {
        // VoiceManager holds its context statically, so it is set again before each test.
        VoiceManager.setContext(context);
    }

    @After
    public void tearDown() {
        // Stops any recording or playback a test left running and detaches AudioFocus, so no state
        // carries over into the next test.
        VoiceManager.stopRecording();
        VoiceManager.stopPlaying();
        AudioFocus.setContext(null);
    }

    private void record() {
        assertTrue(ShadowVoiceManager.record(voice));
        assertTrue(VoiceManager.isRecording());
    }

    @Test
    public void memoIsRecordedPausedAndPlayedBack() {
        record();
        // Idling the main looper for 2, 5 and then 1 seconds advances scheduled time while
        // recording, while paused and after resuming.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        VoiceManager.pauseRecording();
        assertTrue(VoiceManager.isRecordingPaused());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        VoiceManager.resumeRecording();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        VoiceManager.stopRecording();
        assertFalse(VoiceManager.isRecordingActivated());
        String file = voice.getAttachedFile();
        assertNotNull(file);
        // The finished recording is stored under the app files directory and attached to the voice
        // item.
        assertTrue(file.startsWith(context.getFilesDir().getPath()));

        // Robolectric's MediaPlayer shadow plays only sources it has been told about, so the file
        // is registered with a 3000 ms duration and no preparation delay before play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(3000, 0));
        assertTrue(VoiceManager.play(voice));
        VoiceManager.pausePlaying();
        assertTrue(VoiceManager.isPlayingPaused());
        VoiceManager.resumePlaying();
        VoiceManager.stopPlaying();
        assertFalse(VoiceManager.isPlayingActivated());
    }

    @Test
    public void unpluggedHeadsetPausesTheRecording() {
        record();
        AudioFocus.setContext(context);
        // A headset-plug broadcast with state 0 means unplugged; the idle delivers it, and the
        // active recording is then paused.
        context.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VoiceManager.isRecordingPaused());
    }

    @Test
    public void recordingTakesTheAudioFocusAndARingingCallPausesIt() {
        // AudioFocus gets its context before recording here so that starting to record requests
        // audio focus, which the shadow AudioManager then reports.
        AudioFocus.setContext(context);
        record();
        assertNotNull(shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest());
        // A ringing call state, delivered by the idle below, pauses the recording.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VoiceManager.isRecordingPaused());
    }

    @Test
    public void cameraRecordingStopsTheMemo() {
        record();
        AudioFocus.setContext(context);
        // This broadcast ends the memo outright rather than pausing it, and the recording made up
        // to that point is still attached to the voice item.
        context.sendBroadcast(new Intent("com.sec.android.app.voicenote.rec_save"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VoiceManager.isRecordingActivated());
        assertNotNull(voice.getAttachedFile());
    }
}
