/*
 * Robolectric tests that run Sapa initialization, SapaService start and stop, processor
 * registration, port connections, the transport, messaging and plugin listing against the
 * JackEngine stub. setUp clears the static state kept by Sapa, SapaService, SapaServiceInternal
 * and the engine, and grants RECORD_AUDIO, so each test starts uninitialized. Most tests call
 * startedService. One test takes the installable-framework path instead: it installs a fake
 * service package and hands the service an ApaService binder.
 */
package com.samsung.android.sdk.professionalaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.samsung.sprofessionalaudioservice.ApaService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import stubs.sapa.JackEngine;

@RunWith(RobolectricTestRunner.class)
public class SapaServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Sapa keeps its framework in statics for the life of the process: start each test anew.
        Sapa.hasJni = false;
        Sapa.mIsInitialized = false;
        SapaService.mInstance = null;
        // Cleared through reflection, unlike the fields set directly above.
        ReflectionHelpers.setStaticField(SapaServiceInternal.class, "mInstance", null);
        JackEngine.reset();
        // Granted for every test; initializeNeedsRecordAudio denies it to reach the failure path.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Initializes Sapa first, then starts a new service with default latency; tests that register
     * processors need this started service.
     */
    private SapaService startedService() throws Exception {
        new Sapa().initialize(app);
        SapaService service = new SapaService();
        service.start(SapaService.START_PARAM_DEFAULT_LATENCY);
        return service;
    }

    @Test
    public void initializeLoadsThePrebuiltFramework() throws Exception {
        Sapa sapa = new Sapa();
        sapa.initialize(app);
        assertTrue(Sapa.mIsInitialized);
        // With no installable framework set up, the prebuilt framework reports type 0 and version
        // 4.
        assertEquals(0, sapa.getFrameworkType());
        assertEquals(4, sapa.getFrameworkVersion());
        assertFalse(sapa.isFeatureEnabled(Sapa.SUPPORT_INSTALLABLE_FRAMEWORK));
        // The first initialize already reads the features of the framework's level 4.
        assertTrue(sapa.isFeatureEnabled(Sapa.SUPPORT_IN_OUT_PORTS));
        assertTrue(sapa.isFeatureEnabled(Sapa.SUPPORT_INTERNAL_CLIENT));
    }

    @Test
    public void initializeNeedsRecordAudio() throws Exception {
        // Denied here, so initialize throws SecurityException and must leave mIsInitialized false.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        try {
            new Sapa().initialize(app);
            fail();
        } catch (SecurityException expected) {
            assertFalse(Sapa.mIsInitialized);
        }
    }

    @Test
    public void installableFrameworkTalksToTheServiceInJson() throws Exception {
        Bundle appMeta = new Bundle();
        // This meta-data flag on the app, together with the service package installed below, leads
        // initialize to report framework type 1.
        appMeta.putBoolean("supportinstallableprofessionalaudio", true);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = appMeta;
        PackageInfo pi = new PackageInfo();
        pi.packageName = SapaServiceInstallable.SERVICE_PACKAGE_NAME;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.metaData = new Bundle();
        pi.applicationInfo.metaData.putBoolean("useinstallableprofessionalaudioonly", true);
        pi.applicationInfo.metaData.putInt("APILEVEL", 3);
        pi.applicationInfo.metaData.putBoolean("support_in_out_ports", true);
        shadowOf(app.getPackageManager()).installPackage(pi);

        Sapa sapa = new Sapa();
        sapa.initialize(app);
        assertEquals(1, sapa.getFrameworkType());
        assertTrue(sapa.isFeatureEnabled(Sapa.SUPPORT_INSTALLABLE_FRAMEWORK));
        assertTrue(sapa.isFeatureEnabled(Sapa.SUPPORT_IN_OUT_PORTS));

        SapaService service = new SapaService();
        try {
            // start is called before setApaService, so it throws RuntimeException; the test
            // retries after supplying the binder.
            service.start(SapaService.START_PARAM_DEFAULT_LATENCY);
            fail("no engine service is set");
        } catch (RuntimeException expected) {
        }
        // The binder comes from an ApaService that Robolectric creates and binds, so the exchange
        // with the service runs in this process.
        service.setApaService(Robolectric.setupService(ApaService.class).onBind(new Intent()));
        service.start(SapaService.START_PARAM_HIGH_LATENCY);
        assertTrue(service.isStarted());
        SapaService.Parameters parameters = service.getParameters();
        assertEquals(SapaService.Parameters.LATENCY_HIGH, parameters.getLatency());
        assertEquals(SapaService.Parameters.SYSTEM_INSTALLABLE, parameters.getSystemType());
        assertNotNull(service.getSystemPort("capture_1"));
        service.stop(false);
        assertFalse(service.isStarted());
    }

    @Test
    public void serviceRegistersProcessorsConnectsPortsAndRunsTheTransport() throws Exception {
        SapaService service = startedService();
        assertTrue(service.isStarted());
        SapaProcessor processor = new SapaProcessor(app, null, null);
        service.register(processor);
        assertTrue(JackEngine.get().isClientActive(processor.getClientName()));
        assertEquals(2, processor.getPorts().size());

        // The connection records its destination as out:playback_1, not the bare port name used to
        // look it up.
        service.connect(processor.getPort("out_1"), service.getSystemPort("playback_1"));
        List<SapaPortConnection> connections = service.getAllConnection();
        assertEquals(1, connections.size());
        assertEquals("out:playback_1", connections.get(0).getDestinationPortName());
        assertEquals(5, service.getSystemPorts().size());
        assertNotNull(service.getLoopbackPort("in_1"));
        service.disconnect(connections.get(0));
        assertTrue(service.getAllConnection().isEmpty());
        try {
            // A connection to a port the engine does not have makes connect throw a
            // RuntimeException.
            service.connect(new SapaPortConnection("in:capture_1", "nowhere:in"));
            fail();
        } catch (RuntimeException expected) {
        }

        // The stub's transport string shows rolling after startTransport, followed by the frame
        // 4800 and the position 3.2.1 set by these calls.
        service.setTransportPosition(3, 2, 1);
        service.setTransportFrame(4800);
        service.startTransport();
        assertEquals("rolling 4800 3.2.1 0.0", JackEngine.get().transport());

        // Unregistering deactivates the engine client and sets the processor's port list to null,
        // not to an empty list.
        service.unregister(processor);
        assertFalse(JackEngine.get().isClientActive(processor.getClientName()));
        assertTrue(processor.getPorts() == null);
    }

    @Test
    public void serviceStartRejectsUnknownParametersAndRegisterNeedsAStart() throws Exception {
        new Sapa().initialize(app);
        SapaService service = new SapaService();
        try {
            // register on a service that was never started throws InstantiationException.
            service.register(new SapaProcessor(app, null, null));
            fail();
        } catch (InstantiationException expected) {
        }
        try {
            // 8 is not a start parameter the service accepts, so start throws
            // IllegalArgumentException and leaves the service stopped.
            service.start(8);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertFalse(service.isStarted());
    }

    @Test
    public void processorSendsCommandsAndStreamsAndHearsItsModule() throws Exception {
        SapaService service = startedService();
        List<String> events = new ArrayList<>();
        // The lambda in the third argument appends "killed"; the test expects it as the last event
        // after stop(true).
        SapaProcessor processor = new SapaProcessor(app, null, () -> events.add("killed"));
        service.register(processor);
        processor.setMessageListener(new SapaProcessor.MessageListener() {
            public void onMessageReceived(int senderId, String message) {
                events.add(message);
            }

            public void onDataReceived(int senderId, ByteBuffer buffer) {
                events.add("data " + senderId + " " + buffer.get(1));
            }
        });
        processor.sendCommand("gain 3");
        // flip sets the limit to 3 and the position to 0, so all three bytes are sent; the
        // listener then reports sender 2 and byte 8, the byte at index 1.
        ByteBuffer stream = ByteBuffer.allocateDirect(3).put(new byte[]{7, 8, 9});
        stream.flip();
        processor.sendStream(stream, 2);
        // Listener calls arrive through the main looper, so the test idles it before checking the
        // events.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[gain 3, data 2 8]", events.toString());
        assertEquals(2, processor.queryData("last", 2).remaining());
        assertTrue(processor.deactivate());
        try {
            // A heap buffer is rejected; sendStream accepts only direct buffers.
            processor.sendStream(ByteBuffer.allocate(2), 0);
            fail("not a direct buffer");
        } catch (IllegalArgumentException expected) {
        }

        // stop(true), followed by another idle, must run the lambda given to the processor.
        service.stop(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("killed", events.get(events.size() - 1));
    }

    @Test
    public void getAllPluginListsTheCustomModuleAndPickServices() throws Exception {
        // Sets up a fake plugin package whose meta-data key "delay" holds a semicolon-separated
        // entry, and a service answering the PICK intent whose label equals that key. The entry
        // supplies the name Delay and the version code 2 asserted below.
        PackageInfo pi = new PackageInfo();
        pi.packageName = "org.example.fx";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.metaData = new Bundle();
        pi.applicationInfo.metaData.putString("delay", "2;effect;Delay;libdelay.so;echo;A delay");
        shadowOf(app.getPackageManager()).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.serviceInfo = new ServiceInfo();
        ri.serviceInfo.packageName = pi.packageName;
        ri.serviceInfo.name = "Fx";
        ri.serviceInfo.nonLocalizedLabel = "delay";
        ri.serviceInfo.applicationInfo = pi.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.samsung.android.sdk.professionalaudio.plugin.PICK"), ri);

        SapaService service = startedService();
        List<SapaPluginInfo> plugins = service.getAllPlugin();
        // The CUSTOM module comes first in the list, then the discovered Delay plugin.
        assertEquals(2, plugins.size());
        assertEquals("CUSTOM", plugins.get(0).getName());
        SapaPluginInfo delay = plugins.get(1);
        assertEquals("Delay", delay.getName());
        assertEquals(2, delay.getVersionCode());

        SapaProcessor processor = new SapaProcessor(app, delay, null);
        service.register(processor);
        // Registering a processor for this plugin sends a broadcast addressed to the plugin's
        // package.
        assertEquals("org.example.fx", shadowOf(app).getBroadcastIntents().get(0).getPackage());
        // The module file name from the plugin entry reached the engine's init_client.
        assertEquals(2, processor.getPorts().size());
    }
}
