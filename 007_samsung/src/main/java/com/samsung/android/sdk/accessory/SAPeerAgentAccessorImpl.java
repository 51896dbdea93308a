/*
 * Gives SAPeerAgentAccessor access to the package-private SAPeerAgent constructor and getters.
 * SAPeerAgent installs an instance as the accessor's DEFAULT when it loads, and each method simply
 * delegates.
 */
package com.samsung.android.sdk.accessory;

import com.samsung.accessory.api.SAAccessory;
import com.samsung.accessory.api.SAPeerAgentAccessor;

class SAPeerAgentAccessorImpl extends SAPeerAgentAccessor {

	@Override
	protected SAPeerAgent makePeerAgent(String peerId,
			SAAccessory accessory, String aleId, String aleName,
			String profileVersion) {

		return new SAPeerAgent(peerId, accessory, aleId, aleName, profileVersion);
	}

	@Override
	protected String getPeerId(SAPeerAgent peerAgent) {
		return peerAgent.getPeerId();
	}

	@Override
	protected long getAccessoryId(SAPeerAgent peerAgent) {
		return peerAgent.getAccessoryId();
	}

	@Override
	protected String getContainerId(SAPeerAgent peerAgent) {
		return peerAgent.getContainerId();
	}


}
