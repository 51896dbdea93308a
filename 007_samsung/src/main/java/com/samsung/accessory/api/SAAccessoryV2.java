/*
 * Wraps an SAAccessory so that its SSDU and APDU sizes survive a parcel round trip, which the
 * plain SAAccessory layout drops. The V2 layout is the framework version string, then the
 * SAAccessory fields, then the SSDU size and the APDU size as ints. The creator reads that layout
 * back in the same order and rebuilds the wrapper around a fresh SAAccessory.
 */
package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.samsung.android.sdk.accessory.SA;

public class SAAccessoryV2  implements Parcelable {

    private static final String TAG = "SAAccessoryV2";
    public static final String EXTRA_DEVICE_V2 = "android.accessory.device.extra.AccessoryV2";
    private SAAccessory mAccessory;
    public SAAccessoryV2(SAAccessory accessory) {
        mAccessory = accessory;
    }

    public SAAccessory getAccessory() {
        return mAccessory;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        //Using Samsung Accessories framework version name
        parcel.writeString(SA.mVersionName);
        // With a null accessory, only the version string is written and an error is logged.
        if (mAccessory != null) {
            mAccessory.writeToParcel(parcel, flags);
            parcel.writeInt(mAccessory.getSsduSize());
            parcel.writeInt(mAccessory.getApduSize());
        } else {
            Log.e(TAG, "Write to parcel failed! Accessory instance is null");
        }
    }
    public static final Parcelable.Creator<SAAccessoryV2> CREATOR
            = new Parcelable.Creator<SAAccessoryV2>() {
        @Override
        public SAAccessoryV2 createFromParcel(Parcel in) {
            // Reads back in the writing order; the sizes go through the setters, so a stored zero
            // or negative value becomes the default.
            in.readString(); // Skip the framework version name
            SAAccessory accessory = SAAccessory.CREATOR.createFromParcel(in);
            accessory.setSsduSize(in.readInt());
            accessory.setApduSize(in.readInt());
            return new SAAccessoryV2(accessory);
        }

        @Override
        public SAAccessoryV2[] newArray(int size) {
            return new SAAccessoryV2[size];
        }
    };

}
