/*
 * A Robolectric test that a change to the enabled accessibility services setting reaches the
 * native writing engine behind a SpenContext, read through the context shadow by the handle
 * getWriting returns.
 */
package com.samsung.android.sdk.composer.composer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.composer.ShadowSpenContext;

@RunWith(RobolectricTestRunner.class)
public class SpenContextTest {
    @Test
    public void talkBackSwitchedOnReachesTheEngine() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpenContext context = new SpenContext(new View(activity), activity);
        long handle = context.getWriting();
        assertFalse(ShadowSpenContext.get(handle).talkBack);

        // Writing the setting and notifying its URI lets a content observer react; idling the main
        // looper runs that callback before the flag is checked.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.samsung.android.app.talkback/com.samsung.android.app.talkback.TalkBackService");
        activity.getContentResolver().notifyChange(
                Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowSpenContext.get(handle).talkBack);

        // Closing the context drops the shadow's entry for its handle.
        context.close();
        assertNull(ShadowSpenContext.get(handle));
    }
}
