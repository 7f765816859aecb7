/*
 * Holds the array by reference, not a copy, so the poster must not reuse it after posting.
 */
package com.quabetia.gboxtools.event;

/**
 * Raw bytes for the receiver (the NTRIP corrections); MainActivity writes them to the current
 * connection and App saves them to the NTRIP file.
 */
public class BytesEvent {
    public final byte[] bytes;

    public BytesEvent(byte[] bytes) {
        this.bytes = bytes;
    }
}
