/*
 * Holds a node joining or leaving a channel; the two-argument constructor passes reason 0, and
 * address and nodeName are both set from the same argument, so they start out equal.
 */
package com.samsung.android.sdk.chord.message;

/**
 * A node joined or left a channel. address and nodeName both hold the node; reason is the
 * converted leave reason (0 for a join).
 */
public class NodeEvent implements ChannelPayload {

	public NodeEvent(String channelName, String nodeName) {
		this(channelName, nodeName, 0);
	}

	public NodeEvent(String channelName, String nodeName, int reason) {
		this.channelName = channelName;
		this.address = nodeName;
		this.nodeName = nodeName;
		this.reason = reason;
	}

	@Override
	public String getName() {
		return this.channelName;
	}

	public String channelName;
	public String address;
	public String nodeName;
	public int reason;
}
