/*
 * Plain holder for one satellite's values parsed from a GSV sentence. All fields are public and
 * mutable, and the constructor sets them in the order type, state, signal id, satellite id,
 * elevation, azimuth, snr.
 */
package com.quabetia.gboxtools.base;

/**
 * One satellite from a GSV sentence. type: 1 GPS, 2 GLONASS, 3 Galileo, 4 BDS, 0 other.
 */
public class SatelliteInfo {
    public int type;
    /** 1 for a satellite reported in view by GSV. */
    public int state;
    public int signalId;
    public int satId;
    /** Elevation in degrees. */
    public int elevation;
    /** Azimuth in degrees, -1 when not given. */
    public int azimuth;
    /** Signal to noise ratio in dB, -1 when not given. */
    public int snr;

    public SatelliteInfo(int type, int state, int signalId, int satId, int elevation, int azimuth, int snr) {
        this.type = type;
        this.state = state;
        this.signalId = signalId;
        this.satId = satId;
        this.elevation = elevation;
        this.azimuth = azimuth;
        this.snr = snr;
    }
}
