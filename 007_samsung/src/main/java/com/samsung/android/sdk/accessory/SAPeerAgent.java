package com.samsung.android.sdk.accessory;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.accessory.api.SAAccessory;
import com.samsung.accessory.api.SAPeerAgentAccessor;

/**
 * SAPeerAgent is part of each application that can communicate with a remote accessory. An
 * application has to find its peer agent in order to establish a SAAgent connection to start communication. An
 * instance of SAPeerAgent class is provided by the SA framework as a result of finding peer agents.
 */
public class SAPeerAgent implements Parcelable {

	private SAAccessory mAccessory;

	private String mAleName;

	private String mProfileVersion;

	private String mContainerId;

	private String mPeerId;

	private long mAccessoryId;

	private SAPeerAccessory mPeerAccessory;

	static {
		SAPeerAgentAccessor.DEFAULT = new SAPeerAgentAccessorImpl();
	}

	SAPeerAgent(String peerId, SAAccessory accessory) {
		mPeerId = peerId;
		mAccessory = accessory;
		mPeerAccessory = new SAPeerAccessory(mAccessory);
		mAccessoryId = SAAccessoryAccessor.getDefault().getAccessoryId(accessory);
	}

	SAPeerAgent(String peerId, String containerId, long accId) {
		mPeerId = peerId;
		mContainerId = containerId;
		mProfileVersion = "";
		mAccessoryId = accId;
	}

	SAPeerAgent(String aleName, String peerId, String containerId,
			String profileVersion, SAAccessory accessory) {
		mAleName = aleName;
		mProfileVersion = profileVersion;
		mAccessory = accessory;
		mPeerAccessory = new SAPeerAccessory(mAccessory);
		mPeerId = peerId;
		mContainerId = containerId;
		mAccessoryId = SAAccessoryAccessor.getDefault().getAccessoryId(accessory);
	}

	SAPeerAgent(String peerId, SAAccessory accessory,
			String aleId, String aleName, String profileVersion) {
		mPeerId = peerId;
		mAccessory = accessory;
		mPeerAccessory = new SAPeerAccessory(mAccessory);
		mContainerId = aleId;
		mAleName = aleName;
		mProfileVersion = profileVersion;
		mAccessoryId = SAAccessoryAccessor.getDefault().getAccessoryId(accessory);
	}

	/**
	 * Gets accessory ID for the peer
	 * @return accessory ID
	 *
	 */
	public long getAccessoryId() {
		return mAccessoryId;
	}

	/**
	 * Gets SAPeerAccessory of the peer
	 * @return SAPeerAccessory of the peer
	 */
	public SAPeerAccessory getAccessory() {
		return mPeerAccessory;
	}

	/**
	 * Gets peer ID of the peer
	 * @return peer ID
	 */
	public String getPeerId() {
		return mPeerId;
	}

	/**
	 * Gets name of the peer agent
	 * @return application name
	 */
	public String getAppName() {
		return mAleName;
	}

	/**
	 * Gets container ID of the peer
	 * @return container ID
	 */
	public String getContainerId() {
		return mContainerId;
	}

	/**
	 * Gets vendor ID of the accessory end point where the peer agent is available
	 * @return vendor ID
	 */
	public String getVendorId() {
		return SAAccessoryAccessor.getDefault().getVendorId(mAccessory);
	}

	/**
	 * Gets product ID of the accessory end point where the peer agent is available
	 *
	 * @return  product ID
	 */
	public String getProductId() {
		return SAAccessoryAccessor.getDefault().getProductId(mAccessory);
	}

	/**
	 * Gets the name of the accessory end point where the peer agent is available
	 * @return name
	 */
	public String getDeviceName() {
		return SAAccessoryAccessor.getDefault().getAccessoryName(mAccessory);
	}

	/**
	 * Gets profile version as per SAP specification
	 * @return profile version
	 */
	public String getProfileVersion() {
		return mProfileVersion;
	}

	/**
	 * @hide
	 */
	public int getMaxAllowedDataSize() {
		if (mAccessory != null)
			return SAAccessoryAccessor.getDefault().getApduSize(mAccessory);
		else
			return 1024 * 1024;
	}

	/**
	 * Gets the SSDU Size of the accessory
	 * @return
	 * SSDU Size of the accessory
	 */
	int getSsduSize() {
		if (mAccessory != null)
			return SAAccessoryAccessor.getDefault().getSsduSize(mAccessory);
		else
			return 0xFFF9;
	}
	/**
	 * @hide
	 */
	@Override
	public boolean equals(Object peer) {
		if (peer == null)
			return false;
		if (peer instanceof SAPeerAgent) {
			SAPeerAgent peerAgent = (SAPeerAgent) peer;
			if (peerAgent.getPeerId() == null || peerAgent.getContainerId() == null || this.getPeerId() == null || this.getContainerId() == null)
				return false;
			else if (peerAgent.getAccessoryId() == this.getAccessoryId() &&
					(peerAgent.getPeerId().equals(this.getPeerId())) &&
					(peerAgent.getContainerId().equals(this.getContainerId())))
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * @hide
	 */
	@Override
	public int hashCode() {
		int result = (int) (mAccessoryId ^ (mAccessoryId >>> 32));
		result = 31 * result + (mPeerId != null ? mPeerId.hashCode() : 0);
		result = 31 * result + (mContainerId != null ? mContainerId.hashCode() : 0);
		return result;
	}

	/**
	 * @hide
	 * @return describeContents
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @hide
	 * @param out parcel
	 * @param flag flag
	 */
	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeParcelable(mAccessory, flag);
		out.writeString(mContainerId);
		out.writeString(mAleName);
		out.writeString(mPeerId);
		out.writeString(mProfileVersion);
		out.writeLong(mAccessoryId);
	}

	public static final Creator<SAPeerAgent> CREATOR = new Parcelable.Creator<SAPeerAgent>() {
		public SAPeerAgent[] newArray(int num) {
			return new SAPeerAgent[num];
		}

		@Override
		public SAPeerAgent createFromParcel(Parcel source) {
			SAAccessory accessory = source.readParcelable(
					SAAccessory.class.getClassLoader());
			String id = source.readString();
			String aleName = source.readString();
			String peerId = source.readString();
			String profileVersion = source.readString();
			long accId = source.readLong();

			// An agent built from ids alone has no accessory; it is rebuilt from its ids.
			return accessory != null ? new SAPeerAgent(peerId, accessory, id, aleName, profileVersion)
					: new SAPeerAgent(peerId, id, accId);
		}
	};
}
