/*
 * Drives the accessory SDK inside Robolectric. start installs the framework object, grants the
 * admin permission and signs the app, then runs four labelled steps in order, each returning
 * summary text. The steps share idle, poll and offMain. These pump the main looper and pass the
 * service starts the app requested to the ServiceControllers given, since nothing else delivers
 * them here. SDK calls that block go through offMain so the main thread keeps running while they
 * wait. EchoConsumer reports every outcome through its events queue, which echo drains with poll.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import com.samsung.accessory.api.AccessoryFrameworkStandIn;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAccessoryManager;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAManagerAgent;
import com.samsung.android.sdk.accessory.SAPeerAccessory;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The host app's part for 007_samsung: its two accessory agents (listed in the app's
 * accessoryservices.json), an echo service and its consumer, and the accessory jobs run against
 * the framework stand-in. Robolectric runs the main thread only when asked, so the waits below
 * run it, and start the services that the app asked for, as the device would.
 */
public class Start007 {
    /**
     * The address is passed to both disconnect and connect in accessoryManager, so the same
     * accessory goes away and comes back.
     */
    public static final String ACCESSORY_ADDRESS = "00:11:22:33:44:55";
    /**
     * This is the channel the consumer sends its blob on; EchoSocket replies on whatever channel
     * the data arrived on, so the echo comes back on this one.
     */
    public static final int ECHO_CHANNEL = 104;

    /** Sends back on the same channel whatever its peer sends. */
    public static class EchoProvider extends SAAgent {
        public EchoProvider() {
            // EchoSocket is a non-static inner class, so each socket instance belongs to an
            // EchoProvider instance.
            super("EchoProvider", EchoSocket.class);
        }

        @Override
        protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
            // No request is accepted here; acceptance or rejection happens only in
            // onAuthenticationResponse once the peer's certificates arrive.
            authenticatePeerAgent(peerAgent);
        }

        /** Accepts only a peer signed as this app is. */
        @Override
        protected void onAuthenticationResponse(SAPeerAgent peerAgent, Signature[] certificates, int result) {
            Signature[] own = null;
            try {
                // Reads the signatures that sign set on this package. If the lookup fails, own
                // stays null, and the check below then rejects, because Arrays.equals of null and
                // a non-null array is false.
                own = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Accepts only when result is 0, the peer sent at least one certificate, and both
            // arrays hold equal signatures in the same order and number; a null or empty
            // certificate array always rejects.
            if (result == 0 && certificates != null && certificates.length > 0 && Arrays.equals(own, certificates)) {
                acceptServiceConnectionRequest(peerAgent);
            } else {
                rejectServiceConnectionRequest(peerAgent);
            }
        }

        @Override
        protected void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result) {
        }

        @Override
        protected void onServiceConnectionResponse(SASocket socket, int result) {
        }

        public class EchoSocket extends SASocket {
            public EchoSocket() {
                super(EchoSocket.class.getName());
            }

            @Override
            public void onReceive(int channelId, byte[] data) {
                try {
                    // Sends the bytes unchanged on the channel they came in on. A failed send is
                    // only printed, so the consumer gets no echo and its poll fails after about 10
                    // s.
                    send(channelId, data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int channelId, String errorMessage, int errorCode) {
            }

            @Override
            protected void onServiceConnectionLost(int reason) {
            }
        }
    }

    /** Finds the echo service, connects to it and queues what happens: peers not found, the socket, data, losses. */
    public static class EchoConsumer extends SAManagerAgent {
        /**
         * This is a mixed queue: Strings for a missing peer, a failed connection, errors and
         * losses; the SASocket on success; and byte arrays for received data. echo tells them
         * apart with instanceof.
         */
        public final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

        public EchoConsumer() {
            super("EchoConsumer", ConsumerSocket.class);
        }

        public void connectToEcho() {
            // Only starts the search; the connection request follows in onFindPeerAgentResponse
            // when a peer is reported.
            findPeerAgents();
        }

        @Override
        protected void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result) {
            if (peerAgent != null) {
                // Asks to connect to the reported peer; the outcome arrives later in
                // onServiceConnectionResponse.
                requestServiceConnection(peerAgent);
            } else {
                events.add("no peer " + result);
            }
        }

        @Override
        protected void onServiceConnectionResponse(SASocket socket, int result) {
            // A null socket means no connection. It is queued as text with its result code, so
            // echo can return it instead of throwing.
            events.add(socket != null ? socket : "connection failed " + result);
        }

        public class ConsumerSocket extends SASocket {
            public ConsumerSocket() {
                super(ConsumerSocket.class.getName());
            }

            @Override
            public void onReceive(int channelId, byte[] data) {
                // Queues the received array itself, which echo compares byte by byte with what it
                // sent.
                events.add(data);
            }

            @Override
            public void onError(int channelId, String errorMessage, int errorCode) {
                events.add("error " + errorCode);
            }

            @Override
            protected void onServiceConnectionLost(int reason) {
                events.add("lost " + reason);
            }
        }
    }

    /** Runs the main thread until the queue gives something. */
    public static <T> T poll(BlockingQueue<T> queue, ServiceController<?>... running) throws Exception {
        // At most 1000 rounds, each idling and then waiting up to 10 ms, so a little over 10 s
        // passes before the AssertionError.
        for (int i = 0; i < 1000; i++) {
            // Idling before each poll lets callbacks posted to the main thread, and service starts
            // for running, put their events in the queue.
            idle(running);
            T item = queue.poll(10, TimeUnit.MILLISECONDS);
            if (item != null) {
                return item;
            }
        }
        throw new AssertionError("nothing came in 10 s");
    }

    /** Runs the call on a thread of its own (the SDK waits for binds there) while running the main thread. */
    public static <T> T offMain(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        new Thread(task).start();
        // Pumps the main looper while the call runs on its own thread, for up to 1000 rounds of 10
        // ms.
        for (int i = 0; i < 1000 && !task.isDone(); i++) {
            idle();
            Thread.sleep(10);
        }
        // If the task is still running, get waits 10 ms more and then throws TimeoutException. An
        // exception thrown by the call comes out wrapped in ExecutionException.
        return task.get(10, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper, then hands the services the app started to the running ones. */
    public static void idle(ServiceController<?>... running) {
        // Runs the posted tasks first, so service starts they request are already recorded when
        // the loop below reads them.
        shadowOf(Looper.getMainLooper()).idle();
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent started;
        // getNextStartedService removes each intent it returns, so each start is handed over once.
        // Starts for classes not among running are consumed and dropped.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() == null) {
                continue; // a bind
            }
            for (ServiceController<?> service : running) {
                // Matches the controller's service class name against the intent component's fully
                // qualified class name.
                if (service.get().getClass().getName().equals(started.getComponent().getClassName())) {
                    // Delivers the intent through onStartCommand with flags 0 and start id 1.
                    service.withIntent(started).startCommand(0, 1);
                }
            }
        }
    }

    public static String initialize(Application app) throws Exception {
        new SA().initialize(app);
        // The version is read only after initialize has run on the app.
        return "framework version " + SA.getAccessoryFrameworkVersion();
    }

    /** Waits until the manager has registered for accessory events (it does so on a thread of its own). */
    public static void awaitRegistration(AccessoryFrameworkStandIn framework) throws InterruptedException {
        // Waits up to 1000 rounds of idle plus 10 ms. It returns without failing if registration
        // never shows, and the later polls then time out instead.
        for (int i = 0; i < 1000 && !framework.hasAccessoryCallbacks(); i++) {
            idle();
            Thread.sleep(10);
        }
    }

    /** Detaches and re-attaches the accessory, listing the connected ones and the events between. */
    public static String accessoryManager(Application app, AccessoryFrameworkStandIn framework) throws Exception {
        // The listener fills this queue; poll takes one event after each connect or disconnect.
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        final SAAccessoryManager manager = SAAccessoryManager.getDefaultInstance(app,
                new SAAccessoryManager.AccessoryEventListener() {
            public void onError(SAPeerAccessory accessory, int errCode) {
                events.add("error " + errCode);
            }

            public void onAccessoryConnected(SAPeerAccessory accessory) {
                events.add("attached " + accessory.getName());
            }

            public void onAccessoryDisconnected(SAPeerAccessory accessory, int errCode) {
                events.add("detached " + accessory.getName() + " 0x" + Integer.toHexString(errCode));
            }
        });
        // The disconnect must not happen before the manager listens, or its detach event would
        // never reach the queue.
        awaitRegistration(framework);
        List<String> out = new ArrayList<String>();
        // Each change is followed by polling its event and then counting connected accessories.
        // The result reads as detach event, count, attach event, count.
        offMain(() -> { manager.disconnect(ACCESSORY_ADDRESS, SAAccessoryManager.TRANSPORT_BT); return null; });
        out.add(poll(events));
        out.add("connected " + offMain(manager::getConnectedAccessories).size());
        offMain(() -> { manager.connect(ACCESSORY_ADDRESS, SAAccessoryManager.TRANSPORT_BT); return null; });
        out.add(poll(events));
        out.add("connected " + offMain(manager::getConnectedAccessories).size());
        // Release goes off the main thread like the other manager calls.
        offMain(() -> { manager.release(); return null; });
        return String.join(", ", out);
    }

    /** Signs the app, as every installed app is signed. */
    public static void sign(Application app) {
        // Writes the signatures into the package info Robolectric keeps for this package. That is
        // what EchoProvider reads through getPackageInfo. Provider and consumer share this
        // package, so the two arrays compare equal.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082010a0282010100c0ffee")};
    }

    /** The consumer finds the echo service, connects (the service authenticates it), sends a blob bigger than one fragment and gets it back. */
    public static String echo(int size) throws Exception {
        // Only provider is passed to idle and poll below. Starts requested for EchoProvider are
        // delivered; any for EchoConsumer are dropped.
        ServiceController<EchoProvider> provider = Robolectric.buildService(EchoProvider.class).create();
        ServiceController<EchoConsumer> consumer = Robolectric.buildService(EchoConsumer.class).create();
        try {
            // The provider registers on its own thread, where it records its key in the agents'
            // preferences; a search that ran first would find no service.
            SharedPreferences registered = provider.get().getSharedPreferences("AccessoryPreferences", Context.MODE_PRIVATE);
            // Waits until some preference value equals the provider's class name, for up to 1000
            // rounds of 10 ms. It then carries on regardless, and a missing registration shows as
            // the consumer's failure text.
            for (int i = 0; i < 1000 && !registered.getAll().containsValue(EchoProvider.class.getName()); i++) {
                idle(provider);
                Thread.sleep(10);
            }
            consumer.get().connectToEcho();
            Object connected = poll(consumer.get().events, provider);
            if (!(connected instanceof SASocket)) {
                // A failed search or connection returns its queued text, such as "no peer " with
                // the result code, rather than failing the step.
                return String.valueOf(connected);
            }
            SASocket socket = (SASocket) connected;
            byte[] blob = new byte[size];
            for (int i = 0; i < size; i++) {
                // The pattern is i*7 truncated to a byte; for example, i = 40 gives 280, stored as
                // 24. A shifted or reordered echo therefore differs from the blob.
                blob[i] = (byte) (i * 7);
            }
            // The send runs off the main thread like the other blocking SDK calls.
            offMain(() -> { socket.send(ECHO_CHANNEL, blob); return null; });
            // The next queued event should be the echoed array; an error or loss string shows up
            // here instead.
            Object echoed = poll(consumer.get().events, provider);
            socket.close();
            // Looks up the peer's package through the consumer agent, off the main thread, by the
            // peer id of the socket's connected peer.
            String peerPackage = offMain(() -> consumer.get().getAgentPackagename(socket.getConnectedPeerAgent().getPeerId()));
            // "equal" appears only if the echo is a byte array of the same length and contents;
            // otherwise the text form of whatever came is reported.
            return "authenticated by and connected to " + socket.getConnectedPeerAgent().getAppName() + " of " + peerPackage
                    + ", sent " + size
                    + " bytes, echo " + (echoed instanceof byte[] && Arrays.equals(blob, (byte[]) echoed)
                    ? "equal" : String.valueOf(echoed));
        } finally {
            // Both services are destroyed even when a step throws, consumer first.
            consumer.destroy();
            provider.destroy();
        }
    }

    /** An accessory attach broadcast starts each service end point the app lists. */
    public static String receivers(Application app) {
        // Clearing first leaves only the starts caused by this broadcast in the list.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(SAManagerAgent.ACTION_ACCESSORY_ATTACHED));
        // Receivers run on the main looper, so it is idled before the starts are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            // Each entry pairs the component's short class name with the intent's action.
            started.add(intent.getComponent().getShortClassName() + " " + intent.getAction());
        }
        return "started " + started;
    }

    /**
     * The framework object is installed and the permission granted before SA.initialize. sign runs
     * before echo because EchoProvider compares signatures when it authenticates.
     */
    static void start(Application app) {
        AccessoryFrameworkStandIn framework = AccessoryFrameworkStandIn.install(app);
        shadowOf(app).grantPermissions("com.samsung.accessory.permission.ACCESSORY_FRAMEWORK_ADMIN");
        sign(app);
        // Each step gets a label and a call that returns its summary text.
        Start.step("007 SA.initialize", () -> initialize(app));
        Start.step("007 SAAccessoryManager disconnect/list/connect", () -> accessoryManager(app, framework));
        Start.step("007 SAAgent find peer, connect, echo through SASocket", () -> echo(2500));
        Start.step("007 receivers start the end points", () -> receivers(app));
    }
}
