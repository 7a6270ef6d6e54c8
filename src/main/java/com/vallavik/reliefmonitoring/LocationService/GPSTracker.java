/*
 * Reads a position once, in the constructor, and keeps it, so the getters return the same values
 * for the life of the object. A new GPSTracker has to be built to pick up a newer fix.
 */
package com.vallavik.reliefmonitoring.LocationService;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, from the GPS provider, else the network provider. The caller
 * checks the location permission first. Both coordinates are 0 when no position is known.
 */
public class GPSTracker {

    private Location location;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getLastKnownLocation needs the location permission and returns null when the provider
        // has no stored fix.
        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            // Used only when GPS has no fix; if this is null too, both getters fall back to 0.
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }
}
