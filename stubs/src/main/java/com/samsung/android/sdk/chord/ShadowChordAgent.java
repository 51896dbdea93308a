package com.samsung.android.sdk.chord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the native chord engine (libchord-v1.5) behind ChordAgent, which this machine
 * lacks: a single node on this machine. Start and stop are answered through the agent's own
 * callbacks (onCoreListeningCB, onCoreStoppedCB) as the engine does; joined channels are kept;
 * data and files are accepted and recorded in {@link #sent}, as no network carries them. Other
 * nodes are played by {@link #peerJoined} and {@link #peerSent}, which enter through the same
 * callbacks the engine calls. Natives not listed here keep Robolectric's default values.
 */
@DoNotInstrument
@Implements(className = "com.samsung.android.sdk.chord.ChordAgent", isInAndroidSdk = false)
public class ShadowChordAgent {
	/** What the agents were asked to send: {tag, destination arguments..., payload or path}. */
	public static final List<Object[]> sent = new ArrayList<Object[]>();
	static ChordAgent current;

	@RealObject
	private ChordAgent agent;
	private final Set<String> channels = new HashSet<String>();
	private String nodeName;
	private String usingInterface;

	/** Forgets what was sent; tests call it first. */
	public static void reset() {
		sent.clear();
		current = null;
	}

	/** Another node joins a channel that this node has joined. */
	public static void peerJoined(String node, String channelName) {
		current.onJoinedEventCB(node, channelName);
	}

	/** Another node sends data to this node on a channel. */
	public static void peerSent(String node, String channelName, String tag, byte[]... payload) {
		current.onDataReceivedCB(node, channelName, tag, payload);
	}

	@Implementation
	protected int ChordInit(String path) {
		current = agent;
		return 0;
	}

	@Implementation
	protected boolean ChordStart() {
		nodeName = "Node" + Integer.toHexString(System.identityHashCode(agent));
		agent.onCoreListeningCB(nodeName);
		return true;
	}

	@Implementation
	protected boolean ChordStop() {
		channels.clear();
		agent.onCoreStoppedCB();
		return true;
	}

	@Implementation
	protected void setUsingInterface(String name) {
		usingInterface = name;
	}

	@Implementation
	protected String getUsingInterfaceName() {
		return usingInterface;
	}

	@Implementation
	protected String getDiscoveryIP() {
		return InetAddress.getLoopbackAddress().getHostAddress();
	}

	@Implementation
	protected int joinChannel(String channelName) {
		channels.add(channelName);
		return 0;
	}

	@Implementation
	protected int leaveChannelEx(String channelName) {
		return channels.remove(channelName) ? 0 : -1;
	}

	@Implementation
	protected int sendData(String a, String b, String tag, byte[][] dataList) {
		sent.add(new Object[] {tag, a, b, dataList});
		return 1;
	}

	@Implementation
	protected String shareFile(String a, String b, String tag, String filePath, long userData) throws Exception {
		// 5100: no such file, as ChordChannelImpl reads the engine's codes
		if (!new File(filePath).isFile())
			throw new Exception("5100");
		sent.add(new Object[] {tag, a, b, filePath});
		return UUID.randomUUID().toString();
	}
}
