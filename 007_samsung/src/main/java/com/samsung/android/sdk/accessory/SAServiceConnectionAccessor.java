/*
 * Declares the operations other packages need on SAServiceConnection, such as creating one from
 * channels, registering its disconnect callback, setting its identifier and closing it, behind one
 * shared DEFAULT instance.
 */
package com.samsung.android.sdk.accessory;

import android.os.ResultReceiver;

import com.samsung.accessory.api.SAAdapter;
import com.samsung.accessory.api.SAServiceChannel;
import com.samsung.accessory.api.SAServiceChannelDescription;
import com.samsung.accessory.api.SAServiceConnection;

import java.util.List;

/**
 * @hide
 */
public abstract class SAServiceConnectionAccessor {

	protected abstract SAServiceConnection makeServiceConnection(SAAdapter adapter,
			List<SAServiceChannel> channels, SAServiceConnection.DisconnectCallback callBack);

	protected abstract boolean registerEventListener(SAServiceConnection serviceConnection,
			SAServiceConnection.DisconnectCallback callBack);

	protected abstract boolean setConnectionIdentifier(
			SAServiceConnection serviceConnection, String identifier);

	protected abstract void close(SAServiceConnection serviceConnection);

	protected abstract ResultReceiver getConnectionEventListener(SAServiceConnection serviceConnection);

	protected abstract SAServiceChannel retrieveChannel(SAServiceConnection serviceConnection,
			SAServiceChannelDescription channelDescription);

	/**
	 * Set the default SAServiceConnectionAccessor to be used for accessing the internal methods
	 * within {@link SAServiceConnection}
	 */
	public static SAServiceConnectionAccessor DEFAULT;

	/**
	 *
	 * @return SAServiceConnectionAccessor
	 */
	public static SAServiceConnectionAccessor getDefault() {
		// Returns at once when an implementation is already installed.
		if (DEFAULT != null) {
			return DEFAULT;
		}
		Class<?> c = SAServiceConnection.class;
		try {
			// Loading SAServiceConnection with initialization runs its static initializer, which
			// is expected to assign DEFAULT; the asserts below take effect only when assertions
			// are enabled, and otherwise DEFAULT is returned as it stands.
			Class.forName(c.getName(), true, c.getClassLoader());
		} catch (ClassNotFoundException ex) {
			assert false : ex;
		}
		assert DEFAULT != null : "The DEFAULT field must be initialized";

		return DEFAULT;
	}
}
