/*
 * Exercises Sgp initialization and SgpGroupPlay under Robolectric, with a GroupPlay app installed
 * by Start023 and session state set through GroupPlayStateService. setUp resets the manufacturer
 * to samsung before each test. Each test after the first installs version 2001001 and calls
 * Sgp.initialize before building an SgpGroupPlay, because the first test shows that initialize
 * refuses without a suitable install. The tests cover the refusals, connecting and reading host or
 * client status, the intents sent to GroupPlay, and a disconnect after start.
 */
package com.samsung.android.sdk.groupplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.samsung.android.sdk.SsdkUnsupportedException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import app.Start023;
import stubs.groupplay.GroupPlayStateService;

@RunWith(RobolectricTestRunner.class)
public class SgpGroupPlayTest {
    /**
     * The Robolectric application; Sgp.initialize accepts it but rejects an Activity context.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts from samsung, because the first test shows that any other manufacturer
        // makes initialize throw type 0.
        ShadowBuild.setManufacturer("samsung");
    }

    @Test
    public void initializeChecksVendorGroupPlayVersionAndContext() throws Exception {
        ShadowBuild.setManufacturer("other");
        assertEquals(0, assertThrows(SsdkUnsupportedException.class, () -> new Sgp().initialize(app)).getType());
        ShadowBuild.setManufacturer("samsung");
        // With samsung set but no GroupPlay package installed, initialize throws type 1.
        assertEquals(1, assertThrows(SsdkUnsupportedException.class, () -> new Sgp().initialize(app)).getType());
        Start023.installGroupPlay(app, 2000005);
        // Version 2000005 still gives type 1, while 2001001 below is accepted, so the accepted
        // range starts above 2000005.
        assertEquals(1, assertThrows(SsdkUnsupportedException.class, () -> new Sgp().initialize(app)).getType());
        Start023.installGroupPlay(app, 2001001);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Even with a suitable version installed, an Activity context is refused, while the
        // application context on the next line succeeds.
        assertThrows(IllegalArgumentException.class, () -> new Sgp().initialize(activity));
        new Sgp().initialize(app);
    }

    @Test
    public void startConnectsToGroupPlayAndReadsItsState() throws Exception {
        Start023.installGroupPlay(app, 2001001);
        new Sgp().initialize(app);
        // A one-element array lets the anonymous listener set a flag that the test reads after the
        // looper runs.
        boolean[] connected = new boolean[1];
        SgpGroupPlay gp = new SgpGroupPlay(new SgpGroupPlay.SgpConnectionStatusListener() {
            public void onConnected(SgpGroupPlay sgpGroupPlay) {
                connected[0] = true;
            }

            public void onDisconnected() {
            }
        });
        // Before start, hasSession throws IllegalStateException, so start must come first.
        assertThrows(IllegalStateException.class, gp::hasSession);
        gp.start();
        // onConnected is checked only after idling the main looper, which lets queued connection
        // work run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connected[0]);
        assertFalse(gp.hasSession());
        assertEquals(SgpGroupPlay.STATUS_NO_SESSION, gp.getGroupPlayStatus());
        // The session is opened through static calls, so the finally block closes it to keep it
        // from leaking into later tests.
        GroupPlayStateService.openSession();
        try {
            assertEquals(SgpGroupPlay.STATUS_HAS_SESSION_AS_HOST, gp.getGroupPlayStatus());
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setInetAddress(InetAddress.getByName("192.168.43.20"));
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
            assertEquals(SgpGroupPlay.STATUS_HAS_SESSION_AS_CLIENT, gp.getGroupPlayStatus());
        } finally {
            GroupPlayStateService.closeSession();
        }
    }

    @Test
    public void runGroupPlayAndParticipantInfoReachGroupPlay() throws Exception {
        Start023.installGroupPlay(app, 2001001);
        new Sgp().initialize(app);
        SgpGroupPlay gp = new SgpGroupPlay();
        assertTrue(gp.runGroupPlay());
        // runGroupPlay starts an activity, and its intent carries this app's package name as the
        // next action.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.samsung.groupcast.action.SEND_GPSDK", started.getAction());
        assertEquals(app.getPackageName(), started.getStringExtra("APPLICATION_INTERFACE_NEXT_ACTION"));
        assertTrue(gp.setParticipantInfo(false));
        // setParticipantInfo(false) sends the first broadcast, which is aimed at the GroupPlay
        // package with the gamer-left action and names this app as the game.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("GROUPPLAY GAMER LEFT", sent.getAction());
        assertEquals("com.samsung.groupcast", sent.getPackage());
        assertEquals(app.getPackageName(), sent.getStringExtra("GAME NAME"));
    }

    @Test
    public void hasSessionWhileTheServiceIsDisconnectedThrowsServiceDisconnected() throws Exception {
        Start023.installGroupPlay(app, 2001001);
        new Sgp().initialize(app);
        SgpGroupPlay gp = new SgpGroupPlay();
        gp.start();
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects getInstance(app) to reach the core that gp connected through; after the
        // disconnect, hasSession throws the disconnected exception instead of the not-started
        // IllegalStateException.
        SgroupplayCore.getInstance(app).onServiceDisconnected(null);
        assertThrows(SgpGroupPlay.ServiceDisconnectedException.class, gp::hasSession);
        // Idling once more lets any work queued by the disconnect run inside this test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
