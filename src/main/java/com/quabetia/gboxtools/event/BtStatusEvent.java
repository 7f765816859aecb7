/*
 * Immutable value, so subscribers show label and buttonText as they are, without mapping status to
 * text. Because it is posted sticky, a subscriber that registers later still gets the last one.
 */
package com.quabetia.gboxtools.event;

/**
 * Bluetooth connection state for the home tab (posted sticky): status 0 none, 1 connecting,
 * 2 connected, with the label and connect button texts to show.
 */
public class BtStatusEvent {
    public final int status;
    public final String label;
    public final String buttonText;

    public BtStatusEvent(int status, String label, String buttonText) {
        this.status = status;
        this.label = label;
        this.buttonText = buttonText;
    }
}
