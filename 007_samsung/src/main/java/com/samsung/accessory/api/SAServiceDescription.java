package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.accessory.SAServiceDescriptionAccessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the interfaces for Data Service Description.
 *
 */
public class SAServiceDescription implements Parcelable{
	
	/**
	 * The role of the service.
	 */
	public static enum SARole 
	{ 
		/**
		 * Provider
		 */
		PROVIDER, 
		/**
		 * Consumer
		 */
		CONSUMER 
	};
	
	/**
	 * Defines the default value given for a local service to register with a service name.(No limit for connections)
	 */
	public final static int SERVICE_LIMIT_ANY = 0;
	/**
	 * Defines the value given for a local service to register with a service name.(Only one connection per accessory per service)
	 */
	public final static int SERVICE_LIMIT_ONE_ACCESSORY = 1;
	/**
	 * Defines the value given for a local service to register with a service name.(Only one connection per peer agent per service)
	 */
	public final static int SERVICE_LIMIT_ONE_PEERAGENT = 2;
	
	
	/* package */
	SAServiceDescription(String friendlyName, 
						String aspVersion, 
						List<SAServiceChannelDescription>	channelDscpt, 
						SARole role, 
						int transportId, 
						String serviceProfileId
						)
	{
		// Container and provider ids start empty. Limit and timeout start at 0, which equals
		// SERVICE_LIMIT_ANY.
		mRole = role;
		mConnectivityFlags = transportId;
		mFriendlyName = friendlyName;
		mContainerId = "";
		mChannelDescriptions = channelDscpt;
		mAspVersion = aspVersion;
		mProfileId = serviceProfileId;
		mProviderId = "";
		mServiceLimit = 0;
		mServiceTimeout = 0;
	}
	
	/* package */
	SAServiceDescription(String friendlyName,
						String containerId,
						List<SAServiceChannelDescription>	channelDscpt,
						int transportId,
						String providerId,
						String serviceProfileId,
						String aspVersion,
						SARole role
						)
	{
		// Used by CREATOR. Limit and timeout stay 0 unless set afterwards, as
		// SAServiceDescriptionV2 does.
		mConnectivityFlags = transportId;
		mFriendlyName = friendlyName;
		mContainerId = containerId;
		mChannelDescriptions = channelDscpt;
		mProviderId = providerId;
		mProfileId = serviceProfileId;
		mAspVersion = aspVersion;
		mRole = role;
		mServiceLimit = 0;
		mServiceTimeout = 0;
	}
	
	/**
	 * Creates a service description with a service limit policy and a service timeout.
	 * @param friendlyName service name
	 * @param aspVersion custom service version
	 * @param channelDscpt to define channel parameter for the service name
	 * @param role role of the service
	 * @param transportId define the transport Type on which registration needs to be done
	 * @param serviceProfileId to define the profile of the service required by application
	 * @param svcLimit
	 * <UL>
	 * <LI>SERVICE_LIMIT_ANY
	 * No limit for connections
	 * <LI>SERVICE_LIMIT_ONE_ACCESSORY 
	 * Only one connection per accessory per service
	 * <LI>SERVICE_LIMIT_ONE_PEERAGENT
	 * Only one connection per peer agent per service
	 * </UL>
	 * @param serviceTimeout service timeout
	 */
	public SAServiceDescription(String friendlyName, 
			String aspVersion, 
			List<SAServiceChannelDescription>	channelDscpt, 
			SARole role, 
			int transportId, 
			String serviceProfileId, 
			int svcLimit, 
			int serviceTimeout 
			) {
		mRole = role;
		mConnectivityFlags = transportId;
		mFriendlyName = friendlyName;
		mContainerId = "";
		mChannelDescriptions = channelDscpt;
		mAspVersion = aspVersion;
		mProfileId = serviceProfileId;
		mProviderId = "";
		mServiceLimit = svcLimit;
		mServiceTimeout = serviceTimeout;
	}
	
	/**
	 * To get the service name.
	 * @return friendlyName service name
	 */
	String getFriendlyName(){
		return mFriendlyName;
	}

	String getContainerId() {
		return mContainerId;
	}
	
	void setContainerId(String uContainerId)
	{
		mContainerId = uContainerId;
	}

	String getServiceProfileId() {
		return mProfileId;
	}

	int getTransportId() {
		return mConnectivityFlags;
	}
	
	String getProviderId()
	{
		return mProviderId;
	}

	String getAspVersion() {
		return mAspVersion;
	}

	SARole getRole() {
		return mRole;
	}
	
	/**
	 * To get a service limit policy set for a service name
	 * @return int
	 * <UL>
	 * <LI>SERVICE_LIMIT_ANY
	 * No limit for connections
	 * <LI>SERVICE_LIMIT_ONE_ACCESSORY 
	 * Only one connection per accessory per service
	 * <LI>SERVICE_LIMIT_ONE_PEERAGENT
	 * Only one connection per peer agent per service
	 * </UL>
	 */
	public int getServiceLimit() {
		return mServiceLimit;
	}

	void setServiceLimit(int uServiceLimit) {
		mServiceLimit = uServiceLimit;
	}

	int getServiceTimeout() {
		return mServiceTimeout;
	}

	void setServiceTimeout(int uServiceTimeout) {
		mServiceTimeout = uServiceTimeout;
	}

	/**
	 * A null list is replaced by an empty one, so callers never get null. The returned list is the
	 * live field, so changes to it alter this description.
	 */
	List<SAServiceChannelDescription> getChannelsSupported()
	{
		if(null == mChannelDescriptions)
			mChannelDescriptions = new ArrayList<SAServiceChannelDescription>();
		return mChannelDescriptions;
	}
	
	/**
	 * Written ahead of the fields by SAServiceDescriptionV2 and skipped when read back.
	 */
	protected static final String SDK_VERSION = "SDK_VERSION";
	
	private String 	mFriendlyName = null;
	private String 	mContainerId = null;
	private String 	mAspVersion = null;
	private SARole	mRole = null;
	private String	mProfileId = null;
	private String	mProviderId = null;
	private int mConnectivityFlags = 0x00;
	private int mServiceLimit = 0x00;
	private int mServiceTimeout = 0x00;
	
	private List<SAServiceChannelDescription> mChannelDescriptions = new ArrayList<SAServiceChannelDescription>();
	
	static {
		SAServiceDescriptionAccessor.DEFAULT = new SAServiceDescriptionAccessorImpl();
	}
	
	public int describeContents()
	{
		return 0;
	}

	/**
	 * @hide
	 */
	boolean validate(){
		// Checks run in order: name, profile, channels, version, flags. A null name or profile
		// throws NullPointerException here instead of returning false.
		if (mFriendlyName.length()==0)
			return false;
		if ( mProfileId.length()==0 )
			return false;
		if ( false == validateChannels() )
			return false;
		if ( false == validateVersion() )
		{
			return false;
		}
		if ( false == validateConnectivityFlags())
			return false;
		return true;
	}
	
	/**
	 * @hide
	 */
	private boolean validateChannels()
	{
		// An empty list passes; only null fails.
		if ( null == mChannelDescriptions)
			return false;
		for(SAServiceChannelDescription record : mChannelDescriptions)
		{
			if ( false ==  record.validate() )
			{
				return false;
			}
		}
		return true;
	}
	
	private boolean validateVersion()
	{
		try
		{
			// For example, "1.0" and "2" pass, while "v1" and "" fail.
			Float.parseFloat(mAspVersion);
			return true;
		} catch(NumberFormatException e)
		{
			return false;
		}
	}
	
	private boolean validateProviderId()
	{
		try
		{
			Long.parseLong(mProviderId);
			return true;
		}catch(NumberFormatException e)
		{
			return false;
		}
	}

	private boolean validateConnectivityFlags()
	{
		// Accepts 1 to 15 or exactly 255; for example, 0 and 16 are rejected.
		if( !((mConnectivityFlags > 0 && mConnectivityFlags <= 15) || mConnectivityFlags == 255))
		{
			return false;
		}
		return true;
	}
	
	/**
	 * The field order here must match createFromParcel exactly. Limit and timeout are not written;
	 * SAServiceDescriptionV2 appends them. A null role throws here.
	 */
	public void writeToParcel( Parcel parcel, int flags )
	{
		parcel.writeString(mFriendlyName);
		parcel.writeString(mContainerId);
		// Each channel description must be writable by Parcel.writeList.
		parcel.writeList(mChannelDescriptions);
		parcel.writeInt(mConnectivityFlags);
		parcel.writeString(mProviderId);
		parcel.writeString(mProfileId);
		parcel.writeString(mAspVersion);
		parcel.writeInt(mRole.ordinal());
	}
	
	public static final Parcelable.Creator<SAServiceDescription> CREATOR = 
			new Parcelable.Creator<SAServiceDescription>() {

				@Override
				public SAServiceDescription createFromParcel(Parcel source) {
					  List<SAServiceChannelDescription> channelDscpts = new ArrayList<SAServiceChannelDescription>();
					  String serviceName = source.readString();
					  String containerId = source.readString();
					  source.readList(channelDscpts, SAServiceChannelDescription.class.getClassLoader());
					  int transportId = source.readInt();
					  String providerId = source.readString();
					  String serviceProfile = source.readString();
					  String aspVersion = source.readString();
					  int roleOrdinal = source.readInt();
					  // The enum order must be the same on the writing and reading sides. An
					  // unknown ordinal throws ArrayIndexOutOfBoundsException.
					  SARole role = SARole.values()[roleOrdinal];
					  // This constructor's parameter order differs from the write order, so values
					  // are matched by name, not position.
					  return new SAServiceDescription(serviceName,
							  													containerId,
							  													channelDscpts,
							  													transportId,
							  													providerId,
							  													serviceProfile,
							  													aspVersion,
							  													role);
				}

				@Override
				public SAServiceDescription[] newArray(int size) {
					return new SAServiceDescription[size];
				}
	};
 }
