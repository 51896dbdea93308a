/*
 * Walks the chord SDK through a whole session: initialize on the real brand and then on "generic",
 * start a manager, join a channel, exchange data and files with a peer node driven through
 * ShadowChordAgent, send Wi-Fi broadcasts, and tear everything down. printing builds listeners
 * that print every callback, and idle drains the main looper so queued callbacks run before a step
 * returns its result. The brand is swapped through ShadowBuild and restored in finally. The ch
 * slot carries the joined channel across steps, so the steps depend on running in this order.
 */
package app;

import static app.Start.step;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;

import com.samsung.android.sdk.chord.Schord;
import com.samsung.android.sdk.chord.SchordChannel;
import com.samsung.android.sdk.chord.SchordManager;
import com.samsung.android.sdk.chord.ShadowChordAgent;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * 018_chord from the start: this machine plays an emulator build (brand "generic", which Schord
 * accepts as given, eth0 as its network); ShadowChordAgent plays the chord engine and one other
 * node, "Peer", whose files are in the app's files folder "peer". Every listener call is printed.
 */
class Start018 {
    /**
     * Builds a dynamic proxy that implements only the given interface; every call prints the
     * interface's simple name, the method name and the arguments, then returns null, which suits
     * methods that return void or an object.
     */
    static <T> T printing(Class<T> type) {
        InvocationHandler h = (proxy, m, args) -> {
            System.out.println("    " + type.getSimpleName() + "." + m.getName()
                    + (args == null ? "()" : Arrays.deepToString(args)));
            return null;
        };
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, h));
    }

    static void idle() {
        // Runs everything queued on the main looper, so posted listener callbacks have fired
        // before the caller reads its results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Wi-Fi going down or up, as the system broadcasts it. */
    static String wifi(Context context, NetworkInfo.State state) {
        // A Wi-Fi NetworkInfo with no detailed state, subtype 0, marked available, in the given
        // state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        // Sent as the system's network-state broadcast so that receivers registered for it see the
        // change; idle then lets them run.
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        idle();
        return "Wi-Fi " + state;
    }

    static void run(Context context) throws Exception {
        // Kept so it can be restored in finally, because ShadowBuild's change holds for the rest
        // of the run.
        String brand = Build.BRAND;
        step("018 Schord.initialize on brand " + brand, () -> { new Schord().initialize(context); return "ok"; });
        ShadowBuild.setBrand("generic");
        step("018 Schord.initialize on brand generic", () -> { new Schord().initialize(context); return "ok"; });
        try {
            SchordManager manager = new SchordManager(context);
            step("018 getAvailableInterfaceTypes", manager::getAvailableInterfaceTypes);
            File temp = new File(context.getCacheDir(), "chord");
            // The temp directory is set before start; the acceptFile step later reads the received
            // file back from this folder.
            manager.setTempDirectory(temp.getPath());
            // getName is read after idle, so the status callbacks queued by start have been
            // delivered first.
            step("018 start", () -> { manager.start(SchordManager.INTERFACE_TYPE_WIFI, printing(SchordManager.StatusListener.class)); idle(); return manager.getName(); });
            // A one-slot holder lets later lambdas read the channel that joinChannel returned.
            SchordChannel[] ch = new SchordChannel[1];
            step("018 joinChannel demo", () -> { ch[0] = manager.joinChannel("demo", printing(SchordChannel.StatusListener.class)); return ch[0].getName(); });
            step("018 Peer joins, sends hello", () -> {
                ShadowChordAgent.peerJoined("Peer", "demo");
                ShadowChordAgent.peerSent("Peer", "demo", "hello", "hi".getBytes("UTF-8"));
                idle();
                return ch[0].getJoinedNodeList();
            });
            // Reports how many sends ShadowChordAgent has recorded so far, a running total.
            step("018 sendData", () -> { ch[0].sendData("Peer", "hello", new byte[][] {"hi back".getBytes("UTF-8")}); return ShadowChordAgent.sent.size() + " sent"; });
            File file = File.createTempFile("chord", ".txt", context.getCacheDir());
            Files.write(file.toPath(), "my notes".getBytes("UTF-8"));
            step("018 sendFile", () -> { String id = ch[0].sendFile("Peer", "file", file.getPath(), 30000); idle(); return id; });
            // The same call on a path that does not exist, so the step shows what sendFile returns
            // or throws for it.
            step("018 sendFile missing file", () -> ch[0].sendFile("Peer", "file", file.getPath() + ".none", 30000));
            File peerFiles = new File(context.getFilesDir(), "peer");
            peerFiles.mkdirs();
            // The peer's file sits under files/peer, and the accept step expects a copy with the
            // same name in temp.
            File photo = Files.write(new File(peerFiles, "photo.txt").toPath(), "Peer's photo".getBytes("UTF-8")).toFile();
            step("018 Peer offers photo.txt, acceptFile", () -> {
                String id = ShadowChordAgent.peerOffered("Peer", "demo", "file", photo);
                idle();
                // acceptFile uses the id that peerOffered returned; idling before and after lets
                // the offer reach the channel and the transfer finish before the copy is read.
                ch[0].acceptFile(id, 30000, 0, 0);
                idle();
                return new String(Files.readAllBytes(new File(temp, "photo.txt").toPath()), "UTF-8");
            });
            step("018 sendMultiFiles", () -> {
                String id = ch[0].sendMultiFiles("Peer", "file", Arrays.asList(file.getPath(), photo.getPath()), 30000);
                idle();
                return id;
            });
            step("018 getNodeIpAddress Peer", () -> ch[0].getNodeIpAddress("Peer"));
            step("018 Peer leaves", () -> { ShadowChordAgent.peerLeft("Peer", "demo"); idle(); return ch[0].getJoinedNodeList(); });
            step("018 Wi-Fi off", () -> wifi(context, NetworkInfo.State.DISCONNECTED));
            step("018 Wi-Fi on", () -> wifi(context, NetworkInfo.State.CONNECTED));
            step("018 leaveChannel demo", () -> { manager.leaveChannel("demo"); return manager.getJoinedChannelList(); });
            step("018 stop", () -> { manager.stop(); idle(); return "stopped"; });
            step("018 close", () -> { manager.close(); return "closed"; });
        } finally {
            // Restores the brand even if a step throws, so later parts of the run see the original
            // Build value.
            ShadowBuild.setBrand(brand);
        }
    }
}
