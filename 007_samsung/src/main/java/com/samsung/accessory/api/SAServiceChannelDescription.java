/*
 * Holds a channel id and its QoS priority, data rate and type, and parcels them as four ints in
 * that order. The constructors are package-private. Code in the SDK package builds instances
 * through SAServiceChannelDescriptionAccessor, whose default the static initializer sets. validate
 * checks only the channel id.
 */
package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.accessory.SAServiceChannelDescriptionAccessor;

public class SAServiceChannelDescription implements Parcelable {

	int 		m_ChannelId;
	int 		m_QosPriority;
	int 		m_QosDataRate;
	int			m_QosType;
	/**
	 * Neither constructor sets this field and it is not parceled, so it stays 0 and does not
	 * survive a parcel round trip.
	 */
	int 		m_SessionId;

	public static final int QosType_UnrestrictedDatagramInOrder	 		= 0x00; 
	public static final int QosType_UnrestrictedDatagramUnOrder 		= 0x01; 
	public static final int QosType_RestrictedDatagramInOrder 		= 0x02; 
	public static final int QosType_RestrictedDatagramUnOrder 		= 0x03; 

	public static final int RELIABILITY_DISABLE								= 0x04;
	public static final int RELIABILITY_ENABLE								= 0x05;
	
	
	public static final int QosPriority_Low = 0;
	public static final int QosPriority_Medium = 1;
	public static final int QosPriority_High = 2;
	
	public static final int QosDataRate_Low = 0;
	public static final int QosDataRate_High = 1;

	static
	{
		SAServiceChannelDescriptionAccessor.DEFAULT = new SAServiceChannelDescriptionAccessorImpl();
	}

	int getChannelId() {return m_ChannelId; }
	
	/**
	 * Defaults to priority 0 (QosPriority_Low), data rate 0 (QosDataRate_Low) and type 0x03, the
	 * value of QosType_RestrictedDatagramUnOrder.
	 */
	SAServiceChannelDescription(int Channelid)
	{ 
		m_ChannelId 	= Channelid;
		m_QosPriority 	= 0;
		m_QosDataRate 	= 0;
		m_QosType		= 0x03; 
		
	}

	/**
	 * Values are stored as given and not checked against the constants above.
	 */
	SAServiceChannelDescription(int Channelid,int QosPriority,int QosDataRate,int QosType)
	{ 
		m_ChannelId 	= Channelid;
		m_QosPriority 	= QosPriority;
		m_QosDataRate 	= QosDataRate;
		m_QosType		= QosType; 
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {		
		dest.writeInt(m_ChannelId);
		dest.writeInt(m_QosPriority);
		dest.writeInt(m_QosDataRate);
		dest.writeInt(m_QosType);
	}

	/**
	 * Only the channel id is checked. For example, 0 or -5 gives false and 7 gives true, whatever
	 * the QoS values are.
	 */
	boolean validate() {
		if(m_ChannelId <= 0)
			return false;
			
		return true;
	}	
	
	public static final Parcelable.Creator<SAServiceChannelDescription> CREATOR = new Parcelable.Creator<SAServiceChannelDescription>() {
        @Override
        public SAServiceChannelDescription createFromParcel(Parcel source) {
            // Reads in the same order writeToParcel wrote, so the two must change together.
            int channelId = source.readInt();
            int qosPriority = source.readInt();
            int qosDataRate = source.readInt();
            int qosType = source.readInt();
            
            return new SAServiceChannelDescription(channelId,qosPriority, qosDataRate, qosType);
        }

        @Override
        public SAServiceChannelDescription[] newArray(int size) {
            return null;
        }
	};   	 

}
