/*
 * Lets code outside SAPeerAgent's package build peer agents and read their peer id, accessory id
 * and container id through members that are not public. getDefault returns DEFAULT when it is set.
 * Otherwise it loads and initializes SAPeerAgent, whose initialization is expected to assign
 * DEFAULT, and returns whatever DEFAULT then holds.
 */
package com.samsung.accessory.api;

import com.samsung.android.sdk.accessory.SAPeerAgent;

/**
 * @hide
 */
public abstract class SAPeerAgentAccessor {

	protected abstract SAPeerAgent makePeerAgent(String peerId, SAAccessory accessory,
			String aleId, String aleName, String profileVersion);

	protected abstract String getPeerId(SAPeerAgent peerAgent);

	protected abstract long getAccessoryId(SAPeerAgent peerAgent);

	protected abstract String getContainerId(SAPeerAgent peerAgent);

	/**
	 * Set the default SAPeerAgentAccessor to be used for accessing the internal methods
	 * within {@link SAPeerAgent}
	 */
	public static SAPeerAgentAccessor DEFAULT;

	/**
	 *
	 * @return SAPeerAgentAccessor
	 */
	public static SAPeerAgentAccessor getDefault() {
		if (DEFAULT != null) {
			return DEFAULT;
		}
		Class<?> c = SAPeerAgent.class;
		try {
			Class.forName(c.getName(), true, c.getClassLoader());
		} catch (ClassNotFoundException ex) {
			assert false : ex;
		}
		assert DEFAULT != null : "The DEFAULT field must be initialized";

		return DEFAULT;
	}
}
