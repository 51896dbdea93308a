/*
 * Drives SemVirtualSpaceSession over a VirtualSpaceSession stub. A screen made with a size reports
 * its size and bounds, tells its listener it is ready and closes with its session. Unknown flags
 * to createScreen are refused.
 */
package com.samsung.android.virtualspace;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.platform.VirtualSpaceSession;

@RunWith(RobolectricTestRunner.class)
public class SemVirtualSpaceTest {

    @Test
    public void aCreatedScreenReportsReadyOnceAndClosedWithItsSession() {
        SemVirtualSpaceSession session = new SemVirtualSpaceSession(new VirtualSpaceSession());
        SemVirtualSpaceScreen screen = session.createScreen(800, 600, 160, SemVirtualSpaceScreen.FLAG_CLEAR_MAIN_DISPLAY);
        List<String> states = new ArrayList<>();
        SemVirtualSpaceScreen.StateListener listener = new SemVirtualSpaceScreen.StateListener() {
            public void onReady(SemVirtualSpaceScreen s) {
                states.add("ready");
            }

            public void onClosed(SemVirtualSpaceScreen s) {
                states.add("closed");
            }

            public void onLost(SemVirtualSpaceScreen s) {
                states.add("lost");
            }
        };
        screen.registerStateListener(listener);
        // The same listener registered twice hears ready twice, yet closing the session reports
        // closed only once.
        screen.registerStateListener(listener);
        assertEquals(new Point(800, 600), screen.getSize());
        // Bounds start at the origin and span the 800 x 600 size.
        assertEquals(new Rect(0, 0, 800, 600), screen.getBounds());
        // Closing the session closes its screens, which is where closed comes from.
        session.close();
        assertEquals(List.of("ready", "ready", "closed"), states);
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownFlagsAreRefused() {
        // A flags value of 0x1 is not one createScreen accepts and ends in
        // IllegalArgumentException.
        new SemVirtualSpaceSession(new VirtualSpaceSession()).createScreen(0x1);
    }
}
