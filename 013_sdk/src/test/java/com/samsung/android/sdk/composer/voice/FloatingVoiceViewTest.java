/*
 * Checks the floating voice view's buttons against VoiceManager's static recording state.
 * VoiceManager is given the activity as its context before the view is built. A recording is then
 * started through ShadowVoiceManager, the view is shown, and its buttons are found by content
 * description and clicked.
 */
package com.samsung.android.sdk.composer.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.samsung.android.sdk.composer.document.SpenContentVoice;
import com.samsung.android.spen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubs.composer.ShadowVoiceManager;

@RunWith(RobolectricTestRunner.class)
public class FloatingVoiceViewTest {
    /**
     * Finds the single view whose content description matches the given string resource, and fails
     * unless exactly one view matches.
     */
    private static View button(View root, int description) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, root.getContext().getString(description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    public void menuButtonsPauseResumeAndStopTheRecording() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VoiceManager.setContext(activity);
        FloatingVoiceView view = new FloatingVoiceView(activity);
        activity.setContentView(view);
        SpenContentVoice voice = new SpenContentVoice();
        assertTrue(ShadowVoiceManager.record(voice));
        view.show();

        View stop = button(view, R.string.voice_stop);
        // The button described as pause is one toggle: its first click pauses the recording and
        // its second click resumes it.
        View toggle = button(view, R.string.voice_pause);
        toggle.performClick();
        assertTrue(VoiceManager.isRecordingPaused());
        toggle.performClick();
        assertTrue(VoiceManager.isRecording());

        // Stop ends the recording entirely and attaches the recorded file to the voice item.
        stop.performClick();
        assertFalse(VoiceManager.isRecordingActivated());
        assertNotNull(voice.getAttachedFile());
    }
}
