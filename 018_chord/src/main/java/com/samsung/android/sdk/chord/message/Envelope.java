/*
 * Holds one channel message: the channel, node and package identifiers from the constructor plus
 * the payload chunks, all as public mutable fields.
 */
package com.samsung.android.sdk.chord.message;

public class Envelope implements ChannelPayload {

	public Envelope(String channelName, String nodeName, String packageId, byte[][] payload) {
		this.name = channelName;
		this.address = nodeName;
		this.tag = packageId;
		this.chunks = payload;
	}
	
	@Override
	public String getName(){
		return this.name;
	}
	
	public String name;
	public String address;
	public String tag;
	public byte[][] chunks;
	
}
