/*
 * Gives code in the sdk package access to internal operations of SAServiceChannel through an
 * abstract accessor held in the static DEFAULT field. When DEFAULT is unset, getDefault first
 * loads and initialises SAServiceChannel, whose initialisation is expected to fill the field, then
 * returns it.
 */
package com.samsung.android.sdk.accessory;

import android.os.ResultReceiver;

import com.samsung.accessory.api.SAAdapter;
import com.samsung.accessory.api.SAServiceChannel;

import java.io.IOException;

/**
 * @hide
 */
public abstract class SAServiceChannelAccessor {

	protected abstract boolean write(SAServiceChannel serviceChannel, byte[] bytes) throws IOException;

	protected abstract SAServiceChannel makeServiceChannel(long channelId, SAAdapter adapter,
			SAServiceChannel.EventCallback callback);

	protected abstract void setConnectionId(SAServiceChannel serviceChannel, String connectionId);

	protected abstract ResultReceiver getResultReceiver2BRegistered(SAServiceChannel serviceChannel);

	protected abstract long getChannelId(SAServiceChannel serviceChannel);

	protected abstract void close(SAServiceChannel serviceChannel);

	/**
	 * Set the default SAServiceChannelAccessor to be used for accessing the internal methods
	 * within {@link SAServiceChannel}
	 */
	public static SAServiceChannelAccessor DEFAULT;

	/**
	 *
	 * @return SAServiceChannelAccessor
	 */
	public static SAServiceChannelAccessor getDefault() {
		// Once set, DEFAULT is returned without touching SAServiceChannel.
		if (DEFAULT != null) {
			return DEFAULT;
		}
		Class<?> c = SAServiceChannel.class;
		try {
			// initialize=true runs SAServiceChannel's static initialisers, which must set DEFAULT.
			Class.forName(c.getName(), true, c.getClassLoader());
		} catch (ClassNotFoundException ex) {
			assert false : ex;
		}
		// Both asserts are checked only when assertions are enabled; otherwise DEFAULT is returned
		// as it stands, null included.
		assert DEFAULT != null : "The DEFAULT field must be initialized";

		return DEFAULT;
	}
}
