/*
 * Gives code in the accessor's package access to SAServiceDescription's package-private
 * construction, validation and getters; SAServiceDescription's static initializer stores an
 * instance in SAServiceDescriptionAccessor.DEFAULT. Every method forwards to the given description
 * and returns its value unchanged.
 */
package com.samsung.accessory.api;

import com.samsung.android.sdk.accessory.SAServiceDescriptionAccessor;

import java.util.List;

class SAServiceDescriptionAccessorImpl extends SAServiceDescriptionAccessor {

	@Override
	protected SAServiceDescription makeServiceDescription(String uFriendlyName,
			String uAspVersion, List<SAServiceChannelDescription> uChannelDscpt,
			SAServiceDescription.SARole uRole, int transportId, String serviceProfileId, int serviceLimit, int serviceTimeOut) {
		// Uses the public constructor, so container and provider ids start as empty strings and
		// the limit and timeout are taken from the caller.
		return new SAServiceDescription(uFriendlyName, uAspVersion, uChannelDscpt, uRole, transportId, serviceProfileId, serviceLimit, serviceTimeOut);
	}

	@Override
	protected void setContainerid(SAServiceDescription uDescription, String uContainerId) {
		// The base method name is spelled setContainerid and is kept that way so this still
		// overrides it.
		uDescription.setContainerId(uContainerId);
	}

	@Override
	protected boolean validate(SAServiceDescription uDescription) {
		// False for an empty name or profile id, any invalid channel, an ASP version
		// Float.parseFloat rejects, or connectivity flags outside 1 to 15 other than 255; flags of
		// 16 fail, while 255 passes.
		return uDescription.validate();
	}

	@Override
	protected String getServiceProfileId(SAServiceDescription uDescription) {
		return uDescription.getServiceProfileId();
	}

	@Override
	protected String getProviderId(SAServiceDescription uDescription) {
		return uDescription.getProviderId();
	}

	@Override
	protected SAServiceDescription.SARole getRole(SAServiceDescription uDescription) {
		return uDescription.getRole();
	}

	@Override
	protected int getTransportId(SAServiceDescription uDescription) {
		return uDescription.getTransportId();
	}

	@Override
	protected String getFriendlyName(SAServiceDescription uDescription) {
		return uDescription.getFriendlyName();
	}

	@Override
	protected List<SAServiceChannelDescription> getChannelsSupported(SAServiceDescription uDescription) {
		// A null channel list is replaced by a new empty list first, so the result is never null.
		return uDescription.getChannelsSupported();
	}

	@Override
	protected String getContainerId(SAServiceDescription uDescription) {
		return uDescription.getContainerId();
	}

	@Override
	protected String getAspVersion(SAServiceDescription uDescription) {
		return uDescription.getAspVersion();
	}

}
