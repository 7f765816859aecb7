/*
 * Immutable result of CoordinateConverter.toXyz, read through the three getters. The values are
 * metres along the earth-centred axes, as the converter computes them.
 */
package com.quabetia.gboxtools.geo;

/**
 * Earth-centred, earth-fixed X/Y/Z coordinates in metres.
 */
public class XyzOffset {
    private final double x;
    private final double y;
    private final double z;

    public XyzOffset(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
