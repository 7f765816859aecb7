/*
 * Immutable wrapper around the command string. The text is stored as given, with no line ending
 * added.
 */
package com.quabetia.gboxtools.event;

/**
 * A text command for the receiver; MainActivity writes it to the current connection.
 */
public class SendCommandEvent {
    public final String command;

    public SendCommandEvent(String command) {
        this.command = command;
    }
}
