/*
 * Plain holder that SerialManager.open reads directly through package access: it opens path and
 * only logs baudRate.
 */
package com.quabetia.gboxtools.serial;

/**
 * Which serial device to open: its device file (e.g. /dev/ttyMT0) and the baud rate it runs at.
 */
public class SerialConfig {
    final String path;
    final String baudRate;

    public SerialConfig(String path, String baudRate) {
        this.path = path;
        this.baudRate = baudRate;
    }
}
