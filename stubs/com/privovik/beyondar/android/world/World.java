// Plain stand-in for the maker's AR library (com.privovik.beyondar), a renderer driving the camera:
// it renders nothing.
package com.privovik.beyondar.android.world;

import android.content.Context;

public class World {

    public World(Context context) {
    }

    public void setDefaultImage(int resId) {
    }

    public void setGeoPosition(double latitude, double longitude, double altitude) {
    }

    public void addBeyondarObject(GeoObject object) {
    }
}
