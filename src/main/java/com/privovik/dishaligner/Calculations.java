package com.privovik.dishaligner;

/**
 * Target azimuth and elevation in degrees for a position at longitude Pos, seen from Lat and Lon;
 * 57.29578 is degrees per radian.
 */
public class Calculations {
    private double Lat;
    private double Lon;
    private double Pos;
    double deltaLongitude, latitudeDeg, gRad, lRad;

    public Calculations (double Lat, double Lon, double Pos){
        this.Lat = Lat;
        this.Lon = Lon;
        this.Pos = Pos;

        deltaLongitude = (Pos - Lon);
        latitudeDeg = Lat;
        gRad = deltaLongitude / 57.29578d;                            // Convert Degress to Radians.
        lRad = latitudeDeg / 57.29578d;
    }

    public double getAzimuth(){
        // Math.atan stays within ±90°, so north of the equator the result lies between 90° and
        // 270°, and equal longitudes give about 180°. South of it the arc lies to the north, so
        // the result turns by 180° and wraps into 0..360°.
        return ((3.14159d - Math.atan(Math.tan(gRad) / Math.sin(lRad))) * 57.29578d + (Lat < 0 ? 180d : 0d)) % 360d;
    }

    public double getElevation(){
       return Math.atan((Math.cos(gRad) * Math.cos(lRad) - 0.1512d)
               / (Math.sqrt(1d - (Math.cos(gRad) * Math.cos(gRad) * (Math.cos(lRad) * Math.cos(lRad)))))) * 57.29578d;
    }
}
