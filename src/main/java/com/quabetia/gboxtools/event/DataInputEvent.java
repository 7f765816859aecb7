/*
 * Immutable wrapper around one chunk of decoded text. BluetoothConnection posts one per socket
 * read.
 */
package com.quabetia.gboxtools.event;

/**
 * Text received from the connected receiver (Bluetooth, serial or USB), posted on App.eventBus.
 */
public class DataInputEvent {
    public final String data;

    public DataInputEvent(String data) {
        this.data = data;
    }
}
