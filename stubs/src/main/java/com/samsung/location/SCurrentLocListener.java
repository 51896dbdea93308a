/* Stand-in for the device platform's hidden com.samsung.location.SCurrentLocListener. */
package com.samsung.location;

import android.location.Location;

public interface SCurrentLocListener {
    void onCurrentLocation(Location location);
}
