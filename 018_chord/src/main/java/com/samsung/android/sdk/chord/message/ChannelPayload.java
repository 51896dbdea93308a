/*
 * Implementers supply only getName; the default getChannelName returns it unchanged, so the two
 * always agree.
 */
package com.samsung.android.sdk.chord.message;

/**
 * What every event that ChordAgent posts for a channel carries. getName() is the channel name,
 * which SchordManager reads as getChannelName() to find the channel the event belongs to.
 */
public interface ChannelPayload {
	String getName();

	default String getChannelName() {
		return getName();
	}
}
