/*
 * Exercises the accessory SDK's agents against AccessoryFrameworkStandIn, installed before every
 * test. Start007 supplies the signing step, an echo round trip and the EchoConsumer and
 * EchoProvider agents. Results come back as strings, such as echo's summary or events polled from
 * a consumer, so each check compares one sentence. Further tests cover receiver threads ending
 * after a connection closes, a framework whose binder always fails, SAPeerAgent parcelling and
 * reading the service configuration under a Turkish locale.
 */
package com.samsung.android.sdk.accessory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Parcel;

import com.samsung.accessory.api.AccessoryFrameworkStandIn;
import com.samsung.accessory.api.ISAFrameworkManager;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.Start007;

@RunWith(RobolectricTestRunner.class)
public class SAAgentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installFramework() {
        AccessoryFrameworkStandIn.install(app);
    }

    @Test
    public void blobOfSeveralFragmentsTravelsToThePeerAndBack() throws Exception {
        // Signing lets the echo service authenticate the consumer; refusedPeerGetsNoConnection
        // leaves it out.
        Start007.sign(app);
        // The summary reports authentication, the provider, the byte count and whether the echo
        // matched.
        assertEquals("authenticated by and connected to EchoProvider of "
                + app.getPackageName() + ", sent 2500 bytes, echo equal", Start007.echo(2500));
    }

    @Test
    public void closedConnectionsLeaveNoChannelThreads() throws Exception {
        Start007.sign(app);
        // Receiver threads already alive are set aside, so only threads started by this echo are
        // checked.
        Set<Thread> before = channelThreads();
        Start007.echo(10);
        for (Thread thread : channelThreads()) {
            if (!before.contains(thread)) {
                // Each new receiver must end within 5 s of the echo returning.
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }
    }

    /**
     * Collects every live thread named DataReceiver.
     */
    private static Set<Thread> channelThreads() {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("DataReceiver")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void refusedPeerGetsNoConnection() throws Exception {
        // Unsigned, the echo service's authentication fails and it rejects the request.
        assertEquals("connection failed " + SAAgent.CONNECTION_FAILURE_NETWORK, Start007.echo(10));
    }

    @Test
    public void frameworkDyingWhileTheAgentConnectsFailsTheSearch() throws Exception {
        // The framework's process is gone: every call on its binder fails.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ISAFrameworkManager.class.getName()).setPackage(AccessoryFrameworkStandIn.PACKAGE),
                new ComponentName(AccessoryFrameworkStandIn.PACKAGE, AccessoryFrameworkStandIn.class.getName()),
                new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws DeadObjectException {
                        throw new DeadObjectException();
                    }
                });
        // Only create runs here; the finally below destroys the service even when an assertion
        // fails.
        ServiceController<Start007.EchoConsumer> consumer = Robolectric.buildService(Start007.EchoConsumer.class).create();
        try {
            consumer.get().connectToEcho();
            // The search for a peer reports ERROR_FATAL.
            assertEquals("no peer " + SAAgent.ERROR_FATAL, Start007.poll(consumer.get().events));
            // The manager agent fetches its adapter on a thread of its own, which holds the adapter's
            // lock while it waits for its bind: it too has to fail (and unbind) before the next test.
            for (int i = 0; i < 1000 && shadowOf(app).getUnboundServiceConnections().size() < 3; i++) {
                // Runs pending work between checks so the adapter thread's failed bind can
                // complete.
                Start007.idle();
                Thread.sleep(10);
            }
        } finally {
            consumer.destroy();
        }
    }

    @Test
    public void peerAgentWithoutAccessoryKeepsItsIdsThroughAParcel() {
        // A peer agent made without an accessory object keeps its id 7 and compares equal after a
        // parcel round trip.
        SAPeerAgent agent = new SAPeerAgent("peer", "container", 7L);
        Parcel parcel = Parcel.obtain();
        try {
            agent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            SAPeerAgent read = SAPeerAgent.CREATOR.createFromParcel(parcel);
            assertEquals(7L, read.getAccessoryId());
            assertEquals(agent, read);
        } finally {
            // Recycled in finally so the parcel goes back even when an assertion fails.
            parcel.recycle();
        }
    }

    @Test
    public void servicesAreReadUnderATurkishLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertNotNull(SAConfigUtil.getDefultInstance(app).getServiceDescription(Start007.EchoProvider.class.getName()));
        } finally {
            // Restored so later tests run under the original locale.
            Locale.setDefault(locale);
        }
    }
}
