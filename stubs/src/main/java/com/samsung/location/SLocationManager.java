/*
 * Stand-in for the device platform's hidden com.samsung.location.SLocationManager, the
 * "sec_location" system service, which this machine lacks. A current-location request is served by
 * Android's LocationManager: the next GPS fix goes to the listener, once.
 */
package com.samsung.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SLocationManager {
    private final LocationManager locationManager;
    private final Map<Integer, LocationListener> requests = new HashMap<>();
    private int nextId = 1;

    public SLocationManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Returns the request's id, or -1 when no GPS fix can be asked for. */
    public int requestCurrentLocation(final SCurrentLocListener listener) {
        final int id = nextId++;
        LocationListener request = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                removeCurrentLocation(id, listener);
                listener.onCurrentLocation(location);
            }
        };
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, request, Looper.getMainLooper());
        } catch (RuntimeException e) {
            return -1;
        }
        requests.put(id, request);
        return id;
    }

    public void removeCurrentLocation(int id, SCurrentLocListener listener) {
        LocationListener request = requests.remove(id);
        if (request != null) {
            locationManager.removeUpdates(request);
        }
    }

    public boolean checkPassiveLocation() {
        return locationManager.getAllProviders().contains(LocationManager.PASSIVE_PROVIDER);
    }
}
