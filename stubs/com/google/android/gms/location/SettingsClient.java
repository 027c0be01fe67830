// Stand-in for Google's fused location client (com.google.android.gms.location), which needs the
// Google Play services app: it hands the work on to Android's LocationManager.
package com.google.android.gms.location;

/**
 * The real client may ask the user to turn location on; the platform's own setting stays as it
 * is here, and nothing reads the answer.
 */
public class SettingsClient {

    /**
     * Returns no Task, unlike the library's method.
     */
    public void checkLocationSettings(LocationSettingsRequest request) {
    }
}
