/*
 * Exercises device-platform classes in process, each static method setting up the platform side,
 * driving a class the way an app or a factory tool would, and returning a one-line report. Work
 * posted to the main looper is flushed with ShadowLooper.idleMainLooper before results are read,
 * so listener and service-connection callbacks have arrived. The NN methods share sumeNNService,
 * which installs the service package and answers a bind to its component with the service's
 * messenger binder; each NN client is then built, run and released. The AT command methods report
 * a handler's command name, the parameters and its answer.
 */
package app;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Parcel;
import android.os.Looper;

import com.android.server.DevRootKeyATCmd;
import com.android.server.IWorkOnAt;
import com.android.server.SkpmATCmd;
import com.samsung.android.bluetooth.IBluetoothCast;
import com.samsung.android.bluetooth.SemBluetoothCastAdapter;
import com.samsung.android.sume.BufferType;
import com.samsung.android.sume.ColorFormat;
import com.samsung.android.sume.Event;
import com.samsung.android.sume.MediaBuffer;
import com.samsung.android.sume.MediaFormat;
import com.samsung.android.sume.Result;
import com.samsung.android.sume.Shape;
import com.samsung.android.sume.nn.Model;
import com.samsung.android.sume.nn.SumeNN;
import com.samsung.android.sume.nn.SumeNNClient;
import com.samsung.android.vr.GearVrManager;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.platform.BluetoothCastService;
import stubs.platform.GearVrService;
import stubs.platform.SumeNNService;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for 005_com: what the device platform does around these classes. */
public class Start005 {

    /** The platform's service registry hands apps a GearVrManager over the VR service. */
    static String gearVr(Context context) {
        // The manager is built directly on a GearVrService object rather than fetched from the
        // service registry.
        GearVrManager manager = new GearVrManager(context, new GearVrService());
        List<String> events = new ArrayList<>();
        GearVrManager.GearVrListener listener = (event, arg) -> events.add(event + ":" + arg);
        // Callbacks go through a main-looper Handler, so both notifications below reach the list
        // only when idleMainLooper runs; unregistering comes after that idle so neither event is
        // dropped.
        manager.registerGearVrListener(listener, new Handler(Looper.getMainLooper()));
        manager.notifyHmtEventChanged(GearVrManager.HMT_EVENT_DOCK, 0);
        manager.notifyHmtEventChanged(GearVrManager.HMT_EVENT_MOUNT, 1);
        ShadowLooper.idleMainLooper();
        manager.unregisterGearVrListener(listener);
        return "events " + events + ", docked " + manager.isDock() + ", mounted " + manager.isMounted();
    }

    static String bluetoothCast(Context context) throws Exception {
        Start002.floatingFeatures("SEC_FLOATING_FEATURE_MCF_SUPPORT_FRAMEWORK=true");
        BluetoothCastService service = new BluetoothCastService();
        Start002.systemService(context, new Intent(IBluetoothCast.class.getName()), "com.android.bluetooth", service);
        // Filled by onServiceConnected; the list lets the anonymous listener hand the adapter out
        // of the callback.
        List<SemBluetoothCastAdapter> proxy = new ArrayList<>();
        SemBluetoothCastAdapter.getProxy(context, new SemBluetoothCastAdapter.BluetoothCastAdapterListener() {
            public void onServiceConnected(SemBluetoothCastAdapter adapter) {
                proxy.add(adapter);
            }

            public void onServiceDisconnected() {
            }
        });
        // Lets the bind complete so onServiceConnected has run; without it proxy.get(0) throws
        // IndexOutOfBoundsException.
        ShadowLooper.idleMainLooper();
        proxy.get(0).startDiscovery();
        // Read between startDiscovery and cancelDiscovery, so the report shows the service state
        // during discovery and again after it is cancelled.
        boolean discovering = service.isDiscovering();
        proxy.get(0).cancelDiscovery();
        return "supported " + SemBluetoothCastAdapter.isBluetoothCastSupported() + ", discovering " + discovering
                + " then " + service.isDiscovering() + ", device "
                + proxy.get(0).getBluetoothCastDevice("00:11:22:33:44:66", "TV");
    }

    /** The factory AT command dispatcher asks each handler for its command, then hands it the parameters. */
    static String atCommand(Context context, IWorkOnAt handler, String param) throws Exception {
        // getCmd runs on the calling thread while processCmd goes through Start002.offMain, whose
        // answer is concatenated as returned.
        return handler.getCmd() + " " + param + " -> " + Start002.offMain(() -> handler.processCmd(param));
    }

    static String skpmAtCommands(Context context) throws Exception {
        // The key hosts for the SKPM agent are set up before the handler is constructed.
        Start002.ocfKeyHosts(context, Start002.SKPM_AGENT);
        IWorkOnAt handler = new SkpmATCmd(context);
        // Two commands on the same handler, differing only in the first field of the parameters.
        return atCommand(context, handler, "0,0,0") + "; " + atCommand(context, handler, "1,0,0");
    }

    static String drkAtCommand(Context context) throws Exception {
        return atCommand(context, new DevRootKeyATCmd(context), "0,0,0");
    }

    /** The factory tool verifies the attestation keys, writes the Google attestation key in two pieces, and
     * verifies again. */
    static String drkKeyWrite(Context context) throws Exception {
        // Unlike atCommand, processCmd is called here directly on the calling thread.
        IWorkOnAt handler = new DevRootKeyATCmd(context);
        List<String> answers = new ArrayList<>();
        // Order matters: the two writes sit between the checks, and the two checks after them
        // repeat earlier ones in reverse order, so each later answer can be set against its
        // counterpart from before the writes.
        for (String param : new String[] {"0,3,0", "0,4,0", "0,5,0", "2,6,01001_30820122", "2,6,01FFF_300d0609",
                "0,4,0", "0,3,0"}) {
            answers.add(param + " -> " + handler.processCmd(param));
        }
        return String.join("; ", answers);
    }

    /** A media app hands its pixels to sume in a MediaBuffer. */
    static String mediaBuffer() {
        MediaFormat format = new MediaFormat(new Shape(4, 2), ColorFormat.RGBA);
        MediaBuffer buffer = MediaBuffer.alloc(BufferType.HEAP, format);
        ByteBuffer data = buffer.getTypedData(ByteBuffer.class);
        // An absolute put at index 0, so the buffer's position is unchanged and get(0) reads the
        // same byte back.
        data.put(0, (byte) 0x7f);
        // Eight ints wrapped directly; the return line asks this same buffer for a ByteBuffer view
        // to report its capacity in bytes.
        MediaBuffer wrapped = new MediaBuffer(format, IntBuffer.wrap(new int[] {1, 2, 3, 4, 5, 6, 7, 8}));
        return "heap " + buffer.getBufferType() + " " + data.capacity() + " bytes, first " + data.get(0)
                + "; int buffer " + wrapped.getBufferType() + " as bytes "
                + wrapped.getTypedData(ByteBuffer.class).capacity();
    }

    /** A media app hands a buffer of pixels to another process: the buffer goes as a hardware buffer. */
    static String mediaBufferParcel() {
        MediaBuffer buffer = new MediaBuffer(new MediaFormat(new Shape(1, 1), ColorFormat.RGBA),
                ByteBuffer.wrap(new byte[] {10, 20, 30, 40}));
        Parcel parcel = Parcel.obtain();
        // Rewinding with setDataPosition(0) after the write is needed so createFromParcel reads
        // from the start of what was written.
        buffer.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MediaBuffer received = MediaBuffer.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The relative get copies capacity bytes from the current position, so it expects the
        // received buffer to sit at position 0.
        ByteBuffer bytes = received.getTypedData();
        byte[] pixels = new byte[bytes.capacity()];
        bytes.get(pixels);
        return "sent [10, 20, 30, 40] as " + buffer.getBufferType() + ", received " + received.getBufferType() + " "
                + Arrays.toString(pixels);
    }

    /** The NN service app, installed and bound by name. */
    public static SumeNNService sumeNNService(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.samsung.android.sume.nn.service";
        info.setLongVersionCode(190310000L);
        // The package is installed first, then an Intent naming the service component is mapped to
        // the service's messenger binder, so a bind to that component is answered in this process.
        shadowOf(context.getPackageManager()).installPackage(info);
        SumeNNService service = new SumeNNService();
        ComponentName component = new ComponentName(info.packageName, info.packageName + ".SumeNNService");
        // The cast requires the application context to be an Application.
        shadowOf((android.app.Application) context.getApplicationContext())
                .setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component,
                        service.getMessenger().getBinder());
        return service;
    }

    static String sumeNN(Context context) throws Exception {
        sumeNNService(context);
        // nanoTime keeps each run's directory distinct, so an output file from an earlier run is
        // never read as this run's.
        File dir = new File(System.getProperty("java.io.tmpdir"), "sume-" + System.nanoTime());
        dir.mkdirs();
        File input = new File(dir, "in.jpg");
        File output = new File(dir, "out.jpg");
        Files.write(input.toPath(), new byte[] {1, 2, 3});
        SumeNN nn = new SumeNN.Builder(context).addModel(Model.UPSCALE).build();
        // Runs what build left on the main looper before run is called.
        ShadowLooper.idleMainLooper();
        ContentValues values = new ContentValues();
        values.put("input-path", input.getPath());
        values.put("output-path", output.getPath());
        // Blocks for up to ten seconds; a slower answer raises TimeoutException out of this
        // method.
        Result result = nn.run(values).get(10, TimeUnit.SECONDS);
        String runtimes = Arrays.toString(nn.getSupportedOpRuntimes());
        boolean released = nn.release();
        return "result " + result.getEvent() + " final " + result.isFinal() + ", output " + output.length()
                + " bytes, runtimes " + runtimes + ", released " + released;
    }

    /** A media app runs its pixels through the NN service in a buffer and takes the result buffer. */
    static String sumeNNBuffer(Context context) throws Exception {
        sumeNNService(context);
        // The six input bytes fill this 2-by-1 RGB shape at three bytes a pixel, and the same
        // format is set as the output format.
        MediaFormat format = new MediaFormat(new Shape(2, 1), ColorFormat.RGB);
        SumeNN nn = new SumeNN.Builder(context).addModel(Model.UPSCALE).setOutputFormat(format).build();
        ShadowLooper.idleMainLooper();
        MediaBuffer buffer = new MediaBuffer(format, ByteBuffer.wrap(new byte[] {1, 2, 3, 4, 5, 6}));
        Result result = nn.run(buffer).get(10, TimeUnit.SECONDS);
        byte[] pixels = new byte[result.getBuffer().capacity()];
        // An absolute bulk get from index 0, so the copy does not depend on the result buffer's
        // position, unlike the relative read in mediaBufferParcel.
        result.getBuffer().get(0, pixels);
        nn.release();
        return "result " + result.getEvent() + " final " + result.isFinal() + ", buffer " + Arrays.toString(pixels);
    }

    /** The older client generation: results come as events to the app's listener. */
    static String sumeNNClient(Context context) throws Exception {
        sumeNNService(context);
        File dir = new File(System.getProperty("java.io.tmpdir"), "sume-" + System.nanoTime());
        dir.mkdirs();
        File input = new File(dir, "in.png");
        File output = new File(dir, "out.png");
        Files.write(input.toPath(), new byte[] {4, 5});
        // A copy-on-write list because the listener may append while the polling loop below reads
        // it on this thread.
        List<Event> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        SumeNNClient client = new SumeNNClient.Builder(context).model(Model.DEBLUR)
                .eventListener((event, contentsId, data, buffer) -> events.add(event)).build();
        ShadowLooper.idleMainLooper();
        ContentValues values = new ContentValues();
        values.put("input-path", input.getPath());
        values.put("output-path", output.getPath());
        client.run(values);
        // Polls at most 500 times 10 ms, about five seconds, for INFO_FINISH_RUN; if it never
        // arrives the client is released anyway and the report shows the events seen so far.
        for (int i = 0; i < 500 && !events.contains(Event.INFO_FINISH_RUN); i++) {
            Thread.sleep(10);
        }
        client.release();
        return "events " + events + ", output " + output.length() + " bytes";
    }
}
