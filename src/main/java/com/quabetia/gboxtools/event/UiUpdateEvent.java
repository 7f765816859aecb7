/*
 * Immutable message. The one-argument constructor sets value 0 and text to an empty string for the
 * types that carry no data, so text is never null through that form.
 */
package com.quabetia.gboxtools.event;

/**
 * Asks the screens to refresh: type says what changed (for example 5 a new position, 7 the
 * settings, 12 the NTRIP state of the phone's client). value and text carry the data of the types
 * that need it (12, 13, 14).
 */
public class UiUpdateEvent {
    public final int type;
    public final int value;
    public final String text;

    public UiUpdateEvent(int type) {
        this(type, 0, "");
    }

    public UiUpdateEvent(int type, int value, String text) {
        this.type = type;
        this.value = value;
        this.text = text;
    }
}
