/*
 * Exercises the app service under Robolectric against an in-process audio connection service.
 * setUp installs one fake package whose activity carries the metadata built by sapaApp. It routes
 * bindService for the connection service component to a locally created service binder, and
 * registers a listener that appends activation, deactivation, change and master events to a shared
 * list. Tests connect and then idle the main looper so the binding is delivered. They then check
 * active instances, declared actions, the transport master and the exact event order, plus the
 * refusal rules and a parcel round trip.
 */
package com.samsung.android.sdk.professionalaudio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.util.SparseArray;

import com.samsung.android.sdk.professionalaudio.SapaPort;
import com.samsung.android.sdk.professionalaudio.app.audioconnectionservice.AudioConnectionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SapaAppServiceTest {
    /**
     * Every metadata key is this prefix plus a field name, so sapaApp and the info parser must
     * agree on it.
     */
    private static final String PREFIX = "com.samsung.android.sdk.professionalaudio.sapaappinfo.";
    private Application app;
    private SapaAppService appService;
    /**
     * Filled by the listener in call order; the first test compares its toString against one
     * expected sequence, so any extra or reordered callback fails it.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Builds a ResolveInfo whose activity is package + ".Main", with metadata for category, app
     * name, background service, the multi-instance flag and an audio input port count of 2; used
     * both for the installed package and for SapaAppInfo built directly.
     */
    private static ResolveInfo sapaApp(String packageName, boolean multiInstance) {
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = packageName;
        ai.name = packageName + ".Main";
        ai.applicationInfo = new ApplicationInfo();
        ai.applicationInfo.packageName = packageName;
        ai.metaData = new Bundle();
        ai.metaData.putString(PREFIX + "category", "effect");
        ai.metaData.putString(PREFIX + "appname", "Echo");
        ai.metaData.putString(PREFIX + "backgroundservice", packageName + ".SERVICE");
        ai.metaData.putBoolean(PREFIX + "multiinstanceenabled", multiInstance);
        ai.metaData.putInt(PREFIX + "audioinportcount", 2);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = ai;
        return ri;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Installed with multi-instance enabled, which is what lets the first test activate the
        // same info twice and get two instances.
        ActivityInfo ai = sapaApp("org.example.echo", true).activityInfo;
        PackageInfo pi = new PackageInfo();
        pi.packageName = ai.packageName;
        pi.applicationInfo = ai.applicationInfo;
        pi.activities = new ActivityInfo[]{ai};
        shadowOf(app.getPackageManager()).installPackage(pi);
        // Any bindService for this component gets the binder of a Robolectric-created
        // AudioConnectionService, so connect reaches real service code without a second process.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.samsung.android.sdk.professionalaudio.app.audioconnectionservice",
                        "com.samsung.android.sdk.professionalaudio.app.audioconnectionservice.AudioConnectionService"),
                Robolectric.setupService(AudioConnectionService.class).onBind(new Intent()));
        appService = new SapaAppService(app);
        appService.addAppStateListener(new SapaAppStateListener() {
            // Install and uninstall callbacks record nothing, so the list holds only
            // instance-level events.
            public void onAppInstalled(SapaApp a) { }
            public void onAppUninstalled(SapaApp a) { }
            public void onAppActivated(SapaApp a) { events.add("activated " + a.getInstanceId()); }
            public void onAppDeactivated(SapaApp a) { events.add("deactivated " + a.getInstanceId()); }
            public void onAppChanged(SapaApp a) { events.add("changed " + a.getInstanceId()); }
            public void onTransportMasterChanged(SapaApp a) { events.add("master " + a.getInstanceId()); }
        });
    }

    @After
    public void tearDown() {
        // Runs after every test; the second test shows a further connect is refused while one is
        // open.
        appService.disconnect();
    }

    @Test
    public void connectedServiceActivatesAppsRunsActionsAndReportsEvents() throws Exception {
        appService.connect();
        // The bound-service callback is posted to the main looper; until it runs, the service has
        // no connection to use.
        shadowOf(Looper.getMainLooper()).idle();

        SapaAppInfo echo = appService.getInstalledApp("org.example.echo");
        // 2 is the count put into the metadata by sapaApp.
        assertEquals(2, echo.getAudioInputPortCount());
        // Two activations of one multi-instance info give two distinct instances, hence a size of
        // 2.
        SapaApp first = appService.activateApp(echo);
        SapaApp second = appService.activateApp(echo);
        assertEquals(2, appService.getAllActiveApp().size());
        assertEquals("org.example.echo", appService.getLaunchIntent(first).getPackage());

        // A second info for the test's own package, single-instance, with one action "record" at
        // key 0.
        SapaAppInfo own = new SapaAppInfo(sapaApp(app.getPackageName(), false));
        SparseArray<SapaActionInfo> actions = new SparseArray<>();
        actions.put(0, new SapaActionInfo("record", 0, app.getPackageName()));
        own.setActions(actions);
        appService.addActiveApp(own);
        CountDownLatch ran = new CountDownLatch(1);
        // The definer returns a runnable only for "record"; the latch wait allows the action to
        // run on another thread.
        appService.setActionDefiner((a, id) -> id.equals("record") ? ran::countDown : null);
        appService.callAction(own.getApp(), "record");
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        try {
            // "erase" is not among the declared actions, so the call is expected to throw before
            // the definer is consulted.
            appService.callAction(own.getApp(), "erase");
            fail();
        } catch (SapaUndeclaredActionException expected) {
        }

        appService.declareTransportMaster();
        assertEquals(app.getPackageName(), appService.getTransportMaster());
        // The first deactivation succeeds; repeating it on the same instance is expected to throw
        // IllegalAccessException.
        appService.deactivateApp(second);
        try {
            appService.deactivateApp(second);
            fail();
        } catch (IllegalAccessException expected) {
        }
        // Expected order: two echo activations, the own app's activation (its instance id is the
        // package name), the master event, then the one deactivation; no "changed" event occurs.
        assertEquals("[activated " + first.getInstanceId() + ", activated " + second.getInstanceId()
                + ", activated " + app.getPackageName() + ", master " + app.getPackageName()
                + ", deactivated " + second.getInstanceId() + "]", events.toString());
    }

    @Test
    public void callsBeforeConnectingThrowAndOnlyOneConnectionIsAllowed() throws Exception {
        try {
            // With no connect yet, a query is expected to throw SapaConnectionNotSetException
            // rather than return empty.
            appService.getAllActiveApp();
            fail();
        } catch (SapaConnectionNotSetException expected) {
        }
        appService.connect();
        try {
            // A second service instance connecting while the first holds the connection is
            // expected to throw.
            new SapaAppService(app).connect();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void disconnectingBeforeTheServiceAnswersReleasesTheBinding() {
        appService.connect();
        // Disconnecting before the looper idles means the connection callback has not run yet; the
        // binding must still be released.
        appService.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void appInfoAndActionInfoSurviveParcelling() throws Exception {
        SapaAppInfo info = new SapaAppInfo(sapaApp("org.example.echo", true));
        // After one port is added the copy reports 1 input port, not the 2 from metadata.
        info.addPort(new SapaPort("org.example.echo:in_1", SapaPort.SIGNAL_TYPE_AUDIO, SapaPort.INOUT_TYPE_IN));
        SparseArray<SapaActionInfo> actions = new SparseArray<>();
        SapaActionInfo action = new SapaActionInfo("mute", 5, "org.example.echo", false, true);
        actions.put(0, action);
        info.setActions(actions);

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds to the start; without it createFromParcel would read from the end of the written
        // data.
        parcel.setDataPosition(0);
        SapaAppInfo copy = SapaAppInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(info, copy);
        assertEquals(1, copy.getAudioInputPortCount());
        // The "effect" category string from the metadata comes back as CATEGORY_EFFECT.
        assertEquals(SapaAppInfo.CATEGORY_EFFECT, copy.getCategory());
        assertEquals(action, copy.getActionInfo("mute"));
        // For this action the test expects no name to be resolved from the context.
        assertNull(copy.getActionInfo("mute").getName(app));
    }
}
