// Stand-in for Google's fused location client (com.google.android.gms.location), which needs the
// Google Play services app: it hands the work on to Android's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public class LocationResult {

    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
