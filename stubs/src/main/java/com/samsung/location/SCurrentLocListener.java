package com.samsung.location;

import android.location.Location;

/** Stand-in for the device platform's hidden com.samsung.location.SCurrentLocListener. */
public interface SCurrentLocListener {
    void onCurrentLocation(Location location);
}
