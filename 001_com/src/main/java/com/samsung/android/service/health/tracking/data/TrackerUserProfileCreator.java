package com.samsung.android.service.health.tracking.data;

import android.os.Parcel;
import android.os.Parcelable.Creator;

public final class TrackerUserProfileCreator implements Creator {

    /**
     * Allocates a TrackerUserProfile[] of length size, so the array can later be cast to that type.
     */
    public final Object[] newArray(int size) {
        return new TrackerUserProfile[size];
    }

    /**
     * Reads the new instance from the parcel's current position.
     */
    public final Object createFromParcel(Parcel parcel) {
        return new TrackerUserProfile(parcel);
    }
}
