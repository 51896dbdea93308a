/*
 * Wraps an SAServiceDescription so it can be parcelled together with its service limit and
 * timeout, which SAServiceDescription's own writeToParcel does not write. The parcel carries a
 * marker string, then the base fields, then limit, then timeout; createFromParcel reads them back
 * in that order.
 */
package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;

public class SAServiceDescriptionV2 implements Parcelable{
	private SAServiceDescription mServiceDescription = null;
	
	public SAServiceDescriptionV2(SAServiceDescription uServiceDescription)
	{
		mServiceDescription = uServiceDescription;
	}
	
	/* package */
	SAServiceDescriptionV2(){
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The marker is the literal string "SDK_VERSION", which the reader skips without checking.
		out.writeString(SAServiceDescription.SDK_VERSION);
		mServiceDescription.writeToParcel(out, flags);
		out.writeInt(mServiceDescription.getServiceLimit());
		out.writeInt(mServiceDescription.getServiceTimeout());
	}
	
	public static final Parcelable.Creator<SAServiceDescriptionV2> CREATOR = 
			new Parcelable.Creator<SAServiceDescriptionV2>(){

				@Override
				public SAServiceDescriptionV2 createFromParcel(Parcel in) {
					// skip the version marker written first
					in.readString();
					SAServiceDescription sdt = SAServiceDescription.CREATOR.createFromParcel(in);
					// Must read limit before timeout, matching the order writeToParcel wrote them.
					sdt.setServiceLimit(in.readInt());
					sdt.setServiceTimeout(in.readInt());
					return new SAServiceDescriptionV2(sdt);
				}

				@Override
				public SAServiceDescriptionV2[] newArray(int size) {
					return new SAServiceDescriptionV2[size];
				}
		
	};
}
