/*
 * Converts a geodetic position to earth-centred Cartesian coordinates with the closed-form
 * ellipsoid formula. toXyz keeps no state and uses only the three constants.
 */
package com.quabetia.gboxtools.converter;

import com.quabetia.gboxtools.geo.LlaPosition;
import com.quabetia.gboxtools.geo.XyzOffset;

/**
 * WGS-84 geodetic latitude/longitude/height to earth-centred X/Y/Z.
 */
public class CoordinateConverter {
    /** WGS-84 semi-major axis, metres. */
    private static final double A = 6378137.0;
    /** WGS-84 flattening. */
    private static final double F = 1 / 298.257223563;
    /** First eccentricity squared. */
    private static final double E2 = F * (2 - F);

    /**
     * X = (N + h) cos(lat) cos(lon), Y = (N + h) cos(lat) sin(lon), Z = (N (1 - e^2) + h) sin(lat),
     * with N = a / sqrt(1 - e^2 sin^2(lat)).
     */
    public static XyzOffset toXyz(LlaPosition lla) {
        double lat = Math.toRadians(lla.getLatitude());
        double lon = Math.toRadians(lla.getLongitude());
        double h = lla.getHeight();
        double sinLat = Math.sin(lat);
        double cosLat = Math.cos(lat);
        // n is the prime vertical radius of curvature. At the equator sinLat is 0, so n equals A,
        // and latitude 0, longitude 0, height 0 maps to X 6378137, Y 0, Z 0.
        double n = A / Math.sqrt(1 - E2 * sinLat * sinLat);
        double x = (n + h) * cosLat * Math.cos(lon);
        double y = (n + h) * cosLat * Math.sin(lon);
        double z = (n * (1 - E2) + h) * sinLat;
        return new XyzOffset(x, y, z);
    }
}
