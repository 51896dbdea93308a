package app;

import static app.Start.step;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.samsung.android.sdk.chord.Schord;
import com.samsung.android.sdk.chord.SchordChannel;
import com.samsung.android.sdk.chord.SchordManager;
import com.samsung.android.sdk.chord.ShadowChordAgent;

import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * 018_chord from the start: this machine plays an emulator build (brand "generic", which Schord
 * accepts as given, eth0 as its network); ShadowChordAgent plays the chord engine and one other
 * node, "Peer". Every listener call is printed.
 */
class Start018 {
    static <T> T printing(Class<T> type) {
        InvocationHandler h = (proxy, m, args) -> {
            System.out.println("    " + type.getSimpleName() + "." + m.getName()
                    + (args == null ? "()" : Arrays.deepToString(args)));
            return null;
        };
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, h));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void run(Context context) throws Exception {
        String brand = Build.BRAND;
        step("018 Schord.initialize on brand " + brand, () -> { new Schord().initialize(context); return "ok"; });
        ShadowBuild.setBrand("generic");
        step("018 Schord.initialize on brand generic", () -> { new Schord().initialize(context); return "ok"; });
        try {
            SchordManager manager = new SchordManager(context);
            step("018 getAvailableInterfaceTypes", manager::getAvailableInterfaceTypes);
            manager.setTempDirectory(new File(context.getCacheDir(), "chord").getPath());
            step("018 start", () -> { manager.start(SchordManager.INTERFACE_TYPE_WIFI, printing(SchordManager.StatusListener.class)); idle(); return manager.getName(); });
            SchordChannel[] ch = new SchordChannel[1];
            step("018 joinChannel demo", () -> { ch[0] = manager.joinChannel("demo", printing(SchordChannel.StatusListener.class)); return ch[0].getName(); });
            step("018 Peer joins, sends hello", () -> {
                ShadowChordAgent.peerJoined("Peer", "demo");
                ShadowChordAgent.peerSent("Peer", "demo", "hello", "hi".getBytes("UTF-8"));
                idle();
                return ch[0].getJoinedNodeList();
            });
            step("018 sendData", () -> { ch[0].sendData("Peer", "hello", new byte[][] {"hi back".getBytes("UTF-8")}); return ShadowChordAgent.sent.size() + " sent"; });
            File file = File.createTempFile("chord", ".txt", context.getCacheDir());
            step("018 sendFile", () -> ch[0].sendFile("Peer", "file", file.getPath(), 30000));
            step("018 sendFile missing file", () -> ch[0].sendFile("Peer", "file", file.getPath() + ".none", 30000));
            step("018 leaveChannel demo", () -> { manager.leaveChannel("demo"); return manager.getJoinedChannelList(); });
            step("018 stop", () -> { manager.stop(); idle(); return "stopped"; });
            step("018 close", () -> { manager.close(); return "closed"; });
        } finally {
            ShadowBuild.setBrand(brand);
        }
    }
}
