package com.samsung.android.sdk.chord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.samsung.android.sdk.SsdkUnsupportedException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.FileNotFoundException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SchordManagerTest {
	private final List<String> calls = new ArrayList<String>();
	private Context context;
	private SchordManager manager;

	private <T> T recording(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
			calls.add(m.getName() + Arrays.deepToString(args));
			return null;
		}));
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void setUp() throws Exception {
		ShadowChordAgent.reset();
		context = RuntimeEnvironment.getApplication();
		ShadowBuild.setBrand("generic");
		new Schord().initialize(context);
		manager = new SchordManager(context);
	}

	@After
	public void tearDown() {
		manager.close();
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
		assertEquals(Arrays.asList("onStarted[" + name + ", 0]", "onStopped[1002]"), calls);
	}

	@Test
	public void agentCallbacksReachTheChannelListener() throws Exception {
		manager.start(SchordManager.INTERFACE_TYPE_WIFI, recording(SchordManager.StatusListener.class));
		idle();
		SchordChannel channel = manager.joinChannel("c1", recording(SchordChannel.StatusListener.class));
		calls.clear();
		ChordAgent agent = ShadowChordAgent.current;
		agent.onJoinedEventCB("A", "c1");
		agent.onDataReceivedCB("B", "c1", "t", new byte[][] {{1}});
		agent.onFileNotifiedCB("A", "c1", "t", "f.txt", "hash", "id1", 10L, "p");
		agent.onMultiFileNotifiedCB("A", "c1", "t", "g1", "f.txt", 3, 20L, "p");
		agent.onLeaveEventCB("A", "c1", 7002);
		agent.onJoinedEventCB("C", "other");
		idle();
		assertEquals(Arrays.asList("onNodeJoined[A, c1]", "onNodeJoined[B, c1]", "onDataReceived[B, c1, t, [[1]]]",
				"onFileWillReceive[A, c1, t, f.txt, hash, id1, 10]",
				"onMultiFilesWillReceive[A, c1, t, g1, 3, f.txt, 20]", "onNodeLeft[A, c1]"), calls);
		assertEquals(Arrays.asList("B"), channel.getJoinedNodeList());
	}

	@Test
	public void sendChecksDestinationAndFile() throws Exception {
		manager.start(SchordManager.INTERFACE_TYPE_WIFI, recording(SchordManager.StatusListener.class));
		idle();
		SchordChannel channel = manager.joinChannel("c1", recording(SchordChannel.StatusListener.class));
		assertThrows(IllegalArgumentException.class, () -> channel.sendData("A", "t", new byte[][] {{1}}));
		ShadowChordAgent.peerJoined("A", "c1");
		idle();
		channel.sendData("A", "t", new byte[][] {{1}});
		assertEquals("t", ShadowChordAgent.sent.get(0)[0]);
		assertThrows(FileNotFoundException.class, () -> channel.sendFile("A", "t", "/no/such/file", 1000));
	}
}
