/*
 * Drives the professional audio SDK as an audio app would, in two halves. First, with a plugin
 * package and an instrument app installed through the package manager shadow, Sapa is initialized
 * and a SapaService is started. A processor is registered, its ports are connected to system
 * ports, transport is run, messages and streams are sent, and a plugin processor is registered
 * before the service stops. Then SapaAppService binds to an AudioConnectionService built by
 * Robolectric, activates apps, adds the host app with a "play" action, calls that action, declares
 * transport master and round-trips an app info through a Parcel. One events list collects every
 * callback, and one-slot arrays carry objects between steps, so the steps depend on their order.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.SparseArray;

import com.samsung.android.sdk.professionalaudio.Sapa;
import com.samsung.android.sdk.professionalaudio.SapaPluginInfo;
import com.samsung.android.sdk.professionalaudio.SapaPort;
import com.samsung.android.sdk.professionalaudio.SapaPortConnection;
import com.samsung.android.sdk.professionalaudio.SapaProcessor;
import com.samsung.android.sdk.professionalaudio.SapaService;
import com.samsung.android.sdk.professionalaudio.app.SapaActionInfo;
import com.samsung.android.sdk.professionalaudio.app.SapaApp;
import com.samsung.android.sdk.professionalaudio.app.SapaAppInfo;
import com.samsung.android.sdk.professionalaudio.app.SapaAppService;
import com.samsung.android.sdk.professionalaudio.app.SapaAppStateListener;
import com.samsung.android.sdk.professionalaudio.app.SapaServiceConnectListener;
import com.samsung.android.sdk.professionalaudio.app.audioconnectionservice.AudioConnectionService;

import org.robolectric.Robolectric;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** The host app's part for 027_professionalaudio: an audio app using the Sapa SDK. */
final class Start027 {
    /**
     * Package of the installed instrument app, which the app-service step looks up and activates.
     */
    static final String SYNTH_PACKAGE = "org.example.sapasynth";
    /**
     * Package of the installed plugin; its meta-data and resolve entry are built in installPlugin.
     */
    static final String PLUGIN_PACKAGE = "org.example.sapafx";

    private Start027() {
    }

    static void run(Application app) {
        // The permission is granted before any Sapa call runs.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        installPlugin(app);
        installSapaApp(app, SYNTH_PACKAGE, "instrument");
        List<String> events = new ArrayList<>();

        Sapa sapa = new Sapa();
        Start.step("027 Sapa.initialize", () -> {
            sapa.initialize(app);
            return "in/out ports " + sapa.isFeatureEnabled(Sapa.SUPPORT_IN_OUT_PORTS)
                    + ", installable " + sapa.isFeatureEnabled(Sapa.SUPPORT_INSTALLABLE_FRAMEWORK);
        });
        // One-slot holders let later step lambdas reach the service and the processor built in
        // earlier steps.
        SapaService[] service = new SapaService[1];
        Start.step("027 SapaService.start", () -> {
            service[0] = new SapaService();
            // Starts with START_PARAM_LOW_LATENCY, then reads latency and buffer size back from
            // getParameters.
            service[0].start(SapaService.START_PARAM_LOW_LATENCY);
            SapaService.Parameters p = service[0].getParameters();
            return "started " + service[0].isStarted() + ", " + p.getLatency() + " latency, buffer " + p.getBufferSize();
        });
        SapaProcessor[] processor = new SapaProcessor[1];
        Start.step("027 SapaService.register", () -> {
            // No plugin info (null), and a kill callback that records "killed" in events.
            processor[0] = new SapaProcessor(app, null, () -> events.add("killed"));
            service[0].register(processor[0]);
            // names turns a null port list into an empty list.
            return names(processor[0].getPorts());
        });
        Start.step("027 SapaService.connect", () -> {
            // out_1 feeds system playback_1, and system capture_1 feeds in_1; the result lists
            // every connection as source -> destination.
            service[0].connect(processor[0].getPort("out_1"), service[0].getSystemPort("playback_1"));
            service[0].connect(service[0].getSystemPort("capture_1"), processor[0].getPort("in_1"));
            List<String> list = new ArrayList<>();
            for (SapaPortConnection c : service[0].getAllConnection()) {
                list.add(c.getSourcePortName() + " -> " + c.getDestinationPortName());
            }
            return list;
        });
        Start.step("027 SapaService transport", () -> {
            service[0].setTransportPosition(2, 1, 0);
            service[0].setTransportTimeout(1.5);
            service[0].startTransport();
            return "started";
        });
        Start.step("027 SapaProcessor commands, streams, listeners", () -> {
            processor[0].setMessageListener(new SapaProcessor.MessageListener() {
                public void onMessageReceived(int senderId, String message) {
                    events.add("message " + message);
                }

                public void onDataReceived(int senderId, ByteBuffer buffer) {
                    events.add("data " + buffer.remaining() + " bytes");
                }
            });
            processor[0].sendCommand("volume 0.8");
            // A direct four-byte buffer filled with 1 to 4; flip sets position 0 and limit 4, so
            // all four bytes are sent.
            ByteBuffer stream = ByteBuffer.allocateDirect(4).put(new byte[]{1, 2, 3, 4});
            stream.flip();
            processor[0].sendStream(stream, 1);
            // Idling lets the posted message and data callbacks reach events before the string is
            // built.
            shadowOf(Looper.getMainLooper()).idle();
            // queryData's buffer is reported by its remaining byte count, followed by what
            // activate returns.
            return events + ", query " + processor[0].queryData("last", 2).remaining() + " bytes, active " + processor[0].activate();
        });
        Start.step("027 SapaService.getAllPlugin", () -> {
            List<String> list = new ArrayList<>();
            for (SapaPluginInfo info : service[0].getAllPlugin()) {
                list.add(info.getName() + "@" + info.getPackageName());
            }
            // get(1) takes the second plugin in the list and throws IndexOutOfBoundsException if
            // fewer than two are listed.
            SapaPluginInfo fx = service[0].getAllPlugin().get(1);
            // Registered with the plugin's info and no kill callback.
            SapaProcessor fxProcessor = new SapaProcessor(app, fx, null);
            service[0].register(fxProcessor);
            list.add("registered " + names(fxProcessor.getPorts()));
            return list;
        });
        Start.step("027 SapaService.stop", () -> {
            service[0].stopTransport();
            // Transport is stopped before the service; idling then lets the kill callback and any
            // others run before events is printed.
            service[0].stop(true);
            shadowOf(Looper.getMainLooper()).idle();
            return "started " + service[0].isStarted() + ", " + events;
        });

        SapaAppService appService = new SapaAppService(app);
        SapaApp[] ownApp = new SapaApp[1];
        Start.step("027 SapaAppService.connect", () -> {
            // Its binder is handed to any bind for the component named below.
            AudioConnectionService stand_in = Robolectric.setupService(AudioConnectionService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName("com.samsung.android.sdk.professionalaudio.app.audioconnectionservice",
                            "com.samsung.android.sdk.professionalaudio.app.audioconnectionservice.AudioConnectionService"),
                    stand_in.onBind(new Intent()));
            appService.addConnectionListener(new SapaServiceConnectListener() {
                public void onServiceConnected() {
                    events.add("connected");
                }

                public void onServiceDisconnected() {
                    events.add("disconnected");
                }
            });
            appService.addAppStateListener(new SapaAppStateListener() {
                public void onAppInstalled(SapaApp a) { }
                public void onAppUninstalled(SapaApp a) { }
                public void onAppActivated(SapaApp a) { events.add("activated " + a.getInstanceId()); }
                public void onAppDeactivated(SapaApp a) { events.add("deactivated " + a.getInstanceId()); }
                public void onAppChanged(SapaApp a) { events.add("changed " + a.getInstanceId()); }
                public void onTransportMasterChanged(SapaApp a) { events.add("master " + a.getPackageName()); }
            });
            // events is cleared after the listeners are added, so the result shows only what
            // connect and the following idle delivered.
            events.clear();
            appService.connect();
            shadowOf(Looper.getMainLooper()).idle();
            return events;
        });
        Start.step("027 SapaAppService apps, actions, transport master", () -> {
            events.clear();
            List<String> installed = new ArrayList<>();
            for (SapaAppInfo info : appService.getAllInstalledApp()) {
                installed.add(info.getName() + "@" + info.getPackageName());
            }
            // getInstalledApp finds the synth by package, and activateApp returns the running app
            // instance that getLaunchIntent and deactivateApp use.
            SapaApp synth = appService.activateApp(appService.getInstalledApp(SYNTH_PACKAGE));
            String launch = appService.getLaunchIntent(synth).getPackage();
            // The host app adds itself with one action, which the other apps may call.
            SapaAppInfo own = new SapaAppInfo(sapaAppResolveInfo(app.getPackageName(), "utility"));
            // One action with id 0 named "play", owned by the host package; callAction later finds
            // it by that name.
            SparseArray<SapaActionInfo> actions = new SparseArray<>();
            actions.put(0, new SapaActionInfo("play", 0, app.getPackageName()));
            own.setActions(actions);
            // The host's own app info is built from the same meta-data layout that
            // sapaAppResolveInfo gives installed apps, under category "utility".
            appService.addActiveApp(own);
            ownApp[0] = own.getApp();
            // For each app and action id, the definer returns a Runnable that records the call in
            // events.
            appService.setActionDefiner((a, id) -> () -> events.add("action " + id + " on " + a.getInstanceId()));
            appService.callAction(own.getApp(), "play");
            appService.declareTransportMaster();
            appService.deactivateApp(synth);
            // A fixed 200 ms wait before the results are read; the main looper is not idled in
            // this step.
            Thread.sleep(200);
            return "installed " + installed + ", launch " + launch + ", active " + appService.getAllActiveApp().size()
                    + ", master " + appService.getTransportMaster() + ", " + events;
        });
        Start.step("027 SapaAppInfo/SapaActionInfo parcel", () -> {
            SapaAppInfo info = appService.getActiveApp(ownApp[0]);
            // The info is written, rewound to position 0 and read back through CREATOR; without
            // setDataPosition(0) the read would start at the end of the written data.
            android.os.Parcel parcel = android.os.Parcel.obtain();
            info.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            SapaAppInfo copy = SapaAppInfo.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            // Reports whether the copy equals the original, and the id of the copy's "play"
            // action.
            return "equal " + copy.equals(info) + ", action " + copy.getActionInfo("play").getId();
        });
        Start.step("027 SapaAppService.disconnect", () -> {
            appService.disconnect();
            return "disconnected";
        });
    }

    private static List<String> names(List<SapaPort> ports) {
        List<String> list = new ArrayList<>();
        // A null port list yields an empty list instead of failing.
        if (ports != null) {
            for (SapaPort port : ports) {
                list.add(port.getFullName());
            }
        }
        return list;
    }

    /** A plugin app: a service answering the PICK action, whose label names its meta-data entry. */
    private static void installPlugin(Application app) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = PLUGIN_PACKAGE;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = PLUGIN_PACKAGE;
        pi.applicationInfo.metaData = new Bundle();
        // A six-field, semicolon-separated entry stored under the key fx_reverb, which the service
        // label below names.
        pi.applicationInfo.metaData.putString("fx_reverb", "3;effect;Reverb;libreverb.so;room;A room reverb");
        shadowOf(app.getPackageManager()).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.serviceInfo = new ServiceInfo();
        ri.serviceInfo.packageName = PLUGIN_PACKAGE;
        ri.serviceInfo.name = PLUGIN_PACKAGE + ".PluginService";
        // The label carries the meta-data key, which links this resolve entry to the entry above.
        ri.serviceInfo.nonLocalizedLabel = "fx_reverb";
        ri.serviceInfo.applicationInfo = pi.applicationInfo;
        // Registered for the PICK action intent, so queries for that action return this service.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.samsung.android.sdk.professionalaudio.plugin.PICK"), ri);
    }

    static ResolveInfo sapaAppResolveInfo(String packageName, String category) {
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = packageName;
        ai.name = packageName + ".MainActivity";
        ai.applicationInfo = new ApplicationInfo();
        ai.applicationInfo.packageName = packageName;
        ai.metaData = new Bundle();
        // Each key is this prefix plus category, appname or backgroundservice.
        String prefix = "com.samsung.android.sdk.professionalaudio.sapaappinfo.";
        ai.metaData.putString(prefix + "category", category);
        // appname is the part after the last dot, so org.example.sapasynth gives "sapasynth".
        ai.metaData.putString(prefix + "appname", packageName.substring(packageName.lastIndexOf('.') + 1));
        ai.metaData.putString(prefix + "backgroundservice", packageName + ".action.SERVICE");
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = ai;
        return ri;
    }

    /** An installed Sapa app: an activity whose meta-data describes it. */
    private static void installSapaApp(Application app, String packageName, String category) {
        // Reuses the activity info from sapaAppResolveInfo, so the installed package carries the
        // same meta-data.
        ActivityInfo ai = sapaAppResolveInfo(packageName, category).activityInfo;
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.applicationInfo = ai.applicationInfo;
        // The activity is listed on the package, so package lookups that include activities see
        // its meta-data.
        pi.activities = new ActivityInfo[]{ai};
        shadowOf(app.getPackageManager()).installPackage(pi);
    }
}
