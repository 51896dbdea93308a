package app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.server.DevRootKeyATCmd;
import com.android.server.IWorkOnAt;
import com.android.server.SkpmATCmd;
import com.samsung.android.bluetooth.IBluetoothCast;
import com.samsung.android.bluetooth.SemBluetoothCastAdapter;
import com.samsung.android.sume.BufferType;
import com.samsung.android.sume.ColorFormat;
import com.samsung.android.sume.MediaBuffer;
import com.samsung.android.sume.MediaFormat;
import com.samsung.android.sume.Shape;
import com.samsung.android.vr.GearVrManager;

import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import stubs.platform.BluetoothCastService;
import stubs.platform.GearVrService;

/** The host's part for 005_com: what the device platform does around these classes. */
public class Start005 {

    /** The platform's service registry hands apps a GearVrManager over the VR service. */
    static String gearVr(Context context) {
        GearVrManager manager = new GearVrManager(context, new GearVrService());
        List<String> events = new ArrayList<>();
        GearVrManager.GearVrListener listener = (event, arg) -> events.add(event + ":" + arg);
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
        List<SemBluetoothCastAdapter> proxy = new ArrayList<>();
        SemBluetoothCastAdapter.getProxy(context, new SemBluetoothCastAdapter.BluetoothCastAdapterListener() {
            public void onServiceConnected(SemBluetoothCastAdapter adapter) {
                proxy.add(adapter);
            }

            public void onServiceDisconnected() {
            }
        });
        ShadowLooper.idleMainLooper();
        proxy.get(0).startDiscovery();
        boolean discovering = service.isDiscovering();
        proxy.get(0).cancelDiscovery();
        return "supported " + SemBluetoothCastAdapter.isBluetoothCastSupported() + ", discovering " + discovering
                + " then " + service.isDiscovering() + ", device "
                + proxy.get(0).getBluetoothCastDevice("00:11:22:33:44:66", "TV");
    }

    /** The factory AT command dispatcher asks each handler for its command, then hands it the parameters. */
    static String atCommand(Context context, IWorkOnAt handler, String param) throws Exception {
        return handler.getCmd() + " " + param + " -> " + Start002.offMain(() -> handler.processCmd(param));
    }

    static String skpmAtCommands(Context context) throws Exception {
        Start002.ocfKeyHosts(context, Start002.SKPM_AGENT);
        IWorkOnAt handler = new SkpmATCmd(context);
        return atCommand(context, handler, "0,0,0") + "; " + atCommand(context, handler, "1,0,0");
    }

    static String drkAtCommand(Context context) throws Exception {
        return atCommand(context, new DevRootKeyATCmd(context), "0,0,0");
    }

    /** A media app hands its pixels to sume in a MediaBuffer. */
    static String mediaBuffer() {
        MediaFormat format = new MediaFormat(new Shape(4, 2), ColorFormat.RGBA);
        MediaBuffer buffer = MediaBuffer.alloc(BufferType.HEAP, format);
        ByteBuffer data = buffer.getTypedData(ByteBuffer.class);
        data.put(0, (byte) 0x7f);
        MediaBuffer wrapped = new MediaBuffer(format, IntBuffer.wrap(new int[] {1, 2, 3, 4, 5, 6, 7, 8}));
        return "heap " + buffer.getBufferType() + " " + data.capacity() + " bytes, first " + data.get(0)
                + "; int buffer " + wrapped.getBufferType() + " as bytes "
                + wrapped.getTypedData(ByteBuffer.class).capacity();
    }
}
