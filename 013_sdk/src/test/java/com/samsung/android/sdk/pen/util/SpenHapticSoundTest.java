/*
 * Checks that SpenHapticSound forwards the pen, its size and touch events to its SmpsManager, read
 * through the private mSmps field after registerPensoundSolution.
 */
package com.samsung.android.sdk.pen.util;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.samsung.audio.SmpsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpenHapticSoundTest {
    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void aStrokeSoundsWithThePensVoiceAndThicknessInsideTheFrame() {
        SpenHapticSound sound = new SpenHapticSound(RuntimeEnvironment.getApplication());
        sound.registerPensoundSolution();
        SmpsManager smps = ReflectionHelpers.getField(sound, "mSmps");
        // With a 200 by 200 frame at 0, 0, the Marker at size 54 must select the manager's pen
        // index 2 with thickness 0.5.
        sound.setScreenInfo(200, 200, 0, 0);
        sound.setPenSize("com.samsung.android.sdk.pen.pen.preload.Marker", 54f);
        assertEquals(smps.getPenIndex(2), smps.getActivePen());
        assertEquals(0.5f, smps.getThickness(), 0f);

        sound.onTouchHaptic(event(MotionEvent.ACTION_DOWN, 100f, 100f), 2);
        sound.onTouchHaptic(event(MotionEvent.ACTION_MOVE, 300f, 100f), 2);
        // A down at (100, 100) inside the frame and a move to x 300, past its 200 width, leave the
        // sound count at 1.
        assertEquals(1, smps.getSoundCount());

        sound.setEraserSize(50f);
        // Tool type 3 with eraser size 50 switches the active pen to index 4, again at thickness
        // 0.5.
        sound.onTouchHaptic(event(MotionEvent.ACTION_DOWN, 10f, 10f), 3);
        assertEquals(smps.getPenIndex(4), smps.getActivePen());
        assertEquals(0.5f, smps.getThickness(), 0f);

        sound.cancelStroke();
        // After cancelStroke, a move with no new down still adds a sound, taking the count to 2.
        sound.onTouchHaptic(event(MotionEvent.ACTION_MOVE, 20f, 20f), 2);
        assertEquals(2, smps.getSoundCount());
    }
}
