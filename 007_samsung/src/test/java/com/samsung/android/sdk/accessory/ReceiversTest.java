/*
 * Checks under Robolectric that Start007.receivers reports both listed end points, EchoProvider
 * then EchoConsumer, started with the attached action, by comparing its whole report string.
 */
package com.samsung.android.sdk.accessory;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.Start007;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    @Test
    public void attachBroadcastStartsEveryListedEndPoint() {
        assertEquals("started [app.Start007$EchoProvider android.accessory.device.action.ATTACHED, "
                + "app.Start007$EchoConsumer android.accessory.device.action.ATTACHED]",
                Start007.receivers(RuntimeEnvironment.getApplication()));
    }
}
