/*
 * Immutable geodetic position used as input to CoordinateConverter.toXyz. That method turns the
 * degrees into radians itself, so latitude and longitude stay in degrees here.
 */
package com.quabetia.gboxtools.geo;

/**
 * A WGS-84 geodetic position: latitude and longitude in degrees, ellipsoidal height in metres.
 */
public class LlaPosition {
    private final double latitude;
    private final double longitude;
    private final double height;

    public LlaPosition(double latitude, double longitude, double height) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.height = height;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getHeight() {
        return height;
    }
}
