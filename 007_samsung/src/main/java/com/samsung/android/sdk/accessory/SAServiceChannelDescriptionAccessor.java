/*
 * Lets this package create SAServiceChannelDescription objects and read their channel id through
 * members that are not public. When DEFAULT is still null, getDefault loads and initializes
 * SAServiceChannelDescription, relying on that initialization to assign it.
 */
package com.samsung.android.sdk.accessory;

import com.samsung.accessory.api.SAServiceChannelDescription;

/**
 * @hide
 */
public abstract class SAServiceChannelDescriptionAccessor {

	/**
	 * The single-argument form is the one SAConfigUtil uses for each id in an end point's channels
	 * array.
	 */
	protected abstract SAServiceChannelDescription makeServiceChannelDescription(int channelId);

	protected abstract SAServiceChannelDescription makeServiceChannelDescription(int channelId,
			int qosPriority, int qosDataRate, int qosType);

	protected abstract int getChannelId(SAServiceChannelDescription channelDescription);

	/**
	 * Set the default SAServiceChannelDescriptionAccessor to be used for accessing the internal
	 * methods within {@link SAServiceChannelDescription}
	 */
	public static SAServiceChannelDescriptionAccessor DEFAULT;

	/**
	 *
	 * @return SAServiceChannelDescriptionAccessor
	 */
	public static SAServiceChannelDescriptionAccessor getDefault() {
		if (DEFAULT != null) {
			return DEFAULT;
		}
		Class<?> c = SAServiceChannelDescription.class;
		try {
			Class.forName(c.getName(), true, c.getClassLoader());
		} catch (ClassNotFoundException ex) {
			assert false : ex;
		}
		assert DEFAULT != null : "The DEFAULT field must be initialized";

		return DEFAULT;
	}
}
