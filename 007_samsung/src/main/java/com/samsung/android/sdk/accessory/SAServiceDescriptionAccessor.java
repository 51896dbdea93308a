/*
 * Declares the package-private operations on SAServiceDescription: building one from its profile
 * ID, agent ID, channels, role, transport ID, name, data rate and range, setting its container ID,
 * validating it, and reading its fields back. Callers reach these operations through getDefault,
 * which lazily returns the shared DEFAULT instance.
 */
package com.samsung.android.sdk.accessory;

import com.samsung.accessory.api.SAServiceChannelDescription;
import com.samsung.accessory.api.SAServiceDescription;

import java.util.List;

/**
 * @hide
 */
public abstract class SAServiceDescriptionAccessor {

	protected abstract SAServiceDescription makeServiceDescription(
			String aspId, String agentId,
			List<SAServiceChannelDescription> channelsSupported,
			SAServiceDescription.SARole role, int transId, String friendlyName,
			int dataRatePerSecond, int rangeInMeter);

	protected abstract void setContainerid(
			SAServiceDescription serviceDescription, String containerId);

	protected abstract boolean validate(
			SAServiceDescription serviceDescription);

	protected abstract String getServiceProfileId(
			SAServiceDescription serviceDescription);

	protected abstract String getProviderId(
			SAServiceDescription serviceDescription);

	protected abstract SAServiceDescription.SARole getRole(
			SAServiceDescription serviceDescription);

	protected abstract int getTransportId(
			SAServiceDescription serviceDescription);

	protected abstract String getFriendlyName(
			SAServiceDescription serviceDescription);

	protected abstract String getContainerId(
			SAServiceDescription serviceDescription);

	protected abstract List<SAServiceChannelDescription> getChannelsSupported(
			SAServiceDescription serviceDescription);

	protected abstract String getAspVersion(
			SAServiceDescription serviceDescription);

	/**
	 * Set the default SAServiceDescriptionAccessor to be used for accessing the internal methods
	 * within {@link SAServiceDescription}
	 */
	public  static SAServiceDescriptionAccessor DEFAULT;

	/**
	 *
	 * @return SAServiceDescriptionAccessor
	 */
	public static SAServiceDescriptionAccessor getDefault() {
		// Returns at once when an implementation is already installed.
		if (DEFAULT != null) {
			return DEFAULT;
		}

		Class<?> c = SAServiceDescription.class;
		try {
			// Forces SAServiceDescription to load and initialize so its static initializer can
			// install DEFAULT; the asserts check this only when assertions are enabled.
			Class.forName(c.getName(), true, c.getClassLoader());
		} catch (ClassNotFoundException ex) {
			assert false : ex;
		}
		assert DEFAULT != null : "The DEFAULT field must be initialized";

		return DEFAULT;
	}

}
