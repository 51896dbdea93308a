package com.samsung.android.service.health.tracking.data;

import android.os.Parcel;
import android.os.Parcelable.Creator;

public final class ServiceDataPointCreator implements Creator {

    /**
     * Allocates a ServiceDataPoint[] of length size, so the array can later be cast to that type.
     */
    public final Object[] newArray(int size) {
        return new ServiceDataPoint[size];
    }

    /**
     * Reads the new instance from the parcel's current position.
     */
    public final Object createFromParcel(Parcel parcel) {
        return new ServiceDataPoint(parcel);
    }
}
