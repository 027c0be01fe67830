// Plain stand-in for the maker's AR library (com.privovik.beyondar), a renderer driving the camera:
// it renders nothing.
package com.privovik.beyondar.android.world;

public class GeoObject {

    public GeoObject(long id) {
    }

    public void setGeoPosition(double latitude, double longitude, double altitude) {
    }

    public void setImageResource(int resId) {
    }

    public void setName(String name) {
    }
}
