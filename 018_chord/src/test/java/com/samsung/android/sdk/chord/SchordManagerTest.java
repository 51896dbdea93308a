/*
 * Robolectric tests of SchordManager and SchordChannel driven through ShadowChordAgent, whose
 * static state is reset before each test. Listeners are dynamic proxies that log every call, as
 * method name plus arguments, into calls, and keep the latest arguments per method in last. Tests
 * therefore compare exact call sequences or pick argument positions. Each action is followed by
 * idle() so queued main-looper work runs before assertions. joinedWithPeer gives a started manager
 * with channel c1, peer A joined, a temp directory under the cache dir and an empty log.
 */
package com.samsung.android.sdk.chord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.samsung.android.sdk.SsdkUnsupportedException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SchordManagerTest {
	private final List<String> calls = new ArrayList<String>();
	private final Map<String, Object[]> last = new HashMap<String, Object[]>();
	private Context context;
	private SchordManager manager;

	private <T> T recording(Class<T> type) {
		// The handler returns null for every call, which fits the void listener methods;
		// Arrays.deepToString prints nested arrays such as byte[][] as [[1]] and a null argument
		// array as null.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
			calls.add(m.getName() + Arrays.deepToString(args));
			// Only the latest arguments per method name are kept, so args() sees the last call of
			// that name.
			last.put(m.getName(), args);
			return null;
		}));
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void setUp() throws Exception {
		// ShadowChordAgent keeps static state, so it is cleared first to keep tests independent.
		ShadowChordAgent.reset();
		context = RuntimeEnvironment.getApplication();
		// The brand generic lets Schord.initialize pass, unlike the robolectric brand and
		// manufacturer set in initializeRefusesOtherVendors.
		ShadowBuild.setBrand("generic");
		new Schord().initialize(context);
		manager = new SchordManager(context);
	}

	@After
	public void tearDown() {
		manager.close();
		// Idling after close lets queued callbacks run before the next test resets the agent.
		idle();
	}

	@Test
	public void initializeRefusesOtherVendors() {
		ShadowBuild.setBrand("robolectric");
		ShadowBuild.setManufacturer("robolectric");
		SsdkUnsupportedException e = assertThrows(SsdkUnsupportedException.class, () -> new Schord().initialize(context));
		assertEquals(SsdkUnsupportedException.VENDOR_NOT_SUPPORTED, e.getType());
	}

	@Test
	public void startAndStopReachTheStatusListener() throws Exception {
		manager.start(SchordManager.INTERFACE_TYPE_WIFI, recording(SchordManager.StatusListener.class));
		idle();
		String name = manager.getName();
		manager.stop();
		idle();
		// The log must be exactly onStarted with the manager's name and 0, then onStopped with
		// 1002; getName is read while started so it matches the onStarted argument.
		assertEquals(Arrays.asList("onStarted[" + name + ", 0]", "onStopped[1002]"), calls);
	}

	@Test
	public void agentCallbacksReachTheChannelListener() throws Exception {
		manager.start(SchordManager.INTERFACE_TYPE_WIFI, recording(SchordManager.StatusListener.class));
		idle();
		SchordChannel channel = manager.joinChannel("c1", recording(SchordChannel.StatusListener.class));
		calls.clear();
		// current is the agent the manager created, so its callback methods can be called directly
		// as if events had arrived.
		ChordAgent agent = ShadowChordAgent.current;
		agent.onJoinedEventCB("A", "c1");
		agent.onDataReceivedCB("B", "c1", "t", new byte[][] {{1}});
		agent.onFileNotifiedCB("A", "c1", "t", "f.txt", "hash", "id1", 10L, "p");
		agent.onMultiFileNotifiedCB("A", "c1", "t", "g1", "f.txt", 3, 20L, "p");
		agent.onLeaveEventCB("A", "c1", 7002);
		agent.onJoinedEventCB("C", "other");
		idle();
		// Data from B, which never sent a join, logs B as joined before the data. The file
		// callbacks drop the trailing "p", and the multi-file one moves the count 3 ahead of the
		// name. The leave of A with 7002 gives onNodeLeft, and the join on channel other reaches
		// no listener.
		assertEquals(Arrays.asList("onNodeJoined[A, c1]", "onNodeJoined[B, c1]", "onDataReceived[B, c1, t, [[1]]]",
				"onFileWillReceive[A, c1, t, f.txt, hash, id1, 10]",
				"onMultiFilesWillReceive[A, c1, t, g1, 3, f.txt, 20]", "onNodeLeft[A, c1]"), calls);
		// After A leaves, only B remains in the node list.
		assertEquals(Arrays.asList("B"), channel.getJoinedNodeList());
	}

	@Test
	public void sendChecksDestinationAndFile() throws Exception {
		manager.start(SchordManager.INTERFACE_TYPE_WIFI, recording(SchordManager.StatusListener.class));
		idle();
		SchordChannel channel = manager.joinChannel("c1", recording(SchordChannel.StatusListener.class));
		// Sending to A before A has joined throws IllegalArgumentException; once peerJoined adds
		// A, the same send succeeds and its tag "t" is the first item recorded in sent.
		assertThrows(IllegalArgumentException.class, () -> channel.sendData("A", "t", new byte[][] {{1}}));
		ShadowChordAgent.peerJoined("A", "c1");
		idle();
		channel.sendData("A", "t", new byte[][] {{1}});
		assertEquals("t", ShadowChordAgent.sent.get(0)[0]);
		// A path that does not exist fails with FileNotFoundException even though A is a joined
		// node.
		assertThrows(FileNotFoundException.class, () -> channel.sendFile("A", "t", "/no/such/file", 1000));
	}

	private SchordChannel joinedWithPeer() throws Exception {
		// The temp directory is set before start; the receive tests expect incoming files there.
		manager.setTempDirectory(new File(context.getCacheDir(), "chord").getPath());
		manager.start(SchordManager.INTERFACE_TYPE_WIFI, recording(SchordManager.StatusListener.class));
		idle();
		SchordChannel channel = manager.joinChannel("c1", recording(SchordChannel.StatusListener.class));
		ShadowChordAgent.peerJoined("A", "c1");
		idle();
		// Clearing the log after the join leaves only the calls the test itself causes.
		calls.clear();
		return channel;
	}

	private File file(String name, String text) throws Exception {
		File dir = new File(context.getFilesDir(), "peer");
		dir.mkdirs();
		// Source files sit under files/peer, apart from cache/chord where received copies land, so
		// a copy can be told from its source.
		return Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8")).toFile();
	}

	private void wifi(NetworkInfo.State state) {
		// Broadcasts a Wi-Fi NetworkInfo in the given state with the same action and extra that
		// NetworkStateListener sends, then idles so the manager's receiver handles it.
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
		context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		idle();
	}

	private List<Object> args(String method, int... at) {
		// Picks the given positions from the last call of method; it throws NullPointerException
		// if that method was never called.
		List<Object> picked = new ArrayList<Object>();
		for (int i : at)
			picked.add(last.get(method)[i]);
		return picked;
	}

	@Test
	public void fileSentToAPeerIsReportedSent() throws Exception {
		SchordChannel channel = joinedWithPeer();
		String id = channel.sendFile("A", "t", file("f.txt", "hello").getPath(), 1000);
		idle();
		// Positions 0, 1, 2, 3 and 5 of onFileSent must be peer A, channel c1, tag t, the file
		// name and the id returned by sendFile.
		assertEquals(Arrays.asList("A", "c1", "t", "f.txt", id), args("onFileSent", 0, 1, 2, 3, 5));
	}

	@Test
	public void fileOfferedByAPeerAndAcceptedArrivesWithItsBytes() throws Exception {
		SchordChannel channel = joinedWithPeer();
		String id = ShadowChordAgent.peerOffered("A", "c1", "t", file("g.txt", "from A"));
		idle();
		// The offer reports size 6, the byte length of "from A", at position 6.
		assertEquals(Arrays.asList("A", "g.txt", id, 6L), args("onFileWillReceive", 0, 3, 5, 6));
		channel.acceptFile(id, 1000, 0, 0);
		idle();
		String dir = new File(context.getCacheDir(), "chord").getPath();
		// Position 7 of onFileReceived is the temp directory from joinedWithPeer, and the copy
		// there must hold the peer's bytes.
		assertEquals(Arrays.asList("A", "g.txt", id, 6L, dir), args("onFileReceived", 0, 3, 5, 6, 7));
		assertArrayEquals("from A".getBytes("UTF-8"), Files.readAllBytes(new File(dir, "g.txt").toPath()));
	}

	@Test
	public void fileExchangesEndWhenRejectedOrCanceledAndUnknownIdsAreRefused() throws Exception {
		SchordChannel channel = joinedWithPeer();
		String offered = ShadowChordAgent.peerOffered("A", "c1", "t", file("g.txt", "from A"));
		channel.rejectFile(offered);
		String sending = channel.sendFile("A", "t", file("f.txt", "hello").getPath(), 1000);
		channel.cancelFile(sending);
		idle();
		// subList(1, 3) skips the first logged call; the rejected offer must fail with 2001 and
		// the cancelled send with 2002.
		assertEquals(Arrays.asList("onFileFailed[A, c1, t, g.txt, " + offered + ", 2001]",
				"onFileFailed[A, c1, t, f.txt, " + sending + ", 2002]"), calls.subList(1, 3));
		// Once ended, both ids are unknown, so accepting or cancelling them again throws
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> channel.acceptFile(offered, 1000, 0, 0));
		assertThrows(IllegalArgumentException.class, () -> channel.cancelFile(sending));
	}

	@Test
	public void severalFilesGoAsOneGroupEitherWay() throws Exception {
		SchordChannel channel = joinedWithPeer();
		String sent = channel.sendMultiFiles("A", "t", Arrays.asList(file("f.txt", "hello").getPath(), file("h.txt", "hi").getPath()), 1000);
		idle();
		// The two sent files are reported with indexes 0 and 1 under the id sendMultiFiles
		// returned, then onMultiFilesFinished with 2006.
		assertEquals(Arrays.asList("onMultiFilesSent[A, c1, t, " + sent + ", 0, f.txt]", "onMultiFilesSent[A, c1, t, " + sent + ", 1, h.txt]",
				"onMultiFilesFinished[A, c1, " + sent + ", 2006]"), calls);
		calls.clear();
		String offered = ShadowChordAgent.peerOfferedFiles("A", "c1", "t", file("g.txt", "from A"), file("k.txt", "and k"));
		channel.acceptMultiFiles(offered, 1000, 0, 0);
		idle();
		String dir = new File(context.getCacheDir(), "chord").getPath();
		// The offer is logged with count 2 and the first file's name and size, then one received
		// call per file with its index, size and the temp dir, then the same 2006 finish.
		assertEquals(Arrays.asList("onMultiFilesWillReceive[A, c1, t, " + offered + ", 2, g.txt, 6]",
				"onMultiFilesReceived[A, c1, t, " + offered + ", 0, g.txt, 6, " + dir + "]",
				"onMultiFilesReceived[A, c1, t, " + offered + ", 1, k.txt, 5, " + dir + "]",
				"onMultiFilesFinished[A, c1, " + offered + ", 2006]"), calls);
		assertArrayEquals("and k".getBytes("UTF-8"), Files.readAllBytes(new File(dir, "k.txt").toPath()));
	}

	@Test
	public void eachPeerHasItsOwnAddress() throws Exception {
		SchordChannel channel = joinedWithPeer();
		ShadowChordAgent.peerJoined("B", "c1");
		idle();
		assertNotNull(channel.getNodeIpAddress("A"));
		// Each peer must get a non-null address that differs from any other peer's.
		assertNotEquals(channel.getNodeIpAddress("A"), channel.getNodeIpAddress("B"));
	}

	@Test
	public void wifiLostAndBackReachTheStatusListener() throws Exception {
		joinedWithPeer();
		wifi(NetworkInfo.State.DISCONNECTED);
		wifi(NetworkInfo.State.CONNECTED);
		// Losing Wi-Fi gives onStopped with 1003 and its return gives onStarted with the same name
		// and 1; nothing else is logged after the join calls were cleared.
		assertEquals(Arrays.asList("onStopped[1003]", "onStarted[" + manager.getName() + ", 1]"), calls);
	}
}
