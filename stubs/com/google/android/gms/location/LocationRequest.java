// Stand-in for Google's fused location client (com.google.android.gms.location), which needs the
// Google Play services app: it hands the work on to Android's LocationManager.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority;
    long interval;

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * The library rejects a negative interval; any value is stored here.
     */
    public void setInterval(long millis) {
        interval = millis;
    }

    /** LocationManager takes no fastest interval: its fixes come at the request's interval. */
    public void setFastestInterval(long millis) {
    }
}
