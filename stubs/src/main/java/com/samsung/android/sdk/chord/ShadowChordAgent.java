package com.samsung.android.sdk.chord;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the native chord engine (libchord-v1.5) behind ChordAgent, which this machine
 * lacks: a single node on this machine. It answers through the agent's own callbacks (*CB) as the
 * engine does: start and stop; a lost link (setConnectivityState 1) as a stop and its return (0)
 * as a start again; file exchanges, which it carries on the main looper (its own thread), so a
 * transfer can be cancelled until the looper runs. Joined channels are kept; data and files sent
 * are recorded in {@link #sent}, as no network carries them. Other nodes are played by
 * {@link #peerJoined}, {@link #peerSent}, {@link #peerLeft}, {@link #peerOffered} and
 * {@link #peerOfferedFiles}, which enter through the same callbacks; each gets an address on the
 * loopback network and takes every file sent to it. An accepted file is written into the temp
 * folder the core was initialized with. Natives not listed here keep Robolectric's default values.
 */
@DoNotInstrument
@Implements(className = "com.samsung.android.sdk.chord.ChordAgent", isInAndroidSdk = false)
public class ShadowChordAgent {
	/** What the agents were asked to send: {tag, destination arguments..., payload or path}. */
	public static final List<Object[]> sent = new ArrayList<Object[]>();
	static ChordAgent current;
	/** The played nodes in each channel, and each one's address. */
	private static final Map<String, Set<String>> members = new HashMap<String, Set<String>>();
	private static final Map<String, String> addresses = new HashMap<String, String>();

	@RealObject
	private ChordAgent agent;
	private final Set<String> channels = new HashSet<String>();
	private String nodeName;
	private String usingInterface;
	private String tempDir;
	/** 0 stopped, 1 started, 2 stopped by a lost link. */
	private int state;
	/** Files offered by played nodes, by exchange id, until accepted or rejected. */
	private final Map<String, Exchange> offers = new HashMap<String, Exchange>();
	/** Exchanges under way (sent, or accepted), by id, until carried or cancelled. */
	private final Map<String, Exchange> transfers = new HashMap<String, Exchange>();
	private final Handler thread = new Handler(Looper.getMainLooper());

	private static final class Exchange {
		final String node, channel, tag;
		final File[] files;
		final boolean group, incoming;

		Exchange(String node, String channel, String tag, File[] files, boolean group, boolean incoming) {
			this.node = node;
			this.channel = channel;
			this.tag = tag;
			this.files = files;
			this.group = group;
			this.incoming = incoming;
		}
	}

	/** Forgets what was sent and the played nodes; tests call it first. */
	public static void reset() {
		sent.clear();
		members.clear();
		addresses.clear();
		current = null;
	}

	/** Another node joins a channel that this node has joined. */
	public static void peerJoined(String node, String channelName) {
		members.computeIfAbsent(channelName, c -> new HashSet<String>()).add(node);
		addresses.computeIfAbsent(node, n -> "127.0.0." + (2 + addresses.size()));
		current.onJoinedEventCB(node, channelName);
	}

	/** Another node leaves a channel. */
	public static void peerLeft(String node, String channelName) {
		members.getOrDefault(channelName, new HashSet<String>()).remove(node);
		current.onLeaveEventCB(node, channelName, 7001);
	}

	/** Another node sends data to this node on a channel. */
	public static void peerSent(String node, String channelName, String tag, byte[]... payload) {
		current.onDataReceivedCB(node, channelName, tag, payload);
	}

	/** Another node offers this node one of its files; returns the exchange id. */
	public static String peerOffered(String node, String channelName, String tag, File file) throws IOException {
		ShadowChordAgent engine = Shadow.extract(current);
		String id = engine.keep(engine.offers, new Exchange(node, channelName, tag, new File[] {file}, false, true));
		engine.agent.onFileNotifiedCB(node, channelName, tag, file.getName(), hash(Files.readAllBytes(file.toPath())), id, file.length(), null);
		return id;
	}

	/** Another node offers this node several of its files as one group; returns the group id. */
	public static String peerOfferedFiles(String node, String channelName, String tag, File... files) {
		ShadowChordAgent engine = Shadow.extract(current);
		String id = engine.keep(engine.offers, new Exchange(node, channelName, tag, files, true, true));
		engine.agent.onMultiFileNotifiedCB(node, channelName, tag, id, files[0].getName(), files.length, files[0].length(), null);
		return id;
	}

	@Implementation
	protected int ChordInit(String path) {
		current = agent;
		tempDir = path;
		state = 0;
		return 0;
	}

	@Implementation
	protected boolean ChordStart() {
		nodeName = "Node" + Integer.toHexString(System.identityHashCode(agent));
		state = 1;
		agent.onCoreListeningCB(nodeName);
		return true;
	}

	@Implementation
	protected boolean ChordStop() {
		channels.clear();
		state = 0;
		agent.onCoreStoppedCB();
		return true;
	}

	/** 1: the link is lost and the node stops; 0: it is back and the node starts again. */
	@Implementation
	protected void setConnectivityState(int connectivity) {
		if (1 == connectivity && 1 == state) {
			state = 2;
			agent.onCoreStoppedCB();
		} else if (0 == connectivity && 2 == state) {
			state = 1;
			agent.onCoreListeningCB(nodeName);
		}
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

	/** Node and channel in the order ChordChannelImpl passes them; null for a node not in the channel. */
	@Implementation
	protected String getNodeIpAddress(String node, String channelName) {
		return isMember(node, channelName) ? addresses.get(node) : null;
	}

	@Implementation
	protected int sendData(String a, String b, String tag, byte[][] dataList) {
		sent.add(new Object[] {tag, a, b, dataList});
		return 1;
	}

	// codes as ChordChannelImpl reads them: 5100 no such file, 5101 no such destination
	@Implementation
	protected String shareFile(String to, String channelName, String tag, String filePath, long userData) throws Exception {
		return share(to, channelName, tag, new String[] {filePath}, false);
	}

	@Implementation
	protected String multishareFiles(String to, String channelName, String tag, String[] filePath, long userData) throws Exception {
		return share(to, channelName, tag, filePath, true);
	}

	@Implementation
	protected int acceptFile(String channelName, String id, long userData, int tout, long offset) {
		return accept(channelName, id, false);
	}

	@Implementation
	protected int multiacceptFiles(String channelName, String id, long userData, int tout, long offset) {
		return accept(channelName, id, true);
	}

	// 5011 rejected, 5012 canceled, 5103 no such exchange
	@Implementation
	protected int rejectFile(String channelName, String id) {
		return end(offers, channelName, id, false, 5011);
	}

	@Implementation
	protected int multirejectFiles(String channelName, String id) {
		return end(offers, channelName, id, true, 5011);
	}

	@Implementation
	protected int cancelFile(String channelName, String id) {
		return end(transfers, channelName, id, false, 5012);
	}

	@Implementation
	protected int multicancelFiles(String channelName, String id) {
		return end(transfers, channelName, id, true, 5012);
	}

	private static boolean isMember(String node, String channelName) {
		return members.getOrDefault(channelName, new HashSet<String>()).contains(node);
	}

	private static String hash(byte[] bytes) {
		try {
			return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(bytes)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private String keep(Map<String, Exchange> in, Exchange exchange) {
		String id = UUID.randomUUID().toString();
		in.put(id, exchange);
		return id;
	}

	private String share(String to, String channelName, String tag, String[] paths, boolean group) throws Exception {
		File[] files = new File[paths.length];
		for (int i = 0; i < paths.length; i++) {
			files[i] = new File(paths[i]);
			if (!files[i].isFile())
				throw new Exception("5100");
		}
		if (!isMember(to, channelName))
			throw new Exception("5101");
		sent.add(new Object[] {tag, to, channelName, group ? paths : paths[0]});
		String id = keep(transfers, new Exchange(to, channelName, tag, files, group, false));
		thread.post(() -> carry(id));
		return id;
	}

	private int accept(String channelName, String id, boolean group) {
		Exchange exchange = take(offers, channelName, id, group);
		if (null == exchange)
			return 5103;
		transfers.put(id, exchange);
		thread.post(() -> carry(id));
		return 0;
	}

	private int end(Map<String, Exchange> in, String channelName, String id, boolean group, int error) {
		Exchange exchange = take(in, channelName, id, group);
		if (null == exchange)
			return 5103;
		failed(id, exchange, error);
		return 0;
	}

	private Exchange take(Map<String, Exchange> in, String channelName, String id, boolean group) {
		Exchange exchange = in.get(id);
		if (null == exchange || exchange.group != group || !exchange.channel.equals(channelName))
			return null;
		return in.remove(id);
	}

	private void failed(String id, Exchange exchange, int error) {
		if (exchange.group)
			agent.onMultiFileFinishedCB(exchange.node, exchange.channel, id, error);
		else
			agent.onFileFailedCB(exchange.node, exchange.channel, exchange.tag, exchange.files[0].getName(), id, error);
	}

	/** Carries an exchange still under way: each file read, and written here when it comes in. */
	private void carry(String id) {
		Exchange x = transfers.remove(id);
		if (null == x)
			return;
		try {
			for (int i = 0; i < x.files.length; i++) {
				String name = x.files[i].getName();
				byte[] bytes = Files.readAllBytes(x.files[i].toPath());
				if (x.incoming) {
					if (null == tempDir || tempDir.isEmpty())
						throw new IOException("no temp folder");
					Files.write(new File(tempDir, name).toPath(), bytes);
					if (x.group)
						agent.onMultiFileReceivedCB(x.node, x.channel, x.tag, id, name, i, bytes.length, tempDir);
					else
						agent.onFileReceivedCB(x.node, x.channel, x.tag, name, hash(bytes), id, bytes.length, tempDir);
				} else if (x.group) {
					agent.onMultiFileSentCB(x.node, x.channel, x.tag, id, name, i, bytes.length);
				} else {
					agent.onFileSentCB(x.node, x.channel, x.tag, name, hash(bytes), id, bytes.length);
				}
			}
			if (x.group)
				agent.onMultiFileFinishedCB(x.node, x.channel, id, 0);
		} catch (IOException e) {
			// 5003: the file could not be made here; 5104: it could not be sent
			failed(id, x, x.incoming ? 5003 : 5104);
		}
	}
}
