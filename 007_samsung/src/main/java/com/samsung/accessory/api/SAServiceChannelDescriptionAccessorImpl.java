package com.samsung.accessory.api;

import com.samsung.android.sdk.accessory.SAServiceChannelDescriptionAccessor;

/**
 * Lets SAServiceChannelDescriptionAccessor in the SDK package call SAServiceChannelDescription's
 * package-private constructors and getChannelId. Each override forwards its arguments unchanged.
 * SAServiceChannelDescription's static initializer installs an instance as the default.
 */
class SAServiceChannelDescriptionAccessorImpl extends
		SAServiceChannelDescriptionAccessor {
	@Override
	protected SAServiceChannelDescription makeServiceChannelDescription(
			int Channelid) {
		// The single-id form gets that constructor's default priority, data rate and QoS type.
		return new SAServiceChannelDescription(Channelid);
	}

	@Override
	protected SAServiceChannelDescription makeServiceChannelDescription(
			int Channelid, int QosPriority, int QosDataRate, int QosType) {
		return new SAServiceChannelDescription(Channelid, QosPriority,
				QosDataRate, QosType);
	}

	@Override
	protected int getChannelId(SAServiceChannelDescription uChannelDescription) {
		return uChannelDescription.getChannelId();
	}
}
