// Stand-in for Google's fused location client (com.google.android.gms.location), which needs the
// Google Play services app: it hands the work on to Android's LocationManager.
package com.google.android.gms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
